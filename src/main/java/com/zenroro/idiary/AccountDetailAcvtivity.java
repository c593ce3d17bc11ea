/*
 * Shows one month's account entries grouped by day in an expandable list. The start and end times
 * come from the intent. load fetches the entries in that range and walks back from end_date in
 * 24-hour windows, one for each day of the start date's month, keeping only days that have entries
 * and summing their income and spending. Tapping an entry opens its edit screen, and a RESULT_OK
 * return reloads the list and passes the result on. Tapping a picture opens a preview of the
 * stored images.
 */
package com.zenroro.idiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.adapter.CurExpandableListAdapter;
import com.lorvivan.AccountDayGroupEntiy;
import com.lorvivan.AccountInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountDetailAcvtivity extends MyParentActivity implements View.OnClickListener{
	/**
	 * Intent extra keys; callers put times in milliseconds under these names, and a missing extra
	 * reads as 0.
	 */
	public static String KEY_START_DATE = "_start_date";	
	public static String KEY_END_DATE = "_END_date";
	// 一天的时间差
	long DAY_GAP = 24 * 60 * 60 * 1000;

	// 开始日期
	long start_date;

	// 结束日期
	long end_date;

	// 控件
	ExpandableListView ep_list;
	CurExpandableListAdapter curAdapter;
	TextView tv_top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		MyActivityManager.getInstance().pushOneActivity(this);
		tv_top = (TextView) findViewById(R.id.tv_top);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ep_list = (ExpandableListView) findViewById(R.id.ep_list);
		start_date = getIntent().getLongExtra(KEY_START_DATE, 0);
		end_date = getIntent().getLongExtra(KEY_END_DATE, 0);
		tv_top.setText(TextUnit.getTimeStrYYMM(start_date));
		load();
	}
	void load(){
		ArrayList<AccountDayGroupEntiy> groups = new ArrayList<AccountDayGroupEntiy>();
		ArrayList<ArrayList<AccountInfo>> childs = new ArrayList<ArrayList<AccountInfo>>();
		Calendar mClendar = Calendar.getInstance();
		mClendar.setTime(new Date(start_date));
		//year
		int year = mClendar.get(Calendar.YEAR);
		int month = mClendar.get(Calendar.MONTH);
		List<AccountInfo> data=DButil.getInstance(this).fetchAccountEntiyInTime(start_date, end_date);
		// 获取本月的天数
		int totalDays=TextUnit.getTotalDaysOfMonth(year, month);
		for (int i = 0; i < totalDays; i++) {
			// Window i covers (end_date - (i+1)*DAY_GAP, end_date - i*DAY_GAP], so window 0 is the
			// last 24 hours up to end_date, and groups are added newest day first.
			long data_end = end_date - i * DAY_GAP;
			long data_start = data_end - DAY_GAP;
			ArrayList<AccountInfo> dayList=new ArrayList<AccountInfo>();
			//单项和
			float in=0;
			float out=0;
			for(AccountInfo t: data){
				long curData=t.getData();
				// The window runs from just after the previous day's last millisecond to this day's
				// last one, so an entry on a boundary is counted in one day only.
				if(curData>data_start && curData<=data_end){
					dayList.add(t);
					//求本日的总收入，总支出
					int type=t.getType();
					// Type 1 counts as spending; every other type is added to income.
					if(type==1){
						out+=t.getNum();
					}else{
						in+=t.getNum();
					}
				}
			}
			if(dayList.size()>0){
				//新建分组
				AccountDayGroupEntiy groupEntiy = new AccountDayGroupEntiy();
				// The group's date is the first matching entry's time, in the order the fetch
				// returned the entries.
				groupEntiy.setDate(dayList.get(0).getData());
				groupEntiy.setIn(in);
				groupEntiy.setOut(out);
				groups.add(groupEntiy);
				childs.add(dayList);
			}
		}
		// 设置分组内容，注入adapter
		curAdapter = new CurExpandableListAdapter(this, groups, childs,
				new ItemPicClickListener());
		ep_list.setAdapter(curAdapter);
		// 默认展开所有的分组
		for (int i = 0; i < groups.size(); i++) {
			ep_list.expandGroup(i);
		}
		//不允许点击合并
		ep_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView p, View v,
					int pos, long id) {
				return true;
			}
		});
		//点击子项
		ep_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView p, View v,
					int groupPos, int childPos, long id) {
				AccountInfo t=(AccountInfo)curAdapter.getChild(groupPos, childPos);		
				Intent it = new Intent(AccountDetailAcvtivity.this, AddAccountActivity.class);
				Bundle bd = new Bundle();
				bd.putSerializable("info", t);
				it.putExtras(bd);
				// The request code isn't checked on return; any RESULT_OK reloads the list.
				startActivityForResult(it, 6006);
				return true;
			}
		});
	}
	class ItemPicClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds file names joined by "@#@". Empty parts and files missing from the
			// account picture folder are skipped, and the preview opens at the first remaining
			// photo.
			String pathPic = (String) v.getTag();
			String[] path_arr = pathPic.split("@#@");
			ArrayList<PhotoModel> dataList = new ArrayList<PhotoModel>();
			for (int i = 0; i < path_arr.length; i++) {
				if (path_arr[i] != null && !path_arr[i].equals("")) {
					String path = path_arr[i];
					File file = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/"
							+ path);
					if (file.exists()) {
						dataList.add(new PhotoModel(file.getPath()));
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", dataList);
			bundle.putInt("position", 0);
			Intent intent = new Intent(AccountDetailAcvtivity.this, PhotoPreviewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			load();
			setResult(RESULT_OK);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
