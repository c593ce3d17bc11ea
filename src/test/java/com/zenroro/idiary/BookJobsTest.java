/*
 * Exercises the diary-book screens under Robolectric for a signed-in user "u1". Covered are
 * creating, renaming and deleting books, hiding and locking them, opening one by default, list,
 * grid and timeline views, batch moves and deletes, drag sorting, and the timeline cover picker.
 * Each test reaches BooksActivity through the home side menu, or builds MainActivity directly. It
 * writes books and diaries straight into the database from DButil.getInstance and calls
 * myModuleDiaryBook.refresh so the screen rereads them. It then drives dialogs and list items and
 * checks both the views and the rows and setting values in that database. setUp closes the DButil
 * instance before signing in, and tearDown calls Jobs.reset.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.BookInfo;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.ui.DragGridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

	/**
	 * Set by openBooks. r is the activity's decor view, used as the root for clicks and typing on
	 * the book screen.
	 */
	private BooksActivity books;
	private View r;

	private MyDatabaseUtil db() {
		return DButil.getInstance(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() {
		// Closed before Jobs.signedIn, so the instance getInstance returns in this test is not one
		// left open by an earlier test.
		DButil.close();
		Jobs.signedIn("u1");
	}

	@After
	public void tearDown() {
		Jobs.reset();
	}

	/** Home, side menu "日记本" -> BooksActivity. */
	private void openBooks() {
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_diary);
		books = Jobs.follow(home, BooksActivity.class);
		r = books.getWindow().getDecorView();
	}

	private static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/**
	 * Fills in and confirms the new-book dialog but checks nothing. When the book limit is reached
	 * the dialog has no et_book_name, as nonMemberCappedAtTenBooks shows, so callers verify the
	 * result themselves.
	 */
	private static void addBook(View root, String name) {
		Jobs.click(root, R.id.btn_add);
		Dialog d = Jobs.dialog();
		Jobs.type(root(d), R.id.et_book_name, name);
		Jobs.click(d, R.id.btn_ok);
	}

	private static void clickItem(AdapterView<?> lv, int pos) {
		// Passes a null view and uses the position as the id. Jobs.idle then runs the main-thread
		// work the click queued, so the outcome is visible to the next assertion.
		lv.performItemClick(null, pos, pos);
		Jobs.idle();
	}

	/**
	 * Linear scan of all books by exact name. Returns the first match's id, or -1 when none
	 * matches, which is how a deleted book is detected.
	 */
	private int book(String name) {
		for (BookInfo b : db().fetchAllBookEntiy()) {
			if (b.getName().equals(name)) {
				return b.getId();
			}
		}
		return -1;
	}

	private void diary(int book, String title, long date) {
		// Arguments are book id, title, date in milliseconds and content "内容" plus the title. The
		// remaining fields are left empty except the trailing 16.
		db().insertDiary(book, title, date, "", "", "", "内容" + title, "", "", "", 16);
	}

	/** Creates book "甲" with diaries in three months, shows it, opens it (grid position 1). */
	private int openBookWithDiaries() {
		openBooks();
		addBook(r, "甲");
		int a = book("甲");
		diary(a, "一", 1700000000000L);
		diary(a, "二", 1702000000000L);
		diary(a, "三", System.currentTimeMillis() - 3600000L);
		// Diaries go straight into the database, so the module must reread before the grid shows
		// the new counts.
		books.myModuleDiaryBook.refresh();
		clickItem((GridView) books.findViewById(R.id.gridView), 1);
		return a;
	}

	private Dialog operation() {
		Jobs.click(r, R.id.btn_operation);
		return Jobs.dialog();
	}

	private Dialog privateDialog() {
		Jobs.click(operation(), R.id.btn_private);
		return Jobs.dialog();
	}

	private static void confirm() {
		((AlertDialog) Jobs.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.idle();
	}

	private String title() {
		return ((TextView) books.findViewById(R.id.tv_title)).getText().toString();
	}

	private boolean bookOpen() {
		// ln_top being visible is what these tests take as "a book is open".
		return books.findViewById(R.id.ln_top).getVisibility() == View.VISIBLE;
	}

	@Test
	public void booksPageOnHomePager() {
		// the layout as MainActivity.saveCustomInfo writes it
		db().addOrUpdateValue("_key_home_custome",
				"{\"items\":[{\"name\":\"时间轴\",\"isEnter\":false},{\"name\":\"本本\",\"isEnter\":true}]}");
		MainActivity home = Jobs.startHome();
		ModuleBooks m = (ModuleBooks) home.modules.get(1);
		assertEquals(View.GONE, m.rootView.findViewById(R.id.btn_back).getVisibility());
		addBook(m.rootView, "工作");
		GridView grid = m.rootView.findViewById(R.id.gridView);
		assertEquals("默认", ((BookInfo) grid.getAdapter().getItem(0)).getName());
		assertEquals("工作", ((BookInfo) grid.getAdapter().getItem(1)).getName());
	}

	@Test
	public void createRenameDelete() {
		openBooks();
		Jobs.click(r, R.id.btn_add);
		// An empty name is refused with a toast and the dialog stays open, so it is dismissed by
		// hand.
		Jobs.click(Jobs.dialog(), R.id.btn_ok);
		assertEquals("名称不能为空", Jobs.toast());
		Jobs.dialog().dismiss();
		addBook(r, "旅行");
		addBook(r, "旅行二");
		int id = book("旅行");
		diary(id, "一", 1700000000000L);
		books.myModuleDiaryBook.refresh();
		GridView grid = books.findViewById(R.id.gridView);
		// The default book plus the two new ones. The diary in "旅行" makes its grid count 1.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(1, ((BookInfo) grid.getAdapter().getItem(1)).getCount());
		clickItem(grid, 1);
		assertEquals("旅行", title());

		Jobs.click(operation(), R.id.btn_modify);
		Dialog dn = Jobs.dialog();
		Jobs.type(root(dn), R.id.et_book_name, "远行");
		Jobs.click(dn, R.id.btn_ok);
		assertEquals(id, book("远行"));
		assertEquals("远行", title());

		// A saved order is prepared with the doomed id first. Deleting the book must remove it
		// from this order as well as delete its diaries and close the book view.
		db().addOrUpdateValue("_key_books_sort", "{\"data\":[{\"id\":" + id + "},{\"id\":1}]}");
		Jobs.click(operation(), R.id.btn_delete);
		confirm();
		assertEquals(-1, book("远行"));
		assertEquals(0, db().fetchAllDiaryEntiy().size());
		assertEquals("{\"data\":[{\"id\":1}]}", db().findSettingValue("_key_books_sort"));
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(!bookOpen());
	}

	@Test
	public void defaultBookCannotBeLockedOrDeleted() {
		openBooks();
		clickItem((GridView) books.findViewById(R.id.gridView), 0);
		Dialog op = operation();
		Jobs.click(op, R.id.btn_private);
		assertEquals("此为默认本本，不能进行加密设置 :)", Jobs.toast());
		Jobs.click(op, R.id.btn_delete);
		assertEquals("此为默认本本 不可删除 :)", Jobs.toast());
		assertEquals(1, db().fetchAllBookEntiy().size());
	}

	@Test
	public void nonMemberCappedAtTenBooks() {
		openBooks();
		// Nine new books plus the default make ten. The next add shows the limit dialog, whose
		// second button opens PayAcvitity. After Jobs.member an eleventh book is accepted.
		for (int i = 1; i < 10; i++) {
			addBook(r, "本" + i);
		}
		Jobs.click(r, R.id.btn_add);
		Dialog max = Jobs.dialog();
		assertNull(max.findViewById(R.id.et_book_name));
		Jobs.click(max, R.id.btn_two);
		assertEquals(PayAcvitity.class.getName(),
				Shadows.shadowOf(books).getNextStartedActivity().getComponent().getClassName());
		Jobs.member();
		addBook(r, "本10");
		assertEquals(11, db().fetchAllBookEntiy().size());
	}

	@Test
	public void hideAndShow() {
		openBookWithDiaries();
		assertEquals(3, db().fetchAllDiaryEntiyForTimeline().size());
		// Each tap of the hide box flips whether the book's diaries appear in the timeline query:
		// 3, then 0, then 3.
		CheckBox hide = privateDialog().findViewById(R.id.cb_hide);
		hide.performClick();
		assertEquals(0, db().fetchAllDiaryEntiyForTimeline().size());
		hide.performClick();
		assertEquals(3, db().fetchAllDiaryEntiyForTimeline().size());
	}

	@Test
	public void passwordSetAskedAndCleared() {
		openBookWithDiaries();
		Dialog priv = privateDialog();
		Jobs.click(priv, R.id.btn);
		Dialog set = Jobs.dialog();
		// A lock of spaces only is refused as empty, so the input is trimmed before the check.
		Jobs.type(root(set), R.id.et_1, "  ");
		Jobs.click(set, R.id.btn_ok);
		assertEquals("加密锁不能空", Jobs.toast());
		Jobs.type(root(set), R.id.et_1, "abc");
		Jobs.type(root(set), R.id.et_2, "abd");
		Jobs.click(set, R.id.btn_ok);
		assertEquals("两次输入的不同 请重新输入", Jobs.toast());
		// A mismatch clears the first field, so both fields are typed again.
		assertEquals("", ((TextView) set.findViewById(R.id.et_1)).getText().toString());
		Jobs.type(root(set), R.id.et_1, "abc");
		Jobs.type(root(set), R.id.et_2, "abc");
		Jobs.click(set, R.id.btn_ok);
		assertEquals("加密锁设置成功", Jobs.toast());
		// Index 1 relies on books being listed as default first, then "甲". A locked book's diaries
		// also drop out of the timeline query.
		assertEquals("abc", db().fetchAllBookEntiy().get(1).getPwd());
		assertEquals(0, db().fetchAllDiaryEntiyForTimeline().size());
		priv.dismiss();
		// a locked book cannot open by itself
		((CheckBox) operation().findViewById(R.id.cb_default)).performClick();
		assertEquals("加密锁的本本无法自动打开", Jobs.toast());

		Jobs.click(r, R.id.btn_show_books);
		GridView grid = books.findViewById(R.id.gridView);
		clickItem(grid, 1);
		Dialog un = Jobs.dialog();
		// A wrong password keeps the book closed.
		Jobs.type(root(un), R.id.et, "x");
		Jobs.click(un, R.id.btn_ok);
		assertEquals("密码错误 请重试", Jobs.toast());
		assertTrue(!bookOpen());
		// A blank entry does not open the book when no account password is stored.
		Jobs.type(root(un), R.id.et, " "); // no account password stored
		Jobs.click(un, R.id.btn_ok);
		assertTrue(!bookOpen());
		Jobs.sf().edit().putString("_pwd", "acct").commit();
		// After "acct" is stored, " acct " opens the book even though its own lock is "abc". The
		// input is trimmed and the account password is accepted too.
		Jobs.type(root(un), R.id.et, " acct ");
		Jobs.click(un, R.id.btn_ok);
		assertTrue(bookOpen());

		priv = privateDialog();
		// Pressing the lock button on a locked book removes the lock, and the book then opens with
		// no prompt.
		Jobs.click(priv, R.id.btn);
		assertEquals("加密锁已解除", Jobs.toast());
		assertEquals("", db().fetchAllBookEntiy().get(1).getPwd());
		priv.dismiss();
		Jobs.click(r, R.id.btn_show_books);
		clickItem(grid, 1);
		assertTrue(bookOpen());
	}

	@Test
	public void defaultBookOpensAtStart() {
		openBookWithDiaries();
		((CheckBox) operation().findViewById(R.id.cb_default)).performClick();
		openBooks();
		assertTrue(bookOpen());
		assertEquals("甲", title());
	}

	@Test
	public void listGridAndTimelineViews() {
		int a = openBookWithDiaries();
		ListView detail = books.findViewById(R.id.lv_detail);
		// Three diaries plus the footer row. A tap on row 1 starts ViewDiaryActivity with that
		// row's diary id.
		assertEquals(3 + 1, detail.getAdapter().getCount()); // and the footer
		clickItem(detail, 1);
		Intent view = Shadows.shadowOf(books).getNextStartedActivity();
		assertEquals(ViewDiaryActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(books.myModuleDiaryBook.cur_infos.get(1).getId(), view.getIntExtra("id", 0));

		Dialog op = operation();
		((CheckBox) op.findViewById(R.id.cb_time_index)).performClick();
		op.dismiss();
		ExpandableListView ex = books.findViewById(R.id.lv_detail_expand);
		assertEquals(View.VISIBLE, ex.getVisibility());
		assertEquals(View.GONE, detail.getVisibility());
		assertEquals(3, ex.getExpandableListAdapter().getGroupCount());
		assertEquals("{\"ids\":[{\"id\":" + a + "}]}", db().findSettingValue("_key_boook_expand"));

		Jobs.click(r, R.id.btn_show_books);
		Jobs.click(r, R.id.btn_sort);
		Dialog style = Jobs.dialog();
		((CheckBox) style.findViewById(R.id.cb_show_as_list)).performClick();
		style.dismiss();
		ListView list = books.findViewById(R.id.lv_books);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, books.findViewById(R.id.gridView).getVisibility());
		clickItem(list, 2); // the footer
		assertTrue(!bookOpen());
		clickItem(list, 1);
		assertEquals("甲", title());
		assertEquals(View.VISIBLE, ex.getVisibility());
	}

	@Test
	public void photoRowsLetTheirFilesGo() throws Exception {
		openBooks();
		// A real PNG in the temp folder named by the diary's photo field "p.png@#@". Building a
		// list row or a timeline row must not leave that file open afterwards.
		File p = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, "p.png");
		try (FileOutputStream out = new FileOutputStream(p)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		db().insertDiary(1, "一", 1700000000000L, "", "", "", "内容", "p.png@#@", "", "", 16);
		books.myModuleDiaryBook.refresh();
		clickItem((GridView) books.findViewById(R.id.gridView), 0);
		ListView detail = books.findViewById(R.id.lv_detail);
		detail.getAdapter().getView(0, null, detail);
		assertFalse(Jobs.openFiles().contains(p.getPath())); // list rows
		Dialog op = operation();
		((CheckBox) op.findViewById(R.id.cb_time_index)).performClick();
		op.dismiss();
		ExpandableListView ex = books.findViewById(R.id.lv_detail_expand);
		ex.getExpandableListAdapter().getChildView(0, 0, true, null, ex);
		assertFalse(Jobs.openFiles().contains(p.getPath())); // timeline rows
	}

	@Test
	public void timelineBookOpensAtItsTopNotAtAnotherBooksMonth() {
		openBookWithDiaries();
		Dialog op = operation();
		((CheckBox) op.findViewById(R.id.cb_time_index)).performClick();
		op.dismiss();
		ExpandableListView ex = books.findViewById(R.id.lv_detail_expand);
		// The third month of "甲" is expanded before switching books.
		ex.expandGroup(2); // 甲's third month
		Jobs.click(r, R.id.btn_show_books);
		addBook(r, "乙");
		int b = book("乙");
		for (int i = 0; i < 15; i++) {
			// 15 diaries 40 days apart, so each lands in a later month than the one before. The 15
			// month groups make the timeline of "乙" long enough to scroll.
			diary(b, "月" + i, 1600000000000L + i * 40 * 86400000L);
		}
		// Marks "乙" for the timeline view. Opening it must start at its first group rather than
		// keep the scroll position left by "甲".
		books.myModuleDiaryBook.addExpandID(b);
		clickItem((GridView) books.findViewById(R.id.gridView), 2);
		assertEquals("乙", title());
		assertEquals(0, ex.getFirstVisiblePosition());
	}

	@Test
	public void batchMoveNeedsChoiceAndAnotherBook() {
		openBooks();
		diary(1, "一", 1700000000000L);
		books.myModuleDiaryBook.refresh();
		clickItem((GridView) books.findViewById(R.id.gridView), 0);
		Jobs.click(operation(), R.id.btn_batch);
		Dialog batch = Jobs.dialog();
		Jobs.click(batch, R.id.btn_move);
		assertEquals("请先勾选", Jobs.toast());
		// With only the default book there is no target, so a checked diary stays put.
		clickItem((ListView) batch.findViewById(R.id.lv), 0);
		Jobs.click(batch, R.id.btn_move);
		assertEquals("当前只有一个本本 无法移动", Jobs.toast());
		assertEquals(1, db().countDiaryByBookId(1));
	}

	@Test
	public void batchMoveToAnotherBook() {
		openBooks();
		addBook(r, "甲");
		addBook(r, "乙");
		int a = book("甲");
		diary(a, "一", 1700000000000L);
		diary(a, "二", 1702000000000L);
		diary(a, "三", 1705000000000L);
		books.myModuleDiaryBook.refresh();
		clickItem((GridView) books.findViewById(R.id.gridView), 1);
		Jobs.click(operation(), R.id.btn_batch);
		Dialog batch = Jobs.dialog();
		ListView bl = batch.findViewById(R.id.lv);
		// Checks rows 0 and 2, "一" and "三", so the move button reports 2 records.
		clickItem(bl, 0);
		clickItem(bl, 2);
		Jobs.click(batch, R.id.btn_move);
		Dialog choose = Jobs.dialog();
		assertEquals("移动2条记录", ((TextView) choose.findViewById(R.id.btn_ok)).getText().toString());
		Jobs.click(choose, R.id.btn_ok);
		// Confirming before a target is chosen is refused.
		assertEquals("请选择目标本本", Jobs.toast());
		ListView cl = choose.findViewById(R.id.lv);
		// Measure and layout make the list build its child rows, so the checkbox in row 1 exists
		// to be clicked.
		cl.measure(0, 0);
		cl.layout(0, 0, 300, 600);
		// The open book "甲" is left out of the targets, so "乙" is row 1.
		assertEquals(2, cl.getAdapter().getCount()); // 默认, 乙
		cl.getChildAt(1).findViewById(R.id.cb).performClick();
		Jobs.click(choose, R.id.btn_ok);
		// "甲" keeps only "二" in both the database and the shown list.
		assertEquals(1, db().countDiaryByBookId(a));
		assertEquals(2, db().countDiaryByBookId(book("乙")));
		assertEquals(1, books.myModuleDiaryBook.cur_infos.size());
		assertEquals("二", books.myModuleDiaryBook.cur_infos.get(0).getTitle());
	}

	@Test
	public void batchDeleteByTimeInTimelineMode() {
		int a = openBookWithDiaries();
		Dialog op = operation();
		((CheckBox) op.findViewById(R.id.cb_time_index)).performClick();
		op.dismiss();
		Jobs.click(operation(), R.id.btn_batch);
		Dialog batch = Jobs.dialog();
		Jobs.click(batch, R.id.btn_delete);
		assertEquals("请先勾选", Jobs.toast());
		Jobs.click(batch, R.id.btn_time);
		Dialog time = Jobs.dialog();
		// The time dialog's default range, the last 24 hours, picks only "三", written one hour
		// ago. Deleting it leaves two month groups.
		Jobs.click(time, R.id.btn_ok); // the last 24 hours
		assertEquals("1条记录被选中", Jobs.toast());
		Jobs.click(batch, R.id.btn_delete);
		confirm();
		assertEquals(2, db().countDiaryByBookId(a));
		ExpandableListView ex = books.findViewById(R.id.lv_detail_expand);
		assertEquals(2, ex.getExpandableListAdapter().getGroupCount());

		Jobs.click(operation(), R.id.btn_batch);
		batch = Jobs.dialog();
		// btn_selection checks every remaining diary, here 2. Deleting them empties both the book
		// and the timeline.
		Jobs.click(batch, R.id.btn_selection);
		assertEquals("2条记录被选中", Jobs.toast());
		Jobs.click(batch, R.id.btn_delete);
		confirm();
		assertEquals(0, db().countDiaryByBookId(a));
		assertEquals(0, ex.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void batchTimeRangeMustNotEndBeforeStart() {
		openBookWithDiaries();
		Jobs.click(operation(), R.id.btn_batch);
		Jobs.click(Jobs.dialog(), R.id.btn_time);
		Dialog time = Jobs.dialog();
		Jobs.click(time, R.id.tv_start_time);
		Dialog picker = Jobs.dialog();
		((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2100, 0, 1);
		Jobs.click(picker, R.id.btn_ok);
		Jobs.click(time, R.id.btn_ok);
		assertEquals("起始时间不能大于结束时间", Jobs.toast());
	}

	@Test
	public void sortBooksByDragAndTap() {
		openBooks();
		addBook(r, "甲");
		addBook(r, "乙");
		Jobs.click(r, R.id.btn_sort);
		Jobs.click(Jobs.dialog(), R.id.btn_go_soft);
		// The start-for-result intent is kept so its result can be delivered to BooksActivity
		// later. created counts BooksSortActivity instances, which must be exactly one.
		Intent started = Shadows.shadowOf(books).peekNextStartedActivityForResult().intent;
		int[] created = Jobs.creations(BooksSortActivity.class);
		BooksSortActivity sort = Jobs.follow(books, BooksSortActivity.class);
		assertEquals(1, created[0]);
		DragGridView g = sort.findViewById(R.id.dragGridView);
		// long press 默认, drag it onto the third cell, let go: 甲 乙 默认
		View c0 = g.getChildAt(0), c2 = g.getChildAt(2);
		// Down on "默认", a direct long-click call to start the drag, then move and up over the
		// third cell. This gives "甲 乙 默认", and tapping "乙" then moves it to the front.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c0.getLeft() + 5, c0.getTop() + 5, 0));
		g.getOnItemLongClickListener().onItemLongClick(g, c0, 0, 0);
		g.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, c2.getLeft() + 5, c2.getTop() + 5, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, c2.getLeft() + 5, c2.getTop() + 5, 0));
		clickItem(g, 1); // tap 乙: to the front
		assertEquals("乙", g.getAdapter().getItem(0));
		Jobs.click(sort, R.id.btn_back);
		assertTrue(sort.isFinishing());
		int a = book("甲"), b = book("乙");
		// Leaving the sort screen saves the order "乙", "甲", default.
		assertEquals("{\"data\":[{\"id\":" + b + "},{\"id\":" + a + "},{\"id\":1}]}",
				db().findSettingValue("_key_books_sort"));
		// Delivering RESULT_OK makes BooksActivity show the saved order.
		Shadows.shadowOf(books).receiveResult(started, Activity.RESULT_OK, null);
		GridView grid = books.findViewById(R.id.gridView);
		assertEquals("乙", ((BookInfo) grid.getAdapter().getItem(0)).getName());
		assertEquals("默认", ((BookInfo) grid.getAdapter().getItem(2)).getName());
		// books not in the saved order follow it; unknown ids are skipped
		db().addOrUpdateValue("_key_books_sort", "{\"data\":[{\"id\":" + a + "},{\"id\":99},{\"id\":1}]}");
		books.myModuleDiaryBook.refresh();
		assertEquals("甲", ((BookInfo) grid.getAdapter().getItem(0)).getName());
		assertEquals("默认", ((BookInfo) grid.getAdapter().getItem(1)).getName());
		assertEquals("乙", ((BookInfo) grid.getAdapter().getItem(2)).getName());
	}

	@Test
	public void changeCover() {
		MainActivity home = Jobs.startHome();
		ModuleTimeline t = (ModuleTimeline) home.modules.get(0);
		t.img_cover.performClick();
		Jobs.click(Jobs.dialog(), R.id.btn_change_cover);
		ListView lv = Jobs.dialog().findViewById(R.id.lv_covers);
		assertEquals(ModuleTimeline.covers.length, lv.getAdapter().getCount());
		// Choosing a built-in cover stores its index 3 and shows the drawable from covers[3].
		clickItem(lv, 3);
		assertEquals(3, Jobs.sf().getInt("diary_cover", 0));
		assertEquals(ModuleTimeline.covers[3], Shadows.shadowOf(t.img_cover.getDrawable()).getCreatedFromResId());
		// a picked picture the media store has no file for
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		t.img_cover.performClick();
		Jobs.click(Jobs.dialog(), R.id.btn_change_cover);
		Dialog covers = Jobs.dialog();
		// The first gallery tap shows a tip and the second starts the picker.
		Jobs.click(covers, R.id.btn_change_cover_from_gallery); // the 2:1 tip
		Jobs.click(covers, R.id.btn_change_cover_from_gallery);
		Intent pick = Shadows.shadowOf(home).peekNextStartedActivityForResult().intent;
		android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
		// The cursor has no first row, so the picked image has no file. The result ends in the
		// error toast.
		Shadows.shadowOf(home.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
			public int getColumnIndex(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return false;
			}

			public void close() {
			}
		});
		Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("出错了,图片太大了或图片不存在", Jobs.toast());
	}
}
