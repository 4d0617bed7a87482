/*
 * Wraps a Hibernate entity manager. Every JPA call is forwarded to it, and any
 * PersistenceException goes to the factory's shared exception handler instead of reaching the
 * caller. When that handler returns normally, the method returns its default: null for objects,
 * false for booleans, nothing for void calls. The query-creating methods return BYQuery wrappers
 * that keep a reference back to this manager, the query string and its kind, so they can later
 * rebuild sibling queries. Transactions come back as BYEntityTransaction wrappers that route
 * exceptions the same way.
 */
package com.alratia.occutil.db;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.ejb.EntityManagerImpl;
import org.hibernate.ejb.QueryImpl;

public class BYEntityManager implements EntityManager {
	private static Logger logger = Logger.getLogger(BYEntityManager.class);
	/**
	 * Factory that created this manager; it is only read back through getCustFactory.
	 */
	private BYEntityManagerFactory custFactory;
	/**
	 * Delegate that receives every call; it is set once in the constructor and never replaced.
	 */
	private EntityManagerImpl em;

	public BYEntityManager(BYEntityManagerFactory byemf, EntityManagerImpl emi) {
		custFactory = byemf;
		em = emi;
	}

	@Override
	public <A> A find(Class<A> entityClass, Object primaryKey) {
		A a = null;
		// If the handler returns normally, a stays null, so a failed lookup looks the same to the
		// caller as a missing row.
		try {
			a = em.find(entityClass, primaryKey);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return a;
	}

	@Override
	public void persist(Object entity) {
		try {
			em.persist(entity);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public <A> A merge(A entity) {
		A a = null;
		try {
			a = em.merge(entity);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return a;
	}

	@Override
	public void remove(Object entity) {
		try {
			em.remove(entity);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public <T> T getReference(Class<T> entityClass, Object primaryKey) {
		T t = null;
		try {
			t = em.getReference(entityClass, primaryKey);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return t;
	}

	@Override
	public void flush() {
		try {
			em.flush();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public void setFlushMode(FlushModeType ft) {
		try {
			em.setFlushMode(ft);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public FlushModeType getFlushMode() {
		FlushModeType ft = null;
		try {
			ft = em.getFlushMode();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return ft;
	}

	@Override
	public void lock(Object entity, LockModeType lockMode) {
		try {
			em.lock(entity, lockMode);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public void refresh(Object entity) {
		try {
			em.refresh(entity);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public void clear() {
		try {
			em.clear();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public boolean contains(Object entity) {
		// A failure reported to a handler that returns normally makes this answer false, the same
		// as "not managed".
		boolean b = false;
		try {
			b = em.contains(entity);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return b;
	}

	@Override
	public Query createNamedQuery(String queryName) {
		Query query = null;
		try {
			// The cast assumes the delegate returns Hibernate's QueryImpl; any other Query type
			// raises ClassCastException, which the PersistenceException catch does not intercept.
			// For named queries queryStr holds the query's name, not its text, because BYQuery
			// passes it back to createNamedQuery when it rebuilds the query.
			QueryImpl qi = (QueryImpl) em.createNamedQuery(queryName);
			BYQuery byq = new BYQuery(qi);
			byq.setByEM(this);
			byq.setQueryStr(queryName);
			byq.setQueryType(BYQuery.NAMEQUERY);
			query = byq;
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return query;
	}

	@Override
	public Query createNativeQuery(String sqlString) {
		Query query = null;
		try {
			// All three native overloads tag the wrapper NATIVEQUERY and store the raw SQL, so
			// BYQuery rebuilds them through createNativeQuery(String).
			QueryImpl qi = (QueryImpl) em.createNativeQuery(sqlString);
			BYQuery byq = new BYQuery(qi);
			byq.setByEM(this);
			byq.setQueryStr(sqlString);
			byq.setQueryType(BYQuery.NATIVEQUERY);
			query = byq;
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return query;
	}

	@Override
	public Query createNativeQuery(String sqlString, Class resultClass) {
		Query query = null;
		try {
			QueryImpl qi = (QueryImpl) em.createNativeQuery(sqlString, resultClass);
			BYQuery byq = new BYQuery(qi);
			byq.setByEM(this);
			byq.setQueryStr(sqlString);
			byq.setQueryType(BYQuery.NATIVEQUERY);
			query = byq;
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return query;
	}

	@Override
	public Query createNativeQuery(String sqlString, String resultSetMapping) {
		Query query = null;
		try {
			QueryImpl qi = (QueryImpl) em.createNativeQuery(sqlString, resultSetMapping);
			BYQuery byq = new BYQuery(qi);
			byq.setByEM(this);
			byq.setQueryStr(sqlString);
			byq.setQueryType(BYQuery.NATIVEQUERY);
			query = byq;
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return query;
	}

	@Override
	public Query createQuery(String qlString) {
		Query query = null;
		try {
			// NORMALQUERY marks query-language text, which BYQuery rebuilds through createQuery.
			QueryImpl qi = (QueryImpl) em.createQuery(qlString);
			BYQuery byq = new BYQuery(qi);
			byq.setByEM(this);
			byq.setQueryStr(qlString);
			byq.setQueryType(BYQuery.NORMALQUERY);
			query = byq;
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return query;
	}

	@Override
	public void joinTransaction() {
		try {
			em.joinTransaction();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public Object getDelegate() {
		Object o = null;
		try {
			o = em.getDelegate();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return o;
	}

	@Override
	public void close() {
		try {
			// Errors from close are routed to the handler like all the others, so a failed close
			// does not reach the caller unless the handler rethrows.
			em.close();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
	}

	@Override
	public boolean isOpen() {
		boolean b = false;
		try {
			b = em.isOpen();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return b;
	}

	@Override
	public EntityTransaction getTransaction() {
		EntityTransaction et = null;
		try {
			// A new wrapper object is created on every call; the wrapper holds no state of its own
			// beyond the delegate transaction.
			et = new BYEntityTransaction(em.getTransaction());
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return et;
	}

	/**
	 * @return the custFactory
	 */
	public BYEntityManagerFactory getCustFactory() {
		return custFactory;
	}
}
