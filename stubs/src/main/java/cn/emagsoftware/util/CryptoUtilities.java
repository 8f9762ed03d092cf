package cn.emagsoftware.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the emagsoftware framework's CryptoUtilities (not served): the MD5 digest of bytes. */
public final class CryptoUtilities {

    private CryptoUtilities() {
    }

    public static byte[] encryptByMD5(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
