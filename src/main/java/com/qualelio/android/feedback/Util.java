/*
 * Feedback helpers: the context's package name, and encryption of a message into a single-line
 * Base64 string.
 */
package com.qualelio.android.feedback;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** DES/CBC/PKCS5Padding of message (UTF-8); the first 8 bytes of DES_KEY are key and IV; Base64. */
	public static String desEncryptCBC(String message) {
		try {
			byte[] key = GlobalVars.DES_KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"),
					new IvParameterSpec(key, 0, 8));
			// PKCS5 padding rounds the input up to the next multiple of 8 bytes; for example, 10
			// bytes become 16, which Base64 writes as 24 characters.
			byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a key shorter than 8 bytes rejected by SecretKeySpec, is
			// rethrown unchecked, so callers need no checked-exception handling.
			throw new IllegalStateException("DES encryption failed", e);
		}
	}
}
