package com.alratia.jna.sms;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.examples.win32.W32API;

/**
 * 短信猫动态库 SMSOperator 的JNA接口
 */
public interface SMSOperator extends Library {
    SMSOperator INSTANCE = Native.load("SMSOperator", SMSOperator.class);

    int SMSStartService(int port, W32API.DWORD baudRate, int parity, int dataBits, int stopBits, int flowControl,
            String csca);

    int SMSStopSerice();

    W32API.DWORD SMSSendMessage(String msg, String phone);

    int SMSQuery(W32API.DWORD index);
}
