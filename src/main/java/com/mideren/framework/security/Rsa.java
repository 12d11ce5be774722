/*
 * Encrypts and decrypts with RSA using PKCS#1 v1.5 padding and generates 1024-bit key pairs; every
 * method logs a failure and returns null.
 */
package com.mideren.framework.security;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Rsa {
	private static Log log = LogFactory.getLog(Rsa.class);

	public static byte[] encryptRsa(byte[] bytes, Key pk) {
		Cipher cipher = null;
		byte[] retdata = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			// One doFinal handles one block: with a 1024-bit key the input may hold at most 117
			// bytes, and longer input fails and returns null.
			retdata = cipher.doFinal(bytes);
		} catch (Exception e) {
			log.error("encrypt with rsa error:" + e, e);
		}
		return retdata;
	}

	public static byte[] decryptRsa(byte[] bytes, Key pk) {
		Cipher cipher = null;
		byte[] retdata = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// Either key of a pair may be passed, as long as it is the counterpart of the key used
			// to encrypt.
			cipher.init(Cipher.DECRYPT_MODE, pk);
			retdata = cipher.doFinal(bytes);
		} catch (Exception e) {
			log.error("decrypt with rsa error:" + e, e);
		}
		return retdata;
	}

	public static KeyPair getKeyPair() {
		KeyPairGenerator keyGen = null;
		KeyPair key = null;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(1024);
			key = keyGen.generateKeyPair();
		} catch (Exception e) {
			log.error("get key pair for ras error:" + e, e);
		}
		return key;
	}

}
