/*
 * Wraps the JCE DES cipher for byte arrays and strings. The byte overloads all funnel into
 * algorithm, which builds a DES key from the key string's bytes and runs the given transformation
 * in the requested mode, with the two-argument forms fixing it to DES/ECB/PKCS5Padding. The String
 * encrypt and decrypt add a UTF-8 and Base64 layer on top of that path, while decrypt4Wp is a
 * separate CBC path that reads hex input.
 */
package com.velnerix.smscode;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 
 *DES算法，加密
 * 
 */
public class DESUtils {

    /** 
     * 加密字节数组 
     * @param code 加密的字节数组 
     * @param key 密钥 
     * @return 加密后的字节数 
     */  
    public static byte[] encrypt(byte[] code, String key){  
        return encrypt(code, key, "DES/ECB/PKCS5Padding");
    }          
    /** 
     * 解密字节数组 
     * @param code 解密的字节数组 
     * @param key 密钥 
     * @return 解密后的字节数 
     */  
    public static byte[] decrypt (byte[] code, String key){  
        return decrypt(code, key, "DES/ECB/PKCS5Padding");
    }  
    /** 
     * 加密字节数组 
     * @param code 加密的字节数组 
     * @param key 密钥 
     * @param desSpec 加密类型 
     * @return 加密后的字节数 
     */  
    public static byte[] encrypt (byte[] code, String key, String desSpec){  
        return algorithm(code, key, desSpec, Cipher.ENCRYPT_MODE);  
    }  
    /** 
     * 解密字节数组 
     * @param code 解密的字节数组 
     * @param key 密钥 
     * @param desSpec 加密类型 
     * @return 解密后的字节数 
     */  
    public static byte[] decrypt (byte[] code, String key, String desSpec){  
        return algorithm(code, key, desSpec, Cipher.DECRYPT_MODE);  
    }  
  
    /** 
     * 真正执行解密或加密的算法 
     * @param code 待解密或加密的字节数组 
     * @param key 密钥 
     * @param desSpec 加密类型 
     * @param passMode 加密或解密     
     * @return 加密或解密后的字节数 
     */  
    public static byte[] algorithm (byte[] code, String key, String desSpec, int passMode){  
        SecureRandom sr = new SecureRandom();  
        // getBytes() uses the platform default charset, and DESKeySpec reads only the first 8
        // bytes and throws InvalidKeyException when fewer than 8 are present, which the catch
        // below wraps.
        byte[] rawKeyData = key.getBytes();  
        try {  
            DESKeySpec dks = new DESKeySpec(rawKeyData);  
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
            SecretKey key2 = keyFactory.generateSecret(dks);  
            Cipher cipher = Cipher.getInstance(desSpec);  
            cipher.init(passMode, key2, sr);  
            return cipher.doFinal(code);  
        } catch (Exception e) {  
            // Runtime failures pass through unchanged, while checked JCE exceptions such as bad
            // padding on decrypt are wrapped so callers need not declare them.
            if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException("encrypt exception",e);
        }       
    }
    
    public static String encrypt(final String orginstr,final String key){
    	// Null or empty input returns null instead of encrypting an empty block.
    	if (TextUtils.isEmpty(orginstr)) {
    		return null;
		}
    	byte[] rawStr = getBytes(orginstr,"UTF-8");
    	byte[] bytesRawStr = null;
    	bytesRawStr = encrypt(rawStr, key);
    	// Base64.DEFAULT wraps long output with line breaks, and decrypt reads the same flag back.
    	return Base64.encodeToString(bytesRawStr, Base64.DEFAULT);
    }
    
    public static byte[] getBytes(String orginStr,String charset){
    	byte[] result = null;
    	try {
			result = orginStr.getBytes(charset);
			return result;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("wrong  charset",e);
		}
    }

    public static String decrypt(final String orginstr,final String key){
    	if (TextUtils.isEmpty(orginstr)) {
    		return null;
		}
    	try {
    		byte[] rawStr = Base64.decode(orginstr,Base64.DEFAULT);
    		byte[] bytesRawStr = null;
    		bytesRawStr = decrypt(rawStr, key);
    		// The IOException caught here can only be an UnsupportedEncodingException from this
    		// constructor, since cipher errors already surface as RuntimeException from algorithm.
    		String srt  = new String(bytesRawStr,"UTF-8");
    		return srt;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }
 
    
    
    /**
     * 用 DES/CBC 解密十六进制字符串，失败时返回空串
     */
    
    public static   String decrypt4Wp(String enString, String gamecodeKey)
    throws Exception
    {
      String desString;
      // The IV is fixed, so the encrypting side must use these same eight bytes.
      byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };
    try
    {
      byte[] tempKeyBytes = gamecodeKey.getBytes("UTF-8");
      // Key bytes are copied into a zero-filled 8-byte array, so a 5-byte key leaves the last 3
      // bytes zero and a 12-byte key keeps only its first 8.
      byte[] desKeyBytes = new byte[8];

      for (int i = 0; (i < tempKeyBytes.length) && (i < desKeyBytes.length); i++) {
        desKeyBytes[i] = tempKeyBytes[i];
      }

      IvParameterSpec ivSpec = new IvParameterSpec(iv);

      SecretKeySpec key = new SecretKeySpec(desKeyBytes, "DES");
      Cipher de = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE.
      de.init(2, key, ivSpec);

      byte[] changedBytes = hexStringToBytes(enString);
      byte[] decryptChars = de.doFinal(changedBytes);

      desString = new String(decryptChars, "UTF-8");

    }
    catch (Exception e)
    {
      // Any failure, including bad hex or a wrong key, ends here and yields an empty string
      // instead of an exception.
      e.printStackTrace();
    	desString = new String();
    }
    return desString;
    
}
     
  /**
   * Parses each pair of hex characters as one byte, e.g. "0aff" gives {10, -1} because 255 narrows
   * to -1; an odd trailing character is ignored and a non-hex pair throws NumberFormatException.
   */
  private static byte[] hexStringToBytes(String hexString)
  {
    byte[] changedChar = new byte[hexString.length() / 2];
    for (int i = 0; i < changedChar.length; i++) {
      changedChar[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
    }

    return changedChar;  
    }
}
