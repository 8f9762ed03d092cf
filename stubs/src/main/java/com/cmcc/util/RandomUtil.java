package com.cmcc.util;

/*
 * Stand-in for the payment SDK's RandomUtil (com.cmcc.util): random letters and digits (request nonces).
 */

import java.security.SecureRandom;

public class RandomUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
