package com.cmcc.util;

/*
 * Stand-in for the payment SDK's KeyProvider (com.cmcc.util): the SDK's keys are not available and none
 * are made, so every key is empty (ciphers refuse it; signs carry no secret).
 */

public class KeyProvider {

    public static byte[] getKey() {
        return new byte[0];
    }

    public static byte[] getSignKey() {
        return new byte[0];
    }

    public static byte[] getEncryptKey() {
        return new byte[0];
    }
}
