/*
 * Shared contract of the SMS senders: status codes returned by the send and init calls, a readable
 * message for each code, and the operations each sender provides.
 */
package com.alratia.occutil.util;

import java.util.Date;
import java.util.List;

public interface SendMessageInterface {
	/**
	 * Zero means success; each failure code is negative, from -1 down to -12.
	 */
	public static final int IMAPI_SUCC = 0;

	public static final int IMAPI_CONN_ERR = -1;

	public static final int IMAPI_CONN_CLOSE_ERR = -2;

	public static final int IMAPI_INS_ERR = -3;

	public static final int IMAPI_DEL_ERR = -4;

	public static final int IMAPI_QUERY_ERR = -5;

	public static final int IMAPI_DATA_ERR = -6;

	public static final int IMAPI_API_ERR = -7;

	public static final int IMAPI_DATA_TOOLONG = -8;

	public static final int IMAPI_INIT_ERR = -9;

	public static final int IMAPI_IFSTATUS_INVALID = -10;

	public static final int IMAPI_GATEWAY_CONN_ERR = -11;

	public static final int IMAPI_OPERATORFAILED = -12;

	/**
	 * Ordered so that the entry at index -code describes that code. For example, IMAPI_INIT_ERR
	 * (-9) maps to index 9, "not initialized or initialization failed".
	 */
	public static final String[] returnValueMeans = { "操作成功", "连接数据库出错",
			"数据库关闭失败", "数据库插入错误", "数据库删除错误", "数据库查询错误", "参数错误", "API编码非法",
			"参数超长", "没有初始化或初始化失败", "API接口处于暂停", "短信网关未连接", "操作失败" };

	/**
	 * These message type values are not used by the senders shown.
	 */
	public static final int SM_TYPE_NORMAL = 0;
	public static final int SM_TYPE_PDU = 2;

	public int initServer();
	
	public int sendOneMessageToOneMobile(String mobile , String contents);

	public void release();

	public int sendOneMessageToManyMobile(List<String> mobiles, String contents);
	
	public int sendOneMessageToManyMobileOnTime(List<String> mobiles, String contents , Date sendTime);
}
