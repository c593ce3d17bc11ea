package com.lorvivan;

import java.io.Serializable;

/**
 * One entry of table_account. type 1 is an expense, anything else income; data is the entry's
 * time. category is either a built-in code "one@#@two" (see AccountCategoryHelper) or the plain
 * name of a custom category. pics holds picture file names, each followed by "@#@".
 */
public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	int type;
	float num;
	String category;
	long data;
	String remark;
	int account_book_id;
	String pics;

	String cateStr;
	String cateCodeStr;
	String displayStr;

	/**
	 * Resolves category into cateStr (the second-level or custom name), cateCodeStr (the code of
	 * a built-in category, null for a custom one) and displayStr ("一级>二级" or the custom name).
	 */
	public void lazyLoadDisplayData() {
		cateStr = category == null ? "" : category;
		cateCodeStr = null;
		displayStr = cateStr;
		if (cateStr.contains("@#@")) {
			String[] cs = cateStr.split("@#@");
			try {
				int one = Integer.parseInt(cs[0]);
				int two = Integer.parseInt(cs[1]);
				String[] categ1 = type == 1 ? AccountCategoryHelper.OUT_CATEG1 : AccountCategoryHelper.IN_CATEG1;
				String[][] categ2 = type == 1 ? AccountCategoryHelper.OUT_CATEG2 : AccountCategoryHelper.IN_CATEG2;
				cateCodeStr = category;
				cateStr = categ2[one][two];
				displayStr = categ1[one] + ">" + cateStr;
			} catch (Exception e) {
				// A code outside the tables is shown as stored.
			}
		}
	}

	public String getCateStr() {
		return cateStr;
	}

	public String getCateCodeStr() {
		return cateCodeStr;
	}

	public String getDisplayStr() {
		return displayStr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getNum() {
		return num;
	}

	public void setNum(float num) {
		this.num = num;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getAccount_book_id() {
		return account_book_id;
	}

	public void setAccount_book_id(int account_book_id) {
		this.account_book_id = account_book_id;
	}

	/** Rows from before the _pics column read back as "" (no pictures). */
	public String getPics() {
		return pics == null ? "" : pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}
}
