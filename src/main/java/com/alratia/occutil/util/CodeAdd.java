/*
 * Increments identifiers such as "2016B1999" like an odometer, carrying right to left through
 * digits and letters, with chars above 128 skipped rather than changed.
 */
package com.alratia.occutil.util;

/**
 * 对字符的指定位置进行加一操作,并进位
 * 字符地址进行ASCII判断，判断字符为数字，字母大/小写及汉字.
 *
 *
 */

public class CodeAdd {

    /** 判断是否为汉字 */
    public static boolean isHanZi(String str) {
//unicode大于这个值的为汉字
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Any char above 128 counts here, not only Chinese ones; charAdd calls this on one
            // char at a time.
            if (str.charAt(i) > 128) {
                return true;
            }
        }
        return false;
    }

    /*** 对编号(例:20160001,2016B1000等)进行自增-- */
    public static String charAdd(String str) {
        String strs = "";
        char[] chars = str.toCharArray();
        boolean b = false;//加一完成标志位,true表示已加一且不再进位
        int i = 0;
        for (i = chars.length - 1; i >= 0; i--) {
            if (!isHanZi(String.valueOf(chars[i]))) {
                // '9', 'z' and 'Z' wrap to '0', 'a' and 'A' and carry on; any other char,
                // punctuation included, is raised by one code point and ends the loop.
                if (ascaSame(chars[i], '9')) {
                chars[i] = '0';
            } else if (ascaSame(chars[i], 'z')) {
                chars[i] = 'a';
            } else if (ascaSame(chars[i], 'Z')) {
                chars[i] = 'A';
            } else {
                chars[i] = charAdd(chars[i]);
                b = true;//标记
                break;
            }
        }
        }
        // Getting here without a stop means every wheel wrapped, so "1" is prefixed: "999" gives
        // "1000", "zZ" gives "1aA", and "" gives "1".
        if (i == -1 && !b) {//当在循环后往返回给出的结果都是0000,1000,给前面加个1
            for (int j = 0; j < chars.length; j++) {//将自增--后的字符拼接成String
                strs += String.valueOf(chars[j]);
            }
            strs = "1" + strs;
        } else {
            for (int j = 0; j < chars.length; j++) {//将自增--后的字符拼接成String
                strs += String.valueOf(chars[j]);
            }
        }
        return strs;
    }

    /** 对单个字符进行自增-- */
    public static char charAdd(char chr) {
        return (char) (chr + 1);
    }

    /** 将单个字符转成数字 */
    public static int charToAaca(char str) {
        return (int) (str);
    }

    /** 判断两个字符是否相同,相同为true */
    public static boolean ascaSame(char str1, char str2) {
        return charToAaca(str1) == charToAaca(str2);
    }
}
