package com.lorvivan;

/**
 * A named day mark of the calendar, kept as JSON {"type","day","name"} in the
 * "_key_calendar_event" setting.
 */
public class CalendarEventInfo {
	int type;
	int day;
	String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
