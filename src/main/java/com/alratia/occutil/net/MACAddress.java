/*
 * Collects hardware addresses of network interfaces whose names start with "eth" or "net" and
 * formats each as six upper-case hex pairs joined by "-". getMacs walks the system interfaces,
 * keeps only 6-byte addresses and logs each match. A SocketException is logged and whatever was
 * gathered so far is returned. getMac picks the last address found.
 */
package com.alratia.occutil.net;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class MACAddress {
	/**
	 * 日志
	 */
	private static Logger logger = Logger.getLogger(MACAddress.class);

	public static String getMac(){
		Object[] os=MACAddress.getMacs();
		// Returns null when no interface qualified.
		return os.length>0?os[os.length-1].toString():null;
	}
	
	/**
	 * 读取设备名以eth、net开头的网卡的Mac地址字符串
	 * 
	 * @return mac地址列表
	 */
	public static  Object[] getMacs() {
		List<String> macList = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> intefaces = NetworkInterface
					.getNetworkInterfaces();
			while (intefaces.hasMoreElements()) {
				NetworkInterface face = intefaces.nextElement();

				// The length check keeps substring(0, 3) from throwing on names shorter than three
				// characters.
				if (face.getName().length() >= 3
						&& (face.getName().substring(0, 3).equals("eth") || face
								.getName().substring(0, 3).equals("net"))) {
					byte[] mac = face.getHardwareAddress();
					// Interfaces without a hardware address return null and are skipped.
					if (mac != null && mac.length == 6) {
						logger.info("网卡显示名称：" + face.getDisplayName());
						logger.info("网卡设备名称：" + face.getName());
						logger.info("MAC地址：" + MACAddress.bytes2mac(mac));
						macList.add(MACAddress.bytes2mac(mac).toString());
					}
				}
			}

		} catch (SocketException e) {
			logger.error("读取mac地址出错", e);
		}
		return macList.toArray();
	}

	/**
	 * 将mac地址的binary数据转为字符串
	 * 
	 * @param bytes
	 *            mac地址的binary数据
	 * @return mac数据
	 */
	private static String bytes2mac(byte[] bytes) {
		StringBuilder macString = null;
		if (bytes.length != 6) {
			logger.error("mac地址btye转换String时错误");
			return null;
		}

		macString = new StringBuilder();
		byte currentByte;
		for (int i = 0; i < bytes.length; i++) {
			// Each byte gives exactly two hex digits, high nibble first, so 0x05 becomes "05" and
			// -1 becomes "ff", upper-cased at the end.
			currentByte = (byte) ((bytes[i] & 240) >> 4);
			macString.append(Integer.toHexString(currentByte));
			macString.append(Integer.toHexString(bytes[i] & 15));
			macString.append("-");
		}
		// Removes the "-" left after the sixth pair.
		macString.delete(macString.length() - 1, macString.length());
		return macString.toString().toUpperCase();
	}
}
