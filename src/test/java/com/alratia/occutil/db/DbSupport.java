package com.alratia.occutil.db;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * The test databases: host, user, password and database from settings (system properties or
 * environment), with this machine's defaults as .ci/db-setup makes them.
 */
final class DbSupport {
	static final String HOST = setting("OCCUTIL_DB_HOST", "127.0.0.1");
	static final String USER = setting("OCCUTIL_DB_USER", "occutil");
	static final String PASSWORD = setting("OCCUTIL_DB_PASSWORD", "occutil");
	static final String DB = setting("OCCUTIL_DB_NAME", "occutil_test");
	private static final Map<String, EntityManagerFactory> FACTORIES = new HashMap<String, EntityManagerFactory>();

	private DbSupport() {
	}

	static String setting(String name, String def) {
		String v = System.getProperty(name, System.getenv(name));
		return v == null || v.isEmpty() ? def : v;
	}

	/** The factory for "MYSQL" or "POSTGRESQL", made once through JPAEntityManager.createEMF. */
	static synchronized EntityManagerFactory emf(String type) {
		EntityManagerFactory emf = FACTORIES.get(type);
		if (emf == null) {
			String unit = type.equals("MYSQL") ? "occutil-mysql" : "occutil-pg";
			emf = JPAEntityManager.createEMF(unit, HOST, DB, USER, PASSWORD, type);
			FACTORIES.put(type, emf);
		}
		return emf;
	}

	/** Empties the entity's table. */
	static void clear(EntityManagerFactory emf) {
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		em.createNativeQuery("delete from occ_person").executeUpdate();
		em.getTransaction().commit();
		em.close();
	}

	static HashMap<String, Object> params(Object... kv) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return p;
	}
}
