/*
 * One timetable row: a stop name, its times in each direction and a selection flag. The
 * constructor keeps the given arrays as they are.
 */
package com.telvavio.delhidtcbus;

public class StopObject {
	public String stop;
	public String[] allTimes;
	public String[] inverseTimes;
	public boolean isSelected;

	public StopObject(String stop, String[] allTimes, String[] inverseTimes, boolean isSelected) {
		this.stop = stop;
		this.allTimes = allTimes;
		this.inverseTimes = inverseTimes;
		this.isSelected = isSelected;
	}
}
