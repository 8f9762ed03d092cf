package com.cmcc.util;

/*
 * Stand-in for the China Mobile SDKs' ValidationUtil (com.cmcc.util): phone number and password rules
 * of the sign-in screens (passwords: 6-16 printable ASCII characters, digits, letters and symbols).
 */

public class ValidationUtil {

    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    public static boolean hasIllegalChars(String s) {
        return !s.matches("[\\x21-\\x7e]*");
    }

    public static boolean isValidPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 16 && !hasIllegalChars(s);
    }

    /**
     * @return 0 weak (one kind of character), 1 medium (two kinds), 2 strong (digits, letters and symbols)
     */
    public static int getPasswordStrength(String s) {
        int kinds = (s.matches(".*\\d.*") ? 1 : 0) + (s.matches(".*[a-zA-Z].*") ? 1 : 0)
                + (s.matches(".*[^a-zA-Z\\d].*") ? 1 : 0);
        return Math.max(0, kinds - 1);
    }
}
