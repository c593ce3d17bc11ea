/*
 * Lists the records of one type and one category within a time range, all passed in by the caller
 * through the KEY_ extras. load builds a condition matching the category name, or the name or the
 * code when a code was given, then fetches the records and rebinds the list. Tapping a record
 * opens the edit screen with it. A RESULT_OK from there reloads the list and is passed back, so
 * the statistics screen reloads as well.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AccountStatisDetailListAdapter;
import com.lorvivan.AccountInfo;
import com.sql.DButil;

import java.util.List;

public class AccountStatisDetailActivity extends MyParentActivity implements
		OnClickListener {

	public static final String KEY_CATE_NAME = "_cate_name";
	public static final String KEY_CATE_CODE = "_cate_code";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_START_TIME = "_start_time";
	public static final String KEY_END_TIME = "_end_time";

	TextView tv_top;
	ListView ls;
	long start_time;
	long end_time;
	int type;
	String cateName;
	String cateCode;

	List<AccountInfo> dataList;
	AccountStatisDetailListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_statis_detail);
		MyActivityManager.getInstance().pushOneActivity(AccountStatisDetailActivity.this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_top = (TextView) findViewById(R.id.tv_top);
		ls = (ListView) findViewById(R.id.ls);
		// Missing extras default to 0 for both times and to type 1; cateName and cateCode may be
		// null.
		start_time = getIntent().getLongExtra(KEY_START_TIME, 0);
		end_time = getIntent().getLongExtra(KEY_END_TIME, 0);
		type = getIntent().getIntExtra(KEY_TYPE, 1);
		cateName = getIntent().getStringExtra(KEY_CATE_NAME);
		cateCode = getIntent().getStringExtra(KEY_CATE_CODE);
		tv_top.setText(cateName);
		load();
	}

	// Escapes single quotes for use inside an SQL string literal
	static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	void load() {

		// Only the name is matched when no code was passed; with a code, a record whose _category
		// holds either value matches.
		String condition = "_category ='" + quote(cateName) + "'";
		if (cateCode != null) {
			condition = "_category ='" + quote(cateName) + "' OR _category ='"
					+ quote(cateCode) + "'";
		}
		dataList = DButil.getInstance(this)
				.fetchAccountEntiyInTimeByTpyeAndCondition(start_time,
						end_time, type, condition);
		adapter = new AccountStatisDetailListAdapter(this, dataList);
		ls.setAdapter(adapter);
		ls.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AccountInfo accountInfo = dataList.get(position);
				Intent infoIntent = new Intent(AccountStatisDetailActivity.this,
						AddAccountActivity.class);
				Bundle bundle = new Bundle();
				// The record is handed over as a Serializable under the key "info".
				bundle.putSerializable("info", accountInfo);
				infoIntent.putExtras(bundle);
				startActivityForResult(infoIntent, 6006);
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any RESULT_OK, whatever the request code, reloads the list and is passed on to the
		// caller.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			load();
		}
	}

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
