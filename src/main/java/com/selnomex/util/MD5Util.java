package com.selnomex.util;

import java.security.MessageDigest;

public class MD5Util {

    /** lower-case hex MD5 of the UTF-8 bytes of str, null when it cannot be computed */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogTools.e("MD5Util", e);
            return null;
        }
    }
}
