/*
 * Wraps the JDK Base64 codec so that any failure is logged and returned as null instead of thrown.
 */
package com.mideren.framework.security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Base64 {
	private static Log log = LogFactory.getLog(Base64.class);

	public static String encodeBase64(byte[] byteArray) {
		String base64String = null;
		try {
			base64String = java.util.Base64.getEncoder().encodeToString(byteArray);
		} catch (Exception e) {
			log.error(e, e);
		}
		return base64String;
	}

	public static byte[] decodeBase64(String base64String) {
		byte[] byteArray = null;
		try {
			// The MIME decoder skips line separators and other characters outside the Base64
			// alphabet, so line-wrapped input still decodes.
			byteArray = java.util.Base64.getMimeDecoder().decode(base64String);
		} catch (Exception e) {
			log.error(e, e);
		}
		return byteArray;
	}

	public static void main(String[] arg) {
		String text = "11212121212中国";
		// Both sides of the round trip use the platform default charset.
		String encoded = encodeBase64(text.getBytes());
		System.out.println(encoded);
		String decoded = new String(decodeBase64(encoded));
		System.out.println(decoded);
	}
}
