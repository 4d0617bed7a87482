package com.alratia.occutil.security;

import java.util.Base64;

/**
 * 字节与可逆文本之间的转换
 */
public class DesUtil {

    public static String encodeStr(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decodeStr(String str) {
        return Base64.getDecoder().decode(str);
    }
}
