/*
 * Runs configured Action records on a JPA EntityManager, singly or as a batch ordered by step.
 * execAction and execActionWithoutCommit send SQL or JPQL text to JPQLManager, queryAction returns
 * rows for kind-1 actions, and commitAction ends the current transaction. The batch runners differ
 * in whether they commit and in how they handle a step that throws. Both share two early exits: -4
 * for a negative ErrorBreak and -1 for a failing step with ErrorBreak 1.
 */
package com.alratia.occutil.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

public class ActionScript {

	private JPQLManager jpdm = new JPQLManager();
	Logger logger = Logger.getLogger(this.getClass());
	private EntityManager em = null;

	public ActionScript(EntityManager em) {
		this.em = em;
	}

	/**
	 * Returns 0 without running anything when Used is not 1, the text is empty, or a set DBType
	 * differs from the factory's database type. With DEBUG set to 1, each statement is committed
	 * right after it runs.
	 */
	public int execAction(Action a, HashMap<String, Object> params) {
		int r = 0;
		if (a.getUsed() != 1 || a.getValues() == null || a.getValues().isEmpty())
			return r;

		String sql = a.getValues();
		if (a.getSecure() == 1) {
			// TODO 权限验证
		}

		// queryAction's rows are discarded, but it commits any active transaction first, so
		// earlier uncommitted work is committed here as well.
		if (a.getKind() == 1) {
			queryAction(a, params);
		}

		if (a.getDebug() == 1) {
			logger.debug("执行Action：" + a.getName() + "\n" + sql + "\n 参数：" + params);
		}
		Long l = System.currentTimeMillis();
		if (a.getType().equals("SQL")) {
			if (em instanceof BYEntityManager) {
				BYEntityManagerFactory byemf = ((BYEntityManager) em).getCustFactory();
				if (a.getDbType() != null
						&& a.getDbType().length() > 0
						&& !byemf.getDbType().equalsIgnoreCase(
								a.getDbType())) {
					return r;
				}
			}
			r = jpdm.execSQL(sql, em, params);
			if (a.getDebug() == 1) {
				logger.debug("影响记录" + ((r > 0) ? r : 0) + "条；" + "耗时：" + (System.currentTimeMillis() - l) + "毫秒");
				this.commitAction(1);
			}
		} else if (a.getType().equals("JPQL")) {
			r = jpdm.execJPQL(sql, em, params);
			if (a.getDebug() == 1) {
				logger.debug("影响记录" + r + "条；" + "耗时：" + (System.currentTimeMillis() - l) + "毫秒");
				this.commitAction(1);
			}
		} else if (a.getType().equals("COMMIT")) {
			r = this.commitAction(1);
		}

		return r;
	}

	/**
	 * A type of 0 or more commits and a negative type rolls back, so a row count can be passed
	 * straight in. Returns 1 even when no transaction is active; a failure is logged, rolled back
	 * if still active, and gives -1.
	 */
	public int commitAction(int type) {

		try {
			if (em.getTransaction().isActive()) {
				if (type >= 0)
					em.getTransaction().commit();
				else
					em.getTransaction().rollback();

			}
			return 1;
		} catch (Exception ex) {
			logger.error("事务处理失败", ex);
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			return -1;
		}
	}

	/**
	 * Returns an empty list unless the action is enabled, has text, has Kind 1 and has type SQL or
	 * JPQL; commits any active transaction before querying.
	 */
	public List queryAction(Action a, HashMap<String, Object> params) {
		List list = new ArrayList();

		if (a.getUsed() != 1 || a.getValues() == null ||
				a.getValues().length() == 0)
			return list;

		String sql = a.getValues();

		if (a.getSecure() == 1) {
			// TODO 权限验证
		}

		this.commitAction(1);

		if (a.getDebug() == 1) {
			logger.debug("执行Action：" + a.getName() + "\n" + sql + "\n 参数："
					+ params);

		}

		if (a.getKind() == 1) {
			if (a.getType().equals("SQL")) {
				if (em instanceof com.alratia.occutil.db.BYEntityManager) {
					com.alratia.occutil.db.BYEntityManagerFactory byemf = ((BYEntityManager) em).getCustFactory();
					if (a.getDbType() != null
							&& a.getDbType().length() > 0
							&& !byemf.getDbType().equalsIgnoreCase(
									a.getDbType())) {
						return list;
					}
				}
				list = jpdm.execSQLQuery(sql, em, params);
			} else if (a.getType().equals("JPQL")) {
				list = jpdm.execJPAQuery(sql, em, params);
			}
		}
		return list;
	}

	public int execSingleAction(Action a, HashMap<String, Object> params) {
		int r = 0;
		int re = -1;
		try {
			r = this.execAction(a, params);
			// execAction returning 3 commits; returning -1 rolls back.
			re = this.commitAction(r);
		} catch (Exception ex) {
			em.getTransaction().rollback();
			re = -1;
		}
		return re;

	}

	/**
	 * Arrays.sort on the keys runs steps in ascending Id order. A step that throws rolls back and
	 * the loop goes on; a negative result with ErrorBreak other than 1 is only logged. An empty
	 * map returns 0.
	 */
	public int execActions(HashMap<Integer, Action> ahm, HashMap<String, Object> params) {

		if(ahm.isEmpty()) return 0;
		try {
			Object[] key = ahm.keySet().toArray();
			Arrays.sort(key);

			for (int i = 0; i < key.length; i++) {
				try {
					// A negative ErrorBreak commits the steps already done and ends the batch
					// before this step runs.
					if(ahm.get(key[i]).getErrorBreak()<0) {
						commitAction(1);
						return -4;
					}
					if (execAction(ahm.get(key[i]), params) < 0) {
						logger.error("执行action出错, Step:" + ahm.get(key[i]).getStep() + "； Name：" 
								+ ahm.get(key[i]).getName() + "SQL:\n"
								+ ahm.get(key[i]).getValues());
						if(ahm.get(key[i]).getErrorBreak()==1){
							commitAction(-1);
							return -1;
						}
					}
				} catch (Exception ex) {
					commitAction(-1);
					logger.error("执行action出错, Step:" + ahm.get(key[i]).getStep() + "； Name：" 
							+ ahm.get(key[i]).getName() + "SQL:\n"
							+ ahm.get(key[i]).getValues());
				}
			}
			return commitAction(1);
		} catch (Exception ex) {
			commitAction(-1);
			return -1;
		}
	}

	/**
	 * Same order and exit codes as execActions, without its commitAction calls; any exception
	 * returns -1 and leaves the transaction as it is.
	 */
	public int execActionsWithoutCommit(HashMap<Integer, Action> ahm, HashMap<String, Object> params){
		
		if(ahm.isEmpty()) return 0;
		try {
			Object[] key = ahm.keySet().toArray();
			Arrays.sort(key);

			for (int i = 0; i < key.length; i++) {
				if(ahm.get(key[i]).getErrorBreak()<0) return -4;
				if (execActionWithoutCommit(ahm.get(key[i]), params) < 0) {
					logger.error("执行action出错, Step:" + ahm.get(key[i]).getStep() + "； Name：" 
							+ ahm.get(key[i]).getName() + "SQL:\n"
							+ ahm.get(key[i]).getValues());
					if(ahm.get(key[i]).getErrorBreak()==1){
						return -1;
					}
				}
			}
		} catch (Exception ex) {
			return -1;
		}
		return 1;
	}

	/**
	 * Like execAction, except that DEBUG mode sets the result to 1 instead of committing, and a
	 * COMMIT action just returns 1.
	 */
	public int execActionWithoutCommit(Action a, HashMap<String, Object> params){   
		int r = 0;
		
		if (a.getUsed() != 1 || a.getValues() == null || a.getValues().isEmpty())
			return r;

		String sql = a.getValues();
		if (a.getSecure() == 1) {
			// TODO 权限验证
		}

		if (a.getKind() == 1) {
			queryAction(a, params);
		}

		if (a.getDebug() == 1) {
			logger.debug("执行Action：" + a.getName() + "\n" + sql + "\n 参数：" + params);
		}
		Long l = System.currentTimeMillis();
		if (a.getType().equals("SQL")) {
			if (em instanceof BYEntityManager) {
				BYEntityManagerFactory byemf = ((BYEntityManager) em).getCustFactory();
				if (a.getDbType() != null
						&& a.getDbType().length() > 0
						&& !byemf.getDbType().equalsIgnoreCase(
								a.getDbType())) {
					return r;
				}
			}
			r = jpdm.execSQL(sql, em, params);
			if (a.getDebug() == 1) {
				logger.debug("影响记录" + r + "条；" + "耗时：" + (System.currentTimeMillis() - l) + "毫秒");
				r=1;
			}
		} else if (a.getType().equals("JPQL")) {
			r = jpdm.execJPQL(sql, em, params);
			if (a.getDebug() == 1) {
				logger.debug("影响记录" + r + "条；" + "耗时：" + (System.currentTimeMillis() - l) + "毫秒");
				r=1;
			}
		} else if (a.getType().equals("COMMIT")) {
			r=1;
		}

		return r;
	}
}
