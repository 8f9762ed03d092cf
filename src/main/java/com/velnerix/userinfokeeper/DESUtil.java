/*
 * Turns strings into Base64 text of their DES-CBC ciphertext and back, with UTF-8 at both ends.
 * Each call builds a fresh cipher from the fixed key and the reversed stored vector, both cut or
 * zero-padded to eight bytes. Encrypt and decrypt agree only while those two fields and the
 * reversal stay unchanged.
 */
package com.velnerix.userinfokeeper;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESUtil {

    private static final String DEFAULT_CHARSET      = "UTF-8";
    private static final String ALGORITHM_NAME       = "DES";
    private static final String TRANSFORMATION       = "DES/CBC/PKCS5Padding";

    private static CharSequence key = "YOUR_DES_KEY";
    private static CharSequence vector = "\u9dfd\u2211\u2193\u5f44\u53e2\u2192\u5936\u3445\u5964";

    private DESUtil(){

    }



    /**
     * Throws on a null value; flag 0 is Base64.DEFAULT.
     */
    public static String encrypt(String value) throws Exception{
        byte[] contentBytes = doFinal(true, value.getBytes(DEFAULT_CHARSET));
        return new String(Base64.encode(contentBytes, 0), DEFAULT_CHARSET);
    }


    /**
     * Throws when the text is not valid Base64 or the padding check fails, as with a wrong key or
     * a damaged file.
     */
    public static String decrypt(String value) throws Exception{
        byte[] encryptBytes = Base64.decode(value, 0);
        byte[] decryptBytes = doFinal(false, encryptBytes);
        return new String(decryptBytes, DEFAULT_CHARSET);
    }


    private static byte[] doFinal(boolean encrypt, byte[] content) throws Exception{
        // Only the first eight UTF-8 bytes of key and vector count, so a multi-byte character can
        // be cut in half at that limit.
        IvParameterSpec iv = new IvParameterSpec(fixLen(getVector().getBytes(DEFAULT_CHARSET)));
        DESKeySpec desKeySpec = new DESKeySpec(fixLen(getKey().getBytes(DEFAULT_CHARSET)));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_NAME);
        SecretKey sk = keyFactory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, sk, iv);
        return cipher.doFinal(content);
    }

    // Pads or truncates to the 8 bytes DES expects
    private static byte[] fixLen(byte[] content) {
        byte[] newByte = new byte[8];
        if (content != null) {
            for (int i = 0; i < 8 && i < content.length; i++) {
                newByte[i] = content[i];
            }
        }
        return newByte;
    }

    // The vector is stored reversed
    private static String getVector() {
        return TextUtils.getReverse(vector, 0, vector.length()).toString();
    }

    private static String getKey() {
        return key.toString();
    }
}
