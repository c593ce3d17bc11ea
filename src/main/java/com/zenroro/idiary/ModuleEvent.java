/*
 * Shows the diary's events as a list with a footer row, and lets the user add, view, edit, delete
 * and re-sort them through dialogs. Every change is written through DButil first; the list is then
 * reloaded with loadEventData or trimmed in place, and handleUpdateCallBack tells the host. A
 * reminder is an AlarmManager broadcast to AlarmReceiver whose PendingIntent request code is the
 * event's row id, so cancelling and rescheduling must build the same intent class with that id.
 * Reloads asked for by activity results are deferred: checkNeedUpdateByRequestCode marks the
 * state, and updateByState acts on it.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.EventsSwipeAdapter;
import com.lorvivan.EventInfo;
import com.sql.DButil;
import com.tool.TextUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ModuleEvent extends  MyModule implements View.OnClickListener{

	/**
	 * Rebuilt by every loadEventData call; the adapter and the click handlers all index into
	 * eventInfos, so the two must always point at the same list.
	 */
	ListView lv_event;
	EventsSwipeAdapter mEventsAdapter;
	List<EventInfo> eventInfos;

	/**
	 * Starts as EVENT_SORT_TYPE_TIME; only the sort dialog changes it, and loadEventData reads it
	 * on every reload.
	 */
	private int event_sort_type = 1;
	private final int EVENT_SORT_TYPE_TIME = 1,EVENT_SORT_TYPE_EM = 2;

	SharedPreferences sf;
	ImageView img_pattern;

	public ModuleEvent(Activity mContext, MODE my_mode) {
		this.my_type = TYPE.ACCOUNT;

		this.mContext = mContext;
		this.my_mode = my_mode;

		// Opens the private preferences file "sf_diary" with this module's context.
		sf = mContext.getSharedPreferences("sf_diary",Context.MODE_PRIVATE);

		rootView = LayoutInflater.from(mContext).inflate(R.layout.module_event, null);
		img_pattern = (ImageView) rootView.findViewById(R.id.img_pattern);
		lv_event = (ListView) rootView.findViewById(R.id.lv_event);
		// The footer is added here, before loadEventData sets the first adapter. Its position is
		// one past the last event, which is why both click handlers test for that index.
		footView = LayoutInflater.from(mContext).inflate(R.layout.bottom_event_lv, null);
		lv_event.addFooterView(footView);
		lv_event.setOnScrollListener(new ListScrollListener());
		lv_event.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer row has no event behind it
				if(position !=mEventsAdapter.getCount()){

					showViewEventDialog(eventInfos.get(position));
				}

			}
		});
		lv_event.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Kept in a field because the menu callback runs later and removes the row by this
				// index.
				longCilckPositin = position;
				// Returning true consumes the long press even when nothing is shown, so no
				// ordinary item click follows it.
				if(eventInfos.size()==0){
					return true;
				}
				// A position equal to the list size is the footer row.
				if(longCilckPositin == eventInfos.size()){
					return true;
				}
//				 删除/编辑
				System.out.println("lv_event  onItemLongClick position --->" + longCilckPositin);
				final EventInfo eventInfo = eventInfos.get(longCilckPositin);

				final CharSequence[] items = { "编辑", "删除" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								// 编辑备忘
								showAddEventDialog(eventInfo);
								break;
							case 1:
								//删除事件和通知
								DButil.getInstance(mContext).deleteEvent(eventInfo.getId());

								// The intent carries no extras, but PendingIntent matching ignores
								// extras. With the same target class and request code, this finds
								// the alarm that was scheduled with the "alarm_type" and "_id"
								// extras.
								Intent intent = new Intent(mContext,AlarmReceiver.class);
								// The long id passes through a String to become the int request
								// code. An id outside the int range would throw
								// NumberFormatException here.
								int rid = Integer.valueOf(String.valueOf(eventInfo.getId()));//主键
								PendingIntent pi = PendingIntent.getBroadcast(mContext,rid,intent, 0);
								AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
								am.cancel(pi);

								//刷新
								eventInfos.remove(longCilckPositin);
								mEventsAdapter.notifyDataSetChanged();
								handleUpdateCallBack();
								break;
							default:
								break;
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				return true;
			}
		});
		LinearLayout ln_event_sort = (LinearLayout) rootView.findViewById(R.id.ln_event_sort);
		ln_event_sort.setOnClickListener(this);
		// Fills the list right away, so the module shows data as soon as it is built.
		loadEventData();
	}

	private int longCilckPositin;

	@Override
	public void creadStuff() {
		showAddEventDialog(null);
	}

	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		// Both request codes only mark the module; the reload waits until updateByState is called.
		if(requestCode == MainActivity.REQUEST_EVENT_CHANGE){
			mState = UPDATE_STATE.UPDATE;
		}else if(requestCode == MainActivity.REQUEST_CALENDAR){
			mState = UPDATE_STATE.UPDATE;
		}
	}

	@Override
	public void updateByState() {
		switch (mState) {
			case UPDATE:
				loadEventData();
				break;
			default:
				break;
		}
		// Reset after every call, so a single mark causes at most one reload.
		mState = UPDATE_STATE.NONE;
	}

	@Override
	void handleUpdateCallBack(){
		if(updateCallBack!=null){
			updateCallBack.callBack();
		}
	}

	void loadEventData(){

		// In time mode the list keeps the order that fetchAllEventEntiy returns.
		eventInfos = DButil.getInstance(mContext).fetchAllEventEntiy();
		// Groups events by em into 1, 2, 3 buckets while keeping each bucket's original order.
		// Events whose em is none of these values are left out of the list in this mode, for
		// example a record saved with em = -1.
		if(event_sort_type == EVENT_SORT_TYPE_EM){
			//排序
			ArrayList<EventInfo> firstList = new ArrayList<EventInfo>();
			ArrayList<EventInfo> secondList = new ArrayList<EventInfo>();
			ArrayList<EventInfo> threeList = new ArrayList<EventInfo>();
			for (EventInfo eventInfo : eventInfos) {
				if(eventInfo.getEm()==1){
					firstList.add(eventInfo);
				}else if(eventInfo.getEm()==2){
					secondList.add(eventInfo);
				}else if(eventInfo.getEm()==3){
					threeList.add(eventInfo);
				}
			}
			eventInfos = new ArrayList<EventInfo>();
			eventInfos.addAll(firstList);
			eventInfos.addAll(secondList);
			eventInfos.addAll(threeList);
		}
		// A new adapter resets the ListView scroll. That is why the edit path restores
		// first_item_index after reloading.
		mEventsAdapter = new EventsSwipeAdapter(mContext, eventInfos,null);
		lv_event.setAdapter(mEventsAdapter);
	}

	//添加备忘
	void showAddEventDialog(final EventInfo eventInfo) {
		final Dialog dialog_add_event = new Dialog(mContext, R.style.theme_myDialog);
		dialog_add_event.setContentView(R.layout.dialog_add_event);
		dialog_add_event.setCanceledOnTouchOutside(true);
		final EditText et = (EditText)dialog_add_event.findViewById(R.id.et);
		final EditText et_remark = (EditText)dialog_add_event.findViewById(R.id.et_remark);
		final TextView tv_date = (TextView) dialog_add_event.findViewById(R.id.tv_date);
		final TextView tv_remind_date = (TextView) dialog_add_event.findViewById(R.id.tv_remind_date);

		if(eventInfo == null){
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(System.currentTimeMillis()));

			// The default reminder is 10 minutes after now, that is 600000 ms. Since the alarm
			// fires 3 minutes early, it rings about 7 minutes from now.
			tv_remind_date.setTag(System.currentTimeMillis()+10*60*1000L);//10 分钟后
			tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(System.currentTimeMillis()+10*60*1000L));

			RadioButton rb_em_red = (RadioButton) dialog_add_event.findViewById(R.id.rb_em_red);
			// New events default to em 1, so the save switch always has a checked button to start
			// from.
			rb_em_red.setChecked(true);

			//显示键盘
			et.postDelayed(new Runnable() {
				@Override
				public void run() {
					et.requestFocus();
					InputMethodManager inputManager =
							(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
				}
			}, 300);
		}else {
			et.setText(eventInfo.getContent());
			et_remark.setText(eventInfo.getRemark());

			tv_date.setTag(eventInfo.getDate());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
			tv_remind_date.setTag(eventInfo.getRemind_date());
			tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getRemind_date()));

			int em = eventInfo.getEm();
			switch (em) {
				case 1:
					RadioButton em_r = (RadioButton) dialog_add_event.findViewById(R.id.rb_em_red);
					em_r.setChecked(true);
					break;
				case 2:
					RadioButton em_y = (RadioButton) dialog_add_event.findViewById(R.id.rb_em_yellow);
					em_y.setChecked(true);
					break;
				case 3:
					RadioButton em_g = (RadioButton) dialog_add_event.findViewById(R.id.rb_em_green);
					em_g.setChecked(true);
					break;
			}

			// Any positive flag counts as on; the CheckBoxes start unchecked otherwise.
			if(eventInfo.getIsTriggerRemind()>0){
				CheckBox cb_remind_open = (CheckBox) dialog_add_event.findViewById(R.id.cb_remind_open);
				cb_remind_open.setChecked(true);
			}
			if(eventInfo.getIsVibrate()>0){
				CheckBox cb_remind_vibrate = (CheckBox) dialog_add_event.findViewById(R.id.cb_remind_vibrate);
				cb_remind_vibrate.setChecked(true);
			}
			if(eventInfo.getIsBell()>0){
				CheckBox cb_remind_bell = (CheckBox) dialog_add_event.findViewById(R.id.cb_remind_bell);
				cb_remind_bell.setChecked(true);
			}
		}


		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				// Seeds the picker with the time already in the tag. The callback writes the text
				// and the tag together so they stay in step.
				c.setTimeInMillis((Long)tv_date.getTag());
				CommonHelper.showDateTimePikcer(mContext,c,new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long timeMiles) {

						tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(timeMiles));
						tv_date.setTag(timeMiles);
					}
				});
			}
		});

		tv_remind_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis((Long)tv_remind_date.getTag());
				CommonHelper.showDateTimePikcer(mContext,c,new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long timeMiles) {
						tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(timeMiles));
						tv_remind_date.setTag(timeMiles);
					}
				});
			}
		});

		//添加按钮
		Button btn_add_event_now = (Button) dialog_add_event.findViewById(R.id.btn_add_event_now);
		btn_add_event_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String content = et.getText().toString();
				String remark = et_remark.getText().toString();

				// Empty content saves nothing and keeps the dialog open with a hint toast.
				if(content.length()>0){
					long remind_date = (Long)tv_remind_date.getTag();
					RadioGroup em_group = (RadioGroup) dialog_add_event.findViewById(R.id.em_group);
					int em;
					switch (em_group.getCheckedRadioButtonId()) {
						case R.id.rb_em_red:
							em = 1;
							break;
						case R.id.rb_em_yellow:
							em = 2;
							break;
						case R.id.rb_em_green:
							em = 3;
							break;
						default:
							// Reached only if no em button is checked. The value -1 is then stored
							// and falls outside the em sort buckets.
							em = -1;
							break;
					}
					boolean iSOpenTrigger,isVibrate,isBell;
					CheckBox cb_remind_open = (CheckBox) dialog_add_event.findViewById(R.id.cb_remind_open);
					iSOpenTrigger = cb_remind_open.isChecked();
					CheckBox cb_remind_vibrate = (CheckBox) dialog_add_event.findViewById(R.id.cb_remind_vibrate);
					isVibrate = cb_remind_vibrate.isChecked();
					CheckBox cb_remind_bell = (CheckBox) dialog_add_event.findViewById(R.id.cb_remind_bell);
					isBell = cb_remind_bell.isChecked();
					long id;
					if(eventInfo == null){//新建
						// The new row id returned here becomes the alarm's request code below.
						id = DButil.getInstance(mContext).insertEvent(content,remark,(Long)tv_date.getTag(),em,iSOpenTrigger,remind_date,isVibrate,isBell);
					}else {
						//更新
						id = eventInfo.getId();
						DButil.getInstance(mContext).updateEvent(eventInfo.getId(),content,remark,(Long)tv_date.getTag(),em,iSOpenTrigger,remind_date,isVibrate,isBell);

						Intent intent = new Intent(mContext,AlarmReceiver.class);
						int rid = Integer.valueOf(String.valueOf(eventInfo.getId()));//主键
						// Any old reminder is cancelled before the update, so turning the reminder
						// off in an edit leaves no alarm behind. Turning it on schedules a fresh
						// one below.
						PendingIntent pi = PendingIntent.getBroadcast(mContext,rid,intent, 0);
						AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						am.cancel(pi);
					}

					// The event is saved whatever the result here; validateVIPForFeature only
					// decides whether the alarm is set. 1 schedules it, 2 and any other value only
					// show a toast.
					if(iSOpenTrigger){
						//开启提醒
						//校验vip
						int vip = CommonHelper.validateVIPForFeature(mContext);
						if(vip == 1){
							//启动adm
							Intent intent = new Intent(mContext,AlarmReceiver.class);
							intent.putExtra("alarm_type", 1);
							intent.putExtra("_id",Integer.valueOf(String.valueOf(id)));
							int rid = Integer.valueOf(String.valueOf(id));//主键
							// FLAG_UPDATE_CURRENT replaces the extras of any pending intent with
							// the same request code, so re-saving an event keeps one alarm per id.
							PendingIntent pi = PendingIntent.getBroadcast(mContext,rid,intent,PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
							// Fires 3 minutes before the reminder time. For example, a reminder at
							// 10:00 triggers at 09:57, and a time already in the past may fire at
							// once.
							am.set(AlarmManager.RTC_WAKEUP, remind_date-3*60*1000, pi);
						}else if(vip==2){
							Toast.makeText(mContext,"会员已到期,亲可在个人中心续费激活提醒功能~",Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(mContext,"亲，小爱会员专享提醒功能哦~",Toast.LENGTH_LONG).show();
						}
					}
					dialog_add_event.dismiss();
					loadEventData();
					// Only edits restore the scroll position; a new event leaves the list at the
					// top of the new adapter.
					if(null!=eventInfo){
						lv_event.setSelection(first_item_index);
					}
					handleUpdateCallBack();
				}else{
					Toast.makeText(mContext,"写些什么吧~",Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog_add_event.show();
	}

	/**
	 * Updated only when scrolling stops, so it holds the first visible row from the last idle
	 * state.
	 */
	int first_item_index;

	class ListScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle is the only state where the list position is stable enough to save.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				//空闲保存
				first_item_index = lv_event.getFirstVisiblePosition();
			}
		}
	}

	View footView;

	/**
	 * A read-only view of one event, with edit and delete buttons. It expects a non-null
	 * eventInfo, which the item click handler supplies from eventInfos.
	 */
	void showViewEventDialog(final EventInfo eventInfo){

		final Dialog view_event_day_dialog = new Dialog(mContext,R.style.theme_myDialog);
		view_event_day_dialog.setCanceledOnTouchOutside(true);
		view_event_day_dialog.setContentView(R.layout.dialog_view_event);
		TextView tv_content = (TextView) view_event_day_dialog.findViewById(R.id.tv_content);
		TextView tv_remark = (TextView) view_event_day_dialog.findViewById(R.id.tv_remark);
		TextView tv_date = (TextView) view_event_day_dialog.findViewById(R.id.tv_date);
		TextView tv_em = (TextView) view_event_day_dialog.findViewById(R.id.tv_em);
		tv_content.setText(eventInfo.getContent());
		tv_remark.setText(eventInfo.getRemark());
		tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
		int em = eventInfo.getEm();
		// An em outside 1 to 3 leaves tv_em with its layout defaults.
		switch (em) {
			case 1:
				tv_em.setText("紧急");
				tv_em.setBackgroundResource(ThemeManager.EVENT_EM_RED_COLOR);
				break;
			case 2:
				tv_em.setText("重要");
				tv_em.setBackgroundResource(ThemeManager.EVENT_EM_YELLOW_COLOR);
				break;
			case 3:
				tv_em.setText("一般");
				tv_em.setBackgroundResource(ThemeManager.EVENT_EM_GREEN_COLOR);
				break;
		}

		// Hides the whole reminder block when the reminder is off. When it is on, only the mode
		// line is hidden if neither vibrate nor bell is set.
		if(eventInfo.getIsTriggerRemind()>0){
			TextView tv_remind_date = (TextView) view_event_day_dialog.findViewById(R.id.tv_remind_date);
			tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getRemind_date()));
			String s = null;
			if(eventInfo.getIsVibrate()>0&&eventInfo.getIsBell()>0){
				s = "提示音/震动";
			}else if(eventInfo.getIsVibrate()>0){
				s= "震动";
			}else if(eventInfo.getIsBell()>0){
				s= "提示音/响铃";
			}
			if(s!=null){
				TextView tv_remind_mode = (TextView) view_event_day_dialog.findViewById(R.id.tv_remind_mode);
				tv_remind_mode.setText(s);
			}else {
				view_event_day_dialog.findViewById(R.id.ln_remiand_mode).setVisibility(View.GONE);
			}
		}else {
			view_event_day_dialog.findViewById(R.id.ln_remind).setVisibility(View.GONE);
		}
		Button btn_edit_event = (Button) view_event_day_dialog.findViewById(R.id.btn_edit_event);
		Button btn_delete_event =(Button) view_event_day_dialog.findViewById(R.id.btn_delete_event);
		btn_edit_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed first so the edit dialog does not open on top of it.
				view_event_day_dialog.dismiss();
				showAddEventDialog(eventInfo);
			}
		});
		btn_delete_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除
				new AlertDialog.Builder(mContext).setMessage("删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						view_event_day_dialog.dismiss();
						//取消通知
						Intent intent = new Intent(mContext,AlarmReceiver.class);
						int rid = Integer.valueOf(String.valueOf(eventInfo.getId()));//主键
						// Uses the same target class and row-id request code as scheduling, so
						// this cancels that event's alarm.
						PendingIntent pi = PendingIntent.getBroadcast(mContext,rid,intent, 0);
						AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						am.cancel(pi);

						//删除事件
						DButil.getInstance(mContext).deleteEvent(eventInfo.getId());
						// Removes by object rather than by index, because this dialog has no row
						// position. The adapter is then told the list changed.
						eventInfos.remove(eventInfo);
						mEventsAdapter.notifyDataSetChanged();
						handleUpdateCallBack();
					}
				}).setNegativeButton("取消", null).create().show();
			}
		});
		view_event_day_dialog.show();
	}

	/**
	 * Switches the list between time order and em grouping. It reloads only when the choice
	 * actually changes, and dismisses the dialog in both cases.
	 */
	private void showEventSortDialog(){
		final Dialog sort_dialog = new Dialog(mContext,R.style.theme_myDialog);
		sort_dialog.setCanceledOnTouchOutside(true);
		sort_dialog.setContentView(R.layout.dialog_event_sort);
		sort_dialog.show();
		sort_dialog.findViewById(R.id.btn_sort_evnet_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(event_sort_type != EVENT_SORT_TYPE_TIME){
					event_sort_type = EVENT_SORT_TYPE_TIME;
					loadEventData();
				}
				sort_dialog.dismiss();
			}
		});
		sort_dialog.findViewById(R.id.btn_sort_event_em).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(event_sort_type != EVENT_SORT_TYPE_EM){
					event_sort_type = EVENT_SORT_TYPE_EM;
					loadEventData();
				}
				sort_dialog.dismiss();
			}
		});
		final CheckBox cb_default_show_setting = (CheckBox) sort_dialog.findViewById(R.id.cb_default_show_setting);
	}

	@Override
	public void onClick(View v) {
		// Only the sort row's click is handled; all other views fall through without action.
		switch (v.getId()) {
			case R.id.ln_event_sort:
				showEventSortDialog();
				break;
		}
	}

}
