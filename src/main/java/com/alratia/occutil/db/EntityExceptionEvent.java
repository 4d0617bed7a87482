/*
 * Abstract callback whose subclasses implement dealException to handle a RuntimeException.
 */
package com.alratia.occutil.db;

/**
 * 实体操作异常事件，由子类处理运行时异常
 */
public abstract class EntityExceptionEvent{
	public abstract void dealException(RuntimeException e);
}
