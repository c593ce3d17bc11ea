/*
 * Hosts the diary app's home screen. It is a swipeable pager of modules, chosen and ordered by a
 * saved layout, with a sliding side menu for books, calendar, memorial days, search, accounts,
 * lock settings, personal info, theme and the cloud space. Launch work in onCreate reads the
 * preferences in sf, builds the pager through decodeCustomeStr and generateHome, and decides which
 * first-run or reminder dialogs to show. Results from child screens and callbacks from modules
 * arrive in onActivityResult or handleRequestCode, which refresh every module and may start an
 * automatic backup. Network and cloud work runs on plain worker threads that report integer codes
 * to Handler fields created on the main thread; those handlers update dialogs, preferences,
 * notifications and the static flags isVip, isAutoBackuping and isFirstInVipRecovery that the rest
 * of the class reads.
 */
package com.zenroro.idiary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CustomeAddModuleListAdapter;
import com.adapter.CustomeListAdapter;
import com.adapter.ViewPagerAdapter;
import com.emoji.FaceConversionUtil;
import com.lorvivan.CustomeItem;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.zenroro.idiary.HomeWatcher.OnHomePressedListener;
import com.zenroro.idiary.MyCallBack.CallBack;
import com.zenroro.idiary.MyModule.MODE;
import com.zenroro.idiary.MyModule.TYPE;
import com.net.MyNetworkUnit;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sql.DButil;
import com.tool.EnUtils;
import com.tool.FileUnit;
import com.tool.MyCouldUnit;
import com.tool.NetTool;
import com.tool.TextUnit;
import com.ui.RotateAnimation;
import com.ui.UnlockView;
import com.ui.dragsortlistview.DragSortListView;
import com.ui.dragsortlistview.DragSortListView.DragListener;
import com.ui.dragsortlistview.DragSortListView.RemoveListener;
import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.ui.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgent.EScenarioType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends MyParentActivity implements OnClickListener,OnPageChangeListener {
	
	/**
	 * Each storage folder is built once, when the class loads, by appending a fixed subpath under
	 * the external storage root; all of them sit inside the same iDiary folder.
	 */
	public static final String FOLDER_PATH = Environment.getExternalStorageDirectory().getPath() + "/iDiary";
	public static final String FOLDER_TEMP_PATH =  Environment.getExternalStorageDirectory().getPath() + "/iDiary/temp";
	public static final String FOLDER_PHOTO_PATH =  Environment.getExternalStorageDirectory().getPath() + "/iDiary/photo";
	public static final String FOLDER_COVER_PATH =  Environment.getExternalStorageDirectory().getPath() + "/iDiary/cover";
	public static final String FOLDER_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()  + "/iDiary/cache";
	public static final String FOLDER_ACCOUNT_PIC_PATH =  Environment.getExternalStorageDirectory().getPath() + "/iDiary/accountPics";
	/**
	 * Not final: onCreate sets it to the app's private files directory, so it stays null until the
	 * first onCreate. startAutoBackup copies the database into it, and the missing-photo check
	 * looks in it.
	 */
	public static String FOLDER_IN_APP_TEMP_PATH ;
	/**
	 * SF_NAME holds account, session, VIP and backup state (read through sf). SF_SETTNG_NAME holds
	 * the lock settings read through sf_setting, under the keys "lock", "nine_password" and
	 * "num_password".
	 */
	public static final String SF_NAME = "sf_diary";
	public static final String SF_SETTNG_NAME = "sf_setting";
	public static final String SF_KEY_BACKUP_DATA = "backup_data"; // 备份
	public static final String SF_KEY_COULD_BACKUP_PER = "_could_backup_per"; // 自动备份/多少次了
	public static final String SF_KEY_USE_HIVE_FOR_BACKUP = "_use_hive_for_backup"; // 是否使用流量备份
	public static final String SF_KEY_USER_NAME = "_user_name";
	public static final String SF_KEY_PWD = "_pwd";
	public static final String SF_KEY_NICK = "_nick";
	public static final String SF_KEY_DIARY_COVER = "diary_cover";
	public static final String SF_KEY_DIARY_TITLE = "diary_title";
	public static final String SF_KEY_EXPAND_ID_LIST = "_expand_book_id_list"; // 书本展开列表
	public static final String SF_KEY_VIEW_WEL = "_view_welcome";
	/**
	 * SF_KEY_VIP_VAILD is a legacy int validity. SF_KEY_VIP_NEW_VAILD is a long in seconds, and
	 * every comparison here multiplies it by 1000 before checking it against
	 * System.currentTimeMillis().
	 */
	public static final String SF_KEY_VIP_VAILD = "_v_vaild";
	public static final String SF_KEY_VIP_NEW_VAILD = "_v_new_vaild";
	public static final String SF_KEY_VIP = "_vip";
	public static final String SF_KEY_PROBATION = "_probation";
	public static final String SF_KEY_EMAIL = "_user_email";
	public static final String SF_KEY_CUSTOME = "_custome";
	public static final String SF_KEY_AUTOSHOW_INPUT = "_autoshow_input";
	public static final String SF_KEY_AUTO_SCROLL_BOTTOM = "_auto_scroll_bottom";
	public static final String SF_KEY_BOOKS_SHOW_AS_LIST = "_book_show_list";
	public static final String SF_KEY_INPUT_MODE = "_input_mode";
	public static final String SF_KEY_DRAFT = "_draft";
	public static final String SF_KEY_LOCK_USER = "_lock_user";
	/**
	 * Read into MyNetworkUnit.sessionId on each onCreate and set to null by myQuit.
	 */
	public static final String SF_KEY_SESSION = "_session";
	public static final String SF_KEY_MYTRADE_ORDER_ID = "_mytrade_order_id";
	public static final String SF_KEY_THEMES = "_themes";
	public static final String SF_KEY_THEME = "_theme";
	/**
	 * The cloud key, secret and folder are cached here after each getOss call. readyAutoBackup
	 * passes the key and secret through EnUtils.decrypt before putting them into DataManager.
	 */
	public static final String SF_KEY_COULD_KEY = "_could_key";
	public static final String SF_KEY_COULD_SK = "_could_sk";
	public static final String SF_KEY_DATA_C = "_data_c";
	/**
	 * Counts settings-type changes (account, event, memorial day, calendar callback) since the
	 * last backup attempt. handleRequestCode starts readyAutoBackup once the count reaches 36 and
	 * sets it back to 0.
	 */
	public static final String SF_KEY_COUNT_CHANGE = "_count_change"; // 决定自动备份时机
	public static final String SF_KEY_PAPERS = "_papers";
	public static final String SF_KEY_DEFAULT_BOOK = "_default_book";// 指定新建的默认分类
	public static final String SF_KEY_DEFAULT_NEW_BOOK = "_default_new_book";// 是否以此为默认分类
	public static final String SF_KEY_DEFAULT_TEXT_FONT = "_default_text_font"; // 默认字体
	public static final String SF_KEY_LAST_LOCAL_TIME = "last_local_time";
	
	public static final String SF_KEY_TIMELINE_COVER_TIP = "timeline_cover_tip";//引导页添加封面
	public static final String SF_KEY_TIME_FIND_ACCOUNT = "_time_find_accout";
	public static final String SF_KEY_REMIND_OPEN_VIP_TOAST_TIME = "_remind_open_vip_toast_time";//提醒开会员
	public static final String SF_KEY_REMIND_renew_VIP_TOAST_TIME = "_remind_renew_vip_toast_time";//提醒续费
	public static final String SF_KEY_REMIND_PROBATION = "_remind_probation";
	public static final String SF_REMIND_RENEW_VIP = "_remind_renew_vip";//提醒续费_一次
	public static final String SF_KEY_REMIND_RENEW_VIP_TIME = "_remind_renew_vip_time";//提醒续费_时间
	public static final String SF_KEY_SHOW_WORDS_COUNT = "_show_words_count";
	public static final String SF_KEY_FIRST_IN_COULD = "_first_in_could";
	public static final String SF_KEY_FIRST_IN_VIEW_DIARY = "_first_in_view_diary"; 
	public static final String SF_KEY_HIDE_WEATHER_EMOTION = "_hide_weather_emotion";
	public static final String SF_REMIND_AUTOBACKUP_WIFI = "_remind_auto_backup_wifi";
	public static final String SF_KEY_ACCOUNT_FIRST_ADD_PIC = "_account_first_add_pic";
	public static final String SF_KEY_ACCOUNT_START_DAY = "_account_start_day";
	public static final String SF_NEVER_REMIND_ME_BUCKUP = "_remind_me_backup_never"; 
	public static final String SF_NEVER_REMIND_ME_PAY = "_remind_me_pay_never"; 
	public static final String SF_KEY_ACTIVE_REDO_UNDO = "_active_rendo_unod";
	public static final String SF_IS_FIRST_IN = "diary_first_in";
	public static final String SF_IS_RELOGIN = "diary_relogin";
	public static final String SF_IS_AGREE_PRIVACY_POLICY = "is_read_privacy_policy";
	public static final String SF_IS_SEE_OLD_USER_LETTER = "diary_see_old_user";
	public static final String SF_IS_SHOW_DISSCOUNT = "_is_show_disscount2";
	public static final String SF_KEY_COULD_FOLDER = "_could_folder"; // 用户的文件夹
	public static final String SF_UID = "_uid";
	public static final String SF_KEY_IS_SEE_LETTER = "_is_see_letter";
	

	/**
	 * Each code is passed to startActivityForResult and comes back through onActivityResult into
	 * handleRequestCode. Module callbacks also feed some of them straight into handleRequestCode;
	 * in this file REQUEST_CALENDAR_OTHER arrives only that way, from the calendar module.
	 */
	public static final int REQUEST_ADD_DIARY = 6001;
	public static final int REQUEST_VIEW_DIARY = 6002;
	public static final int REQUEST_CALENDAR = 6003;
	public static final int REQUEST_BOOKS = 6004;
	public static final int REQUEST_DAY = 6005;
	public static final int REQUEST_ACCOUNT = 6006;
	public static final int REQUEST_EVENT_CHANGE = 6007;
	public static final int REQUEST_SEARCH = 6008;
	public static final int REQUEST_SORT_BOOK = 6009;
	public static final int REQUEST_CALENDAR_OTHER = 60031;
	
	
	ImageView left_bottom;
	LinearLayout ln_left_bg;
	SlidingMenu mSlidingMenu;
	TextView tv_my;
	Button btn_create,btn_gear,btn_create_bg;
	SharedPreferences sf;
	SharedPreferences sf_setting;
	private HomeWatcher mHomeWatcher;
	/**
	 * Static, so it survives recreation. It starts true and is set true again on home press, long
	 * press, screen lock and onDestroy. onResume runs the discount, backup and VIP reminders only
	 * while it is true, then clears it.
	 */
	public static boolean isFromLauncher = true;
	TextView tv_night_mode;
	
	/**
	 * A static mirror of SF_KEY_VIP. onCreate sets it true for any stored value other than 0.
	 * refresh_my_info_handler sets it true only when the server value is exactly 1.
	 */
	public static boolean isVip = false;
	public static boolean isGetInFromMain = false;
	/**
	 * Set when the user accepts cloud recovery in showVipReloginDialog. While true, showCould
	 * hides the backup controls and cannot be dismissed, and showRecoveryDialog skips the
	 * overwrite confirmation. It is cleared when recovery succeeds or when no cloud data is found.
	 */
	public static boolean isFirstInVipRecovery = false;
	/**
	 * Guards against overlapping automatic backups. checkVip, readyAutoBackup and the backup menu
	 * item all do nothing while it is true. startAutoBackup sets it; it is cleared on the failure
	 * paths and for autoBackupHandler codes -1, 2, -3 and -11, as well as in onCreate and
	 * onDestroy.
	 */
	private static boolean isAutoBackuping = false;
	public static boolean isShowingLock = false; // 锁屏时
	/**
	 * When onResume finds it true, it puts the personal-center menu label back to its plain text
	 * and colour, undoing the discount styling, and clears the flag.
	 */
	public static boolean isNewPay = false;
	
	
	ViewPagerAdapter pagersAdapter;
	JazzyViewPager pagersView;

	
	ModuleTimeline myModuleTimeline;
	ModuleBooks myModuleBooks;
	ModuleEvent myModuleEvent;
	ModuleCalendar myModuleCalendar;
	ModuleAccount myModuleAccount;
	
	RelativeLayout re_tip;

	/**
	 * Rebuilt by generateHome in the same order as the pager pages, so modules.get(i) is the
	 * module shown on page i. onBackPressed, createStuff, onActivityResult and onPageSelected all
	 * rely on that index match.
	 */
	ArrayList<MyModule> modules;
	
	/**
	 * One shared id, so each backup status message replaces the one before and a single cancel
	 * removes it.
	 */
	final int NOTIFICATION_ID = 10086;
	
	RotateAnimation rotateAnim = null;
		
	public MainActivity() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, otherwise the
		// inflated layout keeps the previous theme. The night-mode toggle relies on this when it
		// calls onCreate again.
		this.setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers the activity with MyActivityManager so myQuit can close every open screen
		// before going to login.
		MyActivityManager.getInstance().pushOneActivity(this);
		
		sf = this.getSharedPreferences(SF_NAME, 0);
		sf_setting = this.getSharedPreferences(SF_SETTNG_NAME, 0);
		
		MyNetworkUnit.sessionId = sf.getString(SF_KEY_SESSION, "");
		if(sf.getInt(MainActivity.SF_KEY_VIP, 0) == 0){
			isVip = false;
		}else{
			isVip = true;
		}
		
		isAutoBackuping = false;
		// Refreshed on every onCreate because this path is static and otherwise unset. Backup and
		// photo lookups read it later.
		FOLDER_IN_APP_TEMP_PATH = this.getFilesDir().getPath();
		isGetInFromMain = true;
		// Guarded because onCreate can run again on the same instance after a theme switch, while
		// the ImageLoader singleton keeps its first configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		
		Contants.isHideWeatherAndEmotion = sf.getBoolean(SF_KEY_HIDE_WEATHER_EMOTION, false);
		
		ln_left_bg = (LinearLayout) findViewById(R.id.ln_left_bg);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
		re_tip = (RelativeLayout) findViewById(R.id.re_tip);
		left_bottom = (ImageView) findViewById(R.id.left_bottom);
		left_bottom.setOnClickListener(this);
		
		// handleSlidMenu assigns tv_my. It has to run before onResume and checkRemindToast, which
		// set text on that view.
		handleSlidMenu();
		MobclickAgent.setScenarioType(this, EScenarioType.E_UM_NORMAL);
		
		btn_create = (Button) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(this);

		btn_gear = (Button) findViewById(R.id.btn_gear);
		btn_gear.setOnClickListener(this);
		btn_create_bg = (Button) findViewById(R.id.btn_create_bg);
		btn_create_bg.setOnClickListener(this);
		
		// generateHome reads pagersView, so the pager must be found and configured first.
		pagersView = (JazzyViewPager)  findViewById(R.id.viewpager_home);
		pagersView.setTransitionEffect(TransitionEffect.Standard);
		pagersView.setOnPageChangeListener(this);
		
		generateHome();
		
		try {
			MyCouldUnit.creatFolder();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// Loads the emoji text table on a background thread so startup is not blocked by the file
		// read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();
		
		  // Every home press, long press or screen lock marks the next onResume as a return from
		  // outside, which lets the reminders run again.
		  mHomeWatcher = new HomeWatcher(this);
		  mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
		        @Override
		        public void onHomePressed() {
		        	isFromLauncher = true;
		        }

		        @Override
		        public void onHomeLongPressed() {
		        	isFromLauncher = true;
		        }

				@Override
				public void onScreenLock() {
					isFromLauncher = true;
				}
		  });
		  mHomeWatcher.startWatch();
		  
		  // SF_IS_FIRST_IN defaults to true and is cleared only on the VIP recovery paths, so for
		  // other users SF_KEY_IS_SEE_LETTER is what limits the letter to one showing. Stamping
		  // SF_KEY_BACKUP_DATA here, when no time is stored yet, starts the seven-day backup
		  // reminder clock.
		  if(sf.getBoolean(SF_IS_FIRST_IN, true)){
			  // Marks the old-user letter as seen. It also sets the backup timestamp only when no
			  // value is stored yet, so an existing backup time is never overwritten.
			  SharedPreferences.Editor editor = sf.edit();
			  editor.putBoolean(SF_IS_SEE_OLD_USER_LETTER, true);
			  if(sf.getLong(SF_KEY_BACKUP_DATA, -1) == -1) {
				  editor.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
			  }
			  editor.commit();
			  
			  // A VIP user is offered cloud recovery. Any other user is shown the letter, at most
			  // once, through SF_KEY_IS_SEE_LETTER.
			  if(isVip) {
				  showVipReloginDialog();
			  } else {
				  
				  if(!sf.getBoolean(SF_KEY_IS_SEE_LETTER, false)) {
					  SharedPreferences.Editor editor1 = sf.edit();
					  editor1.putBoolean(SF_KEY_IS_SEE_LETTER, true);
					  editor1.commit();
					  showLetter();
				  }
			  }
		  } else {
			  // On later launches, a non-empty saved draft is pointed out with a toast; the draft
			  // itself is read elsewhere.
			  String save_draft = sf.getString(SF_KEY_DRAFT, null);
			  if(save_draft != null && !save_draft.equals("")) {
				  Toast.makeText(this, "您有未保存的草稿，新建写日记即可查看 :)", Toast.LENGTH_LONG).show();
			  }
		  }
		  
		  // A stored order id that TextUnit.checkStringGood accepts sends the user straight to the
		  // pay screen at launch.
		  if(TextUnit.checkStringGood(sf.getString(SF_KEY_MYTRADE_ORDER_ID, null))){
			  startActivity(new Intent(MainActivity.this,PayAcvitity.class)); 
		  }
		  
		  
		  try {
			  // A default of -1 skips users with no stored VIP value. The validity is stored in
			  // seconds, so a value of 2,000,000,000 becomes 2,000,000,000,000 ms before it is
			  // compared with the clock.
			  if(sf.getInt(MainActivity.SF_KEY_VIP, -1) > 0) {
				  long vaild = sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000;
				  if(System.currentTimeMillis() > vaild) {
					  Toast.makeText(this, "会员已到期,请在个人中心及时续费", 1).show();
				  }
			  }
		  }catch (Exception e){
			  e.printStackTrace();
		  }
		  
	}

	// 按自定义配置生成首页模块，并定位到入口模块
	void generateHome(){
		// Each layout entry maps to one module field. A module is created only once and then
		// reused across rebuilds, so its update callback is attached only at creation.
		ArrayList<CustomeItem> list = decodeCustomeStr();
		ArrayList<View> viewList = new ArrayList<View>(); 
		modules = new ArrayList<MyModule>();
		int enterIndex = 0 ;
		for(int i = 0 ; i < list.size() ; i++){
			CustomeItem item = list.get(i);
			// Records the page index of the entry flagged as the entry page; if several are
			// flagged, the last one wins.
			if(item.isEnter()){
				enterIndex = i ;
			}
			switch (item.getType()) {
			case TIMELINE:{
				if(myModuleTimeline == null){
					myModuleTimeline = new ModuleTimeline(MainActivity.this, MODE.MODULE);
				}
				modules.add(myModuleTimeline);
				viewList.add(myModuleTimeline.rootView);
				break;
			}
			case CALENDER:{
				if(myModuleCalendar == null){
					myModuleCalendar = new ModuleCalendar(MainActivity.this, MODE.MODULE);
					// Calendar changes are treated as settings-type changes: they go through
					// handleRequestCode, add to the 36-change backup counter and refresh the other
					// modules.
					myModuleCalendar.setUpdateCallBack(new CallBack() {
						@Override
						public void callBack() {
							handleRequestCode(REQUEST_CALENDAR_OTHER);
						}
					});
				}
				modules.add(myModuleCalendar);
				viewList.add(myModuleCalendar.rootView);
				break;
			}

			case EVENT:{
				if(myModuleEvent == null){
					myModuleEvent = new ModuleEvent(MainActivity.this, MODE.MODULE);
					// Event changes are likewise counted toward the 36-change threshold instead of
					// starting a backup at once.
					myModuleEvent.setUpdateCallBack(new CallBack() {
						@Override
						public void callBack() {
							handleRequestCode(REQUEST_EVENT_CHANGE);
						}
					});
				}
				modules.add(myModuleEvent);
				viewList.add(myModuleEvent.rootView);
				break;
			}
			
			case ACCOUNT:{
				if(myModuleAccount == null){
					myModuleAccount = new ModuleAccount(MainActivity.this, MODE.MODULE);
				}
				modules.add(myModuleAccount);
				viewList.add(myModuleAccount.rootView);
				break;
			}

			case BOOK:{
				if(myModuleBooks == null){
					myModuleBooks = new ModuleBooks(MainActivity.this, MODE.MODULE);
					// A books update is reported as REQUEST_BOOKS, which handleRequestCode treats
					// as a diary change that triggers readyAutoBackup immediately.
					myModuleBooks.setUpdateCallBack(new CallBack() {
						@Override
						public void callBack() {
							handleRequestCode(REQUEST_BOOKS);
						}
					});
				}
				modules.add(myModuleBooks);
				viewList.add(myModuleBooks.rootView);
				break;
			}
			}
		}
		
		// Clears the old pages before attaching a new adapter, because reused module root views
		// may still be attached from the previous build.
		pagersView.removeAllViews();
		pagersAdapter = new ViewPagerAdapter(viewList, pagersView);
		pagersView.setAdapter(pagersAdapter);
		
		// Any layout entry whose type matches no case adds no page, so the recorded index can
		// point past the end of the page list; in that case the first page is used.
		if(enterIndex >= viewList.size()){
			enterIndex = 0;
		}
		
		// Sets every reused module root back to full opacity before the pager shows it, so a page
		// never appears with the alpha it last had.
		for (MyModule item : modules) {
			ViewHelper.setAlpha(item.rootView, 1);
		}
		
		pagersView.setCurrentItem(enterIndex);
	}
	
	ArrayList<CustomeItem> decodeCustomeStr(){
		// The layout is read from the settings table first and only falls back to the preference
		// key when the table has no value. The format is {"items":[{"name":...,"isEnter":...}]}.
		String customeInfoStr = DButil.getInstance(MainActivity.this).findSettingValue("_key_home_custome");
		if(customeInfoStr == null){
			customeInfoStr = sf.getString(MainActivity.SF_KEY_CUSTOME, null);
		}
		ArrayList<CustomeItem> result = new ArrayList<CustomeItem>();
		try{
			// An empty or rejected string gives the default layout: a timeline page set as the
			// entry page, then an event page. That default is saved so the next read finds it.
			if(TextUnit.checkStringGood(customeInfoStr)){
				JSONArray arr = new JSONObject(customeInfoStr).getJSONArray("items");
				int length = arr.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = arr.getJSONObject(i);
					String name =  object.getString("name");
					CustomeItem item = new CustomeItem(name);
					item.setEnter(object.getBoolean("isEnter"));
					result.add(item);
				}
			}else{
				CustomeItem timeline = new CustomeItem(TYPE.TIMELINE);
				timeline.setEnter(true);
				CustomeItem event = new CustomeItem(TYPE.EVENT);
				result.add(timeline);
				result.add(event);
				saveCustomInfo(result);
			}
		}catch (Exception e){
			e.printStackTrace();
			CustomeItem timeline = new CustomeItem(TYPE.TIMELINE);
			timeline.setEnter(true);
			CustomeItem event = new CustomeItem(TYPE.EVENT);
			result.add(timeline);
			result.add(event);
			saveCustomInfo(result);
		}
		return result;
	}
	
	void saveCustomInfo(List<CustomeItem> list ){
		// Writes only to the settings table, in the shape decodeCustomeStr parses. If building the
		// JSON fails, null is stored instead, which makes decodeCustomeStr fall back to the
		// preference key next time.
		try{
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			for (CustomeItem item : list) {
				JSONObject itemObject = new JSONObject();
				itemObject.put("name",item.getName());
				itemObject.put("isEnter", item.isEnter());
				array.put(itemObject);
			}
			object.put("items", array);
			String value = object.toString();
			DButil.getInstance(MainActivity.this).addOrUpdateValue("_key_home_custome", value);
		}catch (Exception e) {
			e.printStackTrace();
			DButil.getInstance(MainActivity.this).addOrUpdateValue("_key_home_custome", null);
		}
	}
	
	@Override
    protected void onResume() {
		// Analytics are resumed on every resume. The reminders run only when isFromLauncher says
		// the user came back from outside the app.
		super.onResume();
		MobclickAgent.onResume(this);
		
		if(isFromLauncher) {
			try {
				if (CommonHelper.disscountCheck(this)) {
					tv_my.setText("个人中心  感恩回馈会员九折");
					tv_my.setTextColor(getResources().getColor(R.color.newYearRed));
				}
			}catch (Exception e){
			}
			backupRemind();
			checkRemindToast();
		}
		
		try {
			if(isNewPay) {
				isNewPay = false;
				tv_my.setText("个人中心");
				tv_my.setTextColor(getResources().getColor(R.color.text_color_left_menu));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// Cleared after the checks, so returning from a child screen of this app does not show the
		// reminders again.
		isFromLauncher = false;
		
		
	}
	
    @Override
    protected void onPause() {	
    	super.onPause();
      // Balances the analytics onResume call.
      MobclickAgent.onPause(this);  
    }
	
    void backupRemind() {
		// Reminds the user when seven days (604,800,000 ms) have passed since the last backup
		// stamp. For example, a stamp of 1,000,000,000,000 is due at 1,000,604,800,000. A value of
		// -1 means no stamp exists yet, and nothing is shown.
		long last_backup_time = sf.getLong(SF_KEY_BACKUP_DATA, -1);
		
    	if(isVip) {
    		if(last_backup_time != -1 && System.currentTimeMillis() >= (last_backup_time + 7 * 24 * 60 * 60 * 1000l)) {
    			if(sf.getBoolean(SF_NEVER_REMIND_ME_BUCKUP, false)) {
    				return;
    			}
    			// VIP branch: OK opens the cloud space through checkVip. Cancel resets the stamp,
    			// which restarts the seven-day wait. Never stops all later reminders.
    			final Dialog dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
				dialog.setContentView(R.layout.dialog_backup_remind7day);
				dialog.setCancelable(false);
				dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						checkVip();
					}
					
				});
				dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SharedPreferences.Editor editor1 = sf.edit();
						editor1.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
						editor1.commit();
						dialog.dismiss();
					}
					
				});
				dialog.findViewById(R.id.btn_never).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SharedPreferences.Editor editor1 = sf.edit();
						editor1.putBoolean(SF_NEVER_REMIND_ME_BUCKUP, true);
						editor1.commit();
						dialog.dismiss();
					}
					
				});
				dialog.show();
    		}
    	} else {
    		if (last_backup_time != -1 && System.currentTimeMillis() >= (last_backup_time + 7 * 24 * 60 * 60 * 1000l)) {
				if(sf.getBoolean(SF_NEVER_REMIND_ME_PAY, false)) {
    				return;
    			}
    			// Non-VIP branch: offers information or the pay screen instead of a backup.
    			final Dialog dialog_condiser_pay = new Dialog(MainActivity.this, R.style.theme_myDialog);
    			dialog_condiser_pay.setContentView(R.layout.dialog_consider_pay);
    			dialog_condiser_pay.setCancelable(true);
    			dialog_condiser_pay.setCanceledOnTouchOutside(true);

    			dialog_condiser_pay.findViewById(R.id.btn_info).setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					dialog_condiser_pay.dismiss();
    					showOfficalVsercionInfo();
    				}
    			});
    			dialog_condiser_pay.findViewById(R.id.btn_go_pay).setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					dialog_condiser_pay.dismiss();
    					startActivity(new Intent(MainActivity.this, PayAcvitity.class));
    				}
    			});
    			dialog_condiser_pay.show();
				// The never-remind flag is set as soon as the dialog is shown, so a non-VIP user
				// sees this prompt at most once.
				SharedPreferences.Editor editor1 = sf.edit();
				editor1.putBoolean(SF_NEVER_REMIND_ME_PAY, true);
				editor1.commit();
    		}
    	}
    }
    
    // 续费、未开会催促
    void checkRemindToast(){
    	try {
			// The stored value is the time of the next allowed toast, not the time of the last
			// one. The first call for a non-VIP user only schedules the first toast five days
			// (432,000,000 ms) ahead and shows nothing.
			if(!MainActivity.isVip){
				long lastToastTime = sf.getLong(SF_KEY_REMIND_OPEN_VIP_TOAST_TIME, -1);
				if(lastToastTime == -1){
					SharedPreferences.Editor editor = sf.edit();
					editor.putLong(SF_KEY_REMIND_OPEN_VIP_TOAST_TIME, (System.currentTimeMillis() + 5 * 24 *60 * 60 *1000l));
					editor.commit();
					return;
				}
				if(System.currentTimeMillis() > lastToastTime){
					Toast.makeText(this, "数据有风险 建议开通云空间 :)", 1).show();
					SharedPreferences.Editor editor = sf.edit();
					editor.putLong(SF_KEY_REMIND_OPEN_VIP_TOAST_TIME, (System.currentTimeMillis() + 5 * 24 *60 * 60 *1000l));
					editor.commit();
				}
			}else{
				// Expired VIP: the menu label is marked as expired on every check. The renew toast
				// uses a default of -1, so it appears on the first expired check and then at most
				// once every five days.
				long v_time = sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000; 
				if(System.currentTimeMillis() > v_time){
					tv_my.setText("个人中心  (会员已过期)");
					
					long lastToastTime = sf.getLong(SF_KEY_REMIND_renew_VIP_TOAST_TIME, -1);
					if(System.currentTimeMillis() > lastToastTime){
						Toast.makeText(this, "云备份已失效 建议及时续费会员 :)", 1).show();
						SharedPreferences.Editor editor = sf.edit();
						editor.putLong(SF_KEY_REMIND_renew_VIP_TOAST_TIME, (System.currentTimeMillis() + 5 * 24 *60 * 60 *1000l));
						editor.commit();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
    }
    
    void checkProbationTime() {
    	sf.getInt(MainActivity.SF_KEY_VIP, 0);
    }
    
    /**
     * Both buttons close the dialog; the second also opens the pay screen.
     */
    void showProbationOverDialog() {
    	Dialog dialog_probation_over = new Dialog(MainActivity.this, R.style.theme_myDialog);
    	dialog_probation_over.setContentView(R.layout.dialog_vip_probation_over);
    	dialog_probation_over.setCancelable(false);
    	dialog_probation_over.show();
    	
    	dialog_probation_over.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_probation_over.dismiss();
			}
    		
    	});
    	
    	dialog_probation_over.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_probation_over.dismiss();
				startActivity(new Intent(MainActivity.this, PayAcvitity.class)); 
			}
    		
    	});
    }
    
    void showVipReloginDialog() {
    	// Recovery offer for a VIP on first launch. Cancel opens a second, confirming dialog: its
    	// cancel ends first-launch mode by clearing SF_IS_FIRST_IN and closes both dialogs, while
    	// its OK returns to this dialog. OK here enters recovery mode and opens the cloud space.
    	final Dialog dialog_for_old = new Dialog(MainActivity.this, R.style.theme_myDialog);
    	dialog_for_old.setContentView(R.layout.dialog_vip_relogin);
    	dialog_for_old.setCancelable(false);
    	((Button)dialog_for_old.findViewById(R.id.btn_cancle)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog_no_need = new Dialog(MainActivity.this, R.style.theme_myDialog);
				dialog_no_need.setContentView(R.layout.dialog_vip_relogin_no_need_recovery);
				dialog_no_need.setCancelable(false);
				dialog_no_need.show();
				dialog_no_need.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor1 = sf.edit();
						editor1.putBoolean(SF_IS_FIRST_IN, false);
						editor1.commit();
					
						dialog_no_need.dismiss();
						dialog_for_old.dismiss();
					}
				});
				dialog_no_need.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog_no_need.dismiss();
					}
				});
			}
		});
    	((Button)dialog_for_old.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFirstInVipRecovery = true;
				dialog_for_old.dismiss();
				SharedPreferences.Editor editor = sf.edit();
				editor.putBoolean(SF_KEY_FIRST_IN_COULD, false);
				editor.commit();
				checkVip();
			}
		});
    	dialog_for_old.show();
    }
    
    void showVipRemindRenewDialog(){
    	// Shown at most once: the flag defaults to true and is set false before the dialog
    	// appears. The stored follow-up time is 10 days, 864,000,000 ms, ahead.
    	if(sf.getBoolean(SF_REMIND_RENEW_VIP, true) == false){
    		return;
    	}
    	SharedPreferences.Editor editor = sf.edit();
    	editor.putBoolean(SF_REMIND_RENEW_VIP, false);
		editor.putLong(SF_KEY_REMIND_RENEW_VIP_TIME, System.currentTimeMillis() + 10 * 24 * 60 * 60 * 1000);
		editor.commit();
		final Dialog dialog_renew = new Dialog(MainActivity.this, R.style.theme_myDialog);
		dialog_renew.setContentView(R.layout.dialog_vip_remind_renew);
		dialog_renew.setCancelable(false);
		dialog_renew.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_renew.dismiss();
			}
		});
		dialog_renew.findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_renew.dismiss();
				startActivity(new Intent(MainActivity.this,PayAcvitity.class)); 
			}
		});
		dialog_renew.show();
    }
	
	
    
    void showOfficalVsercionInfo() {
    	CommonHelper.showOfficalVsercionInfo(this);
    }
    
    void showOutputAccoutn() {
    	// Shown to non-VIP users who already have account records. They can export them or view
    	// the membership information.
    	final Dialog dialog_old_user_account = new Dialog(MainActivity.this, R.style.theme_myDialog);
    	dialog_old_user_account.setContentView(R.layout.dialog_old_user_account);
    	dialog_old_user_account.setCanceledOnTouchOutside(true);
    	dialog_old_user_account.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_old_user_account.dismiss();
				Intent intent = new Intent(MainActivity.this, ExportActivity.class);
				startActivity(intent);
			}
			
		});
    	
    	dialog_old_user_account.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_old_user_account.dismiss();
				showOfficalVsercionInfo();
			}
			
		});
    	
    	dialog_old_user_account.show();
    	
    }
    
    
    void showColudInfo() {
    	
    	final Dialog dialog_colud = new Dialog(MainActivity.this, R.style.theme_myDialog);
    	dialog_colud.setContentView(R.layout.dialog_could_more);
    	dialog_colud.setCanceledOnTouchOutside(true);
    	
    	dialog_colud.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_colud.dismiss();
			}
		});
    	
    	dialog_colud.show();
    	
    }
    
    void showLetter() {
    	
    	final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
    	dialog.setContentView(R.layout.dialog_letter);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
	    	public void onDismiss(DialogInterface arg0) {
	    		re_tip.setVisibility(View.VISIBLE);
	    		tip_step = 1;
	    		actionTip();
	    	}
    	});
    	dialog.show();
    	
    }
    
    /**
     * -1 means no tip is running. Step 1 demonstrates the side menu; step 2 shows the swipe hint
     * and then ends the tour.
     */
    int tip_step = -1;
    
    void actionTip() {
    	
    	// Step 1 opens the menu after 2 s, closes it after 4 s, and moves to step 2. Step 2 hides
    	// the tip overlay after 3 s and shows a closing toast. The delays are posted on re_tip, so
    	// they run on the main thread.
    	if(tip_step == 1) {
    		re_tip.findViewById(R.id.tv_1).setVisibility(View.VISIBLE);
    		re_tip.findViewById(R.id.tv_2).setVisibility(View.GONE);
    		((ImageView)re_tip.findViewById(R.id.img_tip)).setImageResource(R.drawable.tip_left_scroller);
    		re_tip.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSlidingMenu.toggle();
				}
				
			}, 2000);
    		re_tip.postDelayed(new Runnable() {

				@Override
				public void run() {
					mSlidingMenu.toggle();
					tip_step++;
					actionTip();
				}
				
			}, 4000);
    	} else if(tip_step == 2) {
    		re_tip.findViewById(R.id.tv_2).setVisibility(View.VISIBLE);
    		re_tip.findViewById(R.id.tv_1).setVisibility(View.GONE);
    		((ImageView)re_tip.findViewById(R.id.img_tip)).setImageResource(R.drawable.tip_right_scroller);
    		re_tip.postDelayed(new Runnable() {

				@Override
				public void run() {
					re_tip.setVisibility(View.GONE);
					Toast.makeText(MainActivity.this, "enjoy :)", Toast.LENGTH_LONG).show();
				}
				
			}, 3000);
    	}
    	
    }
    
	@Override
    protected void onDestroy() {
        // Closes the shared database helper and stops the home watcher. isFromLauncher is set back
        // to true so the next instance runs its reminders. The image memory cache is cleared, and
        // the auto-backup guard is reset so a new instance is not blocked.
        super.onDestroy();
        DButil.close();
        
        try {
        	mHomeWatcher.stopWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        isFromLauncher = true;
        
        try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
		}
        System.gc();
        
        isAutoBackuping = false;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the side menu only when sliding is enabled. The key is
		// still passed to super in every case.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if(mSlidingMenu.isSlidingEnabled()){
				mSlidingMenu.toggle();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms
	 * finishes the activity: a press 1500 ms later exits, while one 2500 ms later shows the toast
	 * again.
	 */
	private long exitTime = 0;
	@Override
	public void onBackPressed() {
		// Back closes an open side menu first. Otherwise the current page's module may consume it
		// through onBackPress, and only when it returns false does the double-press exit apply.
		if(mSlidingMenu.isMenuShowing()){
			mSlidingMenu.toggle();
		}else if(!modules.get(pagersView.getCurrentItem()).onBackPress()){
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		}
	}
	
    void handleSlidMenu() {
    	
    	tv_my = (TextView) findViewById(R.id.tv_my);
		TextView tv_calendar = (TextView) findViewById(R.id.tv_calendar);
		TextView tv_diary = (TextView) findViewById(R.id.tv_diary);
		TextView tv_memorial = (TextView) findViewById(R.id.tv_memorial);
		TextView tv_lock = (TextView) findViewById(R.id.tv_lock);
		TextView tv_about = (TextView) findViewById(R.id.tv_about);
		TextView tv_backup = (TextView) findViewById(R.id.tv_backup);
		TextView tv_custom = (TextView) findViewById(R.id.tv_custom);
		tv_night_mode = (TextView) findViewById(R.id.tv_night_mode);
		TextView tv_search = (TextView) findViewById(R.id.tv_search);
		TextView tv_account = (TextView) findViewById(R.id.tv_account);
		
		tv_my.setOnClickListener(this);
		tv_calendar.setOnClickListener(this);
		tv_diary.setOnClickListener(this);
		tv_memorial.setOnClickListener(this);
		tv_lock.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_backup.setOnClickListener(this);
		tv_custom.setOnClickListener(this);
		tv_night_mode.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_account.setOnClickListener(this);
		
		// The label offers the opposite of the stored theme: stored 1 (the default) shows the
		// night option, and any other value shows the day option.
		if(sf.getInt(SF_KEY_THEME, 1)==1) {
			tv_night_mode.setText("夜间");
		} else {
			tv_night_mode.setText("日间");
		}
		
    }
    
    

    void createStuff(){
    	// The create buttons act on the module of the page currently shown, through the index
    	// shared by pager and modules.
    	int index = pagersView.getCurrentItem();
    	modules.get(index).creadStuff();
    }
    
    void checkVip(){
    	
    	if(isAutoBackuping){
    		return;
    	}
    	
    	showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getOSSHandler.sendEmptyMessage(new MyNetworkUnit().getOss());
			}
		}).start();
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_gear:{
			mSlidingMenu.toggle();
			break;
		}
		case R.id.btn_create_bg:
		case R.id.btn_create:{
			createStuff();
			break;
		}
		case R.id.left_bottom:{
			Toast.makeText(this, "喵~", Toast.LENGTH_SHORT).show();
			break;
		}
		
		case R.id.tv_night_mode:{
			SharedPreferences.Editor editor1 = sf.edit();
			// The new value is chosen from the theme currently applied (ThemeManager.THEME_CODE),
			// not from the stored preference; 1 becomes 2, and anything else becomes 1.
			if(ThemeManager.THEME_CODE == 1) {
				editor1.putInt(SF_KEY_THEME, 2);
				editor1.commit();
			} else {
				editor1.putInt(SF_KEY_THEME, 1);
				editor1.commit();
			}
			ThemeManager.init(this);
			// Cached modules are dropped so generateHome builds them under the new theme. onCreate
			// is then run again on this instance to inflate the layout anew; it starts a new home
			// watcher, so the old one stops here.
			myModuleTimeline = null;
			myModuleBooks = null;
			myModuleEvent = null;
			myModuleCalendar = null;
			myModuleAccount = null;
			mHomeWatcher.stopWatch();
			onCreate(null);
			break;
		}
		
		case R.id.tv_account:{
			// CommonHelper.validateVIPForFeature decides access. Any positive result opens the
			// account screen. Otherwise users with existing records get the export dialog and
			// users with none get the membership information plus a toast.
			int count_accout = DButil.getInstance(this).fetchAllAcoountEntiy().size();
			int vip_type = CommonHelper.validateVIPForFeature(this);
			if(vip_type > 0){
				
				Intent intent = new Intent(this, AccountActivity.class);
				startActivityForResult(intent, REQUEST_ACCOUNT);
    		}else{
    			if(count_accout > 0) { //写了记账的老用户
    				showOutputAccoutn();
    			} else {
    				showOfficalVsercionInfo();
    				Toast.makeText(this, "亲，小爱会员专享记账功能哦~", 1).show();
    			} 
    		}
			break;
		}
		
		case R.id.tv_diary:{
			Intent intent = new Intent(this, BooksActivity.class);
			startActivityForResult(intent, REQUEST_BOOKS);
			break;
		}
		
		case R.id.tv_memorial:
			startActivityForResult(new Intent(this, MemorialActivity.class), REQUEST_DAY);
			break;
		case R.id.tv_calendar:
			startActivityForResult(new Intent(this, CalendarActivity.class), REQUEST_CALENDAR);
			break;

		// 设置类
		case R.id.tv_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		
		case R.id.tv_lock:
			showLockDialog();
			break;

		case R.id.tv_my:
			showMyDialog();
			break;

		case R.id.tv_backup:{
			
			// Manual backup is refused during an automatic backup. For a VIP it also needs mounted
			// storage and storage permission; when the permission request returns false the click
			// is dropped, and the user must tap again.
			if(isAutoBackuping) {
				Toast.makeText(this, "正在自动云备份,请查看通知栏信息~", 0).show();
				return;
			}
			
			if (isVip) {
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(this, "本地存储不可用（请在系统设置开启权限）", 1).show();
					return;
				}
				if(!PermissionHelper.getStoragePermisson(this)){
					return;
				}
				
				checkVip();
			} else {
				showNoCouldDialog();
			}
			break;

		}
		case R.id.tv_search:
			Intent intet = new Intent(this, SearchActivity.class);
			startActivityForResult(intet, REQUEST_SEARCH);
			break;

		case R.id.tv_custom:{
			// Only result 1 opens the layout editor. Result 2 gets an expiry toast, and any other
			// result gets the upsell dialog.
			int vip = CommonHelper.validateVIPForFeature(this);
			if (vip == 1) {
				showCustomDialog();
			} else {
				if (vip == 2) {
					Toast.makeText(this, "会员已到期,亲可在个人中心续费激活专享功能~", Toast.LENGTH_LONG).show();
				} else {
					showNoCustomDialog();
				}
			}
			break;
		}

		default:
			break;
		}
	}
	
	
	
	void showNineUnlockDialog(int num){
		// State machine for the pattern lock: 3 checks the old pattern, 2 takes a new pattern, and
		// 1 confirms it. Entering with 3 and drawing the stored pattern moves to 2; a first new
		// drawing moves to 1; a matching second drawing saves it with lock = 2, while a different
		// one returns to 2.
		NineUnlockState = num;
		final Dialog ninie_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
		ninie_dialog.setCanceledOnTouchOutside(true);
		ninie_dialog.setContentView(R.layout.dialog_nine_lock);
		ninie_dialog.show();
		final TextView tv_tip = (TextView) ninie_dialog.findViewById(R.id.tv_tip);
		
		if (NineUnlockState == 3)
			tv_tip.setText("请输入旧的图形");
		else if (NineUnlockState == 2)
			tv_tip.setText("请输入新的图形");
		

		// The unlock view's width is the configured unlock width minus four times the dialog
		// padding.
		int subDimen = getResources().getDimensionPixelSize(R.dimen.dialog_padding_width) * 4;

		UnlockView unlockView = (UnlockView) ninie_dialog.findViewById(R.id.unlockView);
		unlockView.setSize(getResources().getDimensionPixelSize(R.dimen.unlock_width) - subDimen, 0);
		unlockView.setOnFinishDrawUnclockPattern(new UnlockView.OnFinishDrawUnclockPattern() {
			@Override
			public void onFinishDraw(int[] codes) {
				// The pattern is the first nine entries of codes joined as digits, so codes needs at
				// least nine elements.
				String password = "" + codes[0] + codes[1] + codes[2] + codes[3] + codes[4]
						+ codes[5] + codes[6] + codes[7] + codes[8];
				if (NineUnlockState == 3) {
					if (sf_setting.getString("nine_password", null).equals(password)) {
						NineUnlockState = 2;
						tv_tip.setText("请输入新的图形");
						Toast.makeText(MainActivity.this, "请输入新的图形",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainActivity.this, "图形错误",
								Toast.LENGTH_SHORT).show();
					}
				} else if (NineUnlockState == 2) {
					tempPattern = password;
					NineUnlockState = 1;
					tv_tip.setText("请再次输入新的图形");
					Toast.makeText(MainActivity.this, "再输一次",
							Toast.LENGTH_SHORT).show();
				} else if (NineUnlockState == 1) {
					if (tempPattern.equals(password)) {
						SharedPreferences.Editor editor = sf_setting.edit();
						editor.putInt("lock", 2);
						editor.putString("nine_password", password);
						editor.commit();
						Toast.makeText(MainActivity.this, "九宫格已开启",
								Toast.LENGTH_SHORT).show();
						ninie_dialog.dismiss();
					} else {
						NineUnlockState = 2;
						tv_tip.setText("请输入新的图形");
						Toast.makeText(MainActivity.this, "两次输入的图形不同",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * The current step of showNineUnlockDialog, shared with its draw callback.
	 */
	int NineUnlockState;

	/**
	 * The first new pattern, held until the confirming drawing is compared against it.
	 */
	String tempPattern;
	
	void showLockDialog(){
		// Lock modes are stored under "lock": -1 off, 1 numeric password, 2 pattern.
		final Dialog password_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
		password_dialog.setCanceledOnTouchOutside(true);
		password_dialog.setContentView(R.layout.dialog_lock_password);
		password_dialog.show();
		
		// The radio button is pre-checked before the change listener is attached, so restoring the
		// saved mode does not fire the listener or rewrite the preference.
		switch (sf_setting.getInt("lock", -1)) {
		case -1:
			((RadioButton) password_dialog.findViewById(R.id.rb_close)).setChecked(true);
			break;
		case 2:
			((RadioButton) password_dialog.findViewById(R.id.rb_nine)).setChecked(true);
			break;
		case 1:
			((RadioButton) password_dialog.findViewById(R.id.rb_num)).setChecked(true);
			break;
		}
		
		// One editor is shared by every selection made while this dialog is open; each branch
		// commits its own change.
		final SharedPreferences.Editor editor = sf_setting.edit();
		
		((RadioGroup) password_dialog.findViewById(R.id.password_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing a mode that has no stored secret opens the setup dialog instead. In
				// that case "lock" changes only when setup finishes, so the old mode stays active
				// if setup is abandoned.
				switch (checkedId) {
				case R.id.rb_nine:
					if (sf_setting.getString("nine_password", null) == null) {
						showNineUnlockDialog(2);
						password_dialog.dismiss();
					} else {
						editor.putInt("lock", 2);
					    editor.commit();
					}
					break;
				case R.id.rb_num:
					if (sf_setting.getString("num_password", null) == null) {
						showNewPasswordDialog();
						password_dialog.dismiss();
					} else {
						editor.putInt("lock", 1);
						editor.commit();
					}
					break;
				case R.id.rb_close:
					editor.putInt("lock", -1);
					editor.commit();
					break;
				default:
					break;
				}
			}
		});
		
		((Button)password_dialog.findViewById(R.id.btn_change_password)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The change button works from the saved mode. Pattern mode verifies the old
				// pattern first when one exists; numeric mode asks for the old password; mode -1
				// does nothing.
				int lock = sf_setting.getInt("lock", -1);
				switch (lock) {
				case 2:
					password_dialog.dismiss();
					if (sf_setting.getString("nine_password", null) == null) {
						showNineUnlockDialog(2);
					} else {
						showNineUnlockDialog(3);
					}
					
					break;
				case 1:
					String password = sf_setting.getString("num_password", null);
					password_dialog.dismiss();
					if (password == null) {
						showNewPasswordDialog();
					} else
						showChangePassword();
					break;
					default:
					break;
				}
			}
		});
	}
	
	void showNewPasswordDialog(){
		// The password is saved, and the lock switched to numeric, only when it has at least 4
		// characters and both fields match. "12" gets the too-short toast; "1234" against "1235"
		// gets the mismatch toast.
		final Dialog new_password_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
		new_password_dialog.setCanceledOnTouchOutside(true);
		new_password_dialog.setContentView(R.layout.dialog_new_password);
		new_password_dialog.show();
		
		final EditText et_1 = (EditText) new_password_dialog.findViewById(R.id.et_1);
		final EditText et_2 = (EditText) new_password_dialog.findViewById(R.id.et_2);
		Button btn_ok = (Button) new_password_dialog.findViewById(R.id.btn_ok);
		
		((Button) new_password_dialog.findViewById(R.id.btn_cancle)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new_password_dialog.dismiss();
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(et_1.getText().toString().length() >= 4 && et_1.getText().toString().equals(et_2.getText().toString())){
					SharedPreferences.Editor editor = sf_setting.edit();
					editor.putInt("lock", 1);
					editor.putString("num_password", et_1.getText().toString());
					editor.commit();
					new_password_dialog.dismiss();
					Toast.makeText(MainActivity.this, "密码锁已开启", Toast.LENGTH_SHORT).show();
				}else{
					if(et_1.getText().toString().length() == 0){
						Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					}else if(et_1.getText().toString().length() < 4){
						Toast.makeText(MainActivity.this, "密码至少为4位", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MainActivity.this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	void showChangePassword(){
		// The stored password is read once when the dialog opens, and the old-password field must
		// equal it exactly. The new password follows the same rules as showNewPasswordDialog.
		final Dialog change_password_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
		change_password_dialog.setCanceledOnTouchOutside(true);
		change_password_dialog.setContentView(R.layout.dialog_change_password);
		change_password_dialog.show();
		
		final EditText et_old = (EditText) change_password_dialog.findViewById(R.id.et_old);
		final EditText et_1 = (EditText) change_password_dialog.findViewById(R.id.et_1);
		final EditText et_2 = (EditText) change_password_dialog.findViewById(R.id.et_2);
		Button btn_ok = (Button) change_password_dialog.findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) change_password_dialog.findViewById(R.id.btn_cancle);
		
		final String password = sf_setting.getString("num_password", null);
		
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				change_password_dialog.dismiss();
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!et_old.getText().toString().equals(password)){
					Toast.makeText(MainActivity.this, "原密码错误", Toast.LENGTH_SHORT).show();
					return;
				}else if(et_1.getText().toString().length() == 0){
					Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(et_1.getText().toString().length() < 4){
					Toast.makeText(MainActivity.this, "密码至少为4位", Toast.LENGTH_SHORT).show();
				}else if(et_1.getText().toString().equals(et_2.getText().toString())){
					SharedPreferences.Editor editor = sf_setting.edit();
					editor.putString("num_password", et_1.getText().toString());
					editor.commit();
					change_password_dialog.dismiss();
					Toast.makeText(MainActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MainActivity.this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Kept as fields so change_pwd_handler and refresh_my_info_handler can reach these dialogs
	 * after the methods that created them return.
	 */
	Dialog change_pwd_dialog;
	Dialog temp_my_dialog;
	
	void showMyDialog() {
		// Fills the dialog from preferences. Tapping the title refreshes VIP data from the server
		// through refresh_my_info_handler, which rewrites the same fields in temp_my_dialog.
		final Dialog my_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_my);
		my_dialog.show();
		temp_my_dialog = my_dialog;
		
		TextView tv_user_name = (TextView) my_dialog.findViewById(R.id.tv_user_name);
		TextView tv_nick = (TextView) my_dialog.findViewById(R.id.tv_nick);
		TextView tv_vip = (TextView) my_dialog.findViewById(R.id.tv_vip);
		TextView tv_vaild = (TextView) my_dialog.findViewById(R.id.tv_vip_vaild);
		TextView tv_c_time = (TextView) my_dialog.findViewById(R.id.tv_c_time);
		if (!isVip)
			((ImageView)my_dialog.findViewById(R.id.img_crown)).setVisibility(View.GONE);
		
		tv_user_name.setText(sf.getString(SF_KEY_USER_NAME, ""));
		tv_nick.setText(sf.getString(SF_KEY_NICK, ""));

		// The creation time is an int of seconds. It is cast to long before multiplying by 1000
		// because, for example, 1,500,000,000 × 1000 does not fit in an int.
		tv_c_time.setText(TextUnit.getTimeStrYYMMDD((long) sf.getInt(SF_KEY_DATA_C, 0) * 1000));
		int vip = sf.getInt(MainActivity.SF_KEY_VIP, 0);
		
		if(vip == 0){
			tv_vip.setText("未开通"); 
			tv_vip.setTextColor(getResources().getColor(R.color.text_tips_red));
			tv_vaild.setText("未开通"); 
			tv_vaild.setTextColor(getResources().getColor(R.color.text_tips_red));
		}else if(vip > 0){
			
			tv_vip.setText("已开通");
			
			// When the long validity is still 0, the legacy int validity is copied in, so later
			// reads of SF_KEY_VIP_NEW_VAILD see a value.
			if(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) == 0){ //兼容老版本数据原结构中 有效期存放int vip 的后几位
				SharedPreferences.Editor editor = sf.edit();
				editor.putLong(SF_KEY_VIP_NEW_VAILD, sf.getInt(SF_KEY_VIP_VAILD, 0));
		    	editor.commit();
			}
			
			// The value 9999999999 is shown as a lifetime membership, with no date. The pay button
			// below treats any value at or above it as permanent.
			if(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) == 9999999999l){
				tv_vaild.setText("终身荣誉会员");
			}else{
				long vip_vaild = sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000;
				if(vip_vaild < System.currentTimeMillis()){
					tv_vip.setText("已到期");
					tv_vip.setTextColor(getResources().getColor(R.color.text_tips_red));
					tv_vaild.setTextColor(getResources().getColor(R.color.text_tips_red));
				}
				tv_vaild.setText(TextUnit.getTimeStrYYMMDD(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000));
			}
		}
		
		
		
		my_dialog.findViewById(R.id.tv_pwd).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				my_dialog.dismiss();
				showChangeMyPwdDialog();
			}
		});
		
		my_dialog.findViewById(R.id.btn_view_vip).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showOfficalVsercionInfo();
			}
		});
		
		my_dialog.findViewById(R.id.btn_vip).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) >= 9999999999l){
					Toast.makeText(MainActivity.this, "已是永久会员~", Toast.LENGTH_LONG).show();
				}else{
					my_dialog.dismiss();
					startActivity(new Intent(MainActivity.this, PayAcvitity.class)); 
				}
			}
		});
		((TextView) my_dialog.findViewById(R.id.tv_title)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showProgressDialog();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						refresh_my_info_handler.sendEmptyMessage(new MyNetworkUnit().getOss());
					}
				}).start();
			}
		});
		
		try{
			if(CommonHelper.disscountCheck(this)){
				((Button)my_dialog.findViewById(R.id.btn_vip)).setText("会员享九折优惠");
				((Button)my_dialog.findViewById(R.id.btn_vip)).setTextColor(getResources().getColor(R.color.newYearRed));
			}
		}catch (Exception e){
		}
		
	}

	Handler refresh_my_info_handler = new Handler() {
		// Runs on the main thread with the getOss code in msg.what. Only -1 is treated as a
		// network error; any other code copies DataManager's VIP and cloud fields into preferences
		// and updates the open personal dialog and the menu label.
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			
			if(code == -1){
				Toast.makeText(MainActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
			}else{
				
				if(DataManager.vip ==1){
					isVip = true;
				}else{
					isVip = false;
				}
				
				SharedPreferences.Editor editor = sf.edit();
				editor.putInt(SF_KEY_VIP, DataManager.vip);
				editor.putLong(SF_KEY_VIP_NEW_VAILD, DataManager.vip_vaild);
				editor.putString(SF_KEY_COULD_KEY, DataManager.en_os_key);
				editor.putString(SF_KEY_COULD_SK, DataManager.en_os_sk);
				editor.commit();
				
				if(temp_my_dialog != null){
					
					TextView tv_vip = (TextView) temp_my_dialog.findViewById(R.id.tv_vip);
					TextView tv_vaild = (TextView) temp_my_dialog.findViewById(R.id.tv_vip_vaild);
					
					if (isVip) {
						try {
							long vip_vaild = sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000;
							if (System.currentTimeMillis() > vip_vaild){
 								tv_my.setText("个人中心  (会员已过期)");
							}else{
								tv_my.setText("个人中心");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if(!isVip){
						tv_vip.setText("未开通"); 
						tv_vaild.setText("未开通"); 
					}else{
						tv_vip.setText("已开通");
						if(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) == 0){ //兼容老版本数据原结构中 有效期存放int vip 的后几位
							SharedPreferences.Editor editor1 = sf.edit();
							editor1.putLong(SF_KEY_VIP_NEW_VAILD, sf.getInt(SF_KEY_VIP_VAILD, 0));
					    	editor1.commit();
						}
						
						if(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) == 9999999999l){
							tv_vaild.setText("终身荣誉会员");
						}else{
							tv_vaild.setText(TextUnit.getTimeStrYYMMDD(sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000));
						}
					}
				}
			}
		}
	};
	
	void showChangeMyPwdDialog(){
		
		change_pwd_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
		change_pwd_dialog.setCanceledOnTouchOutside(true);
		change_pwd_dialog.setContentView(R.layout.dialog_change_my_pwd);
		change_pwd_dialog.show();
		
		final EditText et_old = (EditText) change_pwd_dialog.findViewById(R.id.et_old);
		final EditText et_pwd1 = (EditText) change_pwd_dialog.findViewById(R.id.et_1);
		final EditText et_pwd2 = (EditText) change_pwd_dialog.findViewById(R.id.et_2);
		Button btn_ok = (Button) change_pwd_dialog.findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) change_pwd_dialog.findViewById(R.id.btn_cancle);
		
		btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				change_pwd_dialog.dismiss();
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (et_old.getText().toString().length() == 0) {
					Toast.makeText(MainActivity.this, "请输入旧密码", Toast.LENGTH_LONG).show();
				}else if(et_pwd1.getText().toString().length() == 0){
					Toast.makeText(MainActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
				}else if(et_pwd2.getText().toString().length() == 0){
					Toast.makeText(MainActivity.this, "请确认新密码", Toast.LENGTH_LONG).show();
				}else if (et_pwd1.getText().toString().length() < 6 || et_pwd1.getText().toString().length() > 18) {
					Toast.makeText(MainActivity.this, "新密码必须为 6-18位数", Toast.LENGTH_LONG).show();
				}else if(et_pwd1.getText().toString().equals(et_pwd2.getText().toString())){
					showProgressDialog();
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							int code = new MyNetworkUnit().changePwd(sf.getString(SF_KEY_USER_NAME, ""),
									et_old.getText().toString(),et_pwd1.getText().toString());
							if (code == 1) {
								sf.edit().putString(SF_KEY_PWD, et_pwd1.getText().toString()).commit();
							}
							change_pwd_handler.sendEmptyMessage(code);
						}
					}).start();
				}else{
					Toast.makeText(MainActivity.this, "两次输入的新密码不同", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	Handler getOSSHandler = new Handler() {
		// Handles the result of checkVip. On code 1 it caches the VIP and cloud fields and asks
		// MyCouldUnit, on a worker thread, to check the cloud data. updateOssInfo_handler then
		// dismisses the progress dialog and opens the cloud space.
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if(code == 1){
				
				SharedPreferences.Editor editor = sf.edit();
				editor.putInt(SF_KEY_VIP, DataManager.vip);
				editor.putLong(SF_KEY_VIP_NEW_VAILD, DataManager.vip_vaild);
				editor.putString(SF_KEY_COULD_KEY, DataManager.en_os_key);
				editor.putString(SF_KEY_COULD_SK, DataManager.en_os_sk);
				editor.putString(SF_KEY_COULD_FOLDER, DataManager.could_folder);
				editor.commit();
				
				new Thread(new Runnable() {
					
					@Override
						public void run() {
							new MyCouldUnit(MainActivity.this, updateOssInfo_handler).goCheckInfo();
						}
				}).start();
				
			}else{

				// For every code other than 1 the progress dialog is dismissed here, because no
				// later handler will do it. Code -200 signs the user out through myQuit.
				mProgressDialog.dismiss();
				if(code == -1){ //初次获取数据失败 不能进行同步 
					if(isFirstInVipRecovery){
						CommonHelper.showMsgDialog(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试。你可随时在侧栏的【云空间】手动恢复数据 :");
					}else{
						Toast.makeText(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试", Toast.LENGTH_LONG).show();
					}
				}else if (code == -1000) {

					Toast.makeText(MainActivity.this, "云空间已升级，请前往应用市场下载最新的版本:)", Toast.LENGTH_LONG).show();
				} else if (code == -200) {
					myQuit();
				} else if (code == 90006) {
					showOfficalVsercionInfo();
				} else if (code == 90007) {
					if(isFirstInVipRecovery){
						CommonHelper.showMsgDialog(MainActivity.this, "亲，您的会员已到期，请先在个人中心续费，然后再进入【云空间】手动恢复数据哦 :");
					}else{
						CommonHelper.showMsgDialog(MainActivity.this, "亲，亲您的会员已到期，请先在个人中心续费哦。会员过期将失去云端同步功能，建议及时续费，确保数据安全 :)");
					}
				} else if (code == -1001) {
					Toast.makeText(MainActivity.this, "云空间正在进行升级，请稍后尝试 :)", Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	public void readyAutoBackup() {
		// Runs only for a VIP with no backup already running and with storage mounted and
		// permitted. NetTool code 1 always proceeds, while code 0 proceeds only when
		// SF_KEY_USE_HIVE_FOR_BACKUP is on; code -1 only reports the failure.
		if(!isVip){
			return;
		}
		if(isAutoBackuping) {
			return;
		}
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "自动备份失败 请在系统设置开启app的存储权限", 1).show();
		}else{
			if(!PermissionHelper.checkStoragePermisson(this)){
				Toast.makeText(this, "自动备份失败 需要开启存储权限", 1).show();
				PermissionHelper.getStoragePermisson(this);
				return;
			}
			
			int netCode = NetTool.getAPNType(this);
			boolean is_use_hive_for_backup = sf.getBoolean(SF_KEY_USE_HIVE_FOR_BACKUP, false);
			System.out.println(" netcode ---> "+ netCode);
			if (netCode == 1 || (netCode == 0 && is_use_hive_for_backup)) {
				String cloud_key = sf.getString(SF_KEY_COULD_KEY, null);
				String cloud_sk = sf.getString(SF_KEY_COULD_SK, null);
				String couldFolder = sf.getString(SF_KEY_COULD_FOLDER, null);
				long vip_vaild = sf.getLong(SF_KEY_VIP_NEW_VAILD, 0) * 1000;
				int backupCount = sf.getInt(SF_KEY_COULD_BACKUP_PER, 0);
				// An expired membership stops the backup with a notification and the one-time
				// renew dialog.
				if(vip_vaild < System.currentTimeMillis()){
					sendNotifiWithMessage("云备份已失效，会员已过期,请及时到个人中心续费 :)");
					showVipRemindRenewDialog();
					return;
				}
				// Cached credentials are reused until any of them is missing or 48 automatic
				// backups have run on them. For example, a count of 48 forces a fresh getOss call,
				// whose handler resets the count to 0.
				if(cloud_key == null || cloud_sk == null || backupCount >= 48 || couldFolder == null){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							autoBackGetOSSHandler.sendEmptyMessage(new MyNetworkUnit().getOss());
						}
					}).start();
				}else{
					// MyCouldUnit reads the decrypted credentials and the folder from DataManager,
					// so they are set before startAutoBackup.
					DataManager.ky = EnUtils.decrypt(cloud_key);
					DataManager.sk = EnUtils.decrypt(cloud_sk);
					DataManager.could_folder = couldFolder;
					startAutoBackup();
				}
			} else {
				if (netCode == -1) {
					sendNotifiWithMessage("自动备份失效 网络异常");
					if(!sf.getBoolean(SF_REMIND_AUTOBACKUP_WIFI, false)){
						CommonHelper.showMsgDialog(this, "小爱温馨提示：亲，默认情况自动备份仅在WIFI网络下生效，如需在移动网络下备份，可在侧栏【云空间】开启流量备份或进行手动备份。此特性不再提醒，请留意通知栏的备份状态消息，确保及时地备份 :)");
						sf.edit().putBoolean(SF_REMIND_AUTOBACKUP_WIFI, true).commit();
					}
				
					// Posted on a view so the failure notification is removed from the main thread
					// after 5 seconds.
					btn_create.postDelayed(new Runnable() {
						
						@Override
						public void run() {
						     NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
						     notificationManager.cancel(NOTIFICATION_ID);          
						}
					}, 5000);
				}
			}
		}
	}

	Handler autoBackGetOSSHandler = new Handler() {
		// Any code except -1 saves the fetched VIP and cloud fields and sets the backup count to
		// 0. Only code 1 goes on to back up. The other codes clear the guard, report the problem,
		// and some clear the cached key and secret, so the next readyAutoBackup fetches them
		// again.
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if(code != -1){
				SharedPreferences.Editor editor = sf.edit();
				editor.putInt(SF_KEY_VIP, DataManager.vip);
				editor.putInt(SF_KEY_COULD_BACKUP_PER, 0);
				editor.putLong(SF_KEY_VIP_NEW_VAILD, DataManager.vip_vaild);
				editor.putString(SF_KEY_COULD_KEY, DataManager.en_os_key);
				editor.putString(SF_KEY_COULD_SK, DataManager.en_os_sk);
				editor.putString(SF_KEY_COULD_FOLDER, DataManager.could_folder);
				editor.commit();
			}
			
			if(code == 1){
				System.out.println(" ===== 自动备份联网验证成功 ");
				startAutoBackup();
			}else{
				isAutoBackuping = false;
				if (code == -1) {
					sendNotifiWithMessage("自动备份失败 网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试");
				} else if (code == -1001) {
					sendNotifiWithMessage("自动备份失败 云空间正在升级,暂时不能备份 :)");
					SharedPreferences.Editor editor = sf.edit();
					editor.putString(SF_KEY_COULD_KEY, null);
					editor.putString(SF_KEY_COULD_SK, null);
					editor.commit();
				} else if (code == -1000) {
					sendNotifiWithMessage("重要提示，当前版本无法使用备份功能，请到应用市场更新版本 :)");
					Toast.makeText(MainActivity.this, "重要提示，当前版本无法使用备份功能，请到应用市场更新版本 :)", 1).show();
					SharedPreferences.Editor editor = sf.edit();
					editor.putString(SF_KEY_COULD_KEY, null);
					editor.putString(SF_KEY_COULD_SK, null);
					editor.commit();
				} else if (code == -200) {
					Toast.makeText(MainActivity.this, "账号在其他设备登过，如非本人操作，请在个人中心修改密码", 1).show();
					myQuit();
				} else if (code == 90006) {

				} else if (code == 90007) {
					sendNotifiWithMessage("自动备份失败 亲您的云空间已失效数据有风险,建议及时到个人中心续费会员 :)");
					SharedPreferences.Editor editor = sf.edit();
					editor.putString(SF_KEY_COULD_KEY, null);
					editor.putString(SF_KEY_COULD_SK, null);
					editor.putString(SF_KEY_COULD_FOLDER, null);
					editor.commit();
				}
			}
			
		};
	};
	
	
	void startAutoBackup(){
		// The guard is set before the worker starts. The database is copied into the in-app temp
		// folder, and goBackup(true) reports to autoBackupHandler. An exception from the copy or
		// the upload call is reported and releases the guard.
		isAutoBackuping = true;
		sendNotifiWithMessage("小爱正在努力备份~");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FileUnit.copyFile(getDatabasePath("my.db").getPath(),FOLDER_IN_APP_TEMP_PATH +"/temp.db");
					new MyCouldUnit(MainActivity.this, autoBackupHandler).goBackup(true);
				} catch (Exception e) {
					e.printStackTrace();
					sendNotifiWithMessage("自动备份失败 未知错误");
					isAutoBackuping = false;
				}
				
			}
		}).start();
		
	}

	@SuppressWarnings("deprecation")
	Handler autoBackupHandler  = new Handler(){
		// The code is in msg.arg1. Success (2) clears the guard, adds one to the backup count used
		// by readyAutoBackup, stamps the backup time that backupRemind measures from, and removes
		// the notification after 5 seconds.
		@Override
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			if (code == -1) {
				isAutoBackuping = false;
				sendNotifiWithMessage("自动备份失败 请保持网络顺畅，并确保当前为北京时间。也可以到云空间进行手动备份");
			}else if (code == 2) {
				isAutoBackuping = false;
				sendNotifiWithMessage("自动备份完成");
				int per = sf.getInt(SF_KEY_COULD_BACKUP_PER, 0);
				per ++;
				SharedPreferences.Editor editor = sf.edit();
				editor.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
				editor.putInt(SF_KEY_COULD_BACKUP_PER, per);
				editor.commit();
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
					     NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
					     notificationManager.cancel(NOTIFICATION_ID);          
					}
				}, 5000);
			}else if(code == -3){
				isAutoBackuping = false;
				sendNotifiWithMessage("自动备份失败 你的云端数据已超过上限");
			}else if(code == -11){
				isAutoBackuping = false;
				sendNotifiWithMessage("自动备份失败 请调整手机时间为北京时间");
				Toast.makeText(MainActivity.this, "自动备份失败 请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
			}
		}
	};

	void sendNotifiWithMessage(String message) {
		
		try {
			
			NotificationManager mNManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNManager.cancel(NOTIFICATION_ID);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(notification_id_string,notification_channel, NotificationManager.IMPORTANCE_LOW);//IMPORTANCE_HIGH 有提示音
				notificationChannel.setSound(null, null);
				notificationChannel.setShowBadge(true);
				mNManager.createNotificationChannel(notificationChannel);

				Notification.Builder builder = new Notification.Builder(MainActivity.this, notification_id_string)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentText(message)
						.setTicker(message)
						.setSmallIcon(R.drawable.ic_notifi_small)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

				mNManager.notify(NOTIFICATION_ID, builder.build());
			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this)
						.setContentTitle("爱日记")
						.setContentText(message)
						.setTicker(message)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
						.setSmallIcon(R.drawable.ic_notifi_small);
				mNManager.notify(NOTIFICATION_ID, builder.build());
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Channel id and name passed to NotificationChannel on Android O and later.
	 */
	String notification_channel = "idiary_notification_channel";
	String notification_id_string = "idiary_notification_id";
	void myQuit() {
		// Clears the session, password, uid and cloud credentials so later cloud calls must log in
		// again. Then every registered activity is finished and the login screen is opened.
		SharedPreferences.Editor editor = getSharedPreferences(MainActivity.SF_NAME, 0).edit();
		editor.putString(MainActivity.SF_KEY_SESSION, null);
		editor.putString(MainActivity.SF_KEY_PWD, null);
		editor.putInt(MainActivity.SF_UID, -1);
		editor.putString(MainActivity.SF_KEY_COULD_KEY, null);
		editor.putString(MainActivity.SF_KEY_COULD_SK, null);
		editor.putString(MainActivity.SF_KEY_COULD_FOLDER, null);
		editor.commit();
		
		MyActivityManager.getInstance().finishAllActivity();
		startActivity(new Intent(this,LoginActivity.class));
		Toast.makeText(this, getResources().getString(R.string.reLogin), Toast.LENGTH_LONG).show();
	}
	
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" main onActivityResult ,"+requestCode+"|"+resultCode);
		// Only RESULT_OK results are handled. The timeline module gets the raw result first; then
		// every module and the backup counter see the code, and finally the page currently shown
		// refreshes itself.
		if(resultCode != RESULT_OK){
			return;
		}
		
		
		if(myModuleTimeline != null){
			myModuleTimeline.handleOnResult(requestCode, resultCode, data);
		}
		
		
		handleRequestCode(requestCode);
		modules.get(pagersView.getCurrentItem()).updateByState();
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	void handleRequestCode(int requestCode){
		// Every module decides for itself whether the code concerns it. Diary-type codes then
		// start a backup attempt at once and reset the counter. Settings-type codes add one, so a
		// count of 35 becomes 36, triggers readyAutoBackup and is stored as 0.
		for (MyModule item : modules) {
			item.checkNeedUpdateByRequestCode(requestCode);
		}
		// 若有日记增删改 || 日历特殊日 计算自动备份
		if (requestCode == REQUEST_ADD_DIARY || requestCode == REQUEST_VIEW_DIARY 
				|| requestCode == REQUEST_BOOKS || requestCode == REQUEST_CALENDAR 
				|| requestCode == REQUEST_SEARCH) {
			readyAutoBackup();
			SharedPreferences.Editor editor = sf.edit();
			editor.putInt(SF_KEY_COUNT_CHANGE, 0);
			editor.commit();
		}else if(requestCode == REQUEST_ACCOUNT || requestCode == REQUEST_EVENT_CHANGE
				|| requestCode == REQUEST_DAY || requestCode == REQUEST_CALENDAR_OTHER){  //  设置类变化 
			int count_change = sf.getInt(SF_KEY_COUNT_CHANGE, 0);
			count_change++;
			if(count_change >= 36){
				readyAutoBackup();
				count_change = 0;
			}
			SharedPreferences.Editor editor = sf.edit();
			editor.putInt(SF_KEY_COUNT_CHANGE, count_change);
			editor.commit();
		}
	}

	
	ProgressDialog mProgressDialog;
	/**
	 * A new dialog replaces the field on each call. It cannot be cancelled, and the back key is
	 * consumed, so only a handler can dismiss it.
	 */
	void showProgressDialog(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("小爱正在努力加载..");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		mProgressDialog.show();
	}
	
	
	Handler change_pwd_handler = new Handler() {
		// Code 1 closes the password dialog with a success message. 90004 gets the
		// wrong-username-or-old-password toast, and any other code a network error.
		public void handleMessage(Message msg) {
			int what = msg.what;
			mProgressDialog.dismiss();
			if(what == 1){
				change_pwd_dialog.dismiss();
				Toast.makeText(MainActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
			}else if (what == 90004) {
				Toast.makeText(MainActivity.this, "用户名或旧密码错误", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(MainActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Set by updateOssInfo_handler before showCould runs: true for code 1, false for -10. It
	 * decides whether sizes are shown and whether recovery is allowed.
	 */
	boolean isHaveDb = false;
	Dialog backRecovery_dialog;
	Handler updateOssInfo_handler = new Handler() {
		// Reads its code from msg.arg1, unlike getOSSHandler, which reads msg.what. The progress
		// dialog started by checkVip is dismissed here on every code.
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			mProgressDialog.dismiss();
			if (code == -11) {
				Toast.makeText(MainActivity.this, "请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
			}else if(code == 1) {
				isHaveDb = true;
				showCould();
			}else if(code == -10){
				isHaveDb = false;
				showCould();
			} else if (code == -1) {
				Toast.makeText(
						MainActivity.this,
						"出错了 请保持网络顺畅，并确保手机时间为北京时间",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	void showCould(){
		// The mobile-data checkbox is set from preferences before its listener is attached, so
		// showing the dialog does not rewrite the setting. In recovery mode every control except
		// recovery is hidden and the dialog cannot be dismissed.
		backRecovery_dialog = new Dialog(this, R.style.theme_myDialog);
		backRecovery_dialog.setCanceledOnTouchOutside(true);
		backRecovery_dialog.setContentView(R.layout.dialog_could);
		backRecovery_dialog.show();
		final CheckBox cb_use_haive = (CheckBox) backRecovery_dialog.findViewById(R.id.cb_use_haive);
		boolean hive_on = sf.getBoolean(SF_KEY_USE_HIVE_FOR_BACKUP, false);
		if (hive_on) {
			cb_use_haive.setChecked(true);
		}
		if(isHaveDb){
			String size = TextUnit.FormetFileSize(DataManager.yunMemorySize);
			TextView tv_memory_size = (TextView) backRecovery_dialog.findViewById(R.id.tv_memory_size);
			tv_memory_size.setText(size +"/1G"); 
			TextView tv_photo_size = (TextView) backRecovery_dialog.findViewById(R.id.tv_photo_size);
			tv_photo_size.setText(DataManager.yunFilesNum + "个"); 
		}
		if(isFirstInVipRecovery){
			backRecovery_dialog.findViewById(R.id.btn_backup).setVisibility(View.GONE);
			backRecovery_dialog.findViewById(R.id.tv_miss).setVisibility(View.GONE);
			backRecovery_dialog.findViewById(R.id.tv_morespace).setVisibility(View.GONE);
			backRecovery_dialog.findViewById(R.id.tv_tip).setVisibility(View.GONE);
			backRecovery_dialog.findViewById(R.id.cb_use_haive).setVisibility(View.GONE);
			backRecovery_dialog.setCancelable(false);
			backRecovery_dialog.setCanceledOnTouchOutside(false);
		}
		
		backRecovery_dialog.findViewById(R.id.btn_backup).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Backup is refused once used space reaches 1 GiB: 1 × 1024 × 1024 × 1024 =
				// 1,073,741,824 bytes, matching the "/1G" shown above.
				if(DataManager.yunMemorySize>=1* 1024 *1024 *1024){
					CommonHelper.showMsgDialog(MainActivity.this, "亲，你的云空间容量已达到最高上限，如需帮助可联系QQ客服 :)");
					return;
				}
				backRecovery_dialog.dismiss();
				showBackupDialog();
			}
		});
		
		backRecovery_dialog.findViewById(R.id.btn_recovery).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isHaveDb){
					backRecovery_dialog.dismiss();
					showRecoveryDialog();
					
				}else{
					Toast.makeText(MainActivity.this, "没有可恢复数据", Toast.LENGTH_LONG).show();
					// In recovery mode, finding no cloud data ends the mode and clears
					// SF_IS_FIRST_IN, so the recovery offer is not shown again on later launches.
					if(isFirstInVipRecovery){
						backRecovery_dialog.dismiss();
						isFirstInVipRecovery = false;
						SharedPreferences.Editor editor1 = sf.edit();
						editor1.putBoolean(SF_IS_FIRST_IN, false);
						editor1.commit();
					}
				}
			}
		});
		
		backRecovery_dialog.findViewById(R.id.tv_miss).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isHaveDb){
					backRecovery_dialog.dismiss();
		        	showRecoveryMissDialog();
				}else{
					Toast.makeText(MainActivity.this, "没有可恢复数据", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		((CheckBox) backRecovery_dialog.findViewById(R.id.cb_use_haive)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sf.edit();
				editor.putBoolean(SF_KEY_USE_HIVE_FOR_BACKUP, isChecked);
				editor.commit();
				if (isChecked) {
					Toast.makeText(MainActivity.this, "已开启流量备份，请留意手机流量", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(MainActivity.this, "已关闭流量备份", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		backRecovery_dialog.findViewById(R.id.tv_morespace).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showColudInfo();
			}
		});
	}
	
	Dialog backup_dialog;
	TextView tv_backup_date;
	Button btn_start_backup;
	ProgressBar backup_progress_bar;
	TextView tv_backup_progress;
	
	void showBackupDialog() {
		// The start listener is attached before the progress views below are looked up. That works
		// because the listener runs only after a click, by which point the fields are assigned.
		backup_dialog = new Dialog(this, R.style.theme_myDialog);
		backup_dialog.setCanceledOnTouchOutside(true);
		backup_dialog.setContentView(R.layout.dialog_backup);
		tv_backup_date = (TextView) backup_dialog.findViewById(R.id.tv_backup_date);
		long last_backup_time = sf.getLong(SF_KEY_BACKUP_DATA, -1);
		if(last_backup_time < 0){
			tv_backup_date.setText("上次备份:无");
		}else{
			tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(last_backup_time)); 
		}
		btn_start_backup = (Button) backup_dialog.findViewById(R.id.btn_start_backup);
		btn_start_backup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<DiaryInfo> list = DButil.getInstance(MainActivity.this).fetchAllDiaryEntiy();
				
				
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(MainActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
					return;
				}
				if(!PermissionHelper.checkStoragePermisson(MainActivity.this)){
					PermissionHelper.getStoragePermisson(MainActivity.this);
					return;
				}
				
				// An empty diary list blocks the backup. Otherwise the dialog is locked against
				// outside taps and back, and goBackup(false) runs on a worker, reporting to
				// backup_handler.
				if(list.size() == 0){
					Toast.makeText(MainActivity.this, "还未添加日记 无法进行备份", Toast.LENGTH_LONG).show();
				}else{
					backup_dialog.setCanceledOnTouchOutside(false);
					backup_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface arg0, int arg1,KeyEvent event) {
							return arg1 == KeyEvent.KEYCODE_BACK;
						}
					});
					btn_start_backup.setVisibility(View.GONE);
					tv_backup_date.setText("小爱正在努力备份中...");
					backup_progress_bar.setVisibility(View.VISIBLE);
					tv_backup_progress.setVisibility(View.VISIBLE);
					backup_progress_bar.setProgress(0);
					tv_backup_progress.setText("已完成:0%");
					new Thread(new Runnable() {
						
						@Override
							public void run() {
								new MyCouldUnit(MainActivity.this, backup_handler).goBackup(false);
							}
					}).start();
				}
				
			}
		});
		backup_progress_bar = (ProgressBar) backup_dialog.findViewById(R.id.backup_progress_bar);
		backup_progress_bar.setVisibility(View.GONE);
		tv_backup_progress = (TextView) backup_dialog.findViewById(R.id.tv_backup_progress);
		tv_backup_progress.setVisibility(View.GONE);
		backup_dialog.show();
	}

	Handler backup_handler = new Handler(){
		// The code is in msg.arg1 and the percent in msg.arg2. Codes -11 and -1 unlock the dialog
		// and restore the start button with the old backup time. Code 2 stamps a new backup time,
		// which also restarts the seven-day reminder in backupRemind.
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			if(code == -11){
				Toast.makeText(MainActivity.this, "备份失败 请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
				backup_dialog.setCanceledOnTouchOutside(true);
				backup_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						return false;
					}
				});
				long last_backup_time = sf.getLong(SF_KEY_BACKUP_DATA, -1);
				if(last_backup_time < 0){
					tv_backup_date.setText("上次备份:无");
				}else{
					tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(last_backup_time)); 
				}
				btn_start_backup.setVisibility(View.VISIBLE);
				backup_progress_bar.setVisibility(View.GONE);
				tv_backup_progress.setVisibility(View.GONE);
				return;
			}else if (code == -1) { 
				Toast.makeText(
						MainActivity.this,
						"网络异常，请保持网络顺畅，并确保当前为北京时间，也有可能服务器正在维护，请稍后再尝试",
						Toast.LENGTH_LONG).show();
				backup_dialog.setCanceledOnTouchOutside(true);
				backup_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						return false;
					}
				});
				long last_backup_time = sf.getLong(SF_KEY_BACKUP_DATA, -1);
				if(last_backup_time < 0){
					tv_backup_date.setText("上次备份:无");
				}else{
					tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(last_backup_time)); 
				}
				btn_start_backup.setVisibility(View.VISIBLE);
				backup_progress_bar.setVisibility(View.GONE);
				tv_backup_progress.setVisibility(View.GONE);
			}else if(code == 1){
				int percent = msg.arg2;
				tv_backup_progress.setText("已完成:"+percent+"%");
				backup_progress_bar.setProgress(percent);
			}else if(code == 2){
				Toast.makeText(MainActivity.this, "备份成功", Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = sf.edit();
				editor.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
				editor.commit();
				backup_dialog.setCanceledOnTouchOutside(true);
				backup_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						return false;
					}
				});
				tv_backup_date.setText("上次备份:"+TextUnit.getTimeStrYYMMDDhhmm(System.currentTimeMillis()));
				btn_start_backup.setVisibility(View.VISIBLE);
				backup_progress_bar.setVisibility(View.GONE);
				tv_backup_progress.setVisibility(View.GONE);
			}
		};
	};
	
	Dialog recovery_dialog;
	Button btn_recovery_default;
	TextView tv_recovery_title;
	TextView tv_recovery_progress;
	ProgressBar recovery_progress_bar;
	
	void showRecoveryDialog() {
		// In recovery mode the dialog cannot be dismissed, and the overwrite confirmation is
		// skipped. Otherwise the user must accept the AlertDialog before startRecover runs.
		recovery_dialog = new Dialog(this, R.style.theme_myDialog);
		recovery_dialog.setCanceledOnTouchOutside(true);
		recovery_dialog.setContentView(R.layout.dialog_recovery);
		recovery_dialog.show();
		if(isFirstInVipRecovery){
			recovery_dialog.setCanceledOnTouchOutside(false);
			recovery_dialog.setCancelable(false); 
		}
		btn_recovery_default = (Button) recovery_dialog.findViewById(R.id.btn_recovery_default);
		btn_recovery_default.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(MainActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
					return;
				}
				if(!PermissionHelper.checkStoragePermisson(MainActivity.this)){
					PermissionHelper.getStoragePermisson(MainActivity.this);
					return;
				}
				
				if(isFirstInVipRecovery){
					startRecover();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("小爱提示");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage("小爱提醒：只有更换手机或重装安装应用，这两种情况才需要恢复数据，请谨慎操作!! 将恢复最后一次备份的云端数据,当前的日记内容会被覆盖(不会进行合并)，此操作无法撤销. ");
					builder.setPositiveButton("了解并继续", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startRecover();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				
			}
		});
		// These views are used by startRecover and the recovery handlers after a click, so finding
		// them after the listener is set is enough.
		tv_recovery_title = (TextView) recovery_dialog.findViewById(R.id.tv_recovery_title);
		tv_recovery_progress = (TextView) recovery_dialog.findViewById(R.id.tv_recovery_progress);
		recovery_progress_bar = (ProgressBar) recovery_dialog.findViewById(R.id.recovery_progress_bar);
	}
	
	void startRecover() {
		// Locks the dialog against outside taps and back, then runs goRecovery on a worker that
		// reports to recovery_handler.
		recovery_dialog.setCanceledOnTouchOutside(false);
		recovery_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return arg1 == KeyEvent.KEYCODE_BACK;
			}
		});
		btn_recovery_default.setVisibility(View.GONE);
		tv_recovery_title.setText("小爱正在努力恢复中~");
		tv_recovery_progress.setVisibility(View.VISIBLE);
		tv_recovery_progress.setText("正在通信...");
		recovery_progress_bar.setProgress(0);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				new MyCouldUnit(MainActivity.this, recovery_handler).goRecovery();
			}
		}).start();
	}
	
	Handler recovery_handler = new Handler(){
		// The code is in msg.what and the percent in msg.arg1. After reSetRecoverDialog makes the
		// dialog cancelable, recovery mode puts the lock back for -11 and -1. Code -10 ends
		// recovery mode. Code 2 ends it, closes the dialog and shows the reboot prompt.
		public void handleMessage(Message msg) {
			int code = msg.what;
			if(code == -11){
				reSetRecoverDialog();
				if(isFirstInVipRecovery){
					recovery_dialog.setCanceledOnTouchOutside(false);
					recovery_dialog.setCancelable(false); 
				}
				Toast.makeText(MainActivity.this, "请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
				return;
			} else if(code == -1){
				reSetRecoverDialog();
				if(isFirstInVipRecovery){
					recovery_dialog.setCanceledOnTouchOutside(false);
					recovery_dialog.setCancelable(false); 
				}
				Toast.makeText(MainActivity.this, "网络异常，请保持网络顺畅，并确保当前为北京时间，也有可能服务器正在维护，请稍后再尝试", Toast.LENGTH_LONG).show();
			}else if(code == -10){
				reSetRecoverDialog();
				Toast.makeText(MainActivity.this, "云端没有可用的备份数据", Toast.LENGTH_LONG).show();
				if(isFirstInVipRecovery){
					isFirstInVipRecovery = false;
					SharedPreferences.Editor editor = sf.edit();
					editor.putBoolean(SF_IS_FIRST_IN, false);
					editor.commit();
					recovery_dialog.dismiss();
				}
				return;
			} else if(code == 1){
				int percent = msg.arg1;
				tv_recovery_progress.setText("正在恢复数据:" + percent + "%");
				recovery_progress_bar.setProgress(percent);
			}else if(code == 2){
				if(isFirstInVipRecovery){
					isFirstInVipRecovery = false;
					SharedPreferences.Editor editor = sf.edit();
					editor.putBoolean(SF_IS_FIRST_IN, false);
					editor.commit();
				}
				recovery_dialog.dismiss();
				showRebootDialog();
			}
		}; 
	};
	
	private void reSetRecoverDialog() {
		// Returns the dialog to its start state and makes it cancelable; callers in recovery mode
		// lock it again afterwards.
		tv_recovery_title.setText("点击开始恢复");
		tv_recovery_progress.setVisibility(View.GONE);
		tv_recovery_progress.setText("  ");
		recovery_dialog.setCanceledOnTouchOutside(true);
		recovery_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});
		btn_recovery_default.setVisibility(View.VISIBLE);
	}
	
	Dialog recovery_miss_dialog;
	Button btn_recovery_miss_default;
	TextView tv_recovery_miss_title;
	TextView tv_recovery_miss_progress;
	ProgressBar recovery_miss_progress_bar;
	
    void showRecoveryMissDialog(){
    	// Recovers only the photos the database lists that exist neither in the photo folder nor
    	// in the in-app temp folder. If none are missing, no network call is made.
    	recovery_miss_dialog = new Dialog(this, R.style.theme_myDialog);
    	recovery_miss_dialog.setCanceledOnTouchOutside(true);
    	recovery_miss_dialog.setContentView(R.layout.dialog_recovery_miss);
    	recovery_miss_dialog.show();
    	btn_recovery_miss_default = (Button) recovery_miss_dialog.findViewById(R.id.btn_recovery_default);
    	btn_recovery_miss_default.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(MainActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
					return;
				}
				if(!PermissionHelper.checkStoragePermisson(MainActivity.this)){
					PermissionHelper.getStoragePermisson(MainActivity.this);
					return;
				}
				
				List<String> photoList = DButil.getInstance(MainActivity.this).fetchAllDiaryPhotos();
				final ArrayList<String> missList = new ArrayList<String>();
				for (String item : photoList) {
					// Photo "a.jpg" is looked for first under FOLDER_PHOTO_PATH and then under
					// FOLDER_IN_APP_TEMP_PATH; only when both are absent is it added to missList.
					File file = new File(FOLDER_PHOTO_PATH  + "/" + item);
					File file_temp = new File(FOLDER_IN_APP_TEMP_PATH+"/" + item);
					if(!file.exists()){
						if(file_temp.exists()){
							file = file_temp;
						}else {
							file = null;
						}
					}
					if(file == null){
						System.out.println(" p is "+item);
						missList.add(item);
					}
				}
				if(missList.size() == 0){
					Toast.makeText(MainActivity.this, "没有缺失图片，无需恢复", Toast.LENGTH_LONG).show();
					return;
				}
				recovery_miss_dialog.setCanceledOnTouchOutside(false);
				recovery_miss_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						return arg1 == KeyEvent.KEYCODE_BACK;
					}
				});
				btn_recovery_miss_default.setVisibility(View.GONE);
				tv_recovery_miss_title.setText("小爱正在努力恢复中~");
				tv_recovery_miss_progress.setVisibility(View.VISIBLE);
				tv_recovery_miss_progress.setText("正在通信...");
				recovery_miss_progress_bar.setProgress(0);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						new MyCouldUnit(MainActivity.this, recovery_miss_handler).goRecoveryMiss(missList);
					}
				}).start();
			}
		});
    	tv_recovery_miss_title = (TextView) recovery_miss_dialog.findViewById(R.id.tv_recovery_title);
    	tv_recovery_miss_progress = (TextView) recovery_miss_dialog.findViewById(R.id.tv_recovery_progress);
    	recovery_miss_progress_bar = (ProgressBar) recovery_miss_dialog.findViewById(R.id.recovery_progress_bar);
    }
	
	private void reSetRecoverMissDialog() {
		// Returns the missing-photo dialog to its start state after a failure.
		tv_recovery_miss_title.setText("找回缺失图片");
		tv_recovery_miss_progress.setVisibility(View.GONE);
		tv_recovery_miss_progress.setText("  ");
		recovery_miss_dialog.setCanceledOnTouchOutside(true);
		recovery_miss_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});
		btn_recovery_miss_default.setVisibility(View.VISIBLE);
	}
	
	Handler recovery_miss_handler = new Handler(){
		// Code -1 resets the dialog, and 1 reports progress from msg.arg1. Code 2 shows the
		// success and failure counts from DataManager, then refreshes the timeline and books
		// modules, if they were built, so the recovered photos appear.
		public void handleMessage(Message msg) {
			int code = msg.what;
			 if(code == -1){
				reSetRecoverMissDialog();
				Toast.makeText(MainActivity.this, "出错了,请保持网络畅通，再试一次", Toast.LENGTH_LONG).show();
			} else if(code == 1){
				int percent = msg.arg1;
				tv_recovery_miss_progress.setText("正在恢复数据:" + percent + "%");
				recovery_miss_progress_bar.setProgress(percent);
			}else if(code == 2){
				recovery_miss_dialog.dismiss();
				CommonHelper.showMsgDialog(MainActivity.this, "恢复操作完成。成功"+DataManager.recoveryMissSuccessCount+"个，失败"+DataManager.recoveryMissFaileCount+"个。如发现还有缺失图片，可再次尝试恢复。如文件一直缺失，则表示该文件没有成功备份至云空间，无法恢复。(此为极小概率事件,可能是网络或系统原因)");
				try{
					if(myModuleTimeline != null){
						myModuleTimeline.specialUpdate();
					}
					if(myModuleBooks != null){
						myModuleBooks.specialUpdate();
					}
				}catch (Exception e){
				}
			}
		}; 
	};
	
	void showRebootDialog(){
		// Can be closed neither by outside taps nor by back. Its only exit is OK, which finishes
		// the activity after a full recovery.
		Dialog reboot_dialog = new Dialog(this, R.style.theme_myDialog);
		reboot_dialog.setCanceledOnTouchOutside(false);
		reboot_dialog.setCancelable(false);
		reboot_dialog.setContentView(R.layout.dialog_reboot);
		reboot_dialog.show();
		reboot_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return arg1 == KeyEvent.KEYCODE_BACK;
			}
		});
		((Button) reboot_dialog.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				reboot_dialog.dismiss();
				finish();
				
			}
		});
	}
	
	void showNoCouldDialog() {
		
		final Dialog dialog_no_could = new Dialog(MainActivity.this, R.style.theme_myDialog);
		dialog_no_could.setContentView(R.layout.dialog_no_could);
		dialog_no_could.setCanceledOnTouchOutside(true);
		dialog_no_could.show();
		
		dialog_no_could.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_no_could.dismiss();
				showOfficalVsercionInfo();
			}
			
		});
		
		dialog_no_could.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_no_could.dismiss();
				startActivity(new Intent(MainActivity.this, PayAcvitity.class)); 
			}
			
		});
		
	}
	
	void showNoCustomDialog() {
		
		final Dialog dialog_no_custom =  new Dialog(this, R.style.theme_myDialog);
		dialog_no_custom.setContentView(R.layout.dialog_no_custom);
		dialog_no_custom.setCanceledOnTouchOutside(true);
		dialog_no_custom.show();
		
		dialog_no_custom.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showCustomIntroDialog();
				
			}
			
		});
		
		dialog_no_custom.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog_no_custom.dismiss();
				showOfficalVsercionInfo();
			}
			
		});
		
	}
	CustomeListAdapter myCustomeDragListadapter;
	CustomeAddModuleListAdapter myAddCustomeModuleListAdapter;
	void showCustomDialog(){
		// Edits a fresh copy of the saved layout: drag reorders, remove deletes, and tapping an
		// item's entry control makes it the only entry page. Nothing is saved until OK, which
		// needs at least one module, then saves, rebuilds the pager and closes the menu.
		final Dialog dialog_custome = new Dialog(this, R.style.theme_myDialog);
		dialog_custome.setContentView(R.layout.dialog_custom);
		dialog_custome.setCanceledOnTouchOutside(true);
		dialog_custome.show();
		
		DragSortListView lv = (DragSortListView) dialog_custome.findViewById(R.id.lv);
		
		myCustomeDragListadapter = new CustomeListAdapter(this, decodeCustomeStr(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped control's tag holds its list position; that item becomes the entry
				// page and every other item is cleared.
				int index = (Integer) v.getTag();
				List<CustomeItem> list = myCustomeDragListadapter .getData();
				String name = "";
				for(int i = 0 ;i < list.size() ; i++){
					if(i == index){
						name = list.get(i).getName();
						list.get(i).setEnter(true);
					}else{
						list.get(i).setEnter(false);
					}
				}
				Toast.makeText(MainActivity.this, "已将<"+name+">设为显示入口", Toast.LENGTH_LONG).show();
				myCustomeDragListadapter.notifyDataSetChanged();
			}
		});
		lv.setAdapter(myCustomeDragListadapter);
		lv.setDragEnabled(true);
		
		lv.setDragListener(new DragListener() {
			
			@Override
			public void drag(int from, int to) {
				// A drag is applied as remove then insert at the target index; a drop onto the
				// same position changes nothing.
				if(from != to){
					CustomeItem item = (CustomeItem) myCustomeDragListadapter.getItem(from);
					myCustomeDragListadapter.remove(from);
					myCustomeDragListadapter.insert(item, to);
				}
			}
		});
		
		lv.setRemoveListener(new RemoveListener() {
			
			@Override
			public void remove(int which) {
				myCustomeDragListadapter.remove(which);
			}
		});
		
		dialog_custome.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (myCustomeDragListadapter.getCount() == 0) {
					Toast.makeText(MainActivity.this, "请添加至少一个模块",Toast.LENGTH_LONG).show();
				} else {
					dialog_custome.dismiss();
					saveCustomInfo(myCustomeDragListadapter.getData());
					generateHome();
					mSlidingMenu.toggle();
				}
			}
		});
		dialog_custome.findViewById(R.id.tv_more_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCustomIntroDialog();
			}
		});
		
		dialog_custome.findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offers only the module types not already in the layout, so adding a type twice
				// is not possible from here. A chosen item is appended to the end of the editable
				// list.
				final Dialog dialog_custome_add = new Dialog(MainActivity.this, R.style.theme_myDialog);
				dialog_custome_add.setContentView(R.layout.dialog_custome_add_module);
				dialog_custome_add.setCanceledOnTouchOutside(true);
				dialog_custome_add.show();
				
				ListView lv = (ListView)dialog_custome_add.findViewById(R.id.lv);
				List<CustomeItem> list = new ArrayList<CustomeItem>();
				// 只列出尚未添加的模块
				for (TYPE type : TYPE.values()) {
					boolean isFound = false;
					for (CustomeItem item : myCustomeDragListadapter.getData()) {
						if(item.getType() == type){
							isFound = true;
							break;
						}
					}
					if(isFound){
						continue;
					}
					list.add(new CustomeItem(type));
				}
				myAddCustomeModuleListAdapter = new CustomeAddModuleListAdapter(MainActivity.this, list);
				lv.setAdapter(myAddCustomeModuleListAdapter);
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						myCustomeDragListadapter.getData().add((CustomeItem) myAddCustomeModuleListAdapter.getItem(position));
						myCustomeDragListadapter.notifyDataSetChanged();
						dialog_custome_add.dismiss();
					}
				});
				
			}
		});
	}
	
	void showCustomIntroDialog(){
		final Dialog dialog_custom_intro = new Dialog(this, R.style.theme_myDialog);
		dialog_custom_intro.setContentView(R.layout.dialog_custom_intro);
		dialog_custom_intro.setCanceledOnTouchOutside(true);
		dialog_custom_intro.show();
		
		dialog_custom_intro.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_custom_intro.dismiss();
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		modules.get(arg0).updateByState();
	}
	
	
}
