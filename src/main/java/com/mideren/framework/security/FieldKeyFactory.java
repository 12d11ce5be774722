/*
 * Encrypts and decrypts string values with key bytes that MasterKey derives from a caller string,
 * carrying the ciphertext as Base64 text; both directions need the same key string.
 */
package com.mideren.framework.security;

public class FieldKeyFactory {
	public static String encrypt(String key,String value) {
		byte[] masterKey = MasterKey.getMasterKey(key);
		byte[] valueByte = value.getBytes();
		return Base64.encodeBase64(Des.encrypt3DES(masterKey,
				valueByte));
	}

	public static String decrypt(String key,String value) {
		byte[] masterKey = MasterKey.getMasterKey(key);
		byte[] valueByte = Base64.decodeBase64(value);
		byte[] decryptValue = Des.decrypt3DES(masterKey, valueByte);
		return new String(decryptValue);
	}
}
