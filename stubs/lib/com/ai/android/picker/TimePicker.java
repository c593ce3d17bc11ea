// Stand-in for the picker widget library: the platform time picker set and read the way the app calls it.
package com.ai.android.picker;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

	public TimePicker(Context context) {
		super(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIs24Hour(boolean is24Hour) {
		setIs24HourView(is24Hour);
	}

	public void setCalendar(Calendar calendar) {
		setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public int getHourOfDay() {
		return getCurrentHour();
	}
}
