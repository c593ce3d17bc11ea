package com.lorvivan;

/**
 * One month [s_date, e_data] of the yearly account view with its income, expense and balance.
 */
public class AccountMonthGroupEntiy {
	long s_date;
	long e_data;
	float in;
	float out;
	float balance;

	public long getS_date() {
		return s_date;
	}

	public void setS_date(long s_date) {
		this.s_date = s_date;
	}

	public long getE_data() {
		return e_data;
	}

	public void setE_data(long e_data) {
		this.e_data = e_data;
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

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}
}
