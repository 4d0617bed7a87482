/*
 * Checks JPAEntityManager's static API. That covers the persistence-unit registry, looking up
 * factories by unit name or entity class name, the connection settings built for each database
 * type, and reflecting an entity's attributes and values into a table. It also covers a
 * serialised-file round trip and saving maps from class to entity list by persist or merge. The
 * database tests use DbSupport's cached factories and clear occ_person first. The file test writes
 * into a temporary folder.
 */
package com.alratia.occutil.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JPAEntityManager: the persistence.xml registry, factories for both servers, entity tables and saving. */
public class JPAEntityManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A wrapper Boolean read through a get-prefixed getter. */
	public static class Shown {
		private Boolean shown;

		public Boolean getShown() {
			return shown;
		}
	}

	private static List<Object> people(Person... p) {
		// The cast passes the array's elements to asList one by one, and the copy gives a list the
		// tests can change.
		return new ArrayList<Object>(Arrays.asList((Object[]) p));
	}

	private static List<?> rows(EntityManagerFactory emf, String sql) {
		EntityManager em = emf.createEntityManager();
		try {
			return em.createNativeQuery(sql).getResultList();
		} finally {
			em.close();
		}
	}

	@Test
	public void registryAndFactories() {
		Map<String, List<String>> units = JPAEntityManager.getProvider();
		// There are two units, occutil-mysql and occutil-pg, and Person is the first class listed
		// in occutil-mysql.
		assertEquals(2, units.size());
		assertEquals("com.alratia.occutil.db.Person", units.get("occutil-mysql").get(0));
		EntityManagerFactory pg = DbSupport.emf("POSTGRESQL");
		// The factory DbSupport built with createEMF comes back as the same instance, both by unit
		// name and by entity class name.
		assertSame(pg, JPAEntityManager.getEntityManagerFactoryByName("occutil-pg"));
		assertSame(pg, JPAEntityManager.getEMFByClass(Person.class.getName()));
		assertNull(JPAEntityManager.getEMFByClass(String.class.getName()));

		Map<?, ?> conf = JPAEntityManager.getDBConfigMap("u", "db1", "ORCL", "a", "b", "oracle");
		// For "oracle" the URL uses the host, port 1521 and the database argument as the SID. The
		// type is matched regardless of case, as "MySql" shows.
		assertEquals("jdbc:oracle:thin:@db1:1521:ORCL", conf.get("hibernate.connection.url"));
		assertEquals("com.alratia.occutil.util.ExtMySQLDialect",
				JPAEntityManager.getDBConfigMap("u", "h", "d", "a", "b", "MySql").get("hibernate.dialect"));
	}

	@Test
	public void mysqlTextColumnComesBackAsAString() {
		EntityManagerFactory my = DbSupport.emf("MYSQL");
		DbSupport.clear(my);
		List<Object> list = people(new Person(1, "张三", "很长的备注", true));
		Map<Class, List> map = new HashMap<Class, List>();
		map.put(Person.class, list);
		assertEquals(1, JPAEntityManager.saveToDataBaseByPersist(my, map));
		// The note column is declared TEXT, and on MySQL it still reads back as a plain String.
		assertEquals(Arrays.asList("很长的备注"), rows(my, "select note from occ_person"));
	}

	@Test
	public void entityTableAndSerialisedRoundTrip() throws Exception {
		// The attributes come back in field order, and the transient scratch field is left out.
		assertArrayEquals(new Object[] { "id", "name", "note", "active" }, JPAEntityManager.getEntityAttrib(Person.class));
		Object[][] table = JPAEntityManager.getEntityValue(Person.class, people(new Person(1, "a", null, true), new Person(2, "b", "n", false)));
		// Row 1 holds the second entity's values in the same order as the attributes.
		assertArrayEquals(new Object[] { 2, "b", "n", false }, table[1]);
		// An empty list gives null rather than an empty table.
		assertNull(JPAEntityManager.getEntityValue(Person.class, people()));
		assertArrayEquals(new Object[] { "shown" }, JPAEntityManager.getEntityAttrib(Shown.class));

		String file = new File(folder.getRoot(), "entities.ser").getPath();
		Map<Class, List> map = new HashMap<Class, List>();
		map.put(Person.class, people(new Person(7, "七", "x", true)));
		map.put(String.class, new ArrayList());
		assertEquals(1, JPAEntityManager.saveSerializFile(file, map));
		HashMap<Class, List> back = JPAEntityManager.readSerializFile(file);
		// Only Person comes back; the String entry with an empty list does not.
		assertEquals(1, back.size());
		assertEquals("七", ((Person) back.get(Person.class).get(0)).getName());
		assertNull(JPAEntityManager.readSerializFile(file + ".missing"));
	}

	@Test
	public void persistThenMergeStoresTheRows() {
		EntityManagerFactory pg = DbSupport.emf("POSTGRESQL");
		DbSupport.clear(pg);
		Map<Class, List> map = new HashMap<Class, List>();
		map.put(Person.class, people(new Person(1, "a", null, true), new Person(2, "b", null, true)));
		assertEquals(1, JPAEntityManager.saveToDataBaseByPersist(pg, map));
		// Persisting the same ids a second time fails on the duplicate keys and returns -1.
		assertEquals(-1, JPAEntityManager.saveToDataBaseByPersist(pg, map));

		map.put(Person.class, people(new Person(2, "bb", null, true), new Person(3, "c", null, true)));
		// Merging updates row 2 to "bb" and inserts row 3.
		assertEquals(1, JPAEntityManager.saveToDataBase(pg, map));
		HashMap<Class, List> byClass = new HashMap<Class, List>();
		byClass.put(Person.class, people(new Person(4, "d", null, false)));
		// Without a factory argument, the factory is looked up from the entity class.
		assertEquals(1, JPAEntityManager.saveToDataBase(byClass));
		assertEquals(Arrays.asList("a", "bb", "c", "d"), rows(pg, "select name from occ_person order by id"));
		byClass.put(Person.class, people(new Person(null, "e", null, false)));
		// Person's id has no generator, so saving an entity with a null id fails and returns -1.
		assertEquals(-1, JPAEntityManager.saveToDataBase(byClass));
	}
}
