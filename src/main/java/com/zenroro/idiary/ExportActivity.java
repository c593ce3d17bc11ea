/*
 * Exports the user's data to a folder on external storage: account records as a CSV file, and
 * diaries either as a plain-text file or as an HTML page zipped with copies of its photos. Each
 * button checks that storage is mounted and permission is granted; diary exports also need
 * MainActivity.isVip. A diary export first goes through showChooseDialog, which records the format
 * and sort order, and then through one of three selectors (all, by book, by date range); each one
 * fetches the diaries and calls outputHtml or outputTXT. The file work runs on background threads
 * that report to Handlers with message 1 for success or -1 for failure, and those Handlers dismiss
 * the shared mProgressDialog. File names are set on the worker thread before the success message
 * is sent, and the Handlers read them afterwards.
 */
package com.zenroro.idiary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AddDiaryChooseBookListAdapter;
import com.lorvivan.AccountInfo;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.sql.DButil;
import com.tool.FileUnit;
import com.tool.TextUnit;
import com.tool.ZipHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExportActivity extends MyParentActivity {
	ProgressDialog mProgressDialog ;
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so
	 * handleMessage runs on the main thread and may touch views. It receives outputCSV's result: 1
	 * shows the export path, -1 shows a failure toast, and other codes only dismiss the dialog.
	 */
	Handler csv_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			switch (msg.what) {
			case 1:
				CommonHelper.showMsgDialog(ExportActivity.this, "已成功导出至目录: 本地存储/爱日记导出/账本.csv ");
				break;
			case -1:
				Toast.makeText(ExportActivity.this, "导出失败,请确保本地存储可用，稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives outputTXT's result. On 1 it opens the rename dialog for temp_text_diary_name, which
	 * the worker thread assigned before sending the message.
	 */
	Handler txt_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				showOutputChangeNameDialog(temp_text_diary_name, ".txt");
				break;
			case -1:
				Toast.makeText(ExportActivity.this, "导出失败,请确保本地存储可用，稍后再试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives exportHtml's result. On 1 it offers to rename the zip named in htmlZipFileName,
	 * which the worker thread set just before sending 1.
	 */
	Handler pdf_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				showOutputChangeNameDialog(htmlZipFileName, ".zip");
				break;
			case -1:
				Toast.makeText(ExportActivity.this, "导出失败,请确保本地存储可用，稍后再试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the layout is inflated
		// with it.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}}
		);
		findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonHelper.showMsgDialog(ExportActivity.this, getResources().getString(R.string.export_info));
			}}
		);
		findViewById(R.id.btn_csv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The export starts only when storage is mounted and getStoragePermisson returns
				// true; if permission is not granted, the click does nothing more.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if(PermissionHelper.getStoragePermisson(ExportActivity.this)){
						outputCSV();
					}
				}else{
					Toast.makeText(ExportActivity.this, "本地存储不可用（请在系统设置开启权限）",Toast.LENGTH_LONG).show(); 
				}
			}}
		);
		findViewById(R.id.btn_pdf).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Diary export type 1 produces the HTML zip; the txt button below passes 2 for
				// plain text.
				if(MainActivity.isVip){
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						if(PermissionHelper.getStoragePermisson(ExportActivity.this)){
							showChooseDialog(1);
						}
					}else{
						Toast.makeText(ExportActivity.this, "本地存储不可用（请在系统设置开启权限）",Toast.LENGTH_LONG).show(); 
					}
				}else{
					showOfficalVsercionInfo();
					Toast.makeText(ExportActivity.this, "亲，小爱会员专享导出日记功能哦~",Toast.LENGTH_LONG).show(); 
				}
			}}
		);
		findViewById(R.id.btn_txt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isVip){
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						if(PermissionHelper.getStoragePermisson(ExportActivity.this)){
							showChooseDialog(2);
						}
					}else{
						Toast.makeText(ExportActivity.this, "本地存储不可用（请在系统设置开启权限）",Toast.LENGTH_LONG).show(); 
					}
				}else{
					showOfficalVsercionInfo();
					Toast.makeText(ExportActivity.this, "亲，小爱会员专享导出日记功能哦~",Toast.LENGTH_LONG).show(); 
				}
			}}
		);
		findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonHelper.showMsgDialog(ExportActivity.this, "亲，你可以在查看日记的界面中导出照片，点击顶部的【更多】，在弹窗中选择【导出照片】即可哦 :)");
			}}
		);
		Toast.makeText(ExportActivity.this, "点击右上角【说明】了解更多~", Toast.LENGTH_LONG).show(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the HTML staging folder in case an export left it behind. Errors are only
		// logged, so activity teardown goes on.
		try{
			FileUnit.DeleteFileOrFolder(new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/temp"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog cannot be cancelled, and its key listener consumes Back by returning
	 * true, so it stays up until csv_handler dismisses it.
	 */
	void outputCSV(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在导出账本...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		mProgressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database is read on the worker thread. The header row comes first, then one
				// CRLF-terminated row per record.
				List<AccountInfo> items = DButil.getInstance(ExportActivity.this).fetchAllAcoountEntiy();
				final List<String> list = new ArrayList<String>();
				list.add("日期,分类,类别,金额,备注\r\n");
				for(AccountInfo item:items){
					item.lazyLoadDisplayData();
					String cate = item.getCateStr();
					// A type of 1 labels the row as expense; every other value labels it as
					// income.
					String type = item.getType()==1?"支出":"收入";
					// Commas become full-width commas, double quotes become curly quotes, and
					// CR/LF become spaces, so a remark stays in one field of one row; "a,b\n"
					// becomes "a，b ". A null remark becomes a single space.
					String remark = item.getRemark()==null?" ":(item.getRemark().replaceAll(",", "，").replaceAll("\"", "“").replaceAll("\n", " ").replaceAll("\r", " "));
					String time = TextUnit.getTimeStrYYMMDDhhmm(item.getData());
					String info = time+","+type+","+""+cate+","+item.getNum()+","+remark+"\r\n";
					list.add(info);
				}
				new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出").mkdirs();
				// Every CSV export goes to the same fixed file name in the export folder.
				File csv_file = new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/"+"账本.csv");
				if (!csv_file.exists()) {
					try {
						csv_file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// A failed createNewFile above is only logged; the message sent depends on
				// exportCSV's return value alone.
				boolean bfinish = FileUnit.exportCSV(csv_file, list);
				if (bfinish) {
					csv_handler.sendEmptyMessage(1);
				} else {
					csv_handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * pick_sea_time_tpye records which bound the date picker is editing. time_start and time_end
	 * are epoch milliseconds, with 0 meaning unset. sort_type is 1 when rb_nixu is checked and 2
	 * otherwise, and it is passed straight to the DButil fetch methods. diary_output_type is 1 for
	 * HTML and 2 for text.
	 */
	int pick_sea_time_tpye;
	long time_start,time_end;
	int sort_type = 1; 
	int diary_output_type = 1;
	void showChooseDialog(int type){
		this.diary_output_type = type;
		// sort_type is reset on every opening, and the change listener only fires when the user
		// switches buttons, so an unchanged group yields 1.
		sort_type = 1;
		final Dialog dialog = new Dialog(ExportActivity.this,R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_ouput_choose);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.sort_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rb_nixu){
					sort_type = 1;
				}else{
					sort_type = 2;
				}
			}
		});
		
		dialog.findViewById(R.id.btn_by_book).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showChooseBookDialog();
			}
		});
		dialog.findViewById(R.id.btn_by_time).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showchooseTimeDialog();
			}
		});
		dialog.findViewById(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Exports every diary in the chosen order. The fetch runs on the main thread; only
				// the file writing is moved to a worker thread.
				List<DiaryInfo> items = DButil.getInstance(ExportActivity.this).fetchAllDiaryEntiy(sort_type);
				if(diary_output_type==1){
					outputHtml(items);
				}else{
					outputTXT(items);
				}
			}
		});
	}

	/**
	 * Lists all books. Tapping one fetches that book's diaries by id with the current sort_type
	 * and starts the export. The dialog is dismissed afterwards; that is immediate because the
	 * output methods return once their thread starts.
	 */
	void showChooseBookDialog(){
		final Dialog dialog = new Dialog(ExportActivity.this,R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_ouput_by_book);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ListView lv = (ListView)dialog.findViewById(R.id.lv);
		List<BookInfo> list = DButil.getInstance(this).fetchAllBookEntiy();
		final AddDiaryChooseBookListAdapter ab = new AddDiaryChooseBookListAdapter(this, list);
		lv.setAdapter(ab);
		lv.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookInfo item = (BookInfo) ab.getItem(position);
				List<DiaryInfo> items = DButil.getInstance(ExportActivity.this).fetchDiaryEntiyByBookId(item.getId(), sort_type);
				if(diary_output_type==1){
					outputHtml(items);
				}else{
					outputTXT(items);
				}
				dialog.dismiss();
			}
		});
	}

	void showchooseTimeDialog(){
		// Both bounds are cleared so a range from an earlier dialog is not reused, and the labels
		// show "无" until a date is picked.
		time_start = 0;
		time_end = 0;
		final Dialog search_dialog = new Dialog(ExportActivity.this,R.style.theme_myDialog);
		search_dialog.setCanceledOnTouchOutside(true);
		search_dialog.setContentView(R.layout.dialog_output_by_time);
		search_dialog.show();
		tv_time_start = (TextView)search_dialog.findViewById(R.id.tv_sea_start);
		tv_time_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickDialog(1);
			}
		});
		tv_time_end = (TextView)search_dialog.findViewById(R.id.tv_sea_end);
		tv_time_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickDialog(2);
			}
		});
		tv_time_start.setText("无");
		tv_time_end.setText("无");
		Button btn_ok = (Button)search_dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both bounds must have been picked, meaning positive, before any query is made.
				if(!(time_start>0&&time_end>0)){
					Toast.makeText(ExportActivity.this, "请设置时间区间", Toast.LENGTH_LONG).show(); 
					return ;
				}
				search_dialog.dismiss();
				List<DiaryInfo> items = DButil.getInstance(ExportActivity.this).fetchDiaryInTimeEntiy(time_start, time_end, sort_type);
				if(diary_output_type==1){
					outputHtml(items);
				}else{
					outputTXT(items);
				}
			}
		});
		search_dialog.show();
	}

	/**
	 * These point at the labels of the most recently opened date-range dialog, and the picker
	 * callback writes into them.
	 */
	TextView tv_time_start,tv_time_end;

	//type  1: start_time   2: end_time
	void showDatePickDialog(int type) {
		// The bound type is kept in a field so the picker callback knows which bound to set. The
		// picker opens on that bound's current value, or on the current time when the bound is
		// still 0.
		pick_sea_time_tpye = type;
		long time;
		if(type==1){
			time = time_start;
		}else {
			time = time_end;
		}
		if(time==0){
			time = System.currentTimeMillis();
		}
		Calendar calendar =Calendar.getInstance();
		calendar.setTimeInMillis(time);
		CommonHelper.showDatePikcer(ExportActivity.this, calendar, new MyCallBack.MyCallBackLong() {
			@Override
			public void callBacklong(long data) {
				/*
				 * 选择此时间   则一般希望选择了该日的所有消息
				 */
				if (pick_sea_time_tpye == 1) { 
					/*
					 * 设置其实时间为当日开始
					 */
					time_start = data;

					// The picked value is moved back by 43,200,000 ms (12 hours), so a pick at
					// 12:00:00.000 becomes 00:00:00.000 of the same day. The lower bound then
					// covers the whole day, as the note above intends.
					time_start = time_start - 1000*60*60*12;
					tv_time_start.setText("从 "+ TextUnit.getTimeStrYYMMDD(time_start));
					System.out.println(" time_start is " + TextUnit.getTimeStrYYMMDDhhmm(time_start));
				} else {
					time_end = data;
					// This adds 43,200,000 - 1 ms, so a pick at 12:00:00.000 becomes 23:59:59.999
					// of that day, the last moment the inclusive upper bound should cover.
					time_end = time_end + 1000*60*60*12 - 1;
					tv_time_end.setText("到 "+ TextUnit.getTimeStrYYMMDD(time_end));
					System.out.println(" time_end is " + TextUnit.getTimeStrYYMMDDhhmm(time_end));
				}
			}
		});
	}

	/**
	 * Writes the diaries to a UTF-8 text file named with the prefix 文本日记_ plus a second-resolution
	 * yyyyMMdd_HHmmss timestamp and .txt, then reports to txt_handler.
	 */
	void outputTXT(final List<DiaryInfo> items){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在导出,数据较多时,请耐心等待哦 :)");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		mProgressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				OutputStreamWriter osw = null;
				FileOutputStream out = null;
				try {
					new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出").mkdirs();
					Date now = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("文本日记_yyyyMMdd_HHmmss");
					String date = sdf.format(now);
					// Assigned on the worker thread before message 1, which is the ordering
					// txt_handler relies on.
					temp_text_diary_name = date+".txt";
					System.out.println(" temp_text_diary_name :"+temp_text_diary_name);

					File file = new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/"+temp_text_diary_name);
					if (file.exists()) {
						file.delete();
					}
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The stream opens in append mode, but the file was deleted and recreated just
					// above, so it starts empty.
					out = new FileOutputStream(file.getPath(), true);
					osw = new OutputStreamWriter(out, "utf-8");

					// Each diary is written as an optional title line, then a line with date,
					// weather and emotion separated by four spaces, then the content, then two
					// blank lines.
					for(DiaryInfo item:items){
						//title
						if(TextUnit.checkStringGood(item.getTitle())){
							osw.write(item.getTitle());
							osw.write("\n");
						}
						String info = TextUnit.getTimeStrYYMMDDhhmm(item.getDate())+"    "+item.getWeather()+"    "+item.getEmotion();
						osw.write(info);
						osw.write("\n");
						osw.write(item.getContent());
						osw.write("\n\n\n");
					}

					// Success is reported only after the writer is flushed and closed. Any
					// exception sends -1 instead. The finally block closes again and ignores
					// errors, because both streams may already be closed or were never opened.
					osw.flush();
					osw.close();
					out.close();
					txt_handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					txt_handler.sendEmptyMessage(-1);
				}finally{
					try{
						osw.close();
						out.close();
					}catch(Exception e){

					}
				}

			}
		}).start();
	}

	/**
	 * Shows the non-cancellable progress dialog on the main thread, then hands the work to
	 * exportHtml, whose result pdf_handler handles.
	 */
	void outputHtml(final List<DiaryInfo> items){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在导出,数据较多时,请耐心等待哦 :)");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		mProgressDialog.show();

		this.exportHtml(items);
	}

	/**
	 * Holds the timestamped zip name. It is written on the worker thread and read by pdf_handler.
	 */
	private String htmlZipFileName = "";

	void exportHtml(final List<DiaryInfo> items){
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream out = null;

				// Staging layout: temp/日记.html plus temp/res for the photo copies. Any old temp
				// folder is deleted first, so photos from an earlier export are not zipped again.
				File temp_html_dir = new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/temp");
				File temp_html_res_dir = new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/temp/res");				
				if(temp_html_dir.isDirectory()&&temp_html_dir.exists()){
					try {
						FileUnit.DeleteFileOrFolder(temp_html_dir);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try{
					temp_html_dir.mkdirs();
					temp_html_res_dir.mkdirs();
				}catch(Exception e){
					e.printStackTrace();
				}

				//第一步 创建html文件

				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/temp/日记.html");
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				StringBuffer sb = new StringBuffer();
				sb.append("<html><head><meta charset=\"UTF-8\"><title>爱日记</title></head><body>");


				try {
					out = new FileOutputStream(file);
					items.size();
					for(DiaryInfo item:items){
						//title
						if(TextUnit.checkStringGood(item.getTitle())){
							// Titles are added only when checkStringGood accepts them. Angle
							// brackets become 《》 so diary text cannot form HTML tags.
							sb.append("<h2>"+item.getTitle().replaceAll("<", "《").replaceAll(">", "》")+"</h2>");
						}
						sb.append("<p>"+TextUnit.getTimeStrYYMMDDhhmm(item.getDate())+" "+item.getEmotion()+" "+item.getWeather()+"</p>");
						sb.append("<p>"+item.getContent().replaceAll("<", "《").replaceAll(">", "》")+"</p>");

						String tag = "";

						// Tags are stored joined by "@#@". Empty pieces are skipped and a comma
						// follows every piece except the last index; "a@#@@#@b" splits to
						// ["a","","b"] and gives "a,b".
						String[] tags = item.getTag().split("@#@");
						for(int i = 0;i<tags.length;i++){
							if(tags[i]==null||tags[i].equals("")){
								continue;
							}
							tag = tag + tags[i];
							if(i!=tags.length-1){
								tag = tag + ",";
							}
						}
						if(!tag.equals("")){
							sb.append("<p>"+tag+"</p>");
						}

						// Each photo is looked for first in FOLDER_PHOTO_PATH, then in
						// FOLDER_IN_APP_TEMP_PATH, and is skipped if found in neither. Found
						// photos are copied into res/ and referenced by a relative src, so the zip
						// holds everything the page shows.
						String photos = item.getPhotos();
						String[] names = photos.split("@#@");
						for(String name:names){
							if(name!=null&&!name.equals("")){
								File f = new File(MainActivity.FOLDER_PHOTO_PATH+"/"+name);
								File f_temp = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+name);
								if(!f.exists()){
									if(f_temp.exists()){
										f = f_temp;
									}else{
										f = null;
									}
								}
								if(f!=null){
									FileUnit.copyFile(f.getPath(), temp_html_res_dir.getPath()+"/"+name);
									sb.append("<img src=\"res/"+name+"\"/>");
								}
							}
						}
						// One break and rule after each diary, whatever its number of photos.
						sb.append("<br />");
						sb.append("<hr />");

					}
					sb.append("</body></html>");
					System.out.println(" html is "+sb.toString());
					// The whole page is built in memory and written to the file in one call once
					// all diaries have been added.
					FileUnit.saveFileFromBytes(sb.toString(), file.getPath());

					//第二步 转换成压缩包

					Date now = new Date(System.currentTimeMillis());
					// The zip is named 日记_ plus a yyyyMMdd_HHmmss timestamp. The staging folder is
					// packed into it and then deleted, leaving only the zip in the export folder.
					SimpleDateFormat sdf = new SimpleDateFormat("日记_yyyyMMdd_HHmmss");
					String date = sdf.format(now);
					htmlZipFileName = date+".zip";

					File zip = new File(Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/"+htmlZipFileName);
					if (zip.exists()) {
						FileUnit.DeleteFileOrFolder(zip);
					} else {
						try {
							zip.createNewFile();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					ZipHelper.zip(temp_html_dir.getPath(), zip.getPath());
					try {
						FileUnit.DeleteFileOrFolder(temp_html_dir);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// Success is sent only after zipping; any exception in the writing or zipping
					// steps sends -1 and stops the thread.
					pdf_handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					pdf_handler.sendEmptyMessage(-1);
					return ;
				}finally{
					if(out!=null){
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}



	/**
	 * filename is the current name including its suffix. The typed name gets suffix appended, so
	 * "trip" with ".zip" becomes "trip.zip" in the same folder. Cancelling keeps the file under
	 * its timestamped name.
	 */
	void showOutputChangeNameDialog(final String filename,final String suffix){
		final Dialog dialog = new Dialog(ExportActivity.this,R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_ouput_change_name);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		((TextView)dialog.findViewById(R.id.tv_msg)).setText("文件路径: 本地存储/爱日记导出/"+filename);
		final EditText et = (EditText)dialog.findViewById(R.id.et_name);
		dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					String path = Environment.getExternalStorageDirectory().getPath()+"/爱日记导出/";

					//要导出的文件的名字：
					String name = et.getText().toString();
					// Empty names, names already used in the export folder and a failed rename are
					// rejected, and the dialog stays open.
					if(!TextUnit.checkStringGood(name)){
						Toast.makeText(ExportActivity.this, "名称不能为空", Toast.LENGTH_LONG).show();
						return ;
					}
					File file = new File(path+name+suffix);
					if(file.exists()){
						Toast.makeText(ExportActivity.this, "文件名已存在", Toast.LENGTH_LONG).show();
						return ;
					}
					File rename = new File(path+filename);
					// renameTo reports failure by returning false instead of throwing, so the
					// result is checked here.
					if(!rename.renameTo(file)){
						Toast.makeText(ExportActivity.this, "重命名失败,请换个名称", Toast.LENGTH_LONG).show();
						return ;
					}
					Toast.makeText(ExportActivity.this, "导出成功", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the membership information when a non-member taps a diary export.
	 */
	void showOfficalVsercionInfo(){
		CommonHelper.showOfficalVsercionInfo(this);
	}

	/**
	 * The name of the latest text export. It is written by outputTXT's worker thread and read by
	 * txt_handler.
	 */
	String temp_text_diary_name = "";
}
