/*
 * Symmetric DES helper: encryptMessage turns UTF-8 text into Base64 cipher text and decodeMessage
 * reverses each step in the opposite order. Both use the same key handling in cipher. Every
 * failure, such as a short key, bad Base64 or a wrong key, is logged when logging is on and
 * returned as null.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with an 8-character key. The cipher text travels as Base64 text in an Intent extra.
 */
public class DesUtils {
    private static final String LOGTAG = LogUtil.makeLogTag(DesUtils.class);

    public static String encryptMessage(String message, String key) {
        try {
            // PKCS5 pads the UTF-8 bytes up to a multiple of 8. A 5-byte message becomes 8 bytes
            // and then 12 Base64 characters, and a 10-byte message becomes 16 bytes and 24
            // characters. NO_WRAP keeps the result on one line.
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(message.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            if (LogUtil.isLoggable()) {
                LogUtil.e(LOGTAG, "encryptMessage failed", e);
            }
        }
        return null;
    }

    public static String decodeMessage(String message, String key) {
        try {
            // Base64 is decoded first, then the cipher text is decrypted. A wrong key usually
            // surfaces as a padding error, which ends in null.
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(message, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            if (LogUtil.isLoggable()) {
                LogUtil.e(LOGTAG, "decodeMessage failed", e);
            }
        }
        return null;
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the key's UTF-8 form. A key shorter than 8
        // bytes throws InvalidKeyException, which the callers turn into null.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        // ECB mode needs no IV, so both sides only need the key.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }
}
