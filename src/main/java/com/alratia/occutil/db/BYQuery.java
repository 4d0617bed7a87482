/*
 * Wraps a Hibernate query and forwards each call to it, recording the plain setParameter values by
 * name or position in hmParam along with the first and max result settings. Failures go to the
 * factory's exception handler, and the fluent setters then return null instead of this. Private
 * helpers look in the query string for an "in(" clause. When the collection bound there holds more
 * than basicNum elements, they drop it from the recorded parameters and rebuild the query through
 * the owning BYEntityManager with smaller collections. Each rebuilt query gets every other
 * recorded parameter, and the helpers combine the list results or sum the update counts. The
 * owner, query string and type must be set first, as BYEntityManager does right after
 * construction.
 */
package com.alratia.occutil.db;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.FlushModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;
import org.hibernate.ejb.QueryImpl;

class BYQuery implements Query {

	/**
	 * Query kinds, used by getOneCollResult and getOneCollUpdate to pick which BYEntityManager
	 * method rebuilds the query; the default queryType of 0 matches none of them.
	 */
	public static final int NAMEQUERY = 1;
	public static int NATIVEQUERY = 2;
	public static int NORMALQUERY = 3;
	/**
	 * Only setParameter(String, Object) and setParameter(int, Object) record here, with Integer
	 * keys for positions and String keys for names; the temporal overloads are not recorded and so
	 * are not copied into rebuilt queries.
	 */
	private HashMap hmParam = new HashMap();
	private String queryStr = "";
	private BYEntityManager byEM = null;
	private final String INSTR = "in(";
	private final String INSTREND = ")";
	private int queryType = 0;
	private int inFirstResult = 0;
	private int inMaxResults = -1;
	private boolean isSonQuery = false;// 是否是子查询对像
	/**
	 * Collections with more elements than this are split by the in-clause helpers; a collection of
	 * exactly this size is left alone.
	 */
	private int basicNum = 1999;
	private Logger logger = Logger.getLogger(BYQuery.class);
	private QueryImpl query;

	public BYQuery(QueryImpl query) {
		this.query = query;
	}

	@Override
	public List getResultList() {
		List l = null;
		try {
			l = query.getResultList();
		} catch (PersistenceException pe) {
			logger.error("查询数据发生异常");
			// Looks two causes deep: ParamsOver2K replaces the handler call only when that inner
			// cause's upper-cased text contains "2000" at an index above 0; with fewer than two
			// levels of cause the handler runs.
			if (pe.getCause() != null && pe.getCause().getCause() != null && (pe.getCause().getCause().toString().toUpperCase().indexOf("2000") > 0)) {
				throw new ParamsOver2K();// 抛出参数太多异常
			}
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return l;
	}

	@Override
	public Object getSingleResult() {
		Object o = null;
		try {
			o = query.getSingleResult();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return o;
	}

	@Override
	public int executeUpdate() {
		int i = 0;
		try {
			i = query.executeUpdate();
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
		}
		return i;
	}

	@Override
	public Query setMaxResults(int maxResult) {
		// The limit is recorded before forwarding, so inMaxResults keeps the new value even when
		// the delegate rejects it and null is returned.
		Query q = this;
		inMaxResults = maxResult;
		try {
			query.setMaxResults(maxResult);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setFirstResult(int startPosition) {
		Query q = this;
		inFirstResult = startPosition;
		try {
			query.setFirstResult(startPosition);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setHint(String hintName, Object value) {
		Query q = this;
		try {
			query.setHint(hintName, value);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setParameter(String name, Object value) {
		Query q = this;
		// Recorded before forwarding, so a value the delegate rejects still stays in hmParam;
		// setting the same name again replaces the earlier value.
		hmParam.put(name, value);
		try {
			query.setParameter(name, value);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setParameter(String name, Date value, TemporalType temporalType) {
		Query q = this;
		try {
			query.setParameter(name, value, temporalType);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setParameter(String name, Calendar value, TemporalType temporalType) {
		Query q = this;
		try {
			query.setParameter(name, value, temporalType);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setParameter(int position, Object value) {
		Query q = this;
		hmParam.put(position, value);
		try {
			query.setParameter(position, value);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setParameter(int position, Date value, TemporalType temporalType) {
		Query q = this;
		try {
			query.setParameter(position, value, temporalType);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setParameter(int position, Calendar value, TemporalType temporalType) {
		Query q = this;
		try {
			query.setParameter(position, value, temporalType);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	@Override
	public Query setFlushMode(FlushModeType flushMode) {
		Query q = this;
		try {
			query.setFlushMode(flushMode);
		} catch (PersistenceException pe) {
			BYEntityManagerFactory.dealEntityException(pe);
			q = null;
		}
		return q;
	}

	/**
	 * @return the queryStr
	 */
	public String getQueryStr() {
		return queryStr;
	}

	/**
	 * @param queryStr
	 *            the queryStr to set
	 */
	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	/**
	 * @return the byEM
	 */
	public BYEntityManager getByEM() {
		return byEM;
	}

	/**
	 * @param byEM
	 *            the byEM to set
	 */
	public void setByEM(BYEntityManager byEM) {
		this.byEM = byEM;
	}

	private List doInQuery() {
		List list = null;
		// Spaces are removed and case is lowered before searching, so "WHERE id IN (?1)" becomes
		// "whereidin(?1)" and the clause is still found. Only the first "in(" found after index 0
		// is examined, and if no ")" follows it, substring throws StringIndexOutOfBoundsException.
		String strQuery = queryStr.replaceAll(" ", "").toLowerCase();
		int positionStart = strQuery.indexOf(INSTR);
		if (positionStart > 0) {
			int positionEnd = strQuery.indexOf(INSTREND, positionStart);// 找到in后的括号
			String strBetween = strQuery.substring(positionStart + 3, positionEnd);// 得到in括号中的内容

			Object paramKey;// 这个内容是 :name, or an integer, 这里截取出来，多处用
			// "?1" becomes the Integer key 1, matching positional parameters; any other text, such
			// as ":ids", is used as the lookup key exactly as extracted, lowercased and with its
			// prefix.
			if (strBetween.startsWith("?")) {
				paramKey = Integer.valueOf(strBetween.substring(1));
			} else {
				paramKey = strBetween;
			}
			Collection sumColl = (Collection) hmParam.get(paramKey);// 得到集合参数对像
			// The result stays null when the key has no recorded collection or its size is at most
			// basicNum.
			if (sumColl != null && sumColl.size() > basicNum) {
				list = doBabyQuery(paramKey, sumColl);
			}
		}
		return list;
	}

	private List doBabyQuery(Object par, Collection sumColl) {
		// Removing the collection first keeps getOneCollResult from copying it into each rebuilt
		// query, which instead binds the key to the smaller collection; the removal is permanent
		// for this object.
		hmParam.remove(par);
		int k = sumColl.size() / basicNum;
		int i = k;
		if (sumColl.size() > basicNum * k) {
			i = k + 1;
		}
		Iterator it = sumColl.iterator();
		int m = 0;
		ArrayList alAllReturn = new ArrayList();
		while (it.hasNext()) {
			Collection collNew = null;
			try {
				// Each new collection comes from the source collection's public no-arg
				// constructor, so an ArrayList source yields ArrayList pieces; a reflection
				// failure is only logged.
				collNew = (Collection) newInstance(sumColl.getClass().getName(), null);
			} catch (Exception ex) {
				logger.error("发生异常", ex);
			}
			collNew.add(it.next());
			m++;
			if (m == basicNum || m == sumColl.size() - 1) {
				m = 0;
				List alOneResult = getOneCollResult(par, collNew);
				alAllReturn.addAll(alOneResult);
				collNew.clear();
			}
		}
		return alAllReturn;
	}

	private List getOneCollResult(Object par, Collection coll) {
		List listOnce = null;
		BYQuery querySon = null;
		if (queryType == NAMEQUERY) {
			querySon = (BYQuery) byEM.createNamedQuery(queryStr);
		} else if (queryType == NATIVEQUERY) {
			querySon = (BYQuery) byEM.createNativeQuery(queryStr);
		} else if (queryType == NORMALQUERY) {
			querySon = (BYQuery) byEM.createQuery(queryStr);
		} else {
			return null;
		}
		// Copies every recorded parameter still in hmParam into the rebuilt query, positional for
		// Integer keys and named otherwise, before binding the in-clause key.
		Set setSon = hmParam.keySet();
		Iterator it = setSon.iterator();
		while (it.hasNext()) {
			Object ob = it.next();
			if (ob instanceof Integer) {
				querySon.setParameter(((Integer) ob).intValue(), hmParam.get(ob));
			} else {
				querySon.setParameter((String) ob, hmParam.get(ob));
			}
		}
		if (par instanceof Integer) {
			querySon.setParameter(((Integer) par).intValue(), coll);
		} else {
			querySon.setParameter((String) par, coll);
		}
		// Marks the rebuilt query as one created by this splitting path.
		querySon.setIsSonQuery(true);// 表示是BabyQuery的对像
		listOnce = querySon.getResultList();// 得出子查询的结果
		return listOnce;
	}

	private int doInUpdateQuery() {
		// -1 means no split was performed, which distinguishes it from a split that updated zero
		// rows.
		int i = -1;// 先以-1代表没有负面执行
		String strQuery = queryStr.replaceAll(" ", "").toLowerCase();
		int positionStart = strQuery.indexOf(INSTR);
		if (positionStart > 0) {
			int positionEnd = strQuery.indexOf(INSTREND, positionStart);// 找到in后的括号
			String strBetween = strQuery.substring(positionStart + 3, positionEnd);// 得到in括号中的内容

			Object paramKey;// 这个内容是 :name, or an integer, 这里截取出来，多处用
			if (strBetween.startsWith("?")) {
				paramKey = Integer.valueOf(strBetween.substring(1));
			} else {
				paramKey = strBetween;
			}
			Collection sumColl = (Collection) hmParam.get(paramKey);// 得到集合参数对像
			if (sumColl != null && sumColl.size() > basicNum) {
				i = doBabyUpdateQuery(paramKey, sumColl);
			}
		}
		return i;
	}

	private int doBabyUpdateQuery(Object par, Collection sumColl) {
		hmParam.remove(par);
		int k = sumColl.size() / basicNum;
		int i = k;
		if (sumColl.size() > basicNum * k) {
			i = k + 1;
		}
		int num = 0;
		int m = 0;
		Iterator it = sumColl.iterator();
		while (it.hasNext()) {
			Collection collNew = null;
			try {
				collNew = (Collection) newInstance(sumColl.getClass().getName(), null);
			} catch (Exception ex) {
				logger.error("发生错误", ex);
			}
			collNew.add(it.next());
			m++;
			if (m == basicNum || m == sumColl.size() - 1) {
				m = 0;
				// The counts from the rebuilt updates are summed into num.
				int iOnce = getOneCollUpdate(par, collNew);
				num = num + iOnce;
				collNew.clear();
			}

		}
		return num;
	}

	private int getOneCollUpdate(Object par, Collection coll) {
		int i = -1;
		BYQuery querySon = null;
		if (queryType == NAMEQUERY) {
			querySon = (BYQuery) byEM.createNamedQuery(queryStr);
		} else if (queryType == NATIVEQUERY) {
			querySon = (BYQuery) byEM.createNativeQuery(queryStr);
		} else if (queryType == NORMALQUERY) {
			querySon = (BYQuery) byEM.createQuery(queryStr);
		} else {
			return i;
		}
		Set setSon = hmParam.keySet();
		Iterator it = setSon.iterator();
		while (it.hasNext()) {
			Object ob = it.next();
			if (ob instanceof Integer) {
				querySon.setParameter(((Integer) ob).intValue(), hmParam.get(ob));
			} else {
				querySon.setParameter((String) ob, hmParam.get(ob));
			}
		}
		if (par instanceof Integer) {
			querySon.setParameter(((Integer) par).intValue(), coll);
		} else {
			querySon.setParameter((String) par, coll);
		}
		querySon.setIsSonQuery(true);// 表示是BabyQuery的对像
		i = querySon.executeUpdate();// 得出子查询的结果
		return i;
	}

	/**
	 * @return the queryType
	 */
	public int getQueryType() {
		return queryType;
	}

	/**
	 * @param queryType
	 *            the queryType to set
	 */
	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	/**
	 * @return the isSonQuery
	 */
	public boolean isIsSonQuery() {
		return isSonQuery;
	}

	/**
	 * @param isSonQuery
	 *            the isSonQuery to set
	 */
	public void setIsSonQuery(boolean isSonQuery) {
		this.isSonQuery = isSonQuery;
	}

	/**
	 * Resolves the class by name and calls its public no-arg constructor, so args must be null or
	 * empty; any other length makes Constructor.newInstance throw IllegalArgumentException.
	 */
	public Object newInstance(String className, Object[] args) throws Exception {
		Class<?> newoneClass = Class.forName(className);
		Class[] argsClass = new Class[] {};
		Constructor<?> cons = newoneClass.getConstructor(argsClass);
		return cons.newInstance(args);
	}
}
