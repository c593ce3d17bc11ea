/*
 * Shows diary entries matching a tag, content text and date range, which the user picks in a
 * dialog, and fetches them through DButil. The search conditions live in the sea_* fields.
 * showSearchDialog and showDatePickDialog edit them, and the dialog's OK button calls
 * loadDiaryDataWithCondition, which rebuilds the list adapter. onCreate loads nothing, so the list
 * stays empty until the first search. Tapping a row hands the results to ViewDiaryActivity through
 * DataManager.sharedList, and an OK result from it reloads the search.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.DiaryAdapter;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** 全文搜索*/
@SuppressWarnings("deprecation")
public class SearchActivity extends Activity implements View.OnClickListener{
	ListView lv;
	TextView tv_start,tv_end,tv_content,tv_tag,tv_num;
	LinearLayout ln_condition;
	/**
	 * Empty strings are the starting conditions and are passed to the query as they are.
	 */
	String sea_tag="",sea_content="";
	/**
	 * Zero means no date has been chosen yet; both dialog and summary show "无" unless both dates
	 * are nonzero.
	 */
	long sea_start=0,sea_end=0;
	DiaryAdapter mDiaryAdapter;
	List<DiaryInfo> diaryInfos;
	/**
	 * Set from the first visible row when an entry is opened, then restored at the end of each
	 * reload.
	 */
	int diary_list_First_position=0;

	/**
	 * 1 means the picker edits the start date; any other value means the end date. The picker
	 * callback reads this field, not its own argument.
	 */
	int pick_sea_time_tpye;
	/**
	 * Labels inside the search dialog; they are reassigned each time the dialog opens, so the
	 * picker callback updates the latest dialog.
	 */
	TextView tv_sea_start,tv_sea_end;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        MyActivityManager.getInstance().pushOneActivity(this);
        
        ln_condition=(LinearLayout) findViewById(R.id.ln_condition);
        ln_condition.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_condition).setOnClickListener(this);
        lv=(ListView) findViewById(R.id.lv);
        
        tv_start=(TextView) findViewById(R.id.tv_start);
        tv_end=(TextView) findViewById(R.id.tv_end);
        tv_content=(TextView) findViewById(R.id.tv_content);
        tv_tag=(TextView) findViewById(R.id.tv_tag);
        
        tv_num=(TextView) findViewById(R.id.tv_num);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK, such as a plain back press from the viewer, leave the current
		// list untouched.
		if(resultCode!=RESULT_OK){
			return;
		}
		// Passes RESULT_OK on, so the activity that started this one also gets an OK result when
		// it finishes.
		setResult(RESULT_OK);
		loadDiaryDataWithCondition();//重新加载搜索结果
	}
	
	void loadDiaryDataWithCondition(){//加载指定条件下的日记
		System.gc();
		System.out.println(" search content is  ---> "+sea_content);
		System.out.println(" search tag is  ---> "+sea_tag);
        diaryInfos = DButil.getInstance(this).fetchAllDiaryConditonEntiy(sea_start,sea_end, sea_tag, sea_content);
        // Maps book id to name, so the adapter can show each entry's book by name.
        HashMap<Integer,String> bookMaps=new HashMap<Integer, String>();
        List<BookInfo> books=DButil.getInstance(this).fetchAllBookEntiy();
        for(BookInfo bookInfo:books){
        	bookMaps.put(bookInfo.getId(), bookInfo.getName());
        }
        // A new adapter is built on every reload; ClickPhotoListener handles taps on an entry's
        // photos.
        mDiaryAdapter=new DiaryAdapter(this,diaryInfos,bookMaps,new ClickPhotoListener());
        tv_num.setText("总数: "+diaryInfos.size()+" 条");
        lv.setAdapter(mDiaryAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		// Saves the scroll position so the reload after returning from the viewer puts the
        		// list back in place.
        		diary_list_First_position=lv.getFirstVisiblePosition();
        		Intent intent=new Intent(SearchActivity.this,ViewDiaryActivity.class);
        		intent.putExtra("index", position);
        		intent.putExtra("id", diaryInfos.get(position).getId());
        		// The viewer gets the tapped position and id plus a separate copy of the whole
        		// result list in DataManager.sharedList.
        		ArrayList<DiaryInfo> arrayList=new ArrayList<DiaryInfo>();
        		arrayList.addAll(diaryInfos);
        		DataManager.sharedList=arrayList;
        		startActivityForResult(intent,MainActivity.REQUEST_VIEW_DIARY);
			}
		});
        // Scrolls back to the position saved when an entry was last opened, or 0 before any was
        // opened.
        lv.setSelection(diary_list_First_position);
	}
	
	class ClickPhotoListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			DiaryInfo diaryInfo=(DiaryInfo) v.getTag();	
			String photos=diaryInfo.getPhotos();
			String[] photoDetail=photos.split("@#@");

			ArrayList<PhotoModel> photoViews=new ArrayList<PhotoModel>();
			
			for(int i=0;i<photoDetail.length;i++){
				// A leading or doubled delimiter yields empty tokens, which are skipped.
				if(photoDetail[i]==null||photoDetail[i].equals("")){
					continue;
				}
				String photoName=photoDetail[i];
				File file=new File(MainActivity.FOLDER_PHOTO_PATH+"/"+photoName);
				File fileInApp=new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+photoName);
				String p=null;
				// The photo folder wins over the in-app temp folder; a name found in neither is
				// dropped.
				if(file.exists()){
					p=file.getPath();
				}else if(fileInApp.exists()){
					p=fileInApp.getPath();
				}
				if(p!=null){
					photoViews.add(new PhotoModel(p));
				}
			}
			
			
			Bundle bundle=new Bundle();
			bundle.putSerializable("photos", photoViews);
			// The preview always opens on the first photo found.
			bundle.putInt("position", 0);
			Intent intent=new Intent(SearchActivity.this, PhotoPreviewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}
	
	void showSearchDialog(){
		final Dialog search_dialog = new Dialog(this,R.style.theme_myDialog);
		search_dialog.setCanceledOnTouchOutside(true);
		search_dialog.setContentView(R.layout.dialog_search);
		search_dialog.show();

		final EditText et_sea_tag=(EditText) search_dialog.findViewById(R.id.et_sea_tag);
		final EditText et_sea_content=(EditText) search_dialog.findViewById(R.id.et_sea_content);

		// Prefills the dialog with the last-used conditions so a new search edits the previous
		// one.
		et_sea_tag.setText(sea_tag);
		et_sea_content.setText(sea_content);
		tv_sea_start=(TextView) search_dialog.findViewById(R.id.tv_sea_start);
		tv_sea_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickDialog(1);
			}
		});
		tv_sea_end=(TextView) search_dialog.findViewById(R.id.tv_sea_end);
		tv_sea_end.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePickDialog(2);
				}
		});
		// If only one date is set, both labels show "无", yet the nonzero value is still passed to
		// the query.
		if(sea_start==0||sea_end==0){
			tv_sea_start.setText("无");
			tv_sea_end.setText("无");
		}else{
			tv_sea_start.setText("从 "+TextUnit.getTimeStrYYMMDD(sea_start));
			tv_sea_end.setText("到 "+TextUnit.getTimeStrYYMMDD(sea_end));
		}
		Button btn_ok=(Button) search_dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_dialog.dismiss();
				// OK reads only the text fields. Dates were already stored by the picker callback,
				// so dismissing the dialog after picking a date still keeps that date.
				sea_tag=et_sea_tag.getText().toString();
				sea_content=et_sea_content.getText().toString();
				loadDiaryDataWithCondition();
				// The summary bar follows the same both-dates-or-none display rule as the dialog.
				if(sea_start==0||sea_end==0){
					tv_start.setText("无");
					tv_end.setText("无");
				}else{
					tv_start.setText("从 "+TextUnit.getTimeStrYYMMDD(sea_start));
					tv_end.setText("到 "+TextUnit.getTimeStrYYMMDD(sea_end));
				}
				tv_content.setText(sea_content);
				tv_tag.setText(sea_tag);
			}
		});
		
		search_dialog.show();
	}
	
	/**条件搜索功能 选择日期*/
	void showDatePickDialog(int pick_sea_time_tpye){
		
		// Stored in the field because the picker callback reads it from the activity.
		this.pick_sea_time_tpye=pick_sea_time_tpye;
		
		long showTime;
		if(pick_sea_time_tpye==1){
			showTime=sea_start;
		}else{
			showTime=sea_end;
		}
		// An unset date opens the picker on the current time.
		if(showTime==0){
			showTime=System.currentTimeMillis();
		}
		Calendar calendar_eveDate=Calendar.getInstance();
		calendar_eveDate.setTimeInMillis(showTime);
		
		CommonHelper.showDatePikcer(this, calendar_eveDate, new MyCallBack.MyCallBackLong() {
			@Override
			public void callBacklong(long time) {
				if(SearchActivity.this.pick_sea_time_tpye==1){
					// The chosen time takes effect at once, before OK is pressed.
					sea_start=time;
					tv_sea_start.setText("从 "+TextUnit.getTimeStrYYMMDD(sea_start));
				}else{
					sea_end=time;
					tv_sea_end.setText("到 "+TextUnit.getTimeStrYYMMDD(sea_end));
				}
			}
		});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Tapping the condition summary bar opens the same dialog as the button.
		case R.id.ln_condition:
		case R.id.btn_condition:
			showSearchDialog();
			break;
		default:
			break;
		}
	}
}
