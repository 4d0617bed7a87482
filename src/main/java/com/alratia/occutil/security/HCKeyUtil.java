/*
 * Makes numeric keys and scrambles strings with one of two transforms, chosen by a key's first two
 * characters. getKeyt builds "01" or "02" followed by six distinct digits from randomSet. encrypt
 * and deciphering dispatch on that prefix: changePosition swaps hex digits inside 4-byte blocks,
 * and takeBack complements chars at six offsets of each 8-char block. Both transforms read the
 * digits at key positions 2 to 7.
 */
package com.alratia.occutil.security;

import java.security.SecureRandom;
import java.util.HashSet;

import org.apache.log4j.Logger;

//密钥工具

public class HCKeyUtil {

    private static Logger logger = Logger.getLogger("HCKeyUtil");

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 获取密钥
     *
     * @return
     */
    public static String getKeyt() {
        // E.g. digits 2,3,5,6,7,8 iterated with 2 first give 2%2+1=1 and the key "01235678"; an
        // odd first digit selects "02" instead.
        StringBuilder key = new StringBuilder("0");
        HashSet<String> set = new HashSet<String>();
        randomSet(1, 8, 6, set);
        Object[] o = set.toArray();
        for (int i = 0; i < o.length; i++) {
            if (i == 0) {
                String s = o[i].toString();
                key.append("" + (Integer.valueOf(s) % 2 + 1));
            }
            key.append(o[i]);
        }

        return key.toString();
    }

    /**
     * 密钥加密
     *
     * @param content :密钥内容
     * @param key :密钥
     * @return
     */
    public static String encrypt(String content, String key) {
        String rs = "";
        // Any other prefix leaves rs empty, so an unknown key yields "" rather than an error.
        if (key.startsWith("01")) {
            rs = changePosition(content, key, 0);
        } else if (key.startsWith("02")) {
            rs = takeBack(content, key);
        }
        logger.debug("加密后的内容：" + rs);
        return rs;
    }

    /**
     * 密钥解密
     *
     * @param content :密钥内容
     * @param key :密钥
     * @return
     */
    public static String deciphering(String content, String key) {
        String rs = "";
        if (key.startsWith("01")) {
            rs = changePosition(content, key, 1);
        } else if (key.startsWith("02")) {
            // takeBack needs no direction flag, because complementing a char twice restores it.
            rs = takeBack(content, key);
        }
        logger.debug("需要解密的内容：" + content);
        return rs;
    }

    /**
     *
     * @param content :密钥内容
     * @param key :密钥
     * @param type :类型 0：加密 1：解密
     * @return
     */
    private static String changePosition(String content, String key, int type) {
        String rs = "";
        // Null or empty content or key gives ""; otherwise the key needs at least 8 chars, and
        // each of the six digits must be 1..8.
        if (!"".equals(content) && !(content == null) && !"".equals(key) && !(key == null)) {
            //确定换位位置
            int t1 = Integer.valueOf(key.substring(2, 3));
            int t2 = Integer.valueOf(key.substring(3, 4));
            int t3 = Integer.valueOf(key.substring(4, 5));
            int t4 = Integer.valueOf(key.substring(5, 6));
            int t5 = Integer.valueOf(key.substring(6, 7));
            int t6 = Integer.valueOf(key.substring(7, 8));

            byte[] contentbytes;//需要转化的内容的byte数组
            if (type == 0) {
                contentbytes = content.getBytes();

            } else {
                contentbytes = DesUtil.decodeStr(content);
            }

            byte[] returnByte;//返回内容的byte数组
            // Output length rounds up to a multiple of 4, e.g. 5 input bytes give 8.
            if (contentbytes.length % 4 == 0) {
                returnByte = new byte[contentbytes.length];
            } else {
                returnByte = new byte[(contentbytes.length / 4 + 1) * 4];
            }
            // Each block becomes 8 hex chars, two per byte, and bytes past the end are padded as
            // "00".
            for (int i = 0; i < contentbytes.length; i += 4) {
                String ss = "";
                for (int j = 0; j < 4; j++) {
                    if (i + j < contentbytes.length) {
                        int v = contentbytes[i + j] & 0xFF;
                        String hv = Integer.toHexString(v);
                        if (hv.length() == 1) {
                            ss += "0";
                            ss += hv;
                        } else {
                            ss += hv;
                        }
                    } else {
                        ss += "00";
                    }
                }
                // getKeyt's digits are distinct, so the three swaps touch separate positions, and
                // repeating them in the same order undoes them. E.g. key "01235678" on "AB":
                // "41420000" becomes "44120000" after swapping positions 2 and 3, and the other
                // two swaps exchange equal zeros.
                String s1 = exchangeChar(ss, t1, t2);

                String s2 = exchangeChar(s1, t3, t4);

                ss = exchangeChar(s2, t5, t6);
                for (int j = 0; j < 4; j++) {

                    returnByte[i + j] = (byte) Integer.parseInt(ss.substring(j * 2, j * 2 + 2), 16);
                }
            }

            if (type == 0) {
                rs = DesUtil.encodeStr(returnByte);

            } else {
                // trim() drops the zero padding bytes, along with any other leading or trailing
                // chars up to space.
                rs = new String(returnByte).trim();

            }

        }
        return rs;
    }

    /**
     * 取反
     *
     * @param content
     * @param key
     * @return
     */
    private static String takeBack(String content, String key) {
        String rs = "";
        if (!"".equals(content) && !(content == null) && !"".equals(key) && !(key == null)) {
            // Here the digits become 0-based offsets 0..7 within each 8-char block.
            int t1 = Integer.valueOf(key.substring(2, 3)) - 1;
            int t2 = Integer.valueOf(key.substring(3, 4)) - 1;
            int t3 = Integer.valueOf(key.substring(4, 5)) - 1;
            int t4 = Integer.valueOf(key.substring(5, 6)) - 1;
            int t5 = Integer.valueOf(key.substring(6, 7)) - 1;
            int t6 = Integer.valueOf(key.substring(7, 8)) - 1;
            char[] ch = content.toCharArray();
            for (int i = 0; i < ch.length; i += 8) {
                for (int n = 0; n < 8; n++) {
                    if (i + n < ch.length) {
                        char c = ch[i + n];
                        // E.g. 'A' (0x0041) becomes 0xFFBE; a short final block changes only the
                        // offsets it reaches.
                        if (n == t1 || n == t2 || n == t3 || n == t4 || n == t5 || n == t6) {
                            ch[i + n] = (char) (~c);
                        }
                    }
                }

            }
            rs = new String(ch);

        }
        return rs;

    }

    /**
     * 密钥中字符换位
     *
     * @param content :密钥
     * @param index1 :需要换的字符位置
     * @param index2 :需要换的字符位置
     * @return
     */
    public static String exchangeChar(String content, int index1, int index2) {
        // Positions are 1-based; one outside 1..length throws ArrayIndexOutOfBoundsException, and
        // equal positions leave the text unchanged.
        index1 = index1 - 1;
        index2 = index2 - 1;
        char[] toCharArray = content.toCharArray();
        char c = toCharArray[index1];
        toCharArray[index1] = toCharArray[index2];
        toCharArray[index2] = c;
        return new String(toCharArray);
    }

    /**
     * 产生最小值min，最大值max之间个数为n的不重复的随机整数
     *
     * @param min
     * @param max
     * @param n
     * @param set
     */
    public static void randomSet(int min, int max, int n, HashSet<String> set) {
        // Impossible requests, such as more values than the range holds or max below min, leave
        // set untouched.
        if (n > (max - min) + 1 || max < min) {
            return;
        }
        int i = 0;
        while (i < n) {
            // 生成随机数
            int num = (int) (Math.rint(RANDOM.nextDouble()*(max-min))) + min;
            set.add(num+"");//将不同的数存入HashSet中
            // The loop stops only when the size equals n, and that count includes anything already
            // in set, so callers start with an empty set as getKeyt does.
            if (set.size() == n) { // 如果存入的数的个数等于n
                i = n + 1; // 设置i等于n+1，结束循环
            }
        }
    }
}
