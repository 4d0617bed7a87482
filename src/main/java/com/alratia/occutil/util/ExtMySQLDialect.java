/*
 * MySQL Hibernate dialect that reads native-query results of JDBC type LONGVARCHAR as Hibernate
 * strings.
 */
package com.alratia.occutil.util;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.MySQLDialect;

public class ExtMySQLDialect extends MySQLDialect {

    public ExtMySQLDialect() {
        super();
        registerHibernateType(Types.LONGVARCHAR, Hibernate.STRING.getName());
    }
}
