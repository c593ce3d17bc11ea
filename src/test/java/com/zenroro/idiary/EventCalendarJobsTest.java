/*
 * Robolectric tests for the to-do events list, alarm reminders, the month calendar and memorial
 * days. Records are created through the dialogs on home or inserted with DButil, then checked in
 * the database, in list rows, in the alarms ShadowAlarmManager holds and in what the calendar
 * draws. An alarm is fired by sending its PendingIntent and building the activity it starts
 * (fire). cell() mirrors the calendar's geometry from display metrics so taps land on a chosen
 * day, and Rec records what a draw pass writes. setUp signs in a user, and tearDown calls
 * Jobs.reset.
 */
package com.zenroro.idiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.EventInfo;
import com.sql.DButil;
import com.tool.TextUnit;
import com.ui.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCalendarJobsTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Jobs.signedIn("j11user");
	}

	@After
	public void tearDown() {
		Jobs.reset();
	}

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	private List<EventInfo> events() {
		return DButil.getInstance(ctx).fetchAllEventEntiy();
	}

	private String rowText(ListView lv, int pos, int id) {
		// Builds the row view at pos through the adapter with no view to reuse, then reads the
		// text inside it.
		return text(lv.getAdapter().getView(pos, null, lv), id);
	}

	private static String text(Object screen, int id) {
		// Accepts a View, a Dialog or an Activity; any other object is cast to Activity and
		// throws.
		View v = screen instanceof View ? ((View) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** 确定 on the "删除?" question. */
	private void confirm() {
		((AlertDialog) Jobs.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion and the list refresh it posts finish before the test checks
		// them.
		Jobs.idle();
	}

	private MainActivity homeOnEvents() {
		MainActivity home = Jobs.startHome();
		// The event list is looked up on home after this, so page 1 must be the page that holds
		// lv_event.
		home.pagersView.setCurrentItem(1);
		Jobs.idle();
		return home;
	}

	@Test
	public void eventAddEditDeleteWithReminder() {
		Jobs.member();
		MainActivity home = homeOnEvents();
		Jobs.click(home, R.id.btn_create);
		Dialog add = Jobs.dialog();
		View root = add.getWindow().getDecorView();
		Jobs.type(root, R.id.et, "买牛奶");
		Jobs.type(root, R.id.et_remark, "两瓶");
		((CheckBox) root.findViewById(R.id.cb_remind_open)).setChecked(true);
		long remind = (Long) root.findViewById(R.id.tv_remind_date).getTag();
		Jobs.click(add, R.id.btn_add_event_now);
		assertFalse(add.isShowing());

		List<EventInfo> list = events();
		assertEquals(1, list.size());
		assertEquals("两瓶", list.get(0).getRemark());
		assertEquals(1, list.get(0).getIsTriggerRemind());
		ListView lv = home.findViewById(R.id.lv_event);
		assertEquals("买牛奶", rowText(lv, 0, R.id.tv_enevt_name));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm fires three minutes before that time: a reminder at 600,000 ms gives a trigger
		// at 420,000 ms.
		assertEquals(remind - 3 * 60 * 1000, alarm.triggerAtTime);
		Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
		// The alarm's intent carries alarm_type 1 and the event's id, the two values the receiver
		// uses to pick the screen and the record.
		assertEquals(1, fired.getIntExtra("alarm_type", -1));
		assertEquals(list.get(0).getId(), fired.getIntExtra("_id", -1));
		assertEquals("买牛奶", ((TextView) fire(alarm, RemindEventActivity.class).findViewById(R.id.tv_content)).getText().toString());

		// edit: view dialog -> 编辑
		lv.performItemClick(null, 0, 0);
		Dialog view = Jobs.dialog();
		assertEquals("两瓶", text(view, R.id.tv_remark));
		Jobs.click(view, R.id.btn_edit_event);
		Dialog edit = Jobs.dialog();
		Jobs.type(edit.getWindow().getDecorView(), R.id.et, "买豆浆");
		((CheckBox) edit.findViewById(R.id.cb_remind_open)).setChecked(false);
		Jobs.click(edit, R.id.btn_add_event_now);
		assertEquals("买豆浆", events().get(0).getContent());
		assertEquals(-1, events().get(0).getIsTriggerRemind());
		assertEquals("买豆浆", rowText(lv, 0, R.id.tv_enevt_name));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// delete: view dialog -> 删除 -> 确定
		lv.performItemClick(null, 0, 0);
		Jobs.click(Jobs.dialog(), R.id.btn_delete_event);
		confirm();
		assertTrue(events().isEmpty());
		// The adapter holds one item beyond the events, the footer that eventLongClickMenuAndSort
		// long-presses, so an empty list counts 1.
		assertEquals(0, lv.getAdapter().getCount() - 1);
	}

	private void expired() {
		Jobs.member();
		// The membership end is stored in seconds: an hour before now, so 2,000,000 s now gives
		// 1,996,400.
		Jobs.sf().edit().putLong("_v_new_vaild", System.currentTimeMillis() / 1000 - 3600).commit();
	}

	/** Fills and saves the event dialog that is showing. */
	private void saveEvent(String content, boolean remind) {
		Dialog add = Jobs.dialog();
		Jobs.type(add.getWindow().getDecorView(), R.id.et, content);
		((CheckBox) add.findViewById(R.id.cb_remind_open)).setChecked(remind);
		Jobs.click(add, R.id.btn_add_event_now);
	}

	@Test
	public void eventRules() {
		MainActivity home = homeOnEvents();
		// empty content: nothing saved, the dialog stays
		Jobs.click(home, R.id.btn_create);
		Dialog add = Jobs.dialog();
		// Empty content is refused: the dialog stays and nothing is stored, so the test dismisses
		// it before the next case.
		Jobs.click(add, R.id.btn_add_event_now);
		assertEquals("写些什么吧~", Jobs.toast());
		assertTrue(add.isShowing());
		assertTrue(events().isEmpty());
		add.dismiss();
		// reminder without membership: saved, no alarm
		Jobs.click(home, R.id.btn_create);
		// A non-member asking for a reminder still gets the event saved, but only a toast and no
		// alarm.
		saveEvent("交房租", true);
		assertEquals("亲，小爱会员专享提醒功能哦~", Jobs.toast());
		assertEquals(1, events().size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// expired membership
		expired();
		// An expired membership is refused with its own toast, and again no alarm is set.
		Jobs.click(home, R.id.btn_create);
		saveEvent("交水费", true);
		assertEquals("会员已到期,亲可在个人中心续费激活提醒功能~", Jobs.toast());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void eventLongClickMenuAndSort() {
		long now = System.currentTimeMillis();
		// 一般的事 has level 3 and is an hour old; 紧急的事 has level 1 and is two hours old. The default
		// order shows 一般的事 first, and sorting by level puts 紧急的事 first.
		DButil.getInstance(ctx).insertEvent("一般的事", "", now - 3600000, 3, false, now, false, false);
		DButil.getInstance(ctx).insertEvent("紧急的事", "", now - 7200000, 1, false, now, false, false);
		MainActivity home = homeOnEvents();
		ListView lv = home.findViewById(R.id.lv_event);
		assertEquals("一般的事", rowText(lv, 0, R.id.tv_enevt_name));
		Jobs.click(home, R.id.ln_event_sort);
		Jobs.click(Jobs.dialog(), R.id.btn_sort_event_em);
		assertEquals("紧急的事", rowText(lv, 0, R.id.tv_enevt_name));

		// long click -> 删除
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog menu = (AlertDialog) Jobs.dialog();
		// In the long-press menu item 1 deletes and item 0 edits. Deleting row 0 after the sort
		// removes 紧急的事.
		menu.getListView().performItemClick(null, 1, 1);
		Jobs.idle();
		assertEquals(1, events().size());
		assertEquals("一般的事", events().get(0).getContent());
		assertEquals("一般的事", rowText(lv, 0, R.id.tv_enevt_name));
		// long click on the footer shows no menu
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		assertTrue(Jobs.dialog() == menu);
		// long click -> 编辑
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		((AlertDialog) Jobs.dialog()).getListView().performItemClick(null, 0, 0);
		Jobs.idle();
		// Editing only the content keeps the event's level of 3.
		saveEvent("改过的事", false);
		assertEquals("改过的事", events().get(0).getContent());
		assertEquals(3, events().get(0).getEm());
	}

	/** The alarm goes off: its broadcast reaches AlarmReceiver, which opens the reminder screen. */
	private <T extends android.app.Activity> T fire(ShadowAlarmManager.ScheduledAlarm alarm, Class<T> screen) {
		try {
			// A failed send becomes an assertion failure rather than a checked exception for every
			// caller.
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Jobs.idle();
		// The receiver starts the screen from the application, so the started intent is read from
		// the application's shadow, not from an activity.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void reminderScreenRules() {
		long when = System.currentTimeMillis() + 3600000;
		// The event is inserted with a reminder an hour ahead, so opening its reminder screen
		// finds a live record.
		int ev = (int) DButil.getInstance(ctx).insertEvent("开会", "", when, 1, true, when, true, false);
		RemindEventActivity re = Robolectric.buildActivity(RemindEventActivity.class,
				new Intent().putExtra("_id", ev)).setup().get();
		// Opening the reminder screen starts the vibrator.
		assertTrue(Shadows.shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Jobs.click(re, R.id.btn_close);
		assertTrue(re.isFinishing());
		// a deleted item closes the screen; an alarm without a known type opens nothing
		DButil.getInstance(ctx).deleteEvent(ev);
		assertTrue(Robolectric.buildActivity(RemindEventActivity.class,
				new Intent().putExtra("_id", ev)).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(RemindMemorialDayActivity.class,
				new Intent().putExtra("_id", 99)).setup().get().isFinishing());
		// An intent with an id but no alarm_type starts no screen at all.
		new AlarmReceiver().onReceive(ctx, new Intent(ctx, AlarmReceiver.class).putExtra("_id", 1));
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---------------- calendar ----------------

	static class Rec extends Canvas {
		/**
		 * Strings passed to drawText(String, x, y, Paint), in draw order.
		 */
		final List<String> texts = new ArrayList<String>();
		/**
		 * The left and top of each bitmap drawn, in draw order; a calendar cell's entry marks
		 * arrive here.
		 */
		final List<float[]> icons = new ArrayList<float[]>();

		Rec() {
			// An 800x800 bitmap gives the canvas a real surface. The two overrides record their
			// calls without calling super, so nothing is painted.
			super(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String t, float x, float y, Paint p) {
			texts.add(t);
		}

		@Override
		public void drawBitmap(Bitmap b, float l, float t, Paint p) {
			icons.add(new float[] { l, t });
		}
	}

	private Rec draw(CalendarView cv) {
		Rec r = new Rec();
		cv.draw(r);
		return r;
	}

	/** {cell width, week header height, cell height} as CalendarView works them out. */
	private float[] cell() {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// With a 480x800 display, h = (int)(2.5*800/5) = 400, the week row is (57.14 + 17.14) *
		// 0.5 ≈ 37.14, the cell height is (400 - 37.14) / 6 ≈ 60.48 and the cell width is 480 / 7
		// ≈ 68.57.
		int h = (int) (2.5 * dm.heightPixels / 5);
		float week = (h / 7f + h / 7f * 0.3f) * 0.5f;
		return new float[] { dm.widthPixels / 7f, week, (h - week) / 6f };
	}

	private void swipe(View v, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		// Down at x0 and up at x1 80 ms later on the same row. Equal x values make a tap, and
		// different ones a horizontal fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, y, 0));
		draw((CalendarView) v); // the screen redraws before the month marks are counted
		// Running the main looper 200 ms lets posted redraw and month-change work finish before
		// the title or marks are checked.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private int indexOfDay(CalendarView cv, int day) {
		// getDate() holds the grid's day numbers only after a draw. The first 1 is the month's
		// first day: if it sits at index 3, day 12 is index 3 + 12 - 1 = 14.
		draw(cv);
		int i = 0;
		while (cv.getDate()[i] != 1) {
			i++;
		}
		return i + day - 1;
	}

	private void tapDay(CalendarView cv, int day) {
		int idx = indexOfDay(cv, day);
		float[] c = cell();
		// Column is idx % 7 and row idx / 7, and the tap goes to the cell's centre. Index 14 with
		// the 480x800 figures gives column 0 and row 2, so x ≈ 34.3 and y ≈ 37.1 + 2.5 * 60.5 ≈
		// 188.3.
		float x = (idx % 7 + 0.5f) * c[0];
		swipe(cv, x, x, c[1] + (idx / 7 + 0.5f) * c[2]);
	}

	@Test
	public void calendarMonthGridFlingAndDayEntries() {
		Calendar d = Calendar.getInstance();
		// Calendar months count from 0, so month 10 here is November and the 9 in the gap below is
		// October.
		d.set(2026, 10, 12, 10, 30, 0);
		long t = d.getTimeInMillis();
		// A diary, an event and a memorial day at the same moment give that day's cell three
		// marks.
		DButil.getInstance(ctx).insertDiary(1, "", t, "", "晴", "开心", "去爬山", "", "", "", 16);
		DButil.getInstance(ctx).insertEvent("看牙医", "", t, 2, false, t, false, false);
		DButil.getInstance(ctx).insertMemorialDay("第一次爬山", t, -1);
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_calendar);
		CalendarActivity ca = Jobs.follow(home, CalendarActivity.class);
		View root = ca.getWindow().getDecorView();
		CalendarView cv = root.findViewById(R.id.calendar);
		assertEquals(ctx.getColor(R.color.calendar_bg), ((ColorDrawable) cv.getBackground()).getColor());
		Calendar now = Calendar.getInstance();
		// The title is the year, 年, the month counted from 1, then 月.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(root, R.id.tv_title));

		// buttons to October 2026
		int gap = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2026 * 12 + 9);
		for (int i = 0; i < Math.abs(gap); i++) {
			Jobs.click(root, gap > 0 ? R.id.btn_pre_month : R.id.btn_next_month);
		}
		assertEquals("2026年10月", text(root, R.id.tv_title));
		Rec grid = draw(cv);
		assertEquals(7, java.util.Collections.frequency(grid.texts, "休")); // 10.<1>..<7>
		assertEquals(1, java.util.Collections.frequency(grid.texts, "班")); // (10)
		assertTrue(grid.texts.contains("国庆节"));
		assertTrue(grid.texts.contains("重阳节"));
		assertTrue(grid.texts.contains("九月"));
		assertTrue(grid.texts.contains("周日"));

		// fling right: previous month; fling left: next month
		float[] c = cell();
		// Moving right by three cell widths on the first grid row goes back a month. The two left
		// swipes that follow go forward twice, one month past the target.
		swipe(cv, 10, 10 + c[0] * 3, c[1] + c[2]);
		assertEquals("2026年9月", text(root, R.id.tv_title));
		swipe(cv, 10 + c[0] * 3, 10, c[1] + c[2]);
		swipe(cv, 10 + c[0] * 3, 10, c[1] + c[2]);
		assertEquals("2026年11月", text(root, R.id.tv_title));
		assertTrue(draw(cv).texts.contains("立冬"));

		// the entries of 12 November 2026: three marks in the cell, listed when the day is chosen
		Rec marked = draw(cv);
		// Three marks are drawn. The first one's left edge divided by the cell width gives its
		// column, which must be day 12's column.
		assertEquals(3, marked.icons.size());
		int idx = indexOfDay(cv, 12);
		assertEquals(idx % 7, (int) (marked.icons.get(0)[0] / c[0]));
		tapDay(cv, 12);
		LinearLayout events = root.findViewById(R.id.event_container);
		LinearLayout days = root.findViewById(R.id.memorial_container);
		LinearLayout diaries = root.findViewById(R.id.diary_container);
		// Choosing day 12 lists its single event, memorial day and diary, each in its own
		// container.
		assertEquals(1, events.getChildCount());
		assertEquals("看牙医", text(events.getChildAt(0), R.id.tv));
		assertEquals("第一次爬山", text(days.getChildAt(0), R.id.tv));
		assertEquals("去爬山", text(diaries.getChildAt(0), R.id.tv));
		// another day lists nothing
		tapDay(cv, 13);
		// A day with no entries empties the event list and hides the diary heading.
		assertEquals(0, events.getChildCount());
		assertEquals(View.GONE, root.findViewById(R.id.title_diary).getVisibility());

		// the event shown from the day can be deleted there
		tapDay(cv, 12);
		// The event can be deleted from the day's list, which then empties, and the record is gone
		// too.
		events.getChildAt(0).performClick();
		Jobs.click(Jobs.dialog(), R.id.btn_delete_event);
		confirm();
		assertEquals(0, events.getChildCount());
		assertTrue(events().isEmpty());
		// a diary row opens the diary
		diaries.getChildAt(0).performClick();
		assertEquals(ViewDiaryActivity.class.getName(),
				Shadows.shadowOf(ca).getNextStartedActivity().getComponent().getClassName());
		// the memorial moved to an old date: the alarm is for its next anniversary
		days.getChildAt(0).performClick();
		Jobs.click(Jobs.dialog(), R.id.btn_edit_memorial_day);
		assertEquals(saveOldDayRemindedSameDay(Jobs.dialog()), alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void calendarPageOnHomeAddsFromTheChosenDay() {
		// The home layout setting lists 时间轴 then 日历, with isEnter true on 日历, and home must open
		// on the calendar module.
		DButil.getInstance(ctx).addOrUpdateValue("_key_home_custome",
				"{\"items\":[{\"name\":\"时间轴\",\"isEnter\":false},{\"name\":\"日历\",\"isEnter\":true}]}");
		Jobs.member();
		MainActivity home = Jobs.startHome();
		assertTrue(home.modules.get(home.pagersView.getCurrentItem()) instanceof ModuleCalendar);
		View page = home.modules.get(1).rootView;
		CalendarView cv = page.findViewById(R.id.calendar);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		tapDay(cv, today);
		// 写 -> 添加待办
		Jobs.click(home, R.id.btn_create);
		// On the calendar page, create offers a choice, and btn_two adds an event with today
		// chosen.
		Jobs.click(Jobs.dialog(), R.id.btn_two);
		saveEvent("取快递", true);
		LinearLayout events = page.findViewById(R.id.event_container);
		assertEquals("取快递", text(events.getChildAt(0), R.id.tv));
		// The event's alarm carries type 1, as events added from the list page do.
		assertEquals(1, Shadows.shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent()
				.getIntExtra("alarm_type", -1));
		// 写 -> 写日记 on the chosen day
		tapDay(cv, today == 1 ? 2 : 1);
		Jobs.click(home, R.id.btn_create);
		Jobs.click(Jobs.dialog(), R.id.btn_one);
		Intent diary = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AddDiaryActivity.class.getName(), diary.getComponent().getClassName());
		// The new diary's DATE_TIME extra must fall on the day chosen in the calendar, not today.
		assertEquals(today == 1 ? 2 : 1, TextUnit.getDay(diary.getLongExtra(AddDiaryActivity.DATE_TIME, -1)));
	}

	@Test
	public void calendarOwnFestivals() {
		CalendarActivity ca = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		Jobs.click(ca, R.id.btn_add_calendar_event);
		Dialog list = Jobs.dialog();
		Jobs.click(list, R.id.btn_ok);
		Dialog add = Jobs.dialog();
		// Saving without a name is refused with the 名称不能为空 toast.
		Jobs.click(add, R.id.btn_add_event_now);
		assertEquals("名称不能为空", Jobs.toast());
		Jobs.type(add.getWindow().getDecorView(), R.id.et, "发薪日");
		Jobs.click(add, R.id.tv_date);
		Dialog picker = Jobs.dialog();
		((android.widget.NumberPicker) picker.findViewById(R.id.numberpicker)).setValue(15);
		Jobs.click(picker, R.id.btn_ok);
		// The picker value 15 shows on the date label as 每月 15号.
		assertEquals("每月 15号", text(add, R.id.tv_date));
		Jobs.click(add, R.id.btn_add_event_now);
		assertEquals(1, ((ListView) list.findViewById(R.id.lv)).getAdapter().getCount());
		// a weekly one, then a new one left on the monthly default it shows
		Jobs.click(list, R.id.btn_ok);
		Dialog week = Jobs.dialog();
		// type_week switches the new festival to a weekly one before it is named.
		week.findViewById(R.id.type_week).performClick();
		Jobs.type(week.getWindow().getDecorView(), R.id.et, "周会");
		Jobs.click(week, R.id.btn_add_event_now);
		Jobs.click(list, R.id.btn_ok);
		Dialog monthly = Jobs.dialog();
		Jobs.type(monthly.getWindow().getDecorView(), R.id.et, "还款日");
		// This one is saved without touching the date. It is stored with type 1 and day 1, the
		// monthly default the dialog shows.
		Jobs.click(monthly, R.id.btn_add_event_now);
		list.dismiss();
		Jobs.idle();
		assertTrue(DButil.getInstance(ctx).findSettingValue("_key_calendar_event").contains("发薪日"));
		assertTrue(DButil.getInstance(ctx).findSettingValue("_key_calendar_event").contains("{\"type\":1,\"day\":1,\"name\":\"还款日\"}"));
		// The monthly festival on the 15th must appear among the texts the calendar draws, since
		// every month has a 15th.
		assertTrue(draw((CalendarView) ca.findViewById(R.id.calendar)).texts.contains("发薪日"));
	}

	// ---------------- memorial days ----------------

	private void pickDate(Dialog add, Calendar day) {
		Jobs.click(add, R.id.tv_date);
		Dialog picker = Jobs.dialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		Jobs.click(picker, R.id.btn_ok);
	}

	/** Saves the day ten days ahead, four years back, with a same-day reminder; hands back its next anniversary. */
	private long saveOldDayRemindedSameDay(Dialog edit) {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 10);
		Calendar old = (Calendar) next.clone();
		old.add(Calendar.YEAR, -4);
		pickDate(edit, old);
		edit.findViewById(R.id.remind_same).performClick();
		Jobs.click(edit, R.id.btn_add_memorial_day);
		// The expected value is built from next: the same month and day as the saved date, in the
		// coming year rather than four years back.
		return TextUnit.getLongFromDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
	}

	private String memorialRow(MemorialActivity ma, int id) {
		return rowText((ListView) ma.findViewById(R.id.lv), 0, id);
	}

	@Test
	public void memorialDayAddEditDeleteWithReminder() {
		Jobs.member();
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_memorial);
		MemorialActivity ma = Jobs.follow(home, MemorialActivity.class);
		ListView lv = ma.findViewById(R.id.lv);
		// With no memorial day the list has no adapter; the same holds again after the last one is
		// deleted.
		assertNull(lv.getAdapter());
		Jobs.click(ma, R.id.btn_add);
		Dialog add = Jobs.dialog();
		Jobs.type(add.getWindow().getDecorView(), R.id.et, "相识纪念日");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -10);
		pickDate(add, day);
		add.findViewById(R.id.remind_day).performClick();
		Jobs.click(add, R.id.btn_add_memorial_day);
		assertFalse(add.isShowing());
		assertEquals("相识纪念日", memorialRow(ma, R.id.tv_content));
		// A date ten days back reads 已经10天.
		assertEquals("已经10天", memorialRow(ma, R.id.tv_gap));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// A day-ahead reminder fires 24 hours before the next anniversary, one year after the
		// chosen day: an anniversary at 1,000,000,000 ms gives 913,600,000 ms.
		long anniversary = TextUnit.getLongFromDate(day.get(Calendar.YEAR) + 1, day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		assertEquals(anniversary - 24 * 3600000L, alarm.triggerAtTime);
		Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
		// Memorial alarms carry type 2, events type 1.
		assertEquals(2, fired.getIntExtra("alarm_type", -1));
		RemindMemorialDayActivity rm = fire(alarm, RemindMemorialDayActivity.class);
		assertEquals("相识纪念日", text(rm, R.id.tv_content));
		assertEquals(TextUnit.getTimeStrYYMMDD(day.getTimeInMillis()), text(rm, R.id.tv_date));

		// view -> 编辑: a day ahead, no reminder
		lv.performItemClick(null, 0, 0);
		Dialog view = Jobs.dialog();
		assertEquals("提前一天", text(view, R.id.tv_remind));
		assertTrue(text(view, R.id.tv_tips).startsWith("已经10天"));
		Jobs.click(view, R.id.btn_edit_memorial_day);
		Dialog edit = Jobs.dialog();
		Jobs.type(edit.getWindow().getDecorView(), R.id.et, "毕业纪念日");
		// Moving the date 15 days later turns ten days ago into five days ahead, 还有5天. Choosing no
		// reminder leaves no alarm.
		day.add(Calendar.DAY_OF_MONTH, 15);
		pickDate(edit, day);
		edit.findViewById(R.id.remind_none).performClick();
		Jobs.click(edit, R.id.btn_add_memorial_day);
		assertEquals("毕业纪念日", memorialRow(ma, R.id.tv_content));
		assertEquals("还有5天", memorialRow(ma, R.id.tv_gap));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// an old date: the alarm is for its next anniversary
		lv.performItemClick(null, 0, 0);
		Jobs.click(Jobs.dialog(), R.id.btn_edit_memorial_day);
		assertEquals(saveOldDayRemindedSameDay(Jobs.dialog()), alarms().getNextScheduledAlarm().triggerAtTime);

		// view -> 删除 -> 确定
		lv.performItemClick(null, 0, 0);
		Jobs.click(Jobs.dialog(), R.id.btn_delete_memorial_day);
		confirm();
		assertNull(lv.getAdapter());
		// The table is empty too: the cursor has no first row.
		assertFalse(DButil.getInstance(ctx).fetchMemorialDay().moveToFirst());
	}

	@Test
	public void memorialDayRules() {
		MainActivity home = Jobs.startHome();
		Jobs.click(home, R.id.tv_memorial);
		MemorialActivity ma = Jobs.follow(home, MemorialActivity.class);
		Jobs.click(ma, R.id.btn_add);
		Dialog add = Jobs.dialog();
		// Saving without a name is refused and the dialog stays open.
		Jobs.click(add, R.id.btn_add_memorial_day);
		assertEquals("写些什么吧~", Jobs.toast());
		assertTrue(add.isShowing());
		// same-day reminder without membership: saved, no alarm
		Jobs.type(add.getWindow().getDecorView(), R.id.et, "生日");
		// No date was picked, so the day defaults to today, 就是今天. A same-day reminder from a
		// non-member still saves the day but sets no alarm.
		add.findViewById(R.id.remind_same).performClick();
		Jobs.click(add, R.id.btn_add_memorial_day);
		assertEquals("亲，小爱会员专享提醒功能哦~", Jobs.toast());
		assertEquals("就是今天", memorialRow(ma, R.id.tv_gap));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// expired membership
		expired();
		Jobs.click(ma, R.id.btn_add);
		add = Jobs.dialog();
		Jobs.type(add.getWindow().getDecorView(), R.id.et, "节日");
		// A monthly reminder under an expired membership is refused with the renewal toast.
		add.findViewById(R.id.remind_month).performClick();
		Jobs.click(add, R.id.btn_add_memorial_day);
		assertEquals("会员已到期,亲可在个人中心续费激活提醒功能~", Jobs.toast());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		Jobs.click(ma, R.id.btn_back);
		// The back button finishes the memorial screen.
		assertTrue(ma.isFinishing());
	}
}
