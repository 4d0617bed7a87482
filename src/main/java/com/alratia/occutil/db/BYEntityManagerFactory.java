/*
 * Creates BYEntityManager wrappers around Hibernate managers taken from a delegate factory. It
 * also holds the exception handler that the manager, transaction and query wrappers in this
 * package call on a PersistenceException.
 */
package com.alratia.occutil.db;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.ejb.EntityManagerImpl;

public class BYEntityManagerFactory implements EntityManagerFactory {
	/**
	 * Static, so setting it through any factory instance replaces the handler for all factories
	 * and every wrapper they produced.
	 */
	private static EntityExceptionEvent aee;
	private String dbType;
	private EntityManagerFactory emfi;

	public BYEntityManagerFactory(EntityManagerFactory emfi) {
		this.emfi = emfi;
	}

	@Override
	public EntityManager createEntityManager() {
		// The cast requires Hibernate's EntityManagerImpl; a delegate that returns another
		// implementation fails here with ClassCastException.
		EntityManagerImpl emi = (EntityManagerImpl) emfi.createEntityManager();
		return new BYEntityManager(this, emi);
	}

	@Override
	public EntityManager createEntityManager(Map map) {
		EntityManagerImpl emi = (EntityManagerImpl) emfi.createEntityManager(map);
		return new BYEntityManager(this, emi);
	}
	
	public void setAbstractEntityException(EntityExceptionEvent ae){
		aee = ae;
	}
	
	public static void dealEntityException(RuntimeException re){
		// With no handler set the exception is dropped, and the calling wrapper returns its
		// default value.
		if (aee != null) aee.dealException(re);
	}

	@Override
	public void close() {
		emfi.close();
	}

	@Override
	public boolean isOpen() {
		return emfi.isOpen();
	}

	/**
	 * @param dbType the dbType to set
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * @return the dbType
	 */
	public String getDbType() {
		return dbType;
	}

}
