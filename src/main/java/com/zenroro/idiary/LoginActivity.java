/*
 * Runs the sign-in screen. It prefills the last saved user name from the "sf_diary" preferences
 * and may lock that name, checks that name and password are not empty, and signs in on a
 * background thread through MyNetworkUnit. Each int result code is posted to a main-thread
 * Handler, which dismisses the shared progress dialog and then shows an error toast or, on
 * success, saves the session and opens MainActivity and then FlashActivity. Account recovery
 * follows the same thread-then-handler path and stores a one-minute cool-down in the same
 * preferences. showProgressDialog must run before any background call, because each result handler
 * dismisses the dialog field it sets.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.DataManager;
import com.net.MyNetworkUnit;

public class LoginActivity extends Activity implements OnClickListener {
	EditText et_name;
	EditText et_password;
	Button btn_register;
	Button btn_login;
	TextView tv_forget;
	TextView tv_noUserName;
	/**
	 * Progress dialog shared by login and account recovery; each showProgressDialog call replaces
	 * it, and the handler that gets the result dismisses it.
	 */
	ProgressDialog dialog;

	ImageView img_logo;
	/**
	 * Read once in onCreate from "_lock_user"; storeSession writes it back as false after a
	 * successful login.
	 */
	boolean isLockingUser;

	/**
	 * Recovery dialog; find_pwd_handler dismisses it only on success, so after an error it stays
	 * open for another try.
	 */
	Dialog dialog_find_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		tv_noUserName = (TextView) findViewById(R.id.tv_noUserName);
		tv_noUserName.setOnClickListener(this);

		TextView tv_pwd_illegal = (TextView) findViewById(R.id.tv_pwd_illegal);
		tv_pwd_illegal.setOnClickListener(this);

		img_logo = (ImageView) findViewById(R.id.img_logo);
		// The lock applies only when a user name was saved and the flag is set. The name field
		// then can't take focus, and the register button's listener is replaced by one that only
		// shows a toast, so the activity's onClick never handles that button.
		SharedPreferences sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		String lastUserName = sf.getString("_user_name", "");
		isLockingUser = sf.getBoolean("_lock_user", false);
		if (!lastUserName.equals("") && isLockingUser) {
			et_name.setFocusable(false);
			btn_register.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(LoginActivity.this, "帐号已锁定，请先登录当前帐号", Toast.LENGTH_LONG).show();
				}
			});
			Toast.makeText(this, "帐号已锁定，请先登录当前帐号", Toast.LENGTH_LONG).show();
		}
		// Runs whether or not the account is locked, so the saved name, or an empty string, is
		// always prefilled.
		et_name.setText(lastUserName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Finishing first takes the login screen off the back stack, so backing out of
			// registration does not return here.
			finish();
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			// Only emptiness is checked here; login() strips spaces and lower-cases the name
			// before sending.
			if (et_name.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (et_password.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			login();
			break;
		case R.id.tv_forget:
			showFindPwdDialog();
			break;
		case R.id.tv_noUserName:
			// Help dialogs are built fresh on each tap and close through their own button or a
			// touch outside.
			final Dialog my_dialog = new Dialog(this, R.style.theme_myDialog);
			my_dialog.setCanceledOnTouchOutside(true);
			my_dialog.setContentView(R.layout.dialog_needhelp_forget);
			my_dialog.show();
			Button btn_click = (Button) my_dialog.findViewById(R.id.btn_click);
			btn_click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					my_dialog.dismiss();
				}
			});
			break;

		case R.id.tv_pwd_illegal:
			final Dialog dialog_pwd_illegal = new Dialog(this, R.style.theme_myDialog);
			dialog_pwd_illegal.setCanceledOnTouchOutside(true);
			dialog_pwd_illegal.setContentView(R.layout.dialog_pwd_illegal);
			dialog_pwd_illegal.show();
			Button btn_click2 = (Button) dialog_pwd_illegal.findViewById(R.id.btn_click);
			btn_click2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonHelper.ClipQQ(LoginActivity.this);
					Toast.makeText(LoginActivity.this, "已复制，打开QQ联系小爱吧", Toast.LENGTH_SHORT).show();
					dialog_pwd_illegal.dismiss();
				}
			});
			break;
		}
	}

	/** Stores the account MyNetworkUnit has just signed in (kept in DataManager) with its password. */
	static void storeSession(Context context, String pwd) {
		// Copies every value from the current DataManager and MyNetworkUnit state, so it belongs
		// after a successful login has filled them; the lock flag is cleared in the same commit.
		SharedPreferences sf = context.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		Editor e = sf.edit();
		e.putString("_session", MyNetworkUnit.sessionId);
		e.putString("_user_name", DataManager.name);
		e.putString("_pwd", pwd);
		e.putString("_user_email", DataManager.email);
		e.putString("_nick", DataManager.nick_name);
		e.putInt("_data_c", DataManager.data_c);
		e.putInt("_uid", DataManager.uid);
		e.putInt("_vip", DataManager.vip);
		e.putLong("_v_new_vaild", DataManager.vip_vaild);
		e.putString("_papers", DataManager.papers);
		e.putString("_themes", DataManager.themes);
		e.putBoolean("_lock_user", false);
		// commit() writes synchronously, so the values are stored before the success path finishes
		// this activity.
		e.commit();
	}

	/**
	 * Receives the login result on the main thread. -1 maps to the network-error string, 90004 to
	 * the login-error string and 1 to success; any other code only dismisses the progress dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				break;
			case 90004:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 存储info
				storeSession(LoginActivity.this, et_password.getText().toString().trim());
				// The screen finishes before MainActivity and then FlashActivity are started, so
				// FlashActivity opens on top and backing out of it lands on MainActivity.
				finish();

				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				Intent intent2 = new Intent(getApplicationContext(), FlashActivity.class);
				startActivity(intent2);
				break;
			}
		}
	};
	

	/**
	 * Result handler for recovery: 1 stores the cool-down and closes the dialog, -1 is a network
	 * error, 90008 means no matching user, and any other code only dismisses the progress dialog.
	 */
	Handler find_pwd_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int res = msg.what;
			dialog.dismiss();
			switch (res) {
			case 1:
				// 记录时间
				SharedPreferences sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
				Editor e = sf.edit();
				// Stores an absolute deadline 60000 ms ahead; showFindPwdDialog refuses to open
				// until the clock passes it.
				e.putLong("_time_find_accout", System.currentTimeMillis() + (1000 * 60));
				e.commit();

				dialog_find_account.dismiss();
				CommonHelper.showMsgDialog(LoginActivity.this, "亲，您的帐号信息已发送到邮箱: " + DataManager.account_emial + " ，请前往查收哦~ \n\n(部分邮箱可能会自动将邮件转入垃圾文件夹,未收到邮件时最好查看一下) \n\n如果你无法通过此方式找回，请联系小爱客服QQ:100000001");
				break;
			case -1:
				Toast.makeText(LoginActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
				break;
			case 90008:
				Toast.makeText(LoginActivity.this, "查无关联用户", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	void login() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyNetworkUnit m = new MyNetworkUnit();
				// The name is lower-cased and stripped of all spaces, and the password stripped of
				// spaces; only the int result crosses back to the main thread through mHandler.
				int res = m.login(et_name.getText().toString().toLowerCase().replace(" ", ""), et_password.getText().toString().replace(" ", ""));
				mHandler.sendEmptyMessage(res);
			}
		}).start();
	}

	/**
	 * A new non-cancelable dialog is built on each call, and the key listener also consumes BACK,
	 * so only a handler's dismiss closes it.
	 */
	void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("小爱正在努力加载..");
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	void showFindPwdDialog() {
		SharedPreferences sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		long time_old = sf.getLong("_time_find_accout", -1);
		// Example: a deadline stored 20 s ago leaves 40000 ms, shown as 40 seconds by integer
		// division. The default of -1 means no stored deadline, so the dialog opens.
		if (System.currentTimeMillis() < time_old) {
			Toast.makeText(LoginActivity.this, "操作太频繁了，请等待" + (time_old - System.currentTimeMillis()) / 1000 + "秒", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog_find_account = new Dialog(this, R.style.theme_myDialog);
		dialog_find_account.setCanceledOnTouchOutside(true);
		dialog_find_account.setContentView(R.layout.dialog_find_pwd_new);
		dialog_find_account.show();

		final EditText et = (EditText) dialog_find_account.findViewById(R.id.et);

		View btn_find = dialog_find_account.findViewById(R.id.btn_ok);
		btn_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty input is rejected. The text is copied into a final string before the
				// thread starts, and spaces are removed before it is sent.
				if (et.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "请输入信息", Toast.LENGTH_LONG).show();
				} else {
					final String str = et.getText().toString();
					showProgressDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							MyNetworkUnit m = new MyNetworkUnit();
							int res = m.findAccount(str.replace(" ", ""));
							find_pwd_handler.sendEmptyMessage(res);
						}
					}).start();
				}
			}
		});
	}
}
