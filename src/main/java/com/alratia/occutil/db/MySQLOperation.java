/*
 * Builds command lines for the MySQL client tools from an install directory, host, credentials and
 * database name, logs each one with the password masked, and passes it to WinUtil.exeCmd. backup
 * dumps one database to a file. restore creates the database and then imports a dump into it.
 * restoreWithNewDB drops, creates and then imports, and deleteDB only drops. The multi-step
 * methods run their commands in that fixed order with a one-second sleep after each non-final
 * step. deleteDB sleeps once after its single drop, and every method returns 1 whatever the
 * commands do.
 */
package com.alratia.occutil.db;

import com.alratia.occutil.io.WinUtil;

import org.apache.log4j.Logger;

/**
 * MySQL数据库备份还原工具类
 */
public class MySQLOperation {

    /**
     * logger
     */
    static Logger logger = Logger.getLogger("MySQLOperation");

    /**
     * backup
     * 备份MySQL
     *
     * @return int
     */
    public static int backup(String mysqlPath, String address, String databaseName,String username, String password, String backupPath) {

        //a.拼接参数
        StringBuilder sb = new StringBuilder();
        // mysqlPath is joined directly to the tool name, so it must be empty or end with a path
        // separator; a directory ending in "bin\" gives "bin\mysqldump".
        sb.append(mysqlPath);
        sb.append("mysqldump ");
        // --opt turns on mysqldump's standard bundle of dump options, and --lock-all-tables takes
        // a read lock across all databases so the dump is one consistent snapshot.
        sb.append("--opt ");
        sb.append("-h ");
        sb.append(address);
        sb.append(" ");
        sb.append("--user=");
        sb.append(username);
        sb.append(" ");

        sb.append("--password=");
        sb.append(password);
        sb.append(" ");

        sb.append("--lock-all-tables=true ");

        sb.append("--result-file=");
        // The quotes let the backup path contain spaces; --result-file makes mysqldump write the
        // dump straight to that file.
        sb.append("\""+backupPath+"\"");
        sb.append(" ");
       
        sb.append("--default-character-set=utf8 ");

        // --hex-blob writes binary columns as hex literals so their bytes survive the text dump.
        sb.append("--hex-blob ");

        sb.append(databaseName);

        //日志中隐藏密码
        logger.info(sb.toString().replace("--password=" + password, "--password=******"));
        
        //b.调用工具类，运行命令
        WinUtil.exeCmd(sb.toString());
        // The masked string goes only to the log, and exeCmd receives the full command with the
        // password; 1 is returned on every path.
        return 1;
    }

    /**
     * restore
     * 还原MySQL
     *
     * @return int
     */
    public static int restore(String mysqlPath,String address, String databaseName,String username, String password, String backupPath) {

        //a.拼接参数
       
        //a.0 创建数据库
        StringBuilder createDBSb = new StringBuilder();
        // Uses the short -h/-u/-p forms, where the password follows -p with no space, which is why
        // the log masking below replaces " -p" plus the password.
        createDBSb.append(mysqlPath);
        createDBSb.append("mysqladmin ");
        createDBSb.append(" -h");
        createDBSb.append(address);
        createDBSb.append(" -u");
        createDBSb.append(username);
        createDBSb.append(" -p");
        createDBSb.append(password);
        createDBSb.append(" create ");
        createDBSb.append(databaseName);
       
        
        //a.1 只导入文件，不创建数据库
        StringBuilder restoreSb = new StringBuilder();
        // Each space in the directory becomes " " so that cmd keeps it inside quotes, e.g. Program
        // Files becomes Program" "Files.
        restoreSb.append(mysqlPath.replace(" ", "\" \""));
        restoreSb.append("mysql ");
        restoreSb.append(" -h");
        restoreSb.append(address);
        restoreSb.append(" -u");
        restoreSb.append(username);
        restoreSb.append(" -p");
        restoreSb.append(password);
        restoreSb.append(" ");
        restoreSb.append(databaseName);
        // The < redirection feeds the dump file to mysql's standard input, and only a shell
        // applies it, hence the cmd /c array built next.
        restoreSb.append(" < ");
        restoreSb.append("\""+backupPath+"\"");

        String[] cmd = new String[] { "cmd", "/c", restoreSb.toString() };  
        
        //日志中隐藏密码
        logger.info(createDBSb.toString().replace(" -p" + password, " -p******"));
        logger.info(restoreSb.toString().replace(" -p" + password, " -p******"));
        
        //b.1 运行命令创建数据库
        WinUtil.exeCmd(createDBSb.toString());
        try {
            // A fixed one-second pause separates create from import; an interrupt is only logged
            // and the import still runs.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
        //b.2 运行命令恢复数据库
        WinUtil.exeCmd(cmd);
        return 1;
    }
    
    /**
     * restoreWithNewDB
     * 用新备份文件还原MySQL，先删除原有数据库，在创建新数据库，导入数据
     *
     * @return int
     */
    public static int restoreWithNewDB(String mysqlPath,String address, String databaseName,String username, String password,String backupPath) {

        //a.拼接参数
        
        //a.0 删除数据库
        StringBuilder dropDBSb = new StringBuilder();
        // The cmd /c prefix lets a shell handle the pipe, and ECHO y| answers the confirmation
        // prompt that mysqladmin drop shows.
        dropDBSb.append("cmd /c ");
        dropDBSb.append("ECHO y| ");
        dropDBSb.append(mysqlPath);
        dropDBSb.append("mysqladmin ");
        dropDBSb.append(" -h");
        dropDBSb.append(address);
        dropDBSb.append(" -u");
        dropDBSb.append(username);
        dropDBSb.append(" -p");
        dropDBSb.append(password);
        dropDBSb.append(" drop ");
        dropDBSb.append(databaseName);
        
        
        //a.1 创建数据库
        StringBuilder createDBSb = new StringBuilder();
        createDBSb.append(mysqlPath);
        createDBSb.append("mysqladmin ");
        createDBSb.append(" -h");
        createDBSb.append(address);
        createDBSb.append(" -u");
        createDBSb.append(username);
        createDBSb.append(" -p");
        createDBSb.append(password);
        createDBSb.append(" create ");
        createDBSb.append(databaseName);
        
        //a.2 只导入文件，不创建数据库
        StringBuilder restoreSb = new StringBuilder();
        restoreSb.append(mysqlPath.replace(" ", "\" \""));
        restoreSb.append("mysql ");
        restoreSb.append(" -h");
        restoreSb.append(address);
        restoreSb.append(" -u");
        restoreSb.append(username);
        restoreSb.append(" -p");
        restoreSb.append(password);
        restoreSb.append(" ");
        restoreSb.append(databaseName);
        restoreSb.append(" < ");
        restoreSb.append("\""+backupPath+"\"");

        String[] cmd = new String[] { "cmd", "/c", restoreSb.toString() };  
        
        //日志中隐藏密码
        logger.info(dropDBSb.toString().replace(" -p" + password, " -p******"));
        logger.info(createDBSb.toString().replace(" -p" + password, " -p******"));
        logger.info(restoreSb.toString().replace(" -p" + password, " -p******"));
        
        //b.1 运行命令删除数据库
        WinUtil.exeCmd(dropDBSb.toString());
        try {
            // The same one-second pause follows the drop here and the create below, keeping the
            // order drop, create, import.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
        //b.2 运行命令创建数据库
        WinUtil.exeCmd(createDBSb.toString());
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
        //b.3 运行命令恢复数据库
        WinUtil.exeCmd(cmd);
        return 1;
    }

    /**
     * deleteDB
     * 删除MySQL数据库
     *
     * @return int
     */
    public static int deleteDB(String mysqlPath,String address, String databaseName,String username, String password) {

        //a.拼接参数
        
        //a.0 删除数据库
        StringBuilder dropDBSb = new StringBuilder();
        dropDBSb.append("cmd /c ");
        dropDBSb.append("ECHO y| ");
        dropDBSb.append(mysqlPath);
        dropDBSb.append("mysqladmin ");
        dropDBSb.append(" -h");
        dropDBSb.append(address);
        dropDBSb.append(" -u");
        dropDBSb.append(username);
        dropDBSb.append(" -p");
        dropDBSb.append(password);
        dropDBSb.append(" drop ");
        dropDBSb.append(databaseName);
        
        //日志中隐藏密码
        logger.info(dropDBSb.toString().replace(" -p" + password, " -p******"));
        //b.1 运行命令删除数据库
        WinUtil.exeCmd(dropDBSb.toString());
        try {
            // The pause after the drop delays the return, so the caller resumes at least one
            // second later.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
        return 1;
    }
}
