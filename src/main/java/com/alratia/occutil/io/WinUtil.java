/*
 * Runs external commands through Runtime.exec and, for the exeCmd variants, collects standard
 * output into a StringBuffer. The synchronized static methods share the class lock, so only one of
 * them runs at a time. The async path and StreamDrainer read process streams on separate threads.
 * The remaining helpers derive a base directory from a class's resource path, tell an IDE or
 * server build from a jar, and clear the print spooler queue.
 */
package com.alratia.occutil.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 执行dos命令
 */
public class WinUtil {
    private static Logger logger = Logger.getLogger(WinUtil.class.getName());

    /**
     * 执行dos命令
     *
     * @param cmd
     * @return
     */
    public static synchronized StringBuffer exeCmd(String cmd) {
        // A null directory makes the process start in the JVM's working directory.
        return exeCmd(cmd, null);
    }

    /**
     * 执行dos命令
     *
     * @param cmd
     * @param local
     * @return
     */
    public static synchronized StringBuffer exeCmd(String cmd, File local) {
        StringBuffer sb = new StringBuffer();
        try {
            // The single-string form is split at whitespace by Runtime.exec, so an argument with
            // spaces cannot be passed through it.
            Process p = Runtime.getRuntime().exec(cmd, null, local);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // stderr is closed unread and stdin closed at once, so the command sees end of input
            // and only stdout is collected, with lines ending in CRLF.
            p.getErrorStream().close();
            p.getOutputStream().flush();
            p.getOutputStream().close();
            while (true) {
                String s = br.readLine();
                if (s == null) {
                    break;
                }
                sb.append(s).append("\r\n");
            }
            br.close();
            // Waits only after stdout reaches end of stream. Any exception is logged, and the
            // output read so far is returned.
            p.waitFor();
        } catch (Exception ex) {
            logger.error("命令执行失败！", ex);
        }
        return sb;
    }

    /**
     * 执行dos命令
     *
     * @param cmd
     * @return
     */
    public static synchronized StringBuffer exeCmdNoReturn(String cmd) {
        // Starts the process without reading its output or waiting for it; the returned buffer is
        // always empty.
        StringBuffer sb = new StringBuffer();
        try {
            logger.info("执行cmd命令:" + cmd);
            Runtime r = Runtime.getRuntime();
            r.exec(cmd);
            logger.info("执行cmd命令成功：" + cmd);
        } catch (Exception ex) {
            logger.error("命令执行失败！", ex);
        }
        return sb;
    }

    /**
     * 执行dos命令
     *
     * @param cmd 一组命令
     * @return
     */
    public static synchronized StringBuffer exeCmd(String... cmd) {
        StringBuffer sb = new StringBuffer();
        try {
            Runtime r = Runtime.getRuntime();
            // Each array element is passed as one argument without splitting, and lines end with
            // "\n".
            Process p = r.exec(cmd, null, null);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // 另起线程读取错误流，避免进程阻塞
            new Thread(new StreamDrainer(p.getErrorStream())).start();
            p.getOutputStream().flush();
            p.getOutputStream().close();
            while (true) {
                String s = br.readLine();
                if (s == null) {
                    break;
                }
                sb.append(s).append("\n");
            }
            br.close();
            p.waitFor();
        } catch (Exception ex) {
            logger.error("命令执行失败！", ex);
        }
        return sb;
    }

    /**
     * 异步执行dos命令,该方法不等待命令完全执行完毕
     *
     * @param cmd 一组命令
     */
    public static void asyncExeCmd(String... cmd) {
        // Not synchronized, so it never waits for a running exeCmd; runThread only prints the exit
        // code.
        new runThread(cmd).start();
    }

    /**
     * 异步执行dos命令的线程
     */
    public static class runThread extends Thread {

        private String[] cmd;

        public runThread(String... cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            try {
                Process process = Runtime.getRuntime().exec(cmd);
                // 另起线程读取输出流和错误流，避免进程阻塞
                new Thread(new StreamDrainer(process.getInputStream())).start();
                new Thread(new StreamDrainer(process.getErrorStream())).start();
                process.getOutputStream().close();
                int exitValue = process.waitFor();
                System.out.println("返回值：" + exitValue);
            } catch (Exception ex) {
                logger.error("命令执行失败！", ex);
            }

        }
    }

    /**
     * stream drainer
     */
    public static class StreamDrainer implements Runnable {

        private InputStream ins;

        public StreamDrainer(InputStream ins) {
            this.ins = ins;
        }

        @Override
        public void run() {

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                String line = null;
                // Reading every line until end of stream keeps the process from stalling on a full
                // pipe; lines are echoed to standard output.
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取类路径
     *
     * @param clazz
     * @return
     */
    public static String getClassRunPath(Class clazz) {
        // The jar case keeps the drive-letter path up to the last slash before ".jar!/":
        // "file:/D:/app/lib/x.jar!/com/a/" gives "D:/app/lib/". Otherwise it keeps up to the last
        // "build/" and drops those 6 characters, so "/D:/proj/build/classes/com/a/" gives
        // "D:/proj/". With no match, the raw path is kept, and decoding turns %20 into spaces.
        String path = clazz.getResource("").getPath();
        if (path.indexOf("jar!/") > 0) {
            String[] s = path.split(".jar!/");
            Pattern p = Pattern.compile("[A-Z]{1}:/.*/");
            Matcher m = p.matcher(s[0]);
            if (m.find()) {
                path = s[0].substring(m.start(), m.end());
            }
        } else {
            Pattern p = Pattern.compile("[A-Z]{1}:/.*build/");
            Matcher m = p.matcher(path);
            if (m.find()) {
                path = path.substring(m.start(), m.end() - 6);
            }
        }
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return path;
    }

    /**
     * 获取当前程序是运行在IDE里面，还是jar中
     *
     * @param clazz
     * @return true是 ide
     */
    public static boolean isRunInIDE(Class clazz) {
        String path = clazz.getResource("").getPath();
        // indexOf > 0 needs the marker to occur after the first character of the path.
        return path.indexOf("/build/classes/") > 0 || path.indexOf("/work/Catalina/localhost/") > 0;
    }

    public static void clearPtintJob() {
        // The one-string calls resolve to exeCmd(String) and the middle call to the varargs form.
        // Each waits for its command, so queued files are deleted quietly while the spooler is
        // stopped.
        exeCmd("NET STOP SPOOLER");
        exeCmd("cmd", "/c", "DEL", "C:\\WINDOWS\\system32\\spool\\PRINTERS\\*.*", "/Q");
        exeCmd("NET START SPOOLER");
    }

}
