package com.zenroro.idiary;

public class MyCallBack {

	/**
	 * 普通回调函数接口 无参 无返回
	 */
	public interface CallBack {
		public void callBack();
	}

	/**
	 * 自定义long callback
	 */
	public interface MyCallBackLong {
		public void callBacklong(long l);
	}

}
