/*
 * Lets the user edit the names of either outcome or intcome account categories in a draggable
 * grid. The names are read from one JSON setting into a list, changed in memory by the add, rename
 * and delete dialogs, and written back only when the user leaves through the back button or back
 * key. Saving replaces only the array for the current kind and keeps the other kind's array as it
 * was stored.
 */
package com.zenroro.idiary;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.sql.DButil;
import com.ui.DragGridView;
import com.ui.DragGridViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCustomeCategActivity extends MyParentActivity implements View.OnClickListener{
	DragGridView dragGridView=null;
	ArrayList<String> dataList;
	DragGridViewAdapter adapter;
	
	/**
	 * A value of 1 selects the outcome array and any other value selects the intcome array; the
	 * intent default is 1.
	 */
	int a_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_custome);
		a_type = getIntent().getIntExtra("type", 1);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		dragGridView=(DragGridView)findViewById(R.id.dragGridView);
		load();
	}
	
	/**
	 * dataList must be filled before the adapter is built from it. The dialogs later edit this
	 * same list and then only call notifyDataSetChanged.
	 */
	void load(){
		dataList=new ArrayList<String>();
		getAccountCatgeArray();
		adapter=new DragGridViewAdapter(AccountCustomeCategActivity.this, dataList, null);
		dragGridView.setAdapter(adapter);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showModifyDialog(position);
			}
		});
	}
	
	
		
	/**
	 * The setting is an object keyed by outcome or intcome, each holding an array of objects with
	 * a name field; for example, {"outcome":[{"name":"a"}]} adds "a". A missing setting leaves the
	 * list empty. A parse error stops the reading, so names already added stay and the rest are
	 * skipped.
	 */
	void getAccountCatgeArray() {
		String key = a_type==1? "outcome": "intcome";  
		try {
			//此处使用Setting数据库中
			String value=DButil.getInstance(this).findSettingValue("_key_account_catge");
			if(value!=null){
				JSONObject json=new JSONObject(value);
				JSONArray array=json.getJSONArray(key);
				if (array != null) {
					int len=array.length();
					for (int i = 0; i < len; i++) {	
						JSONObject item=array.getJSONObject(i);
						String name=item.getString("name");
						dataList.add(name);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	//修改类型框
	void showModifyDialog(final int position){
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_account_view_custiome_catege);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et=(EditText)dialog.findViewById(R.id.et);
		et.setTag(position);
		et.setText(dataList.get(position));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=et.getText().toString();
				// A name must be 1 to 4 characters long; a rejected name leaves the dialog open so
				// it can be corrected.
				if(name.length()==0){
					Toast.makeText(AccountCustomeCategActivity.this, "不能为空",Toast.LENGTH_LONG).show();
				}else if(name.length()>4){
					Toast.makeText(AccountCustomeCategActivity.this, "不能超过四个字符",Toast.LENGTH_LONG).show();
				}
				else{
					// Removing and then inserting at the same index keeps the renamed item in its
					// place in the grid.
					dialog.dismiss();
					//remove item
					dataList.remove(position);
					//add custome item
					dataList.add(position,name);
					//load data
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		//删除按钮
		dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting changes only the in-memory list; nothing is stored until the user goes
				// back.
				dialog.dismiss();
				//remove item
				dataList.remove(position);
				//load data
				adapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}
	/**
	 * Returns without writing when the list is empty, so the stored categories stay as they were.
	 * Otherwise it rereads the stored object, or starts an empty one if the value is missing or
	 * can't be parsed, and replaces only the current key's array. For example, saving outcome
	 * leaves intcome untouched.
	 */
	void saveCatege(){
		if(dataList.size()==0){
			return;
		}
		try {
			String key = a_type==1? "outcome": "intcome";  
			//保留另一类型的分类
			JSONObject json;
			try {
				json=new JSONObject(DButil.getInstance(this).findSettingValue("_key_account_catge"));
			} catch (Exception e) {
				json=new JSONObject();
			}
			JSONArray array=new JSONArray();
			for(String name : dataList){
				JSONObject item=new JSONObject();
				item.put("name",name);
				array.put(item);
			}
			json.put(key,array);
			String value=json.toString();
			System.out.println(" saveCatege json_str is "+value);
			//更新数据库
			DButil.getInstance(this).addOrUpdateValue("_key_account_catge", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//创建一个新分类
	void showAddDialog(){
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_account_add_custiome_catege);
		dialog.setCanceledOnTouchOutside(true);
		final EditText et=(EditText)dialog.findViewById(R.id.et);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=et.getText().toString();
				// The same 1-to-4 character rule as renaming; a valid name is appended at the end
				// of the grid.
				if(name.length()==0){
					Toast.makeText(AccountCustomeCategActivity.this, "不能为空",Toast.LENGTH_LONG).show();
				}else if(name.length()>4){
					Toast.makeText(AccountCustomeCategActivity.this, "不能超过四个字符",Toast.LENGTH_LONG).show();
				}
				else{
					dialog.dismiss();
					//add custome item
					dataList.add(name);
					//load data
					adapter.notifyDataSetChanged();
				}
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			showAddDialog();
			break;
		case R.id.btn_back:
			handleBack();
			break;

		default:
			break;
		}
	}
	/**
	 * Saves before setting the result and finishing, so the caller gets RESULT_OK only after the
	 * write attempt.
	 */
	void handleBack(){
		saveCatege();
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through handleBack just as the back button does, so leaving either way
		// saves the list.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {	
			handleBack();
			return true;
		}
	}
}
