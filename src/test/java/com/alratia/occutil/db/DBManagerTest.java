/*
 * Calls DBManager's static helpers against live servers, using DbSupport's host and credentials.
 * It covers connecting with or without a database name, creating databases, running line-by-line
 * scripts from a stream or a string, and comparing version strings. The database type string is
 * matched regardless of case, and unsupported types give null. Each test opens and closes its own
 * connections.
 */
package com.alratia.occutil.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** DBManager's connections, databases and scripts on MariaDB and PostgreSQL. */
public class DBManagerTest {
	private static final String H = DbSupport.HOST, U = DbSupport.USER, P = DbSupport.PASSWORD;

	private static String currentDb(Connection c) throws Exception {
		// The two servers name the current database through different functions, so the query is
		// chosen by the JDBC URL prefix.
		try (ResultSet rs = c.createStatement().executeQuery(c.getMetaData().getURL().startsWith("jdbc:mysql") ? "select database()" : "select current_database()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void connectsToTheNamedOrTheSystemDatabase() throws Exception {
		try (Connection c = DBManager.getDBConnect(H, DbSupport.DB, U, P, "mysql")) {
			assertEquals(DbSupport.DB, currentDb(c));
		}
		// Without a database name the connection goes to the server's system database: "mysql" for
		// MYSQL and "postgres" for POSTGRESQL.
		try (Connection c = DBManager.getDBConnect(H, U, P, "MYSQL")) {
			assertEquals("mysql", currentDb(c));
		}
		try (Connection c = DBManager.getDBConnect(H, DbSupport.DB, U, P, "POSTGRESQL")) {
			assertEquals(DbSupport.DB, currentDb(c));
		}
		try (Connection c = DBManager.getDBConnect(H, U, P, "postgresql")) {
			assertEquals("postgres", currentDb(c));
		}
		// Unsupported types return null instead of throwing.
		assertNull(DBManager.getDBConnect(H, "x", U, P, "DB2"));
		assertNull(DBManager.getDBConnect(H, U, P, "ORACLE"));
	}

	@Test
	public void createDataBaseOnceOrAgain() throws Exception {
		// The nanoTime suffix keeps the name apart from databases left by earlier runs.
		String name = "occutil_create_" + System.nanoTime();
		// Both admin connections are opened before the creates, so the finally block can drop the
		// database on both servers.
		try (Connection my = DBManager.getDBConnect(H, U, P, "MYSQL"); Connection pg = DBManager.getDBConnect(H, U, P, "POSTGRESQL")) {
			try {
				assertEquals(1, DBManager.createDataBase(H, name, U, P, "MYSQL"));
				// Creating again on MYSQL still returns 1, while a second create on POSTGRESQL
				// returns -1, as does a wrong password.
				assertEquals(1, DBManager.createDataBase(H, name, U, P, "MYSQL"));
				assertEquals(1, DBManager.createDataBase(H, name, U, P, "POSTGRESQL"));
				assertEquals(-1, DBManager.createDataBase(H, name, U, P, "POSTGRESQL"));
				assertEquals(-1, DBManager.createDataBase(H, name, U, "wrong", "MYSQL"));
			} finally {
				my.createStatement().execute("drop database if exists " + name);
				pg.createStatement().execute("drop database if exists " + name);
			}
		}
	}

	@Test
	public void execScriptRunsLinesSkippingBlanksAndComments() throws Exception {
		try (Connection c = DBManager.getDBConnect(H, DbSupport.DB, U, P, "POSTGRESQL")) {
			// Lines that are blank, only whitespace, or start with "#" after leading spaces are
			// skipped, and every other line runs as one statement. The temp table exists only on
			// this connection, which is why every call here uses c.
			String script = "# 建表\ncreate temp table t_script(v int)\n\n   \ninsert into t_script values (1)\n  # 注释\ninsert into t_script values (2)\n";
			assertTrue(DBManager.execScript(c, new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8))));
			assertTrue(DBManager.execScript(c, "insert into t_script values (3)"));
			// A string that is only a comment, or is empty, counts as success.
			assertTrue(DBManager.execScript(c, "# drop table t_script"));
			assertTrue(DBManager.execScript(c, ""));
			assertFalse(DBManager.execScript(c, "insert into no_such_table values (1)"));
			assertFalse(DBManager.execScript(c, new ByteArrayInputStream("bad statement".getBytes(StandardCharsets.UTF_8))));
			try (ResultSet rs = c.createStatement().executeQuery("select sum(v) from t_script")) {
				rs.next();
				// The sum is 1 + 2 + 3 = 6, so neither failing call added anything.
				assertEquals(6, rs.getInt(1));
			}
		}
	}

	@Test
	public void compareVerAndUpdateDB() {
		// Parts are compared as numbers, so 10 beats 9 even though the string "1.10" sorts before
		// "1.9". An extra part makes a version greater, and a parenthesised suffix such as
		// "(beta)" is ignored.
		assertEquals(1, DBManager.compareVer("1.10", "1.9"));
		assertEquals(1, DBManager.compareVer("1.2.1", "1.2"));
		assertEquals(-1, DBManager.compareVer("1.2", "1.2.1"));
		assertEquals(-1, DBManager.compareVer("2.0", "10.0"));
		assertEquals(0, DBManager.compareVer("3.1(beta)", "3.1"));
		assertEquals(0, DBManager.compareVer("3.1", "3.1"));
	}
}
