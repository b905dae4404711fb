/*
 * Static text helpers: blank checks, phone number patterns, file extensions, phone masking,
 * lenient number parsing and formatting of times of day and distances.
 */
package com.lanreno.dd.util;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Eleven digits in all: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * An optional area code of 0 plus two or three digits with an optional hyphen, then a number
	 * of seven or eight digits.
	 */
	private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");

	/** null, 空串或只有空白都算空 */
	public static boolean isEmpty(CharSequence s) {
		// Whitespace-only text counts as empty, unlike a plain length check.
		return s == null || s.toString().trim().length() == 0;
	}

	/** 手机号: 1开头的11位数字 */
	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/** 固定电话: 可带区号(0开头3-4位, 可加"-"), 7-8位号码 */
	public static boolean isTelephone(String s) {
		return s != null && TELEPHONE.matcher(s).matches();
	}

	/** 文件扩展名(不含点), 没有时为空串 */
	public static String getExtention(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		// Uses the last dot: "a.tar.gz" gives "gz" and "a." gives an empty string; a dot in a
		// directory name also counts, so "dir.v1/file" gives "v1/file".
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** 隐藏手机号中间四位: 138****1234 */
	public static String replacePhoneWithStar(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		// Example: "13812345678" gives "138****5678"; characters 3 to 6 are replaced and
		// everything from index 7 on is kept, so a longer string keeps its extra tail.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	public static double strToDouble(String s, double defaultValue) {
		try {
			// A null, blank or malformed string is caught and yields defaultValue.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int strToInteger(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** 一天中的分钟数转成 HH:mm */
	public static String timeToTimeString(int minutes) {
		// Example: 570 gives "09:30"; values of 1440 or more give hours past 23.
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/** 距离(米): 不到1公里显示米, 否则显示公里 */
	public static String getDistanceStr(double meters) {
		if (meters < 1000) {
			// Meters are truncated, not rounded, so 999.9 gives "999m".
			return (int) meters + "m";
		}
		// One decimal place: 1234 gives "1.2km".
		return new DecimalFormat("0.0").format(meters / 1000) + "km";
	}
}
