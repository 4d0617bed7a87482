/*
 * Sends SMS messages through an APIClient in the same way as SendMessage, but with its own
 * singleton, settings, client and message-id counter. Ids from the two classes therefore can
 * overlap. The usual order is initVariable, then initServer, then any send calls, then release.
 */
package com.alratia.occutil.util;

import com.jasson.im.api.APIClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class SendMessageMAS implements SendMessageInterface {
	/**
	 * Starts at zero and increments before use, so the first id is 1. It is not shared with
	 * SendMessage.
	 */
	private static final AtomicLong messageID = new AtomicLong();

private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	
	/**
	 * Created eagerly when the class loads, and returned by every getInstance call.
	 */
	private static SendMessageMAS sendMessage = new SendMessageMAS();

	public static SendMessageMAS getInstance() {
		return sendMessage;
	}	
	private String serverIP = null;

private String loginName = null;

private String loginPWD = null;

private String apiCode = null;

private String dbName = null;

private APIClient handler = new APIClient();
	
	Logger logger = Logger.getLogger(SendMessageMAS.class.getName());
	
	/**
	 * Uses whatever initVariable stored last; before it is called, all five arguments are null.
	 */
	public int initServer() {
		return handler.init(serverIP, loginName, loginPWD, apiCode, dbName);
	}

	public int sendOneMessageToOneMobile(String mobile , String contents){
		long id = messageID.incrementAndGet();
		// Stays the result if sendSM throws, because the catch only logs.
		int returnValue = SendMessageMAS.IMAPI_OPERATORFAILED;
		try {
			if(handler == null)
				returnValue = SendMessageMAS.IMAPI_INIT_ERR;
			else{
				returnValue = handler.sendSM(mobile, contents, id);
			}
					
		} catch (Exception e) {
			logger.error("发送一条短信到一个手机时异常，手机号：" + mobile , e);
		}
		return returnValue;
	}

	/**
	 * Exceptions thrown here propagate to the List overload's catch block.
	 */
	private int sendOneMessageToManyMobile(String[] mobiles , String contents){
		int returnValue ;
		returnValue = handler.sendSM(mobiles,contents,messageID.incrementAndGet());
		return returnValue;
	}
	
	public void release(){
		logger.debug("释放移动代理服务器连接");
		handler.release();
	}

	public void initVariable(String serverIP, String loginName, String loginPWD,
			String apiCode, String dbName) {
		this.serverIP = serverIP;
		this.loginName = loginName;
		this.loginPWD = loginPWD;
		this.apiCode = apiCode;
		this.dbName = dbName;
	}

	@Override
	public int sendOneMessageToManyMobile(List<String> mobiles , String contents){
		int returnValue = SendMessageMAS.IMAPI_OPERATORFAILED;
		// A null list fails on size() outside the try, so it throws instead of returning a code.
		String mobileArr[] = new String[mobiles.size()];
		try {
			mobileArr = mobiles.toArray(mobileArr);
			returnValue = sendOneMessageToManyMobile(mobileArr , contents);
		} catch (Exception e) {
			logger.error("发送一条短信的到一组手机时异常" , e);
		}
		return returnValue;
	}

	/**
	 * Passes a formatted time and two zero longs to the client. It draws no id from the counter
	 * and catches nothing.
	 */
	@Override
	public int sendOneMessageToManyMobileOnTime(List<String> mobiles,
			String contents, Date sendTime) {
		String[] mobileArray = new String[mobiles.size()];
		for(int i = 0 ; i < mobileArray.length ; i++)
			mobileArray[i] = mobiles.get(i);
		String sendTimeStr = sdf.format(sendTime) ;
		return handler.sendSM(mobileArray, contents, sendTimeStr, 0L, 0L);
	}
}
