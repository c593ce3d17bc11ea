/*
 * Shows a month calendar and, under it, the diaries, memorial days and events stored for the
 * selected day. Month navigation and fling gestures move calendarView. The month's date range is
 * then queried to mark which grid cells have content, and a day query fills three list containers.
 * Dialogs add, view, edit and delete events and memorial days. Event and memorial-day changes are
 * written through DButil, (re)schedule or cancel AlarmManager broadcasts to AlarmReceiver, and
 * then call load(true) to redraw and notify the host. User-defined recurring holidays live in
 * calendarEventList and are stored as one JSON setting.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CalendarEventListAdapter;
import com.ai.android.picker.NumberPicker;
import com.emoji.FaceConversionUtil;
import com.lorvivan.CalendarEventInfo;
import com.lorvivan.DiaryInfo;
import com.lorvivan.EventInfo;
import com.lorvivan.MemorialDayInfo;
import com.zenroro.idiary.MyCallBack.MyCallBackLong;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.tool.TextUnit;
import com.ui.CalendarView;
import com.ui.CalendarView.OnTirggerFlingListener;
import com.ui.PatchedTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module for the calendar tab or screen; it owns the inflated rootView and handles every button
 * click registered in the constructor through onClick.
 */
public class ModuleCalendar extends MyModule implements OnClickListener {
	CalendarView calendarView;
	Button btn_back;
	Button btn_add_calendar_event;
	Button btn_create_bg;
	Button btn_create;
	TextView tv_title;
	ImageButton btn_pre_month;
	ImageButton btn_next_month;
	LinearLayout title_event;
	LinearLayout title_memorial;
	LinearLayout title_diary;
	LinearLayout event_container;
	LinearLayout memorial_container;
	LinearLayout diary_container;

	/**
	 * Millisecond time of the date last passed to updateCurDayContent; showAddDialog hands it to
	 * AddDiaryActivity so a new diary defaults to the selected day.
	 */
	long cur_date_time;
	/**
	 * In-memory list of user-defined holidays; readCalendarEvent replaces it, the holiday dialogs
	 * edit it in place, and it is assigned to calendarView.calendarEventList for drawing.
	 */
	ArrayList<CalendarEventInfo> calendarEventList;

	/**
	 * Scratch state for the add/edit holiday dialog: day is 1-31 when type is 1 (monthly) and 1-7
	 * when type is 2 (weekly, 1 being the first label in the week array).
	 */
	int temp_calendar_event_day = 1;// 类型对应的日期
	int temp_calendar_event_type = 1;// 类型，每月or每周

	/**
	 * Inflates the layout, wires all buttons and calendar listeners, and ends with loadFirst so
	 * the view is populated as soon as it is built.
	 */
	public ModuleCalendar(Activity mContext, MODE my_mode) {
		super();
		this.my_type = TYPE.CALENDER;
		this.my_mode = my_mode;
		this.mContext = mContext;
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.module_calendar, null);

		calendarView = (CalendarView) rootView
				.findViewById(R.id.calendar);
		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_add_calendar_event = (Button) rootView
				.findViewById(R.id.btn_add_calendar_event);
		btn_add_calendar_event.setOnClickListener(this);
		btn_create_bg = (Button) rootView.findViewById(R.id.btn_create_bg);
		btn_create = (Button) rootView.findViewById(R.id.btn_create);
		btn_create_bg.setOnClickListener(this);
		btn_create.setOnClickListener(this);

		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		btn_pre_month = (ImageButton) rootView.findViewById(R.id.btn_pre_month);
		btn_pre_month.setOnClickListener(this);
		btn_next_month = (ImageButton) rootView
				.findViewById(R.id.btn_next_month);
		btn_next_month.setOnClickListener(this);

		title_event = (LinearLayout) rootView.findViewById(R.id.title_event);
		title_memorial = (LinearLayout) rootView
				.findViewById(R.id.title_memorial);
		title_diary = (LinearLayout) rootView.findViewById(R.id.title_diary);
		event_container = (LinearLayout) rootView
				.findViewById(R.id.event_container);
		memorial_container = (LinearLayout) rootView
				.findViewById(R.id.memorial_container);
		diary_container = (LinearLayout) rootView
				.findViewById(R.id.diary_container);

		calendarEventList = new ArrayList<CalendarEventInfo>();

		// Tapping a day only refreshes the per-day lists; the month marks do not depend on the
		// selected day within the same month.
		calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate) {
				updateCurDayContent(selectedStartDate);
			}
		});
		updateTitle();

		// A positive fling value moves to the previous month and any other value to the next. Only
		// the title and month marks are refreshed here; the per-day lists are not rebuilt, unlike
		// the arrow buttons, which call load(false).
		calendarView.setOnTirggerFlingListener(new OnTirggerFlingListener() {

			@Override
			public void onFling(int fling) {
				if (fling > 0) {
					calendarView.clickLeftMonth();
					updateTitle();
					updateMonthContent();
				} else {
					calendarView.clickRightMonth();
					updateTitle();
					updateMonthContent();
				}
			}
		});

		// In SELF mode the module runs as its own screen, so Back is shown. Otherwise Back and
		// both create buttons are hidden.
		if (my_mode == MODE.SELF) {
			btn_back.setVisibility(View.VISIBLE);
		} else {
			btn_back.setVisibility(View.GONE);
			btn_create_bg.setVisibility(View.GONE);
			btn_create.setVisibility(View.GONE);
		}
		// Must run after calendarEventList is created and all listeners are attached, because
		// readCalendarEvent swaps the list and the month refresh reads it.
		loadFirst();
	}

	@Override
	public void creadStuff() {
		showAddDialog();
	}

	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		switch (requestCode) {
		case MainActivity.REQUEST_ACCOUNT:

			break;

		default:
			mState = UPDATE_STATE.UPDATE;
			break;
		}
	}

	@Override
	public void updateByState() {
		switch (mState) {
		case UPDATE:
			load(false);
			break;

		default:
			updateMonthContent();
			break;
		}
		mState = UPDATE_STATE.NONE;
	}

	@Override
	void handleUpdateCallBack() {
		if (updateCallBack != null) {
			updateCallBack.callBack();
		}
		if (my_mode == MODE.SELF) {
			mContext.setResult(mContext.RESULT_OK);
		}
	}

	
	/**
	 * Unlike load, this also reads the stored custom holidays, so it is the only path that reloads
	 * them from the database.
	 */
	public void loadFirst() {
		// 读 自定义节日
		readCalendarEvent();
		updateMonthContent();
		updateCurDayContent(calendarView.getSelectedStartDate());
	}
	
	/**
	 * needUpdate is true only after this module itself changed stored data (save or delete in a
	 * dialog), so navigation reloads do not fire the update callback.
	 */
	public void load(boolean needUpdate) {
		updateMonthContent();
		updateCurDayContent(calendarView.getSelectedStartDate());
		if(needUpdate){
			handleUpdateCallBack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow buttons go through load(false), which refreshes both the month marks and the
		// selected day's lists.
		case R.id.btn_pre_month:
			calendarView.clickLeftMonth();
			updateTitle();
			load(false);
			break;
		case R.id.btn_next_month:
			calendarView.clickRightMonth();
			updateTitle();
			load(false);
			break;
		case R.id.btn_back:
			mContext.finish();
			break;
		case R.id.btn_add_calendar_event:
			showCalendarEventDialog();
			break;
		case R.id.btn_create:
			creadStuff();
			break;
		case R.id.btn_create_bg:
			creadStuff();
			break;
		default:
			break;
		}
	}

	/**
	 * 统计当前月份 N天 是否有 N条 数据
	 */
	void fetchCurMonthHaveContentIndex() {
		// Works out the first and last millisecond of the month that contains the selected date.
		// It then queries diaries, memorial days and events in that range, and converts each
		// distinct day-of-month into an index into calendarView's date grid.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendarView.getSelectedStartDate());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int cDays = 0;
		// 计算当月天数
		if (month == 2) {
			// Gregorian leap rule: for example, 2000 gives 29 days because it is divisible by 400,
			// and 1900 gives 28 because it is divisible by 100 but not by 400.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				cDays = 29;
			} else {
				cDays = 28;
			}
		} else {
			// A substring test over the 31-day months. It gives the right answer for every month
			// except 2, which is handled above (its "2" would otherwise match inside "12").
			if ("1,3,5,7,8,10,12".contains(String.valueOf(month))) {
				cDays = 31;
			} else {
				cDays = 30;
			}
		}
		long start = 0, end = 0;
		// Calendar months are 0-based, hence month - 1. The range runs from the 1st at 00:00:00 to
		// the last day at 23:59:59.
		calendar.set(year, month - 1, 1, 0, 0, 0);
		start = calendar.getTimeInMillis();
		calendar.set(year, month - 1, cDays, 23, 59, 59);
		end = calendar.getTimeInMillis();

		// Finds the first grid cell holding day 1. The cell index of any day d is then d +
		// first_dayIndex - 1. If no cell holds 1, the fallback of 1 is used.
		int[] dates = calendarView.getDate();
		int first_dayIndex = 1;
		for (int i = 0; i < dates.length; i++) {
			if (dates[i] == 1) {
				first_dayIndex = i;
				break;
			}
		}

		// ------------------- 日记 -> CalendarView 处理日历天的 有内容的标记 ----------------------
		List<DiaryInfo> diarys = DButil.getInstance(mContext)
				.fetchDiaryEntiyInTimeForCalendar(start, end);
		// Each day is stored once however many diaries fall on it. The linear scan is enough
		// because a month has at most 31 entries.
		List<Integer> temp_diary_Index = new ArrayList<Integer>();
		for (DiaryInfo diaryInfo : diarys) {
			calendar.setTime(new Date(diaryInfo.getDate()));
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			boolean isExit = false;
			for (int i : temp_diary_Index) {
				if (day == i) {
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				temp_diary_Index.add(day);
			}
		}
		int[] diaryDateIndexs = new int[temp_diary_Index.size()];
		for (int i = 0; i < temp_diary_Index.size(); i++) {
			// Worked example: if the grid shows day 1 at cell 3, then a diary on the 10th maps to
			// cell 10 + 3 - 1 = 12.
			diaryDateIndexs[i] = temp_diary_Index.get(i) + first_dayIndex - 1;
		}
		calendarView.setContent_diary_index(diaryDateIndexs);

		// ------------------- 纪念日 -> CalendarView 处理日历天的 有内容的标记
		// ----------------------
		Cursor cursor_memorialDays = DButil.getInstance(mContext)
				.fetchMemorialDayInTimeRange(start, end);
		List<Integer> temp_memorial_Index = new ArrayList<Integer>();
		// Memorial days are read straight from the cursor's _date column and go through the same
		// dedupe-and-map steps as diaries.
		while (cursor_memorialDays.moveToNext()) {
			long date = cursor_memorialDays.getLong(cursor_memorialDays
					.getColumnIndex("_date"));
			calendar.setTime(new Date(date));
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			boolean isExit = false;
			for (int i : temp_memorial_Index) {
				if (day == i) {
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				temp_memorial_Index.add(day);
			}
		}
		// The cursor is closed before the next query; each of the two cursor queries here is
		// closed once it is fully read.
		cursor_memorialDays.close();

		int[] memorialDateIndexs = new int[temp_memorial_Index.size()];
		for (int j = 0; j < temp_memorial_Index.size(); j++) {
			memorialDateIndexs[j] = temp_memorial_Index.get(j)
					+ first_dayIndex - 1;
		}
		calendarView.setContent_memorial_index(memorialDateIndexs);

		
		// ------------------- 日程 -> CalendarView 处理日历天的 有内容的标记 ----------------------
		Cursor cursor_event = DButil.getInstance(mContext).fetchEventInTimeRange(start, end);
		List<Integer> temp_event_Index = new ArrayList<Integer>();
		while (cursor_event.moveToNext()) {
			long date = cursor_event.getLong(cursor_event
					.getColumnIndex("_date"));
			calendar.setTime(new Date(date));
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			boolean isExit = false;
			for (int i : temp_event_Index) {
				if (day == i) {
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				temp_event_Index.add(day);
			}
		}
		cursor_event.close();

		int[] eventDateIndexs = new int[temp_event_Index.size()];
		for (int j = 0; j < temp_event_Index.size(); j++) {
			// Same mapping as for diaries and memorial days, written in a different operand order.
			eventDateIndexs[j] = first_dayIndex
					+ temp_event_Index.get(j) - 1;
		}
		calendarView.setContent_event_index(eventDateIndexs);

		// ---------------------自定义节日 处理 -------------------------
		calendarView.calendarEventList = calendarEventList;

		// Forces calendarView to redraw with the three new index arrays and the holiday list just
		// assigned.
		calendarView.invalidate();
	}

	/**
	 * 更新当选中天数的内容
	 * 
	 * @param date
	 */
	void updateCurDayContent(Date date) {
		// Clears the three containers first, because the layout methods only append rows and would
		// otherwise stack the previous day's rows.
		event_container.removeAllViews();
		memorial_container.removeAllViews();
		diary_container.removeAllViews();

		// Remembered for showAddDialog before the time is truncated below.
		cur_date_time = date.getTime();
		long start = 0, end = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Bounds the query to the selected calendar day, 00:00:00 to 23:59:59 local time, whatever
		// time of day the Date carried.
		calendar.set(year, month, day, 0, 0, 0);
		start = calendar.getTimeInMillis();
		calendar.set(year, month, day, 23, 59, 59);
		end = calendar.getTimeInMillis();

		// ----------- 查询当天的 日记
		List<DiaryInfo> diarys = DButil.getInstance(mContext)
				.fetchDiaryEntiyInTimeForCalendar(start, end);
		layoutDiarys(diarys);

		// ----------- 查询当天的 纪念日
		Cursor cursor_memorialDays = DButil.getInstance(mContext)
				.fetchMemorialDayInTimeRange(start, end);
		// Memorial days are copied from the cursor into MemorialDayInfo objects so the cursor can
		// be closed before the rows are built. The click handlers keep these objects for the view
		// and edit dialogs.
		List<MemorialDayInfo> temp_memorial = new ArrayList<MemorialDayInfo>();
		while (cursor_memorialDays.moveToNext()) {
			MemorialDayInfo info = new MemorialDayInfo();
			info.setId(cursor_memorialDays.getInt(cursor_memorialDays
					.getColumnIndex("_id")));
			info.setContent(cursor_memorialDays.getString(cursor_memorialDays
					.getColumnIndex("_content")));
			info.setDate(cursor_memorialDays.getLong(cursor_memorialDays
					.getColumnIndex("_date")));
			info.setRenmind_type(cursor_memorialDays.getInt(cursor_memorialDays
					.getColumnIndex("_remind_type")));
			temp_memorial.add(info);
		}
		cursor_memorialDays.close();
		layoutMemorialDays(temp_memorial);

		// ----------- 查询当天的 日程
		List<EventInfo> events = DButil.getInstance(mContext).fetchEventInTimeRangeEntiy(start, end);
		// Events are fetched already as entities, unlike memorial days, and go straight to the row
		// builder.
		layoutEvents(events);
	}

	/**
	 * On a non-empty list the header is shown and one inflated row per diary is appended. On an
	 * empty list the header is hidden and the container emptied.
	 */
	void layoutDiarys(List<DiaryInfo> diary) {
		if (diary.size() > 0) {
			title_diary.setVisibility(View.VISIBLE);
			for (final DiaryInfo info : diary) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_lv_item_diary, null);
				PatchedTextView tv_diary = (PatchedTextView) v
						.findViewById(R.id.tv);
				// With no title, the diary body is shown instead, run through FaceConversionUtil
				// at the small emoji pixel size so emoji codes render as images.
				if (info.getTitle() == null || info.getTitle().equals("")) {
					// 添加内容
					int size = mContext.getResources().getDimensionPixelSize(
							R.dimen.emoji_size_small);
					tv_diary.setText(FaceConversionUtil.getInstace()
							.getExpressionString(mContext, info.getContent(),
									size));
				} else {
					tv_diary.setText(info.getTitle());
				}

				TextView diary_weather = (TextView) v
						.findViewById(R.id.tv_weather);
				diary_weather.setText(info.getWeather());
				TextView diary_emotion = (TextView) v
						.findViewById(R.id.tv_emotion);
				diary_emotion.setText(info.getEmotion());
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mContext, ViewDiaryActivity.class);
						// The activity is started for a result with REQUEST_VIEW_DIARY, which is
						// not REQUEST_ACCOUNT, so on return checkNeedUpdateByRequestCode schedules
						// a reload.
						i.putExtra("block", true);
						i.putExtra("id", info.getId());
						mContext.startActivityForResult(i, MainActivity.REQUEST_VIEW_DIARY);
					}
				});
				diary_container.addView(v);
			}
		} else {
			// removeAllViews is repeated here even though updateCurDayContent already cleared the
			// container.
			title_diary.setVisibility(View.GONE);
			diary_container.removeAllViews();
		}
	}

	/**
	 * Same show/hide pattern as layoutDiarys; each row captures its MemorialDayInfo so a tap opens
	 * the detail dialog for that record.
	 */
	void layoutMemorialDays(List<MemorialDayInfo> memorialDays) {
		if (memorialDays.size() > 0) {
			title_memorial.setVisibility(View.VISIBLE);
			for (final MemorialDayInfo info : memorialDays) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_lv_item_memorial, null);
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setText(info.getContent());
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showViewMemorialDayDialog(info);
					}
				});
				memorial_container.addView(v);
			}
		} else {
			title_memorial.setVisibility(View.GONE);
			memorial_container.removeAllViews();
		}
	}

	/**
	 * Same pattern for events; each row shows the content and the event time formatted as hours
	 * and minutes.
	 */
	void layoutEvents(List<EventInfo> events) {
		if (events.size() > 0) {
			title_event.setVisibility(View.VISIBLE);

			for (final EventInfo info : events) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_lv_item_event, null);
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setText(info.getContent());
				TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
				tv_time.setText(TextUnit.getTimeStrhhmm(info.getDate()));
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showViewEventDialog(info);
					}
				});

				event_container.addView(v);
			}
		} else {
			title_event.setVisibility(View.GONE);
			event_container.removeAllViews();
		}
	}

	/**
	 * Relies on getYearAndmonth returning year and month joined by "-"; the two parts are shown
	 * with the year and month suffixes.
	 */
	void updateTitle() {
		String title = calendarView.getYearAndmonth();
		String[] titleSpl = title.split("-");
		tv_title.setText(titleSpl[0] + "年" + titleSpl[1] + "月");
	}

	void updateMonthContent() {
		// The month query runs on the UI thread 100 ms later through the view's message queue, not
		// inline. Each call posts its own run, so quick repeated navigation queues several
		// refreshes.
		calendarView.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchCurMonthHaveContentIndex();
			}
		}, 100);
	}

	/**
	 * 读取存储的 用户自定义节日
	 */
	void readCalendarEvent() {
		// 新建列表
		calendarEventList = new ArrayList<CalendarEventInfo>();
		// The setting is JSON of the form {"data":[{"type":..,"day":..,"name":..}]}, which is the
		// same shape showCalendarEventDialog writes on dismiss.
		try {
			String jsonStr = DButil.getInstance(mContext).findSettingValue(
					"_key_calendar_event");
			// No stored setting leaves the list empty.
			if (jsonStr != null) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					CalendarEventInfo info = new CalendarEventInfo();
					info.setType(temp.getInt("type"));
					info.setDay(temp.getInt("day"));
					info.setName(temp.getString("name"));
					calendarEventList.add(info);
				}
			}
		} catch (Exception e) {
			// 清空设置
			String value = null;
			// Any parse or key error overwrites the setting with null, so a malformed value is
			// dropped rather than failing again on every load. Entries added before the error stay
			// in the list.
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_calendar_event", value);
		}
	}

	/************* 对话框 *************/
	void showAddEventDialog(final EventInfo con) {
		// con == null creates an event; otherwise the dialog edits con. The date and reminder
		// TextViews keep their millisecond values as Long tags, which the pickers and the save
		// handler read back.
		final Dialog dialog_add_event = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_add_event.setContentView(R.layout.dialog_add_event);
		dialog_add_event.setCanceledOnTouchOutside(true);

		final EditText et = (EditText) dialog_add_event.findViewById(R.id.et);
		final EditText et_remark = (EditText) dialog_add_event
				.findViewById(R.id.et_remark);

		// 显示时间 , 默认当前时间
		final TextView tv_date = (TextView) dialog_add_event
				.findViewById(R.id.tv_date);
		final TextView tv_remind_date = (TextView) dialog_add_event
				.findViewById(R.id.tv_remind_date);

		// For a new event the time defaults to now, the reminder defaults to 10 minutes later
		// (1000*60*10 = 600000 ms), and the red priority is preselected.
		if (con == null) {
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(System
					.currentTimeMillis()));
			tv_remind_date.setTag(System.currentTimeMillis() + 1000 * 60 * 10);
			tv_remind_date.setText(TextUnit
					.getTimeStrYYMMDDhhmmToday(System.currentTimeMillis()
							+ 1000 * 60 * 10));
			RadioButton rb_d = (RadioButton) dialog_add_event
					.findViewById(R.id.rb_em_red);
			rb_d.setChecked(true);

			// The keyboard is requested 300 ms after setup instead of immediately; SHOW_FORCED
			// asks for it to open even without a user tap.
			et.postDelayed(new Runnable() {

				@Override
				public void run() {
					et.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
				}
			}, 300);

		} else {
			et.setText(con.getContent());
			et_remark.setText(con.getRemark());
			tv_date.setTag(con.getDate());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(con.getDate()));
			tv_remind_date.setTag(con.getRemind_date());
			tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(con
					.getRemind_date()));
			// 处理 EM
			switch (con.getEm()) {
			// Priority codes: 1 red, 2 yellow, 3 green. Any other stored value leaves every radio
			// unchecked.
			case 1:
				RadioButton rb_z = (RadioButton) dialog_add_event
						.findViewById(R.id.rb_em_red);
				rb_z.setChecked(true);
				break;
			case 2:
				RadioButton rb_y = (RadioButton) dialog_add_event
						.findViewById(R.id.rb_em_yellow);
				rb_y.setChecked(true);
				break;
			case 3:
				RadioButton rb_d = (RadioButton) dialog_add_event
						.findViewById(R.id.rb_em_green);
				rb_d.setChecked(true);
				break;
			}
			// 处理 remind
			if (con.getIsTriggerRemind() > 0) {
				// Stored flags are ints; any value above 0 counts as on.
				CheckBox cb_1 = (CheckBox) dialog_add_event
						.findViewById(R.id.cb_remind_open);
				cb_1.setChecked(true);
			}
			if (con.getIsVibrate() > 0) {
				CheckBox cb_2 = (CheckBox) dialog_add_event
						.findViewById(R.id.cb_remind_vibrate);
				cb_2.setChecked(true);
			}
			if (con.getIsBell() > 0) {
				CheckBox cb_3 = (CheckBox) dialog_add_event
						.findViewById(R.id.cb_remind_bell);
				cb_3.setChecked(true);
			}

		}

		// 日期处理
		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts from the millisecond value in the tag, and the callback writes
				// the picked value back to both the text and the tag, keeping the two in step.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis((Long) tv_date.getTag());
				CommonHelper.showDateTimePikcer(mContext, calendar,
						new MyCallBackLong() {
							@Override
							public void callBacklong(long msg) {
								tv_date.setText(TextUnit
										.getTimeStrYYMMDDhhmmToday(msg));
								tv_date.setTag(msg);
							}
						});
			}
		});
		// 日期处理 remind
		tv_remind_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis((Long) tv_remind_date.getTag());
				CommonHelper.showDateTimePikcer(mContext, calendar,
						new MyCallBackLong() {
							@Override
							public void callBacklong(long msg) {
								tv_remind_date.setText(TextUnit
										.getTimeStrYYMMDDhhmmToday(msg));
								tv_remind_date.setTag(msg);
							}
						});
			}
		});

		Button btn_add_event_now = (Button) dialog_add_event
				.findViewById(R.id.btn_add_event_now);
		btn_add_event_now.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				String remark = et_remark.getText().toString();
				if (content.length() > 0) {
					// Both tags were set before the dialog was shown, so these casts always find a
					// Long.
					long date = (Long) tv_date.getTag();
					long remind_date = (Long) tv_remind_date.getTag();
					// -1 is saved when no priority radio is checked, which can happen when editing
					// an event whose stored code is outside 1-3.
					int em = -1;
					RadioGroup group = ((RadioGroup) dialog_add_event
							.findViewById(R.id.em_group));
					switch (group.getCheckedRadioButtonId()) {
					case R.id.rb_em_red:
						em = 1;
						break;
					case R.id.rb_em_yellow:
						em = 2;
						break;
					case R.id.rb_em_green:
						em = 3;
						break;
					}
					CheckBox cb_1 = (CheckBox) dialog_add_event
							.findViewById(R.id.cb_remind_open);
					boolean cb_1_ck = cb_1.isChecked();
					CheckBox cb_2 = (CheckBox) dialog_add_event
							.findViewById(R.id.cb_remind_vibrate);
					boolean cb_2_ck = cb_2.isChecked();
					CheckBox cb_3 = (CheckBox) dialog_add_event
							.findViewById(R.id.cb_remind_bell);
					boolean cb_3_ck = cb_3.isChecked();

					// 写入数据库
					long id = -1;
					// 新建
					if (con == null) {
						// The new row id becomes the alarm request code below.
						id = DButil.getInstance(mContext).insertEvent(content,
								remark, date, em, cb_1_ck, remind_date,
								cb_2_ck, cb_3_ck);
					} else {
						// 更新
						id = con.getId();
						DButil.getInstance(mContext)
								.updateEvent(con.getId(), content, remark, date,
										em, cb_1_ck, remind_date, cb_2_ck,
										cb_3_ck);

						// 取消定时提醒
						Intent intent = new Intent(mContext,
								AlarmReceiver.class);
						// The existing alarm is cancelled before a possible reschedule. The
						// PendingIntent matches the scheduled one because it uses the same
						// AlarmReceiver component and request code (the event id); extras do not
						// take part in the match.
						PendingIntent pIntent = PendingIntent.getBroadcast(
								mContext, con.getId(), intent, 0);
						AlarmManager am = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);
						am.cancel(pIntent);
					}

					// 设置定时器 -- VIP
					 if(cb_1_ck){
					 // Reminders are only scheduled for a validation result of 1. Result 2 and any
					 // other value show different toasts, and the event is still saved either way.
					 final int validateVIPForFeature =
					 CommonHelper.validateVIPForFeature(mContext);
					 if(validateVIPForFeature == 1){
					 Intent intent = new Intent(mContext, AlarmReceiver.class);
					 intent.putExtra("alarm_type", 1);
					 intent.putExtra("_id",
					 Integer.valueOf(String.valueOf(id)));
					 PendingIntent sender = PendingIntent.getBroadcast(mContext,
					 Integer.valueOf(String.valueOf(id)), intent,
					 PendingIntent.FLAG_UPDATE_CURRENT);
					 AlarmManager alarmManager = (AlarmManager)
					 mContext.getSystemService(Context.ALARM_SERVICE);
					 // The alarm fires 3 minutes (180000 ms) before the chosen reminder time.
					 // Integer.valueOf(String.valueOf(id)) throws NumberFormatException if the id
					 // does not fit in an int.
					 alarmManager.set(AlarmManager.RTC_WAKEUP, remind_date - (1000  * 60 *
					 3), sender); // 提前3分钟 提示
					 }else if(validateVIPForFeature == 2){
					 Toast.makeText(mContext, "会员已到期,亲可在个人中心续费激活提醒功能~",
					 Toast.LENGTH_LONG).show();
					 }else{
					 Toast.makeText(mContext, "亲，小爱会员专享提醒功能哦~ :)",
					 Toast.LENGTH_LONG).show();
					 }
					 }

					dialog_add_event.dismiss();
					// load(true) refreshes the marks and the day lists and fires the update
					// callback, because stored data changed.
					load(true);
				} else {
					Toast.makeText(mContext, "写些什么吧~", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		dialog_add_event.show();
	}

	/**
	 * Chooser between writing a diary for the selected day and adding an event; each choice closes
	 * this dialog before opening the next screen.
	 */
	void showAddDialog() {
		final Dialog dialog_add = new Dialog(mContext, R.style.theme_myDialog);
		dialog_add.setCanceledOnTouchOutside(true);
		dialog_add.setContentView(R.layout.dialog_calendar_add);
		Button btn_one = (Button) dialog_add.findViewById(R.id.btn_one);
		btn_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_add.dismiss();
				Intent i = new Intent(mContext, AddDiaryActivity.class);
				// The diary screen gets the selected day's time, not the current time, so a diary
				// can be written for any day.
				i.putExtra(AddDiaryActivity.DATE_TIME, cur_date_time);
				mContext.startActivityForResult(i, MainActivity.REQUEST_ADD_DIARY);
			}
		});

		// 添加日程
		Button btn_two = (Button) dialog_add.findViewById(R.id.btn_two);
		btn_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_add.dismiss();
				showAddEventDialog(null);
			}
		});
		dialog_add.show();
	}

	/**
	 * Set by the holiday dialogs whenever the list is added to, edited or shortened. It is reset
	 * when the list dialog opens and read when it closes to decide whether to persist.
	 */
	boolean isChangeCalendarEvent = false;
	ListView lv_calendarEvent;
	/**
	 * Created by showCalendarEventDialog around calendarEventList itself, so in-place edits show
	 * after notifyDataSetChanged.
	 */
	CalendarEventListAdapter myCalendarEventListAdapter;

	// 自定义节日相关
	void showCalendarEventDialog() {
		// Reset on each open so only changes made during this session trigger a save.
		isChangeCalendarEvent = false;
		final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_calendar_event);
		dialog.show();
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Persists only when something changed, then hands the list to calendarView. A
				// JSON error is swallowed, and the in-memory list stays changed without being
				// saved.
				if (isChangeCalendarEvent) {
					// 存下来
					try {
						JSONObject jobj = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						// Serialises every entry in the order shown, matching the format
						// readCalendarEvent parses.
						for (CalendarEventInfo calendarEventInfo : calendarEventList) {
							JSONObject jTemp = new JSONObject();
							jTemp.put("type", calendarEventInfo.getType());
							jTemp.put("day", calendarEventInfo.getDay());
							jTemp.put("name", calendarEventInfo.getName());
							jsonArray.put(jTemp);
						}
						jobj.put("data", jsonArray);
						String jsonStr = jobj.toString();
						DButil.getInstance(mContext).addOrUpdateValue(
								"_key_calendar_event", jsonStr);
						// 更新
						calendarView.calendarEventList = calendarEventList;
						calendarView.invalidate();
					} catch (Exception e) {
					}
				}
			}
		});

		lv_calendarEvent = (ListView) dialog.findViewById(R.id.lv);
		// The adapter wraps the live list, not a copy, so removals and additions made by the
		// sub-dialogs appear in this ListView once notified.
		myCalendarEventListAdapter = new CalendarEventListAdapter(mContext,
				calendarEventList);
		lv_calendarEvent.setAdapter(myCalendarEventListAdapter);
		lv_calendarEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Dialog dialog = new Dialog(mContext,
						R.style.theme_myDialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.dialog_calendar_event_click);
				dialog.show();
				dialog.findViewById(R.id.btn_edit).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 编辑
								dialog.dismiss();
								showAddCalendarEventDialog(calendarEventList
										.get(position));
							}
						});
				dialog.findViewById(R.id.btn_delete).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 删除
								dialog.dismiss();
								// Removes by the position captured when the row was tapped. The
								// adapter is notified right away so the list reflects the shifted
								// indices.
								calendarEventList.remove(position);
								myCalendarEventListAdapter
										.notifyDataSetChanged();
								isChangeCalendarEvent = true;
							}
						});
			}
		});

		// 添加按钮
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passing null opens the add variant; the new entry is appended to
						// calendarEventList on save.
						showAddCalendarEventDialog(null);
					}
				});
	}

	// 添加/编辑自定义节日
	void showAddCalendarEventDialog(final CalendarEventInfo calendarEventInfo) {
		// calendarEventInfo == null adds a holiday; otherwise the existing list element is edited
		// in place, so no index is needed to write it back.
		final Dialog dialog_add_calendar_event = new Dialog(mContext, R.style.theme_myDialog);
		dialog_add_calendar_event.setCanceledOnTouchOutside(true);
		dialog_add_calendar_event.setContentView(R.layout.dialog_add_calendar_event);
		dialog_add_calendar_event.show();
		final EditText et = (EditText) dialog_add_calendar_event.findViewById(R.id.et);
		final TextView tv_date = (TextView) dialog_add_calendar_event.findViewById(R.id.tv_date);

		// The type and day reset to monthly and 1 each time the dialog opens, matching the checked
		// radio button, and are then overwritten when editing.
		temp_calendar_event_type = 1;
		temp_calendar_event_day = 1;

		// Loading the saved type and day after the reset means an edit starts from the stored
		// values.
		if (calendarEventInfo != null) {
			// 导入默认数据
			temp_calendar_event_type = calendarEventInfo.getType();
			temp_calendar_event_day = calendarEventInfo.getDay();

			// 显示
			et.setText(calendarEventInfo.getName());
			if (temp_calendar_event_type == 1) {
				tv_date.setText("每月 " + calendarEventInfo.getDay() + "号");
			} else {
				// The weekly radio is checked before the change listener is attached below, so the
				// loaded day is not reset to 1 by onCheckedChanged.
				final RadioButton type_week = (RadioButton) dialog_add_calendar_event
						.findViewById(R.id.type_week);
				type_week.setChecked(true);
				String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
				// day 1-7 indexes the array with day - 1; for example day 3 gives the third label.
				tv_date.setText("每周 " + weeks[calendarEventInfo.getDay() - 1]);
			}

		}

		RadioGroup radioGroup = (RadioGroup) dialog_add_calendar_event
				.findViewById(R.id.type_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching between monthly and weekly always resets the day to 1, because
						// a monthly day such as 25 has no weekly meaning.
						temp_calendar_event_day = 1;
						if (checkedId == R.id.type_month) {
							temp_calendar_event_type = 1;
							tv_date.setText("每月 1号");
						} else {
							temp_calendar_event_type = 2;
							tv_date.setText("每周 周一");
						}
					}
				});

		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出 选择 每月每天/每周 dialog
				final Dialog dialog = new Dialog(mContext,
						R.style.theme_myDialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.dialog_calendar_event_date_picker);
				dialog.show();
				final NumberPicker np = (NumberPicker) dialog
						.findViewById(R.id.numberpicker);
				// The picker range follows the current type: 1-31 for monthly, 1-7 for weekly. It
				// opens on the current day value.
				if (temp_calendar_event_type == 1) {
					np.setMinValue(1);
					np.setMaxValue(31);
				} else {
					np.setMinValue(1);
					np.setMaxValue(7);
				}
				np.setValue(temp_calendar_event_day);
				dialog.findViewById(R.id.btn_ok).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only this OK button commits the picked value; dismissing the
								// picker another way keeps the previous day.
								temp_calendar_event_day = np.getValue();
								if (temp_calendar_event_type == 1) {
									tv_date.setText("每月 "
											+ temp_calendar_event_day + "号");
								} else {
									final RadioButton type_week = (RadioButton) dialog_add_calendar_event
											.findViewById(R.id.type_week);
									// In weekly mode the weekly radio is already checked, so this
									// setChecked causes no change event and the picked day is not
									// reset.
									type_week.setChecked(true);
									String[] weeks = { "周一", "周二", "周三", "周四",
											"周五", "周六", "周日" };
									tv_date.setText("每周 "
											+ weeks[temp_calendar_event_day - 1]);
								}
								dialog.dismiss();
							}
						});
			}
		});

		// 添加/修改日历节日
		dialog_add_calendar_event.findViewById(R.id.btn_add_event_now)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (et.getText().toString().length() == 0) {
							Toast.makeText(mContext, "名称不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// On edit the shared list object is mutated directly, so the change is
							// already in calendarEventList without an add.
							if (calendarEventInfo != null) {
								// 更新
								calendarEventInfo.setName(et.getText()
										.toString());
								calendarEventInfo
										.setType(temp_calendar_event_type);
								calendarEventInfo
										.setDay(temp_calendar_event_day);
							} else {
								// 添加
								CalendarEventInfo newInfo = new CalendarEventInfo();
								newInfo.setType(temp_calendar_event_type);
								newInfo.setDay(temp_calendar_event_day);
								newInfo.setName(et.getText().toString());
								calendarEventList.add(newInfo);
							}
							// 发出通知
							isChangeCalendarEvent = true;
							dialog_add_calendar_event.dismiss();

							// The flag set above makes the list dialog's dismiss listener write
							// the holidays to the database once it closes.
							myCalendarEventListAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Read-only view of one memorial day with edit and delete actions. Delete asks for
	 * confirmation, then removes the row, cancels its alarm, and calls load(true).
	 */
	void showViewMemorialDayDialog(final MemorialDayInfo info) {
		final Dialog view_memorial_day_dialog = new Dialog(mContext,
				R.style.theme_myDialog);
		view_memorial_day_dialog.setCanceledOnTouchOutside(true);
		view_memorial_day_dialog
				.setContentView(R.layout.dialog_view_memorial_day);
		TextView tv_content = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_content);
		TextView tv_date = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_date);
		TextView tv_remind = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_remind);
		TextView tv_tips = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_tips);
		tv_content.setText(info.getContent());
		tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(info.getDate()));
		// The tips line joins two helper texts for the stored date with a comma.
		tv_tips.setText(TextUnit.getTimeDayGap(info.getDate()) + ","
				+ TextUnit.isPassCurYear(info.getDate()));
		String remaid_str = "";
		// Same reminder codes as the add dialog: -1 none, 0 same day, 1 one day before, 7 one week
		// before, 30 one month before. Any other value shows an empty label.
		switch (info.getRenmind_type()) {
		case -1:
			remaid_str = "无";
			break;
		case 0:
			remaid_str = "当天提醒";
			break;
		case 1:
			remaid_str = "提前一天";
			break;
		case 7:
			remaid_str = "提前一周";
			break;
		case 30:
			remaid_str = "提前一个月";
			break;
		}
		tv_remind.setText(remaid_str);

		Button btn_edit = (Button) view_memorial_day_dialog
				.findViewById(R.id.btn_edit_memorial_day);
		Button btn_delete = (Button) view_memorial_day_dialog
				.findViewById(R.id.btn_delete_memorial_day);
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_memorial_day_dialog.dismiss();
				showAddMemorialDayDialog(info);
			}
		});
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage("删除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										view_memorial_day_dialog.dismiss();

										// 删除 操作
										DButil.getInstance(mContext)
												.deleteMemorialDay(info.getId());
										// 取消定时器
										Intent intent = new Intent(mContext,
												AlarmReceiver.class);
										// Memorial-day alarms use id + 100000000 as the request
										// code so they stay apart from event alarms, which use the
										// bare id. For example, id 12 gives 100000012. It must
										// match the code used when scheduling, or the cancel will
										// not find the alarm.
										int broadcastCode = Integer.valueOf(String.valueOf(info.getId()+100000000));
										PendingIntent pIntent = PendingIntent
												.getBroadcast(mContext, broadcastCode, intent,
														0);
										AlarmManager am = (AlarmManager) mContext
												.getSystemService(Context.ALARM_SERVICE);
										am.cancel(pIntent);

										// The delete has already run, so load(true) redraws and
										// notifies the host.
										load(true);
									}
								}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});

		view_memorial_day_dialog.show();
	}

	/**
	 * 添加/编辑 纪念日
	 * 
	 * @param info
	 *            null -> 添加， != null -> 编辑
	 */
	void showAddMemorialDayDialog(final MemorialDayInfo info) {
		// info == null adds a memorial day; otherwise it is edited. The date is kept as a Long tag
		// on tv_date and the reminder code as an Integer tag on the radio group, and the save
		// handler reads both back.
		final Dialog add_dialog = new Dialog(mContext, R.style.theme_myDialog);
		add_dialog.setCanceledOnTouchOutside(true);
		add_dialog.setContentView(R.layout.dialog_add_memorial_day);
		final EditText et = (EditText) add_dialog.findViewById(R.id.et);
		final TextView tv_date = (TextView) add_dialog.findViewById(R.id.tv_date);
		final Button btn_add_memorial_day = (Button) add_dialog
				.findViewById(R.id.btn_add_memorial_day);

		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Date-only picker: the callback updates the tag first and then the
				// weekday-formatted text.
				calendar.setTimeInMillis((Long) tv_date.getTag());
				CommonHelper.showDatePikcer(mContext, calendar,
						new MyCallBackLong() {
							@Override
							public void callBacklong(long msg) {
								tv_date.setTag(msg);
								tv_date.setText(TextUnit
										.getTimeStrYYMMDDWeek(msg));
							}
						});
			}
		});

		// 提醒方式
		final RadioGroup remindGroup = (RadioGroup) add_dialog
				.findViewById(R.id.reming_group);
		// Editing preloads the text, date and reminder code, and checks the matching radio. The
		// change listener is attached only after this, so the tag set here is the value used
		// unless the user picks again.
		if (info != null) {
			long date = info.getDate();
			int remind_type = info.getRenmind_type();

			et.setText(info.getContent());
			tv_date.setTag(date);
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(date));

			remindGroup.setTag(remind_type);
			switch (remind_type) {
			case -1:
				RadioButton rb_none = (RadioButton) remindGroup
						.findViewById(R.id.remind_none);
				rb_none.setChecked(true);
				break;
			case 0:
				RadioButton rb_same = (RadioButton) remindGroup
						.findViewById(R.id.remind_same);
				rb_same.setChecked(true);
				break;
			case 1:
				RadioButton rb_day = (RadioButton) remindGroup
						.findViewById(R.id.remind_day);
				rb_day.setChecked(true);
				break;
			case 7:
				RadioButton rb_week = (RadioButton) remindGroup
						.findViewById(R.id.remind_week);
				rb_week.setChecked(true);
				break;
			case 30:
				RadioButton rb_month = (RadioButton) remindGroup
						.findViewById(R.id.remind_month);
				rb_month.setChecked(true);
				break;
			}

		} else {
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(System
					.currentTimeMillis()));

			// New entries default to -1 (no reminder). This matches the radio state only if the
			// layout has no other default checked.
			remindGroup.setTag(-1);
		}

		RadioGroup radioGroup = (RadioGroup) add_dialog
				.findViewById(R.id.reming_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each radio stores its reminder code in the group's tag; the codes match
						// the gaps used to schedule the alarm below.
						switch (checkedId) {
						case R.id.remind_none:
							remindGroup.setTag(-1);
							break;
						case R.id.remind_month:
							remindGroup.setTag(30);
							break;
						case R.id.remind_day:
							remindGroup.setTag(1);
							break;
						case R.id.remind_week:
							remindGroup.setTag(7);
							break;
						case R.id.remind_same:
							remindGroup.setTag(0);
							break;
						}
					}
				});

		btn_add_memorial_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et.getText().toString().length() == 0) {
					Toast.makeText(mContext, "说些什么吧~", Toast.LENGTH_SHORT)
							.show();
				} else {
					String content = et.getText().toString();
					// Both tags are always set before the dialog is shown, in either branch above,
					// so these casts find an Integer and a Long.
					int remind_type = (Integer) remindGroup.getTag();
					long date = (Long) tv_date.getTag();

					// 插入数据
					long id = -1;
					// The insert returns the new row id, which becomes the alarm key. For an edit
					// the old alarm is cancelled first so a changed date or reminder type does not
					// leave the previous alarm behind.
					if (info == null) {
						id = DButil.getInstance(mContext).insertMemorialDay(
								content, date, remind_type);
					} else {
						id = info.getId();
						DButil.getInstance(mContext)
								.updateMemorialDay(id, content, date,
										remind_type);

						// 取消定时器
						Intent intent = new Intent(mContext,
								AlarmReceiver.class);
						// Same id + 100000000 request code as in scheduling and delete.
						int broadcastCode = Integer.valueOf(String.valueOf(info.getId()+100000000));
						PendingIntent pIntent = PendingIntent
								.getBroadcast(mContext, broadcastCode , intent,
										0);
						AlarmManager am = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);
						am.cancel(pIntent);
					}
					// 添加 定时器
					if (remind_type >= 0) {// 0-当天 or 负数不提醒
						// The alarm fires this far before the anniversary: 0 for the same day, or
						// 1, 7 or 30 days. For example, 30 days is 2592000000 ms. That exceeds the
						// int maximum of 2147483647, which is why every factor is a long literal.
						long gapLong = 0l;
						switch (remind_type) {
						case 0:
							gapLong = 0;
							break;
						case 1:
							gapLong = 1000l * 60l * 60l * 24l;
							break;
						case 7:
							gapLong = 1000l * 60l * 60l * 24l * 7l;
							break;
						case 30:
							gapLong = 1000l * 60l * 60l * 24l * 30l;
							break;
						}
						// 计算下一个纪念日的时间: 今年的(或那天所在的以后年份的), 已过则明年
						int year = Math.max(TextUnit.getYear(date),
								TextUnit.getYear(System.currentTimeMillis()));
						// The stored year only fixes the starting year; the month and day are
						// reused in the chosen year. One is subtracted from the month before it is
						// passed to getLongFromDate.
						int month = TextUnit.getMonth(date) - 1;
						int day = TextUnit.getDay(date);
						long dayLong = TextUnit.getLongFromDate(year, month,
								day);
						// If that anniversary is already past, the next year's is used instead.
						// For example, an anniversary two months ago this year moves to the same
						// month and day next year. The gap is subtracted from the anniversary time
						// itself, not checked against now.
						if (dayLong < System.currentTimeMillis()) {
							dayLong = TextUnit.getLongFromDate(year + 1, month, day);
						}

						Intent intent = new Intent(mContext,
								AlarmReceiver.class);
						intent.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY);
						intent.putExtra("_id",
								Integer.valueOf(String.valueOf(id)));
						// The same id + 100000000 request code as the cancels. FLAG_UPDATE_CURRENT
						// replaces the extras of any matching pending broadcast.
						int broadcastCode = Integer.valueOf(String.valueOf(id+100000000));
						PendingIntent sender = PendingIntent.getBroadcast(
								mContext, broadcastCode, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager alarmManager = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);
						// RTC_WAKEUP uses wall-clock time and can wake the device when the
						// reminder is due.
						alarmManager.set(AlarmManager.RTC_WAKEUP, (dayLong - gapLong),
								sender);
					}

					add_dialog.dismiss();
					load(true);
				}
			}
		});

		add_dialog.show();
	}

	/**
	 * Read-only view of one event with edit and delete actions. Edit reopens showAddEventDialog
	 * with the same EventInfo, so saving updates that row.
	 */
	void showViewEventDialog(final EventInfo info) {
		final Dialog view_event_day_dialog = new Dialog(mContext,
				R.style.theme_myDialog);
		view_event_day_dialog.setCanceledOnTouchOutside(true);
		view_event_day_dialog.setContentView(R.layout.dialog_view_event);

		TextView tv_content = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_content);
		TextView tv_remark = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_remark);
		TextView tv_date = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_date);
		TextView tv_em = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_em);

		tv_content.setText(info.getContent());
		tv_remark.setText(info.getRemark());
		tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(info.getDate()));
		// 处理 EM
		switch (info.getEm()) {
		// Priority codes map to a label and a theme colour: 1 urgent red, 2 important yellow, 3
		// normal green. Other codes leave tv_em as laid out.
		case 1:
			tv_em.setText("紧急");
			tv_em.setBackgroundResource(ThemeManager.EVENT_EM_RED_COLOR);
			break;
		case 2:
			tv_em.setText("重要");
			tv_em.setBackgroundResource(ThemeManager.EVENT_EM_YELLOW_COLOR);
			break;
		case 3:
			tv_em.setText("一般");
			tv_em.setBackgroundResource(ThemeManager.EVENT_EM_GREEN_COLOR);
			break;
		}
		// 处理 提醒
		if (info.getIsTriggerRemind() > 0) {

			// With reminders on, the reminder time is shown. The mode row gives both, vibrate only
			// or sound only, and is hidden when neither flag is set. With reminders off, the whole
			// reminder block is hidden.
			TextView tv_date_notify = (TextView) view_event_day_dialog
					.findViewById(R.id.tv_remind_date);
			tv_date_notify.setText(TextUnit
					.getTimeStrYYMMDDhhmmToday(info.getRemind_date()));
			String vibrateBell = null;
			if (info.getIsVibrate() > 0 && info.getIsBell() > 0) {
				vibrateBell = "提示音/震动";
			} else if (info.getIsVibrate() > 0) {
				vibrateBell = "震动";
			} else if (info.getIsBell() > 0) {
				vibrateBell = "提示音";
			}
			if (vibrateBell != null) {
				TextView tv_vibrate_bell = (TextView) view_event_day_dialog
						.findViewById(R.id.tv_remind_mode);
				tv_vibrate_bell.setText(vibrateBell);
			} else {
				View ln_vibrate_bell = (View) view_event_day_dialog
						.findViewById(R.id.ln_remiand_mode);
				ln_vibrate_bell.setVisibility(View.GONE);
			}
		} else {
			View ln_remind_and_mode = (View) view_event_day_dialog
					.findViewById(R.id.ln_remind);
			ln_remind_and_mode.setVisibility(View.GONE);
		}

		Button btn_edit = (Button) view_event_day_dialog
				.findViewById(R.id.btn_edit_event);
		Button btn_delete = (Button) view_event_day_dialog
				.findViewById(R.id.btn_delete_event);
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_event_day_dialog.dismiss();
				showAddEventDialog(info);
			}
		});
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage("删除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										view_event_day_dialog.dismiss();
										// 删除 操作
										DButil.getInstance(mContext)
												.deleteEvent(info.getId());
										// 取消定时器
										Intent intent = new Intent(mContext,
												AlarmReceiver.class);
										// Event alarms use the bare event id as the request code,
										// matching how showAddEventDialog schedules them, so this
										// cancel finds the alarm.
										int broadcastCode = Integer.valueOf(String.valueOf(info.getId() ));
										PendingIntent pIntent = PendingIntent
												.getBroadcast(mContext, broadcastCode , intent,
														0);
										AlarmManager am = (AlarmManager) mContext
												.getSystemService(Context.ALARM_SERVICE);
										am.cancel(pIntent);
										load(true);
									}
								}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});

		view_event_day_dialog.show();

	}
}
