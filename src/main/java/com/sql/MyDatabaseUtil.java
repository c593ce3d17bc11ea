/*
 * Stores and reads the app's diaries, memorial days, calendar events, bookkeeping entries, diary
 * books, account books and key/value settings in the Android SQLite file my.db, at schema version
 * 7. A caller builds the object with a Context and calls open(), which lets the nested helper
 * create or upgrade the tables. After that, every insert, fetch, update and delete method runs on
 * one shared SQLiteDatabase handle until close(). Some fetch methods return raw Cursors that the
 * caller must close. The others pass the cursor to a private decode method, which maps each row
 * into an info object and closes the cursor. A diary points to its book through _type, and book 1
 * also owns diaries whose _type is NULL.
 */
package com.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvivan.AccountInfo;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.lorvivan.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseUtil
{
	
	public static final String DB_NAME = "my.db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open(), passing the
	 * stored number as oldVersion. The switch in onUpgrade then needs a case for the previous
	 * value, and handleIOSVersion writes the new number into t_version.
	 */
	private static final int DB_VERSION = 7;
	
	/*** 表名 **/

	public static final String TABLE_DIARY = "table_diary"; // 日记表
	public static final String TABLE_MEMROIAL_DAY = "table_memorial_day"; // 纪念日表
	public static final String TABLE_EVENT = "table_event"; // 日历事件表
	public static final String TABLE_ACCOUNT = "table_account"; // 非凡记账
	public static final String TABLE_DIARY_BOOK = "table_diary_book";// 日记本
	public static final String TABLE_SETTING = "table_setting";// 设置表
	public static final String TABLE_ACCOUNT_BOOK = "table_account_book";// 非凡记账 账本表;

	/**
	 * Every table created here has this as its primary key. Because it is declared INTEGER PRIMARY
	 * KEY it is the SQLite rowid, so the value an insert method returns is the new row's _id.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_CONTENT = "_content";
	public static final String KEY_DATE = "_date";

	/** 日记表字段 **/
	public static final String KEY_TYPE = "_type"; // 日记本 类型
	public static final String KEY_TITLE = "_title";
	public static final String KEY_WEATHER = "_weather";
	public static final String KEY_EMOTION = "_emotion";
	public static final String KEY_PICS = "_pics";
	public static final String KEY_PAPER = "_paper";
	public static final String KEY_COLOR = "_color";
	public static final String KEY_TEXT_SIZE = "_text_size";
	public static final String KEY_TAG = "_tag";
	public static final String KEY_BASE_COLUMN_1 = "_base_column_1";
	public static final String KEY_BASE_COLUMN_2 = "_base_column_2";
	public static final String KEY_BASE_COLUMN_3 = "_base_column_3";

	/** 纪念日表字段 **/
	public static final String KEY_MEMROIAL_CONTENT = KEY_CONTENT;
	public static final String KEY_MEMROIAL_DATE = KEY_DATE;
	public static final String KEY_MEMROIAL_REMIND_TYPE = "_remind_type";
	public static final int MEMROIAL_DAY_BASE_ID = 100000000;// 纪念日ID 基数

	/** 事件表字段 **/
	public static final String KEY_EVENT_CONTENT = KEY_CONTENT;
	public static final String KEY_EVENT_REMARK = "_remark";
	public static final String KEY_EVENT_DATE = KEY_DATE;
	public static final String KEY_EVENT_EM = "_em"; // 是否重要
	public static final String KEY_EVENT_TOP = "_top"; // 是否置顶
	public static final String KEY_EVENT_REMIND_OPEN = "_remind_open";// 是否打开提醒 -1 ---->
																		// 关闭 ,
																		// 1---->开启提醒
	public static final String KEY_EVENT_REMIND_DATE = "_remind_date";// 提醒时间
	public static final String KEY_EVENT_REMIND_VIBRATE = "_remind_vibrate";// 是否振动
																			// -1
																			// ---->
																			// 关闭
																			// ,
																			// 1---->开启提醒
	public static final String KEY_EVENT_REMIND_BELL = "_remind_bell";// 是否响铃-1
																		// ---->
																		// 关闭
																		// ,
																		// 1---->开启提醒
	public static final String KEY_EVENT_REMIND_BELL_SRC = "_remind_bell_src";// 响铃音乐

	/** 记账表字段 **/
	public static final String KEY_ACCOUNT_BOOK = "_account_book";// 账本 id
	/**
	 * This is the same _type column name that holds the book id in the diary table. In the account
	 * table it holds the entry type, which fetchAccountEntiyInTimeByTpye filters on.
	 */
	public static final String KEY_ACCOUNT_TYPE = KEY_TYPE; // 记账类型
	public static final String KEY_ACCOUNT_NUM = "_num"; // 数目
	public static final String KEY_ACCOUNT_CATEGORY = "_category"; // 分类
	public static final String KEY_ACCOUNT_DATE = KEY_DATE;// 日期
	/**
	 * This has the same text as KEY_EVENT_REMARK. The two never clash because each lives in its
	 * own table.
	 */
	public static final String KEY_ACCOUNT_REMARK = "_remark"; // 备注
	public static final String KEY_ACCOUNT_PICS = "_pics"; // 图片
	/** 账本表字段 **/
	public static final String KEY_ACCOUNT_BOOK_NAME = "_name";// 记账本名称
	public static final String KEY_ACCOUNT_BOOK_BG = "_bg";// 记账本封面

	/** 日记本表字段 **/

	public static final String KEY_BOOK_NAME = "_book_name";// 日记本名称
	public static final String KEY_BOOK_BG = "_book_bg";// 日记本封面
	public static final String KEY_BOOK_HIDE = "_book_hide";// 日记本是否隐藏
	public static final String KEY_BOOK_NO_EW = "_book_no_ew";// 禁止本本天气
	public static final String KEY_BOOK_PWD = "_book_pwd";// 日记本密码

	/** 设置表字段 **/
	public static final String KEY_SETTING_VALUE = "_value";
	/**
	 * Setting rows are plain key/value pairs. Through addOrUpdateValue a key gets a second row
	 * only if one was written some other way, because an existing key is always updated rather
	 * than inserted.
	 */
	public static final String KEY_SETTING_KEY = "_key";
	public static final String SETTING_KEY_HOME_CUSTOME = "_key_home_custome";// 自定义
																				// 主页
																				// 快捷键
																				// 显示
																				// 标记
	public static final String SETTING_KEY_DEFAULT_TEXT_FONT = "_key_default_text_font";// 默认字体
	public static final String SETTING_KEY_BOOK_DEFAULT_OPEN = "_key_book_default_open";// 默认打开帐本
	public static final String SETTING_KEY_BOOKS_SORT = "_key_books_sort";// 帐本
																			// 显示
																			// 顺序
																			// 标签
	public static final String SETTING_KEY_ACCOUNT_CATGE = "_key_account_catge";// 非凡记账
																				// 分类
																				// 标签
	public static final String SETTING_KEY_BOOK_TOP = "_key_boook_top";// 非凡记账
																		// 记录，置顶的月份
	public static final String SETTING_KEY_BOOK_EXPAND = "_key_boook_expand";// 非凡记账
																				// 记录，扩展的月份
	public static final String SETTING_KEY_CALENDAR_EVENT = "_key_calendar_event";// 导航日历
																					// 栏
																					// 有日记的日期
	public static final String SETTING_KEY_DEFAULT_PAPER = "_key_deafult_paper";// 默认日记
																					// 背景
	public static final String SETTING_KEY_EMOTONS = "_key_emotions";// 心情标签
	public static final String SETTING_KEY_TAGS = "_key_tags";// 日记 标签标签

	/** 闹钟类型 **/

	public static final int KEY_ALARM_TYPE_EVENT = 1;
	public static final int KEY_ALARM_TYPE_MEMROIAL_DAY = 2;
	public static final String KEY_ALARM_TYPE = "alarm_type";

	/** 数据库 切割标记 **/
	public static final String MY_SPRITER = "@#@";

	/**
	 * Kept only so open() can build a new DatabaseHelper with it.
	 */
	private Context mContext;
	/**
	 * This stays null until open() has run. Every data method dereferences it, so open() must come
	 * before any of them.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Replaced on each open(). close() goes through this helper, which also closes the handle it
	 * returned.
	 */
	private DatabaseHelper mDatabaseHelper = null;

	public MyDatabaseUtil(Context ctx)
	{
		this.mContext = ctx;
	}

	/**
	 * SQLiteOpenHelper compares the version stored in the file with DB_VERSION when
	 * getWritableDatabase runs. It calls onCreate for a new file, onUpgrade when the stored
	 * version is lower, and onDowngrade when it is higher.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Each statement uses CREATE TABLE IF NOT EXISTS. The same strings can therefore run
			// again from onUpgrade without failing on tables that already exist.
			db.execSQL(CREATE_TABLE_DIARY);
			db.execSQL(CREATE_TABLE_MEMORIAL);
			db.execSQL(CREATE_TABLE_EVENT);
			db.execSQL(CREATE_TABLE_ACCOUNT);
			db.execSQL(CREATE_TABLE_DIARY_BOOK);
			db.execSQL(CREATE_TABLE_SETTING);
			db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
			
			
			
			System.out.println(" ==================  onCreate(SQLiteDatabase db)");
			try {
				// handleIOSVersion swallows its own errors, so a failure there never stops
				// onCreate from completing the table setup above.
				this.handleIOSVersion(db);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		
		
			
			/**
			 * Keeps a side table t_version whose _v column holds the current DB_VERSION. It is
			 * called from both onCreate and onUpgrade, so the value follows every version change.
			 * Any SQL error is caught and dropped.
			 */
			void handleIOSVersion(SQLiteDatabase db) {
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS t_version(_id INTEGER PRIMARY KEY AUTOINCREMENT, _v INTEGER)");
					// Clearing the table before inserting leaves exactly one row. Without it, each
					// upgrade would add another row holding the new number.
					db.execSQL("DELETE FROM t_version");
					// The version is joined into the SQL as a bare number, giving for example
					// "INSERT INTO t_version (_v) values (7)".
					final String sql = "INSERT INTO t_version (_v) values (" + DB_VERSION +")";
					db.execSQL(sql);
				} catch (Exception e) {}
			}

		/** 创建日记数据库表 **/
		private static final String CREATE_TABLE_DIARY = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_DIARY
				+ "("

				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_TYPE
				+ " INTEGER,"
				+ KEY_DATE
				+ " INTEGER,"
				+ KEY_TITLE
				+ " TEXT,"
				+ KEY_WEATHER
				+ " TEXT,"
				+ KEY_EMOTION
				+ " TEXT,"

				+ KEY_CONTENT
				+ " TEXT,"
				+ KEY_PICS
				+ " TEXT,"
				+ KEY_PAPER
				+ " TEXT, "

				+ KEY_COLOR
				+ " TEXT, "
				+ KEY_TEXT_SIZE
				+ " INTEGER, "
				+ KEY_TAG
				+ " TEXT, "

				+ KEY_BASE_COLUMN_1
				+ " TEXT, "
				+ KEY_BASE_COLUMN_2
				+ " TEXT,"
				+ KEY_BASE_COLUMN_3 + " TEXT)";

		/** 建立纪念日数据库表 **/
		private static final String CREATE_TABLE_MEMORIAL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_MEMROIAL_DAY
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_MEMROIAL_CONTENT
				+ " TEXT,"
				+ KEY_MEMROIAL_DATE
				+ " INTEGER,"
				+ KEY_MEMROIAL_REMIND_TYPE + " INTEGER)";

		/** 建立日历事件表 **/
		private static final String CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_EVENT
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_TYPE
				+ " INTEGER,"
				+ KEY_EVENT_CONTENT
				+ " TEXT,"
				+ KEY_EVENT_REMARK
				+ " TEXT,"
				+ KEY_EVENT_DATE
				+ " INTEGER,"
				+ KEY_EVENT_EM
				+ " INTEGER,"
				+ KEY_EVENT_TOP
				+ " INTEGER,"
				+KEY_EVENT_REMIND_OPEN
				+" INTEGER,"
				+KEY_EVENT_REMIND_DATE
				+" INTEGER,"
				+KEY_EVENT_REMIND_VIBRATE
				+" INTEGER,"
				+KEY_EVENT_REMIND_BELL
				+" INTEGER,"
				+KEY_EVENT_REMIND_BELL_SRC
				+" TEXT,"
				+KEY_BASE_COLUMN_1
				+" TEXT, " 
				+KEY_BASE_COLUMN_2
				+" TEXT,"
				+KEY_BASE_COLUMN_3 + " TEXT)";
				
		/** 建立非凡记账表 **/
		private static final String CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_ACCOUNT
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_ACCOUNT_BOOK
				+ " INTEGER default 1,"
				+ KEY_TYPE
				+ " INTEGER,"
				+ KEY_ACCOUNT_CATEGORY
				+ " TEXT,"
				+ KEY_ACCOUNT_NUM
				+ " REAL,"
				+ KEY_ACCOUNT_DATE
				+ " INTEGER,"
				+ KEY_ACCOUNT_REMARK
				+ " TEXT,"
				+ KEY_PICS + " TEXT)";
	
			
			/** 账本表**/
		private static final String CREATE_TABLE_ACCOUNT_BOOK = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_ACCOUNT_BOOK
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_ACCOUNT_BOOK_NAME
				+ " TEXT,"
				+ KEY_ACCOUNT_BOOK_BG
				+ " TEXT"
				+ ")";

		
		/** 日记本 **/
		private static final String CREATE_TABLE_DIARY_BOOK = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_DIARY_BOOK
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_BOOK_NAME
				+ " TEXT,"
				+ KEY_BOOK_BG
				+ " INTEGER,"
				+ KEY_BOOK_HIDE
				+ " INTEGER,"
				+ KEY_BOOK_NO_EW
				+ " INTEGER,"
				+ KEY_BOOK_PWD + " TEXT)";

		/** 设置表 **/
		private static final String CREATE_TABLE_SETTING = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_SETTING
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY,"
				+ KEY_SETTING_KEY + " TEXT," + KEY_SETTING_VALUE + " TEXT)";

		/**
		 * Runs once per open() when the file's stored version is below 7. handleIOSVersion runs
		 * first, then the switch adds whatever the old schema lacks.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			System.out.println(" 升级数据库  ==== oldVersion --->" + oldVersion
					+ "  newVersion----> " + newVersion);
			try {
				this.handleIOSVersion(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try
			{
				// Each case group ends in break, so only one group runs. Each group therefore has
				// to bring its old version all the way to version 7 by itself. Example: a file at
				// version 2 runs only the four CREATE statements under case 4.
				switch (oldVersion)
				{
				case 0:
				case 1:
					try
					{
						// This is wrapped on its own because ALTER TABLE ADD COLUMN fails when the
						// column already exists. Catching it here lets the CREATE statements below
						// still run.
						db.execSQL("ALTER TABLE " + TABLE_DIARY + " ADD COLUMN "
								+ KEY_TAG + " TEXT default '';");
					} catch(Exception e1)
					{
						e1.printStackTrace();
					}
					// These CREATE strings already contain every current column, including _pics
					// and _account_book. A table created from them needs none of the ALTER
					// statements used in cases 5 and 6.
					db.execSQL(CREATE_TABLE_ACCOUNT);
					db.execSQL(CREATE_TABLE_DIARY_BOOK);
					db.execSQL(CREATE_TABLE_SETTING);
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
					break;
				case 2:
				case 3:
				case 4:
					
					db.execSQL(CREATE_TABLE_ACCOUNT);
					db.execSQL(CREATE_TABLE_DIARY_BOOK);
					db.execSQL(CREATE_TABLE_SETTING);
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
					break;
				case 5:
					// The account table is altered here rather than recreated, because IF NOT
					// EXISTS would leave an existing table as it was. Each ALTER has its own try,
					// so one failing does not skip the other.
					db.execSQL(CREATE_TABLE_SETTING);
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
					
					try
					{
						db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN "
								+ KEY_PICS + " TEXT;");
					} catch(Exception e1)
					{
						e1.printStackTrace();
					}
					
					try
					{
						// With default 1, rows that existed before this column was added read back
						// as account book 1. New inserts from insertAccount also get 1, because
						// that method never sets this column.
						db.execSQL("ALTER TABLE "
								+ TABLE_ACCOUNT
								+ " ADD COLUMN " + KEY_ACCOUNT_BOOK + " INTEGER default 1;");
					} catch(Exception e1)
					{
						e1.printStackTrace();
					}
					break;
				case 6:
					// From version 6 only the account book table can be missing. The same two
					// ALTERs run; a column that is already there makes its ALTER throw, and the
					// error is printed and skipped.
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
					
					try
					{
						db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN "
								+ KEY_PICS + " TEXT;");
					} catch(Exception e1)
					{
						e1.printStackTrace();
					}
					
					try
					{
						db.execSQL("ALTER TABLE "
								+ TABLE_ACCOUNT
								+ " ADD COLUMN " + KEY_ACCOUNT_BOOK + " INTEGER default 1;");
					} catch(Exception e1)
					{
						e1.printStackTrace();
					}
					Log.v("p", "数据库升级成功 ======== " + oldVersion + " 升级到 "
							+ newVersion);
					break;

				}
			} catch(Exception e)
			{

				e.printStackTrace();
			}

		}

		/**
		 * This empty override keeps the base class from throwing on a file with a higher version.
		 * Such a file opens unchanged, and t_version is not touched.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

	}

	/**
	 * Builds a fresh helper on every call. getWritableDatabase may run onCreate or onUpgrade
	 * before it returns, and it throws if the file cannot be opened for writing.
	 */
	public void open() throws SQLException
	{
		mDatabaseHelper = new DatabaseHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Closes the database opened through the helper. mSQLiteDatabase keeps pointing at the closed
	 * handle, so open() must run again before any further use.
	 */
	public void close()
	{
		mDatabaseHelper.close();
	}

	/** 清空 日记、纪念日、事件、记账 数据 **/

	public void clearAlls()
	{
		// A null where clause deletes every row. Diary books, account books, the setting table and
		// t_version are left as they are.
		mSQLiteDatabase.delete(TABLE_DIARY, null, null); // 日记表

		mSQLiteDatabase.delete(TABLE_MEMROIAL_DAY, null, null); // 纪念日表

		mSQLiteDatabase.delete(TABLE_EVENT, null, null); // 事件表

		mSQLiteDatabase.delete(TABLE_ACCOUNT, null, null); // 记账表

	}
	
	/**
	 * 判断是否有数据，包统计
	 * 日记，事件，记账
	 */
	public boolean checkHaveData()
	{
		// Any exception from the three reads leaves the result false. Memorial days are not
		// counted.
		boolean state = false;
		try {
			// This builds full lists only to test their size. The || stops at the first non-empty
			// list, so for example the account and event tables are never read when a diary
			// exists.
			if(fetchAllDiaryEntiy().size() > 0 || fetchAllAcoountEntiy().size() > 0 || fetchAllEventEntiy().size() > 0)
			{
				state = true;
			}
		} catch (Exception e) {
		}
		return state;
	}

	// ---------------------------------------日记表---------------------------------------------

	/**
	 * 日记插入数据库
	 * 
	 * @return rowId or -1 if failed
	 */

	public long insertDiary(int type, String title, long date, String tag,
			String weather, String emotion, String content, String pics,
			String paper, String color, int font_size)
	{

		// KEY_TYPE receives the diary book id here. Tag, pics and the other text values are stored
		// as given, including null. The three base columns are not written.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_TAG, tag);
		initialValues.put(KEY_WEATHER, weather);
		initialValues.put(KEY_EMOTION, emotion);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_PAPER, paper);
		initialValues.put(KEY_COLOR, color);
		initialValues.put(KEY_TEXT_SIZE, font_size);
		initialValues.put(KEY_PICS, pics);
		// SQLiteDatabase.insert returns the new _id, or -1 when the insert fails.
		return mSQLiteDatabase.insert(TABLE_DIARY, null, initialValues);
	}

	/** 查询所有图片 **/
	public List<String> fetchAllDiaryPhotos()
	{
		// Reads every diary, newest first, and flattens each row's _pics string into one list of
		// photo entries in that order.
		List<String> photos = new ArrayList<String>();
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, null, null, null, null, KEY_DATE + " desc ");
		int picsColumn = c.getColumnIndex(KEY_PICS);
		while(c.moveToNext())
		{
			String pics_str = c.getString(picsColumn);
			// MY_SPRITER has no regex metacharacters, so split treats it literally. For example
			// "a.jpg@#@b.jpg@#@" gives ["a.jpg","b.jpg"], because split drops trailing empty
			// strings.
			String sp[] = pics_str.split(MyDatabaseUtil.MY_SPRITER);
			for(int i = 0; i < sp.length; i++){
				// A leading or doubled separator still produces empty pieces in the middle, for
				// example "@#@a.jpg" gives ["","a.jpg"]. This check skips those pieces.
				if(null != sp[i] && !sp[i].equals(""))
				{
					photos.add(sp[i]);
				}
			}
		}
		c.close();
		return photos;
	}

	/**
	 * 获取所有列表日记实体
	 */

	public List<DiaryInfo> fetchAllDiaryEntiy()
	{
		// Sorting is descending by _date. The cursor's ownership passes to decodeDiary, which
		// closes it.
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, null, null, null, null, KEY_DATE + " desc ");
		return decodeDiary(c);
	}

	
	/**
	 * 获取所有日记实体
	 * 
	 * @param sort_type
	 *            1-降序 其他-升序
	 * @return
	 */

	public List<DiaryInfo> fetchAllDiaryEntiy(int sort_type)
	{
		// Any value other than 1, including 0 and negative numbers, gives ascending order.
		String sort = "";
		if(sort_type == 1)
			sort = KEY_DATE + " desc ";
		else
			sort = KEY_DATE + " asc ";

		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, null, null, null, null, sort);
		return decodeDiary(c);
	}

	

	/**
	 * 获取 时间线 日记实体,去除 已加密，隐藏本日记
	 * 
	 * @return
	 */

	public List<DiaryInfo> fetchAllDiaryEntiyForTimeline()
	{
		
		// Builds the timeline list: step 1 collects the ids of books that are hidden or that have
		// a non-empty password, and step 3 drops every diary in those books. SQL AND binds tighter
		// than OR, so the book condition reads as _book_hide = 1 OR (password present and not
		// empty).
		List<Integer> hide_book = new ArrayList<Integer>();
		// 1、查找被隐藏或加密的日记本
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY_BOOK,
				null, KEY_BOOK_HIDE + " =1 OR " + KEY_BOOK_PWD +" IS NOT NULL AND " + KEY_BOOK_PWD+" !='' ", null,
				null, null, null);

		int id_id = cursor.getColumnIndex(KEY_ID);
		while(cursor.moveToNext())
		{
			hide_book.add(cursor.getInt(id_id));
		}
		cursor.close();
		
		
		// 2.创建过滤 条件
		String where_str = "";
		// Example: hidden books 3 and 5 give "_type != 3 AND _type != 5  OR _type IS NULL". With
		// no such books the where string stays "", and the query then has no WHERE, so every diary
		// is returned.
		if(hide_book.size() != 0)
		{
			for(int i = 0; i < hide_book.size(); i++)
			{
				if(i == hide_book.size() - 1)
				{
					where_str += KEY_TYPE + " != " + hide_book.get(i) + " ";
				}else{
					
					where_str += KEY_TYPE + " != " + hide_book.get(i) + " AND ";
				}
			}
			
			// For a NULL _type, "!=" yields NULL rather than true. Without this OR, diaries with
			// no book would drop out of the timeline.
			where_str += " OR " +KEY_TYPE+" IS NULL";
		}
		
		
		System.out.println(" ====== ForTimeline   where_str :"+where_str);
		// 3.条件筛选数据
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, where_str, null, null, null, KEY_DATE + " desc ");
		
		return decodeDiary(c);
	}

	
	/***
	 * 
	 *  获取 导航日历 日记实体 过滤加密本日记
	 */
	public List<DiaryInfo> fetchDiaryEntiyInTimeForCalendar(long start_time,
			long end_time)
	{
		List<Integer> pwd_book = new ArrayList<Integer>();
		// Both bounds are inclusive. Only password-protected books are filtered here; books that
		// are hidden but have no password stay visible in the calendar.
		String where_str = KEY_DATE + ">=" + start_time + " AND " + KEY_DATE
				+ " <=" + end_time;
		
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY_BOOK,
				null, KEY_BOOK_PWD +" IS NOT NULL AND " + KEY_BOOK_PWD+" !='' ", null,
				null, null, null);

		int id_id = cursor.getColumnIndex(KEY_ID);
		while(cursor.moveToNext())
		{
			
			pwd_book.add(cursor.getInt(id_id));
			
		}
		cursor.close();
		
		// The parentheses matter here. Example: for locked book 4 the clause becomes "... AND
		// (_type != 4 OR _type IS NULL)". Without them, the OR would let NULL-type diaries through
		// regardless of the date range.
		if(pwd_book.size() != 0)
		{
			where_str += " AND (";
			for(int i = 0; i < pwd_book.size(); i++)
			{
				if(i == pwd_book.size() - 1)
				{
					where_str += KEY_TYPE + " != " + pwd_book.get(i) + "";
				}else{
					
					where_str += KEY_TYPE + " != " + pwd_book.get(i) + " AND ";
				}
			}
			where_str += " OR " +KEY_TYPE+" IS NULL)";
		}

		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, where_str, null, null, null, KEY_DATE + " desc");
		return decodeDiary(c);
	}

	/**
	 * 获取所有日记 在某一段时间内的
	 * 
	 * @param start_time
	 * @param end_time
	 * @param sort_type
	 *            --- 排序规则
	 * @return
	 */
	public List<DiaryInfo> fetchDiaryInTimeEntiy(long start_time,
			long end_time, int sort_type)
	{
		// Both bounds are inclusive. A diary dated exactly start_time or end_time is included.
		String where = KEY_DATE + ">=" + start_time + " AND " + KEY_DATE
				+ " <=" + end_time;
		String sort = "";
		if(sort_type == 1)
			sort = KEY_DATE + " desc ";
		else
			sort = KEY_DATE + " asc ";

		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				 null, where, null, null, null, sort);
		return decodeDiary(c);
	}

	// ===================================================================

	/**
	 * 日记搜索
	 * 
	 * @param start_time
	 * @param end_time
	 * @param tag_title
	 * @param tag_content
	 * @return
	 */

	public List<DiaryInfo> fetchAllDiaryConditonEntiy(long start_time,
			long end_time, String tag_title, String tag_content)
	{
		// 起止时间任一为 0 时不限时间
		if(start_time == 0 || end_time == 0)
		{
			start_time = 0;
			end_time = Long.MAX_VALUE;
		}

		Cursor c = null;
		// The time bounds in all these branches use strict > and <, so a diary dated exactly at
		// either bound is left out. For the both-strings case, a row matches when its tag contains
		// tag_title or its content contains tag_content. The texts are bound as ? arguments inside
		// % wildcards.
		if(!tag_title.equals("") && !tag_content.equals(""))
		{
			c = mSQLiteDatabase
					.query(TABLE_DIARY,
							null,
							"(" + KEY_TAG + " LIKE ? OR "
									+ KEY_CONTENT + " LIKE ?) "
									+ "AND " + KEY_DATE + " >"
									+ start_time + " AND " + KEY_DATE + " <"
									+ end_time, new String[] {
									"%" + tag_title + "%",
									"%" + tag_content + "%" }, null, null,
							KEY_DATE + " desc");
		}else if(tag_content.equals(""))
		{
			// This branch is taken whenever tag_content is empty, including when tag_title is
			// empty too. An empty tag_title gives the pattern "%%", which matches every row whose
			// tag is not NULL.
			c = mSQLiteDatabase.query(TABLE_DIARY,
					null, KEY_TAG + " LIKE ? AND "
							+ KEY_DATE + " >" + start_time + " AND "
							+ KEY_DATE + " <" + end_time,
					new String[] { "%" + tag_title + "%" }, null, null,
					KEY_DATE + " desc");
		}else if(tag_title.equals(""))
		{
			c = mSQLiteDatabase.query(TABLE_DIARY,
					null, KEY_CONTENT + " LIKE ? AND "
							+ KEY_DATE + " >" + start_time + " AND "
							+ KEY_DATE + " <" + end_time,
					new String[] { "%" + tag_content + "%" }, null, null,
					KEY_DATE + " desc");
		}else
		{
			c = mSQLiteDatabase.query(TABLE_DIARY,
					null, KEY_DATE + " >" + start_time + " AND " + KEY_DATE
							+ " <" + end_time, null, null, null, KEY_DATE
							+ " desc");
		}

		return decodeDiary(c);
	}
	
	/***
	 * 获取 某件日记本的全部 日记
	 * @param type
	 * @return
	 */
	public List<DiaryInfo> fetchDiaryEntiyByBookId(int type)
	{
		
		
		
		// Book 1 also claims diaries whose _type is NULL. The same rule is used by the
		// two-argument overload, by countDiaryByBookId and by deleteDiaryByBookId.
		String where_str = KEY_TYPE + "=" + type;
		if(type==1)
		{
			where_str = KEY_TYPE + " isNull OR "+ KEY_TYPE + "= 1";
			
		}
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, where_str, null, null, null, KEY_DATE + " desc ");
		return decodeDiary(c);
	}
	/***
	 * 获取 某件日记本的全部 日记
	 * @param type
	 * @return
	 */
	public List<DiaryInfo> fetchDiaryEntiyByBookId(int type,int sort_type)
	{

		// Same book rule as the one-argument version. Here sort_type 1 gives newest first, and any
		// other value gives oldest first.
		String where_str = KEY_TYPE + "=" + type;
		if(type == 1)
		{
			where_str = KEY_TYPE + " isNull OR " + KEY_TYPE + "= 1";

		}

		// 1.按记录日期 排序
		String sort = "";
		if(sort_type == 1)
			sort = KEY_DATE + " desc ";
		else
			sort = KEY_DATE + " asc ";

		// 2. 查询
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, where_str, null, null, null, sort);
		
		return decodeDiary(c);
	}
	
	/***
	 * 获取某件日记 下条目 数
	 * @param type
	 * @return
	 */
	public int countDiaryByBookId(int type)
	{
		String where_str = KEY_TYPE + "=" + type ;
		if(type==1)
		{
			where_str = KEY_TYPE + " isNull OR "+ KEY_TYPE +" = 1" ;
		}
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, where_str, null, null, null, null);
		
		// getCount counts the rows of a query that selects every column. The cursor is closed
		// before returning.
		int count = c.getCount();
		
		c.close();
		return count;
	}

	/**
	 * 获取 日记 根据ID
	 */

	public DiaryInfo fetchDiaryByIdEntiy(int id)
	{
		// The id must exist: with no matching row, decodeDiary returns an empty list and get(0)
		// throws IndexOutOfBoundsException.
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY,
				null, KEY_ID + " = " + id, null, null, null, null);

		List<DiaryInfo> result = decodeDiary(c);

		return result.get(0);
	}

	/**
	 * Takes ownership of the cursor and closes it after the last row. Every diary query in this
	 * class ends here.
	 */
	private List<DiaryInfo> decodeDiary(Cursor c)
	{

		// Cursor --- DiaryInfo
		List<DiaryInfo> result = new ArrayList<DiaryInfo>();

		// Column indexes are looked up once before the loop. Every caller queries with a null
		// column list, so all of these columns are present.
		int id_id = c.getColumnIndex(KEY_ID);
		int type_id = c.getColumnIndex(KEY_TYPE);
		int title_id = c.getColumnIndex(KEY_TITLE);
		int time_id = c.getColumnIndex(KEY_DATE);
		int tag_id = c.getColumnIndex(KEY_TAG);
		int weather_id = c.getColumnIndex(KEY_WEATHER);
		int emotion_id = c.getColumnIndex(KEY_EMOTION);
		int content_id = c.getColumnIndex(KEY_CONTENT);
		int pics_id = c.getColumnIndex(KEY_PICS);
		int paper_id = c.getColumnIndex(KEY_PAPER);
		int color_id = c.getColumnIndex(KEY_COLOR);
		int text_size_id = c.getColumnIndex(KEY_TEXT_SIZE);

		while(c.moveToNext())
		{

			DiaryInfo entiy = new DiaryInfo();
			entiy.setId(c.getInt(id_id));

			entiy.setType(c.getInt(type_id));
			entiy.setTitle(c.getString(title_id));
			entiy.setDate(c.getLong(time_id));
			entiy.setTag(c.getString(tag_id));
			entiy.setWeather(c.getString(weather_id));
			entiy.setEmotion(c.getString(emotion_id));
			entiy.setContent(c.getString(content_id));
			entiy.setPhotos(c.getString(pics_id));
			entiy.setPaper(c.getString(paper_id));
			entiy.setColor(c.getString(color_id));
			entiy.setText_size(c.getInt(text_size_id));

			result.add(entiy);
		}

		c.close();
		return result;
	}

	// 删除记录
	public int deleteDiaryById(int id)
	{
		// Returns the number of rows deleted: 0 when the id does not exist, at most 1 because _id
		// is the key.
		return mSQLiteDatabase.delete(TABLE_DIARY, KEY_ID + " = " + id, null);
	}

	// 删除日记本下所有日记
	public int deleteDiaryByBookId(int bookId)
	{
		String where_str = KEY_TYPE + " = " + bookId;
		if(bookId == 1)
		{
			// Deleting book 1's diaries also removes every diary whose _type is NULL.
			where_str = KEY_TYPE + " isNull OR "+ KEY_TYPE +" = 1";
		}
		return mSQLiteDatabase.delete(TABLE_DIARY, where_str, null);
	}

	/**
	 * 修改日记
	 */
	public boolean updateDiary(int id, int type, String title, long date,
			String tag, String weather, String emotion, String content,
			String pics, String paper, String color, int font_size)
	{
		// Every column, including nullable text, is overwritten. The return value is true only
		// when a row with this id existed.
		ContentValues args = new ContentValues();
		args.put(KEY_TYPE, type);
		args.put(KEY_TITLE, title);
		args.put(KEY_DATE, date);
		args.put(KEY_TAG, tag);
		args.put(KEY_WEATHER, weather);
		args.put(KEY_EMOTION, emotion);
		args.put(KEY_CONTENT, content);
		args.put(KEY_PAPER, paper);
		args.put(KEY_COLOR, color);
		args.put(KEY_TEXT_SIZE, font_size);
		args.put(KEY_PICS, pics);
		return mSQLiteDatabase.update(TABLE_DIARY, args, KEY_ID + "=" + id,
				null) > 0;
	}

	/**
	 * 修改 日记 账本
	 */
	public boolean updateDiaryByBookId(int id, int book_id)
	{
		ContentValues args = new ContentValues();
		// Moves the diary to another book by rewriting _type. Its other columns are untouched.
		args.put(KEY_TYPE, book_id);
		return mSQLiteDatabase.update(TABLE_DIARY, args, KEY_ID + "=" + id,
				null) > 0;
	}

	// ---------------------------------------纪念日
	// ---------------------------------------------

	/**
	 * 纪念日 插入数据库
	 * 
	 * @param title
	 * @param time
	 * @param remindType
	 * @return rowId or -1 if failed
	 */
	public long insertMemorialDay(String title, long time, int remindType)
	{

		// The remind type is stored as given. A failed insert returns -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MEMROIAL_CONTENT, title);
		initialValues.put(KEY_MEMROIAL_DATE, time);
		initialValues.put(KEY_MEMROIAL_REMIND_TYPE, remindType);
		return mSQLiteDatabase.insert(TABLE_MEMROIAL_DAY, null, initialValues);
	}

	/**
	 * 查询所有纪念日
	 */
	public Cursor fetchMemorialDay()
	{

		// Returns an open cursor in table order, because no sort is given. The caller must close
		// it.
		return mSQLiteDatabase.query(TABLE_MEMROIAL_DAY,
				null, null, null, null, null, null);
	}

	/**
	 * 获取 某一个ID
	 */
	public Cursor fetchMemorialDayByID(int entiyId)
	{
		return mSQLiteDatabase.query(TABLE_MEMROIAL_DAY,
				null, KEY_ID + "=" + entiyId, null, null, null, null);
	}

	// 查询 某时间段的
	public Cursor fetchMemorialDayInTimeRange(long start_time, long end_time)
	{
		// Both bounds are inclusive and the order is newest first. The returned cursor belongs to
		// the caller.
		String where = KEY_MEMROIAL_DATE + ">=" + start_time + " AND "
				+ KEY_MEMROIAL_DATE + " <=" + end_time;
		String sort = KEY_MEMROIAL_DATE + " desc";

		return mSQLiteDatabase.query(TABLE_MEMROIAL_DAY, null, where, null,
				null, null, sort);
	}

	/**
	 * 删除记纪念日
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteMemorialDay(int id)
	{
		// True only when a row with this id was removed.
		return mSQLiteDatabase.delete(TABLE_MEMROIAL_DAY, KEY_ID + "=" + id,
				null) > 0;
	}

	/**
	 * 修改纪念日
	 * 
	 * @param rowId
	 */
	public boolean updateMemorialDay(long rowId, String content,
			long local_time, int remindType)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_MEMROIAL_CONTENT, content);
		args.put(KEY_MEMROIAL_DATE, local_time);
		args.put(KEY_MEMROIAL_REMIND_TYPE, remindType);
		return mSQLiteDatabase.update(TABLE_MEMROIAL_DAY, args, KEY_ID + "="
				+ rowId, null) > 0;
	}

	// ---------------------------------------事件表---------------------------------------------

	/**
	 * 事件插入数据库
	 * 
	 * @param content
	 * @param time
	 * @return rowId or -1 if failed
	 */
	public long insertEvent(String content, String remark, long time, int em,
			boolean isOpenRemind, long remindDate, boolean isVibrate,
			boolean isBell)
	{

		// Each boolean is stored as 1 or -1, never 0, matching the note on KEY_EVENT_REMIND_OPEN.
		// _type, _top and the bell source column are not written, so they stay NULL.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT_CONTENT, content);
		initialValues.put(KEY_EVENT_REMARK, remark);
		initialValues.put(KEY_EVENT_DATE, time);
		initialValues.put(KEY_EVENT_EM, em);
		if(isOpenRemind)
		{
			initialValues.put(KEY_EVENT_REMIND_OPEN, 1);
		}else
		{
			initialValues.put(KEY_EVENT_REMIND_OPEN, -1);

		}

		// The remind time is stored even when reminders are off, so a later update that turns them
		// on can reuse it.
		initialValues.put(KEY_EVENT_REMIND_DATE, remindDate);

		if(isVibrate)
		{
			initialValues.put(KEY_EVENT_REMIND_VIBRATE, 1);
		}else
		{
			initialValues.put(KEY_EVENT_REMIND_VIBRATE, -1);

		}

		if(isBell)
		{
			initialValues.put(KEY_EVENT_REMIND_BELL, 1);
		}else
		{
			initialValues.put(KEY_EVENT_REMIND_BELL, -1);

		}

		// Returns the new _id, or -1 on failure.
		return mSQLiteDatabase.insert(TABLE_EVENT, null, initialValues);
	}

	// 根据ID 删除事件
	public boolean deleteEvent(int entiyId)
	{
		return mSQLiteDatabase.delete(TABLE_EVENT, KEY_ID + "=" + entiyId,
				null) > 0;
	}

	/**
	 * 修改事件
	 */
	public boolean updateEvent(long entiyId, String content, String remark,
			long local_time, int em, boolean isOpenRemind, long remindDate,
			boolean isVibrate, boolean isBell)
	{
		// Uses the same 1 / -1 encoding as insertEvent. The columns insertEvent leaves unwritten
		// are not touched here either.
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_CONTENT, content);
		args.put(KEY_EVENT_REMARK, remark);
		args.put(KEY_EVENT_DATE, local_time);
		args.put(KEY_EVENT_EM, em);

		if(isOpenRemind)
		{
			args.put(KEY_EVENT_REMIND_OPEN, 1);
		}else
		{
			args.put(KEY_EVENT_REMIND_OPEN, -1);

		}

		args.put(KEY_EVENT_REMIND_DATE, remindDate);

		if(isVibrate)
		{
			args.put(KEY_EVENT_REMIND_VIBRATE, 1);
		}else
		{
			args.put(KEY_EVENT_REMIND_VIBRATE, -1);

		}

		if(isBell)
		{
			args.put(KEY_EVENT_REMIND_BELL, 1);
		}else
		{
			args.put(KEY_EVENT_REMIND_BELL, -1);

		}

		return mSQLiteDatabase.update(TABLE_EVENT, args, KEY_ID + "=" + entiyId,
				null) > 0;
	}

	/**
	 * Closes the cursor it is given. _top, the bell source and the _type column are not read into
	 * EventInfo.
	 */
	private List<EventInfo> decodeEvent(Cursor c)
	{
		// Cursor --- EventInfo
		List<EventInfo> result = new ArrayList<EventInfo>();
		int id_id = c.getColumnIndex(KEY_ID);
		int content_id = c.getColumnIndex(KEY_EVENT_CONTENT);
		int remark_id = c.getColumnIndex(KEY_EVENT_REMARK);
		int time_id = c.getColumnIndex(KEY_EVENT_DATE);
		int id_em = c.getColumnIndex(KEY_EVENT_EM);

		int remind_open = c.getColumnIndex(KEY_EVENT_REMIND_OPEN);
		int remind_time = c.getColumnIndex(KEY_EVENT_REMIND_DATE);
		int remind_vibrate = c.getColumnIndex(KEY_EVENT_REMIND_VIBRATE);
		int remind_bell = c.getColumnIndex(KEY_EVENT_REMIND_BELL);

		while(c.moveToNext())
		{
			EventInfo entiy = new EventInfo();
			entiy.setId(c.getInt(id_id));
			entiy.setContent(c.getString(content_id));
			entiy.setRemark(c.getString(remark_id));
			entiy.setEm(c.getInt(id_em));
			entiy.setDate(c.getLong(time_id));
			entiy.setRemind_date(c.getLong(remind_time));

			// The stored 1 / -1 values are passed through as plain ints, so callers compare them
			// with those numbers rather than with booleans.
			entiy.setIsTriggerRemind(c.getInt(remind_open));
			entiy.setIsVibrate(c.getInt(remind_vibrate));
			entiy.setIsBell(c.getInt(remind_bell));
			result.add(entiy);

		}

		c.close();

		return result;
	}

	// 查询所有事件，根据 日程时间 降序排列
	public Cursor fetchAllEvent()
	{

		// Returns the same rows as fetchAllEventEntiy, but as an open cursor that the caller must
		// close.
		return mSQLiteDatabase.query(TABLE_EVENT,
				null, null, null, null, null, KEY_EVENT_DATE + " desc ");
	}

	/**
	 * 获取所有事件实体
	 */
	public List<EventInfo> fetchAllEventEntiy()
	{

		Cursor c = mSQLiteDatabase.query(TABLE_EVENT,
				null, null, null, null, null, KEY_EVENT_DATE + " desc ");
		return decodeEvent(c);

	}

	/**
	 * 查询某个时间段的事件实体 根据事件时间
	 * 
	 * @param start_time
	 * @param end_time
	 * @return
	 */

	public List<EventInfo> fetchEventInTimeRangeEntiy(long start_time,
			long end_time)
	{

		// Both bounds are inclusive and the order is newest first. decodeEvent closes the cursor.
		String where = KEY_EVENT_DATE + ">=" + start_time + " AND "
				+ KEY_EVENT_DATE + " <=" + end_time;

		Cursor c = mSQLiteDatabase.query(TABLE_EVENT,
				null, where, null, null, null, KEY_EVENT_DATE + " desc ");

		return decodeEvent(c);
	}

	/**
	 * 获取 日记本 所有书籍 实体
	 */
	public List<BookInfo> fetchAllBookEntiy()
	{

		// No sort is given, so books come back in SQLite table order.
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY_BOOK,
				null, null, null, null, null, null);
		return decodeBook(c);

	}
	
	
	/***
	 * 通过 日记本ID 获取 日记本名称
	 * @param id
	 * @return
	 */
	public BookInfo fetchBookById(int id)
	{
		// Id 0 is read as book 1, the same book that holds diaries with a NULL _type. Returns null
		// when no book row has the id.
		if(id==0)
			id =1;
		Cursor c = mSQLiteDatabase.query(TABLE_DIARY_BOOK,
				null, KEY_ID+"="+id, null, null, null, null);
		List<BookInfo> book = decodeBook(c);
		if(book.size()==0)
			return null;
		return book.get(0);
	}

	/**
	 * 查询某个时间段的事件 根据事件时间
	 * 
	 * @param start_time
	 * @param end_time
	 * @return Cursor
	 */

	public Cursor fetchEventInTimeRange(long start_time, long end_time)
	{

		// This is the cursor form of fetchEventInTimeRangeEntiy, with the same inclusive bounds.
		// The caller closes the cursor.
		String where = KEY_EVENT_DATE + ">=" + start_time + " AND "
				+ KEY_EVENT_DATE + " <=" + end_time;

		return mSQLiteDatabase.query(TABLE_EVENT,
				null, where, null, null, null, KEY_EVENT_DATE + " desc ");
	}

	/**
	 * 获取实体 根据id
	 */

	public List<EventInfo> fetchEventByIDEntiy(int id)
	{
		// Returns a list with at most one entry, empty when the id does not exist.
		Cursor c = mSQLiteDatabase.query(TABLE_EVENT,
				null, KEY_ID + "=" + id, null, null, null, null);

		return decodeEvent(c);
	}

	// ===============================非凡记账===============================================

	public long insertAccount(int type, float num, String category, long date,
			String remark, String pics)
	{

		// _account_book is left unset, so the column default of 1 applies. Every entry created
		// here belongs to account book 1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ACCOUNT_TYPE, type);
		initialValues.put(KEY_ACCOUNT_NUM, num);
		initialValues.put(KEY_ACCOUNT_CATEGORY, category);
		initialValues.put(KEY_ACCOUNT_DATE, date);
		initialValues.put(KEY_ACCOUNT_REMARK, remark);
		initialValues.put(KEY_ACCOUNT_PICS, pics);
		return mSQLiteDatabase.insert(TABLE_ACCOUNT, null, initialValues);
	}

	public boolean updateAccount(int id, int type, float num, String category,
			long date, String remark, String pics)
	{

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ACCOUNT_TYPE, type);
		initialValues.put(KEY_ACCOUNT_NUM, num);
		initialValues.put(KEY_ACCOUNT_CATEGORY, category);
		initialValues.put(KEY_ACCOUNT_DATE, date);
		initialValues.put(KEY_ACCOUNT_REMARK, remark);
		initialValues.put(KEY_ACCOUNT_PICS, pics);
		// The account book column is not changed. The return value is true only when a row with
		// this id was updated.
		return mSQLiteDatabase.update(TABLE_ACCOUNT, initialValues, KEY_ID
				+ "=" + id, null) > 0;
	}

	/***
	 * 获取 所有的 账务
	 * 
	 * @return
	 */
	public List<AccountInfo> fetchAllAcoountEntiy()
	{

		Cursor c = mSQLiteDatabase.query(TABLE_ACCOUNT,
				null, null, null, null, null, KEY_ACCOUNT_DATE + " desc");

		return decodeAccount(c);
	}

	/**
	 * 获取 时间段的 账务
	 */
	public List<AccountInfo> fetchAccountEntiyInTime(long start_time,
			long end_time)
	{
		// Both bounds are inclusive and the order is newest first.
		String where = KEY_DATE + ">=" + start_time + " AND " + KEY_DATE
				+ " <=" + end_time;

		Cursor c = mSQLiteDatabase.query(TABLE_ACCOUNT,
				null, where, null, null, null, KEY_ACCOUNT_DATE + " desc");

		return decodeAccount(c);
	}

	/**
	 * 时间 段 顺序 根据类型
	 */
	public ArrayList<AccountInfo> fetchAccountEntiyInTimeByTpye(long start_time,
			long end_time, int type)
	{
		// Filters on the entry type column as well as the inclusive date range.
		String where = KEY_TYPE + "=" + type + " AND " + KEY_DATE + ">="
				+ start_time + " AND " + KEY_DATE + " <=" + end_time;

		Cursor c = mSQLiteDatabase.query(TABLE_ACCOUNT,
				null, where, null, null, null, KEY_ACCOUNT_DATE + " desc");

		// The cast works because decodeAccount always builds an ArrayList. It would fail if that
		// method returned another List type.
		return (ArrayList<AccountInfo>) decodeAccount(c);
	}

	public List<AccountInfo> fetchAccountEntiyInTimeByTpyeAndCondition(
			long start_time, long end_time, int type, String condition)
	{
		// condition is inserted as raw SQL inside parentheses, so an OR inside it cannot widen the
		// type and date terms. It must be a complete SQLite expression, and any quotes inside its
		// literals must be doubled, as tranSQLSting does.
		String where = KEY_TYPE + "=" + type + " AND " + KEY_DATE + ">="
				+ start_time + " AND " + KEY_DATE + " <=" + end_time + " AND ( "
				+ condition + " )";

		Cursor c = mSQLiteDatabase.query(TABLE_ACCOUNT,
				null, where, null, null, null, KEY_ACCOUNT_DATE + " desc");

		return decodeAccount(c);
	}

	/**
	 * Closes the cursor after reading. Every account query in this class ends here.
	 */
	private List<AccountInfo> decodeAccount(Cursor c)
	{
		// Cursor --- AccountInfo
		List<AccountInfo> result = new ArrayList<AccountInfo>();
		int id_id = c.getColumnIndex(KEY_ID);
		int type_id = c.getColumnIndex(KEY_TYPE);
		int num_id = c.getColumnIndex(KEY_ACCOUNT_NUM);
		int date_id = c.getColumnIndex(KEY_ACCOUNT_DATE);
		int category_id = c.getColumnIndex(KEY_ACCOUNT_CATEGORY);
		int remark_id = c.getColumnIndex(KEY_ACCOUNT_REMARK);
		int account_book_id = c.getColumnIndex(KEY_ACCOUNT_BOOK);
		int account_book_photos_id = c.getColumnIndex(KEY_ACCOUNT_PICS);

		while(c.moveToNext())
		{
			AccountInfo entiy = new AccountInfo();
			entiy.setId(c.getInt(id_id));
			entiy.setType(c.getInt(type_id));
			entiy.setData(c.getLong(date_id));
			entiy.setNum(c.getFloat(num_id));
			entiy.setCategory(c.getString(category_id));
			entiy.setRemark(c.getString(remark_id));
			// For rows written by insertAccount this reads back the column default of 1.
			entiy.setAccount_book_id(c.getInt(account_book_id));
			entiy.setPics(c.getString(account_book_photos_id));

			result.add(entiy);

		}

		c.close();

		return result;
	}

	// 删除 某条 非凡记账 数据
	public int deleteAccountById(int entiy_id)
	{

		return mSQLiteDatabase.delete(TABLE_ACCOUNT, KEY_ID + " = " + entiy_id,
				null);
	}

	// ============================日记本========================
	private List<BookInfo> decodeBook(Cursor c)
	{
		// Cursor --- book class
		List<BookInfo> result = new ArrayList<BookInfo>();

		// Closes the cursor after mapping. fetchAllBookEntiy and fetchBookById both rely on this.
		int id_id = c.getColumnIndex(KEY_ID);
		int name_id = c.getColumnIndex(KEY_BOOK_NAME);
		int bg_index = c.getColumnIndex(KEY_BOOK_BG);
		int pwd_id = c.getColumnIndex(KEY_BOOK_PWD);
		int hide_id = c.getColumnIndex(KEY_BOOK_HIDE);
		int no_em_id = c.getColumnIndex(KEY_BOOK_NO_EW);

		while(c.moveToNext())
		{
			BookInfo entiy = new BookInfo();
			entiy.setId(c.getInt(id_id));

			entiy.setBg_index(c.getInt(bg_index));
			entiy.setName(c.getString(name_id));
			entiy.setPwd(c.getString(pwd_id));
			entiy.setIsHide(c.getInt(hide_id));
			entiy.setNo_em(c.getInt(no_em_id));

			result.add(entiy);
		}

		c.close();
		return result;
	}

	public long insertBookByName(String name)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_NAME, name);
		// An empty password and a hide flag of 0 mean the book passes both the timeline and the
		// calendar filters.
		initialValues.put(KEY_BOOK_PWD, "");
		initialValues.put(KEY_BOOK_BG, 0);
		initialValues.put(KEY_BOOK_HIDE, 0);
		initialValues.put(KEY_BOOK_NO_EW, 0);

		return mSQLiteDatabase.insert(TABLE_DIARY_BOOK, null, initialValues);
	}

	/***
	 * 更改 日记本 名字
	 * 
	 * @param id
	 * @param name
	 * @return
	 */
	public boolean updateBookByName(int id, String name)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_BOOK_NAME, name);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, args, KEY_ID + "=" + id,
				null) > 0;
	}

	/***
	 * 修改 是否 隐藏
	 * 
	 * @param id
	 * @param hide
	 * @return
	 */
	public boolean updateBookByHide(int id, int hide)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_BOOK_HIDE, hide);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, args, KEY_ID + "=" + id,
				null) > 0;
	}

	/***
	 * 修改 是否 不同步 天气信息
	 * 
	 * @param id
	 * @param no_em
	 * @return
	 */
	public boolean updateBookByNoEm(int id, int no_em)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_BOOK_NO_EW, no_em);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, args, KEY_ID + "=" + id,
				null) > 0;
	}

	/***
	 * 修改 密码
	 * 
	 * @param id
	 * @param pwd
	 * @return
	 */
	public boolean updateBookByPwd(int id, String pwd)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_BOOK_PWD, pwd);
		// Setting the password to "" or null removes the book from the filter in
		// fetchDiaryEntiyInTimeForCalendar. The timeline still skips it while its hide flag is 1.
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, args, KEY_ID + "=" + id,
				null) > 0;

	}

	/**
	 * 删除 日记本 数据
	 * 
	 * @param entiy_id
	 * @return
	 */

	public int deleteBookById(int entiy_id)
	{

		// Only the book row is removed. Its diaries keep their _type, and deleteDiaryByBookId
		// removes them separately.
		return mSQLiteDatabase.delete(TABLE_DIARY_BOOK, KEY_ID + " = "
				+ entiy_id, null);
	}

	
	// ================================设置表=============
	
	public String findSettingValue(String key)
	{

		// The key is bound as a ? argument, so any text can be looked up. Returns null when no row
		// has the key.
		Cursor c = mSQLiteDatabase.query(TABLE_SETTING,
				null, KEY_SETTING_KEY + "=?", new String[] { key }, null, null, null);

		String value = null;

		// Only the first matching row is read, then the loop breaks. If a key has several rows,
		// which one wins depends on table order.
		while(c.moveToNext())
		{

			int type_id = c.getColumnIndex(KEY_SETTING_VALUE);
			value = c.getString(type_id);
			break;
		}
		c.close();
		return value;

	}

	/***
	 * 添加 或 修改
	 * 
	 * @param key
	 * @param value
	 */
	public void addOrUpdateValue(String key, String value)
	{

		// queryNumEntries counts the rows with this key. A count of 0 leads to an insert;
		// otherwise every row with the key is updated, so the count never grows past its current
		// value.
		if(android.database.DatabaseUtils.queryNumEntries(mSQLiteDatabase, TABLE_SETTING, KEY_SETTING_KEY + "=?", new String[] { key }) == 0)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SETTING_KEY, key);
			initialValues.put(KEY_SETTING_VALUE, value);
			mSQLiteDatabase.insert(TABLE_SETTING, null, initialValues);
		}else
		{
			ContentValues args = new ContentValues();
			args.put(KEY_SETTING_VALUE, value);
			mSQLiteDatabase.update(TABLE_SETTING, args, KEY_SETTING_KEY + "=?",
					new String[] { key });
		}

	}

	// =================================日记恢复 使用========================================
	public List<String> fetchTempDbDiaryPhoto(Context context, String dbPath)
	{
		// openOrCreateDatabase creates an empty file if dbPath does not exist. The temporary
		// handle and the cursor are closed once the photos are read, also when reading fails.
		SQLiteDatabase tempDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// Reads the diary table of another database file at dbPath, in the same way
		// fetchAllDiaryPhotos reads the open one.
		List<String> photos = new ArrayList<String>();
		Cursor c = null;
		try
		{
			c = tempDb.query(TABLE_DIARY,
					null, null, null, null, null, KEY_DATE + " desc ");
			int picsColumn = c.getColumnIndex(KEY_PICS);
			while(c.moveToNext())
			{
				String pics_str = c.getString(picsColumn);
				// This uses the same MY_SPRITER splitting and empty-piece skipping as
				// fetchAllDiaryPhotos.
				String sp[] = pics_str.split(MyDatabaseUtil.MY_SPRITER);
				for(int i = 0; i < sp.length; i++){
					if(null != sp[i] && !sp[i].equals(""))
					{
						photos.add(sp[i]);
					}
				}
			}
		} finally
		{
			if(c != null)
				c.close();
			tempDb.close();
		}
		return photos;
	}
	
	/**
	 * 转义 ' -------> '' 
	 * @param normalString
	 * @return
	 */
	public String tranSQLSting(String normalString)
	{
		
		// The limit of -1 keeps trailing empty pieces, so a final quote is still doubled. Example:
		// "it's" splits to ["it","s"] and becomes "it''s", and "a'" splits to ["a",""] and becomes
		// "a''". A string with no quote comes back unchanged.
		String[] pieces = normalString.split("'", -1);
		String sql_string = "";
		for(int i = 0; i< pieces.length ;i++){
			if(i==0)
				sql_string += pieces[i];
			else
				sql_string += "''"+pieces[i];
		}
		return sql_string;
		
	}
	
	
	
}
