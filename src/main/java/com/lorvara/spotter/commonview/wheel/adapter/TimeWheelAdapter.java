package com.lorvara.spotter.commonview.wheel.adapter;

import android.content.Context;

import com.lorvara.spotter.commonview.wheel.WheelAdapterBase;
import com.lorvara.spotter.commonview.wheel.WheelChangeListener;
import com.lorvara.spotter.commonview.wheel.WheelConfig;
import com.lorvara.spotter.commonview.wheel.WheelTime;
import com.lorvara.spotter.commonview.wheel.WheelView;

import java.util.Calendar;

/**
 * Fills five wheels with year, month, day, hour and minute. Years run from the config's minimum
 * to its maximum time (ten years either side of now without them), and the day wheel follows the
 * length of the chosen month.
 */
public class TimeWheelAdapter implements WheelChangeListener {
	Context context;
	WheelConfig config;
	WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
	int minYear, maxYear;

	public TimeWheelAdapter(Context context, WheelConfig config) {
		this.context = context;
		this.config = config;
		int now = Calendar.getInstance().get(Calendar.YEAR);
		minYear = config.minTime != null ? config.minTime.year : now - 10;
		maxYear = config.maxTime != null ? config.maxTime.year : now + 10;
	}

	public void bindWheels(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView minute) {
		yearWheel = year;
		monthWheel = month;
		dayWheel = day;
		hourWheel = hour;
		minuteWheel = minute;
		WheelTime start = config.defaultTime != null ? config.defaultTime : new WheelTime(System.currentTimeMillis());
		setup(yearWheel, minYear, maxYear, WheelTime.yearUnit, start.year);
		setup(monthWheel, 1, 12, WheelTime.monthUnit, start.month);
		setup(dayWheel, 1, daysInMonth(), WheelTime.dayUnit, start.day);
		setup(hourWheel, 0, 23, WheelTime.hourUnit, start.hour);
		setup(minuteWheel, 0, 59, WheelTime.minuteUnit, start.minute);
		yearWheel.addChangeListener(this);
		monthWheel.addChangeListener(this);
	}

	void setup(WheelView wheel, int min, int max, String unit, int value) {
		NumberAdapter adapter = new NumberAdapter(context, min, max, unit);
		adapter.setConfig(config);
		wheel.setViewAdapter(adapter);
		wheel.setCyclic(config.cyclic);
		wheel.setCurrentItem(value - min);
	}

	int daysInMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth() - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		// a new year or month keeps the day, cut to the month's length
		setup(dayWheel, 1, daysInMonth(), WheelTime.dayUnit, Math.min(getDay(), daysInMonth()));
	}

	int valueOf(WheelView wheel) {
		return ((NumberAdapter) wheel.getViewAdapter()).min + wheel.getCurrentItem();
	}

	public int getYear() {
		return valueOf(yearWheel);
	}

	public int getMonth() {
		return valueOf(monthWheel);
	}

	public int getDay() {
		return valueOf(dayWheel);
	}

	public int getHour() {
		return valueOf(hourWheel);
	}

	public int getMinute() {
		return valueOf(minuteWheel);
	}

	/**
	 * The numbers from min to max, two digits each, followed by the unit.
	 */
	static class NumberAdapter extends WheelAdapterBase {
		int min, max;
		String unit;

		NumberAdapter(Context context, int min, int max, String unit) {
			super(context);
			this.min = min;
			this.max = max;
			this.unit = unit == null ? "" : unit;
		}

		@Override
		public CharSequence getItemText(int index) {
			return index < 0 || index >= getItemCount() ? null : String.format("%02d", min + index) + unit;
		}

		@Override
		public int getItemCount() {
			return max - min + 1;
		}
	}
}
