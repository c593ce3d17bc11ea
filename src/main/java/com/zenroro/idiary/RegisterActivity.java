/*
 * Checks the form in a fixed order and toasts the first problem found. Once every check passes, it
 * shows a blocking progress dialog and calls register on a worker thread. The result code comes
 * back through mHandler on the main thread: on 1 the session is stored and the app continues, and
 * any other code shows a message.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.net.MyNetworkUnit;

/**
 * Creates an account on the account server; on success the session is stored and the app goes
 * on as after a login.
 */
public class RegisterActivity extends Activity implements OnClickListener {
	EditText et_name;
	EditText et_password;
	EditText et_password2;
	EditText et_nick;
	EditText et_email;
	ProgressDialog dialog;
	/**
	 * Kept in a field because the handler stores it with the session after success.
	 */
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_email = (EditText) findViewById(R.id.et_email);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
			return;
		}
		// The user name is lowercased and has every space removed, so "Amy Lee" becomes "amylee".
		// The password loses its spaces, while nick and email are only trimmed.
		final String name = et_name.getText().toString().toLowerCase().replace(" ", "");
		pwd = et_password.getText().toString().replace(" ", "");
		final String nick = et_nick.getText().toString().trim();
		final String email = et_email.getText().toString().trim();
		String msg = null;
		// Lengths are checked after that cleaning: 4 to 16 characters from a-z, 0-9 and _ for the
		// name, 6 to 16 for the password, and at most 12 for the nick. The confirmation field is
		// cleaned the same way before it is compared.
		if (name.length() == 0) {
			msg = "请输入用户名";
		} else if (!name.matches("[a-z0-9_]{4,16}")) {
			msg = "用户名需为4-16位字母、数字或下划线";
		} else if (pwd.length() == 0) {
			msg = "请输入密码";
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			msg = "密码需为6-16位";
		} else if (!pwd.equals(et_password2.getText().toString().replace(" ", ""))) {
			msg = "两次输入的密码不一致";
		} else if (nick.length() == 0) {
			msg = "请输入昵称";
		} else if (nick.length() > 12) {
			msg = "昵称不能超过12个字";
		} else if (email.length() == 0) {
			msg = "请输入邮箱";
		} else if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			msg = "邮箱格式不正确";
		}
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage("小爱正在努力注册..");
		// Not cancelable, so the form stays blocked until the handler dismisses the dialog.
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server's result code travels as the message's what value.
				mHandler.sendEmptyMessage(new MyNetworkUnit().register(name, pwd, nick, email));
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Back leaves for LoginActivity instead of the previous screen.
		finish();
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Created when the activity is built on the main thread, so handleMessage runs there and can
	 * touch the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the dialog, whatever its code.
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				LoginActivity.storeSession(RegisterActivity.this, pwd);
				finish();
				// FlashActivity is started last, so it opens above MainActivity.
				startActivity(new Intent(RegisterActivity.this, MainActivity.class));
				startActivity(new Intent(RegisterActivity.this, FlashActivity.class));
				break;
			// 90001 means the name is taken and 90002 means the data is incomplete; any other code
			// falls to the generic network-error text.
			case 90001:
				Toast.makeText(RegisterActivity.this, "该用户名已被注册，换一个吧", Toast.LENGTH_SHORT).show();
				break;
			case 90002:
				Toast.makeText(RegisterActivity.this, "注册信息不完整", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(RegisterActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
