package com.lorvivan;

import java.util.ArrayList;

/**
 * One day window [s_date, e_date] of the yearly account view with the entries in it.
 */
public class AccountDayEntiy {
	long s_date;
	long e_date;
	public ArrayList<AccountInfo> info;

	public long getS_date() {
		return s_date;
	}

	public void setS_date(long s_date) {
		this.s_date = s_date;
	}

	public long getE_date() {
		return e_date;
	}

	public void setE_date(long e_date) {
		this.e_date = e_date;
	}
}
