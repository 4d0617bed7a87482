/*
 * Keeps log4j configured from log4j.properties in the working directory. A background thread
 * rereads the file every 30 seconds and reapplies the configuration when its bytes change.
 * startLog4jPropertiesThread creates that thread, and stopLog4jPropertiesThread flags it to stop.
 * The static thread field is their shared state, so start must run before stop.
 */
package com.alratia.occutil.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

public class Log4jInitialClass {
    /**
     * The path is the working directory joined with a backslash separator, and initLog4j builds
     * the same path again instead of using this field.
     */
    static private final String log4jPropertyFilePath = System.getProperty("user.dir")+"\\log4j.properties";
    static InitialLog4jThread thread=null;
    static public void startLog4jPropertiesThread() {
        // A stopped thread cannot be restarted, so a new one is created once the previous one has
        // been flagged to stop.
        if (thread==null||thread.stopFlag) {
            thread=new InitialLog4jThread();
            thread.start();
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Logger.getLogger(Log4jInitialClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    static public void stopLog4jPropertiesThread() {
        // Interrupting ends the 30-second sleep early, so the loop sees the flag without waiting
        // for the next cycle.
        thread.stopFlag=true;
        thread.interrupt();
    }
    static private byte[] getLog4jPropertyStream() {
        byte[] data=new byte[0];
        try (FileInputStream fis=new FileInputStream(log4jPropertyFilePath)) {
            // The buffer size comes from available(). A missing or unreadable file yields an empty
            // array, which the watcher treats like an empty file.
            data=new byte[fis.available()];
            fis.read(data);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Log4jInitialClass.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Log4jInitialClass.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }
    static private void initLog4j() {
        try {
            LogManager.resetConfiguration();
            PropertyConfigurator.configure(System.getProperty("user.dir")+"\\log4j.properties");
        } catch (Exception ex) {
            Logger.getLogger(Log4jInitialClass.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Reloads the log4j configuration whenever the properties file content changes
    static class InitialLog4jThread extends Thread {
        /**
         * Starts empty, so the first pass applies the configuration whenever the file has content,
         * while a missing file (length 0 = 0) triggers nothing.
         */
        byte[] orgData= new byte[0];
        private boolean stopFlag=false;
        @Override
        public void run() {
            while(!stopFlag){
                byte[] newData= getLog4jPropertyStream();
                if (newData.length == orgData.length) {
                    for (int i = 0; i < orgData.length; i++) {
                        if(orgData[i] !=newData[i]) {
                            initLog4j();
                            orgData= newData;
                            break;
                        }
                    }
                }
                else {
                    initLog4j();
                    orgData= newData;
                }
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
