/*
 * Returns the lowercase 32-character hex MD5 of a string's bytes in the platform default charset.
 * Null or empty input is returned unchanged, and an empty string is returned if MD5 is
 * unavailable.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密工具类
 */
public class MD5 {

	/**
	 * 计算字符串的MD5值（小写十六进制）
	 * 
	 * @param mdInfo
	 * @return md5
	 */
	public static String getMd5(String mdInfo) {
		if (TextUtils.isEmpty(mdInfo)) {
			return mdInfo;
		}
		MessageDigest md;
		String md5 = "";
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(mdInfo.getBytes());
			byte[] md5Bytes = md.digest();
			int val = 0;
			StringBuilder md5Builder = new StringBuilder("");
			for (byte b : md5Bytes) {
				val = b;
				// This turns the signed byte into 0..255; for example, -1 becomes 255 and prints
				// as "ff".
				if (val < 0) val += 256;
				// Values below 16 would give one hex digit, so a zero is added (10 gives "0a"),
				// keeping every byte at two characters.
				if (val < 16) {
					md5Builder.append("0");
				}
				md5Builder.append(Integer.toHexString(val));
			}
			md5 = md5Builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

}
