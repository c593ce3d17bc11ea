/*
 * Exercises the database through DButil.getInstance, one table per test: diaries, books, events,
 * memorial days, accounts and settings. Each test inserts rows at fixed times around T, reads them
 * back and checks the fields, range filters and ordering, then updates and deletes. The helpers
 * turn result lists into id lists so that order is part of every check. close after each test
 * drops the shared instance, and the setting test shows that the stored data outlives that.
 */
package com.sql;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.lorvivan.AccountCategoryHelper;
import com.lorvivan.AccountInfo;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.lorvivan.EventInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Round trips through MyDatabaseUtil, reached the way the app reaches it: DButil.getInstance. */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseUtilTest {
	/**
	 * A fixed base time in milliseconds; every date in the tests is an offset from it.
	 */
	static final long T = 1700000000000L;
	/**
	 * 86,400,000 ms.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	MyDatabaseUtil db;

	@Before
	public void open() {
		db = DButil.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		// Drops the shared instance so the next getInstance builds a new one.
		DButil.close();
	}

	/**
	 * Returns null when no row has the id.
	 */
	static AccountInfo byId(List<AccountInfo> list, int id) {
		for (AccountInfo a : list)
			if (a.getId() == id) return a;
		return null;
	}

	/**
	 * Keeps list order and skips items of any other type.
	 */
	static List<Integer> ids(List<?> list) {
		List<Integer> r = new ArrayList<Integer>();
		for (Object o : list) {
			if (o instanceof DiaryInfo) r.add(((DiaryInfo) o).getId());
			if (o instanceof EventInfo) r.add(((EventInfo) o).getId());
			if (o instanceof AccountInfo) r.add(((AccountInfo) o).getId());
		}
		return r;
	}

	/**
	 * Casts the long ids returned by inserts to int so they compare with ids; no arguments give an
	 * empty list.
	 */
	static List<Integer> list(long... v) {
		List<Integer> r = new ArrayList<Integer>();
		for (long x : v) r.add((int) x);
		return r;
	}

	@Test
	public void diary() {
		int id = (int) db.insertDiary(2, "标题", T, "旅行", "晴", "开心", "今天去了海边", "a.jpg@#@b.jpg@#@", "p1", "#ff0000", 18);
		DiaryInfo d = db.fetchDiaryByIdEntiy(id);
		assertEquals(2, d.getType());
		assertEquals("标题", d.getTitle());
		assertEquals(T, d.getDate());
		assertEquals("旅行|晴|开心", d.getTag() + "|" + d.getWeather() + "|" + d.getEmotion());
		assertEquals("今天去了海边", d.getContent());
		assertEquals("a.jpg@#@b.jpg@#@", d.getPhotos());
		assertEquals("p1|#ff0000", d.getPaper() + "|" + d.getColor());
		assertEquals(18, d.getText_size());
		assertTrue(db.checkHaveData());
		// tag or content, both within the dates
		assertEquals(list(id), ids(db.fetchAllDiaryConditonEntiy(T - DAY, T + DAY, "旅行", "无关")));
		assertEquals(list(), ids(db.fetchAllDiaryConditonEntiy(T + DAY, T + 2 * DAY, "旅行", "海边")));

		// The update rewrites every column, including the book.
		assertTrue(db.updateDiary(id, 3, "新标题", T + 1000, "", "雨", "难过", "改过", "a.jpg@#@", "p2", "#000000", 20));
		d = db.fetchDiaryByIdEntiy(id);
		assertEquals(3, d.getType());
		assertEquals("新标题", d.getTitle());
		assertEquals(T + 1000, d.getDate());
		assertEquals("改过", d.getContent());
		assertEquals(20, d.getText_size());

		int id2 = (int) db.insertDiary(3, "第二篇", T + DAY, "", "", "", "内容", "", "", "", 0);
		// The third argument sets the order: 1 puts id2 at T+DAY before id at T+1000, and 2
		// reverses that. Both ends of the range are included.
		assertEquals(list(id2, id), ids(db.fetchDiaryInTimeEntiy(T + 1000, T + DAY, 1)));
		assertEquals(list(id, id2), ids(db.fetchDiaryInTimeEntiy(T + 1000, T + DAY, 2)));
		// Moving the start 1 ms past T+1000 drops the first diary.
		assertEquals(list(id2), ids(db.fetchDiaryInTimeEntiy(T + 1001, T + DAY, 1)));
		assertEquals(2, db.countDiaryByBookId(3));
		// Photo strings are split on "@#@" with the empty pieces dropped, so "a.jpg@#@" and ""
		// give only "a.jpg".
		assertEquals(Arrays.asList("a.jpg"), db.fetchAllDiaryPhotos());
		// With both bounds 0 the date filter is not applied and only the content matches.
		assertEquals(list(id), ids(db.fetchAllDiaryConditonEntiy(0, 0, "", "改过")));
		assertEquals(list(), ids(db.fetchAllDiaryConditonEntiy(T + DAY, T + 2 * DAY, "", "改过")));

		// Moves id2 to book 1, so book 3 is left with one diary.
		assertTrue(db.updateDiaryByBookId(id2, 1));
		assertEquals(list(id2), ids(db.fetchDiaryEntiyByBookId(1)));
		assertEquals(1, db.countDiaryByBookId(3));
		// The deletes return the number of rows removed.
		assertEquals(1, db.deleteDiaryById(id));
		assertEquals(1, db.deleteDiaryByBookId(1));
		assertEquals(0, db.fetchAllDiaryEntiy().size());
		assertFalse(db.checkHaveData());
	}

	@Test
	public void book() {
		int b1 = (int) db.insertBookByName("默认");
		int b2 = (int) db.insertBookByName("旅行");
		int b3 = (int) db.insertBookByName("秘密");
		List<BookInfo> books = db.fetchAllBookEntiy();
		assertEquals(3, books.size());
		// Books come back in insertion order.
		assertEquals("旅行", books.get(1).getName());
		// Id 0 is expected to give the book named "默认".
		assertEquals("默认", db.fetchBookById(0).getName());

		assertTrue(db.updateBookByName(b2, "游记"));
		assertTrue(db.updateBookByHide(b2, 1));
		assertTrue(db.updateBookByNoEm(b2, 1));
		assertTrue(db.updateBookByPwd(b3, "1234"));
		BookInfo b = db.fetchBookById(b2);
		assertEquals("游记", b.getName());
		assertEquals(1, b.getIsHide());
		assertEquals(1, b.getNo_em());
		assertEquals("1234", db.fetchBookById(b3).getPwd());

		// the timeline leaves out hidden and locked books, the calendar only locked ones
		int d1 = (int) db.insertDiary(b1, "", T, "", "", "", "一", "", "", "", 0);
		int d2 = (int) db.insertDiary(b2, "", T, "", "", "", "二", "", "", "", 0);
		db.insertDiary(b3, "", T, "", "", "", "三", "", "", "", 0);
		// b2 is hidden and b3 has a password, so only d1 shows on the timeline.
		assertEquals(list(d1), ids(db.fetchAllDiaryEntiyForTimeline()));
		// The calendar drops only b3, and a range from T to T includes diaries dated exactly T.
		assertEquals(list(d1, d2), ids(db.fetchDiaryEntiyInTimeForCalendar(T, T)));

		assertEquals(1, db.deleteBookById(b3));
		// A missing book comes back as null.
		assertNull(db.fetchBookById(b3));
	}

	@Test
	public void event() {
		// The booleans are stored as 1 for true and -1 for false, as the getters below show.
		int e = (int) db.insertEvent("开会", "带电脑", T, 2, true, T - 3600000, false, true);
		EventInfo ev = db.fetchEventByIDEntiy(e).get(0);
		assertEquals("开会", ev.getContent());
		assertEquals("带电脑", ev.getRemark());
		assertEquals(T, ev.getDate());
		assertEquals(2, ev.getEm());
		assertEquals(T - 3600000, ev.getRemind_date());
		assertEquals(1, ev.getIsTriggerRemind());
		assertEquals(-1, ev.getIsVibrate());
		assertEquals(1, ev.getIsBell());

		// The update takes its arguments in a different order: remind flag, remind time, vibrate,
		// then bell.
		assertTrue(db.updateEvent(e, "改期", "", T + DAY, 3, false, 0, true, false));
		ev = db.fetchEventByIDEntiy(e).get(0);
		assertEquals("改期", ev.getContent());
		assertEquals(T + DAY, ev.getDate());
		assertEquals(3, ev.getEm());
		assertEquals(-1, ev.getIsTriggerRemind());
		assertEquals(1, ev.getIsVibrate());
		assertEquals(-1, ev.getIsBell());

		int e2 = (int) db.insertEvent("旅行", "", T + 2 * DAY, 1, false, 0, false, false);
		// The event at T+2*DAY is listed before the one at T+DAY, so the list runs from the latest
		// date.
		assertEquals(list(e2, e), ids(db.fetchAllEventEntiy()));
		// The range includes its end, so the event at T+DAY is found and the one at T+2*DAY is
		// not.
		assertEquals(list(e), ids(db.fetchEventInTimeRangeEntiy(T, T + DAY)));

		assertTrue(db.deleteEvent(e));
		// Deleting a row that is already gone returns false.
		assertFalse(db.deleteEvent(e));
		assertEquals(0, db.fetchEventByIDEntiy(e).size());
	}

	@Test
	public void memorialDay() {
		int m = (int) db.insertMemorialDay("结婚纪念日", T, 1);
		Cursor c = db.fetchMemorialDayByID(m);
		assertTrue(c.moveToFirst());
		assertEquals("结婚纪念日", c.getString(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_CONTENT)));
		assertEquals(T, c.getLong(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_DATE)));
		assertEquals(1, c.getInt(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_REMIND_TYPE)));
		c.close();

		assertTrue(db.updateMemorialDay(m, "相识纪念日", T + DAY, -1));
		c = db.fetchMemorialDayInTimeRange(T + DAY, T + DAY);
		assertTrue(c.moveToFirst());
		assertEquals("相识纪念日", c.getString(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_CONTENT)));
		assertEquals(-1, c.getInt(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_REMIND_TYPE)));
		c.close();
		// Ending the range 1 ms before the date leaves nothing.
		c = db.fetchMemorialDayInTimeRange(T, T + DAY - 1);
		assertEquals(0, c.getCount());
		c.close();

		assertTrue(db.deleteMemorialDay(m));
		c = db.fetchMemorialDay();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void account() {
		// A category is either a built-in code such as "0@#@1" or free text such as "打车".
		int a = (int) db.insertAccount(1, 12.5f, "0@#@1", T, "午饭", "");
		int b = (int) db.insertAccount(2, 3000f, "0@#@0", T + DAY, "工资", "p.jpg@#@");
		int c = (int) db.insertAccount(1, 8f, "打车", T + DAY, "", "");
		AccountInfo x = byId(db.fetchAllAcoountEntiy(), a);
		assertEquals(1, x.getType());
		assertEquals(12.5f, x.getNum(), 0);
		assertEquals("0@#@1", x.getCategory());
		assertEquals(T, x.getData());
		assertEquals("午饭", x.getRemark());
		assertEquals("", x.getPics());
		// The account book id defaults to 1 when the insert does not give one.
		assertEquals(1, x.getAccount_book_id());
		assertEquals("p.jpg@#@", byId(db.fetchAllAcoountEntiy(), b).getPics());

		// the statistics group built-in categories by name and remember their code
		x.lazyLoadDisplayData();
		// A built-in code resolves to its name from the category table and keeps the code; free
		// text is shown as it is, with no code.
		assertEquals(AccountCategoryHelper.OUT_CATEG2[0][1], x.getCateStr());
		assertEquals("0@#@1", x.getCateCodeStr());
		AccountInfo custom = byId(db.fetchAllAcoountEntiy(), c);
		custom.lazyLoadDisplayData();
		assertEquals("打车", custom.getCateStr());
		assertNull(custom.getCateCodeStr());

		assertEquals(list(a), ids(db.fetchAccountEntiyInTime(T, T)));
		// Type 1 within the range gives c at T+DAY before a at T.
		assertEquals(list(c, a), ids(db.fetchAccountEntiyInTimeByTpye(T, T + DAY, 1)));
		// The condition is raw SQL, so the free-text category is escaped with tranSQLSting first.
		String cond = "_category ='" + db.tranSQLSting("打车") + "' OR _category ='0@#@1'";
		assertEquals(list(c, a), ids(db.fetchAccountEntiyInTimeByTpyeAndCondition(T, T + DAY, 1, cond)));
		// Type 2 finds nothing, because the only type-2 row has category "0@#@0".
		assertEquals(list(), ids(db.fetchAccountEntiyInTimeByTpyeAndCondition(T, T + DAY, 2, cond)));
		// A single quote is doubled, the SQL way of escaping it.
		assertEquals("it''s", db.tranSQLSting("it's"));

		assertTrue(db.updateAccount(a, 1, 20f, "0@#@2", T, "晚饭", "x.jpg@#@"));
		x = byId(db.fetchAllAcoountEntiy(), a);
		assertEquals(20f, x.getNum(), 0);
		assertEquals("0@#@2", x.getCategory());
		assertEquals("晚饭", x.getRemark());
		assertEquals("x.jpg@#@", x.getPics());

		assertEquals(1, db.deleteAccountById(c));
		assertEquals(2, db.fetchAllAcoountEntiy().size());
		// clearAlls leaves no data, so checkHaveData turns false.
		db.clearAlls();
		assertFalse(db.checkHaveData());
	}

	@Test
	public void setting() {
		String k = MyDatabaseUtil.SETTING_KEY_TAGS;
		// A key that was never set reads as null.
		assertNull(db.findSettingValue(k));
		db.addOrUpdateValue(k, "a");
		assertEquals("a", db.findSettingValue(k));
		db.addOrUpdateValue(k, "b");
		assertEquals("b", db.findSettingValue(k));
		// callers clear a setting by writing null, then set it again later
		db.addOrUpdateValue(k, null);
		assertNull(db.findSettingValue(k));
		db.addOrUpdateValue(k, "c");
		assertEquals("c", db.findSettingValue(k));

		// one holder: closing and reopening keeps the data
		assertSame(db, DButil.getInstance(RuntimeEnvironment.getApplication()));
		DButil.close();
		MyDatabaseUtil again = DButil.getInstance(RuntimeEnvironment.getApplication());
		// After close a new instance is built, and the value written before is still there.
		assertNotSame(db, again);
		assertEquals("c", again.findSettingValue(k));
	}
}
