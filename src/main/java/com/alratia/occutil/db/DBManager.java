/*
 * Builds JDBC connections from a host, database name, credentials and a type string, and uses them
 * to create databases and to run SQL scripts or single statements as batches. The five-argument
 * getDBConnect picks the driver and URL for each type. The four-argument form and createDataBase
 * call it with each type's system database, and createDataBase closes what it opens. Both
 * execScript methods use a connection from the caller, close only their own Statement, and log
 * failures and report them as false. compareVer orders dotted numeric version strings.
 */
package com.alratia.occutil.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

/**
 * 数据库操作类
 */
public class DBManager {

	/**
	 * 获取数据库连接
	 * 
	 * @param dbServ
	 *            主机地址。ORACLE未填端口时默认使用1521端口；MYSQL、SQLSERVER、POSTGRESQL无需填端口。
	 * @param dbName
	 *            要连接的数据库名称。
	 * @param username
	 *            要连接的数据库用户名称。
	 * @param password
	 *            要连接的用户密码。
	 * @param dbType
	 *            要连接的数据库类型。MYSQL、MSSQL(SQL SERVER)、POSTGRESQL、ORACLE
	 * @return Connection，类型不支持时返回null
	 * @备注：在java项目中需引入相应版本的连接驱动包。如Mysql、Oracle等。
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Connection getDBConnect(String dbServ, String dbName, String username, String password, String dbType)
			throws ClassNotFoundException, SQLException {
		// 取得连接
		Connection conn = null;
		// Each type is tested in its own if, and the names never overlap, so at most one branch
		// sets conn. A null dbType throws NullPointerException here. dbServ is inserted verbatim,
		// so a host:port value also passes through unchanged.
		if (dbType.equalsIgnoreCase("MYSQL")) {
			// 加载驱动
			Class.forName("com.mysql.jdbc.Driver");
			// 拼接JDBC连接
			conn = DriverManager.getConnection("jdbc:mysql://" + dbServ + "/" + dbName, username, password);
		}
		if (dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("SQL SERVER")) {
			// 加载驱动
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			// 拼接JDBC连接
			conn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + dbServ + "/" + dbName, username, password);
		}
		if (dbType.equalsIgnoreCase("POSTGRESQL")) {
			// 加载驱动
			Class.forName("org.postgresql.Driver");
			// 拼接JDBC连接
			conn = DriverManager.getConnection("jdbc:postgresql://" + dbServ + "/" + dbName, username, password);
		}
		// A dbServ without a colon gets the Oracle port appended, so host db1 with name ORCL gives
		// jdbc:oracle:thin:@db1:1521/ORCL, while db1:1522 is used as given.
		if (dbType.equalsIgnoreCase("ORACLE")) {
			// 加载驱动
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// 拼接JDBC连接，未指定端口时补上默认端口1521
			conn = DriverManager.getConnection(
					"jdbc:oracle:thin:@" + (dbServ.indexOf(":") < 0 ? dbServ + ":1521" : dbServ) + "/" + dbName,
					username, password);
		}
		// An unrecognised type matches no branch and leaves conn null, so callers must check
		// before use.
		return conn;
	}

	/**
	 * 获取数据库连接(未指定数据库，连接各类型的系统默认库)
	 * 
	 * @param dbServ
	 *            主机地址。MYSQL、SQLSERVER、POSTGRESQL无需填端口。
	 * @param username
	 *            要连接的数据库用户名称。
	 * @param password
	 *            要连接的用户密码。
	 * @param dbType
	 *            要连接的数据库类型。MYSQL、MSSQL(SQL SERVER)、POSTGRESQL；ORACLE不支持
	 * @return Connection，类型不支持时返回null
	 * @备注：在java项目中需引入相应版本的连接驱动包。如Mysql、Oracle等。
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Connection getDBConnect(String dbServ, String username, String password, String dbType)
			throws ClassNotFoundException, SQLException {
		// Delegates to the five-argument form with each type's system database: mysql, master or
		// postgres. Any other type returns null.
		Connection conn = null;
		if (dbType.equalsIgnoreCase("MYSQL")) {
			conn = getDBConnect(dbServ, "mysql", username, password, dbType);
		}
		if (dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("SQL SERVER")) {
			conn = getDBConnect(dbServ, "master", username, password, dbType);
		}
		if (dbType.equalsIgnoreCase("POSTGRESQL")) {
			conn = getDBConnect(dbServ, "postgres", username, password, dbType);
		}
		if (dbType.equalsIgnoreCase("ORACLE")) {
		}
		return conn;
	}

	/**
	 * 创建数据库 ；成功=1；失败=-1
	 * 
	 * @param dbServ
	 *            连接数据库的地址
	 * @param dbName
	 *            数据库名称
	 * @param username
	 *            连接数据库的用户
	 * @param password
	 *            数据库用户密码
	 * @param dbType
	 *            数据库类型
	 * @return {int} 执行结果
	 */
	public static int createDataBase(String dbServ, String dbName, String username, String password, String dbType) {
		// result starts at 1, so a type that matches no executing branch returns 1 without
		// connecting. Only a thrown exception, including one from a null dbType, sets -1.
		int result = 1;
		Connection conn = null;
		Statement stmt = null;
		try {
			// In every branch, String.valueOf turns a null dbName into a database literally named
			// null rather than throwing.
			if (dbType.equalsIgnoreCase("MYSQL")) {
				// Connects to the server's system database through the four-argument overload,
				// because the target database may not exist yet.
				conn = getDBConnect(dbServ, username, password, dbType);
				stmt = conn.createStatement();
				// 转义反引号，防止库名中的字符破坏SQL
				stmt.addBatch("create database  if not exists `" + String.valueOf(dbName).replace("`", "``") + "`");
				stmt.executeBatch();
			}
			// The existence check lets a repeated call succeed, as MySQL's if not exists does. The
			// PostgreSQL branch has no such guard, so an existing database throws there and yields
			// -1.
			if (dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("SQL SERVER")) {
				conn = getDBConnect(dbServ, username, password, dbType);
				stmt = conn.createStatement();
				// 分别转义字符串常量中的单引号和方括号标识符中的右括号
				stmt.addBatch("if not exists (select 1 from master.dbo.sysdatabases where name = '"
						+ String.valueOf(dbName).replace("'", "''") + "') create database ["
						+ String.valueOf(dbName).replace("]", "]]") + "]");
				stmt.executeBatch();
			}
			if (dbType.equalsIgnoreCase("POSTGRESQL")) {
				conn = getDBConnect(dbServ, username, password, dbType);
				stmt = conn.createStatement();
				// 转义双引号，防止库名中的字符破坏SQL
				stmt.addBatch("CREATE DATABASE \"" + String.valueOf(dbName).replace("\"", "\"\"") + "\"");
				stmt.executeBatch();
			}
			if (dbType.equalsIgnoreCase("ORACLE")) {

			}
		} catch (Exception e) {
			result = -1;
		} finally {
			// The Statement is closed before its connection, and close errors are ignored so they
			// cannot change result.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Shared by both execScript overloads to record execution and close failures.
	 */
	private static Logger logger = Logger.getLogger(DBManager.class);

	/**
	 * 执行数据库脚本
	 * 
	 * @param conn
	 *            数据库连接
	 * @param instream
	 *            输入流
	 * @return 执行成功:true;否则false.
	 */
	public static boolean execScript(Connection conn, InputStream instream) {
		boolean success = false;
		// InputStreamReader without a charset decodes with the platform default encoding. Neither
		// the reader nor the stream is closed here.
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
		Statement stmt = null;
		String line;
		try {
			// 从Conn取得statement
			stmt = conn.createStatement();
			// 逐行加入批处理，跳过空行和#开头的注释行
			while ((line = reader.readLine()) != null) {
				// Each kept line becomes one untrimmed batch entry, so a statement split over
				// several lines is sent as separate fragments.
				if (line.trim().length() != 0 && line != null && line.trim().charAt(0) != '#') {
					stmt.addBatch(line);
				}
			}
			// 批量提交
			stmt.executeBatch();
			stmt.close();
			// success is set only after executeBatch returns, so a failure in createStatement,
			// reading or execution leaves it false.
			success = true;
		} catch (Exception ex) {
			logger.error("\u6267\u884c\u6570\u636e\u5e93\u811a\u672c\u5931\u8d25", ex);
		} finally {
			// 关闭声明
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.error("Statement\u5173\u95ed\u5931\u8d25", ex);
				}
			}

		}

		return success;
	}

	/**
	 * 执行数据库脚本
	 * 
	 * @param conn
	 *            数据库连接
	 * @param sqlStr
	 *            要执行的SQL语句。
	 * @return 执行成功:true;否则false.
	 */
	public static boolean execScript(Connection conn, String sqlStr) {
		boolean success = false;
		Statement stmt = null;
		try {
			// 空语句和注释视为成功，不执行
			if (sqlStr == null || sqlStr.isEmpty() || sqlStr.trim().charAt(0) == '#') {
				// This early return still passes through finally with stmt null, and conn is never
				// used.
				return true;
			}
			// 从Conn取得statement
			stmt = conn.createStatement();
			// The whole string goes to the driver as a single batch entry.
			stmt.addBatch(sqlStr);
			// 批量提交
			stmt.executeBatch();
			success = true;
		} catch (Exception ex) {
			logger.error("\u6267\u884c\u6570\u636e\u5e93\u811a\u672c\u5931\u8d25", ex);
		} finally {
			// 关闭声明
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.error("Statement\u5173\u95ed\u5931\u8d25", ex);
				}
			}

		}

		return success;
	}

	/**
	 * 升级数据库
	 * 
	 * @param em
	 *            用于直接获取数据库连接管理器
	 * @param dbType
	 *            程序要升级的数据库类型。如Mysql,MSSql,Oracle,一般保存于SysInfo.本类未做判断。
	 * @param appVersion
	 *            程序数据库升级的版本号。
	 * @param dbVersion
	 *            当前数据库的版本号
	 * @return 0
	 */
	public static int updateDB(EntityManager em, String dbType, String appVersion, String dbVersion) {
		// 版本号判断，如果大于dbVersion则更新，否则跳过。

		if (compareVer(appVersion, dbVersion) > 0) {

		}

		return 0;
	}

	/**
	 * 判断版本号大小。括号内的内容不参与比较。
	 * 
	 * @param appVersion
	 *            第一个版本号
	 * @param dbVersion
	 *            第二个版本号
	 * @return 如果appVersion>dbVersion则返回1。
	 *         如果appVersion==dbVersion则返回0。对于192.168.1.1和192.168.1.1.1,后一个永远大于前一个。
	 *         如果appVersion<dbVersion则返回-1。
	 */
	public static int compareVer(String appVersion, String dbVersion) {
		int result = 1;
		// The greedy pattern removes everything from the first opening parenthesis to the last
		// closing one, so 1.2(beta) becomes 1.2 before splitting on dots.
		String[] appParts = appVersion.replaceAll("\\(.+\\)", "").split("\\.");
		String[] dbParts = dbVersion.replaceAll("\\(.+\\)", "").split("\\.");
		int appPart;
		int dbPart;

		// Parts are compared left to right, and the first unequal pair decides: 1.3 against 1.2.9
		// returns 1 at index 1.
		for (int index = 0; index < appParts.length; index++) {
			// appVersion still has parts after dbVersion ran out, so 1.2.3 against 1.2 returns 1.
			if (index >= dbParts.length) {
				return result;
			}

			// Any non-numeric part throws NumberFormatException, and null arguments fail earlier
			// with NullPointerException.
			appPart = Integer.valueOf(appParts[index]);
			dbPart = Integer.valueOf(dbParts[index]);
			if (appPart > dbPart) {
				return result;
			} else if (appPart < dbPart) {
				result = -1;
				return result;
			}
		}

		// 判断两个字符串数组哪个长
		result = appParts.length < dbParts.length ? -1 : 0;

		// When the common parts are equal, the longer string wins: 1.2 against 1.2.0 gives -1, and
		// equal lengths give 0.
		return result;
	}
}
