/*
 * Derives key bytes from a string by normalising it to 12 characters and appending 12 characters
 * chosen from KEY_CHARS.
 */
package com.mideren.framework.security;

public class MasterKey {
	public static final char[] KEY_CHARS = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L',
			'D', 'E', 'R', '_', 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E',
			'H', 'O', 'L', 'D', 'E', 'R', '_' };

	public static byte[] getMasterKey(String str) {
		str = fillLen(str);
		StringBuilder sb = new StringBuilder(str);
		String striv = str.substring(0, 12);
		// map each of the first 12 chars to an index into KEY_CHARS and append that char
		for (int i = 0; i < striv.length(); i++) {
			String temp = striv.substring(i, i + 1);
			// Digits index directly, a to e give 10 to 14 and x gives 15; any other character
			// makes parseInt throw. Example: "123" becomes "123888888888" plus KEY_CHARS[1], [2],
			// [3] and nine KEY_CHARS[8], 24 characters.
			if ("a".endsWith(temp)) {
				temp = "10";
			}
			if ("b".endsWith(temp)) {
				temp = "11";
			}
			if ("c".endsWith(temp)) {
				temp = "12";
			}
			if ("d".endsWith(temp)) {
				temp = "13";
			}
			if ("e".endsWith(temp)) {
				temp = "14";
			}
			if ("x".endsWith(temp)) {
				temp = "15";
			}
			int temp2 = Integer.parseInt(temp);
			sb.append(String.valueOf(KEY_CHARS[temp2]));
		}

		return sb.toString().getBytes();
	}

	private static String fillLen(String str) {
		// Short input is padded with '8', and longer input is cut to its first 12 characters.
		while (str.length() < 12) {
			str = str + "8";
		}
		str = str.substring(0, 12);
		return str;
	}
}
