/*
 * Converts text to and from Base64 through UTF-8 bytes with the JDK's sun.misc encoder and
 * decoder. Both methods return null for null input, and also return null, after logging, on any
 * encoding or decoding failure.
 */
package com.alratia.occutil.security;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class WebBase64 {

    public static String encode(String s) {
        String s1 = null;
        if (s != null) {
            try {
                s1 = (new BASE64Encoder()).encode(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(WebBase64.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return s1;
    }

    public static String decode(String s) {
        String s1 = null;
        if (s != null) {
            BASE64Decoder decoder = new BASE64Decoder();
            try {
                byte[] b = decoder.decodeBuffer(s);
                s1 = new String(b, "UTF-8");
            } catch (Exception e) {
                Logger.getLogger(WebBase64.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return s1;
    }
}
