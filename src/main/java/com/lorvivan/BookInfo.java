package com.lorvivan;

/**
 * One diary book of table_diary_book. isHide and no_em are 0/1 flags; an empty pwd means no
 * password. count (entries in the book) is filled in memory by ModuleBooks.
 */
public class BookInfo {
	int id;
	String name;
	int bg_index;
	String pwd;
	int isHide;
	int no_em;
	int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBg_index() {
		return bg_index;
	}

	public void setBg_index(int bg_index) {
		this.bg_index = bg_index;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

	public int getNo_em() {
		return no_em;
	}

	public void setNo_em(int no_em) {
		this.no_em = no_em;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
