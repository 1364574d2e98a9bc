package com.xy.sxsdk.helper;

import com.xy.sxsdk.crypto.AesCipher;

/**
 * Reads back the encrypted answers of the common API.
 */
public class ToolsHelper {

    /**
     * Hex AES text -> plain UTF-8 text without the block padding; any failure gives the input back.
     */
    public static String decrypt(String hex) {
        try {
            return new String(new AesCipher().decrypt(hex), "UTF-8").trim();
        } catch (Exception e) {
            Logs.i("my", "解密失败:" + e.toString());
            return hex;
        }
    }
}
