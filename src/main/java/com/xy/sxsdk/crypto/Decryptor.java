package com.xy.sxsdk.crypto;

import com.xy.sxsdk.helper.Logs;

/**
 * Encrypts request envelopes with AesCipher (ApiConfig.aesKey / aesIv) into lower-case hex.
 */
public class Decryptor {
    private static final Decryptor INSTANCE = new Decryptor();

    private Decryptor() {
    }

    public static Decryptor getInstance() {
        return INSTANCE;
    }

    /**
     * commonId names the service; the cipher does not depend on it. Gives "" when encryption fails.
     */
    public String encrypt(String plain, int commonId) {
        try {
            return new AesCipher().encryptToHex(plain);
        } catch (Exception e) {
            Logs.i("my", "加密失败(" + commonId + "):" + e.toString());
            return "";
        }
    }
}
