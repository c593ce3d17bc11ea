/*
 * Mutable holder for one memorial day's id, text, date value and reminder type, each read and
 * written through its own getter and setter.
 */
package com.lorvivan;

/**
 * One memorial day of table_memorial_day; renmind_type is the stored _remind_type.
 */
public class MemorialDayInfo {
	int id;
	String content;
	long date;
	int renmind_type;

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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getRenmind_type() {
		return renmind_type;
	}

	public void setRenmind_type(int renmind_type) {
		this.renmind_type = renmind_type;
	}
}
