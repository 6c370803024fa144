package com.lorvara.util;

import java.util.regex.Pattern;

/**
 * Checks on text typed by the user or read from the server.
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");

	/** Null, no text, or the text "null" that String.valueOf makes of a null (ParamModel's form fields). */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0 || "null".contentEquals(s);
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/** Not null and not only white space. */
	public static boolean isNotBlank(CharSequence s) {
		return s != null && s.toString().trim().length() > 0;
	}

	public static boolean hasText(CharSequence s) {
		return isNotBlank(s);
	}

	public static boolean hasContent(CharSequence s) {
		return isNotBlank(s);
	}

	/** A value the user filled in: not blank. */
	public static boolean isValid(CharSequence s) {
		return isNotBlank(s);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static boolean isValidEmail(String s) {
		return isEmail(s);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	public static boolean isUrl(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	/** Digits only. */
	public static boolean isNumeric(String s) {
		return isNotEmpty(s) && s.matches("\\d+");
	}

	/** An integer or decimal number, optionally negative. */
	public static boolean isNumber(String s) {
		return s != null && NUMBER.matcher(s.trim()).matches();
	}
}
