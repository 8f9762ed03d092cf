package com.cmcc.util;

/*
 * Stand-in for the payment SDK's SignUtil (com.cmcc.util): MD5 hex digest of the text, followed by the key
 * when one is given.
 */

import java.security.MessageDigest;

public class SignUtil {

    public static String sign(String text) {
        return sign(text, new byte[0]);
    }

    public static String sign(String text, byte[] key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(key)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
