/*
 * Pairs each module type with a fixed display label, so an item can be built from either side and
 * the other field is filled in by the same five-way mapping. The isEnter flag is plain state that
 * only its accessors set and read.
 */
package com.lorvivan;

import com.zenroro.idiary.MyModule;

public class CustomeItem {
	MyModule.TYPE type;

	String name;
	
    boolean isEnter;

	/**
	 * Maps a label to its type by exact match. Any label outside the five known ones throws, and a
	 * null name fails earlier, in equals.
	 */
	public CustomeItem(String name) throws Exception {
		super();
		this.name = name;

		if (this.name.equals("时间轴"))
			type = MyModule.TYPE.TIMELINE;
		else if (this.name.equals("待办事项"))
			type = MyModule.TYPE.EVENT;
		else if (this.name.equals("记账"))
			type = MyModule.TYPE.ACCOUNT;
		else if (this.name.equals("日历"))
			type = MyModule.TYPE.CALENDER;
		else if (this.name.equals("本本"))
			type = MyModule.TYPE.BOOK;
		else
			throw new Exception("非法自定义名称");
	}

	/**
	 * The reverse mapping; a type with no case here leaves name null.
	 */
	public CustomeItem(MyModule.TYPE type) {
		super();
		this.type = type;
		switch (this.type) {

		case TIMELINE:
			name = "时间轴";
			break;

		case EVENT:
			name = "待办事项";
			break;
		case ACCOUNT:
			name = "记账";
			break;

		case CALENDER:
			name = "日历";
			break;

		case BOOK:
			name = "本本";
			break;

		default:
			break;
		}
	}

	public MyModule.TYPE getType() {
		return type;
	}

	public void setType(MyModule.TYPE type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnter() {
		return isEnter;
	}

	public void setEnter(boolean isEnter) {
		this.isEnter = isEnter;
	}
}
