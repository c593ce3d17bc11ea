package com.lorvivan;

/**
 * One day of the account list: its date and the day's income and expense totals.
 */
public class AccountDayGroupEntiy {
	long date;
	float in;
	float out;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public float getIn() {
		return in;
	}

	public void setIn(float in) {
		this.in = in;
	}

	public float getOut() {
		return out;
	}

	public void setOut(float out) {
		this.out = out;
	}
}
