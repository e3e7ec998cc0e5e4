package cn.weltalin.asxhl2007.uiframework.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密相关的工具
 * 
 */
public class MD5 {

	/**
	 * 对输入的数据数组进行MD5加密，不进行hex编码
	 * 
	 * @param data
	 *            要加密的数据
	 * @return MD5加密后的字节数组
	 */
	public static byte[] encrypt(byte[] data) {
		byte[] result = null;
		try {
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.update(data);
			// Returns null if MD5 is unavailable, and toHexString would then throw.
			result = alg.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 对输入的数据数组进行MD5加密并以指定的分隔符分隔
	 * 
	 * @param data
	 *            要加密的数据
	 * @param separator
	 *            一般统一使用空字符串""
	 * @return MD5加密后hex编码的字符串
	 */
	public static String encrypt(byte[] data, String separator) {
		return toHexString(encrypt(data), separator);
	}

	/**
	 * 把字节数组用指定字符分割成一个字符串
	 * 
	 * @param b
	 *            要转换的字节数组
	 * @param separator
	 *            每个字节后追加的分隔符
	 * @return hex编码的字符串
	 */
	public static String toHexString(byte[] b, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte aB : b) {
			sb.append(String.format("%02x", 0xFF & aB)).append(separator);
		}
		return sb.toString();
	}

}
