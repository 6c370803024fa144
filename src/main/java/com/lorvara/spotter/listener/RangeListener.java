/*
 * Asks whether a range may change to given minimum and maximum.
 */
package com.lorvara.spotter.listener;

public interface RangeListener {

    boolean canChange(int minValue, int maxValue);
}
