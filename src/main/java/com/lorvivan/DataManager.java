/*
 * Holds process-wide session and account values as public static fields with no methods. Any class
 * reads and writes them directly, and a value lasts until it is reassigned or the process ends.
 */
package com.lorvivan;

import java.util.ArrayList;

/**
 * Fields keep Java defaults until set, with numbers at zero and references at null. The user id is
 * the exception: it starts at -1, the same value the logout path in AboutActivity writes to the
 * stored _uid.
 */
public class DataManager {
	//用户id
	public static int uid = -1;
	public static int data_c=0;
	public static int yunFilesNum;
	public static String account_emial;
	public static ArrayList<BookInfo> sharedBookList;
	public static ArrayList<DiaryInfo> sharedList;
	public static String could_folder;
	public static int recoveryMissSuccessCount;
	public static int recoveryMissFaileCount;
	
	public static String erroMsg;
	public static String name;
	public static String papers;
	public static String nick_name;
	public static String email;
	public static String alipay_sign;
	public static String en_os_key;
	public static String en_os_sk;
	public static String sk;
	public static String ky;
	public static long s_time;
	public static double money;
	public static String themes;
	public static int vip;
	public static int pay_mode;
	public static String pwd;
	public static long vip_vaild;
	public static long colud_db_memorySize;
	public static long yunMemorySize;
}
