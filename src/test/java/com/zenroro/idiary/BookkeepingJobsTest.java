/*
 * Drives the bookkeeping screens end to end under Robolectric. Each test signs in a user in setUp,
 * seeds entries straight into the database with insertAccount, and opens screens by clicking the
 * real views. It follows started activities with go and back, which hand a finished child's result
 * to its parent so the parent's totals and lists can be asserted. Keypad entry, categories, notes,
 * dates and photos are driven through AddAccountActivity; then the stored AccountInfo rows and the
 * list, year, month-detail and statistics screens are checked. tearDown also clears the static
 * AddAccountActivity.pics list, which outlives every activity instance and would otherwise carry
 * photos into the next test.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.AccountInfo;
import com.photoselector.model.PhotoModel;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookkeepingJobsTest {
	/**
	 * Milliseconds in a day, 86,400,000. Seeded entries sit at monthStart plus fractions or
	 * multiples of it, so each lands on a known day.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Start of the current month in epoch milliseconds; seeded entries are offset from it so they
	 * fall in the month the bookkeeping list shows when it opens.
	 */
	long monthStart;

	@Before
	public void setUp() {
		// Every test runs as user u1, signed in before any screen is started.
		Jobs.signedIn("u1");
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as getMonthStartEnd expects here (month 1 is shown as 2月
		// in the year test); index 0 of the returned pair is the month's start.
		monthStart = com.tool.TextUnit.getMonthStartEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH))[0];
	}

	@After
	public void tearDown() {
		// Jobs is reset first, then the static picture list is emptied, so the next test's
		// AddAccountActivity starts with no pictures.
		Jobs.reset();
		AddAccountActivity.pics.clear();
	}

	private MyDatabaseUtil db() {
		// Rows inserted through this helper are the ones the screens under test then read and
		// list.
		return DButil.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The dialog's root view, which Jobs.type takes in order to find the edit field inside it.
	 */
	private static View dv(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** The activity {@code from} started last, run through its lifecycle. */
	private static <T extends Activity> ActivityController<T> go(Activity from, Class<T> c) {
		// getNextStartedActivity removes the newest started intent, so each call expects exactly
		// one pending start of class c; a null intent fails the assertion with a null class name
		// instead of throwing.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next == null ? null : next.getComponent().getClassName());
		// The parent's intent is reused so the child sees the same extras; setup runs it through
		// create, start and resume.
		return Robolectric.buildActivity(c, next).setup();
	}

	/** The child finished: its result goes back to the parent, then it is destroyed. */
	private static void back(Activity parent, ActivityController<?> child) {
		Activity a = child.get();
		// The child must already have finished itself, for example through btn_ok, btn_back or
		// btn_delete.
		assertTrue(a.isFinishing());
		// Delivers the child's result code and intent to the parent as the platform would, matched
		// to the request by the child's starting intent.
		shadowOf(parent).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// The child is destroyed, then Jobs.idle lets work queued by the parent finish before the
		// caller asserts.
		child.destroy();
		Jobs.idle();
	}

	private AccountActivity openBookkeeping() {
		// Membership comes first; without it the bookkeeping entry shows only the upgrade toast
		// and dialog.
		Jobs.member();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_account);
		return go(home, AccountActivity.class).get();
	}

	private static void keys(Activity a, int... ids) {
		for (int id : ids) {
			Jobs.click(a, id);
		}
	}

	/**
	 * Writes a real 40 by 30 PNG into the cache directory so the picture screen has a file it can
	 * show; a path with no file behind it is skipped, as photoScreenLimitsAndBrowsing checks.
	 */
	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	@Test
	public void nonMemberGetsUpgradeInfoOrExportOffer() {
		// With no entries at all, a non-member gets a toast, a dialog with a pay button, and no
		// new screen.
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_account);
		assertEquals("亲，小爱会员专享记账功能哦~", Jobs.toast());
		assertTrue(Jobs.dialog().findViewById(R.id.btn_pay) != null);
		assertNull(shadowOf(home).getNextStartedActivity());

		// One stored entry changes the offer: the same click now shows a dialog whose btn_one
		// starts ExportActivity.
		db().insertAccount(1, 8f, "0@#@0", monthStart, "", "");
		Jobs.click(home, R.id.tv_account);
		Dialog offer = Jobs.dialog();
		Jobs.click(offer, R.id.btn_one);
		assertEquals(ExportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountHomePageAddsForMembersOnly() {
		// The stored home layout puts bookkeeping first, so modules.get(0) is the bookkeeping
		// module.
		db().addOrUpdateValue("_key_home_custome", "{\"items\":[{\"name\":\"记账\",\"isEnter\":true}]}");
		MainActivity home = Jobs.startHome();
		assertTrue(home.modules.get(0) instanceof ModuleAccount);
		Jobs.click(home, R.id.btn_create);
		assertNull(shadowOf(home).getNextStartedActivity());

		// A VIP flag with a validity 60 seconds in the past: the value is in seconds, hence
		// currentTimeMillis divided by 1000. The module still refuses, this time with the expiry
		// toast.
		Jobs.sf().edit().putInt("_vip", 1).putLong("_v_new_vaild", System.currentTimeMillis() / 1000 - 60).commit();
		Jobs.click(home, R.id.btn_create);
		assertEquals("会员已到期,亲可在个人中心续费激活记账功能~", Jobs.toast());
		assertNull(shadowOf(home).getNextStartedActivity());

		Jobs.member();
		Jobs.click(home, R.id.btn_create);
		// The creation count is read only after go has built the screen, so exactly one
		// AddAccountActivity must have been made.
		int[] created = Jobs.creations(AddAccountActivity.class);
		ActivityController<AddAccountActivity> add = go(home, AddAccountActivity.class);
		assertEquals(1, created[0]);
		// 4, 2, OK saves 42 as an expense; after back delivers the result, the module's monthly
		// expense shows $42.00.
		keys(add.get(), R.id.btn_num4, R.id.btn_num2, R.id.btn_ok);
		back(home, add);
		assertEquals("$42.00", ((TextView) home.modules.get(0).rootView.findViewById(R.id.tv_cur_out)).getText().toString());
	}

	@Test
	public void memberAddsExpenseWithCategoryNoteDateAndPhoto() throws Exception {
		AccountActivity list = openBookkeeping();
		Jobs.click(list, R.id.btn_create);
		ActivityController<AddAccountActivity> c = go(list, AddAccountActivity.class);
		AddAccountActivity add = c.get();
		// A new entry starts on the first expense category.
		assertEquals("早午晚餐", text(add, R.id.tv_cate));

		Jobs.click(add, R.id.tv_add_type);
		// Choosing second level 1 before first level 3 does not stick: changing the first level
		// resets the second.
		Dialog d = Jobs.dialog();
		((ListView) d.findViewById(R.id.lv_2)).performItemClick(null, 1, 1);
		((ListView) d.findViewById(R.id.lv_1)).performItemClick(null, 3, 3);
		Jobs.click(d, R.id.btn_ok);
		assertEquals("公共交通", text(add, R.id.tv_cate)); // a new first level starts at its first entry
		// First level 2, then second level 1, keeps both choices; these are the indexes later
		// stored as 2@#@1.
		Jobs.click(add, R.id.tv_add_type);
		d = Jobs.dialog();
		((ListView) d.findViewById(R.id.lv_1)).performItemClick(null, 2, 2);
		((ListView) d.findViewById(R.id.lv_2)).performItemClick(null, 1, 1);
		Jobs.click(d, R.id.btn_ok);
		assertEquals("水电煤气", text(add, R.id.tv_cate));

		Jobs.click(add, R.id.btn_remark);
		d = Jobs.dialog();
		Jobs.type(dv(d), R.id.et, "电费");
		Jobs.click(d, R.id.btn_ok);
		assertEquals("电费", text(add, R.id.btn_remark));

		Jobs.click(add, R.id.tv_date);
		// Sets the day to the 1st of the current month, which is checked later through getDay on
		// the stored date.
		d = Jobs.dialog();
		Calendar now = Calendar.getInstance();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		Jobs.click(d, R.id.btn_ok);

		// Adding photos needs mounted storage and the write permission;
		// photoScreenLimitsAndBrowsing covers the toasts shown otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Jobs.click(add, R.id.btn_pics);
		ActivityController<AccountPicActivity> pc = go(add, AccountPicActivity.class);
		Jobs.click(Jobs.dialog(), R.id.btn_one); // the first-time tip
		Jobs.click(pc.get(), R.id.btn_add_gall);
		Intent pick = shadowOf(pc.get()).getNextStartedActivity();
		// With no pictures attached yet, the gallery picker is offered all 6 slots.
		assertEquals(6, pick.getIntExtra("key_max", 0));
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(new PhotoModel(picture("bill.png").getPath()));
		// The picker's answer is faked as a list of PhotoModel under the photos extra.
		shadowOf(pc.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		assertEquals("1/1", text(pc.get(), R.id.tv_page));
		Jobs.click(pc.get(), R.id.btn_back);
		// btn_back finishes the picture screen; once back delivers its result,
		// AddAccountActivity's photo button counts one picture.
		back(add, pc);
		assertEquals("图片 1", text(add, R.id.btn_pics));

		// 3, 5, dot, 5 builds 35.5, and OK saves it.
		keys(add, R.id.btn_num3, R.id.btn_num5, R.id.btn_dot, R.id.btn_num5, R.id.btn_ok);
		back(list, c);
		List<AccountInfo> all = db().fetchAllAcoountEntiy();
		assertEquals(1, all.size());
		AccountInfo e = all.get(0);
		assertEquals(1, e.getType());
		assertEquals(35.5f, e.getNum(), 0.001);
		// A built-in category is stored as first-level index, separator, second-level index, here
		// 2 and 1 from the second picker pass.
		assertEquals("2@#@1", e.getCategory());
		assertEquals("电费", e.getRemark());
		assertEquals(1, com.tool.TextUnit.getDay(e.getData()));
		// pics holds file names, each followed by @#@; with one picture, stripping the separator
		// leaves the name of the copy under FOLDER_ACCOUNT_PIC_PATH.
		assertTrue(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, e.getPics().replace("@#@", "")).exists());

		assertEquals("$35.50", text(list, R.id.tv_cur_out));
		// Balance is income minus expense: 0 − 35.50.
		assertEquals("-$35.50", text(list, R.id.tv_cur_balance));
		ExpandableListView ep = list.findViewById(R.id.ep_list_cur);
		assertEquals(1, ep.getExpandableListAdapter().getGroupCount());
		// getChildView is called directly, so the row is checked without laying out the list.
		View row = ep.getExpandableListAdapter().getChildView(0, 0, true, null, ep);
		assertEquals("居家物业>水电煤气", ((TextView) row.findViewById(R.id.tv_categ)).getText().toString());
		// The row's picture button starts a preview that carries the entry's one photo.
		row.findViewById(R.id.btn_pic).performClick();
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(1, ((List<?>) preview.getSerializableExtra("photos")).size());
	}

	@Test
	public void keypadArithmeticAndAmountCheck() {
		AccountActivity list = openBookkeeping();
		Jobs.click(list, R.id.btn_create);
		AddAccountActivity add = go(list, AddAccountActivity.class).get();
		keys(add, R.id.btn_dot, R.id.btn_plus);
		assertEquals("0.00", text(add, R.id.tv_num)); // nothing to add a dot or operator to
		// 3 + 4, then minus: the pending sum folds to 7.00 and the new operator is appended. While
		// an operator is pending, the OK key reads =.
		keys(add, R.id.btn_num3, R.id.btn_plus, R.id.btn_num4, R.id.btn_subtract);
		assertEquals("7.00-", text(add, R.id.tv_num));
		assertEquals("=", text(add, R.id.btn_ok));
		// = works out 7 − 9. The −2 cannot stand, and the key turns back to OK.
		keys(add, R.id.btn_num9, R.id.btn_ok);
		assertEquals("0.00", text(add, R.id.tv_num)); // no negative amounts
		assertEquals("OK", text(add, R.id.btn_ok));
		// OK on a zero amount is refused with a toast, and the screen stays open.
		Jobs.click(add, R.id.btn_ok);
		assertEquals("请输入金额", Jobs.toast());
		assertFalse(add.isFinishing());
		keys(add, R.id.btn_num3, R.id.btn_plus, R.id.btn_num4, R.id.btn_dot, R.id.btn_num5, R.id.btn_dot);
		assertEquals("3+4.5", text(add, R.id.tv_num)); // the second operand takes one dot too
		keys(add, R.id.btn_cancle, R.id.btn_subtract);
		assertEquals("7.00-", text(add, R.id.tv_num)); // "3+4." is worked out before the new operator
		// 9 and = again give 7 − 9 and return to 0.00, clearing the keypad for the next case.
		keys(add, R.id.btn_num9, R.id.btn_ok);

		keys(add, R.id.btn_num1, R.id.btn_dot, R.id.btn_num5, R.id.btn_dot, R.id.btn_plus, R.id.btn_num2, R.id.btn_dot);
		assertEquals("1.5+2.", text(add, R.id.tv_num)); // one dot per operand
		// Each delete removes one character: the dot, the 2, then the plus.
		keys(add, R.id.btn_cancle, R.id.btn_cancle, R.id.btn_cancle);
		assertEquals("1.5", text(add, R.id.tv_num));
		assertEquals("OK", text(add, R.id.btn_ok));
		keys(add, R.id.btn_plus, R.id.btn_ok);
		assertEquals("1.5", text(add, R.id.tv_num)); // a dangling operator is dropped
		// A second OK on 1.5 saves it and finishes the screen.
		Jobs.click(add, R.id.btn_ok);
		assertTrue(add.isFinishing());
		assertEquals(1.5f, db().fetchAllAcoountEntiy().get(0).getNum(), 0.001);
	}

	@Test
	public void editAndDeleteEntryFromList() {
		// Two expenses half a day into the month. The second is 1 ms newer and names a picture
		// file that is never created.
		db().insertAccount(1, 20f, "0@#@0", monthStart + DAY / 2, "早饭", "");
		db().insertAccount(1, 9f, "0@#@2", monthStart + DAY / 2 + 1, "", "gone.jpg@#@");
		AccountActivity list = openBookkeeping();
		ExpandableListView ep = list.findViewById(R.id.ep_list_cur);
		// the row of the entry without pictures, reused for the one with pictures, shows its picture button
		View row = ep.getExpandableListAdapter().getChildView(0, 1, true, null, ep);
		assertEquals(View.GONE, row.findViewById(R.id.btn_pic).getVisibility());
		row = ep.getExpandableListAdapter().getChildView(0, 0, false, row, ep);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pic).getVisibility());

		// Flat positions count the group header: 0 is the day, 1 the newer entry, 2 the older.
		ep.performItemClick(null, 2, 0); // group 0, second entry (早饭, older)
		ActivityController<AddAccountActivity> c = go(list, AddAccountActivity.class);
		AddAccountActivity ed = c.get();
		assertEquals("早午晚餐", text(ed, R.id.tv_cate));
		assertEquals("20.00", text(ed, R.id.tv_num));
		assertEquals("早饭", text(ed, R.id.btn_remark));
		assertEquals(View.VISIBLE, ed.findViewById(R.id.btn_delete).getVisibility());
		// Switching to income while editing moves to the first income category.
		Jobs.click(ed, R.id.btn_in);
		assertEquals("工资收入", text(ed, R.id.tv_cate));
		// Three deletes strip .00 from 20.00, and the 5 is appended. This saves 205 as income,
		// leaving only the 9 as expense.
		keys(ed, R.id.btn_cancle, R.id.btn_cancle, R.id.btn_cancle, R.id.btn_num5, R.id.btn_ok);
		back(list, c);
		assertEquals("$205.00", text(list, R.id.tv_cur_in));
		assertEquals("$9.00", text(list, R.id.tv_cur_out));

		// Position 1 is still the newer 9.00 entry.
		ep.performItemClick(null, 1, 0);
		c = go(list, AddAccountActivity.class);
		assertEquals("图片 0", text(c.get(), R.id.btn_pics)); // a missing picture file is dropped
		// Deleting leaves only the edited income row, so the month's expense drops to $0.00.
		Jobs.click(c.get(), R.id.btn_delete);
		back(list, c);
		assertEquals(1, db().fetchAllAcoountEntiy().size());
		assertEquals(2, db().fetchAllAcoountEntiy().get(0).getType());
		assertEquals("$0.00", text(list, R.id.tv_cur_out));
	}

	@Test
	public void yearViewByMonthAndMonthDetail() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		long jan = com.tool.TextUnit.getMonthStartEnd(year, 0)[0];
		long feb = com.tool.TextUnit.getMonthStartEnd(year, 1)[0];
		// Two January rows (an expense on day 1 and an income on day 4), a February expense, and a
		// June expense of last year that stays out of this year's figures.
		db().insertAccount(1, 10f, "0@#@0", jan + DAY / 2, "", "");
		db().insertAccount(2, 100f, "0@#@0", jan + 3 * DAY, "", "");
		db().insertAccount(1, 30f, "1@#@0", feb + DAY, "", "");
		db().insertAccount(1, 7f, "1@#@0", com.tool.TextUnit.getMonthStartEnd(year - 1, 5)[0] + DAY, "", "");
		AccountActivity list = openBookkeeping();
		// The all view opens on the current year: income 100, expense 10 + 30 = 40, balance 60.
		Jobs.click(list, R.id.btn_all);
		assertEquals(year + "", text(list, R.id.tv_all_year));
		assertEquals("$100.00", text(list, R.id.tv_all_in));
		assertEquals("$40.00", text(list, R.id.tv_all_out));
		assertEquals("$60.00", text(list, R.id.tv_all_balance));
		ExpandableListView ep = list.findViewById(R.id.ep_list_all);
		// One group per month that has entries, newest first, so February is group 0.
		assertEquals(2, ep.getExpandableListAdapter().getGroupCount());
		View feb_row = ep.getExpandableListAdapter().getGroupView(0, false, null, ep);
		assertEquals("2月", ((TextView) feb_row.findViewById(R.id.tv_month)).getText().toString());
		// February holds only the 30 expense, so its balance is −30.00.
		assertEquals("结余: -30.00", ((TextView) feb_row.findViewById(R.id.tv_balance)).getText().toString());

		// With no group expanded, flat position 1 is the second group header, January.
		ep.performItemClick(null, 1, 1); // January
		int[] created = Jobs.creations(AccountDetailAcvtivity.class);
		ActivityController<AccountDetailAcvtivity> dc = go(list, AccountDetailAcvtivity.class);
		assertEquals(1, created[0]);
		ExpandableListView days = dc.get().findViewById(R.id.ep_list);
		// January's entries fall on day 1 and day 4, giving two day groups.
		assertEquals(2, days.getExpandableListAdapter().getGroupCount());
		// Days are newest first too, so group 1 is day 1, whose only entry is the 10 expense.
		View day = days.getExpandableListAdapter().getGroupView(1, true, null, days);
		assertEquals("支出: 10.00", ((TextView) day.findViewById(R.id.tv_num_count)).getText().toString());
		// Position 1, right after the day-4 header, opens that day's 100.00 income for editing.
		days.performItemClick(null, 1, 0);
		ActivityController<AddAccountActivity> ed = go(dc.get(), AddAccountActivity.class);
		assertEquals("100.00", text(ed.get(), R.id.tv_num));

		// ln_pre steps back one year, where only last June's 7 expense counts.
		Jobs.click(list, R.id.ln_pre);
		assertEquals("$7.00", text(list, R.id.tv_all_out));
		assertEquals("-$7.00", text(list, R.id.tv_all_balance));
	}

	@Test
	public void monthDetailListsAnEntryOnADayEdgeOnce() {
		db().insertAccount(1, 10f, "0@#@0", monthStart + DAY - 1, "", ""); // the first day's last millisecond
		AccountActivity list = openBookkeeping();
		Jobs.click(list, R.id.btn_all);
		((ExpandableListView) list.findViewById(R.id.ep_list_all)).performItemClick(null, 0, 0);
		ExpandableListView days = go(list, AccountDetailAcvtivity.class).get().findViewById(R.id.ep_list);
		// The entry at monthStart + DAY − 1 belongs to day 1 alone; a single group shows the day
		// boundaries do not count it twice.
		assertEquals(1, days.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void statisticsByCategoryForAMonth() {
		db().insertAccount(1, 10f, "0@#@0", monthStart + DAY, "", "");
		db().insertAccount(1, 20f, "0@#@0", monthStart + 2 * DAY, "", "");
		db().insertAccount(1, 90f, "1@#@1", monthStart + 2 * DAY, "", "");
		db().insertAccount(1, 30f, "早午晚餐", monthStart + 3 * DAY, "", ""); // a custom category of the same name
		db().insertAccount(2, 500f, "0@#@0", monthStart + DAY, "", "");
		AccountActivity list = openBookkeeping();
		// Expenses are 10 + 20 + 90 + 30 = 150; the 500 income counts only after switching to
		// income.
		Jobs.click(list, R.id.btn_statics);
		int[] created = Jobs.creations(AccountStaticActivity.class);
		AccountStaticActivity st = go(list, AccountStaticActivity.class).get();
		assertEquals(1, created[0]);
		assertEquals("150.00", text(st, R.id.tv_total));
		ListView ls = st.findViewById(R.id.ls);
		// Two categories, largest first: 1@#@1 with 90, which is 60.00% of 150, and 0@#@0 merged
		// with the custom category of the same name, holding 60.
		assertEquals(2, ls.getAdapter().getCount());
		View top = ls.getAdapter().getView(0, null, ls);
		assertEquals("鞋帽包包", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("60.00%", ((TextView) top.findViewById(R.id.tv_precent)).getText().toString());
		assertEquals(View.GONE, st.findViewById(R.id.tv_tip).getVisibility());

		// Item 1 is the merged category; its detail lists all three of its entries, the custom one
		// included.
		ls.performItemClick(null, 1, 1);
		AccountStatisDetailActivity sd = go(st, AccountStatisDetailActivity.class).get();
		assertEquals("早午晚餐", text(sd, R.id.tv_top));
		ListView items = sd.findViewById(R.id.ls);
		assertEquals(3, items.getAdapter().getCount());
		items.performItemClick(null, 0, 0);
		go(sd, AddAccountActivity.class);

		Jobs.click(st, R.id.btn_income);
		assertEquals("500.00", text(st, R.id.tv_total));
		// The previous month has no income, so the list empties and the tip shows.
		Jobs.click(st, R.id.btn_pre);
		assertEquals(0, ls.getAdapter().getCount());
		assertEquals(View.VISIBLE, st.findViewById(R.id.tv_tip).getVisibility());
		// The time dialog's next button steps forward again to the current month, whose 500 income
		// returns.
		Jobs.click(st, R.id.btn_time);
		Dialog d = Jobs.dialog();
		Jobs.click(d, R.id.btn_next);
		Jobs.click(d, R.id.btn_ok);
		assertEquals("500.00", text(st, R.id.tv_total));
	}

	@Test
	public void customCategoriesAddRenameDeleteReorderAndUse() {
		AccountActivity list = openBookkeeping();
		Jobs.click(list, R.id.btn_create);
		ActivityController<AddAccountActivity> c = go(list, AddAccountActivity.class);
		AddAccountActivity add = c.get();
		Jobs.click(add, R.id.btn_custome_cate);
		ActivityController<AccountCustomeCategActivity> cc = go(add, AccountCustomeCategActivity.class);
		AccountCustomeCategActivity cat = cc.get();
		// The empty name and the five-character name are refused with toasts; the other four are
		// added, so the grid holds four.
		for (String name : new String[] { "", "五个字太长", "早茶", "夜宵", "打车", "停车" }) {
			Jobs.click(cat, R.id.btn_add);
			Dialog d = Jobs.dialog();
			Jobs.type(dv(d), R.id.et, name);
			Jobs.click(d, R.id.btn_ok);
			if (name.length() == 0) {
				assertEquals("不能为空", Jobs.toast());
			} else if (name.length() > 4) {
				assertEquals("不能超过四个字符", Jobs.toast());
			}
		}
		AdapterView<?> grid = cat.findViewById(R.id.dragGridView);
		assertEquals(4, grid.getAdapter().getCount());
		// Deleting the fourth, 停车, then renaming the second from 夜宵 to 宵夜 leaves 早茶, 宵夜, 打车.
		grid.performItemClick(null, 3, 3);
		Jobs.click(Jobs.dialog(), R.id.btn_delete);
		grid.performItemClick(null, 1, 1);
		Dialog d = Jobs.dialog();
		Jobs.type(dv(d), R.id.et, "宵夜");
		Jobs.click(d, R.id.btn_ok);

		// drag 打车 (third) onto the first cell
		Jobs.idle();
		View from = grid.getChildAt(2), to = grid.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		// A second of main-looper time passes between press and move; this pause is what lets the
		// move drag the cell.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		assertEquals("打车", grid.getAdapter().getItem(0));

		Jobs.click(cat, R.id.btn_back);
		back(add, cc);
		// The new order is saved as JSON under outcome: the dragged 打车 first, then the rest in
		// their earlier order.
		assertEquals("{\"outcome\":[{\"name\":\"打车\"},{\"name\":\"早茶\"},{\"name\":\"宵夜\"}]}",
				db().findSettingValue("_key_account_catge"));
		AdapterView<?> mine = add.findViewById(R.id.gridView_catges);
		assertEquals(3, mine.getAdapter().getCount());
		mine.performItemClick(null, 2, 2);
		assertEquals("宵夜", text(add, R.id.tv_cate));
		Jobs.click(add, R.id.btn_in);
		assertEquals(0, mine.getAdapter().getCount()); // none of its own for income
		Jobs.click(add, R.id.btn_out);
		// Back on expense, position 2 is 宵夜 again. Saving 8 with it stores the custom name itself
		// as the category, not an index pair.
		mine.performItemClick(null, 2, 2);
		keys(add, R.id.btn_num8, R.id.btn_ok);
		assertEquals("宵夜", db().fetchAllAcoountEntiy().get(0).getCategory());
	}

	@Test
	public void photoScreenLimitsAndBrowsing() throws Exception {
		AccountActivity list = openBookkeeping();
		Jobs.click(list, R.id.btn_create);
		AddAccountActivity add = go(list, AddAccountActivity.class).get();
		Jobs.click(add, R.id.btn_pics);
		AccountPicActivity pic = go(add, AccountPicActivity.class).get();
		Jobs.click(pic, R.id.btn_add_gall);
		// Storage not mounted gives the first toast; mounted but without permission gives the
		// second.
		assertEquals("本地存储不可用（请在系统设置开启权限）", Jobs.toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Jobs.click(pic, R.id.btn_add_gall);
		assertEquals("请开启存储权限(如无响应，请到系统设置-应用程序开启)", Jobs.toast());
		Jobs.click(pic, R.id.btn_next_pic);
		// With no pictures, paging answers with a toast.
		assertEquals("暂无图片", Jobs.toast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		// Five real files and one path with no file behind it.
		for (int i = 0; i < 6; i++) {
			photos.add(new PhotoModel(i == 5 ? "/missing.png" : picture("p" + i + ".png").getPath()));
		}
		// The first pick offers 6 slots and adds the five readable files. The next offers the 1
		// slot left and adds one more, reaching six.
		for (int max : new int[] { 6, 1 }) {
			Jobs.click(pic, R.id.btn_add_gall);
			Intent pick = shadowOf(pic).getNextStartedActivity();
			assertEquals(max, pick.getIntExtra("key_max", 0));
			shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
			photos = new ArrayList<PhotoModel>(photos.subList(0, 1));
		}
		assertEquals("6/6", text(pic, R.id.tv_page)); // the missing file is skipped
		Jobs.click(pic, R.id.btn_add_gall);
		assertEquals("最多添加6张图片", Jobs.toast());

		// Two steps back from page 6 reach 4. Deleting that picture leaves five, shown from page
		// 3, and the change reaches the static AddAccountActivity.pics list.
		keys(pic, R.id.btn_pre_pic, R.id.btn_pre_pic);
		assertEquals("4/6", text(pic, R.id.tv_page));
		Jobs.click(pic, R.id.btn_delete_pic);
		assertEquals("3/5", text(pic, R.id.tv_page));
		assertEquals(5, AddAccountActivity.pics.size());
	}
}
