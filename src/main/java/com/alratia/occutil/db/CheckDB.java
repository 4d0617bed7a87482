/*
 * Repairs one MySQL MyISAM table. It runs myisamchk twice on the table's index file, first to
 * check it and then to recover it, pausing one second after each run, and finally runs mysqladmin
 * flush-tables. Each command's output is logged.
 */
package com.alratia.occutil.db;

import com.alratia.occutil.io.WinUtil;

import java.io.File;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class CheckDB {

    /**
     * Elements 0 and 1 are the two myisamchk commands, 2 is the flush command, and 3 to 5 are the
     * pieces joining the install path, database, table and index extension.
     */
    static String[] repairDBString = {"myisamchk -c ",
            "myisamchk -r -o -f ",
            "mysqladmin -uroot -pDB_PASSWORD flush-tables",
            "\\data\\", "\\", ".myi"};
    static String DBNAME = "dbName", FILEPATH = "filePath",
            TABLENAME = "tableName";
    static Logger logger = Logger.getLogger(CheckDB.class.getName());

    public static void check(String dbName, String tableName, File filePath) {
        logger.info("执行数据库表修复:"+dbName+","+tableName);
        for (int i = 0; i < 2; i++) {
            // For filePath C:\mysql, dbName shop and tableName orders, the first pass yields
            // myisamchk -c "C:\mysql\data\shop\orders.myi"; the quotes keep a path containing
            // spaces as one argument.
            String exeCMDName = repairDBString[i] + "\""
                    +  filePath.getAbsolutePath() + repairDBString[3]
                    + dbName + repairDBString[4]
                    + tableName + repairDBString[5]+"\"";
            logger.info("执行" + exeCMDName);
            logger.info(WinUtil.exeCmd(exeCMDName));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // An interrupted sleep is logged at SEVERE through java.util.logging, and the next
                // command still runs.
                java.util.logging.Logger.getLogger(CheckDB.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        // the flush command carries the database password, so it is not logged verbatim
        logger.info("执行mysqladmin flush-tables");
        logger.info(WinUtil.exeCmd(repairDBString[2]));
        logger.info("数据库修复已完成");
    }
}
