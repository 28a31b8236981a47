/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding and the same constant bytes as
 * both key and IV. The ciphertext travels as Base64 text without line wraps.
 */
package com.jallalin.cyrpt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（CBC，PKCS5 填充，Base64 文本）：全局变量文件 d.dat 与上报数据
 *
 */
public class DES {
	private static final byte[] KEY = "JALLALIN".getBytes();

	/**
	 * A new Cipher is made for each call, so the static methods share no cipher state between
	 * threads.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
		return cipher;
	}

	public static String encryptDES(String text) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, for example null text, returns an empty string instead of throwing.
			return "";
		}
	}

	/**
	 * 解密，不是加密文本时返回空串
	 */
	public static String decryptDES(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// Bad Base64, bad padding or null text all give an empty string, so a failure looks
			// the same as an encrypted empty string.
			return "";
		}
	}
}
