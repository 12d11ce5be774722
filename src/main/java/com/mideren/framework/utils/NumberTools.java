package com.mideren.framework.utils;

/**
 *数值转换工具类
 */
public class NumberTools {

	/**
	 * 整数转byte
	 * @param value  整数
	 * @param digit  取的字节数
	 * @return byte[]
	 */
    public static byte[] intToByte(int value, int digit) {
        byte[] result = new byte[digit];

        for (int i = 0; i < digit; i++) {
            result[i] = (byte) ((value >>> (digit - i - 1) * 8) & 0xFF);
        }

        return result;
    }

    /**
     * byte转整数
     * @param value
     * @param digit
     * @return 整数
     */
    public static int byteToInt(byte[] value, int digit) {
        int result = 0;
        int length = value.length;
        for (int i = 0; i < length; i++) {
            result += ((value[i] & 0xFF) << ((length - i - 1) * 8));
        }

        return result;
    }

}
