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
			byteArray = java.util.Base64.getMimeDecoder().decode(base64String);
		} catch (Exception e) {
			log.error(e, e);
		}
		return byteArray;
	}

	public static void main(String[] arg) {
		String tt = "11212121212中国";
		String ttt = encodeBase64(tt.getBytes());
		System.out.println(ttt);
		String tttt = new String(decodeBase64(ttt));
		System.out.println(tttt);
	}
}
