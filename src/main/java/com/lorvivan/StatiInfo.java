package com.lorvivan;

import java.util.ArrayList;

/**
 * One category of the account statistics: its name and code (see AccountInfo.getCateCodeStr),
 * its entries and their total.
 */
public class StatiInfo {
	String name;
	String cetgeCode;
	float nums;
	ArrayList<AccountInfo> childs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCetgeCode() {
		return cetgeCode;
	}

	public void setCetgeCode(String cetgeCode) {
		this.cetgeCode = cetgeCode;
	}

	public float getNums() {
		return nums;
	}

	public void setNums(float nums) {
		this.nums = nums;
	}

	public ArrayList<AccountInfo> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<AccountInfo> childs) {
		this.childs = childs;
	}
}
