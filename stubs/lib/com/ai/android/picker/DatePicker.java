// Stand-in for the picker widget library: the platform date picker set and read the way the app calls it.
package com.ai.android.picker;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalendar(Calendar calendar) {
		updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Day of the month; getMonth() stays 0-based as on the platform. */
	public int getDay() {
		return getDayOfMonth();
	}
}
