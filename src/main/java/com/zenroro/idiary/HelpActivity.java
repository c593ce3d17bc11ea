/*
 * Shows a fixed list of help questions, and tapping one opens a message dialog with its answer.
 * Three buttons close the screen, open a dialog that copies a contact through CommonHelper.ClipQQ,
 * or launch a feedback screen. That feedback screen is prefilled with backup and account details
 * read from the sf_diary preferences. dataList is filled once in onCreate before the adapter is
 * built, and the click handler reads answers from that same list by position.
 */
package com.zenroro.idiary;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.HelpListAdapter;
import com.lorvivan.HelpInfo;
import com.tool.TextUnit;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends MyParentActivity implements View.OnClickListener {

	ListView ls;
	ArrayList<HelpInfo> dataList;
	HelpListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so it applies to the views inflated
		// afterwards.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		MyActivityManager.getInstance().pushOneActivity(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);

		ls = (ListView) findViewById(R.id.ls);
		dataList = new ArrayList<HelpInfo>();
		// setData runs before the adapter is created, so the adapter receives the already
		// populated list.
		setData();
		adapter = new HelpListAdapter(this, dataList);
		ls.setAdapter(adapter);
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is used directly as an index into dataList, which assumes the
				// adapter shows the items in list order.
				String info = dataList.get(position).answer;
				CommonHelper.showMsgDialog(HelpActivity.this, info);
			}
		});

	}

	/**
	 * Appends ten question/answer pairs in display order, and the second argument is the answer
	 * the click handler shows. Calling this again would append duplicates, because the list is
	 * never cleared.
	 */
	void setData() {
		
		
		dataList.add(new HelpInfo("我换了手机数据还在吗",
				"亲，手机好比u盘，换手机了应用数据是不跟随的。同理卸载应用相当于格式化u盘。而通过云空间备份相当于存在了网盘，你可以在任何设备上恢复哦，所以建议您开通云空间哦。 "
				        	+"如果你更换了设备，请第一时间在新设备上恢复数据。并且在成功恢复前【不要进行其他操作】，否则你的云端数据可能因误操作，而导致丢失无法挽回。 "
				        	+"如果您在恢复时多次遇到异常，请更新一下最新版本,并连接WIFI再恢复。"));
		
		dataList.add(new HelpInfo("如何恢复数据",
				"亲，你可在侧栏的云空间，查看并手动恢复数据哦（恢复数据不是自动的）。"
					+"云空间如果提示没有可用数据，则表示你的帐号没有成功备份过的，此种情况数据将无法恢复。"
					+"如果你更换了设备，请第一时间在新设备上恢复数据，并且在成功恢复前【不要进行其他操作】，否"
					+"则你的云端数据可能因误操作，而导致丢失无法挽回。"
					+"如果您在恢复时多次遇到异常，请更新一下最新版本,并连接WIFI再恢复。"));
		
		dataList.add(new HelpInfo("我能用多台设备同时操作吗",
				"亲，爱日记作为一款高私密的应用。出于安全考虑，是不支持同帐号多设备操作,请不要同时多设备操作，否则你的数据会互相错乱导致丢失。"
					+"如果你更换了设备，请第一时间在新设备上恢复数据，"
					+"并且在成功恢复前【不要进行其他操作】，否则你的云端数据可能因误操作，而导致丢失无法挽回:)"));

		dataList.add(new HelpInfo("云备份功能要设置吗",
				"亲，默认情况在WIFI环境下app会自动备份，不需要做其他设置。如果是移动网络下，考虑到流量是不会自动备份的，需要在云空间开启流量备份或进行手动备份的哦。另外，如果超过七天没有备份app会提醒，亲可以留意通知栏或应用内的提示哈。"));
		
		dataList.add(new HelpInfo("云空间能存多少记录",
				"亲，目前云空间大小为1G，可存储数亿文字和一万多张图片(图片处理后在100KB左右)。未来，小爱将根据实际使用情况，对云空间进行合理的扩容，请放心使用 :)"));
		
		dataList.add(new HelpInfo("为什么一直显示网络异常",
				"亲，偶尔服务器会在一定的时间地点段出现网络波动是正常的哈，一般过一段时间就好了，如果一直连不上请确认你的网络状态，尽量在WIFI下尝试，如果是移动网络请确认是否还有可用流量  :)"));
		
		dataList.add(new HelpInfo("小爱支持苹果手机吗",
				"亲，支持的哦。在苹果app store 搜索【爱日记 】即可哦~ 并且小爱提醒：换手机请第一时间恢复数据哦 :)"));
		
		dataList.add(new HelpInfo("写日记时输入法挡住了",
				"亲，在写日记界面的顶部中有一个【更多】，你可以在里面通过修改输入模式解决哦 :)"));
		
		dataList.add(new HelpInfo("怎么给日记添加图片呢",
				"亲，在写日记界面里的右下角，有一个半透明的黑色图片按钮，点一下就可以添加图片了哦 :)"));
		
		dataList.add(new HelpInfo("编辑日记时不方便能改善吗",
				"亲， 点击编辑界面顶部的【更多】，里面有许多小功能，比如显示字数，撤销重做功能，光标自动跳转到末尾等，希望能帮到你哈 :)"));

	}

	void goFeedBack() {
		
		FeedbackAgent agent = new FeedbackAgent(this);
		// Syncs the agent before its stored user info is read below.
		agent.sync();

		UserInfo info = agent.getUserInfo();
		// The user info, contact map and remark map may each come back null, so defaults are
		// created and the puts below never hit a null map.
		if (info == null) {
			info = new UserInfo();
		}

		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		Map<String, String> remark = info.getRemark();
		if (remark == null) {
			remark = new HashMap<String, String>();
		}
		
		SharedPreferences sf_diary  = getSharedPreferences("sf_diary", MODE_PRIVATE);
		// backup_data defaults to -1 when no backup time was saved, and that value is passed to
		// the formatter unchanged.
		remark.put("data",TextUnit.getTimeStrYYMMDDhhmm( sf_diary.getLong("backup_data", -1)));
		remark.put("name",sf_diary.getString("_user_name", ""));
		// A missing uid gives -1, and concatenation with the empty string turns it into the text
		// "-1".
		remark.put("id",""+sf_diary.getInt("_uid", -1));
		
		
		// Both maps are set back because either may be a new map that is not yet attached to info.
		info.setRemark(remark);
		info.setContact(contact);
		agent.setUserInfo(info);

		// Starts the feedback screen only after the user info has been attached to the agent.
		agent.startFeedbackActivity();

	}

	void goQQ() {
		final Dialog my_dialog = new Dialog(this, R.style.theme_myDialog);
		// A tap outside the dialog closes it without copying anything.
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_needhelp);
		my_dialog.show();
		Button btn_click = (Button) my_dialog.findViewById(R.id.btn_click);
		btn_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonHelper.ClipQQ(HelpActivity.this);
				Toast.makeText(HelpActivity.this, "已复制，打开QQ联系小爱吧", Toast.LENGTH_SHORT).show();
				
				my_dialog.dismiss();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, and ids that are not listed are ignored.
		switch (v.getId()) {
		case R.id.btn_feedback:
			goFeedBack();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_qq:
			goQQ();
			break;
		}

	}

}
