/*
 * Static helpers for display formatting and lenient parsing: character byte counts, file sizes,
 * counts, coordinates, distances, MD5 hex strings, URL encoding and list joining. The parse
 * methods return 0 instead of throwing on null, empty or malformed input, and trimDecimal builds
 * on parseDouble. formatFileSize and formatCount rely on format1Decimal, so they share its
 * rounding and its default-locale separator.
 */
package com.lorvara.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 模型之间转换和去类型的数据转换
 * 
 * 
 */
public class FormatUtil {
	public static String TAG = "DataConverter";

	/**
	 * Counts each char above 255 as 2 and every other char as 1, so "ab" plus one CJK char gives
	 * 4; a null text throws.
	 */
	public static int byteLength(String text) {
		int length = 0;

		int charLength = text.length();
		char word[] = text.toCharArray();

		for (int i = 0; i < charLength; i++) {

			if (word[i] > 255) {

				length += 2;
			} else {

				length++;
			}
		}

		return length;
	}

	/**
	 * Returns the lowercase 32-char hex of the MD5 digest, or an empty string if no digest can be
	 * created.
	 */
	public static String md5Hex(byte[] data) {
		final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		String result = "";

		try {

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);

			byte[] digest = messageDigest.digest();
			char[] out = new char[32];
			for (int i = 0, j = 0; i < 16; i++) {
				byte v = digest[i];
				// The high nibble comes first, so byte 0x3f becomes "3f".
				out[j++] = DIGITS_LOWER[(0xF0 & v) >>> 4];
				out[j++] = DIGITS_LOWER[0x0F & v];
			}
			result = new String(out);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sizes under 1024 bytes print as whole bytes. Under 1 MB they print as one-decimal KB, so
	 * 1536 gives 1.5KB. Anything larger prints as one-decimal MB, even above a gigabyte.
	 */
	public static String formatFileSize(long fileSize) {
		String fileSizeString = "";
		if (fileSize < 1024) {
			fileSizeString = fileSize + "B";
		} else if (fileSize / 1024 < 1024) {
			fileSizeString = format1Decimal(fileSize / 1024.0) + "KB";
		} else {
			fileSizeString = format1Decimal(fileSize / (1024.0 * 1024.0)) + "MB";
		}
		return fileSizeString;
	}

	/**
	 * Returns the rational DMS string and the hemisphere letter, with 0 counted as N or E. Minutes
	 * and seconds are truncated: longitude -122.25 gives "122/1,15/1,0/1" and "W".
	 */
	public static String[] toDms(double coord, boolean isLat) {
		String[] ret = new String[2];

		if (isLat) {
			if (coord < 0) {
				ret[1] = "S";
			} else {
				ret[1] = "N";
			}
		} else {
			if (coord < 0) {
				ret[1] = "W";
			} else {
				ret[1] = "E";
			}
		}
		coord = Math.abs(coord);
		int degree = (int) coord;
		double minutes = (coord - degree) * 60.0;
		int minute = (int) minutes;
		int second = (int) ((minutes - minute) * 60.0);
		// degrees, minutes and seconds as rationals, e.g. "13/1,34/1,59/1"
		ret[0] = degree + "/1," + minute + "/1," + second + "/1";
		return ret;
	}

	/**
	 * DecimalFormat rounds half-even and uses the default locale's separator, so 2.25 gives 2.2,
	 * and some locales print a comma.
	 */
	public static String format1Decimal(double value) {
		DecimalFormat fmt = new DecimalFormat("0.0");
		return fmt.format(value);
	}

	public static String format2Decimal(double value) {
		DecimalFormat fmt = new DecimalFormat("0.00");
		return fmt.format(value);
	}

	/**
	 * Keeps at most two decimals, truncated, and drops a trailing zero: "3.456" gives 3.45, "3.50"
	 * gives 3.5, "3.04" gives 3.04 and "3.001" gives 3.
	 */
	public static String trimDecimal(String source) {
		String ret;
		double number = parseDouble(source);
		int integer = (int) number;
		if (integer < number) {
			int decimal = (int) (BigDecimal.valueOf(number).multiply(BigDecimal.valueOf(100)).longValue() % 100);
			if (decimal >= 10) {
				if (decimal % 10 == 0) {
					ret = integer + "." + (decimal / 10);
				} else {
					ret = integer + "." + decimal;
				}
			} else if (decimal > 0) {
				ret = integer + ".0" + decimal;
			} else {
				ret = "" + integer;
			}
		} else {
			ret = "" + integer;
		}
		return ret;
	}

	/**
	 * Counts of 1000 or more use k: 2000 gives 2k, and 1250 gives 1.2k through half-even rounding.
	 */
	public static String formatCount(int originCount) {
		String ret = "";
		if (originCount < 1000) {
			ret = "" + originCount;
		} else if ((originCount % 1000) == 0) {
			ret = (originCount / 1000) + "k";
		} else {
			ret = format1Decimal(originCount / 1000.0) + "k";
		}
		return ret;
	}

	/**
	 * Returns 0 for null, empty or unparsable input, so a real 0 cannot be told apart from a
	 * failure.
	 */
	public static int parseInt(String string) {
		int value = 0;
		// 如果字符串不为空，且不为空串的话
		if (string == null || "".equals(string)) {
			return value;
		} else {
			try {
				value = Integer.parseInt(string);
			} catch (Exception e) {
			}
		}

		return value;
	}

	/**
	 * Uses the same 0 fallback as parseInt.
	 */
	public static long parseLong(String string) {
		long value = 0;
		// 如果字符串不为空，且不为空串的话
		if (string == null || "".equals(string)) {
			return value;
		} else {
			try {
				value = Long.parseLong(string);
			} catch (Exception e) {
			}
		}

		return value;
	}

	/**
	 * Uses the same 0 fallback as parseInt.
	 */
	public static double parseDouble(String string) {
		double value = 0;
		// 如果字符串不为空，且不为空串的话
		if (string == null || "".equals(string)) {
			return value;
		} else {
			try {
				value = Double.parseDouble(string);
			} catch (Exception e) {
			}
		}

		return value;
	}

	/**
	 * Null or empty input is returned unchanged; otherwise the text is UTF-8 form-encoded, where a
	 * space becomes +.
	 */
	public static String urlEncode(String original) {
		String value = null;
		// 如果字符串不为空，且不为空串的话
		if (original == null || "".equalsIgnoreCase(original)) {
			value = original;
		} else {
			try {
				value = URLEncoder.encode(original, "UTF-8");
			} catch (Exception e) {
			}
		}

		return value;
	}

	/**
	 * Null or empty input is returned unchanged; + decodes to a space.
	 */
	public static String urlDecode(String original) {
		String result = null;

		// 如果字符串不为空，且不为空串的话
		if (original == null || "".equalsIgnoreCase(original)) {
			result = original;
		} else {
			try {
				result = URLDecoder.decode(original, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private static double toRadians(double degrees) {
		return degrees * Math.PI / 180.0;
	}

	/**
	 * Haversine great-circle distance in meters on a sphere of the equatorial radius. One degree
	 * of longitude on the equator gives about 111319 m.
	 */
	public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double radius = 6378.137; // earth's equatorial radius (WGS-84), in km
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double dLng = toRadians(lng1) - toRadians(lng2);
		double sinDifLatSq = Math.pow(Math.sin((radLat1 - radLat2) / 2), 2);
		double a = Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2) + sinDifLatSq;
		double angle = Math.asin(Math.sqrt(a)) * 2;
		return radius * angle * 1000; // convert from km to m
	}

	/**
	 * Prints absolute values to three decimals with hemisphere letters, longitude first, using
	 * default-locale formatting.
	 */
	public static String formatCoordinates(double lat, double lng) {
		String result = "";
		if (lat > 0 && lng > 0) {
			result = "E:" + String.format("%.3f", lng) + "  N:" + String.format("%.3f", lat);
		} else if (lat < 0 && lng > 0) {
			result = "E:" + String.format("%.3f", lng) + "  S:" + String.format("%.3f", -lat);
		} else if (lat > 0 && lng < 0) {
			result = "W:" + String.format("%.3f", -lng) + "  N:" + String.format("%.3f", lat);
		} else if (lat < 0 && lng < 0) {
			result = "W:" + String.format("%.3f", -lng) + "  S:" + String.format("%.3f", -lat);
		}
		return result;
	}

	/**
	 * Wraps the comma-joined values in parentheses: [1,2] gives "(1,2)" and an empty list gives
	 * "()"; a null element throws when unboxed.
	 */
	public static String joinIntegers(List<Integer> ls) {
		String result = "(";
		int size = ls.size();
		for (int i = 0; i < size; i++) {
			result += Integer.toString(ls.get(i));
			if (i < size - 1) {
				result += ",";
			}
		}
		result += ")";
		return result;
	}

	/**
	 * 用,号隔开list中的string
	 */
	public static String joinStrings(List<String> ls) {
		// An empty list gives an empty string, and a null element appears as "null".
		String result = "";
		int size = ls.size();
		for (int i = 0; i < size; i++) {
			result += ls.get(i);
			if (i < size - 1) {
				result += ",";
			}
		}
		return result;
	}

	/**
	 * 对字符串进行MD5编码
	 * 
	 * 
	 * @param needCodeStr
	 *            需要进行编码的字符串
	 * 
	 * @return 编码后的字符串
	 */
	public static String md5(String needCodeStr) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is narrowed to its low 8 bits, so chars above 255 lose their high bits before
		// hashing.
		char[] c = needCodeStr.toCharArray();
		byte[] b = new byte[c.length];

		for (int i = 0; i < c.length; i++) {
			b[i] = (byte) c[i];
		}

		byte[] md = messageDigest.digest(b);
		StringBuffer md5Buffer = new StringBuffer();
		int digital;

		for (byte element : md) {
			digital = element;

			// Signed bytes are shifted into 0 to 255, and single digits get a leading zero, so
			// every byte gives two hex chars.
			if (digital < 0) {
				digital += 256;
			}

			if (digital < 16) {
				md5Buffer.append("0");
			}

			md5Buffer.append(Integer.toHexString(digital));
		}

		return md5Buffer.toString();
	}

	/**
	 * 对文件大小显示，转化成B,K,M,G
	 */
	public static String formatFileSizeShort(long size) {
		String size_str = "";
		if (size < 1024) {
			size_str = size + "B";
		} else if (size < 1024 * 1024) {
			// KB is truncated to whole units, so 1536 gives 1K. MB and GB keep up to two decimals
			// with a dot, and the Double round-trip appends ".0" to whole values, so exactly 2 MB
			// gives 2.0M.
			size_str = (int) (size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			size_str = Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(size / (1024.0 * 1024.0))) + "M";
		} else {
			size_str = Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(size / (1024.0 * 1024.0 * 1024.0))) + "G";
		}
		return size_str;
	}

	/**
	 * extcode 1:B换算成B 2:B换算成KB 3:b换算成MB 4:b换成换成GB
	 */
	public static double convertSize(long size, int extcode) {
		// Rounds to two decimals through a string round-trip, so 1536 with extcode 2 goes "1.50"
		// to 1.5. An unknown extcode or a parse failure gives 0.
		double size_double = 0;
		DecimalFormat df = new DecimalFormat("#.00");
		try {
			switch (extcode) {
			case 1:
				size_double = Double.valueOf(df.format(size));
				break;
			case 2:
				size_double = Double.valueOf(df.format((size / 1024.0)));
				break;
			case 3:
				size_double = Double.valueOf(df.format((size / (1024.0 * 1024.0))));
				break;
			case 4:
				size_double = Double.valueOf(df.format((size / (1024.0 * 1024.0 * 1024.0))));
				break;

			}
		} catch (Exception err) {
		}
		return size_double;
	}

}
