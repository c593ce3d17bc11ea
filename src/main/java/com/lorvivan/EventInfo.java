/*
 * Carries one to-do event's fields through plain getters and setters, with no checks. Range and
 * flag values are whatever the caller stores. The fields are package-private, so other classes in
 * com.lorvivan can access them directly.
 */
package com.lorvivan;

/**
 * One to-do event of table_event. em is the importance level (1..3); isTriggerRemind, isVibrate
 * and isBell are stored as 1 (on) or -1 (off).
 */
public class EventInfo {
	int id;
	String content;
	String remark;
	long date;
	int em;
	/**
	 * The reminder time is a separate field from the event's date, so each can be changed without
	 * touching the other.
	 */
	long remind_date;
	/**
	 * A new object holds 0 in each of these three flags, which is neither of the stored values 1
	 * or -1, until its setter runs.
	 */
	int isTriggerRemind;
	int isVibrate;
	int isBell;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getEm() {
		return em;
	}

	public void setEm(int em) {
		this.em = em;
	}

	public long getRemind_date() {
		return remind_date;
	}

	public void setRemind_date(long remind_date) {
		this.remind_date = remind_date;
	}

	public int getIsTriggerRemind() {
		return isTriggerRemind;
	}

	public void setIsTriggerRemind(int isTriggerRemind) {
		this.isTriggerRemind = isTriggerRemind;
	}

	public int getIsVibrate() {
		return isVibrate;
	}

	public void setIsVibrate(int isVibrate) {
		this.isVibrate = isVibrate;
	}

	public int getIsBell() {
		return isBell;
	}

	public void setIsBell(int isBell) {
		this.isBell = isBell;
	}
}
