/*
 * Wraps the javax.crypto AES cipher in CBC mode with no padding. Plaintext is first extended with
 * spaces to a 16-byte multiple by padToBlockSize, then encrypted to raw bytes or to lowercase hex.
 * Decryption takes hex, and its output still carries those trailing spaces. Key and IV come either
 * from ApiConfig or from the two-argument constructor. Every call re-initialises the single Cipher
 * held by the instance, so one instance should not be shared across threads.
 */
package com.xy.sxsdk.crypto;

import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.Logs;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private String iv = "";
    private String key = "";
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;

    public AesCipher() {
        this.iv = ApiConfig.aesIv;
        this.key = ApiConfig.aesKey;
        // CBC requires the IV to be exactly 16 bytes, and AES keys 16, 24 or 32 bytes; other
        // lengths are not rejected here but make cipher.init fail later.
        this.ivSpec = new IvParameterSpec(this.iv.getBytes());
        try {
            this.keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
        } catch (Exception e) {
            // Construction failures are only logged, leaving keySpec or cipher null; the problem
            // then surfaces as an exception from encrypt or decrypt.
            Logs.i("" + e.toString());
        }

        try {
            // AES/CBC 无填充，明文由 padToBlockSize 以空格补齐到 16 的倍数
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }catch(NoSuchAlgorithmException e) {
            Logs.i(""+e.toString());
        }catch(NoSuchPaddingException e) {
            Logs.i(""+e.toString());
        }
    }

    public AesCipher(String iv, String key) {
        this.ivSpec = new IvParameterSpec(iv.getBytes());
        this.keySpec = new SecretKeySpec(key.getBytes(), "AES");
        try {
            // AES/CBC 无填充，明文由 padToBlockSize 以空格补齐到 16 的倍数
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }catch(NoSuchAlgorithmException e) {
            Logs.i(""+e.toString());
        }catch(NoSuchPaddingException e) {
            Logs.i(""+e.toString());
        }
    }

    public byte[] encrypt(String plainText) throws Exception {
        if(plainText == null || plainText.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            // Re-initialising on every call resets the CBC chain to the IV, so equal plaintexts
            // always give equal ciphertexts.
            this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, this.ivSpec);

            return cipher.doFinal(padToBlockSize(plainText).getBytes());
        }catch(Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    public String encryptToHex(String plainText) throws Exception {
        if (plainText == null || plainText.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, this.ivSpec);

            byte[] encrypted = this.cipher.doFinal(padToBlockSize(plainText).getBytes());
            return bytesToHex(encrypted);
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    public byte[] decrypt(String hex) throws Exception {
        if (hex == null || hex.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.keySpec, this.ivSpec);
            // NoPadding means the decoded bytes must be a multiple of 16 long, otherwise doFinal
            // throws and the error is rethrown with the [decrypt] prefix.
            return this.cipher.doFinal(hexToBytes(hex));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }


    /**
     * Produces two lowercase hex digits per byte, e.g. {0x0A, 0xFF} becomes "0aff"; null input
     * returns null.
     */
    public static String bytesToHex(byte[] data){
        if (data == null){
            return null;
        }
        int len = data.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0xFF) < 16)
                //if it is less than 0x10, it would only output 1 hex digit, so prepend "0"
                str = str + "0"
                        + java.lang.Integer.toHexString(data[i] & 0xFF);
            else
                str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
        }
        return str;
    }


    public static byte[] hexToBytes(String hexString){
        if (hexString == null)
            return null;
        // Shorter-than-two input returns null; an odd length silently drops the last character,
        // e.g. "abc" yields the single byte 0xAB, and non-hex characters throw
        // NumberFormatException.
        if (hexString.length() < 2)
            return null;
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++){
            int start = i * 2;
            result[i] = (byte) Integer.parseInt(hexString.substring(start, start + 2), 16);
        }
        return result;
    }

    private static String padToBlockSize(String text) {
        // Always appends between 1 and 16 spaces, measured in UTF-8 bytes: 5 bytes get 11 spaces
        // to reach 16, while an already aligned 16 bytes gets a full 16 more to reach 32.
        int padLength = 16 - (text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length % 16);
        final String PAD_CHAR = " ";
        for (int j=0; j<padLength; j++) {
            text += PAD_CHAR;
        }
        return text;
    }
}
