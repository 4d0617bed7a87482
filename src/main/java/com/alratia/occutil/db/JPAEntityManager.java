/*
 * Maps each entity class listed in META-INF/persistence.xml to its persistence-unit name once, at
 * class load, and keeps one EntityManagerFactory per unit that createEMF has registered. Until
 * createEMF has run for a unit, getEMFByClass and getEMFByUname return null for it. Entity data
 * travels as a Map from entity class to a list of instances. saveSerializFile writes such a map to
 * a file and readSerializFile reads it back, while the saveToDataBase methods persist or merge
 * each list in its own transaction. getEntityAttrib and getEntityValue turn a class and its
 * instances into field names and a table of getter results.
 */
package com.alratia.occutil.db;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class JPAEntityManager {
    /**
     * 保存entity类（全限定名）对应着哪一个EntityManagerFactory（persistence-unit名），
     * 从META-INF/persistence.xml读取
     */
    private static final HashMap<String, String> cnEName = new HashMap<>();
    /**
     * 保存EntityManagerFactory名字和其对象的对应关系
     */
    private static HashMap<String, EntityManagerFactory> enameENF = new HashMap<>();

    /**
     * 保存persistence.xml里面，persistence-unit名与类的全限定名字的映射
     */
    private static final Map<String, List<String>> reMap = new HashMap<>();

    private static final Logger logger = Logger.getLogger(JPAEntityManager.class);

    static {
        // Runs once when the class loads; a missing resource or unreadable XML is only logged,
        // leaving the maps empty or partly filled, so later lookups return null instead of
        // failing.
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            SAXReader saxReader = new SAXReader();
            InputStream is = loader.getResourceAsStream("META-INF/persistence.xml");
            InputStreamReader strInStream = new InputStreamReader(is, "UTF-8");
            Document document = saxReader.read(strInStream);
            Element memberElm = document.getRootElement();
            // Only direct children of the root element are read; a unit without class elements is
            // still stored, with an empty list.
            for (Element el : memberElm.elements("persistence-unit")) {
                String name = el.attributeValue("name");
                List<Element> classList = el.elements("class");
                List<String> reList = new ArrayList<>();
                for (Element ele : classList) {
                    reList.add(ele.getText());
                    cnEName.put(ele.getText().trim(), name);
                }
                reMap.put(name, reList);
            }
        } catch (Exception ex) {
            logger.error("JPAEntityManager 初始化错误：", ex);
        }
    }

    /**
     * Returns the names of the class's own declared fields (not inherited ones) that have a public
     * no-argument getter, using the same lookup as getEntityGetMethod so the names line up with
     * the columns of getEntityValue. For example, a String field userName is kept when getUserName
     * exists and dropped otherwise.
     */
    public static Object[] getEntityAttrib(Class cls) {
        List list = new ArrayList();
        Field field[] = cls.getDeclaredFields();
        for (int j = 0; j < field.length; j++) {
            String name = field[j].getName();
            try {
                // getGenericType().toString() yields "boolean" for the primitive and "class
                // java.lang.Boolean" for the wrapper, which is why these exact strings are
                // compared.
                String type = field[j].getGenericType().toString();
                // Boolean and boolean fields are read through "is" (or "get" when there is no "is"),
                // others through "get": "active" gives isActive and "name" gives getName.
                if (type.equals("class java.lang.Boolean") || type.equals("boolean")) {
                    try {
                        // getMethod finds only public methods, inherited ones included, so a
                        // private getter counts as missing and the field is dropped by the empty
                        // catch.
                        cls.getMethod("is" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
                    } catch (NoSuchMethodException ex) { // Boolean 包装类也可用 get 取值
                        cls.getMethod("get" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
                    }
                } else {
                    cls.getMethod("get" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
                }
                list.add(name);
            } catch (NoSuchMethodException ex) {
            }
        }

        return list.toArray();
    }

    /**
     * Returns the getter Method objects, chosen by the same rules as getEntityAttrib;
     * getEntityValue invokes them to fill its columns.
     */
    private static List<Method> getEntityGetMethod(Class cls) {
        List list = new ArrayList();
        Field field[] = cls.getDeclaredFields();
        Method m;
        for (int j = 0; j < field.length; j++) {
            String name = field[j].getName();
            try {
                String type = field[j].getGenericType().toString();
                if (type.equals("class java.lang.Boolean") || type.equals("boolean")) {
                    try {
                        m = cls.getMethod("is" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
                    } catch (NoSuchMethodException ex) { // Boolean 包装类也可用 get 取值
                        m = cls.getMethod("get" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
                    }
                } else {
                    m = cls.getMethod("get" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
                }
                list.add(m);
            } catch (NoSuchMethodException ex) {
            }
        }

        return list;
    }

    private static List<Method> getEntitySetMethod(Class cls) {
        List list = new ArrayList();
        Field field[] = cls.getDeclaredFields();
        for (int j = 0; j < field.length; j++) {
            String name = field[j].getName();
            try {
                cls.getMethod("set" + name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase()));
            } catch (NoSuchMethodException ex) {
            }
        }

        return list;
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Builds one row per entity and
     * one column per getter, so 3 entities and 2 getters give a 3 by 2 array. A getter that
     * throws, or an element that is not an instance of cls, is logged and leaves that cell null
     * while the other cells are still filled.
     */
    public static Object[][] getEntityValue(Class cls, List<Object> list) {
        Object[][] arrayObj = null;
        if (list == null || list.isEmpty()) {
            return arrayObj;
        }
        List<Method> mod = getEntityGetMethod(cls);
        arrayObj = (Object[][]) Array.newInstance(Object.class, new int[]{list.size(), mod.size()});
        for (int x = 0; x < list.size(); x++) {
            for (int y = 0; y < mod.size(); y++) {
                try {
                    arrayObj[x][y] = mod.get(y).invoke(list.get(x));
                } catch (Exception ex) {
                    logger.error("执行出现异常：", ex);
                }
            }
        }
        return arrayObj;
    }

    public static boolean setEntityMethod(Class cls, Object o) {
        boolean result = true;
        return result;
    }

    /**
     * Returns null on any failure, such as a missing file, an unknown class in the stream or a
     * stored object that is not a HashMap; the map's keys and lists are not checked.
     */
    public static HashMap<Class, List> readSerializFile(String fileName) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        HashMap map = null;
        try {
            fis = new FileInputStream(fileName);
            ois = new ObjectInputStream(fis);
            map = (HashMap<Class, List>) ois.readObject();
        } catch (Exception ex) {
            logger.error("读取序列化文件出错：", ex);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }
        return map;
    }

    /**
     * Returns 1 on success and -1 on failure. Entries with empty lists are removed from the
     * caller's own map before writing, so hm must be modifiable; a null list throws before
     * anything is written. Each listed object must be serializable, or writeObject fails and -1 is
     * returned.
     */
    public static int saveSerializFile(String fileName, Map<Class, List> hm) {
        int result = -1;
        // 去掉没有记录的实体类
        for (Iterator<Map.Entry<Class, List>> iter = hm.entrySet().iterator(); iter.hasNext();) {
            if (iter.next().getValue().isEmpty()) {
                iter.remove();
            }
        }
        ObjectOutputStream oos = null;
        try {
            logger.debug(hm.size() + "个实体类，持久化到本地文件");
            oos = new ObjectOutputStream(new FileOutputStream(fileName));
            oos.writeObject(hm);
            result = 1;
        } catch (Exception ex) {
            logger.error("实体类持久化到本地文件出错：", ex);
            result = -1;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                }
            }
        }
        return result;
    }

    /**
     * Uses one EntityManager for all classes and one transaction per class. The first failure
     * rolls back that class, closes the manager and returns -1; classes committed earlier stay
     * committed and later ones are not tried. persist expects new entities, so an entity that
     * already exists makes its class fail.
     */
    public static int saveToDataBaseByPersist(EntityManagerFactory emf, Map<Class, List> chm) {
        int result = 1;
        Iterator<Map.Entry<Class, List>> it = chm.entrySet().iterator();
        EntityManager em = emf.createEntityManager();
        Object o = null;
        while (it.hasNext()) {
            Map.Entry<Class, List> en = it.next();
            try {
                List list = en.getValue();
                logger.debug("实体" + en.getKey() + "持久化" + list.size() + "条记录到数据库");
                em.getTransaction().begin();
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    o = iter.next();
                    em.persist(o);
                }
                em.getTransaction().commit();
            } catch (Exception ex) {
                // o holds the last entity passed to persist, so a failure at commit logs the
                // list's final element.
                logger.error("实体类[" + o + "]持久化到数据库出错：", ex);
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
                return -1;
            }
        }
        em.close();

        return result;
    }

    /**
     * Same steps as saveToDataBaseByPersist but with merge, which inserts new rows and updates
     * existing ones; merge copies state into managed instances, so the listed objects themselves
     * stay unmanaged.
     */
    public static int saveToDataBase(EntityManagerFactory emf, Map<Class, List> chm) {
        int result = 1;
        Iterator<Map.Entry<Class, List>> it = chm.entrySet().iterator();
        EntityManager em = emf.createEntityManager();
        while (it.hasNext()) {
            Map.Entry<Class, List> en = it.next();
            try {
                List list = en.getValue();
                logger.debug("实体" + en.getKey() + "持久化" + list.size() + "条记录到数据库");
                em.getTransaction().begin();
                for (Object o : list) {
                    em.merge(o);
                }
                em.getTransaction().commit();
            } catch (Exception ex) {
                logger.error("实体类持久化到数据库出错：", ex);
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
                return -1;
            }
        }
        em.close();
        return result;
    }

    /**
     * Sends each class to the factory of its persistence unit, in a single-entry map so each class
     * gets its own EntityManager and transaction. Classes with no unit or no created factory are
     * skipped without changing the result: with A in a unit whose factory exists and B in none, A
     * is saved and 1 is returned.
     */
    public static int saveToDataBase(HashMap<Class, List> chm) {
        int result = 1;
        Iterator<Map.Entry<Class, List>> it = chm.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Class, List> en = it.next();
            EntityManagerFactory emf = getEMFByClass(en.getKey().getName());
            if (emf != null) {
                Map map = new HashMap();
                map.put(en.getKey(), en.getValue());
                // A failed class gives -1; the other classes are still saved.
                if (saveToDataBase(emf, map) < 0) {
                    result = -1;
                }
            }
        }
        return result;
    }

    public static Map<String, List<String>> getProvider() {
        return reMap;
    }

    /**
     * dbType is upper-cased first, so mysql and MySQL select the same branch, and a null dbType
     * throws. Each branch adds a driver and URL; MySQL, Oracle and DEBUG_ORA also add a dialect.
     * An unrecognised type yields only the user, password and schema-update entries.
     */
    public static Map getDBConfigMap(String pUnit, String dbServ, String dbName, String username, String password, String dbType) {
        HashMap confMap = new HashMap();
        String type = dbType.toUpperCase();

        confMap.put("hibernate.connection.username", username);
        confMap.put("hibernate.connection.password", password);
        //自动建表
        confMap.put("hibernate.hbm2ddl.auto", "update");

        //连接字符串
        if (type.equals("MYSQL")) {
            confMap.put("hibernate.dialect",
                    "com.alratia.occutil.util.ExtMySQLDialect");
            confMap.put("hibernate.connection.driver_class",
                    "com.mysql.jdbc.Driver");
            confMap.put("hibernate.connection.url",
                    "jdbc:mysql://" + dbServ + "/"
                            + dbName);
        }
        if (type.equals("MSSQL") || type.equals("SQL SERVER")) {
            confMap.put("hibernate.connection.driver_class",
                    "net.sourceforge.jtds.jdbc.Driver");
            confMap.put("hibernate.connection.url",
                    "jdbc:jtds:sqlserver://" + dbServ + "/"
                            + dbName);
        }
        if (type.equals("POSTGRESQL")) {
            confMap.put("hibernate.connection.driver_class",
                    "org.postgresql.Driver");
            confMap.put("hibernate.connection.url",
                    "jdbc:postgresql://" + dbServ + "/"
                            + dbName);
        }
        if (type.equals("ORACLE")) {
            confMap.put("hibernate.dialect",
                    "org.hibernate.dialect.OracleDialect");
            confMap.put("hibernate.connection.driver_class",
                    "oracle.jdbc.OracleDriver");
            // A server value of oci, in any case, selects the OCI form with dbName as the connect
            // target. Otherwise a port is appended only when the server has no colon: db1 with
            // ORCL gives jdbc:oracle:thin:@db1:1521:ORCL, while db1:1600 gives
            // jdbc:oracle:thin:@db1:1600:ORCL.
            if (dbServ.toLowerCase().equals("oci")) {
                confMap.put("hibernate.connection.url",
                        "jdbc:oracle:oci:@" + dbName);
            } else {
                if (dbServ.indexOf(":") < 0) {
                    dbServ += ":1521";
                }
                confMap.put("hibernate.connection.url",
                        "jdbc:oracle:thin:@" + dbServ + ":" + dbName);
            }
        }
        // Unlike ORACLE, the port is always appended here, so dbServ must be a bare host name; the
        // P6Spy driver class is named instead of the database's own driver.
        if (type.equals("DEBUG_ORA")) {
            confMap.put("hibernate.dialect",
                    "org.hibernate.dialect.Oracle10Dialect");
            confMap.put("hibernate.connection.driver_class",
                    "com.p6spy.engine.spy.P6SpyDriver");
            confMap.put("hibernate.connection.url",
                    "jdbc:oracle:thin:@" + dbServ + ":1521:" + dbName);
        }
        if (type.equals("DEBUG_MSSQL")) {
            confMap.put("hibernate.connection.driver_class",
                    "com.p6spy.engine.spy.P6SpyDriver");
            confMap.put("hibernate.connection.url",
                    "jdbc:jtds:sqlserver://" + dbServ + "/"
                            + dbName);
        }

        return confMap;
    }

    /**
     * Passes the getDBConfigMap settings as overrides for the named unit and registers the factory
     * under pUnit, so getEMFByClass can find it; if Persistence throws, the exception propagates
     * and nothing is registered.
     */
    public static EntityManagerFactory createEMF(String pUnit, String dbServ,
            String dbName, String username, String password, String dbType) {
        Map map = getDBConfigMap(pUnit, dbServ, dbName, username, password, dbType);
        EntityManagerFactory emf = Persistence.createEntityManagerFactory(pUnit, map);
        enameENF.put(pUnit, emf);
        return emf;
    }

    /**
     * Uses only the settings the unit itself declares, then registers the factory as the other
     * overload does.
     */
    public static EntityManagerFactory createEMF(String pUnit) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory(pUnit);
        // 保存全局数据库连接信息
        enameENF.put(pUnit, emf);
        return emf;
    }

    public static EntityManagerFactory getEntityManagerFactoryByName(String pUnit) {
        return enameENF.get(pUnit);
    }

    /**
     * Resolves in two steps: class name to unit through the parsed XML, then unit to factory
     * through createEMF registrations. It returns null when no unit lists the class or its unit
     * has no factory yet.
     */
    public static EntityManagerFactory getEMFByClass(String className) {
        EntityManagerFactory result = null;
        String uname = cnEName.get(className);
        if (uname != null) {
            result = getEMFByUname(uname);
        }
        return result;
    }

    public static EntityManagerFactory getEMFByUname(String uname) {
        return enameENF.get(uname);
    }
}
