/*
 * Encrypts or decrypts bytes with Triple DES; both directions go through doFinal, which builds a
 * new Cipher per call and, on any failure such as a key of the wrong length, logs it and returns
 * null instead of throwing.
 */
package com.mideren.framework.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 3DES (DESede) with a 24-byte key
 */
public class Des {
	private static Log log = LogFactory.getLog(Des.class);

	public static byte[] encrypt3DES(byte[] key, byte[] data) {
		return doFinal(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt3DES(byte[] key, byte[] data) {
		return doFinal(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] doFinal(int mode, byte[] key, byte[] data) {
		byte[] retdata = null;
		try {
			// Algorithm name alone, so mode and padding are the provider's defaults.
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			retdata = cipher.doFinal(data);
		} catch (Exception e) {
			log.error("3des error:" + e, e);
		}
		return retdata;
	}
}
