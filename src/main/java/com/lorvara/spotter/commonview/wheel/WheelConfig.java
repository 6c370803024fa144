package com.lorvara.spotter.commonview.wheel;

/**
 * Look and range of the picker wheels, set through the pickers' builders.
 */
public class WheelConfig implements java.io.Serializable {
	/** band behind the selected row */
	public int primaryColor = 0xffeeeeee;
	/** text of the other rows */
	public int secondaryColor = 0xffb9b9b9;
	/** text of the selected row */
	public int titleColor = 0xff4a4a4a;
	public int cancelColor = 0xff9b9b9b;
	public int confirmColor = 0xff4a4a4a;
	public int titleBackground = 0xffffffff;
	public boolean cyclic = true;
	public WheelTime minTime;
	public WheelTime maxTime;
	public WheelTime defaultTime;
}
