/*
 * Checks for running processes by name by running the tasklist command and scanning its output
 * lines. A line matches when it starts with the given name, ignoring case, so "java" matches both
 * "java.exe" and "javaw.exe" lines. Any failure prints a stack trace and gives false.
 */
package com.alratia.occutil.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ProcessUtil {

    static Logger logger = Logger.getLogger("com.alratia.occutil.util.ProcessUtil");

    public static boolean findProcess(String processName) {
        boolean found = false;
        BufferedReader br = null;
        try {
            // The command output is read through the platform default charset.
            Process proc = Runtime.getRuntime().exec("tasklist");
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // Stops at the first match, and the reader is closed in finally even when reading
                // fails.
                if (line.toLowerCase().startsWith(processName.toLowerCase())) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
        }
        return found;
    }

    // True when at least two running processes match the name
    public static boolean findProcessHasTwo(String processName) {
        boolean found = false;
        BufferedReader br = null;
        try {
            Process proc = Runtime.getRuntime().exec("tasklist");
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            int tempNum = 0;
            while ((line = br.readLine()) != null) {
                if (line.toLowerCase().startsWith(processName.toLowerCase())) {
                    logger.debug("line.toLowerCase():::" + line.toLowerCase());
                    // tempNum counts earlier matches: the first matching line raises it to 1, and
                    // the second finds it above 0 and sets found.
                    if (tempNum > 0) {
                        logger.debug("tempNum:::::::" + tempNum);
                        found = true;
                        break;
                    }
                    tempNum++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
        }
        return found;
    }
}
