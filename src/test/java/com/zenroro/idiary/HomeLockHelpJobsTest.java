/*
 * Robolectric tests that drive the diary app through its home screen and its dialogs. They cover
 * editing the home layout, night mode, the number and pattern locks, the about and help pages, the
 * backup reminder and the auto-backup notice. Each test changes state by tapping views and typing
 * through the Jobs helper, then checks the toasts, the stored preferences, the saved database
 * setting and the activities that were started. setUp and tearDown put the static MainActivity
 * flags back in place around each test, so no test sees a lock or launcher state left over from
 * another.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.sql.DButil;
import com.ui.dragsortlistview.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeLockHelpJobsTest {

	/**
	 * Runs before every test. It closes the shared DButil, marks the start as coming from the
	 * launcher, clears membership and signs in as "j13user". The feedback test later expects that
	 * name in the stored user info.
	 */
	@Before
	public void setUp() {
		DButil.close();
		MainActivity.isFromLauncher = true;
		MainActivity.isVip = false;
		Jobs.signedIn("j13user");
		ThemeManager.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Puts the static flags back so a lock screen raised in one test is not still marked as
	 * showing when the next one starts.
	 */
	@After
	public void tearDown() {
		Jobs.reset();
		MainActivity.isFromLauncher = true;
		MainActivity.isShowingLock = false;
	}

	/**
	 * Opens the preferences file the lock dialogs write to, with the keys "lock", "num_password"
	 * and "nine_password".
	 */
	private SharedPreferences lockSf() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sf_setting", 0);
	}

	/**
	 * Returns the home layout as saved in the database, a JSON string of items each with a name
	 * and an isEnter flag.
	 */
	private String homeSetting() {
		return DButil.getInstance(RuntimeEnvironment.getApplication()).findSettingValue("_key_home_custome");
	}

	/**
	 * Robolectric keeps a queue of started intents and getNextStartedActivity removes one each
	 * call. The first intent EntryActivity started is taken off and dropped, and the second one is
	 * used to build MainActivity. The controller is returned so callers can drive the lifecycle.
	 */
	private ActivityController<MainActivity> startHomeCtl() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Shadows.shadowOf(entry).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(entry).getNextStartedActivity()).setup();
	}

	/**
	 * Sends one MotionEvent straight through dispatchTouchEvent and recycles it afterwards, since
	 * obtained events come from a pool.
	 */
	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Long-presses row {@code from} and lets go over row {@code to}, or far to the side to remove it. */
	private void drag(DragSortListView lv, int from, int to, boolean sideways) {
		// Touches the middle of the source row, then fires the long-click listener by hand to
		// begin the drag. It moves and releases over the middle of the target row, at x = 10 to
		// reorder or at the last pixel column to drop the row off the list. Only rows that are
		// laid out as children can be used, because getChildAt is indexed by visible position.
		View row = lv.getChildAt(from);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, 10, y);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, from, from);
		View target = lv.getChildAt(to);
		float ty = target.getTop() + target.getHeight() / 2f;
		float x = sideways ? lv.getWidth() - 1 : 10;
		touch(lv, MotionEvent.ACTION_MOVE, x, ty);
		touch(lv, MotionEvent.ACTION_UP, x, ty);
		Jobs.idle();
	}

	/**
	 * Joins the R.id.tv text of the laid-out children with single spaces. Rows scrolled out of
	 * view are left out, so this matches the adapter only while the whole list fits on screen.
	 */
	private String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			b.append(((TextView) lv.getChildAt(i).findViewById(R.id.tv)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	/** Draws the nine-point pattern through the given cells (0..8, row by row). */
	private void drawPattern(View unlock, int... cells) {
		// Works out where the cell centres are from the same resources the view uses. The usable
		// width is unlock_width less four dialog paddings, c is the circle bitmap width, and s is
		// the gap left when three circles share that width over four gaps. With w = 300 and c =
		// 60, s = 30, and cell 5 (column 2, row 1) lands at x = 30*3 + 120 + 30 = 240 and y = 90 +
		// 30 = 120. x has a leading gap but y does not. The first cell gets ACTION_DOWN and each
		// later one ACTION_MOVE. ACTION_UP at (0, 0) ends the stroke.
		int pad = 4 * unlock.getResources().getDimensionPixelSize(R.dimen.dialog_padding_width);
		int w = unlock.getResources().getDimensionPixelSize(R.dimen.unlock_width) - pad;
		int c = BitmapFactory.decodeResource(unlock.getResources(), R.drawable.circle).getWidth();
		int s = (w - 3 * c) / 4;
		for (int i = 0; i < cells.length; i++) {
			int col = cells[i] % 3, row = cells[i] / 3;
			float x = s * (col + 1) + c * col + c / 2f, y = row * (c + s) + c / 2f;
			touch(unlock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		touch(unlock, MotionEvent.ACTION_UP, 0, 0);
		Jobs.idle();
	}

	@Test
	public void homeLayoutAddRemoveReorderEntrySavedAndUsedOnNextStart() {
		Jobs.member();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_custom);
		Dialog d = Jobs.dialog();
		DragSortListView lv = (DragSortListView) d.findViewById(R.id.lv);
		// The default layout has two modules. The add dialog lists only what is not already on the
		// home screen, so picking item 1 removes it from the next offer.
		assertEquals("时间轴 待办事项", rows(lv));
		// add: only the modules not yet on the home screen are offered
		Jobs.click(d, R.id.btn_add);
		Dialog add = Jobs.dialog();
		ListView addList = (ListView) add.findViewById(R.id.lv);
		assertEquals("记账 本本 日历", rows(addList));
		addList.performItemClick(addList.getChildAt(1), 1, 1);
		Jobs.idle();
		Jobs.click(d, R.id.btn_add);
		addList = (ListView) Jobs.dialog().findViewById(R.id.lv);
		assertEquals("记账 日历", rows(addList));
		addList.performItemClick(addList.getChildAt(1), 1, 1);
		Jobs.idle();
		assertEquals("时间轴 待办事项 本本 日历", rows(lv));
		// remove 待办事项 by dragging it sideways, move 日历 to the top
		drag(lv, 1, 1, true);
		assertEquals("时间轴 本本 日历", rows(lv));
		drag(lv, 2, 0, false);
		assertEquals("日历 时间轴 本本", rows(lv));
		// the star picks the entry page
		lv.getChildAt(2).findViewById(R.id.star_enter).performClick();
		assertEquals("已将<本本>设为显示入口", Jobs.toast());
		Jobs.click(d, R.id.btn_ok);
		assertFalse(d.isShowing());
		assertEquals("{\"items\":[{\"name\":\"日历\",\"isEnter\":false},{\"name\":\"时间轴\",\"isEnter\":false},"
				+ "{\"name\":\"本本\",\"isEnter\":true}]}", homeSetting());
		assertTrue(home.modules.get(0) instanceof ModuleCalendar);
		assertTrue(home.modules.get(2) instanceof ModuleBooks);
		assertEquals(2, home.pagersView.getCurrentItem());

		// A new start reads the saved layout back in the same order and with the same entry page.
		home.finish();
		MainActivity next = Jobs.startHome();
		assertEquals(3, next.modules.size());
		assertTrue(next.modules.get(0) instanceof ModuleCalendar);
		assertTrue(next.modules.get(1) instanceof ModuleTimeline);
		assertTrue(next.modules.get(2) instanceof ModuleBooks);
		assertEquals(2, next.pagersView.getCurrentItem());
	}

	@Test
	public void homeLayoutRules() {
		// a non-member stops at the membership check, an expired one is told to renew
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_custom);
		assertNull(Jobs.dialog().findViewById(R.id.lv));
		Jobs.click(Jobs.dialog(), R.id.btn_two);
		assertTrue(Jobs.dialog().findViewById(R.id.btn_pay) != null);
		Jobs.member();
		// The validity time is stored in seconds, so it is set to 60 seconds ago to make the
		// membership expired.
		Jobs.sf().edit().putLong("_v_new_vaild", System.currentTimeMillis() / 1000 - 60).commit();
		Jobs.click(home, R.id.tv_custom);
		assertEquals("会员已到期,亲可在个人中心续费激活专享功能~", Jobs.toast());
		// an empty home is refused and nothing is saved
		Jobs.member();
		String before = homeSetting();
		Jobs.click(home, R.id.tv_custom);
		Dialog d = Jobs.dialog();
		DragSortListView lv = (DragSortListView) d.findViewById(R.id.lv);
		// Both default rows are dragged away. Confirming is then refused and the dialog stays
		// open, so the saved setting is unchanged.
		drag(lv, 1, 1, true);
		drag(lv, 0, 0, true);
		assertEquals(0, lv.getCount());
		Jobs.click(d, R.id.btn_ok);
		assertEquals("请添加至少一个模块", Jobs.toast());
		assertTrue(d.isShowing());
		assertEquals(before, homeSetting());
		// an unreadable saved layout falls back to timeline + events, and that is saved
		DButil.getInstance(home).addOrUpdateValue("_key_home_custome", "{\"items\":[{\"name\":\"x\",\"isEnter\":true}]}");
		home.finish();
		MainActivity next = Jobs.startHome();
		assertEquals(2, next.modules.size());
		assertTrue(next.modules.get(0) instanceof ModuleTimeline);
		assertEquals(before, homeSetting());
	}

	@Test
	public void nightModeThemesTheScreens() {
		MainActivity home = Jobs.startHome();
		assertEquals("夜间", ((TextView) home.findViewById(R.id.tv_night_mode)).getText().toString());
		assertEquals(R.style.theme_default, home.getThemeResId());
		Jobs.click(home, R.id.tv_night_mode);
		// The default passed to getInt differs from the expected value, so the assert only passes
		// if the app actually wrote "_theme". Night is 2 and default is 1.
		assertEquals(2, Jobs.sf().getInt("_theme", 1));
		assertEquals(R.style.theme_night, home.getThemeResId());
		// the screen inflated after the switch takes the night background
		android.util.TypedValue night = new android.util.TypedValue();
		home.getTheme().resolveAttribute(android.R.attr.windowBackground, night, true);
		// The content view's background is checked against the windowBackground that the night
		// theme resolves to.
		View content = (View) home.findViewById(R.id.viewpager_home).getParent();
		assertEquals(night.resourceId, Shadows.shadowOf(content.getBackground()).getCreatedFromResId());
		assertEquals("日间", ((TextView) home.findViewById(R.id.tv_night_mode)).getText().toString());
		assertEquals(R.drawable.star_custome_night, ThemeManager.CUSTOM_STAR_NORMAL);
		assertEquals(ThemeManager.FIRST_PAPER_NIGHT, PaperHelper.getPaperTrial()[0]);
		// The night theme carries on into activities started later, here about and help.
		Jobs.click(home, R.id.tv_about);
		AboutActivity about = Jobs.follow(home, AboutActivity.class);
		assertEquals(R.style.theme_night, about.getThemeResId());
		Jobs.click(about, R.id.btn_needhelp);
		assertEquals(R.style.theme_night, Jobs.follow(about, HelpActivity.class).getThemeResId());
		// kept for the next start, and switched back
		home.finish();
		// The theme survives a restart. Switching back stores 1 and restores the default paper.
		MainActivity next = Jobs.startHome();
		assertEquals(R.style.theme_night, next.getThemeResId());
		Jobs.click(next, R.id.tv_night_mode);
		assertEquals(1, Jobs.sf().getInt("_theme", 2));
		assertEquals(R.style.theme_default, next.getThemeResId());
		assertEquals("夜间", ((TextView) next.findViewById(R.id.tv_night_mode)).getText().toString());
		assertEquals(ThemeManager.FIRST_PAPER, PaperHelper.getPaperTrial()[0]);
	}

	private void leaveAndReturn(ActivityController<MainActivity> ctl) {
		// The close-system-dialogs broadcast with reason "homekey" stands for pressing Home. The
		// app must then treat the return as coming from the launcher. The controller then steps
		// through pause, stop, restart, start and resume, which is when a lock screen would be
		// started.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Jobs.idle();
		assertTrue(MainActivity.isFromLauncher);
		ctl.pause().stop().restart().start().resume();
		Jobs.idle();
	}

	private Dialog lockDialog(Activity home) {
		Jobs.click(home, R.id.tv_lock);
		return Jobs.dialog();
	}

	@Test
	public void numberLockSetChangeUnlockAndOff() {
		ActivityController<MainActivity> ctl = startHomeCtl();
		MainActivity home = ctl.get();
		Dialog lock = lockDialog(home);
		assertTrue(((RadioButton) lock.findViewById(R.id.rb_close)).isChecked());
		// Input is checked in this order: empty, fewer than 4 digits, the two entries differing.
		// No lock value is stored until all three pass, and then "lock" becomes 1.
		Jobs.click(lock, R.id.rb_num);
		Dialog np = Jobs.dialog();
		Jobs.click(np, R.id.btn_ok);
		assertEquals("密码不能为空", Jobs.toast());
		Jobs.type(np.getWindow().getDecorView(), R.id.et_1, "12");
		Jobs.click(np, R.id.btn_ok);
		assertEquals("密码至少为4位", Jobs.toast());
		Jobs.type(np.getWindow().getDecorView(), R.id.et_1, "1234");
		Jobs.type(np.getWindow().getDecorView(), R.id.et_2, "1235");
		Jobs.click(np, R.id.btn_ok);
		assertEquals("两次输入的密码不同", Jobs.toast());
		assertEquals(-1, lockSf().getInt("lock", -1));
		Jobs.type(np.getWindow().getDecorView(), R.id.et_2, "1234");
		Jobs.click(np, R.id.btn_ok);
		assertEquals("密码锁已开启", Jobs.toast());
		assertEquals(1, lockSf().getInt("lock", -1));
		// change it
		lock = lockDialog(home);
		assertTrue(((RadioButton) lock.findViewById(R.id.rb_num)).isChecked());
		Jobs.click(lock, R.id.btn_change_password);
		Dialog ch = Jobs.dialog();
		View v = ch.getWindow().getDecorView();
		// A change needs the old password first. The new one must be typed the same twice, and it
		// is then stored as plain digits.
		Jobs.type(v, R.id.et_old, "0000");
		Jobs.click(ch, R.id.btn_ok);
		assertEquals("原密码错误", Jobs.toast());
		Jobs.type(v, R.id.et_old, "1234");
		Jobs.type(v, R.id.et_1, "5678");
		Jobs.type(v, R.id.et_2, "5679");
		Jobs.click(ch, R.id.btn_ok);
		assertEquals("两次输入的密码不同", Jobs.toast());
		Jobs.type(v, R.id.et_2, "5678");
		Jobs.click(ch, R.id.btn_ok);
		assertEquals("修改密码成功", Jobs.toast());
		assertEquals("5678", lockSf().getString("num_password", null));
		// coming back to the app asks for it
		leaveAndReturn(ctl);
		LockActivity la = Jobs.follow(home, LockActivity.class);
		assertTrue(MainActivity.isShowingLock);
		// A wrong password with OK only shows a toast. Typing the right one finishes the lock
		// screen without pressing OK and clears isShowingLock.
		Jobs.type(la.getWindow().getDecorView(), R.id.et_password, "1234");
		Jobs.click(la, R.id.btn_ok);
		assertEquals("密码错误", Jobs.toast());
		assertFalse(la.isFinishing());
		Jobs.type(la.getWindow().getDecorView(), R.id.et_password, "5678");
		assertTrue(la.isFinishing());
		assertFalse(MainActivity.isShowingLock);
		// turned off: no lock on return
		Jobs.click(lockDialog(home), R.id.rb_close);
		// The default of 0 means the assert checks that -1 was actually written when the lock was
		// turned off. After that, returning starts no activity.
		assertEquals(-1, lockSf().getInt("lock", 0));
		leaveAndReturn(ctl);
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void patternLockSetChangeAndUnlock() {
		ActivityController<MainActivity> ctl = startHomeCtl();
		MainActivity home = ctl.get();
		Jobs.click(lockDialog(home), R.id.rb_nine);
		Dialog nine = Jobs.dialog();
		View uv = nine.findViewById(R.id.unlockView);
		TextView tip = (TextView) nine.findViewById(R.id.tv_tip);
		assertEquals("请输入新的图形", tip.getText().toString());
		// A pattern has to be drawn the same way twice, and a mismatch leaves the lock off. The
		// stored form is the drawn cells as digits, padded with "-1" up to nine entries. Five
		// cells get four "-1" and three cells get six.
		drawPattern(uv, 0, 1, 2, 5, 8);
		assertEquals("再输一次", Jobs.toast());
		drawPattern(uv, 0, 1, 2);
		assertEquals("两次输入的图形不同", Jobs.toast());
		assertEquals(-1, lockSf().getInt("lock", -1));
		drawPattern(uv, 0, 1, 2, 5, 8);
		drawPattern(uv, 0, 1, 2, 5, 8);
		assertEquals("九宫格已开启", Jobs.toast());
		assertFalse(nine.isShowing());
		assertEquals(2, lockSf().getInt("lock", -1));
		assertEquals("01258-1-1-1-1", lockSf().getString("nine_password", null));
		// change: the old pattern first
		Jobs.click(lockDialog(home), R.id.btn_change_password);
		nine = Jobs.dialog();
		uv = nine.findViewById(R.id.unlockView);
		assertEquals("请输入旧的图形", ((TextView) nine.findViewById(R.id.tv_tip)).getText().toString());
		// A change starts with the old pattern. A wrong one is refused, and the right one moves on
		// to asking for the new pattern.
		drawPattern(uv, 0, 3, 6);
		assertEquals("图形错误", Jobs.toast());
		drawPattern(uv, 0, 1, 2, 5, 8);
		assertEquals("请输入新的图形", Jobs.toast());
		drawPattern(uv, 6, 4, 2);
		drawPattern(uv, 6, 4, 2);
		assertEquals("642-1-1-1-1-1-1", lockSf().getString("nine_password", null));
		// coming back: a wrong pattern is refused, the right one unlocks
		leaveAndReturn(ctl);
		LockActivity la = Jobs.follow(home, LockActivity.class);
		// The pattern lock screen hides the number field and unlocks by drawing.
		assertEquals(View.GONE, la.findViewById(R.id.et_password).getVisibility());
		drawPattern(la.findViewById(R.id.unlockView), 0, 1, 2, 5, 8);
		assertEquals("图形错误", Jobs.toast());
		assertFalse(la.isFinishing());
		// a pattern the system cancels halfway leaves nothing behind for the next one
		View luv = la.findViewById(R.id.unlockView);
		// The listener rewrites the final ACTION_UP into ACTION_CANCEL and returns false, so the
		// view still gets the event. The cancelled stroke over 0, 1, 2, 5 must leave nothing
		// behind, or the next stroke 6, 4, 2 would not match and the screen would stay open.
		luv.setOnTouchListener((v, e) -> {
			if (e.getAction() == MotionEvent.ACTION_UP) e.setAction(MotionEvent.ACTION_CANCEL);
			return false;
		});
		drawPattern(luv, 0, 1, 2, 5);
		luv.setOnTouchListener(null);
		drawPattern(luv, 6, 4, 2);
		assertTrue(la.isFinishing());
	}

	@Test
	public void helpAboutContractLetter() {
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_about);
		AboutActivity about = Jobs.follow(home, AboutActivity.class);
		Jobs.click(about, R.id.tv_contract);
		ContractActivity contract = Jobs.follow(about, ContractActivity.class);
		Jobs.click(contract, R.id.btn_back);
		assertTrue(contract.isFinishing());
		Jobs.click(about, R.id.tv_why);
		OldUserLetterActivity letter = Jobs.follow(about, OldUserLetterActivity.class);
		Jobs.click(letter, R.id.btn_back);
		assertTrue(letter.isFinishing());
		Jobs.click(about, R.id.btn_feedback);
		HelpActivity help = Jobs.follow(about, HelpActivity.class);
		// a question opens its answer
		ListView ls = (ListView) help.findViewById(R.id.ls);
		// The help list has ten questions. Item 1's answer dialog text is checked by its opening.
		assertEquals(10, ls.getCount());
		ls.performItemClick(ls.getChildAt(1), 1, 1);
		String answer = ((TextView) Jobs.dialog().findViewById(R.id.tv)).getText().toString();
		assertTrue(answer, answer.startsWith("亲，你可在侧栏的云空间"));
		// feedback goes out with the user's name
		Jobs.click(help, R.id.btn_feedback);
		AlertDialog fb = (AlertDialog) Jobs.dialog();
		((TextView) Shadows.shadowOf(fb).getView()).setText("夜间模式很好");
		fb.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("已保存，谢谢你的反馈", Jobs.toast());
		SharedPreferences umeng = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_fb", 0);
		assertTrue(umeng.getString("messages", "").contains("夜间模式很好"));
		assertTrue(umeng.getString("user_info", "").contains("\"name\":\"j13user\""));
		// contact: the number is copied
		Jobs.click(help, R.id.btn_qq);
		Dialog qq = Jobs.dialog();
		// The contact button copies a number to the clipboard and closes its dialog.
		Jobs.click(qq, R.id.btn_click);
		assertEquals("已复制，打开QQ联系小爱吧", Jobs.toast());
		assertFalse(qq.isShowing());
		ClipboardManager cm = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
		Jobs.click(help, R.id.btn_back);
		assertTrue(help.isFinishing());
	}

	/**
	 * One day in milliseconds, 86,400,000. It is a long, so days * DAY does not overflow int.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** A fresh start from the launcher after the last backup was {@code days} ago; hands back the dialog it shows. */
	private Dialog startWithBackupAge(int days) {
		// The dialog count is taken before the start, so only a dialog shown by this start is
		// returned, or null if none. The activity is destroyed afterwards so each call is a fresh
		// launch.
		Jobs.sf().edit().putLong("backup_data", System.currentTimeMillis() - days * DAY).commit();
		int shown = ShadowDialog.getShownDialogs().size();
		ActivityController<MainActivity> ctl = startHomeCtl();
		Jobs.idle();
		ctl.pause().stop().destroy();
		List<Dialog> all = ShadowDialog.getShownDialogs();
		return all.size() > shown ? all.get(all.size() - 1) : null;
	}

	@Test
	public void backupReminderAfterSevenDays() {
		Jobs.member();
		// Six days gives no reminder and eight does. "Later" resets the stored backup time to now.
		assertNull(startWithBackupAge(6));
		// "later" starts the seven days again
		Dialog d = startWithBackupAge(8);
		long before = System.currentTimeMillis();
		Jobs.click(d, R.id.btn_cancle);
		assertFalse(d.isShowing());
		assertTrue(Jobs.sf().getLong("backup_data", 0) >= before);
		// "never" silences it
		Jobs.click(startWithBackupAge(8), R.id.btn_never);
		assertTrue(Jobs.sf().getBoolean("_remind_me_backup_never", false));
		assertNull(startWithBackupAge(30));
		// a non-member is offered membership once instead
		Jobs.sf().edit().putInt("_vip", 0).commit();
		d = startWithBackupAge(8);
		assertTrue(d.findViewById(R.id.btn_go_pay) != null);
		assertNull(startWithBackupAge(8));
	}

	@Test
	public void autoBackupNoticeOnDataChange() {
		Jobs.member();
		// Expired membership, granted storage permission, mounted storage and a connected Wi-Fi
		// network are set, so the only failure left is the membership.
		Jobs.sf().edit().putLong("_v_new_vaild", System.currentTimeMillis() / 1000 - 60).commit();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		MainActivity home = Jobs.startHome();
		// a diary book change on an expired membership: the notice says so, and renewal is offered
		Jobs.click(home, R.id.tv_diary);
		// The diary activity's result is handed back as RESULT_OK, which counts as a data change
		// and triggers the notice.
		Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
		Jobs.idle();
		Notification n = Shadows.shadowOf(nm).getNotification(10086);
		assertEquals("云备份已失效，会员已过期,请及时到个人中心续费 :)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(Jobs.dialog().findViewById(R.id.btn_pay) != null);
		// without a network the notice tells so and goes away after five seconds
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		Jobs.click(home, R.id.tv_diary);
		Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
		Jobs.idle();
		n = Shadows.shadowOf(nm).getNotification(10086);
		assertEquals("自动备份失效 网络异常", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, Shadows.shadowOf(nm).size());
		// a non-member gets no notice
		Jobs.sf().edit().putInt("_vip", 0).commit();
		home.finish();
		home = Jobs.startHome();
		Jobs.click(home, R.id.tv_diary);
		Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
		Jobs.idle();
		assertEquals(0, Shadows.shadowOf(nm).size());
	}
}
