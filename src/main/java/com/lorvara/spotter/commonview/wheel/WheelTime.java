package com.lorvara.spotter.commonview.wheel;

import java.util.Calendar;

/**
 * A moment split into the fields the time wheels show; month is 1-based. The units are shared
 * by every time picker.
 */
public class WheelTime implements java.io.Serializable {
	public static String yearUnit = "";
	public static String monthUnit = "";
	public static String dayUnit = "";
	public static String hourUnit = "";
	public static String minuteUnit = "";

	public int year, month, day, hour, minute;

	public WheelTime(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}
}
