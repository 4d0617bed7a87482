/*
 * Drives an SMS modem through the native SMSOperator interface. Serial settings are loaded from or
 * saved to the SMSConfig section of an INI file, the service is started with them, and each
 * message is polled until the modem reports an outcome. getConfigFromIni must run first, since it
 * sets the INI path that getSMSState reloads. SMSQuery returns 1 for sent and 0 for failed, and
 * any other value means pending.
 */
package com.alratia.occutil.util;

import com.alratia.jna.sms.SMSOperator;
import com.alratia.occutil.collection.ConfigIniFile;
import com.sun.jna.examples.win32.W32API;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class SMSManager {
    private static final long noticeIDStart = 2000000;
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static Logger logger = Logger.getLogger("SMSManager");
    static SMSOperator sms = SMSOperator.INSTANCE;

    private static String iniFilePath = null;
    private static  int portNum = 0; // 串口号
    private static  int baudRate = 115200; // 波特率
    private static  int stopBits = 0; // 停止位
    private static  int parity = 2; // 奇偶校验
    private static  int dataBits = 8; // 数据位
    private static  int flowControl = 0; // 流控
    private static  long timeBetweenTwoMessage = 2000l; // 两条短信之间的间隔(毫秒)
    private static String csca = "card";
    private static List<Object[]> messageToSendList=new ArrayList<Object[]>();
    private static boolean hasChangeSet=true;
    /**
     * Holds the result of the last SMSStartService call made by getSMSState, where 0 means not
     * started; sendMessage only attempts a send while it is nonzero.
     */
    private static int smsInitialHandle=0;

    public static void iniConfigFromIni(){
       ConfigIniFile cf = new ConfigIniFile(iniFilePath);
       try{
             // Only IOException is caught, so a non-numeric value throws NumberFormatException,
             // and the fields read before it stay updated. Missing keys fall back to the defaults
             // shown; for example, portNum becomes 1 although the field starts at 0.
             portNum = Integer.valueOf(cf.getConfiguration("SMSConfig", "portNum", "1"));
             stopBits = Integer.valueOf(cf.getConfiguration("SMSConfig", "stopBits", "0"));
             baudRate = Integer.valueOf(cf.getConfiguration("SMSConfig", "baudRate", "115200"));
             parity = Integer.valueOf(cf.getConfiguration("SMSConfig", "parity", "2"));
             dataBits = Integer.valueOf(cf.getConfiguration("SMSConfig", "dataBits", "8"));
             System.out.println(cf.getConfiguration("SMSConfig", "dataBits", "8"));
             flowControl = Integer.valueOf(cf.getConfiguration("SMSConfig", "flowControl", "0"));
             csca =cf.getConfiguration("SMSConfig", "csca", "card");
             timeBetweenTwoMessage=Long.valueOf(cf.getConfiguration("SMSConfig", "timeBetweenTwoMessage", "2000"));
       }
       catch(IOException ex){
           logger.error(ex);
       }
    }
    public static List getConfigFromIni(String path){
        iniFilePath=path;
        iniConfigFromIni();
        // The list order is port, baud rate, parity, data bits, stop bits, flow control, csca, and
        // setConfigToIni and initialConnect read the first six by these same indexes.
        ArrayList al = new ArrayList();
        al.add(portNum);
        al.add(baudRate);
        al.add(parity);
        al.add(dataBits);
        al.add(stopBits);
        al.add(flowControl);
        al.add(csca);
        return al;
    }
    public void setConfigToIni(List list){
        hasChangeSet=true;
        ConfigIniFile cf = new ConfigIniFile(iniFilePath);
        try{
          // Each of the first six items must be an Integer or the cast throws ClassCastException,
          // and csca at index 6 is neither stored nor written.
          portNum=(Integer)list.get(0);
          baudRate=(Integer)list.get(1);
          parity=(Integer)list.get(2);
          dataBits=(Integer)list.get(3);
          stopBits=(Integer)list.get(4);
          flowControl=(Integer)list.get(5);

          // The fields change before the file is written. getSMSState reloads from the file, so
          // values not written here are replaced on the next send.
          cf.setConfiguration("SMSConfig", "portNum", list.get(0).toString());
          cf.setConfiguration("SMSConfig", "baudRate", list.get(1).toString());
          cf.setConfiguration("SMSConfig", "parity",   list.get(2).toString());
          cf.setConfiguration("SMSConfig", "dataBits", list.get(3).toString());
          cf.setConfiguration("SMSConfig", "stopBits", list.get(4).toString());
          cf.setConfiguration("SMSConfig", "flowControl", list.get(5).toString());
         }

        catch(IOException ex){
           logger.error(ex);
        }
    }
    public boolean testConnect(List list,String phoneNumber){
        if(initialConnect(list)){
          W32API.DWORD backOrder = sms.SMSSendMessage("测试短信", phoneNumber);
          // Polls every 100 ms for up to 100 tries, about 10 seconds, and the service is stopped
          // and the handle cleared on every exit path.
          for(int i=0;i<100;i++){//10s
            if(sms.SMSQuery(backOrder)==1){
                sms.SMSStopSerice();
                smsInitialHandle=0;
                return true;
            }
            else if(sms.SMSQuery(backOrder)==0){
                sms.SMSStopSerice();
                smsInitialHandle=0;
                return false;
            }
           try{
              Thread.sleep(100);
           }
           catch(InterruptedException ex){
               logger.error(ex);}
          }
          sms.SMSStopSerice();
          smsInitialHandle=0;
          return false;
       }
       else{
           return false;}
    }
    public boolean initialConnect(List list){
            // Any running service is stopped first. The handle stays 0 here because the start
            // result is only returned as a boolean.
            sms.SMSStopSerice();
            smsInitialHandle=0;
            System.out.println("初始化短信猫");
            for (int i = 0; i < list.size(); i++) {
                System.out.println(list.get(i).toString());
            }
             int result = sms.SMSStartService((Integer)list.get(0), new W32API.DWORD((Integer)list.get(1)), (Integer)list.get(2), (Integer)list.get(3), (Integer)list.get(4), (Integer)list.get(5), csca);
             if(result>0){
                 return true;}
             else {
                 return false;
             }
    }
 // Sends the message to each number; returns the numbers that could not be sent
 public  synchronized ArrayList<String> sendMessage(ArrayList<String> personMessageArr,String message){
    if(!personMessageArr.isEmpty()) {
        // Reinitializes the modem from the INI file on every call, and if that fails the whole
        // input list is returned as unsent.
        if(getSMSState()<0){
            return personMessageArr;
        }
          ArrayList<String> listBack = new ArrayList<String>();
          // listBack starts as a copy and loses one occurrence per successful send, so each
          // duplicate entry is sent separately.
          listBack.addAll(personMessageArr);
          for ( String pm:personMessageArr) {
                boolean sendSuccess=false;
                // Each number gets up to 3 attempts, each polled every 100 ms for up to 300 tries,
                // so a number can take about 90 seconds before it is logged as failed.
                for(int i=0;i<3&&smsInitialHandle!=0&&!sendSuccess;i++){
                     Date date=new Date();
                     W32API.DWORD backOrder=sms.SMSSendMessage(message, pm);
                       for(int j=0;j<300;j++){
                           if(sms.SMSQuery(backOrder)==1){
                               sendSuccess=true;
                               logger.debug("发送短信成功，短信叙述为："+pm.toString()+":"+message);
                               listBack.remove(pm);
                               break;
                           }
                           else if(sms.SMSQuery(backOrder)==0){
                               break;
                           }
                           else if(sms.SMSQuery(backOrder)==-1){
                           }
                           // An interrupt restores the interrupt flag and returns at once, so the
                           // current number and all later ones stay in the returned list.
                           try{
                              Thread.sleep(100);
                           }
                           catch(InterruptedException ex){logger.error(ex);Thread.currentThread().interrupt();return listBack;}
                       }
                       logger.debug("发送编号"+backOrder+"短信所花费时间："+(new Date().getTime()-date.getTime()));
                     }
                if(!sendSuccess){
                    logger.error("发送短信失败，短信叙述为："+pm.toString());
                }
                try{
                // The pause between numbers is applied after failures too, 2000 ms unless the INI
                // sets timeBetweenTwoMessage.
                Thread.sleep(timeBetweenTwoMessage);
                }
                catch (InterruptedException ex) {
                       java.util.logging.Logger.getLogger(SMSManager.class.getName()).log(Level.SEVERE, null, ex);
                       Thread.currentThread().interrupt();
                       return listBack;
                    }
              }
     personMessageArr=listBack;
      return personMessageArr;
    }
     // An empty input list is returned unchanged without touching the modem.
     return personMessageArr;
   }


    public static int getSMSState(){
        iniConfigFromIni();
            sms.SMSStopSerice();
            // Restarts the service with the freshly loaded settings. A handle of 0 gives -1, and
            // any other handle is kept and gives 0.
            smsInitialHandle = sms.SMSStartService(portNum, new W32API.DWORD(baudRate), parity, dataBits, stopBits, flowControl, csca);
            if(smsInitialHandle==0){
               logger.debug("初始化短信猫失败");
               sms.SMSStopSerice();
               smsInitialHandle=0;
               return -1;
            }
            else{
                logger.debug("初始化短信猫成功");
                hasChangeSet=false;
                return 0;
            }
   }
}
