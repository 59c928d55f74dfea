/*
 * Encrypts a UTF-8 string with DES in CBC mode with PKCS5 padding and returns it as single-line
 * Base64; the same KEY bytes serve as both key and IV, so identical input always gives identical
 * output.
 */
package com.caldemex.tiennews.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密链接里的 uk 参数：DES/CBC/PKCS5Padding，密钥和向量都是 KEY，UTF-8 明文，结果为 Base64(不换行)
 */
public class DESTools {

	private static final String KEY = "tznews18";

	public static String encode(String data) throws Exception {
		byte[] key = KEY.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// IvParameterSpec takes all of KEY's bytes while DES needs an 8-byte IV, so KEY must
		// encode to exactly 8 UTF-8 bytes or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
				new IvParameterSpec(key));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
