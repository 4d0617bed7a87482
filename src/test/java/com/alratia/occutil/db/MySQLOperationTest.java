/*
 * Runs MySQLOperation's backup, restore, restoreWithNewDB and deleteDB. These start command-line
 * tools whose commands begin with the prefix given as the first argument. The test builds a
 * scratch database with two rows, checks the dump file's text, then inspects the resulting
 * databases over JDBC. Each database the test may create is dropped in the finally block.
 */
package com.alratia.occutil.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MySQLOperation: backup and restore on MariaDB with its real tools, and cmd from stubs/bin. */
public class MySQLOperationTest {
	private static final String H = DbSupport.HOST, U = DbSupport.USER, P = DbSupport.PASSWORD;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Prefixing the table with the database name lets one statement read any of the databases.
	 */
	private static List<String> names(Statement st, String db) throws Exception {
		List<String> out = new ArrayList<String>();
		try (ResultSet rs = st.executeQuery("select name from " + db + ".t order by id")) {
			while (rs.next()) {
				out.add(rs.getString(1));
			}
		}
		return out;
	}

	private static boolean exists(Connection c, String db) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("select 1 from information_schema.schemata where schema_name = ?")) {
			ps.setString(1, db);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	@Test
	public void backupRestoreAndDelete() throws Exception {
		// The nanoTime suffix keeps the names apart from databases left by earlier runs.
		String src = "occutil_bak_" + System.nanoTime(), copy = src + "_copy";
		// The space and the non-ASCII characters in the path test how the path is quoted on the
		// command line.
		String dump = new File(folder.getRoot(), "备份 dump.sql").getPath();
		try (Connection c = DBManager.getDBConnect(H, U, P, "MYSQL"); Statement st = c.createStatement()) {
			try {
				st.execute("create database " + src + " default character set utf8mb4");
				st.execute("create table " + src + ".t(id int primary key, name varchar(20)) default charset utf8mb4");
				st.execute("insert into " + src + ".t values (1, '张三'), (2, '李四')");

				// Runtime.exec hands the quotes around the dump's path on as they are outside Windows;
				// through cmd they are read as quotes.
				assertEquals(1, MySQLOperation.backup("cmd /c ", H, src, U, P, dump));
				String sql = new String(Files.readAllBytes(new File(dump).toPath()), StandardCharsets.UTF_8);
				// The dump holds the INSERT for t and the UTF-8 name, so the character set
				// survived.
				assertTrue(sql.contains("INSERT INTO `t`") && sql.contains("张三"));

				// Restoring into copy creates it, since names() then reads both rows from it.
				assertEquals(1, MySQLOperation.restore("", H, copy, U, P, dump));
				assertEquals(List.of("张三", "李四"), names(st, copy));
				// This returns 1 even though the database never appears on the server, so a 1 does
				// not prove the restore happened.
				assertEquals(1, MySQLOperation.restore("", "127.0.0.2", src + "_other", U, P, dump));
				assertFalse(exists(c, src + "_other"));

				st.execute("insert into " + copy + ".t values (3, '王五')");
				// Row 3, added just before, is gone, so the database was rebuilt from the dump
				// rather than added to.
				assertEquals(1, MySQLOperation.restoreWithNewDB("", H, copy, U, P, dump));
				assertEquals(List.of("张三", "李四"), names(st, copy));

				assertEquals(1, MySQLOperation.deleteDB("", H, copy, U, P));
				assertFalse(exists(c, copy));
			} finally {
				st.execute("drop database if exists " + src);
				st.execute("drop database if exists " + copy);
				st.execute("drop database if exists " + src + "_other");
			}
		}
	}
}
