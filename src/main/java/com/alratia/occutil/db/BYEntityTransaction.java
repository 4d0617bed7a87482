/*
 * Forwards each transaction call to a delegate and passes any PersistenceException to the
 * factory's shared handler. If that handler returns, begin, commit, rollback and setRollbackOnly
 * return normally, and both boolean queries report false.
 */
package com.alratia.occutil.db;

import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceException;

public class BYEntityTransaction implements EntityTransaction{
	private EntityTransaction et;
	
	public BYEntityTransaction(EntityTransaction et){
		this.et = et;
	}

	@Override
	public void begin() {
		try{
			et.begin();
		}catch(PersistenceException pe){
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public void commit() {
		try{
			// Unless the handler rethrows, a failed commit returns normally, so a caller waiting
			// for an exception before rolling back will not get one.
			et.commit();
		}catch(PersistenceException pe){
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public void rollback() {
		try{
			et.rollback();
		}catch(PersistenceException pe){
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public void setRollbackOnly() {
		try{
			et.setRollbackOnly();
		}catch(PersistenceException pe){
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public boolean getRollbackOnly() {
		// False on failure reads the same as "not marked rollback-only".
		boolean b = false;
		try{
			b = et.getRollbackOnly();
		}catch(PersistenceException pe){
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return b;
	}

	@Override
	public boolean isActive() {
		boolean b = false;
		try{
			b = et.isActive();
		}catch(PersistenceException pe){
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return b;
	}
}
