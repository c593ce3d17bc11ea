// Stand-in for the feedback service library: user info and feedback are kept on the device (prefs "umeng_fb"), nothing is sent.
package com.umeng.fb;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	Context context;
	SharedPreferences sf;

	public FeedbackAgent(Context context) {
		this.context = context;
		sf = context.getSharedPreferences("umeng_fb", 0);
	}

	/** There is no server to sync with; feedback stays local. */
	public void sync() {
	}

	public UserInfo getUserInfo() {
		String s = sf.getString("user_info", null);
		if (s == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(s);
			UserInfo info = new UserInfo();
			info.setContact(toMap(o.optJSONObject("contact")));
			info.setRemark(toMap(o.optJSONObject("remark")));
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public void setUserInfo(UserInfo info) {
		try {
			JSONObject o = new JSONObject();
			if (info.getContact() != null) {
				o.put("contact", new JSONObject(info.getContact()));
			}
			if (info.getRemark() != null) {
				o.put("remark", new JSONObject(info.getRemark()));
			}
			sf.edit().putString("user_info", o.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Map<String, String> toMap(JSONObject o) {
		if (o == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			map.put(k, o.optString(k));
		}
		return map;
	}

	/** Asks for the feedback text and appends it, with the time, to the local list "messages". */
	public void startFeedbackActivity() {
		// Unlike the real feedback SDK, which opens its own conversation screen and sends the text
		// to its server, this stub shows a plain dialog and keeps the text in the preferences;
		// blank input is dropped without a message.
		final EditText et = new EditText(context);
		et.setHint("请写下你的意见或建议");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(et)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = et.getText().toString().trim();
						if (text.length() == 0) {
							return;
						}
						try {
							JSONArray list = new JSONArray(sf.getString("messages", "[]"));
							list.put(new JSONObject().put("time", System.currentTimeMillis()).put("content", text));
							sf.edit().putString("messages", list.toString()).commit();
							Toast.makeText(context, "已保存，谢谢你的反馈", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
