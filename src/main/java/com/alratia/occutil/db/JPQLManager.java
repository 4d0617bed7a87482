/*
 * Runs JPQL and native SQL statements through an EntityManager supplied by the caller, after
 * expanding optional bracketed fragments. Each of the four methods follows the same steps. A
 * bracket containing :name keeps its inner text when params maps that name to a non-null value and
 * is removed otherwise. Every params key still present in the result as a whole name is then
 * bound, and the statement runs. The two update methods begin a transaction when none is active
 * but never commit or close, so the caller owns commit, rollback and closing; the two query
 * methods touch no transaction, and errors become -2 or an empty list.
 */
package com.alratia.occutil.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class JPQLManager {

    private Logger logger = Logger.getLogger(JPQLManager.class.getName());

    /**
     * 执行JPQL更新语句，不关闭数据库连接
     * 返回：执行的结果，-1代表EntityManager为空，-2代表执行出错
     *
     * @param jpql JPQL语句
     * @param em EntityManager
     * @param params 命名参数
     * @return 受影响的记录数或错误码
     */
    public int execJPQL(String jpql, EntityManager em,
            HashMap<String, Object> params) {
        /**
         * 方括号内的条件片段仅在对应参数非空时保留，如  [and passwd LIKE :password]
         */
        int result = 0;
        // A null or empty statement returns 0 without touching the EntityManager or its
        // transaction.
        if (em == null) {
            result = -1;
        } else if (jpql == null) {
            result = 0;
        } else if (jpql.length() == 0) {
            result = 0;
        } else {
            // A fragment holds no bracket, so each bracket pair is handled separately. Group 1 is
            // the first parameter name inside the bracket and alone decides the outcome. A fragment
            // must sit on one line. Brackets without ":name" are left as they are.
            String pat = "\\[[^\\[\\]\r\n]*?:(\\w+)[^\\[\\]\r\n]*?\\]";     // 匹配包含 :参数名 的方括号片段
            Pattern pattern = Pattern.compile(pat);
            Matcher m = pattern.matcher(jpql);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // Example: "update User u set u.flag = 1 where 1 = 1 [and u.name = :name]" with
                // params {name="a"} keeps "and u.name = :name"; with name absent or null the whole
                // bracket vanishes and the text ends after "1 = 1 ".
                if (params != null && params.get(m.group(1)) != null) {
                    // Strips only the two brackets, keeping the inner text together with its :name
                    // so the binding loop below finds and binds it.
                    m.appendReplacement(sb, m.group(0).substring(1, m.group(0).length() - 1));
                } else {
                    m.appendReplacement(sb, "");
                }
            }
            m.appendTail(sb);
            String SQL = sb.toString();
            // Begun only when inactive, so several calls can share a transaction the caller
            // opened. Nothing here commits, so changes take effect only when the caller commits,
            // and after a -2 the transaction is still active for the caller to roll back.
            if (!em.getTransaction().isActive()) {
                em.getTransaction().begin();
            }
            try {
                Query query = em.createQuery(SQL);
                if (params != null) {
                    Iterator it = params.entrySet().iterator();
                    while (it.hasNext()) {
                        // The cast to String entries is unchecked and erased, so values of any
                        // type are passed to setParameter unchanged.
                        Map.Entry<String, String> en
                                = (Map.Entry<String, String>) it.next();
                        // Only names still present, as whole names, after fragment removal are bound, since
                        // setParameter rejects names the query does not declare. A null value
                        // outside any bracket is still bound as null.
                        if (Pattern.compile(":" + Pattern.quote(en.getKey()) + "(?!\\w)").matcher(SQL).find()) {
                            query.setParameter(en.getKey(), en.getValue());
                        }
                    }
                }
                // executeUpdate gives the number of rows changed; any exception from createQuery,
                // binding or execution becomes -2.
                result = query.executeUpdate();
            } catch (Exception ex) {
                logger.error("执行JPA数据库脚本失败", ex);
                result = -2;
            }
        }
        return result;
    }

    /**
     * 执行原生SQL更新语句，不关闭数据库连接
     * 返回：执行的结果，-1代表EntityManager为空，-2代表执行出错
     *
     * @param sql SQL语句
     * @param em EntityManager
     * @param params 命名参数
     * @return 受影响的记录数或错误码
     */
    public int execSQL(String sql, EntityManager em,
            HashMap<String, Object> params) {
        /**
         * 方括号内的条件片段仅在对应参数非空时保留，如  [and passwd LIKE :password]
         */
        int result = 0;
        // Same steps and return codes as execJPQL, but the text runs as native SQL, so it names
        // tables and columns rather than entities and fields.
        if (em == null) {
            result = -1;
        } else if (sql == null) {
            result = 0;
        } else if (sql.length() == 0) {
            result = 0;
        } else {
            String pat = "\\[[^\\[\\]\r\n]*?:(\\w+)[^\\[\\]\r\n]*?\\]";     // 匹配包含 :参数名 的方括号片段
            Pattern pattern = Pattern.compile(pat);
            Matcher m = pattern.matcher(sql);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                if (params != null && params.get(m.group(1)) != null) {
                    m.appendReplacement(sb, m.group(0).substring(1, m.group(0).length() - 1));
                } else {
                    m.appendReplacement(sb, "");
                }
            }
            m.appendTail(sb);
            String SQL = sb.toString();
            // Transaction handling matches execJPQL: begun when inactive and never committed here.
            if (!em.getTransaction().isActive()) {
                em.getTransaction().begin();
            }
            try {
                Query query = em.createNativeQuery(SQL);
                if (params != null) {
                    Iterator it = params.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> en
                                = (Map.Entry<String, String>) it.next();
                        if (Pattern.compile(":" + Pattern.quote(en.getKey()) + "(?!\\w)").matcher(SQL).find()) {
                            query.setParameter(en.getKey(), en.getValue());
                        }
                    }
                }
                result = query.executeUpdate();
            } catch (Exception ex) {
                logger.error("执行SQL数据库脚本失败", ex);
                result = -2;
            }
        }
        return result;
    }

    /**
     * 执行原生SQL查询语句，不关闭数据库连接
     * 返回：查询结果，出错或参数无效时返回空列表
     *
     * @param sql SQL语句
     * @param em EntityManager
     * @param params 命名参数
     * @return List
     */
    public List execSQLQuery(String sql, EntityManager em,
            HashMap<String, Object> params) {
        /**
         * 方括号内的条件片段仅在对应参数非空时保留，如  [and passwd LIKE :password]
         */
        List list;
        // Invalid input, like a failed query, returns a new empty list, which looks the same as a
        // query that found no rows.
        if (em == null) {
            list = new ArrayList();
        } else if (sql == null) {
            list = new ArrayList();
        } else if (sql.length() == 0) {
            list = new ArrayList();
        } else {
            String pat = "\\[[^\\[\\]\r\n]*?:(\\w+)[^\\[\\]\r\n]*?\\]";     // 匹配包含 :参数名 的方括号片段
            Pattern pattern = Pattern.compile(pat);
            Matcher m = pattern.matcher(sql);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                if (params != null && params.get(m.group(1)) != null) {
                    m.appendReplacement(sb, m.group(0).substring(1, m.group(0).length() - 1));
                } else {
                    m.appendReplacement(sb, "");
                }
            }
            m.appendTail(sb);
            String SQL = sb.toString();

            // No transaction is begun for reading; the query runs in whatever state the caller's
            // EntityManager is in.
            try {
                Query query = em.createNativeQuery(SQL);
                if (params != null) {
                    Iterator it = params.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> en
                                = (Map.Entry<String, String>) it.next();
                        if (Pattern.compile(":" + Pattern.quote(en.getKey()) + "(?!\\w)").matcher(SQL).find()) {
                            query.setParameter(en.getKey(), en.getValue());
                        }
                    }
                }
                // In a native query, a row with several columns comes back as an Object[], and a
                // single-column row as the bare value.
                list = query.getResultList();
            } catch (Exception ex) {
                logger.error("执行getResult脚本失败", ex);
                list = new ArrayList();
            }
        }
        return list;
    }

    /**
     * 执行面向entity的JPQL查询语句
     * 返回：查询结果，出错或参数无效时返回空列表
     *
     * @param jpql JPQL语句
     * @param em EntityManager
     * @param params 命名参数
     * @return List
     */
    public List execJPAQuery(String jpql, EntityManager em,
            HashMap<String, Object> params) {
        /**
         * 方括号内的条件片段仅在对应参数非空时保留，如  [and passwd LIKE :password]
         */
        List list;
        // Input handling is the same as in execSQLQuery; the statement is JPQL, so it refers to
        // entity and field names.
        if (em == null) {
            list = new ArrayList();
        } else if (jpql == null) {
            list = new ArrayList();
        } else if (jpql.length() == 0) {
            list = new ArrayList();
        } else {
            String pat = "\\[[^\\[\\]\r\n]*?:(\\w+)[^\\[\\]\r\n]*?\\]";     // 匹配包含 :参数名 的方括号片段
            Pattern pattern = Pattern.compile(pat);
            Matcher m = pattern.matcher(jpql);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                if (params != null && params.get(m.group(1)) != null) {
                    m.appendReplacement(sb, m.group(0).substring(1, m.group(0).length() - 1));
                } else {
                    m.appendReplacement(sb, "");
                }
            }
            m.appendTail(sb);
            String SQL = sb.toString();
            try {
                Query query = em.createQuery(SQL);
                if (params != null) {
                    Iterator it = params.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> en
                                = (Map.Entry<String, String>) it.next();
                        if (Pattern.compile(":" + Pattern.quote(en.getKey()) + "(?!\\w)").matcher(SQL).find()) {
                            query.setParameter(en.getKey(), en.getValue());
                        }
                    }
                }
                // Elements are entities or selected values as the select clause gives them; a row
                // with several selected items arrives as an Object[].
                list = query.getResultList();
            } catch (Exception ex) {
                logger.error("执行getResult脚本失败", ex);
                list = new ArrayList();
            }
        }
        return list;
    }
}
