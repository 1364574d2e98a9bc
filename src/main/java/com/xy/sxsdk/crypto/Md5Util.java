/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 * Bytes below 0x10 get a leading zero, so every byte yields exactly two digits; a null input
 * throws NullPointerException.
 */
package com.xy.sxsdk.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /** MD5 消息摘要算法 **/
    public static String md5Hex (String src) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(src.getBytes("UTF-8"));
        byte[] bts = md5.digest();
        StringBuilder sb = new StringBuilder();
        for (byte bt : bts) {
            int i = bt & 0xFF;
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }
}
