/*
 * Shows expense or income totals grouped by category for a month, a year or a custom date range,
 * as a list and a pie chart. onCreate sets the range to the current month and calls load. load
 * queries records of the selected type between time_start and time_end, merges them into
 * per-category groups, sorts them by amount and rebuilds the list adapter and chart. The type
 * buttons, the previous/next buttons and the range dialog each change the shared fields a_type,
 * time_type, cur_year, cur_month, time_start and time_end, then call load again. Tapping a group
 * opens the category detail screen, and a RESULT_OK coming back triggers a reload and is passed on
 * to this screen's caller.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AccountStaticAdapter;
import com.lorvivan.AccountInfo;
import com.lorvivan.StatiInfo;
import com.zenroro.idiary.MyCallBack.MyCallBackLong;
import com.sql.DButil;
import com.tool.TextUnit;
import com.ui.im.dacer.androidcharts.PieHelper;
import com.ui.im.dacer.androidcharts.PieView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AccountStaticActivity extends MyParentActivity implements
		OnClickListener {
	int a_type = 1;// 1支出 2收入

	Button btn_outcome, btn_income;
	TextView tv_time_start, tv_time_end, tv_tip, tv_total;
	PieView pieView;

	ListView ls;
	AccountStaticAdapter accountStaticAdapter;
	ArrayList<StatiInfo> statiArray;
	/**
	 * Sum of every group's amount; used as the pie denominator and handed to the list adapter.
	 */
	double totalNum;

	// time search
	int time_type = 1;// 1本月 2本年 3自定义
	/**
	 * Bounds of the range being shown, as produced by TextUnit; load reads them, while pre, next
	 * and the dialog's OK button rewrite them.
	 */
	long time_start, time_end;
	/**
	 * cur_month is zero-based like Calendar.MONTH, so 0 is January and every label adds 1.
	 */
	int cur_year, cur_month;

	// dialog data
	int temp_time_type;
	/**
	 * Working copies edited by the dialog; they reach the live fields only when OK is pressed, so
	 * closing the dialog by touching outside leaves the shown range unchanged.
	 */
	int temp_year, temp_month;
	long temp_start_t, temp_end_t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_statis);
		MyActivityManager.getInstance().pushOneActivity(AccountStaticActivity.this);

		btn_outcome = (Button) findViewById(R.id.btn_outcome);
		btn_outcome.setOnClickListener(this);

		btn_income = (Button) findViewById(R.id.btn_income);
		btn_income.setOnClickListener(this);

		tv_time_start = (TextView) findViewById(R.id.tv_time_start);
		tv_time_start.setOnClickListener(this);

		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		tv_time_end.setOnClickListener(this);

		pieView = (PieView) findViewById(R.id.pieChart);

		tv_tip = (TextView) findViewById(R.id.tv_tip);

		tv_total = (TextView) findViewById(R.id.tv_total);
		ls = (ListView) findViewById(R.id.ls);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_time).setOnClickListener(this);
		findViewById(R.id.btn_pre).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// Start on the current calendar month, which matches the initial time_type of 1.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		cur_year = c.get(Calendar.YEAR);
		cur_month = c.get(Calendar.MONTH);
		long[] array = TextUnit.getMonthStartEnd(cur_year, cur_month);
		time_start = array[0];
		time_end = array[1];

		statiArray = new ArrayList<StatiInfo>();

		load();
	}

	void load() {
		// Everything is rebuilt from the database on each call; clearing first keeps a reload from
		// appending the groups a second time.
		statiArray.clear();
		tv_time_start.setText(TextUnit.getTimeStrYYMMDDTwo(time_start));
		tv_time_end.setText(TextUnit.getTimeStrYYMMDDTwo(time_end));

		// Records of the current type (1 expense, 2 income) within the current range.
		ArrayList<AccountInfo> entiyList = DButil.getInstance(this)
				.fetchAccountEntiyInTimeByTpye(time_start, time_end, a_type);
		double total = 0;
		for (AccountInfo entiy : entiyList) {
			entiy.lazyLoadDisplayData();
			boolean has_add = false;
			// Groups by the category display string: a record whose getCateStr equals a group's
			// name joins it, otherwise a new group is made below. For example, records Food 20,
			// Bus 5, Food 10 yield the groups Food 30 and Bus 5.
			for (StatiInfo o : statiArray) {

				if (entiy.getCateStr().equals(o.getName())) {
					o.getChilds().add(entiy);
					// Keeps the first non-null category code seen for the group; the detail screen
					// queries by it.
					if (o.getCetgeCode() == null) o.setCetgeCode(entiy.getCateCodeStr());
					o.setNums(o.getNums() + entiy.getNum());
					// Both branches add to total, so totalNum always equals the sum of all group
					// amounts.
					total += entiy.getNum();
					has_add = true;
				}
			}

			if (!has_add) {
				StatiInfo statiInfo = new StatiInfo();
				statiInfo.setChilds(new ArrayList<AccountInfo>());
				statiInfo.setName(entiy.getCateStr());
				statiInfo.setCetgeCode(entiy.getCateCodeStr());
				statiInfo.getChilds().add(entiy);
				statiInfo.setNums(entiy.getNum());
				total += entiy.getNum();
				statiArray.add(statiInfo);
			}
		}

		totalNum = total;
		// Sorts groups by amount, largest first because b is compared to a, so the biggest
		// categories get the distinct pie colors.
		Collections.sort(statiArray, new Comparator() {

			public int compare(Object arg0, Object arg1) {
				StatiInfo a = (StatiInfo) arg0;
				StatiInfo b = (StatiInfo) arg1;
				return new Double(b.getNums()).compareTo(new Double(a
						.getNums()));
			}
		});
		tv_total.setText(TextUnit.makeMoney((float) totalNum));

		// A fresh adapter built on each load, given the new totalNum, replaces the previous one on
		// the list.
		accountStaticAdapter = new AccountStaticAdapter(this, statiArray,
				totalNum);
		ls.setAdapter(accountStaticAdapter);
		ls.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is used as an index into statiArray; the detail screen gets the same
				// range and type plus the group's name and code.
				StatiInfo statiInfo = statiArray.get(position);
				Intent infoIntent = new Intent(AccountStaticActivity.this,
						AccountStatisDetailActivity.class);
				infoIntent.putExtra(AccountStatisDetailActivity.KEY_START_TIME,
						time_start);
				infoIntent.putExtra(AccountStatisDetailActivity.KEY_END_TIME,
						time_end);
				infoIntent.putExtra(AccountStatisDetailActivity.KEY_TYPE,
						a_type);
				infoIntent.putExtra(AccountStatisDetailActivity.KEY_CATE_NAME,
						statiInfo.getName());
				infoIntent.putExtra(AccountStatisDetailActivity.KEY_CATE_CODE,
						statiInfo.getCetgeCode());
				startActivityForResult(infoIntent, 6006);
			}
		});

		// Eleven theme colors: indexes 0 to 9 go to the first ten groups in sorted order, and
		// index 10 is shared by every later group.
		int[] colors = new int[] {
				getResources().getColor(ThemeManager.STATIS_COLORS[0]),
				getResources().getColor(ThemeManager.STATIS_COLORS[1]),
				getResources().getColor(ThemeManager.STATIS_COLORS[2]),
				getResources().getColor(ThemeManager.STATIS_COLORS[3]),
				getResources().getColor(ThemeManager.STATIS_COLORS[4]),
				getResources().getColor(ThemeManager.STATIS_COLORS[5]),
				getResources().getColor(ThemeManager.STATIS_COLORS[6]),
				getResources().getColor(ThemeManager.STATIS_COLORS[7]),
				getResources().getColor(ThemeManager.STATIS_COLORS[8]),
				getResources().getColor(ThemeManager.STATIS_COLORS[9]),
				getResources().getColor(ThemeManager.STATIS_COLORS[10]) };

		ArrayList<PieHelper> piehelperList = new ArrayList<PieHelper>();
		for (int i = 0; i < statiArray.size(); i++) {
			StatiInfo statInfo = statiArray.get(i);
			// Percent share of the total, e.g. a group of 30 out of 120 gives 25; a non-positive
			// group amount or total gives 0, which also avoids dividing by zero.
			float r = 0;
			if (statInfo.getNums() <= 0 || totalNum <= 0) {
				r = 0;
			} else {
				r = (float) ((statInfo.getNums() / totalNum) * 100);
			}

			if (i < 10) {
				PieHelper pieHelper = new PieHelper(r, colors[i]);
				piehelperList.add(pieHelper);
			} else {
				PieHelper pieHelper = new PieHelper(r, colors[10]);
				piehelperList.add(pieHelper);
			}

		}
		pieView.setDate(piehelperList);

		// The empty-state tip shows only when the range has no groups, since the chart gets one
		// slice per group.
		if (piehelperList.size() > 0) {
			tv_tip.setVisibility(View.GONE);
		} else {
			tv_tip.setVisibility(View.VISIBLE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any RESULT_OK, whatever the request code, means records may have changed, so reload and
		// set this screen's result so its caller can refresh too.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			load();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_outcome:
			// Each type button reloads only when the type actually changes, and swaps the two
			// buttons' pressed and normal backgrounds.
			if (a_type != 1) {
				btn_outcome.setBackgroundResource(ThemeManager.TAG_L_PRE);
				btn_income.setBackgroundResource(ThemeManager.TAG_R_NOR);
				a_type = 1;
				load();
			}

			break;
		case R.id.btn_income:
			if (a_type != 2) {
				btn_outcome.setBackgroundResource(ThemeManager.TAG_L_NOR);
				btn_income.setBackgroundResource(ThemeManager.TAG_R_PRE);
				a_type = 2;
				load();
			}

			break;
		case R.id.btn_back:
			finish();
			break;
		// The range button and both date labels open the same dialog.
		case R.id.btn_time:
			showTimeDialog();
			break;
		case R.id.btn_pre:
			pre();
			break;
		case R.id.btn_next:
			next();
			break;
		case R.id.tv_time_start:
			showTimeDialog();
			break;
		case R.id.tv_time_end:
			showTimeDialog();
			break;
		default:
			break;
		}
	}

	void showTimeDialog() {

		// Copy the live state into the temp fields; every dialog control works on these copies.
		temp_time_type = time_type;
		temp_year = cur_year;
		temp_month = cur_month;
		temp_start_t = time_start;
		temp_end_t = time_end;

		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_account_statis_time);
		// Tapping outside dismisses the dialog without applying anything.
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

		// A view keeps one click listener, so this one is replaced further down by the OK listener
		// that applies the selection.
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		final TextView tv_time = (TextView) dialog.findViewById(R.id.tv_time);
		final TextView tv_t_start = (TextView) dialog
				.findViewById(R.id.tv_t_start);
		final TextView tv_t_end = (TextView) dialog.findViewById(R.id.tv_t_end);
		// Shows the 1-based month label, the year label, or the custom from/to labels, depending
		// on the current mode.
		if (temp_time_type == 1) {
			dialog.findViewById(R.id.ln_custome).setVisibility(View.GONE);
			tv_time.setText(temp_year + "-" + (temp_month + 1));
		} else if (temp_time_type == 2) {
			dialog.findViewById(R.id.ln_custome).setVisibility(View.GONE);
			tv_time.setText(temp_year + "");
		} else {
			dialog.findViewById(R.id.ln_default).setVisibility(View.GONE);
			dialog.findViewById(R.id.ln_custome).setVisibility(View.VISIBLE);
			tv_t_start.setText("从 " + TextUnit.getTimeStrYYMMDDTwo(temp_start_t));
			tv_t_end.setText("到 " + TextUnit.getTimeStrYYMMDDTwo(temp_end_t));
		}
		// Each date picker opens at the current temp value and writes the picked value back into
		// temp_start_t or temp_end_t and its label.
		tv_t_start.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(temp_start_t);
				CommonHelper.showDatePikcer(AccountStaticActivity.this, c,
						new MyCallBackLong() {

							public void callBacklong(long value) {
								temp_start_t = value;
								tv_t_start
										.setText("从 "
												+ TextUnit
														.getTimeStrYYMMDDTwo(temp_start_t));
							}
						});

			}
		});
		tv_t_end.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(temp_end_t);
				CommonHelper.showDatePikcer(AccountStaticActivity.this, c,
						new MyCallBackLong() {

							public void callBacklong(long value) {
								temp_end_t = value;
								tv_t_end.setText("到 "
										+ TextUnit
												.getTimeStrYYMMDDTwo(temp_end_t));

							}
						});

			}
		});

		// Switching to month mode recomputes the range from temp_year and temp_month; pressing it
		// while already in month mode does nothing.
		dialog.findViewById(R.id.btn_month).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {

						if (temp_time_type != 1) {
							dialog.findViewById(R.id.ln_custome).setVisibility(
									View.GONE);
							dialog.findViewById(R.id.ln_default).setVisibility(
									View.VISIBLE);
							tv_time.setText(temp_year + "-"
									+ (temp_month + 1));

							long[] array = TextUnit.getMonthStartEnd(
									temp_year, temp_month);
							temp_start_t = array[0];
							temp_end_t = array[1];
							temp_time_type = 1;// 1本月
						}

					}
				});

		// Switching to year mode sets the range to the whole of temp_year.
		dialog.findViewById(R.id.btn_year).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {

						if (temp_time_type != 2) {
							dialog.findViewById(R.id.ln_custome).setVisibility(
									View.GONE);
							dialog.findViewById(R.id.ln_default).setVisibility(
									View.VISIBLE);
							tv_time.setText(temp_year + "");

							long[] array = TextUnit.getYearStartEnd(temp_year);
							temp_start_t = array[0];
							temp_end_t = array[1];

							temp_time_type = 2;// 2本年
						}

					}
				});

		// Custom mode keeps the current temp range, so the from/to labels start from the last
		// month or year range chosen.
		dialog.findViewById(R.id.btn_custome).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						if (temp_time_type != 3) {
							dialog.findViewById(R.id.ln_default).setVisibility(
									View.GONE);
							dialog.findViewById(R.id.ln_custome).setVisibility(
									View.VISIBLE);
							tv_t_start.setText("从 "
									+ TextUnit.getTimeStrYYMMDDTwo(temp_start_t));
							tv_t_end.setText("到 "
									+ TextUnit.getTimeStrYYMMDDTwo(temp_end_t));
							temp_time_type = 3;
						}

					}
				});

		dialog.findViewById(R.id.btn_pre).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {

						// In month mode this steps back one month, wrapping month 0 of year Y to
						// month 11 of year Y-1; any other mode steps back one year.
						if (temp_time_type == 1) {
							temp_month--;
							if (temp_month < 0) {
								temp_month = 11;
								temp_year--;
							}
							long[] array = TextUnit.getMonthStartEnd(temp_year,
									temp_month);
							temp_start_t = array[0];
							temp_end_t = array[1];
							tv_time.setText(temp_year + "-" + (temp_month + 1));
						} else {
							temp_year--;
							long[] array = TextUnit.getYearStartEnd(temp_year);
							temp_start_t = array[0];
							temp_end_t = array[1];
							tv_time.setText(temp_year + "");
						}
					}
				});

		dialog.findViewById(R.id.btn_next).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// In month mode this steps forward one month, wrapping month 11 of year Y
						// to month 0 of year Y+1; any other mode steps forward one year.
						if (temp_time_type == 1) {
							temp_month++;
							if (temp_month >= 12) {
								temp_month = 0;
								temp_year++;
							}
							long[] array = TextUnit.getMonthStartEnd(temp_year,
									temp_month);
							temp_start_t = array[0];
							temp_end_t = array[1];
							tv_time.setText(temp_year + "-" + (temp_month + 1));
						} else {
							temp_year++;
							long[] array = TextUnit.getYearStartEnd(temp_year);
							temp_start_t = array[0];
							temp_end_t = array[1];
							tv_time.setText(temp_year + "");
						}

					}
				});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {

						// Commits the temp state to the live fields and reloads; this is the only
						// path by which dialog edits take effect.
						dialog.dismiss();

						time_type = temp_time_type;// 1本月 2本年 3自定义
						cur_year = temp_year;
						cur_month = temp_month;
						time_start = temp_start_t;
						time_end = temp_end_t;
						load();
					}
				});

	}

	void pre() {

		// A custom range has no previous step, so the button does nothing in mode 3.
		if (time_type == 3) {
			return;
		}
		if (time_type == 1) {
			cur_month--;
			if (cur_month < 0) {
				cur_month = 11;
				cur_year--;
			}
		} else {
			cur_year--;
		}
		// Recompute the bounds from the new month or year before reloading.
		long[] array = time_type == 1 ? TextUnit.getMonthStartEnd(cur_year, cur_month)
				: TextUnit.getYearStartEnd(cur_year);
		time_start = array[0];
		time_end = array[1];
		load();

	}

	void next() {

		// A custom range has no next step either.
		if (time_type == 3) {
			return;
		}
		if (time_type == 1) {
			cur_month++;
			// Month 11 wraps to month 0 of the next year.
			if (cur_month >= 12) {
				cur_month = 0;
				cur_year++;
			}
		} else {
			cur_year++;
		}
		long[] array = time_type == 1 ? TextUnit.getMonthStartEnd(cur_year, cur_month)
				: TextUnit.getYearStartEnd(cur_year);
		time_start = array[0];
		time_end = array[1];
		load();

	}

}
