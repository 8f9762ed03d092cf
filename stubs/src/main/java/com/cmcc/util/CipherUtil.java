package com.cmcc.util;

/*
 * Stand-in for the payment SDK's CipherUtil (com.cmcc.util): AES with the given key, text as Base64.
 * An empty key (see KeyProvider) is refused with an exception.
 */

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    private static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static String decrypt(String text, byte[] key) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), key), "UTF-8");
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }
}
