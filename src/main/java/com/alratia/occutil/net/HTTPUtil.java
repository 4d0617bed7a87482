package com.alratia.occutil.net;

import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class HTTPUtil {
	/**
	 * 日志
	 */
	private static Logger logger = Logger.getLogger(HTTPUtil.class);

	/**
	 * POSTs data as a form. Each entry of params is set as a method parameter (for example
	 * http.protocol.content-charset). Returns the reply body, or "" on any failure.
	 */
	public static String doPost(String url, Map<String, String> params, NameValuePair[] data, int timeout) {
		PostMethod post = new PostMethod(url);
		try {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
			client.getHttpConnectionManager().getParams().setSoTimeout(timeout);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					post.getParams().setParameter(e.getKey(), e.getValue());
				}
			}
			post.setRequestBody(data);
			client.executeMethod(post);
			return post.getResponseBodyAsString();
		} catch (Exception e) {
			logger.error("POST失败：" + url, e);
			return "";
		} finally {
			post.releaseConnection();
		}
	}
}
