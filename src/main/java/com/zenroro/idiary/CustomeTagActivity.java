/*
 * Lets the user view, add, rename and delete a list of tag names kept as one JSON setting through
 * DButil. onCreate parses that setting into dataList, and the grid adapter displays it. The add
 * and modify dialogs edit dataList in place, refresh the adapter, set RESULT_OK and raise
 * isChange. onPause writes the whole list back only once isChange has been set.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.adapter.OneTextViewAdpater;
import com.sql.DButil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomeTagActivity extends Activity {
	/**
	 * Tag names in display order. The adapter gets this same list, so edits show once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<String> dataList = new ArrayList<String>();
	OneTextViewAdpater mAdapter;
	/**
	 * Raised by any successful add, rename or delete, and never cleared, so every later pause
	 * saves again.
	 */
	boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the views inflated below use the chosen
		// theme.
		setTheme(ThemeManager.getTheme(this));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custome_tag);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		GridView mGv = (GridView) findViewById(R.id.gv);
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showModifyDialog(position);
			}
		});
		// Expects {"data":[{"name":...},...]}. On a parse error the catch ignores it, so dataList
		// keeps whatever names were added before the failure, possibly none.
		try {
			String tags = DButil.getInstance(this)
					.findSettingValue("_key_tags");
			if (tags != null) {
				JSONArray arr = new JSONObject(tags).getJSONArray("data");
				if (arr != null) {
					int size = arr.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = arr.getJSONObject(i);
						String name = obj.getString("name");
						dataList.add(name);
					}
				}
			}
		} catch (Exception e) {
		}
		// The adapter is built after loading, so the grid shows the parsed tags at once.
		mGv.setAdapter(mAdapter = new OneTextViewAdpater(this, dataList));
	}

	void showModifyDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_tag_modify);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		et.setTag(position);
		et.setText(dataList.get(position));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String text = et.getText().toString();
						// Empty input shows a toast and returns with the dialog still open.
						if (text.length() == 0) {
							Toast.makeText(CustomeTagActivity.this, "不能为空",
									Toast.LENGTH_LONG).show();
							return;
						}
						dialog.dismiss();
						// Removing then inserting at the same index replaces the tag in place:
						// renaming position 2 of [a,b,c] to d gives [a,b,d].
						dataList.remove(position);
						dataList.add(position, text);
						mAdapter.notifyDataSetChanged();
						// RESULT_OK tells the caller that the tags changed.
						setResult(RESULT_OK);
						isChange = true;
					}
				});
		dialog.findViewById(R.id.btn_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// position is the index captured when the dialog opened, and the items
						// after it shift down by one.
						dataList.remove(position);
						mAdapter.notifyDataSetChanged();
						setResult(RESULT_OK);
						isChange = true;
					}
				});
		dialog.show();
	}

	void showAddDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_tag_add);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String text = et.getText().toString();
						if (text.length() == 0) {
							Toast.makeText(CustomeTagActivity.this, "不能为空",
									Toast.LENGTH_LONG).show();
							return;
						}
						dialog.dismiss();
						// New tags are appended with no duplicate check.
						dataList.add(text);
						mAdapter.notifyDataSetChanged();
						setResult(RESULT_OK);
						isChange = true;
					}
				});
		dialog.show();
	}

	/**
	 * Rebuilds the same {"data":[{"name":...}]} shape that onCreate reads and stores it under the
	 * same key. An empty list stores an empty data array.
	 */
	void saveTags() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			JSONArray arr = new JSONArray();
			for (String name : dataList) {
				JSONObject m = new JSONObject();
				m.put("name", name);
				arr.put(m);
			}
			obj.put("data", arr);
			String result = obj.toString();

			DButil.getInstance(this).addOrUpdateValue("_key_tags",
					result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isChange) {
			saveTags();
		}
	}
}
