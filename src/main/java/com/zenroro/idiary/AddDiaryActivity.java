/*
 * Lets the user write a new diary entry or edit a stored one, and saves it through DButil.
 * onCreate chooses the mode from the DIARY_ID extra. Edit mode loads the stored row through
 * initEditMode. New-diary mode builds defaults from intent extras, SharedPreferences and DB
 * settings: book, draft text, paper, date and font. Dialogs then change shared fields
 * (cur_book_id, weather_str, emotion_str, tagsList, date, cur_color, text_size, cur_paper). The
 * photos list mirrors the thumbnail children of ln_photos in the same order. Save reads those
 * fields, writes photo bitmaps to files and ends in the shared handler, which recycles bitmaps,
 * clears the draft and finishes.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AddDiaryChooseBookListAdapter;
import com.adapter.OneTextViewAdpater;
import com.adapter.PaperAdapter;
import com.adapter.TagsAdpater;
import com.emoji.FaceController;
import com.emoji.FaceConversionUtil;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.sql.DButil;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.ColorPickerView;
import com.ui.ColorPickerView.OnColorChangedListener;
import com.ui.PerformEdit;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick dispatches on view id for every toolbar and header view that onCreate registers with
 * this activity as listener; the face button and the photo thumbnails use their own listeners.
 */
public class AddDiaryActivity extends MyParentActivity implements OnClickListener {
	/**
	 * Intent extra keys. SCROLL_Y is the content scroll offset used in edit mode. BOOK_ID and
	 * BOOKE_NAME preselect a book for a new diary, DATE_TIME presets its date, and DIARY_ID
	 * switches to edit mode.
	 */
	public static String SCROLL_Y="_scroll_y";
	public static String BOOK_ID="book_id";
	public static String BOOKE_NAME="book_name";
	FrameLayout root_view; 
	public static String DATE_TIME="date_time";
	public static String DIARY_ID = "idary_id";
	SharedPreferences sf;
	/**
	 * -1 marks a new diary. Save picks insert or update by its sign, and draft writes happen only
	 * while it is -1.
	 */
	int diary_id;
	/**
	 * Book used when nothing better is found. Edit mode and onCreate fall back to id 1 with the
	 * literal name when the book row is missing.
	 */
	int cur_book_id = 1;
	String cur_book_name="默认";
	Button btn_back, btn_save, btn_more, btn_undo, btn_redo,btn_show_input;
	TextView tv_book;
	EditText et_title;
	Button btn_weather, btn_emotion, btn_text_type, btn_paper,btn_show_face;
	TextView tv_tag;
	TextView tv_date;
	EditText et_content;
	LinearLayout ln_photos;
	ImageButton btn_add_photo;
	ImageView img_bg;
	DiaryInfo mDiaryInfo;
	/**
	 * Diary time in epoch milliseconds. It is shown through TextUnit and stored as is by insert
	 * and update.
	 */
	long date;
	HorizontalScrollView horizontalScrollView;
	/**
	 * Placeholder values saved when the user never opens the weather or emotion dialog;
	 * showEmotionDialog also restores emotion_str to this placeholder when the first grid entry is
	 * chosen.
	 */
	String weather_str = "晴";
	String emotion_str = "心情";
	TextView tv_emotion_line, tv_tag_line;
	/**
	 * Current tags in display order, capped at six by the tag dialogs. They are joined with "@#@"
	 * when saved and split back on load.
	 */
	ArrayList<String> tagsList = new ArrayList<String>();
	TagsAdpater tagsAdapter;
	OneTextViewAdpater customeEmotionsAdapter;
	OneTextViewAdpater deafultEmotionsAdapter;
	OneTextViewAdpater deafultWeathersAdapter;
	OneTextViewAdpater tagsCustomeAdapter;
	GridView gv_cus, tagsCustomeGridview;
	/**
	 * Text colour as an ARGB int, applied to date, title, content and tag views together and saved
	 * as its decimal string.
	 */
	int cur_color;
	int text_size = 16;
	LinearLayout ln_text_size;
	Button btn_one_paper_page, btn_two_paper_page, btn_three_paper_page;
	private File mCurrentPhotoFile;
	Dialog progress_dialog;
	FaceController mFaceController;
	int emotion_cheked_id;
	String cur_paper;// paper pic name, just record pic name , draw when use.
	PaperAdapter mPaperAdapter;
	PerformEdit mPerformEdit;
	/**
	 * First visible position of the paper grid, remembered so the next paper dialog opens scrolled
	 * to where the user last tapped.
	 */
	int last_scroller_index;
	/**
	 * Which of three paper sets the paper dialog shows for flag 1 (1, 2 or 3). It keeps its value
	 * across dialog openings for the life of the activity.
	 */
	int cur_paper_showing_index = 1;
	
	/**
	 * Request codes for camera capture and multi-photo picking. The content editor, emotion and
	 * tag screens use the literals 201, 301 and 302 instead.
	 */
	private final static int CAMERA_WITH_DATA = 3023;
	private static final int MUTI_PICK_PHOTO = 4000;

	private final int MY_PERMISSIONS_REQUEST_STORAGE = 10000;
	
	/**
	 * Kept in the same order as the thumbnail views at the front of ln_photos. Each MyPhoto is
	 * also set as its view's tag, so delete, move and rotate can go from a view to its entry.
	 */
	List<MyPhoto> photos = new ArrayList<AddDiaryActivity.MyPhoto>();
	
	/**
	 * Overwritten in onCreate with the real display size in pixels. Used as the bounds when
	 * decoding picked or captured photos.
	 */
	int screen_width=720 , screen_height=1280;
	
	/**
     * the total count of photos to add
     */
    int TOTAL_PHOTO_COUNT = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that inflated views
		// take its colours and drawables.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_diary);
		MyActivityManager.getInstance().pushOneActivity(this);
		sf = getSharedPreferences("sf_diary", MODE_PRIVATE);
	    root_view=(FrameLayout)findViewById(R.id.root_view);
	    img_bg = (ImageView) findViewById(R.id.img_bg);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// Scrolls the horizontal strip to its right end.
		horizontalScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
		diary_id = getIntent().getIntExtra(DIARY_ID, -1);
		// Display size in pixels, later passed to BitmapUnit.getBitmapFromFile so decoded photos
		// stay near screen size.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
	    screen_width= dm.widthPixels;
		screen_height =dm.heightPixels;
		//找到按钮控件
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_undo = (Button) findViewById(R.id.btn_undo);
		btn_redo = (Button) findViewById(R.id.btn_redo);
		
		//注册事件
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_undo.setOnClickListener(this);
		btn_redo.setOnClickListener(this);
		
		//2,日记本
		tv_book = (TextView) findViewById(R.id.tv_book);
		tv_book.setOnClickListener(this);
		
		// 3,标题
		et_title = (EditText) findViewById(R.id.et_title);
		
		// 4, 天气
		btn_weather = (Button) findViewById(R.id.btn_weather);
		btn_weather.setOnClickListener(this);
		
		
		// 5,心情
		btn_emotion = (Button) findViewById(R.id.btn_emotion);
		btn_emotion.setOnClickListener(this);
		
		// 6,标签
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_tag.setOnClickListener(this);
		
		// 7,日期
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
		
		//8,字体样式
		btn_text_type = (Button) findViewById(R.id.btn_text_type);
		btn_text_type.setOnClickListener(this);
		
		//9.便签
		btn_paper = (Button) findViewById(R.id.btn_paper);
		btn_paper.setOnClickListener(this);
		
		//10.show face
		btn_show_face = (Button) findViewById(R.id.btn_show_face);
		// mFaceController is null in popup input mode, but changeInputMode hides this button in
		// that mode, so the tap can only happen while a controller exists.
		btn_show_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFaceController.triggerShow();
			}
		});
		
		//10.show wordcount
		tv_words_count = (TextView) findViewById(R.id.tv_words_count);
		// The word counter starts hidden unless the "_show_words_count" preference is on; the more
		// dialog toggles it live.
		if(!sf.getBoolean("_show_words_count", false)){
			tv_words_count.setVisibility(View.GONE);
		}
		
		et_content = (EditText) findViewById(R.id.et_content);
		int mode=sf.getInt("_input_mode",1);//1 default mode , 2 弹窗
		// Must run after et_content and tv_words_count are found, because mode 1 attaches
		// mTextWatcher, which writes to both. It also runs before initEditMode, so loading stored
		// content into et_content already updates the word count.
		changeInputMode(mode);
		// Theme base colour, kept when a new diary has no saved font default or when an edited
		// diary has no stored colour.
		cur_color = getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
		
		// addPhotos
		ln_photos = (LinearLayout) findViewById(R.id.ln_photos);
		btn_add_photo = (ImageButton) findViewById(R.id.btn_add_photo);
		btn_add_photo.setOnClickListener(this);

		// Edit mode takes everything from the stored row. The else branch builds a fresh diary
		// from extras, preferences and settings.
		if (diary_id != -1) {// edit mode
			initEditMode();
		}else{
			if(sf.getBoolean("_autoshow_input", true)){
				if(mode==1){//default mode
					// Runs 300 ms later on the UI thread, after onCreate has returned, then
					// focuses the content field and forces the soft keyboard up.
					et_content.postDelayed(new Runnable() {
						public void run() {
							et_content.setFocusable(true);
							et_content.requestFocus();
							InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
						}
					}, 300);
				}else{//弹窗模式
					// In popup mode the editor screen opens at once with empty content and cursor
					// 0; its result (request 201) replaces et_content text in onActivityResult.
					Intent intent=new Intent(this,EditContentActivity.class);
					intent.putExtra("section_index", 0);
					intent.putExtra("text_size", text_size);
					intent.putExtra("content", "");
					startActivityForResult(intent, 201);
					overridePendingTransition(R.anim.editcontent_in, R.anim.translate_do_nothing);
				}
			}
			
			// An explicit BOOK_ID extra wins. Otherwise the long-press default from the book
			// dialog is used, with values of 0 or less mapped to book 1. If that book row no
			// longer exists, the id is kept but the fallback name is shown.
			int book_id=getIntent().getIntExtra(BOOK_ID, -1);
			String book_name=getIntent().getStringExtra(BOOKE_NAME);
			if(book_id!=-1){
				cur_book_id=book_id;
				cur_book_name=book_name;
			}else{
				int book_id_new=sf.getInt("_default_new_book", -1);
				if(book_id_new<=0){
					book_id_new=1;
				}
				BookInfo info=DButil.getInstance(this).fetchBookById(book_id_new);
				if(info==null){
					cur_book_id=book_id_new;
					cur_book_name="默认";
				}else{
					cur_book_id=book_id_new;
					cur_book_name=info.getName();
				}
			}
			tv_book.setText(cur_book_name);
			//草稿
			String draft=sf.getString("_draft", null);
			if(draft!=null){
				int face_size =getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this,draft,face_size);
				et_content.setText(spannableString);
			}
			
						
			int paper_index;
			// The first theme paper is the baseline; cur_paper keeps only the entry name after the
			// last '/', e.g. "pkg:drawable/name" becomes "name".
			Bitmap default_paper=BitmapUnit.getBitmapByResourceId(this, ThemeManager.FIRST_PAPER);
			String default_res_name=this.getResources().getResourceName(ThemeManager.FIRST_PAPER);
			cur_paper=default_res_name.substring(default_res_name.lastIndexOf("/")+1);
			//默认信纸再进行处理
			String init_paper = DButil.getInstance(this).findSettingValue("_key_deafult_paper");
			if(init_paper!=null){//
				if(TextUnit.isInteger(init_paper)){
					paper_index=Integer.valueOf(init_paper);
					int[] papers=PaperHelper.getDeprecatedPaper();
					Log.v("v", " 默认信纸 index "+paper_index);
					if(paper_index<=papers.length-1){
						default_paper=BitmapUnit.getBitmapByResourceId(this, papers[paper_index]);
						default_res_name=this.getResources().getResourceName(papers[paper_index]);
						cur_paper=default_res_name.substring(default_res_name.lastIndexOf("/")+1);
						Log.v("v", " 默认信纸 is  "+cur_paper);
					}
				}else{
					int res_id=getResources().getIdentifier(init_paper, "drawable", getPackageName());
					if(res_id!=0){
						default_paper=BitmapUnit.getBitmapByResourceId(this, res_id);
						cur_paper=init_paper;
						Log.v("v", " 默认信纸字符"+cur_paper);
					}
				}
			}
			img_bg.setImageBitmap(default_paper);

			// A positive DATE_TIME extra presets the date; a missing extra reads as -1, and any
			// value of 0 or less falls back to now.
			long given_date = getIntent().getLongExtra(DATE_TIME, -1);
			if (given_date > 0) {
				date = given_date;
			}else{
				date=System.currentTimeMillis();
			}
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(date));
			//字体默认样式。字符串(默认颜色：color Rgb   @#@ 字体大小)
			String font_str = DButil.getInstance(this).findSettingValue("_key_default_text_font");
			if(font_str==null)font_str = sf.getString("_default_text_font",null);
			if(TextUnit.checkStringGood(font_str)){
				try {
					String[] arr = font_str.split("@#@");
					int color = Integer.valueOf(arr[0]);
					int size = Integer.valueOf(arr[1]);

					cur_color=color;
					text_size=size;
					tv_date.setTextColor(cur_color);
					et_title.setTextColor(cur_color);
					et_content.setTextColor(cur_color);
					tv_tag.setTextColor(cur_color);
					et_content.setTextSize(text_size);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		// Runs after all text is loaded, so a new PerformEdit takes the loaded content as its undo
		// baseline.
		checkUndoRedo();
		// Applies the global flag Contants.isHideWeatherAndEmotion, which the more dialog can also
		// change.
		hideWeatherAndEmotion();

		// The static MainActivity flag chooses between the usual startup dialogs and a lock dialog
		// that cannot be cancelled. In the lock dialog the cancel button clears the flag and the
		// "diary_first_in" preference, and the ok button leaves the screen.
		if(!MainActivity.isFirstInVipRecovery){//not vip lock.
			CommonHelper.showDisscountDialog(this);
			//同意协议
			if(!sf.getBoolean("is_read_privacy_policy", false)){
				final Dialog d = new Dialog(this, R.style.theme_myDialog);
				d.setCanceledOnTouchOutside(true);
				d.setContentView(R.layout.dialog_agree_privacy_policy);
				d.show();
				Button btn_ok = (Button) d.findViewById(R.id.btn_ok);
				Button btn_no = (Button) d.findViewById(R.id.btn_no);
				btn_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						d.dismiss();
						SharedPreferences.Editor sfe = sf.edit();
						sfe.putBoolean("is_read_privacy_policy", true);
						sfe.commit();
					}
				});
				btn_no.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						d.dismiss();
						finish();
					}
				});
				d.findViewById(R.id.tv_read_policy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(getApplicationContext(), ContractActivity.class));
					}
				});
			}
		}else{//vip recovery lock.
			final Dialog dialog_relogin_unlock = new Dialog(this,R.style.theme_myDialog);
			dialog_relogin_unlock.setContentView(R.layout.dialog_vip_relogin_unlock);
			dialog_relogin_unlock.setCancelable(false);
			dialog_relogin_unlock.show();
			dialog_relogin_unlock.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MainActivity.isFirstInVipRecovery=false;
					SharedPreferences.Editor sfe = sf.edit();
					sfe.putBoolean("diary_first_in", false);
					sfe.commit();
					dialog_relogin_unlock.dismiss();
				}
			});
			dialog_relogin_unlock.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog_relogin_unlock.dismiss();
					finish();
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first tries to close the emoji panel. Only when there is no controller (popup mode)
		// or hideFaceView returns false does the press go on to the unsaved-content check.
		if(mFaceController==null||!mFaceController.hideFaceView()){
			handleBack();
		}
	}
	
	void handleBack(){
		// Only content and photos count as unsaved; the title alone does not. Confirming recycles
		// the bitmaps and, for a new diary, clears the draft before finishing.
		if(et_content.getText().toString().length()>0||photos.size()>0){//未保存内容
			CommonHelper.showMsgTwoDialogWithCallBack(AddDiaryActivity.this, "日记未保存,确定退出?", new MyCallBack.CallBack() {
				@Override
				public void callBack() {
					// Views are removed before their bitmaps are recycled, so no ImageView is left
					// holding a recycled bitmap.
					ln_photos.removeAllViews();
					for (MyPhoto mp : photos) {
						if (mp.bitmap != null && !mp.bitmap.isRecycled()) {
							mp.bitmap.recycle();
						}
					}
					SharedPreferences.Editor sfe = sf.edit();
					if (diary_id == -1) sfe.putString("_draft", "");// 草稿只属于新日记
					sfe.commit();
					finish();
				}
			});
		}else{//内容为空
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases thumbnail and unsaved photo bitmaps. The isRecycled check makes this harmless
		// after handleBack or the save handler has already recycled them.
		super.onDestroy();
		ln_photos.removeAllViews();
		for (MyPhoto mp : photos) {
			if (mp.bitmap != null && !mp.bitmap.isRecycled()) {
				mp.bitmap.recycle();
			}
		}
		photos.clear();
		System.gc();
	}

	/**
	 * Edit a exist diary , load diary info.
	 */
	void initEditMode() {
		// Loads the row for diary_id, then copies each column into the shared fields and views
		// that save will read back.
		mDiaryInfo = DButil.getInstance(this).fetchDiaryByIdEntiy(diary_id);
		
		// The diary's type column holds its book id; a deleted book falls back to book 1 with the
		// literal name.
		BookInfo info = DButil.getInstance(this).fetchBookById(mDiaryInfo.getType());
		if(info==null){
			cur_book_id=1;
			cur_book_name="默认";
		}else{
			cur_book_id=info.getId();
			cur_book_name=info.getName();
		}
		tv_book.setText(cur_book_name);
		
		date = mDiaryInfo.getDate();
		tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(mDiaryInfo.getDate()));
		et_title.setText(mDiaryInfo.getTitle());
		int face_size =getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
		//load emoji
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this,mDiaryInfo.getContent(),face_size);
		et_content.setText(spannableString);
		tv_words_count.setText(mDiaryInfo.getContent().length()+"字");
		// Tags are stored as "a@#@b@#@". split drops trailing empty strings, giving ["a","b"], so
		// tagsList gets both and the label reads "a,b" after the last comma is cut.
		if (mDiaryInfo.getTag() != null && !mDiaryInfo.getTag().equals("")) {
			String[] tags = mDiaryInfo.getTag().split("@#@");
			String tag_text="";
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] != null && !tags[i].equals("")) {
					tag_text = tag_text + tags[i] + ",";
					tagsList.add(tags[i]);
				}
			}
			tv_tag.setText(tag_text.substring(0, tag_text.length() - 1));
		} else {
			tv_tag.setText("标签");
		}
		weather_str = mDiaryInfo.getWeather();
		btn_weather.setText(weather_str);
		emotion_str = mDiaryInfo.getEmotion();
		btn_emotion.setText(emotion_str);

		// Colour is stored either as a "#RRGGBB" string or as a decimal ARGB int. For example
		// "#FF0000" goes through Color.parseColor and "-65536" through Integer.valueOf, and both
		// give opaque red.
		if (mDiaryInfo.getColor() != null && !mDiaryInfo.getColor().equals("")) {
			if (mDiaryInfo.getColor() != null && !mDiaryInfo.getColor().equals("")) {
				if(mDiaryInfo.getColor().contains("#")){
					cur_color = Color.parseColor(mDiaryInfo.getColor());
				}else{
					cur_color = Integer.valueOf(mDiaryInfo.getColor());
				}
			}
			tv_date.setTextColor(cur_color);
			et_title.setTextColor(cur_color);
			et_content.setTextColor(cur_color);
			tv_tag.setTextColor(cur_color);
		} else {
			cur_color = getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
		}

		// A stored size of 0 means none was saved, so the default 16 stays.
		if (mDiaryInfo.getText_size() != 0) {
			text_size = mDiaryInfo.getText_size();
		}
		et_content.setTextSize(text_size);
		try {
			// With auto-scroll on, the cursor goes to the end and the keyboard is forced up.
			// Otherwise the content is scrolled to the caller's SCROLL_Y offset. Both run 500 ms
			// later, and any exception here is ignored.
			if (sf.getBoolean("_auto_scroll_bottom", false)) {
				et_content.postDelayed(new Runnable() {
					public void run() {
						et_content.requestFocus();
						et_content.setSelection(et_content.getText().toString().length());
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
					}
				}, 500);
			} else {
				final int scroll_y = getIntent().getIntExtra(SCROLL_Y, 0);
				et_content.postDelayed(new Runnable() {
					public void run() {
						et_content.scrollTo(0, scroll_y);
					}
				}, 500);

			}
		} catch (Exception e) {

		}

		// Same paper resolution as for a new diary, but it reads the diary's own paper column: an
		// integer index into the deprecated array, or a drawable name.
		Bitmap default_paper = BitmapUnit.getBitmapByResourceId(this, ThemeManager.FIRST_PAPER);
		String default_res_name = this.getResources().getResourceName(ThemeManager.FIRST_PAPER);
		cur_paper = default_res_name.substring(default_res_name.lastIndexOf("/") + 1);
		String paper = mDiaryInfo.getPaper();
		if (paper != null && !paper.equals("")) {
			if (TextUnit.isInteger(paper)) {
				int paper_index = Integer.valueOf(paper);
				int[] papers = PaperHelper.getDeprecatedPaper();
				if (paper_index <= papers.length - 1) {
					default_paper = BitmapUnit.getBitmapByResourceId(this, papers[paper_index]);
					default_res_name = this.getResources().getResourceName(papers[paper_index]);
					cur_paper = default_res_name.substring(default_res_name.lastIndexOf("/") + 1);
					Log.v("V", "initEdit paper  是数字  Name is ==== "+cur_paper);
				}
			} else {
				int res_id = getResources().getIdentifier(paper, "drawable", getPackageName());
				if (res_id != 0) {
					default_paper = BitmapUnit.getBitmapByResourceId(this, res_id);
					cur_paper = paper;
					Log.v("V", "initEdit paper  是字符  Name is ==== "+cur_paper);
				}
			}
		}
		img_bg.setImageBitmap(default_paper);
		
		//photos
		loadPhotos();
	}
	
	
	/**
	 * Rebuilds the thumbnail strip from the "@#@"-joined file names, skipping empty names and
	 * names whose image cannot be decoded. The add button is appended only while there are fewer
	 * than TOTAL_PHOTO_COUNT children, so nine photos leave it out.
	 */
	void loadPhotos(){
		ln_photos.removeAllViews();
		String photos_str=mDiaryInfo.getPhotos();
		String[] names=photos_str.split("@#@");
			for(int i=0;i<names.length;i++){
				if(names[i]!=null&&!names[i].equals("")){
					ImageView img=getImage(names[i],i+1);
					if(img!=null){
						ln_photos.addView(img);
					}
				}
			}
		if(ln_photos.getChildCount()<TOTAL_PHOTO_COUNT){
			ln_photos.addView(btn_add_photo);
		}
	}
	
	/**
	 * Builds one thumbnail view and registers its MyPhoto in photos. A file found by
	 * CommonHelper.findPhotoFile is decoded at inSampleSize 4, which gives a quarter of the width
	 * and height, a sixteenth of the pixels. A missing file gets the placeholder drawable with
	 * isMiss set, so delete later leaves disk alone. A failed decode returns null and adds
	 * nothing.
	 */
	ImageView getImage(String photo_name,int index){
		File photo=CommonHelper.findPhotoFile(photo_name);
		Bitmap bitmap=null;
		FileInputStream fis;
		boolean is_miss=false;
		if(photo!=null){
			try {
				fis = new FileInputStream(photo);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize=4;
				bitmap=BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.miss);
			is_miss=true;
		}
		if(bitmap!=null){
			ImageView img=new ImageView(this);
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			int width=getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
			int margin_right=getResources().getDimensionPixelSize(R.dimen.diary_photo_gap);
			lp.rightMargin = margin_right;
			img.setLayoutParams(lp);
			img.setScaleType(ScaleType.FIT_CENTER);
			// The longer side is set to add_diary_photo_size and the other side keeps the aspect
			// ratio. With a size of 120, a 400x300 bitmap gets 120x90 and a 300x400 bitmap gets
			// 90x120.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				lp.width=width;
				lp.height=(int) (lp.width/(bitmap.getWidth()/(float)bitmap.getHeight()));
			}else{
				lp.height=width;
				lp.width=(int) (lp.height*(bitmap.getWidth()/(float)bitmap.getHeight()));
			}
			
			img.setImageBitmap(bitmap);
			img.setBackgroundResource(ThemeManager.DIARY_PIC_BG);
			// movePhoto finds a photo's view by its id, so each view gets an id of its own.
			img.setId(View.generateViewId());
			MyPhoto mp = new MyPhoto(bitmap, photo_name);
			mp.isMiss = is_miss;
			photos.add(mp);
			img.setTag(mp);
			img.setOnClickListener(new PhotoClick());
			return img;
		}
		return null;

	}
	
	/**
	 * Full-resolution decode used only by the photo viewer; a missing file yields the placeholder
	 * drawable instead.
	 */
	Bitmap getBitmap(String photo_name){
		File photo=CommonHelper.findPhotoFile(photo_name);
		Bitmap bm=null;
		FileInputStream fis;
		if(photo!=null){
			try {
				fis = new FileInputStream(photo);
				BitmapFactory.Options options = new BitmapFactory.Options();
				bm=BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			bm=BitmapFactory.decodeResource(getResources(), R.drawable.miss);
		}
		return bm;
	}
	/**
	 * Opens the per-photo menu. v is the tapped thumbnail, and its tag is the MyPhoto that view,
	 * delete, move and rotate act on.
	 */
	class PhotoClick implements View.OnClickListener{

		@Override
		public void onClick(final View v) {
			final Dialog d = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
			d.setContentView(R.layout.dialog_edit_diary_photo_operation);
			d.setCanceledOnTouchOutside(true);
			d.show();
			
			d.findViewById(R.id.btn_view).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Dialog dialog = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
					dialog.setContentView(R.layout.activity_view_photo);
					dialog.setCanceledOnTouchOutside(true);
					
					Window window = dialog.getWindow();
					window.getDecorView().setPadding(0, 0, 0, 0);
					WindowManager.LayoutParams layoutParams = window.getAttributes();
					layoutParams.width = LayoutParams.MATCH_PARENT;
					layoutParams.height = LayoutParams.MATCH_PARENT;
					window.setAttributes(layoutParams);
					
					// Saved photos are decoded again from disk at full size for viewing. Unsaved
					// ones (null name) show the in-memory bitmap, which for picked photos is
					// already screen-sized.
					MyPhoto mp = (MyPhoto) v.getTag();
					if (mp.name != null && !mp.name.equals(""))
						((ImageView) dialog.findViewById(R.id.img)).setImageBitmap(getBitmap(mp.name));
					else
						((ImageView) dialog.findViewById(R.id.img)).setImageBitmap(mp.bitmap);
					dialog.show();
				}
			});

			
			d.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonHelper.showMsgTwoDialogWithCallBack(AddDiaryActivity.this, "删除选中照片?(此操作无法撤销)",
							new MyCallBack.CallBack() {
								@Override
								public void callBack() {
									// The view and list entry are removed and the bitmap recycled
									// at once. For saved, non-placeholder photos the file is
									// deleted from both the photo folder and the temp folder
									// before the diary itself is saved. RESULT_OK then tells the
									// caller that something changed.
									ln_photos.removeView(v);
									MyPhoto mp = (MyPhoto) v.getTag();
									photos.remove(mp);
									mp.bitmap.recycle();
									if (mp.name != null && !mp.isMiss) {
										try {
											String name = mp.name;
											File file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + name);
											file.delete();
											file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + name);
											file.delete();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// A null lookup means the add button is not a child, which
									// happens at nine photos; one slot is now free, so the button
									// goes back at the end.
									if (ln_photos.findViewById(R.id.btn_add_photo) == null) {
										ln_photos.addView(btn_add_photo);
									}
									setResult(Activity.RESULT_OK);
									d.dismiss();
								}
							});
				}
			});

			d.findViewById(R.id.btn_move_pre).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Views get unique ids from View.generateViewId when created, which is what
					// lets movePhoto find this thumbnail among ln_photos children.
					movePhoto(-1, v.getId());
				}
			});

			d.findViewById(R.id.btn_move_next).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					movePhoto(1, v.getId());
				}
			});
			
			d.findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The menu closes first; rotation works on a separate full-size copy and
					// touches the thumbnail only if the user saves.
					d.dismiss();
					showRotatPhotoDialog((ImageView)v);
				}
			});
		
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			handleBack();
			break;
		case R.id.btn_save:
			// check() rejects an entry whose title and content are both empty. A negative diary_id
			// inserts a new row; any other value updates that row.
			if (check()) {
				if (diary_id < 0) {
					saveAddDiary();
				} else {
					saveEditDiary();
				}
			}
			break;
		case R.id.btn_more:
			// Closes the emoji panel so it does not stay open behind the settings dialog.
			if(mFaceController!=null){
				mFaceController.hideFaceView();
			}
			showMoreDialog();
			break;
		case R.id.tv_book: //选择日记本
			showChooseBookDialog();
		    break;
		case R.id.btn_emotion:
			showEmotionDialog();
			break;
		case R.id.tv_date:
			showDateDialog();
			break;
		case R.id.tv_tag:
			showTagDialog();
			break;
		case R.id.btn_weather:
			showWeatherDialog();
			break;
		case R.id.btn_text_type:
			showTypeFontDialog();
			break;
		case R.id.btn_paper:
			showPaperDialog();
			break;
		case R.id.btn_add_photo:
			// Flag 1 (the branch marked vip) always opens the picker. Other flags allow one photo:
			// ln_photos holding 2 children means one photo plus the add button, so a second add
			// shows the upsell instead. With no photos there is just the button, 1 child, and the
			// picker opens.
			int vip_flag=CommonHelper.validateVIPForFeature(AddDiaryActivity.this);
			if(vip_flag==1){//vip
				showPickPhotoDialog();
			}else if(vip_flag==2){//vip 过期
				if(ln_photos.getChildCount()==2){
					Toast.makeText(this, "会员已到期,续费会员专享添加9张图片 :)", Toast.LENGTH_LONG).show();
					showOfficalVsercionInfo();	
				}else{
					showPickPhotoDialog();
				}
			}else{//非会员
				if (ln_photos.getChildCount() == 2) {
					Toast.makeText(this, "亲,小爱会员可添加9张图片哦~", Toast.LENGTH_LONG).show();
					showOfficalVsercionInfo();
				} else {
					showPickPhotoDialog();
				}
			}
			break;
		case R.id.btn_undo:
			// Undo and redo act only in mode 1 and only if checkUndoRedo has created a
			// PerformEdit. In popup mode a toast is shown instead.
			if(sf.getInt("_input_mode", 1)==1){
				if (mPerformEdit != null)
					mPerformEdit.undo();
			}else{
				Toast.makeText(this, "请进入弹窗编辑模式", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_redo:
			if(sf.getInt("_input_mode", 1)==1){
				if (mPerformEdit != null)
					mPerformEdit.redo();	
			}else{
				Toast.makeText(this, "请进入弹窗编辑模式", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Title, content and tags are read on the UI thread. A worker thread then writes each photo
	 * bitmap to the temp folder and inserts the row. The handler finishes the screen on the main
	 * thread.
	 */
	void saveAddDiary(){
		progress_dialog =new ProgressDialog(this);
		progress_dialog.setCancelable(false);// 保存线程还在写图片，不能退出回收
			progress_dialog.show();
		final String title = et_title.getText().toString();
		final String content = et_content.getText().toString();
		final StringBuffer tag_sb = new StringBuffer();
		for (int i = 0; i < tagsList.size(); i++) {
			String s = tagsList.get(i);
			if (s != null && s != "null" && s != "") {
				tag_sb.append(s);
				// Every kept tag is followed by the separator, e.g. [a,b] gives "a@#@b@#@", which
				// initEditMode's split reads back as the same two tags.
				if (i != tagsList.size()) {
					tag_sb.append("@#@");
				}
			}
		}
		final String tag_str = tag_sb.toString();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String photos_names="";
				for(int i=0;i<photos.size();i++){
					MyPhoto mp=photos.get(i);
					// Each bitmap gets a new name from the current time to the millisecond, and
					// the returned name is what goes into the photos column.
					String photo_name=BitmapUnit.saveBitmapAsFile(mp.bitmap, MainActivity.FOLDER_IN_APP_TEMP_PATH, getDiaryPhotoName());
					photos_names+=photo_name+"@#@";
				}
				// The photos string ends with a separator, e.g. "x.jpg@#@y.jpg@#@". Paper is
				// stored as its entry name and colour as a decimal string.
				DButil.getInstance(AddDiaryActivity.this).insertDiary(cur_book_id, title, date,
				tag_str, weather_str, emotion_str, content, photos_names, String.valueOf(cur_paper), String.valueOf(cur_color),
				text_size);
				handler.sendEmptyMessage(1);	
			}
		}).start();
		
	}
	/**
	 * Created as a field on the UI thread, so messages from the save thread are handled on the
	 * main thread. Every message is treated the same. Both save paths send 1 to reach this
	 * dismiss, recycle, RESULT_OK, draft-clear and finish sequence.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(progress_dialog!=null&&progress_dialog.isShowing()){
				progress_dialog.dismiss();
			}
			ln_photos.removeAllViews();
			for (MyPhoto mp : photos) {
				if (mp.bitmap != null && !mp.bitmap.isRecycled()) {
					mp.bitmap.recycle();
				}
			}
			System.gc();
			setResult(Activity.RESULT_OK);
			SharedPreferences.Editor sfe = sf.edit();
			// Putting null removes the key, so the next new diary starts without a draft.
			// handleBack instead stores "", which onCreate still loads as empty text. Saving an
			// edited diary leaves the new diary's draft alone.
			if (diary_id == -1) sfe.putString("_draft", null);
			sfe.commit();
			finish();		
		};
	};

	/**
	 * Runs entirely on the UI thread and never creates progress_dialog, so the handler finds it
	 * null or not showing. Unchanged photos keep their file names. New photos get a fresh file.
	 * Rotated photos get a fresh file, and their old one is deleted from both folders.
	 */
	void saveEditDiary() {
		final String title = et_title.getText().toString();
		final String content = et_content.getText().toString();
		final StringBuffer tag_sb = new StringBuffer();
		String tag_str = null;
		for (int i = 0; i < tagsList.size(); i++) {
			String s = tagsList.get(i);
			if (s != null && s != "null" && s != "") {
				tag_sb.append(s);
				if (i != tagsList.size()) {
					tag_sb.append("@#@");
				}
			}
		}
		tag_str = tag_sb.toString();
		String photos_names="";
		for(int i=0;i<photos.size();i++){
			MyPhoto mp=photos.get(i);
			String photo_name=null;
			if(mp.name==null||mp.isChange){//new add or changed photo .
				photo_name=BitmapUnit.saveBitmapAsFile(mp.bitmap, MainActivity.FOLDER_IN_APP_TEMP_PATH, getDiaryPhotoName());	
				if(mp.isChange){ //if is change. need delete original file.(saved images or temp images.)
					try {
						if (mp.name != null) {
							String old_name = mp.name;
							File old_file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + old_name);
							old_file.delete();
							old_file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + old_name);
							old_file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else{
				photo_name=mp.name;
			}
			photos_names+=photo_name+"@#@";
		}
		DButil.getInstance(this).updateDiary(diary_id,cur_book_id, title, date,
				tag_str, weather_str, emotion_str, content, photos_names, String.valueOf(cur_paper),
				String.valueOf(cur_color), text_size);
		handler.sendEmptyMessage(1);
	}

	void showOfficalVsercionInfo() {
		CommonHelper.showOfficalVsercionInfo(AddDiaryActivity.this);
	}

	/**
	 * Only title and content count; a diary made of photos or tags alone is rejected with a toast.
	 */
	boolean check() {
		int title_len = et_title.getText().toString().length();
		int content_len = et_content.getText().toString().length();
		if (content_len == 0 && title_len == 0) {
			Toast.makeText(this, "写些什么吧~", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Preview labels of the currently open weather and emotion dialogs. Their dismiss listeners
	 * read these, so a grid tap only previews and the value is committed when the dialog closes.
	 */
	TextView temp_tv_weather;
	TextView temp_tv_emotion;

	/**
	 * Every dismissal, including a touch outside, commits whatever the preview label shows.
	 * Reopening starts from the current weather_str.
	 */
	void showWeatherDialog() {

		final Dialog d = new Dialog(this, R.style.theme_myDialog);
		d.setContentView(R.layout.dialog_weathers);
		d.setCanceledOnTouchOutside(true);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				weather_str = temp_tv_weather.getText().toString();
				btn_weather.setText(weather_str);
			}
		});
		d.show();
		
		temp_tv_weather = (TextView) d.findViewById(R.id.tv);
		temp_tv_weather.setText(weather_str);
		GridView gv = (GridView) d.findViewById(R.id.gv);
		ArrayList<String> array = new ArrayList<String>();
		array.add("晴");
		array.add("阴");
		array.add("雨");
		array.add("雪");
		array.add("雾");
		array.add("霾");
		array.add("多云");
		array.add("小雨");
		array.add("大雨");
		array.add("暴雨");
		array.add("小雪");
		array.add("大雪");
		array.add("暴雪");
		array.add("雨雪");
		array.add("雷暴");
		array.add("沙尘");
		array.add("冰雹");
		array.add("台风");
		deafultWeathersAdapter = new OneTextViewAdpater(this, array);
		gv.setAdapter(deafultWeathersAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String) deafultWeathersAdapter.getItem(position);
				temp_tv_weather.setText(s);
			}
		});

	}

	/**
	 * Flag 1 gets three paper sets switched by tab buttons. Other flags get the trial set and an
	 * upsell button. A tap applies a paper at once. A long press stores its entry name as the
	 * default paper setting, which new diaries resolve by name in onCreate.
	 */
	void showPaperDialog() {
		System.gc();
		final Dialog d = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
		d.setCanceledOnTouchOutside(true);
		d.setContentView(R.layout.dialog_change_paper);

		final LinearLayout lb_btns = (LinearLayout) d.findViewById(R.id.lb_btns);
		final Button btn_more_paper = (Button) d.findViewById(R.id.btn_more_paper);
		btn_one_paper_page = (Button) d.findViewById(R.id.btn_one);
		btn_two_paper_page = (Button) d.findViewById(R.id.btn_two);
		btn_three_paper_page = (Button) d.findViewById(R.id.btn_three);
		int vip_flag=CommonHelper.validateVIPForFeature(AddDiaryActivity.this);
		int[] papers=null;
		if(vip_flag==1){//vip
			switch (cur_paper_showing_index) {
			case 1:
				papers = PaperHelper.getPaperOldSchool();
				break;
			case 2:
				papers = PaperHelper.PAPER_CUTE;
				break;
			case 3:
				papers = PaperHelper.PAPER_SIMPLE;
				break;
			default:
				papers = PaperHelper.getPaperOldSchool();
				break;
			}
			lb_btns.setVisibility(View.VISIBLE);
			btn_more_paper.setVisibility(View.GONE);
			
		}else if(vip_flag==2){//vip 过期
			papers = PaperHelper.getPaperTrial();
			lb_btns.setVisibility(View.GONE);
			btn_more_paper.setVisibility(View.VISIBLE);
			Toast.makeText(this, "会员已过期,可在个人中心续费享受更多信纸~", Toast.LENGTH_LONG).show();
		}else{//无会员
			papers = PaperHelper.getPaperTrial();
			lb_btns.setVisibility(View.GONE);
			btn_more_paper.setVisibility(View.VISIBLE);
		}
		final GridView gridView = (GridView) d.findViewById(R.id.gridView);
		mPaperAdapter = new PaperAdapter(AddDiaryActivity.this, papers);
		gridView.setAdapter(mPaperAdapter);
		// Scrolls the new grid back to the position saved by the last tap.
		gridView.setSelection(last_scroller_index);
		
		gridView.setLongClickable(true);
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter exposes the resource id array it was built from, so a grid position
				// maps straight to a drawable id.
				int drawable_id = mPaperAdapter.getResources()[position];
				String full_name = getResources().getResourceName(drawable_id);
				String pic_name=full_name.substring(full_name.lastIndexOf("/")+1);
				DButil.getInstance(AddDiaryActivity.this).addOrUpdateValue("_key_deafult_paper", pic_name);
				Toast.makeText(AddDiaryActivity.this, "已设为默认信纸", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves the scroll position before switching paper, for the next time the dialog
				// opens.
				last_scroller_index=gridView.getFirstVisiblePosition();
				int drawable_id = mPaperAdapter.getResources()[position];
				String full_name = getResources().getResourceName(drawable_id);
				String pic_name=full_name.substring(full_name.lastIndexOf("/")+1);
				cur_paper = pic_name;
				Log.v("v", "======== pic_name is "+pic_name);
				Bitmap b = BitmapUnit.getBitmapByResourceId(AddDiaryActivity.this, drawable_id);
				img_bg.setImageBitmap(b);
				System.gc();
			}
		});

		btn_one_paper_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tabs rebuild the grid only when switching to a different set; tapping the active
				// tab does nothing.
				if(cur_paper_showing_index != 1){
					cur_paper_showing_index = 1;
					mPaperAdapter = new PaperAdapter(AddDiaryActivity.this,PaperHelper.getPaperOldSchool());
					gridView.setAdapter(mPaperAdapter);
				}
				
			}
		});

		btn_two_paper_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cur_paper_showing_index != 2){
					cur_paper_showing_index = 2;
					mPaperAdapter = new PaperAdapter(AddDiaryActivity.this,PaperHelper.PAPER_CUTE);
					gridView.setAdapter(mPaperAdapter);
				}
				
			}
		});

		btn_three_paper_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cur_paper_showing_index != 3){
					cur_paper_showing_index = 3;
					mPaperAdapter = new PaperAdapter(AddDiaryActivity.this,PaperHelper.PAPER_SIMPLE);
					gridView.setAdapter(mPaperAdapter);
				}
				
			}
		});

		btn_more_paper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AddDiaryActivity.this, "亲，小爱会员专享超过100张精美信纸哦~", Toast.LENGTH_LONG).show();
				d.dismiss();
				showOfficalVsercionInfo();
			}
		});

		// Releases the paper thumbnails through the adapter when the dialog closes and drops the
		// reference so the next dialog builds its own.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mPaperAdapter != null) {
					mPaperAdapter.recyle();
					mPaperAdapter = null;
				}
				System.gc();
			}
		});

		d.show();
	}
	
	TextView tv_words_count;
	void showTypeFontDialog() {
		final Dialog d = new Dialog(this, R.style.theme_myDialog);
		d.setCanceledOnTouchOutside(true);
		d.setContentView(R.layout.dialog_change_text_color);
		final ColorPickerView v = (ColorPickerView) d.findViewById(R.id.colorview);
		v.setmInitialColor(et_content.getTextColors().getDefaultColor());
		v.setmListener(new OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				et_content.setTextColor(color);
				et_title.setTextColor(color);
				tv_date.setTextColor(color);
				tv_tag.setTextColor(color);
				cur_color = color;
			}
		});
		
		Button btn_default_text_color = (Button) d.findViewById(R.id.btn_default_text_color);
		btn_default_text_color.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				cur_color=getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
				text_size=16;
				et_content.setTextColor(cur_color);
				et_content.setTextSize(16);
				et_title.setTextColor(cur_color);
				tv_date.setTextColor(cur_color);
				tv_tag.setTextColor(cur_color);
				v.setmInitialColor(et_content.getTextColors().getDefaultColor());
				DButil.getInstance(AddDiaryActivity.this).addOrUpdateValue("_key_default_text_font",cur_color+"@#@"+text_size);
				Toast.makeText(AddDiaryActivity.this, "已恢复原生字体样式", Toast.LENGTH_LONG).show();
				d.dismiss();
			}
		});
		
		Button btn_set_default = (Button) d.findViewById(R.id.btn_set_default);
		btn_set_default.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DButil.getInstance(AddDiaryActivity.this).addOrUpdateValue("_key_default_text_font", cur_color+"@#@"+text_size);
				Toast.makeText(AddDiaryActivity.this, "设置成功 新建日记时生效", Toast.LENGTH_LONG).show();
			}
		});
		ln_text_size = (LinearLayout) d.findViewById(R.id.ln_text_size);
		OnTextSizeClick mOnTextSizeClick = new OnTextSizeClick();
		Button btn_14 = (Button) d.findViewById(R.id.btn_14);
		Button btn_16 = (Button) d.findViewById(R.id.btn_16);
		Button btn_18 = (Button) d.findViewById(R.id.btn_18);
		Button btn_20 = (Button) d.findViewById(R.id.btn_20);
		Button btn_22 = (Button) d.findViewById(R.id.btn_22);
		btn_14.setOnClickListener(mOnTextSizeClick);
		btn_16.setOnClickListener(mOnTextSizeClick);
		btn_18.setOnClickListener(mOnTextSizeClick);
		btn_20.setOnClickListener(mOnTextSizeClick);
		btn_22.setOnClickListener(mOnTextSizeClick);
		System.out.println(" text_size : "+text_size);
		// Highlights the button matching the current size, and records that button as
		// ln_text_size's tag so OnTextSizeClick knows which highlight to clear.
		switch (text_size) {
		case 14:
			btn_14.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
			ln_text_size.setTag(btn_14);
			break;
		case 16:
			btn_16.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
			ln_text_size.setTag(btn_16);
			break;
		case 18:
			btn_18.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
			ln_text_size.setTag(btn_18);
			break;
		case 20:
			btn_20.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
			ln_text_size.setTag(btn_20);
			break;
		case 22:
			btn_22.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
			ln_text_size.setTag(btn_22);
			break;

		}

		d.show();
	}

	/**
	 * Each size button carries its size as a string tag, e.g. "18" gives 18. A click clears the
	 * previous highlight, moves the tag to this button and applies the size to the content only.
	 */
	class OnTextSizeClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			((Button) ln_text_size.getTag())
					.setBackgroundResource(ThemeManager.BTN_DIARY_NOR);
			ln_text_size.setTag(v);
			String s = (String) v.getTag();
			int i = Integer.parseInt(s);
			((Button) v).setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
			text_size = i;
			et_content.setTextSize(text_size);
		}
	}

	/**
	 * Edits tagsList in place through nested dialogs; the tag label is rebuilt only when this
	 * dialog is dismissed, as a comma list or the placeholder.
	 */
	void showTagDialog() {
		Dialog d = new Dialog(this, R.style.theme_myDialog);
		d.setContentView(R.layout.dialog_tags);
		d.setCanceledOnTouchOutside(true);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
		
				if (tagsList.size() > 0) {
					String s = "";
					for (int i = 0; i < tagsList.size(); i++) {
						String tag = tagsList.get(i);
						if (tag != null && !tag.equals("")) {
							s += tag + ",";
						}
					}
					
					tv_tag.setText(s.substring(0, s.length() - 1));
				} else {
					tv_tag.setText("标签");
				}
			}
		});
		d.show();
		

		tv_tag_line = (TextView) d.findViewById(R.id.tv_tag_line);
		
		tagsAdapter = new TagsAdpater(this, tagsList);
		final GridView tag_gv = (GridView) d.findViewById(R.id.gv);
		tag_gv.setAdapter(tagsAdapter);
		
		tag_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Dialog d = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
				d.setContentView(R.layout.dialog_tag_modify);
				d.setCanceledOnTouchOutside(true);
				final EditText et = (EditText) d.findViewById(R.id.et);
				// position is captured when the edit dialog opens; ok replaces the entry at that
				// index and delete removes it, then the grid is refreshed.
				et.setTag(position);
				et.setText(tagsList.get(position));
				d.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String word = et.getText().toString();
						if (word.length() == 0) {
							Toast.makeText(AddDiaryActivity.this, "不能为空", Toast.LENGTH_LONG).show();
						} else {
							d.dismiss();
							tagsList.remove(position);
							tagsList.add(position, word);
							tagsAdapter.notifyDataSetChanged();
						}
					}
				});

				d.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
						tagsList.remove(position);
						tagsAdapter.notifyDataSetChanged();
					}
				});
				d.show();
			}
		});
		

		d.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add dialog is refused once six tags exist; the custom-tag grid enforces the
				// same cap with >=.
				if (tagsList.size() == 6) {
					Toast.makeText(AddDiaryActivity.this, "最多6个标签", Toast.LENGTH_SHORT).show();
				} else {
					final Dialog d = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
					d.setContentView(R.layout.dialog_tag_add);
					d.setCanceledOnTouchOutside(true);
					final EditText et = (EditText) d.findViewById(R.id.et);
					d.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String word = et.getText().toString();
							if (word.length() == 0) {
								Toast.makeText(AddDiaryActivity.this, "不能为空",Toast.LENGTH_LONG).show();
							} else {
								d.dismiss();
								tagsList.add(word);
								tagsAdapter.notifyDataSetChanged();
							}
						}
					});
					d.show();
				}
			}
		});

		d.findViewById(R.id.btn_cus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Custom tags are managed in another screen; result 302 reloads the grid in
				// onActivityResult.
				startActivityForResult(new Intent(AddDiaryActivity.this, CustomeTagActivity.class), 302);
			}
		});
		// load custome tags
		tagsCustomeGridview = (GridView) d.findViewById(R.id.gv_cus);
		loadCustomeTags();
	}

	/**
	 * Reads the "_key_tags" setting as JSON shaped {"data":[{"name":...}]}. Any parse error is
	 * ignored and keeps the names read so far. With no names, the grid and its divider are hidden.
	 * It uses tv_tag_line and tagsCustomeGridview, which only showTagDialog assigns.
	 */
	void loadCustomeTags() {
		String tags_str = null;
		ArrayList<String> array = new ArrayList<String>();
		try {
			tags_str = DButil.getInstance(this).findSettingValue("_key_tags");
			if (tags_str != null) {
				JSONObject obj = new JSONObject(tags_str);
				JSONArray data = obj.getJSONArray("data");
				if (data != null) {
					int nums = data.length();
					JSONObject entry;
					String name;
					for (int i = 0; i < nums; i++) {
						entry = (JSONObject) data.get(i);
						name = entry.getString("name");
						array.add(name);
					}
				}
			}
		} catch (Exception e) {
		}
		if (array.size() > 0) {
			tagsCustomeGridview.setVisibility(View.VISIBLE);
			tv_tag_line.setVisibility(View.VISIBLE);
			tagsCustomeAdapter = new OneTextViewAdpater(this, array);
			tagsCustomeGridview.setAdapter(tagsCustomeAdapter);
			tagsCustomeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String word = (String) tagsCustomeAdapter.getItem(position);
					if (tagsList.size() >= 6) {
						Toast.makeText(AddDiaryActivity.this, "最多6个标签",
								Toast.LENGTH_SHORT).show();
					} else {
						tagsList.add(word);
						tagsAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			tagsCustomeGridview.setVisibility(View.GONE);
			tv_tag_line.setVisibility(View.GONE);
		}
	}
	
	void showChooseBookDialog(){
		try{
			// The keyboard is hidden first so it does not cover the book list.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		    if (imm.isActive()) { 
		     imm.hideSoftInputFromWindow(et_content.getApplicationWindowToken(),0); 
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		final Dialog dialog_choose_book = new Dialog(this,R.style.theme_myDialog);
		dialog_choose_book.setContentView(R.layout.dialog_diary_choose_book);
		dialog_choose_book.setCanceledOnTouchOutside(true);
		dialog_choose_book.show();
		
		final ListView lv=(ListView)dialog_choose_book.findViewById(R.id.lv);
		final List<BookInfo> books=DButil.getInstance(this).fetchAllBookEntiy();
		final AddDiaryChooseBookListAdapter adapter=new AddDiaryChooseBookListAdapter(this, books);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BookInfo book=(BookInfo) adapter.getItem(position);
				cur_book_id=book.getId();
				cur_book_name=book.getName();
				tv_book.setText(cur_book_name);
				dialog_choose_book.dismiss();
			}
		});
		
		// A long press selects the book and also saves its id as "_default_new_book", which
		// onCreate uses for later new diaries without a BOOK_ID extra.
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				BookInfo book=(BookInfo) adapter.getItem(position);
				int id2=book.getId();
				String name=book.getName();
				
				SharedPreferences.Editor sfe = sf.edit();
				sfe.putInt("_default_new_book", id2);	
				sfe.commit();
				
				Toast.makeText(AddDiaryActivity.this, "已将<"+name+">设为新建自动选中", Toast.LENGTH_LONG).show();
				cur_book_id=book.getId();
				cur_book_name=book.getName();
				tv_book.setText(cur_book_name);
				
				return true;
			}
		});
	}
	
	/**
	 * Every option writes its preference with commit as soon as it changes. Input mode, word
	 * count, undo/redo and weather/emotion visibility also take effect at once. Auto-show keyboard
	 * and scroll-to-bottom are only read when the screen opens.
	 */
	void showMoreDialog(){
		final Dialog more_dialog = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
		more_dialog.setContentView(R.layout.dialog_add_diary_more);
		more_dialog.setCanceledOnTouchOutside(true);
		//input mode
		int mode=sf.getInt("_input_mode", 1);
		if(mode==1){
			RadioButton rb_mode_default=(RadioButton)more_dialog.findViewById(R.id.rb_mode_default);
			rb_mode_default.setChecked(true);
		}else{
			RadioButton rb_mode_popup=(RadioButton)more_dialog.findViewById(R.id.rb_mode_popup);
			rb_mode_popup.setChecked(true);
		}
		RadioGroup mode_group=(RadioGroup)more_dialog.findViewById(R.id.mode_group);
		// Any change of the radio choice maps to mode 2 for the popup button and 1 otherwise,
		// applies it through changeInputMode and closes the dialog.
		mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int mode=1;
				if(checkedId==R.id.rb_mode_popup){
					mode=2;
				}
				SharedPreferences.Editor sfe = sf.edit();
				sfe.putInt("_input_mode", mode);	
				sfe.commit();
				changeInputMode(mode);
				Toast.makeText(AddDiaryActivity.this, "编辑模式 切换成功", Toast.LENGTH_LONG).show();
				more_dialog.dismiss();
				
			}
		});
		//word count
		CheckBox cb_show_words_count=(CheckBox)more_dialog.findViewById(R.id.cb_show_words_count);
		cb_show_words_count.setChecked(sf.getBoolean("_show_words_count", false));
		cb_show_words_count.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					tv_words_count.setVisibility(View.VISIBLE);
				}else{
					tv_words_count.setVisibility(View.GONE);
				}
				SharedPreferences.Editor sfe = sf.edit();
				sfe.putBoolean("_show_words_count", isChecked);	
				sfe.commit();
			}
		});
		
		//autoshow edittext input
		final CheckBox cb_autoshow_input=(CheckBox)more_dialog.findViewById(R.id.cb_autoshow_input);
		cb_autoshow_input.setChecked(sf.getBoolean("_autoshow_input", true));
		cb_autoshow_input.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor sfe = sf.edit();
					sfe.putBoolean("_autoshow_input", isChecked);
					sfe.commit();
			}
		});
		//show undo and redo buttons
		final CheckBox cb_show_redo_undo=(CheckBox)more_dialog.findViewById(R.id.cb_show_redo_undo);
		cb_show_redo_undo.setChecked(sf.getBoolean("_active_rendo_unod",false));
		cb_show_redo_undo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor sfe = sf.edit();
				sfe.putBoolean("_active_rendo_unod", isChecked);
				sfe.commit();
				checkUndoRedo();
			}
		});
		//hide weather and emotion next to date
		final CheckBox cb_hide_weather_emotion=(CheckBox)more_dialog.findViewById(R.id.cb_hide_weather_emotion);
		cb_hide_weather_emotion.setChecked(sf.getBoolean("_hide_weather_emotion",false));
		cb_hide_weather_emotion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor sfe = sf.edit();
				sfe.putBoolean("_hide_weather_emotion", isChecked);
				sfe.commit();
				// Also sets a static flag, so the choice holds for this process without reading
				// the preference again.
				Contants.isHideWeatherAndEmotion = isChecked;
				hideWeatherAndEmotion();
			}
		});
	
		//scroll content after enter content.
		CheckBox cb_atuo_bottom = (CheckBox)more_dialog.findViewById(R.id.cb_atuo_bottom);
		cb_atuo_bottom.setChecked(sf.getBoolean("_auto_scroll_bottom", false));
		cb_atuo_bottom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor sfe = sf.edit();
				sfe.putBoolean("_auto_scroll_bottom", isChecked);
				sfe.commit();
			}
		});
		
		more_dialog.findViewById(R.id.btn_scroll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more_dialog.dismiss();
				showContentScrollDialog();
			}
		});
		
		more_dialog.show();
	}
	//dialog to move the cursor to a chosen position in the content.
	void showContentScrollDialog(){
		final Dialog d = new Dialog(this, R.style.theme_myDialog);
		d.setContentView(R.layout.dialog_edit_scroll_content);
		d.setCanceledOnTouchOutside(true);
		d.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				int length=0;
				et_content.requestFocus();
				length=et_content.getText().toString().length();
				// The slider percent maps linearly to a cursor offset. For example 40 with 250
				// characters gives (int)(0.4*250) = 100. The ends 0 and 100 are set directly.
				if (temp_scroll_y == 0) {// first
					et_content.setSelection(0);
				} else if (temp_scroll_y == 100) {//last
					et_content.setSelection(length);
				} else {
					float f = temp_scroll_y / 100.0f;
					int offset =(int) (f * length);
					et_content.setSelection(offset);
				}
			}
		});
		final TextView tv = (TextView) d.findViewById(R.id.tv);
		tv.setText(temp_scroll_y+"%");
		final SeekBar sb=(SeekBar)d.findViewById(R.id.seekBar);
		sb.setProgress(temp_scroll_y);
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				temp_scroll_y=progress;
				tv.setText(temp_scroll_y+"%");
			}
		});
		d.show();
	}
	/**
	 * Last slider percent, kept across openings of the scroll dialog while the activity lives.
	 */
	int temp_scroll_y;
	
	void hideWeatherAndEmotion(){
		if(Contants.isHideWeatherAndEmotion){
			// INVISIBLE rather than GONE, so the buttons keep their space and the header layout
			// does not shift.
			btn_weather.setVisibility(View.INVISIBLE);
			btn_emotion.setVisibility(View.INVISIBLE);
		}else{
			btn_weather.setVisibility(View.VISIBLE);
			btn_emotion.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 修改编辑模式后生效..
	 * 
	 * @param mode 1 默认编辑模式, 2 是弹窗编辑模式
	 */
	void changeInputMode(int mode){
		// Mode 1 edits inline with the keyboard and emoji panel, attaches the draft-saving
		// watcher, and hides the panel when a touch lifts in the content. Mode 2 blocks the
		// keyboard and treats a short tap as a request to open the full-screen editor at the
		// cursor.
		if(mode==1){
			enableShowSoftInput(et_content);
			btn_show_face.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)btn_text_type.getLayoutParams();
			rlp.rightMargin=getResources().getDimensionPixelSize(R.dimen.text_type_rightmargin_big);
			btn_text_type.setLayoutParams(rlp);
			et_content.addTextChangedListener(mTextWatcher);
			// A fresh controller is built on the root view each time mode 1 is applied; mode 2
			// sets it to null, which onBackPressed and btn_more check for.
			mFaceController = new FaceController(this,findViewById(R.id.root_view));
			et_content.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						mFaceController.hideFaceView();
					}
					return false;
				}
			});
			btn_show_input=(Button)findViewById(R.id.btn_show_input);
			btn_show_input.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				 mFaceController.triggerShow();
				}
			});
		}else{
			mFaceController = null;
			disableShowSoftInput(et_content);
			btn_show_face.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)btn_text_type.getLayoutParams();
			rlp.rightMargin=getResources().getDimensionPixelSize(R.dimen.text_type_rightmargin_small);
			btn_text_type.setLayoutParams(rlp);
			et_content.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						first_down_y=event.getY();
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						// A lift within 32 px of the press counts as a tap; larger moves are
						// scrolls and do not open the editor. The 100 ms delay lets the tap move
						// the cursor before getSelectionStart is read.
						if(Math.abs(event.getY()-first_down_y)<=32){
							et_content.postDelayed(new Runnable() {
								public void run() {
									int start= et_content.getSelectionStart();
									Intent intent=new Intent(AddDiaryActivity.this,EditContentActivity.class);
									intent.putExtra("section_index", start);
									intent.putExtra("text_size", text_size);
									intent.putExtra("content", et_content.getText().toString());
									startActivityForResult(intent, 201);
									overridePendingTransition(R.anim.editcontent_in, R.anim.translate_do_nothing);
								}
							}, 100);
						}
					}
					// Returning false lets the EditText still handle the touch itself, which is
					// what positions the cursor.
					return false;
				}
			});
		}
	}
	/**
	 * Y of the last press in popup mode, compared on lift to tell taps from scrolls.
	 */
	float first_down_y;
	/**
	 * Check whether support undo and redo operatin.
	 */
	void checkUndoRedo(){
		// A new PerformEdit is created on each call, with the current text as baseline, so history
		// restarts whenever the option is switched on.
		if(sf.getBoolean("_active_rendo_unod",false)){
			btn_redo.setVisibility(View.VISIBLE);
			btn_undo.setVisibility(View.VISIBLE);
			mPerformEdit = new PerformEdit(et_content);
			mPerformEdit.setDefaultText(et_content.getText().toString());
		}else{
			btn_redo.setVisibility(View.GONE);
			btn_undo.setVisibility(View.GONE);
			mPerformEdit = null;
		}
	}
	
	/**
	 * Works like the weather dialog: grid taps only preview, and dismissal commits. The first
	 * built-in entry is saved as the placeholder, not as itself.
	 */
	void showEmotionDialog() {
		final Dialog d = new Dialog(this, R.style.theme_myDialog);
		d.setContentView(R.layout.dialog_emotions);
		d.setCanceledOnTouchOutside(true);

		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				String emotion = temp_tv_emotion.getText().toString();
				if (emotion.equals("无")) {
					emotion_str = "心情";
				} else {
					emotion_str = emotion;
				}
				btn_emotion.setText(emotion_str);
			}
		});
		d.show();

		temp_tv_emotion = (TextView) d.findViewById(R.id.tv);
		temp_tv_emotion.setText(emotion_str);
		tv_emotion_line = (TextView) d.findViewById(R.id.tv_emotion_line);

		GridView gv = (GridView) d.findViewById(R.id.gv);
		ArrayList<String> emotions = new ArrayList<String>();
		emotions.add("无");
		emotions.add("开心");
		emotions.add("甜蜜");
		emotions.add("难忘");
		emotions.add("愉悦");
		emotions.add("平静");
		emotions.add("生气");
		emotions.add("郁闷");
		emotions.add("伤心");
		deafultEmotionsAdapter = new OneTextViewAdpater(this, emotions);
		gv.setAdapter(deafultEmotionsAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String) deafultEmotionsAdapter.getItem(position);
				temp_tv_emotion.setText(s);
			}
		});
		
		d.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(AddDiaryActivity.this,CustomeEmotionActivity.class), 301);
			}
		});
		// load custome emotions
		gv_cus = (GridView) d.findViewById(R.id.gv_cus);
		loadCustomeEmotion();
	}

	/**
	 * Reads the "_key_emotions" setting in the same JSON shape as custom tags. It uses gv_cus and
	 * tv_emotion_line, which only showEmotionDialog assigns, and hides both when the list is
	 * empty.
	 */
	void loadCustomeEmotion() {
		String emotions_str = null;
		ArrayList<String> array = new ArrayList<String>();
		try {
			emotions_str = DButil.getInstance(this).findSettingValue("_key_emotions");
			if (emotions_str != null) {
				JSONObject obj = new JSONObject(emotions_str);
				JSONArray data = obj.getJSONArray("data");
				if (data != null) {
					int nums = data.length();
					JSONObject entry;
					String name;
					for (int i = 0; i < nums; i++) {
						entry = (JSONObject) data.get(i);
						name = entry.getString("name");
						array.add(name);
					}
				}
			}
		} catch (Exception e) {
		}
		if (array.size() > 0) {
			gv_cus.setVisibility(View.VISIBLE);
			tv_emotion_line.setVisibility(View.VISIBLE);
			customeEmotionsAdapter = new OneTextViewAdpater(this, array);
			gv_cus.setAdapter(customeEmotionsAdapter);
			gv_cus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					String s = (String) customeEmotionsAdapter.getItem(position);
					temp_tv_emotion.setText(s);
				}
			});
		} else {
			gv_cus.setVisibility(View.GONE);
			tv_emotion_line.setVisibility(View.GONE);
		}
	}

	void showDateDialog() {
		Calendar c = Calendar.getInstance();
		// The picker starts at the current diary time; its callback replaces date and refreshes
		// the label.
		c.setTimeInMillis(date);
		CommonHelper.showDateTimePikcer(this, c, new MyCallBack.MyCallBackLong() {
			@Override
			public void callBacklong(long l) {
				date = l;
				tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(date));
			}
		});
	}

	/**
	 * 302 tag 301 emotion 201 edit content section ok
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any cancelled result is ignored, so a cancelled camera or picker adds nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == 301) {// emotions
			loadCustomeEmotion();
			return;
		}
		if (requestCode == 302) {
			loadCustomeTags();
			return;
		}
		// The editor screen returns the full text and a cursor position under the "section" extra.
		// The text is converted to emoji spans again, and a missing position puts the cursor at 0.
		if(requestCode==201){
			String content=intent.getStringExtra("content");
			int face_size =getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this,content,face_size);
			et_content.setText(spannableString);
			tv_words_count.setText(content.length()+"字");
			int section_index = intent.getIntExtra("section", 0);
			et_content.setSelection(section_index);
			return;
		}
		
		if(requestCode==MUTI_PICK_PHOTO){
			// Each picked file is decoded no larger than the screen; a file that cannot be decoded
			// is skipped with a toast and the rest are still added.
			if(intent!=null&&intent.getExtras()!=null){
				@SuppressWarnings("unchecked")
				List<PhotoModel> photos=(List<PhotoModel>) intent.getExtras().getSerializable("photos");
				if(photos!=null&&!photos.isEmpty()){
					
					File tempF;
					Bitmap bm=null;
					for(PhotoModel p:photos){
						tempF=new File(p.getOriginalPath());
						if(tempF.exists()){
							bm=BitmapUnit.getBitmapFromFile(tempF.getPath(), screen_width, screen_height);
							if(bm==null){
								Toast.makeText(this, "图片太大了，请重新", Toast.LENGTH_LONG).show();
								continue;
							}
							addImageViewAfterPick(bm);
						}
					}
				}
			}
			return;
		}

		Bitmap bitmap=null;
		// The capture was written to the cache file; once decoded, the bitmap is held in memory
		// and the file deleted, because save writes a new file under its own name.
		if(requestCode==CAMERA_WITH_DATA){
			if(mCurrentPhotoFile==null||mCurrentPhotoFile.getPath()==null){
				Toast.makeText(this, "添加图片错误，请重试", Toast.LENGTH_LONG).show();
				return;
			}
			bitmap=BitmapUnit.getBitmapFromFile(mCurrentPhotoFile.getPath(), screen_width, screen_height);
			if(bitmap==null){
				Toast.makeText(this, "图片太大了，请重新", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				mCurrentPhotoFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
		
		addImageViewAfterPick(bitmap);
		
	}
	
	/**
	 * Adds an unsaved photo: a null name makes both save paths write it to a new file. The add
	 * button is moved to the end. For example, 8 photos plus the button is 9 children; removing
	 * the button and adding the photo leaves 9, and 9 < 9 is false, so the button is left out.
	 */
	void addImageViewAfterPick(Bitmap bitmap){
		MyPhoto mp = new MyPhoto(bitmap, null);
		photos.add(mp);
		ImageView img = new ImageView(this);
		img.setTag(mp);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int width = getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
		int margin_right = getResources().getDimensionPixelSize(R.dimen.diary_photo_gap);
		lp.rightMargin = margin_right;
		img.setLayoutParams(lp);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		img.setBackgroundResource(ThemeManager.DIARY_PIC_BG);
		img.setImageBitmap(bitmap);
		img.setId(View.generateViewId());
		int width2 = bitmap.getWidth();
		int height2 = bitmap.getHeight();
		if (width2 > height2) {
			lp.width = width;
			lp.height = (int) (lp.width / (width2 / (float) height2));
		} else {
			lp.height = width;
			lp.width = (int) (lp.height * (width2 / (float) height2));
		}
		img.setOnClickListener(new PhotoClick());
		ln_photos.removeView(btn_add_photo);
		ln_photos.addView(img);
		if (ln_photos.getChildCount() < TOTAL_PHOTO_COUNT) {
			ln_photos.addView(btn_add_photo);
		}
	}
	
	void showPickPhotoDialog(){
		 final Dialog d=new Dialog(this, R.style.theme_myDialog);
		 d.setContentView(R.layout.dialog_add_photo);
		 d.setCanceledOnTouchOutside(true);
		 d.findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// The permission helper must return true now; otherwise nothing happens on this
				// tap.
				if(PermissionHelper.getStorageAndCameraPermisson(AddDiaryActivity.this)){
					doTakePhoto();
				}
			}
		});
		 
		 d.findViewById(R.id.btn_photo_album).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if(PermissionHelper.getStoragePermisson(AddDiaryActivity.this)){
					// Flag 1 allows 1 + (9 - children), which equals the free slots because the
					// add button is one child. For example, 3 photos plus the button give 1 + 5 =
					// 6 = 9 - 3. Other flags allow 1.
					int max_copies = 1; // default 1 is free . when vip 1+9
					int vip_flag = CommonHelper.validateVIPForFeature(AddDiaryActivity.this);
					if (vip_flag == 1) {// vip
						max_copies += (TOTAL_PHOTO_COUNT - ln_photos.getChildCount());
					}
					Intent intent=new Intent(AddDiaryActivity.this, PhotoSelectorActivity.class);
					intent.putExtra("key_max", max_copies);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, MUTI_PICK_PHOTO);
				}
			}
		});
		 
		 d.show();
	}
	
	/**
	 * Asks the media scanner to rescan the public DCIM and Pictures directories, with no MIME
	 * types and no callback.
	 */
	void updateGallery() {
		MediaScannerConnection.scanFile(this, new String[] {
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() }, null,
				null);
	}
	
	
	void movePhoto(int move_step,int view_id){
		// Only the photo views, which come before the add button (hidden at nine photos), are
		// searched. Indexes into ln_photos and into photos are used interchangeably, which only
		// holds while both lists keep the photos in the same order. If no child matches view_id,
		// now_index stays 0.
		int len=photos.size();
		int now_index=0;
		for(int i=0;i<len;i++){
			if(ln_photos.getChildAt(i).getId()==view_id){
				now_index=i;
				break;
			}
		}
		
		if(move_step==1){
			if(now_index==len-1){
				Toast.makeText(this, "已在最后 无法移动", Toast.LENGTH_SHORT).show();
			}else{
				View v=ln_photos.getChildAt(now_index);
				ln_photos.removeViewAt(now_index);
				// Example: now_index 2 moves the view and the list entry to index 3, and the toast
				// shows the 1-based position now_index+2 = 4.
				ln_photos.addView(v, now_index+1);
				MyPhoto mp=photos.get(now_index);
				photos.remove(now_index);
				photos.add(now_index+1, mp);
				Toast.makeText(this, "已移动至第"+(now_index+2)+"张", Toast.LENGTH_SHORT).show();
			}
		}else{//-1
			if(now_index==0){
				Toast.makeText(this, "已在最前 无法移动", Toast.LENGTH_SHORT).show();
			}else{
				View v=ln_photos.getChildAt(now_index);
				ln_photos.removeViewAt(now_index);
				// Moving back from now_index 2 lands at index 1, and the toast's now_index equals
				// the new 1-based position 2.
				ln_photos.addView(v, now_index-1);
				MyPhoto mp=photos.get(now_index);
				photos.remove(now_index);
				photos.add(now_index-1, mp);
				Toast.makeText(this, "已移动至第"+(now_index)+"张", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	Bitmap temp_rotate_bitmap;
	ImageView rotate_imageView;
	
	/**
	 * Rotation works on a separate bitmap: a saved photo is decoded again at full size from disk,
	 * and an unsaved one is copied. Closing without save leaves MyPhoto unchanged.
	 */
	void showRotatPhotoDialog(final ImageView imageView){
		final MyPhoto mp = (MyPhoto) imageView.getTag();
		File photo_file = CommonHelper.findPhotoFile(mp.name);
		if (photo_file != null) {
			try {
				FileInputStream fis = new FileInputStream(photo_file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				temp_rotate_bitmap = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mp.bitmap == null) {
				return;
			}
				temp_rotate_bitmap = mp.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		
		
		
		final Dialog d = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
		d.setContentView(R.layout.dialog_rotate_photo);
		d.show();
		
		Window window = d.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		
		rotate_imageView = (ImageView) d.findViewById(R.id.img_rotate);
		rotate_imageView.setImageBitmap(temp_rotate_bitmap);
		
		d.findViewById(R.id.btn_save_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				try {
					mp.bitmap.recycle();
					mp.bitmap=null;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// isChange makes saveEditDiary write this bitmap to a new file and delete the old
				// one. The thumbnail is resized for the new aspect, e.g. a 400x300 image rotated
				// once becomes 90x120 at size 120.
				mp.isChange = true;
				mp.bitmap = temp_rotate_bitmap;
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) imageView.getLayoutParams();
				int width = getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
				int width2 = temp_rotate_bitmap.getWidth();
				int height2 = temp_rotate_bitmap.getHeight();
				if (width2 > height2) {
					lp.width = width;
					lp.height = (int) (lp.width / (width2 / (float) height2));
				} else {
					lp.height = width;
					lp.width = (int) (lp.height * (width2 / (float) height2));
				}
				imageView.setImageBitmap(temp_rotate_bitmap);
				
			}
		});
		
		d.findViewById(R.id.btn_rotate_shun).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// Each press rotates the current bitmap a further 90 degrees clockwise, swapping
				// width and height, e.g. 400x300 becomes 300x400.
				matrix.postRotate(90);
				temp_rotate_bitmap = Bitmap.createBitmap(temp_rotate_bitmap, 0, 0, temp_rotate_bitmap.getWidth(),
						temp_rotate_bitmap.getHeight(), matrix, true);
				rotate_imageView.setImageBitmap(temp_rotate_bitmap);
			}
		});
		
		d.findViewById(R.id.btn_rotate_ni).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// The mirror of the clockwise button; four presses in either direction return to
				// the start orientation.
				matrix.postRotate(-90);
				temp_rotate_bitmap = Bitmap.createBitmap(temp_rotate_bitmap, 0, 0, temp_rotate_bitmap.getWidth(),
						temp_rotate_bitmap.getHeight(), matrix, true);
				rotate_imageView.setImageBitmap(temp_rotate_bitmap);
			}
		});
		
	}

	/**
	 * take a photo .
	 */
	protected void doTakePhoto() {
		try {
			// The camera app writes into a cache-folder file shared through a FileProvider content
			// URI. mCurrentPhotoFile keeps the path for onActivityResult.
			mCurrentPhotoFile = new File(MainActivity.FOLDER_CACHE_PATH, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddDiaryActivity.this, "com.zenroro.idiary.provider", mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到拍照应用", Toast.LENGTH_LONG).show();
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Quoted IMG literal, then date and seconds-precision time, then ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	private String getDiaryPhotoName(){
		Date date = new Date(System.currentTimeMillis());
		// Millisecond precision, so photos saved in one loop get different names unless two fall
		// in the same millisecond.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * help methods to disbale and enable edittext show system keyboard when
	 * focus of edittext.
	 * 
	 * @param editText
	 */
	public void disableShowSoftInput(EditText editText) {
		// Old platforms block input by setting TYPE_NULL. Newer ones call one of two hidden setter
		// names by reflection, and each failure is ignored, so a device with neither keeps its
		// default behaviour.
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
			}

			try {
				Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
			}
		}
	}

	public void enableShowSoftInput(EditText editText) {

		// Reverses disableShowSoftInput the same way, so switching back to mode 1 lets the
		// keyboard appear on focus again.
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			try {
				Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, true);
			} catch (Exception e) {
			}

			try {
				Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, true);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Attached only in mode 1. After every change it commits the draft for a new diary and updates
	 * the counter with the String length of the content.
	 */
	TextWatcher mTextWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//save draft if this has modified, for a new diary only.
			SharedPreferences.Editor sfe = sf.edit();
			if (diary_id == -1) sfe.putString("_draft", s.toString());
			sfe.commit();
			tv_words_count.setText(s.toString().length()+"字");
		}
	};
	
	/**
	 * One photo in the strip. bitmap is what is shown and saved. name is the stored file name, or
	 * null until the first save. isChange is set after a saved rotation. isMiss marks the
	 * placeholder for a missing file, whose delete must not touch disk.
	 */
	class MyPhoto {
		Bitmap bitmap;
		String name;
		boolean isChange = false;
		boolean isMiss ;
		public MyPhoto(Bitmap bitmap, String name) {
			this.bitmap = bitmap;
			this.name = name;
		}
	}
}
