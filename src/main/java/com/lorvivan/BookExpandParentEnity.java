package com.lorvivan;

/**
 * A month group of a book's timeline view: key is the yyyyMM number, date_str its label, count
 * the entries in it.
 */
public class BookExpandParentEnity {
	Integer key;
	String date_str;
	int count;

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public String getDate_str() {
		return date_str;
	}

	public void setDate_str(String date_str) {
		this.date_str = date_str;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
