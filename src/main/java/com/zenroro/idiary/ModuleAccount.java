/*
 * Shows a bookkeeping screen with two tabs. The month tab groups the current month's records by
 * day, under income, spending and balance totals. The year tab groups a chosen year's records by
 * month and can step back or forward one year. Both tabs fetch records for a time range from
 * DButil, sum getNum() with type 1 as spending and any other type as income, and rebuild their
 * expandable list adapters on every load. Tapping a record, a month or the statistics button
 * starts an activity with MainActivity.REQUEST_ACCOUNT; when that code returns,
 * checkNeedUpdateByRequestCode flags an update and updateByState reloads whichever tab is visible.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AccountCategAdapter;
import com.adapter.AllExpandableListAdapter;
import com.adapter.CurExpandableListAdapter;
import com.ai.android.picker.NumberPicker;
import com.lorvivan.AccountDayEntiy;
import com.lorvivan.AccountDayGroupEntiy;
import com.lorvivan.AccountInfo;
import com.lorvivan.AccountMonthGroupEntiy;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ModuleAccount extends MyModule implements View.OnClickListener {
	Dialog add_account_dialog;

	ListView lv1;
	ListView lv2;

	Button btn_cur;
	Button btn_all;

	// 一天的毫秒数
	long DAY_GAP = 24 * 60 * 60 * 1000l;

	AccountCategAdapter accountCategAdapter1;
	AccountCategAdapter accountCategAdapter2;

	ExpandableListView ep_list_cur;
	ExpandableListView ep_list_all;

	CurExpandableListAdapter curAdapter;
	AllExpandableListAdapter allAdapter;

	Button btn_back;
	TextView tv_add_type;

	int add_type;
	/**
	 * categ1 is the first category level; parent2[k] is the second-level list for categ1[k], and
	 * it is copied into categ2 when entry k is picked in the choose dialog.
	 */
	String[] categ1;
	String[] categ2;
	/**
	 * Indexes of the current pick in categ1 and categ2; the choose dialog's dismiss handler clamps
	 * them before reading the arrays.
	 */
	int categ1_int;
	int categ2_int;

	String[][] parent2;

	LinearLayout ln_cur_content;
	LinearLayout ln_cur_date;
	TextView tv_cur_year;
	TextView tv_cur_month;
	TextView tv_cur_in;
	TextView tv_cur_out;
	TextView tv_cur_balance;
	TextView tv_pro;
	ProgressBar progressBar;
	TextView tv_week_in;
	TextView tv_week_out;
	Button btn_create_bg;
	Button btn_create;

	// 年统计content
	LinearLayout ln_all_content;
	LinearLayout ln_pre;
	LinearLayout ln_next;
	TextView tv_all_year;
	TextView tv_all_in;
	TextView tv_all_out;
	TextView tv_all_balance;

	/**
	 * Year shown in the year tab. It is reset to the current year whenever that tab is opened,
	 * then moved by ln_pre and ln_next.
	 */
	int now_year;

	public ModuleAccount(Activity mContext, MODE my_mode) {
		this.my_type = TYPE.ACCOUNT;
		this.mContext = mContext;
		this.my_mode = my_mode;
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.module_account, null);

		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		rootView.findViewById(R.id.btn_statics).setOnClickListener(this);
		btn_cur = (Button) rootView.findViewById(R.id.btn_cur);
		btn_cur.setOnClickListener(this);
		btn_all = (Button) rootView.findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);

		ln_cur_content = (LinearLayout) rootView
				.findViewById(R.id.ln_cur_content);
		ep_list_cur = (ExpandableListView) rootView
				.findViewById(R.id.ep_list_cur);
		ln_cur_date = (LinearLayout) rootView.findViewById(R.id.ln_cur_date);
		tv_cur_month = (TextView) rootView.findViewById(R.id.tv_cur_month);
		tv_cur_year = (TextView) rootView.findViewById(R.id.tv_cur_year);
		tv_cur_in = (TextView) rootView.findViewById(R.id.tv_cur_in);
		tv_cur_out = (TextView) rootView.findViewById(R.id.tv_cur_out);
		tv_cur_balance = (TextView) rootView.findViewById(R.id.tv_cur_balance);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		tv_pro = (TextView) rootView.findViewById(R.id.tv_pro);
		tv_week_in = (TextView) rootView.findViewById(R.id.tv_week_in);
		tv_week_out = (TextView) rootView.findViewById(R.id.tv_week_out);

		btn_create_bg = (Button) rootView.findViewById(R.id.btn_create_bg);
		btn_create = (Button) rootView.findViewById(R.id.btn_create);
		btn_create_bg.setOnClickListener(this);
		btn_create.setOnClickListener(this);

		ln_all_content = (LinearLayout) rootView
				.findViewById(R.id.ln_all_content);
		ln_pre = (LinearLayout) rootView.findViewById(R.id.ln_pre);
		ln_next = (LinearLayout) rootView.findViewById(R.id.ln_next);
		ln_pre.setOnClickListener(this);
		ln_next.setOnClickListener(this);

		tv_all_year = (TextView) rootView.findViewById(R.id.tv_all_year);
		tv_all_in = (TextView) rootView.findViewById(R.id.tv_all_in);
		tv_all_out = (TextView) rootView.findViewById(R.id.tv_all_out);
		tv_all_balance = (TextView) rootView.findViewById(R.id.tv_all_balance);
		ep_list_all = (ExpandableListView) rootView
				.findViewById(R.id.ep_list_all);

		// Only MODE.SELF can create records or leave through the back button; any other mode hides
		// those three buttons.
		if (my_mode != MODE.SELF) {
			btn_create_bg.setVisibility(View.GONE);
			btn_create.setVisibility(View.GONE);
			btn_back.setVisibility(View.GONE);
		}

		// A new module starts on the month tab, so its content is filled before the first click.
		loadCurContent();
	}

	@Override
	public void creadStuff() {
		// Result 1 opens the entry screen, 2 shows a long toast saying membership has expired, and
		// any other value does nothing.
		int result = CommonHelper.validateVIPForFeature(mContext);
		if (result == 1) {
			Intent i = new Intent(mContext, AddAccountActivity.class);
			mContext.startActivityForResult(i, 6006);
		} else if (result == 2) {
			Toast.makeText(mContext, "会员已到期,亲可在个人中心续费激活记账功能~", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		if(requestCode == MainActivity.REQUEST_ACCOUNT) {
			// The flag is only read later by updateByState, so the reload waits until the host
			// calls that method.
			mState = UPDATE_STATE.UPDATE;
		}
	}

	@Override
	public void updateByState() {
		switch (mState) {
		case UPDATE:
			refresh();
			break;
		default:
			break;
		}
		// Cleared after every call, so one returned result triggers at most one reload.
		mState = UPDATE_STATE.NONE;
	}

	void refresh() {
		// Reloads whichever tab is showing; the year tab keeps now_year, so a year reached by
		// stepping stays in place.
		if (ln_cur_content.getVisibility() == View.VISIBLE) {
			loadCurContent();
		} else {
			loadAllContent();
		}
	}

	/**
	 * Builds the month tab for the month of the current clock time: headline totals, a
	 * leftover-income bar, and one expanded group per day that has records, newest day first.
	 */
	void loadCurContent() {
		ln_cur_content.setVisibility(View.VISIBLE);
		ln_all_content.setVisibility(View.GONE);

		ArrayList<AccountDayGroupEntiy> parent = new ArrayList<AccountDayGroupEntiy>();
		ArrayList<ArrayList<AccountInfo>> child = new ArrayList<ArrayList<AccountInfo>>();

		Calendar calendar = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		calendar.setTime(date);

		int yearT = calendar.get(Calendar.YEAR);
		int monthT = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so 1 is added for display; March gives 2 and shows "3".
		tv_cur_month.setText(monthT + 1 + "");
		tv_cur_year.setText("." + yearT);

		// range[0] and range[1] are used as the month's start and end; the day windows below count
		// back from range[1].
		long[] range = TextUnit.getMonthStartEnd(yearT, monthT);
		long S_date = range[0];
		long E_date = range[1];

		List<AccountInfo> records = DButil.getInstance(mContext)
				.fetchAccountEntiyInTime(S_date, E_date);

		int num = TextUnit.getTotalDaysOfMonth(yearT, monthT);
		float month_in = 0;
		float month_out = 0;
		// Only type 1 counts as spending; every other type value is added to income.
		for (AccountInfo entiy : records) {
			if (entiy.getType() == 1) {
				month_out += entiy.getNum();
			} else {
				month_in += entiy.getNum();
			}
		}

		tv_cur_in.setText(NumberFormat.getCurrencyInstance().format(month_in)
				+ "");
		tv_cur_out.setText(NumberFormat.getCurrencyInstance()
				.format(month_out) + "");

		// The sign is split off so the currency formatter gets a non-negative number; in 100 and
		// out 150 gives "-" plus the format of 50. A non-negative balance gets a leading space
		// instead.
		float balance = (month_in - month_out);
		String sign = "";
		if (balance < 0) {
			balance = -balance;
			sign = "-";
		} else {
			sign = " ";
		}
		NumberFormat ft = NumberFormat.getCurrencyInstance();
		ft.setMaximumFractionDigits(2);
		tv_cur_balance.setText(sign + ft.format(balance));

		int pro_cur;
		if (month_in > 0) {
			// Share of income left over, truncated to an int: in 1000 and out 250 gives
			// (750/1000)*100 = 75.
			pro_cur = (int) (((month_in - month_out) / month_in) * 100);
			tv_pro.setText(pro_cur + "%");
		} else {
			// With no income the text reads 0%, while the bar still shows a small fill of 5.
			pro_cur = 5;
			tv_pro.setText(0 + "%");
		}
		progressBar.setProgress(pro_cur);

		float day_in = 0;
		float day_out = 0;
		// Window i runs from E_date minus (i+1) days to E_date minus i days, so day 0 is the
		// month's last day and groups come out newest first; i * DAY_GAP is computed as a long
		// because DAY_GAP is long.
		for (int i = 0; i < num; i++) {
			long e_time = E_date - i * DAY_GAP;
			long s_time = e_time - DAY_GAP;
			ArrayList<AccountInfo> day_child = new ArrayList<AccountInfo>();
			for (AccountInfo entiy : records) {
				// The start is exclusive, so a record stamped exactly on a day edge falls into one
				// day only, although unlike the yearly view records are not removed once placed.
				if (entiy.getData() > s_time && entiy.getData() <= e_time) {
					day_child.add(entiy);
					if (entiy.getType() == 1) {
						day_out += entiy.getNum();
					} else {
						day_in += entiy.getNum();
					}
				}
			}
			if (day_child.size() > 0) {
				AccountDayGroupEntiy g = new AccountDayGroupEntiy();
				// The group's date comes from the first record in that day, not from the window
				// edge.
				g.setDate(day_child.get(0).getData());
				g.setIn(day_in);
				g.setOut(day_out);
				parent.add(g);
				child.add(day_child);
			}
			// Day sums are reset after each window so they don't carry into the next day.
			day_in = 0;
			day_out = 0;
		}

		curAdapter = new CurExpandableListAdapter(mContext, parent, child,
				new ItemPicClickListener());
		ep_list_cur.setAdapter(curAdapter);

		// Every day group is expanded at once; the group listener below returns true, so a tap
		// can't collapse them.
		for (int i = 0; i < parent.size(); i++) {
			ep_list_cur.expandGroup(i);
		}

		ep_list_cur
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		ep_list_cur
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The tapped record is passed as a Serializable under "info", so
						// AddAccountActivity receives the existing entry.
						AccountInfo info = (AccountInfo) curAdapter.getChild(
								groupPosition, childPosition);
						Intent i = new Intent(mContext,
								AddAccountActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						i.putExtras(bundle);
						mContext.startActivityForResult(i, MainActivity.REQUEST_ACCOUNT);

						return true;
					}
				});
	}

	/**
	 * Builds the year tab for now_year: yearly totals plus one group per month that has records,
	 * from December back to January, each holding day entries with their own window edges.
	 */
	void loadAllContent() {
		ln_cur_content.setVisibility(View.GONE);
		ln_all_content.setVisibility(View.VISIBLE);

		tv_all_year.setText(now_year + "");

		long[] range = TextUnit.getYearStartEnd(now_year);
		long S_date = range[0];
		long E_date = range[1];
		List<AccountInfo> records = DButil.getInstance(mContext)
				.fetchAccountEntiyInTime(S_date, E_date);

		ArrayList<AccountMonthGroupEntiy> parent = new ArrayList<AccountMonthGroupEntiy>();
		ArrayList<ArrayList<AccountDayEntiy>> child = new ArrayList<ArrayList<AccountDayEntiy>>();

		float all_in = 0;
		float all_out = 0;
		// Months are visited December first. Records placed in a day are removed from records, so
		// once the list is empty no earlier month can match anything and the loop stops.
		for (int j = 11; j > -1; j--) {
			if (records.size() == 0)
				break;

			long[] monthRange = TextUnit.getMonthStartEnd(now_year, j);
			long S_date1 = monthRange[0];
			long E_date1 = monthRange[1];

			int num = TextUnit.getTotalDaysOfMonth(now_year, j);
			ArrayList<AccountDayEntiy> month_child = new ArrayList<AccountDayEntiy>();
			float month_in = 0;
			float month_out = 0;
			// Collects the records matched in the current day window, so they are taken out of
			// records after the scan rather than inside the for-each, where removal would break
			// the iteration.
			List<AccountInfo> placed = new ArrayList<AccountInfo>();
			for (int i = 0; i < num; i++) {
				// Same backward day windows as the month tab, with the start exclusive and the end
				// inclusive; day 0 of December ends at December's range end.
				long E_date_temp = E_date1 - i * DAY_GAP;
				long S_date_temp = E_date_temp - DAY_GAP;
				ArrayList<AccountInfo> day_child = new ArrayList<AccountInfo>();
				for (AccountInfo entiy : records) {
					if (entiy.getData() > S_date_temp
							&& entiy.getData() <= E_date_temp) {
						day_child.add(entiy);
						placed.add(entiy);
						if (entiy.getType() == 1) {
							month_out += entiy.getNum();
							all_out += entiy.getNum();
						} else {
							month_in += entiy.getNum();
							all_in += entiy.getNum();
						}
					}
				}
				// 已归入某天的记录不再参与后续统计
				records.removeAll(placed);
				placed.clear();
				if (day_child.size() > 0) {
					AccountDayEntiy day_entiy = new AccountDayEntiy();
					day_entiy.setS_date(S_date_temp);
					day_entiy.setE_date(E_date_temp);
					day_entiy.info = day_child;
					month_child.add(day_entiy);
				}
			}
			// Months without records get no group, so group positions count only non-empty months.
			if (month_child.size() > 0) {
				child.add(month_child);
				AccountMonthGroupEntiy m = new AccountMonthGroupEntiy();
				m.setS_date(S_date1);
				m.setE_data(E_date1);
				m.setIn(month_in);
				m.setOut(month_out);
				// Balance is stored per month; in 300 and out 120 gives 180.
				m.setBalance(month_in - month_out);
				parent.add(m);
			}
		}

		// Unlike the month tab, a non-negative yearly balance gets no leading space.
		float balance = all_in - all_out;
		String sign = "";
		if (balance < 0) {
			balance = -balance;
			sign = "-";
		}
		tv_all_in.setText(NumberFormat.getCurrencyInstance().format(all_in)
				+ "");
		tv_all_out.setText(NumberFormat.getCurrencyInstance().format(all_out)
				+ "");
		NumberFormat ft = NumberFormat.getCurrencyInstance();
		ft.setMaximumFractionDigits(2);
		tv_all_balance.setText(sign + ft.format(balance));

		allAdapter = new AllExpandableListAdapter(mContext, parent);
		ep_list_all.setAdapter(allAdapter);
		ep_list_all
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// The month's stored start and end are handed to AccountDetailAcvtivity;
						// returning true stops the group from expanding.
						AccountMonthGroupEntiy month = (AccountMonthGroupEntiy) allAdapter
								.getGroup(groupPosition);
						Intent intent = new Intent(mContext,
								AccountDetailAcvtivity.class);
						intent.putExtra(AccountDetailAcvtivity.KEY_START_DATE,
								month.getS_date());
						intent.putExtra(AccountDetailAcvtivity.KEY_END_DATE,
								month.getE_data());
						mContext.startActivityForResult(intent, MainActivity.REQUEST_ACCOUNT);
						return true;
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			mContext.finish();
			break;
		case R.id.btn_create_bg:
			creadStuff();
			break;
		case R.id.btn_create:
			creadStuff();
			break;
		case R.id.btn_cur:
			// Tabs reload only when the other tab is showing, so tapping the active tab does
			// nothing; the background swap marks which tab is pressed.
			if (ln_cur_content.getVisibility() != View.VISIBLE) {
				btn_cur.setBackgroundResource(ThemeManager.TAG_L_PRE);
				btn_all.setBackgroundResource(ThemeManager.TAG_R_NOR);
				loadCurContent();
			}
			break;
		case R.id.btn_all:
			if (ln_all_content.getVisibility() != View.VISIBLE) {
				btn_cur.setBackgroundResource(ThemeManager.TAG_L_NOR);
				btn_all.setBackgroundResource(ThemeManager.TAG_R_PRE);
				// Every switch to the year tab starts from the current year, dropping any earlier
				// stepping.
				Calendar calendar = Calendar.getInstance();
				Date date = new Date(System.currentTimeMillis());
				calendar.setTime(date);
				now_year = calendar.get(Calendar.YEAR);
				loadAllContent();
			}
			break;
		case R.id.btn_statics:
			Intent i = new Intent(mContext, AccountStaticActivity.class);
			mContext.startActivityForResult(i, MainActivity.REQUEST_ACCOUNT);
			break;
		case R.id.ln_pre:
			// Steps one year and rebuilds with no bound on the year; a year without records shows
			// zero totals and no groups.
			now_year--;
			loadAllContent();
			break;
		case R.id.ln_next:
			now_year++;
			loadAllContent();
			break;
		default:
			break;
		}
	}

	void showAccountDialog(AccountInfo info) {
	}

	/**
	 * Two-list category picker. Picking a first-level entry swaps the second list to parent2 for
	 * that entry, and picking a second-level entry sets categ2_int. Dismissal writes
	 * "first>second" into tv_add_type. Expects categ1, categ2 and parent2 to be filled first.
	 */
	void showChooseCategDialog(int selected1, int selected2) {
		final Dialog choose_dialog = new Dialog(mContext, R.style.theme_myDialog);
		choose_dialog.setContentView(R.layout.dialog_choose_account_categ);
		choose_dialog.setCanceledOnTouchOutside(true);
		choose_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A first-level pick replaces categ2 without resetting categ2_int, so the index
				// can lie past the new array. Clamping keeps it in range: categ2_int 4 with a new
				// categ2 of length 3 becomes 2.
				if (categ1_int >= categ1.length) {
					categ1_int = categ1.length - 1;
				}
				if (categ2_int >= categ2.length) {
					categ2_int = categ2.length - 1;
				}
				tv_add_type.setText(categ1[categ1_int] + ">"
						+ categ2[categ2_int]);
			}
		});
		lv1 = (ListView) choose_dialog.findViewById(R.id.lv_1);
		accountCategAdapter1 = new AccountCategAdapter(mContext, categ1);
		accountCategAdapter1.setSelected(selected1);
		lv1.setAdapter(accountCategAdapter1);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				accountCategAdapter1.setSelected(position);
				accountCategAdapter1.notifyDataSetChanged();
				categ1_int = position;
				// The second list is rebuilt with its highlight on entry 0.
				categ2 = parent2[categ1_int];
				accountCategAdapter2 = new AccountCategAdapter(mContext,
						categ2);
				accountCategAdapter2.setSelected(0);
				lv2.setAdapter(accountCategAdapter2);
			}
		});

		lv2 = (ListView) choose_dialog.findViewById(R.id.lv_2);
		accountCategAdapter2 = new AccountCategAdapter(mContext, categ2);
		accountCategAdapter2.setSelected(selected2);
		lv2.setAdapter(accountCategAdapter2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				accountCategAdapter2.setSelected(position);
				accountCategAdapter2.notifyDataSetChanged();
				categ2_int = position;
			}
		});

		Button btn_ok = (Button) choose_dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK only dismisses; the dismiss listener commits the text, so a tap outside the
				// dialog has the same effect.
				choose_dialog.dismiss();
			}
		});

		choose_dialog.show();
	}

	/**
	 * Lets the user pick a day of the month from 1 to 31, stored in preferences "sf_diary" under
	 * "_account_start_day" with 1 as the default.
	 */
	void showSetStartDayDialog() {
		final Dialog pickDialog = new Dialog(mContext, R.style.theme_myDialog);
		pickDialog.setCanceledOnTouchOutside(true);
		pickDialog.setContentView(R.layout.dialog_calendar_event_date_picker);
		pickDialog.show();
		final NumberPicker numberPicker = (NumberPicker) pickDialog
				.findViewById(R.id.numberpicker);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(31);
		SharedPreferences sf = mContext.getSharedPreferences("sf_diary", 0);
		int day = sf.getInt("_account_start_day", 1);
		numberPicker.setValue(day);
		// Remembers the stored value at open so OK can tell whether it changed.
		temp_start_day = day;

		pickDialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickDialog.dismiss();
						// Writes and reloads only on a change; commit writes synchronously, before
						// loadCurContent runs.
						if (temp_start_day != numberPicker.getValue()) {
							SharedPreferences sf = mContext
									.getSharedPreferences("sf_diary", 0);
							SharedPreferences.Editor editor = sf.edit();
							editor.putInt(
									"_account_start_day",
									numberPicker.getValue());
							editor.commit();
							loadCurContent();
						}
					}
				});
	}

	/**
	 * Day value read when the start-day dialog opened.
	 */
	int temp_start_day;

	/**
	 * Opens the photo preview for a record's pictures, named in the tapped view's tag.
	 */
	class ItemPicClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String src = (String) v.getTag();
			// The tag holds file names joined by "@#@"; empty pieces, such as those from a leading
			// or doubled separator, are skipped.
			String[] srcArray = src.split("@#@");

			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			for (int i = 0; i < srcArray.length; i++) {
				String name = null;
				if (srcArray[i] == null || srcArray[i].equals("")) {
					continue;
				} else {
					name = srcArray[i];
				}
				// Names are resolved under MainActivity.FOLDER_ACCOUNT_PIC_PATH, and missing files
				// are left out, so the list can be shorter than the tag or even empty.
				File file = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/"
						+ name);
				if (file.exists()) {
					PhotoModel photoModel = new PhotoModel(file.getPath());
					photos.add(photoModel);
				}
			}
			Bundle b = new Bundle();
			b.putSerializable("photos", photos);
			// The preview opens at the first photo.
			b.putInt("position", 0);
			Intent i = new Intent(mContext, PhotoPreviewActivity.class);
			i.putExtras(b);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mContext.startActivity(i);

		}
	}

	@Override
	void handleUpdateCallBack() {
	}
}
