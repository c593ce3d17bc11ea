/*
 * Shows one stored diary entry read-only. It fetches the entry by id from the database, then fills
 * in the book name, date, title, joined tags, emoji-rendered content in the entry's colour and
 * size, weather, emotion, a paper background bitmap and a strip of downsampled photo thumbnails.
 * onCreate reads the id, an optional list index and a block flag from the intent, then calls
 * load() before loadPhotos(), because the photo strip splits the photos field of the entry that
 * load fetched. Long presses on the arrows walk DataManager.sharedList, recycling bitmaps and
 * reloading. Edit opens AddDiaryActivity for a result, and delete removes the row and its photo
 * files before finishing with RESULT_OK.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.emoji.FaceConversionUtil;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.BitmapUnit;
import com.tool.FileUnit;
import com.tool.TextUnit;
import com.ui.MyFrameLayout;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewDiaryActivity extends MyParentActivity  implements View.OnClickListener {

	/**
	 * Intent extra key for the diary id; a missing extra reads as -1, which makes onCreate call
	 * finish().
	 */
	public static final String ID = "id";
	int screenWidht;
	int diary_id;

	MyFrameLayout root_view;
	RelativeLayout guide_layout;
	DiaryInfo mDiaryInfo = new DiaryInfo();
	TextView tv_date,tv_weather,tv_emotion,tv_title,tv_tag,tv_book;
	PatchedTextView tv_content;
	ScrollView scrollerView;
	/**
	 * Kept current by the scroll listener, reset to 0 by load(), and passed to the editor so it
	 * can open at the same position.
	 */
	int scrollY;
	HorizontalScrollView hor_scrollView;
	LinearLayout ln_photos;					//image
	ImageView img_bg,img_swith_pre,img_swith_next;

	List<DiaryInfo> diaryInfos;			//当前list
	/**
	 * Stays -1 when the intent carries no "index" extra, and goToNext/goToPre then do nothing.
	 */
	int curIndex;						//当前的index
	/**
	 * When true, no list is taken from DataManager and no arrow listeners are installed, so
	 * switching entries is off.
	 */
	boolean isBlcokSwitch;

	private final int MY_PERMISSIONS_REQUEST_STORAGE = 10000;//获取文件读权限的请求码
	int curPhotoIndex = 0;
	/**
	 * Thumbnails decoded by getImage; they are recycled by recovery(), recoveryBitmaps() and the
	 * start of loadPhotos().
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Paths of the photo files actually found, in strip order; a thumbnail's tag minus one indexes
	 * into this list for the preview.
	 */
	List<String> photosPath = new ArrayList<String>();			//用于预览
	Bitmap bitmap_bg;

	/**
	 * isHaveMiss is set when any photo file is not found; isRemindRecovery makes the recovery hint
	 * toast appear at most once per activity instance.
	 */
	boolean isHaveMiss = false;
	boolean isRemindRecovery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_diary);
		guide_layout = (RelativeLayout)findViewById(R.id.guide_layout);
		TextView tv_tip_renew_vip = (TextView)findViewById(R.id.tv_tip_renew_vip);
		// The tip is shown only when the check returns 2, and hidden for any other value.
		if(CommonHelper.validateVIPForFeature(this) == 2) {
			tv_tip_renew_vip.setVisibility(View.VISIBLE);
		} else {
			tv_tip_renew_vip.setVisibility(View.GONE);
		}

		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidht = dm.widthPixels;
		diary_id = getIntent().getIntExtra(ID, -1);
		curIndex = getIntent().getIntExtra("index", -1);
		isBlcokSwitch = getIntent().getBooleanExtra("block", false);
		if(!isBlcokSwitch) {//不屏蔽则取集合
			diaryInfos = DataManager.sharedList;
		}
		// finish() does not return from onCreate, so the setup below still runs.
		if(diary_id < 0) {
			finish();
		}
		if(!isBlcokSwitch){
			img_swith_pre = (ImageView)findViewById(R.id.img_swith_pre);
			img_swith_pre.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					goToPre();
					// Returns false, so the long press is not reported as consumed.
					return false;
				}
			});
			img_swith_next = (ImageView)findViewById(R.id.img_swith_next);
			img_swith_next.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					goToNext();
					return  false;
				}
			});
		}
		img_bg = (ImageView)findViewById(R.id.img_bg);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);

		tv_weather = (TextView)findViewById(R.id.tv_weather);
		tv_emotion = (TextView)findViewById(R.id.tv_emotion);
		tv_tag = (TextView)findViewById(R.id.tv_tag);
		tv_book = (TextView)findViewById(R.id.tv_book);
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_content = (PatchedTextView)findViewById(R.id.tv_content);
		tv_title = (TextView)findViewById(R.id.tv_title);
		scrollerView = (ScrollView)findViewById(R.id.scrollerView);
		scrollerView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
			@Override
			public void onScrollChanged() {
				// Records the offset on every scroll so that the edit button can hand it to the
				// editor.
				scrollY = scrollerView.getScrollY();	//记录纵向滚动位置
			}
		});

		hor_scrollView = (HorizontalScrollView)findViewById(R.id.hor_scrollView);			//隐藏用
		ln_photos = (LinearLayout)findViewById(R.id.ln_photos);
		// Order matters: loadPhotos reads mDiaryInfo, which load() replaces with the fetched
		// entry.
		load();
		loadPhotos();

		SharedPreferences sp = this.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		// The guide overlay appears only on the first visit while the shared list holds more than
		// three entries; the flag is written at once and a tap hides the overlay.
		if(sp.getBoolean("_first_in_view_diary", true) && DataManager.sharedList != null && DataManager.sharedList.size() > 3){
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("_first_in_view_diary", false);
			edit.commit();
			guide_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guide_layout.setVisibility(View.GONE);
				}
			});
		} else {
			guide_layout.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the one matched in onOptionsItemSelected.
		menu.add(0, 2, 0, "分享");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId()== 2) {
			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
			share_intent.setType("image/*");//设置分享内容的类型

			share_intent.putExtra(Intent.EXTRA_TEXT, mDiaryInfo.getContent());
			// Photo names are joined with "@#@". Only the first name whose file exists is
			// attached, because of the break: for "a.jpg@#@b.jpg" with a.jpg absent, b.jpg is
			// shared.
			String[] paths = mDiaryInfo.getPhotos().split("@#@");
			for (int i = 0; i < paths.length; i++) {

				if(paths[i] != null && !paths[i].equals("")) {
					File file = new File(MainActivity.FOLDER_PHOTO_PATH+ "/" + paths[i]);

					if(file.exists()) {
						// 设置分享图片
						share_intent.putExtra(Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(this, "com.zenroro.idiary.provider",file));//通过FileProvider创建一个content类型的Uri
						break;
					}
				}
			}
			startActivity(Intent.createChooser(share_intent, "分享"));//设置分享列表的标题，并且每次都显示分享列表
		}


		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recovery();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on each resume, so a changed setting takes effect when the user returns to this
		// screen.
		if(Contants.isHideWeatherAndEmotion) {
			tv_weather.setVisibility(View.INVISIBLE);
			tv_emotion.setVisibility(View.INVISIBLE);
		} else {
			tv_weather.setVisibility(View.VISIBLE);
			tv_emotion.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Recycles the background and every live thumbnail, then empties both lists; used on destroy
	 * and before switching to another entry.
	 */
	void recovery() {
		//for the big images
		if(bitmap_bg != null && !bitmap_bg.isRecycled()) {
			bitmap_bg.recycle();
		}
		bitmap_bg = null;
		if(bitmaps.size() != 0) {
			for(int i =0; i < bitmaps.size();i++) {
				if(bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		bitmaps.clear();
		photosPath.clear();
		System.gc();
	}

	/**
	 * Removes the thumbnail views and recycles their bitmaps but leaves both lists filled;
	 * loadPhotos, called from onActivityResult, skips the recycled ones, clears the lists and
	 * rebuilds them.
	 */
	void recoveryBitmaps() {
		ln_photos.removeAllViews();
		if(bitmaps.size() != 0) {
			for(int i =0; i < bitmaps.size();i++) {
				if(bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		System.gc();
	}

	void load(){//加载条目
		// A new entry starts at the top, so the offset handed to the editor is reset.
		scrollY = 0;
		mDiaryInfo = DButil.getInstance(this).fetchDiaryByIdEntiy(diary_id);

		// The entry's type is used as the book id; when no book is found, the default label is
		// shown.
		BookInfo bookInfo = DButil.getInstance(this).fetchBookById(mDiaryInfo.getType());
		if(bookInfo == null) {
			tv_book.setText("默认");
		} else {
			tv_book.setText(bookInfo.getName());
		}
		tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(mDiaryInfo.getDate()));
		// An empty title hides the title view instead of leaving a blank line.
		if(!mDiaryInfo.getTitle().equals("")){
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(mDiaryInfo.getTitle());
		}else {
			tv_title.setVisibility(View.GONE);
		}

		if(mDiaryInfo.getTag() != null && !mDiaryInfo.getTag().equals("")) {
			String text = "";
			// Stored tags are joined with commas for display: "work@#@trip" becomes "work,trip".
			String[] tags = mDiaryInfo.getTag().split("@#@");
			for(int i = 0; i < tags.length; i ++) {
				text += tags[i];
				if(i != tags.length -1){
					text += ",";
				}
			}
			tv_tag.setText(text);
		} else {
			tv_tag.setText("标签");
		}

		// Emoji codes in the content are turned into image spans sized by this dimension.
		int faceSize = this.getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
				this, mDiaryInfo.getContent(), faceSize);
		tv_content.setText(spannableString);

		tv_weather.setText(mDiaryInfo.getWeather());

		// The colour falls back to the theme text colour. A value with '#' goes through
		// Color.parseColor, and any other value is read as a decimal ARGB int, so "-65536" gives
		// 0xFFFF0000, opaque red.
		int color = this.getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
		if(mDiaryInfo.getColor() != null && !mDiaryInfo.getColor().equals("")) {
			if(mDiaryInfo.getColor().contains("#")) {//如果是#颜色格式
				color = Color.parseColor(mDiaryInfo.getColor());
			} else {
				color = Integer.valueOf(mDiaryInfo.getColor());
			}
		}
		//字号为0或-1时使用默认字号
		if(mDiaryInfo.getText_size() != 0 && mDiaryInfo.getText_size() != -1) {
			// setTextSize(float) takes scaled pixels, so the stored size is in sp.
			tv_content.setTextSize(mDiaryInfo.getText_size());
		}

		// Only the title, date, content and tags take the entry colour; weather, emotion and book
		// keep their theme colour.
		tv_title.setTextColor(color);
		tv_date.setTextColor(color);
		tv_content.setTextColor(color);
		tv_tag.setTextColor(color);
		//设置背景

		if(mDiaryInfo.getPaper() != null && !mDiaryInfo.getPaper().equals("")) {
			//首先判断是否是数字，数字，说明是本地的背景，否则则是APP新加的资源图片
			String paper = mDiaryInfo.getPaper();
			// A numeric paper is an index into the older paper array; an index past its end, such
			// as 7 in a 5-item array, falls back to paper0.
			if(TextUnit.isInteger(paper)) {
				int paper_index = Integer.valueOf(paper);

				int[] paper_array = PaperHelper.getDeprecatedPaper();
				Log.v("v", "信纸是数字 ===== is " + paper_index);
				if(paper_index > paper_array.length -1) {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(this, R.drawable.paper0);
				} else {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(this, paper_array[paper_index]);
				}
			} else {
				Log.v("v", "信纸是字符 ===== is " + paper);
				//是新版本资源名
				int resId = this.getResources().getIdentifier(paper, "drawable", this.getPackageName());
				Log.v("v", "resId ===== " + resId);
				if(resId != 0) {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(this, resId);
				} else {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(this, R.drawable.paper0);
				}
			}
		}
		// With no paper set, bitmap_bg is null here on first load or after recovery(), which
		// clears the background image.
		img_bg.setImageBitmap(bitmap_bg);		//背景填充
		tv_emotion.setText(mDiaryInfo.getEmotion());
		// The emotion view is made visible unless the text is the placeholder "心情"; in that case
		// its visibility is left unchanged.
		if(mDiaryInfo.getEmotion() == null || !mDiaryInfo.getEmotion().equals("心情")){
			tv_emotion.setVisibility(View.VISIBLE);
		}

	}

	void loadPhotos() {

		// Rebuilds the strip from scratch: old views are removed, old bitmaps recycled and both
		// lists emptied before the split photos field is walked again.
		ln_photos.removeAllViews();
		if(bitmaps.size() != 0) {
			for(int i =0; i < bitmaps.size();i++) {
				if(bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		System.gc();
		bitmaps.clear();
		photosPath.clear();
		//重新加载数据
		String[] pics = mDiaryInfo.getPhotos().split("@#@");
		int count =0;
		for(int i = 0; i < pics.length; i ++) {
			if(pics[i] != null && !pics[i].equals("")) {
				// The tag carries the photo's position in photosPath plus one.
				ImageView img = getImage(pics[i],photosPath.size()+1);
				if(img != null) {
					count ++;
					ln_photos.addView(img);
				}
			}
		}
		//隐藏，可以防止一块白的状态，很突出
		if(count == 0) {
			hor_scrollView.setVisibility(View.GONE);
		} else {
			hor_scrollView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns a sized, clickable thumbnail, or null when decoding gives no bitmap. A found file is
	 * decoded at a quarter of each side (inSampleSize 4 turns 4000x3000 into 1000x750) and its
	 * path is recorded. A missing file shows the "miss" drawable, records no path and sets
	 * isHaveMiss.
	 */
	ImageView getImage(String path,int index) {
		File file = CommonHelper.findPhotoFile(path);
		Bitmap b =null;
		if(file != null) {
			try{
				FileInputStream inputStream = new FileInputStream(file);
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inSampleSize = 4;
				b = BitmapFactory.decodeStream(inputStream,null,ops);
				photosPath.add(file.getPath());
				inputStream.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
			isHaveMiss = true;
		}

		if(b != null) {

			ImageView img = new ImageView(this);
			img.setBackgroundResource(ThemeManager.DIARY_PIC_BG);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			int imgUnit = this.getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
			params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.diary_photo_gap);
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The longer side gets imgUnit and the other keeps the aspect ratio. With imgUnit 200,
			// a 1000x750 bitmap gives 200x150 and a 750x1000 one gives 150x200.
			if(b.getWidth() > b.getHeight()) {
				params.width = imgUnit;
				params.height = (int)(imgUnit /(b.getWidth() / (float)b.getHeight()));
			} else {
				params.height = imgUnit;
				params.width = (int)(imgUnit * (b.getWidth() / (float)b.getHeight()));
			}
			bitmaps.add(b);
			img.setImageBitmap(b);
			img.setTag(index);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isHaveMiss && !isRemindRecovery) {
						isRemindRecovery = true;
						Toast.makeText(ViewDiaryActivity.this, "miss的图片，可在云空间使用【找回缺失图片】功能尝试找回:)", Toast.LENGTH_LONG).show();
					}
					ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
					for(String path:photosPath) {
						PhotoModel model = new PhotoModel(path);
						photos.add(model);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("photos", photos);
					// The tag holds the list position plus one, so subtracting one gives the
					// preview start position.
					int position = (Integer)v.getTag() - 1;
					bundle.putInt("position", position);
					Intent intent = new Intent(ViewDiaryActivity.this, PhotoPreviewActivity.class);
					intent.putExtras(bundle);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//不使用切换动画
		            startActivity(intent);

				}
			});
			return img;

		}
		return null;
	}


	/**
	 * Decodes the photo at a position in the raw split array at full resolution, with no sampling;
	 * empty segments count toward the position, and a missing file yields the "miss" drawable.
	 */
	Bitmap getBitmap(int index) {
		String[] pics = mDiaryInfo.getPhotos().split("@#@");

		Bitmap bitmap = null;
		File file = CommonHelper.findPhotoFile(pics[index]);
		if(file != null) {
			 try {
				 FileInputStream inputStream = new FileInputStream(file);
				 BitmapFactory.Options ops = new BitmapFactory.Options();
				 bitmap = BitmapFactory.decodeStream(inputStream,null,ops);
				 inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.miss);

		}
		return bitmap;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back:{
				this.finish();
				break;
			}
			case R.id.btn_delete: {
				showDeleteDialog();
				break;
			}
			case R.id.btn_edit: {//编辑
				// Thumbnails are released while the editor is open; onActivityResult rebuilds them
				// whatever the result code.
				recoveryBitmaps();
				Intent data = new Intent(getApplicationContext(), AddDiaryActivity.class);
				data.putExtra(AddDiaryActivity.DIARY_ID, diary_id);
				data.putExtra(AddDiaryActivity.SCROLL_Y, scrollY);//存入最顶部的值
				// Request code 1; onActivityResult acts only on the result code.
				startActivityForResult(data, 1);
				break;
			}
			case R.id.btn_more: {//更多
				showMoreDialog();
				break;
			}
			default:
				break;
		}
	}

	//更多 更多弹出界面
	void showMoreDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_view_diary_more);
		dialog.setCanceledOnTouchOutside(true);

		View btn_copy = dialog.findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gets a handle to the clipboard service.
				ClipboardManager clipboard = (ClipboardManager)
						getSystemService(Context.CLIPBOARD_SERVICE);
				// Creates a new text clip to put on the clipboard
				ClipData clip = ClipData.newPlainText(null, mDiaryInfo.getContent());
				// Set the clipboard's primary clip.
				clipboard.setPrimaryClip(clip);
				Toast.makeText(ViewDiaryActivity.this, "文本内容已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});
		dialog.findViewById(R.id.btn_output).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exporting needs mounted external storage; otherwise a toast is shown and the
				// dialog stays open.
				String state = Environment.getExternalStorageState();
				//如果状态不是mounted，无法读写
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(ViewDiaryActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
					return ;
				}
				//存储卡数据操作
				if(PermissionHelper.getStoragePermisson(ViewDiaryActivity.this)) {
					String photoPath = Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/照片";
					new File(photoPath).mkdirs();

					int count = 0;
					String[] pics = mDiaryInfo.getPhotos().split("@#@");
					for(int j = 0;j  < pics.length; j ++) {
						if(pics[j] != null && !pics[j].equals("")){
							File file = CommonHelper.findPhotoFile(pics[j]);
							if(file != null) {
								// The name carries a timestamp to the second plus the segment
								// index, so photos exported in the same second get distinct names,
								// such as a suffix of _2 for the third segment.
								String path = photoPath + "/" + getPhotoFileName(j);
								FileUnit.copyFile(file.getPath(), path);
								count ++;
							}
						}
					}
					dialog.dismiss();
					if(count > 0) {
						CommonHelper.showMsgDialog(ViewDiaryActivity.this, "已导出至文件夹: 本地存储/爱日记导出/照片");
					} else {
						Toast.makeText(ViewDiaryActivity.this, "没有照片 无法导出", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		dialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, mDiaryInfo.getContent());
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "分享至"));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	//删除
	void showDeleteDialog() {
		CommonHelper.showMsgTwoDialogWithCallBack(this, "确定删除?此操作不可撤销", new MyCallBack.CallBack(){

			@Override
			public void callBack() {
				// The row is deleted first, then each named photo in both folders; File.delete
				// reports a missing file by returning false, not by throwing.
				DButil.getInstance(ViewDiaryActivity.this).deleteDiaryById(diary_id);
				String[] pics = mDiaryInfo.getPhotos().split("@#@");
				for(int i = 0; i < pics.length; i ++) {
					if(pics[i] != null && !pics[i].equals("")){
						try {
							(new File(MainActivity.FOLDER_PHOTO_PATH + "/" + pics[i])).delete();
							(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + pics[i])).delete();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				// RESULT_OK tells the calling screen that its list has changed.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful edit triggers a reload, and RESULT_OK is passed on to this screen's
		// caller as well.
		if(resultCode == Activity.RESULT_OK){
			load();
			setResult(Activity.RESULT_OK);
		}
		loadPhotos();
		super.onActivityResult(requestCode, resultCode, data);
	}


	void goToNext(){
		// Nothing happens without an index or a list; at the last entry a toast is shown instead.
		// The pre-increment moves curIndex before the id is read.
		if(curIndex != -1 && diaryInfos != null){
			if(curIndex < diaryInfos.size() -1 ){
				System.out.println(" 下一篇 +++++++++++++++++");
				diary_id = diaryInfos.get(++curIndex).getId();
				//fetch the new one;
				recovery();
				load();
				loadPhotos();

			} else {
				Toast.makeText(ViewDiaryActivity.this, "已是最后一篇", Toast.LENGTH_SHORT).show();
			}
		}

	}
	void goToPre() {
		// Mirrors goToNext: the pre-decrement moves curIndex back one, and at index 0 a toast is
		// shown instead.
		if(curIndex != -1 && diaryInfos != null){
			if(curIndex > 0 ){
				diary_id = diaryInfos.get(--curIndex).getId();
				//fetch the new one;
				recovery();
				load();
				loadPhotos();
			} else {
				Toast.makeText(ViewDiaryActivity.this, "已在第一篇", Toast.LENGTH_SHORT).show();

			}
		}

	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * The quoted 'IMG' in the pattern is literal text, followed by the current date and time, the
	 * index and ".jpg".
	 */
	private String getPhotoFileName(int index) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + "_" + index + ".jpg";
	}
}
