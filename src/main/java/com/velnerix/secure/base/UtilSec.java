/*
 * Static MD5 helpers. digMD5_Dev hashes the UTF-8 app id, followed by "#" and the session key when
 * one is given. digMD5_appkey turns that digest into lowercase hex text as ASCII bytes, using
 * getHexString for the hex step. asSortedList returns a sorted copy of a string collection.
 */
package com.velnerix.secure.base;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** <li>class: 与应用ID相关的指纹计算（MD5） */
public class UtilSec
{
    /** <li>fun: 排序后的列表 */
    static protected List<String> asSortedList(Collection<String> c)
    {
        // Copying first leaves the caller's collection in its original order.
        List<String> list = new ArrayList<String>(c);
        Collections.sort(list);
        return list;
    }

    /** <li>fun: 字节串转为小写的16进制串 */
    static protected String getHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, so byte 0x3A gives "3a"; the & 0xf masks drop the sign bits that
            // a negative byte carries after the shift.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** <li>fun: MD5( strAppId [+ "#" + strSesKey] ) */
    static protected byte[] digMD5_Dev(String strAppId, String strSesKey) throws Exception
    {
        MessageDigest digMD5 = MessageDigest.getInstance("MD5");
        digMD5.update(strAppId.getBytes("UTF-8"));
        // With a null key only the app id is hashed, so the digest is MD5 of the id alone, with no
        // "#".
        if (strSesKey != null) {
            digMD5.update(("#" + strSesKey).getBytes("UTF-8"));
        }
        return digMD5.digest();
    }

    /** <li>fun: 应用密钥：digMD5_Dev的结果的16进制串（ASCII字节） */
    static protected byte[] digMD5_appkey(String strAppId, String strSesKey) throws Exception
    {
        // Always 32 ASCII bytes: two hex digits for each of the 16 MD5 digest bytes.
        return getHexString(digMD5_Dev(strAppId, strSesKey)).getBytes("US-ASCII");
    }
} // class UtilSec
