/*
 * Computes MD5 digests as hex text.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtils {

    /**
     * The MD5 of the UTF-8 text in 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each signed byte to 0..255, so %02x gives exactly two
                // digits: -1 becomes ff and 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
