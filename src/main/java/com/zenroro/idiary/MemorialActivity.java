/*
 * Lists memorial days from the local database and lets the user add, edit and delete them through
 * dialogs, with a one-shot reminder alarm for each. load() rebuilds the list from DButil after
 * every change, and tapping a row opens a view dialog whose edit button reuses the add dialog with
 * that entry. Inside the add dialog, the reminder type is kept as a tag on the radio group (-1
 * none, 0 same day, 1, 7 or 30 days ahead), and the chosen date as a Long tag on the date label.
 * Every alarm PendingIntent targets AlarmReceiver with request code id + 100000000, so scheduling
 * and cancelling match the same entry.
 */
package com.zenroro.idiary;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MemorialDayAdapter;
import com.lorvivan.MemorialDayInfo;
import com.zenroro.idiary.MyCallBack.MyCallBackLong;
import com.sql.DButil;
import com.tool.TextUnit;

import java.util.ArrayList;
import java.util.Calendar;

public class MemorialActivity extends MyParentActivity implements OnClickListener {
	/**
	 * Replaced as a whole by each load(), and the adapter is rebuilt around the new list.
	 */
	ArrayList<MemorialDayInfo> mDays;
	Button btn_add;
	ListView lv;
	MemorialDayAdapter memorialDayAdapter;
	Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the layout is inflated.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial);
		MyActivityManager.getInstance().pushOneActivity(this);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		// The empty view is inserted at index 2 of the list's parent, and ListView shows it
		// whenever its adapter is null or empty.
		View empty_v = LayoutInflater.from(this).inflate(R.layout.memorial_empty_view, null);
		ViewGroup vg = (ViewGroup) lv.getParent();
		vg.addView(empty_v, 2);
		lv.setEmptyView(empty_v);
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void load() {
		Cursor c = DButil.getInstance(this).fetchMemorialDay();
		mDays = new ArrayList<MemorialDayInfo>();
		while (c.moveToNext()) {
			MemorialDayInfo info = new MemorialDayInfo();
			info.setId(c.getInt(c.getColumnIndex("_id")));
			info.setContent(c.getString(c.getColumnIndex("_content")));
			info.setDate(c.getLong(c.getColumnIndex("_date")));
			info.setRenmind_type(c.getInt(c.getColumnIndex("_remind_type")));
			mDays.add(info);
		}
		c.close();
		memorialDayAdapter = new MemorialDayAdapter(this, mDays);
		// With zero rows a null adapter lets the empty view take over; the click listener is still
		// installed but has no rows to fire on.
		if (mDays.size() == 0) {
			lv.setAdapter(null);
		} else {
			lv.setAdapter(memorialDayAdapter);
		}
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MemorialDayInfo info = (MemorialDayInfo) memorialDayAdapter.getItem(position);
				showViewMemorialDayDialog(info);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_add:
			showAddMemorialDayDialog(null);
			break;
		}
	}

	/**
	 * A null dayInfo means a new entry that defaults to now with no reminder; otherwise the text,
	 * date tag and radio choice are prefilled, and saving updates that row.
	 */
	void showAddMemorialDayDialog(final MemorialDayInfo dayInfo) {
		final Dialog add_dialog = new Dialog(this, R.style.theme_myDialog);
		add_dialog.setCanceledOnTouchOutside(true);
		add_dialog.setContentView(R.layout.dialog_add_memorial_day);
		final EditText et = (EditText) add_dialog.findViewById(R.id.et);
		final TextView tv_date = (TextView) add_dialog.findViewById(R.id.tv_date);
		Button btn = (Button) add_dialog.findViewById(R.id.btn_add_memorial_day);
		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				// Both branches below set this tag before the dialog is shown, so it holds a Long
				// by the time the label is tapped.
				c.setTimeInMillis(((Long) tv_date.getTag()).longValue());
				CommonHelper.showDatePikcer(MemorialActivity.this, c, new MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						tv_date.setTag(time);
						tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(time));
					}
				});
			}
		});
		final RadioGroup remindGroup = (RadioGroup) add_dialog.findViewById(R.id.reming_group);

		if (dayInfo != null) {
			long oldDate = dayInfo.getDate();
			int oldRemindType = dayInfo.getRenmind_type();
			et.setText(dayInfo.getContent());
			tv_date.setTag(oldDate);
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(oldDate));
			remindGroup.setTag(oldRemindType);
			// A stored type outside -1, 0, 1, 7 and 30 checks no radio, while the tag keeps the
			// stored value.
			switch (oldRemindType) {
			case -1:
				RadioButton remind_none = (RadioButton) remindGroup.findViewById(R.id.remind_none);
				remind_none.setChecked(true);
				break;
			case 0:
				RadioButton remind_same = (RadioButton) remindGroup.findViewById(R.id.remind_same);
				remind_same.setChecked(true);
				break;
			case 1:
				RadioButton remind_day = (RadioButton) remindGroup.findViewById(R.id.remind_day);
				remind_day.setChecked(true);
				break;
			case 7:
				RadioButton remind_week = (RadioButton) remindGroup.findViewById(R.id.remind_week);
				remind_week.setChecked(true);
				break;
			case 30:
				RadioButton remind_month = (RadioButton) remindGroup.findViewById(R.id.remind_month);
				remind_month.setChecked(true);
				break;
			}
		} else {
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(System.currentTimeMillis()));
			remindGroup.setTag(-1);
		}

		// 监听
		remindGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Save reads the tag, not the checked id, so each radio must map to one of the
				// remind type values here.
				switch (checkedId) {
				case R.id.remind_none:
					remindGroup.setTag(-1);
					break;
				case R.id.remind_same:
					remindGroup.setTag(0);
					break;
				case R.id.remind_day:
					remindGroup.setTag(1);
					break;
				case R.id.remind_week:
					remindGroup.setTag(7);
					break;
				case R.id.remind_month:
					remindGroup.setTag(30);
					break;
				}

			}
		});

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et.getText().toString().length() == 0) {
					Toast.makeText(MemorialActivity.this, "写些什么吧~", Toast.LENGTH_SHORT).show();
					return;
				} else {
					String content = et.getText().toString();
					int remindType = (Integer) remindGroup.getTag();
					long date = (Long) tv_date.getTag();

					// 数据库
					long memorial_id;
					// New rows take the id returned by the insert. Edits keep the old id and first
					// cancel any alarm under it, so a new date or a switch to no reminder leaves
					// no earlier alarm behind.
					if (dayInfo == null) {
						// 新增
						memorial_id = DButil.getInstance(MemorialActivity.this).insertMemorialDay(content, date, remindType);
					} else {
						// 修改
						memorial_id = dayInfo.getId();
						DButil.getInstance(MemorialActivity.this).updateMemorialDay(memorial_id, content, date, remindType);
						// 取消老的闹钟
						Intent _i = new Intent(MemorialActivity.this, AlarmReceiver.class);
						// The Intent carries no extras but still matches the scheduled one,
						// because PendingIntent matching ignores extras.
						int requestCode = Integer.valueOf(String.valueOf((memorial_id + 100000000L)));
						PendingIntent pi2 = PendingIntent.getBroadcast(MemorialActivity.this, requestCode, _i, 0);
						// cancel old first
						AlarmManager am2 = (AlarmManager) getSystemService(MemorialActivity.this.ALARM_SERVICE);
						am2.cancel(pi2);
					}

					// 闹钟
					if (remindType >= 0) {
						// Lead time in milliseconds. 7 days is 604800000 and fits in an int, but
						// 30 days is 2592000000 and does not, so that case uses a long literal.
						long daycount_sub = 0;
						switch (remindType) {
						case 0:
							daycount_sub = 0L;
							break;
						case 1:
							daycount_sub = 1000 * 60 * 60 * 24;
							break;
						case 7:
							daycount_sub = 1000 * 60 * 60 * 24 * 7;
							break;
						case 30:
							daycount_sub = 1000L * 60 * 60 * 24 * 30;
							break;
						}
						// 会员校验通过后设置闹钟
						int remindAuth2 = CommonHelper.validateVIPForFeature(MemorialActivity.this);
						if (remindAuth2 == 1) {
							// 下一个纪念日: 今年的(或那天所在的以后年份的), 已过则明年
							long day_year_g = Math.max(TextUnit.getYear(date), TextUnit.getYear(System.currentTimeMillis()));
							long day_month_g = TextUnit.getMonth(date) - 1;
							long day_date_g = TextUnit.getDay(date);
							long time = TextUnit.getLongFromDate(day_year_g, day_month_g, day_date_g);
							if (time < System.currentTimeMillis()) {
								time = TextUnit.getLongFromDate(day_year_g + 1, day_month_g, day_date_g);
							}
							long time_real = time - daycount_sub;
							Intent i = new Intent(MemorialActivity.this, AlarmReceiver.class);
							i.putExtra("alarm_type", 2);
							// The id extra goes through parseInt of its string form, so it must
							// fit in an int.
							i.putExtra("_id", Integer.parseInt(String.valueOf(memorial_id)));
							int requestCode = Integer.valueOf(String.valueOf((memorial_id + 100000000L)));
							// FLAG_UPDATE_CURRENT replaces the extras of any existing
							// PendingIntent with the same request code.
							PendingIntent pi2 = PendingIntent.getBroadcast(MemorialActivity.this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

							// 获取AlarmManager系统服务
							AlarmManager am2 = (AlarmManager) getSystemService(MemorialActivity.this.ALARM_SERVICE);
							// 设置闹钟
							am2.set(AlarmManager.RTC_WAKEUP, time_real, pi2);
						} else if (remindAuth2 == 2) {
							Toast.makeText(MemorialActivity.this, "会员已到期,亲可在个人中心续费激活提醒功能~", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MemorialActivity.this, "亲，小爱会员专享提醒功能哦~", Toast.LENGTH_LONG).show();
						}
					}
					// The dialog closes and the list reloads after every save with non-empty text,
					// whatever the membership result.
					add_dialog.dismiss();
					load();
				}
			}
		});
		add_dialog.show();
	}

	/**
	 * Read-only view of one entry. Edit closes it and reopens the add dialog with the same object,
	 * and delete asks for confirmation first.
	 */
	void showViewMemorialDayDialog(final MemorialDayInfo dayInfo) {
		final Dialog view_memorial_day_dialog = new Dialog(this, R.style.theme_myDialog);
		view_memorial_day_dialog.setCanceledOnTouchOutside(true);
		view_memorial_day_dialog.setContentView(R.layout.dialog_view_memorial_day_no_icon);
		TextView content = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_content);
		TextView date = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_date);
		TextView remind = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_remind);
		TextView tips = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_tips);

		content.setText(dayInfo.getContent());
		date.setText(TextUnit.getTimeStrYYMMDDWeek(dayInfo.getDate()));
		tips.setText(TextUnit.getTimeDayGap(dayInfo.getDate()) + "  " + TextUnit.isPassCurYear(dayInfo.getDate()));

		String remind_str = "";
		int remindType = dayInfo.getRenmind_type();
		// Types other than the five handled values leave the reminder text empty.
		switch (remindType) {
		case -1:
			remind_str = "无";
			break;
		case 0:
			remind_str = "当天提醒";
			break;
		case 1:
			remind_str = "提前一天";
			break;
		case 7:
			remind_str = "提前一周";
			break;
		case 30:
			remind_str = "提前一个月";
			break;
		}
		remind.setText(remind_str);

		// 编辑 删除
		Button btn_edit = (Button) view_memorial_day_dialog.findViewById(R.id.btn_edit_memorial_day);
		Button btn_delete = (Button) view_memorial_day_dialog.findViewById(R.id.btn_delete_memorial_day);
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_memorial_day_dialog.dismiss();
				showAddMemorialDayDialog(dayInfo);
			}
		});
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MemorialActivity.this).setMessage("删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						view_memorial_day_dialog.dismiss();
						DButil.getInstance(MemorialActivity.this).deleteMemorialDay(dayInfo.getId());
						// 删除闹钟
						if (dayInfo.getRenmind_type() >= 0) {
							Intent i = new Intent(MemorialActivity.this, AlarmReceiver.class);
							int requestCode = Integer.valueOf(String.valueOf(dayInfo.getId() + 100000000));
							PendingIntent pi = PendingIntent.getBroadcast(MemorialActivity.this, requestCode, i, 0);
							AlarmManager am = (AlarmManager) getSystemService(MemorialActivity.this.ALARM_SERVICE);
							am.cancel(pi);
						}
						// Reloading after the delete refreshes the list and, when no rows remain,
						// shows the empty view.
						load();
					}
				}).setNegativeButton("取消", null).create().show();
			}
		});
		view_memorial_day_dialog.show();
	}

}
