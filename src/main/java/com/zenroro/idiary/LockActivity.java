/*
 * Blocks the app behind a lock screen until the user enters the stored numeric password or draws
 * the stored nine-point pattern. The integer under KEY_LOCK in sf_setting picks the mode: 1 for
 * numeric, 2 for pattern. checkLock is the entry point: when MainActivity.isFromLauncher is set
 * and the lock value is above zero, it sets MainActivity.isShowingLock and starts this activity. A
 * correct entry calls handleFinish, which clears both MainActivity flags and closes the screen.
 * The reset link instead wipes the stored session and lock settings, finishes tracked activities
 * and opens LoginActivity.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.UnlockView;

public class LockActivity extends Activity implements View.OnClickListener,
		com.ui.UnlockView.OnFinishDrawUnclockPattern {
	/**
	 * KEY_LOCK holds 1 for a numeric lock, 2 for a pattern lock and -1 for no lock.
	 */
	public final static String KEY_LOCK = "lock";
	public final static String KEY_NUM_PASSWORD = "num_password";
	public final static String KEY_NINE_PASSWORD = "nine_password";

	SharedPreferences sf_setting;

	EditText et_password;
	ImageView img_lock;
	Button btn_ok;
	TextView tv_reset;
	UnlockView unlockView;
	/**
	 * Read once in onCreate, and null when no numeric password is stored.
	 */
	String sf_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		
		sf_setting = getSharedPreferences("sf_setting", 0);
		sf_pwd = sf_setting.getString(KEY_NUM_PASSWORD, null);
		MyActivityManager.getInstance().pushOneActivity(this);

		et_password = (EditText) findViewById(R.id.et_password);
		unlockView = (UnlockView) findViewById(R.id.unlockView);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		tv_reset = (TextView) findViewById(R.id.tv_reset);
		tv_reset.setOnClickListener(this);
		tv_reset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		img_lock = (ImageView) findViewById(R.id.img_lock);
		
		// For any value other than 1 or 2, such as -1, neither branch runs and the views keep
		// their layout visibility.
		int lock = sf_setting.getInt(KEY_LOCK, -1);
		if(lock==1){//number password
			// Each text change is checked, so typing the right password unlocks without pressing
			// OK.
			et_password.addTextChangedListener(mTextWatcher);
			et_password.requestFocus();
			unlockView.setVisibility(View.GONE);
		}else if(lock ==2){// nine
			et_password.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			unlockView.setVisibility(View.VISIBLE);
			// For example, a dialog_padding_width of 10px and an unlock_width of 300px give
			// padding 40 and width 260.
			int padding = 4* getResources().getDimensionPixelSize(
					R.dimen.dialog_padding_width);
			int width = getResources().getDimensionPixelSize(
					R.dimen.unlock_width) - padding;
			unlockView.setSize(width, 0);
			unlockView.setOnFinishDrawUnclockPattern(this);
		}

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// With no stored password, OK unlocks at once; otherwise the typed text must equal the
			// stored one exactly.
			if (sf_pwd == null) {
				handleFinish();
			} else {
				if (et_password.getText().toString().equals(sf_pwd)) {
					handleFinish();
				} else {
					Toast.makeText(getApplicationContext(), "密码错误",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_reset:
			showResetLockDialog();
			break;
		}

	}

	void handleFinish() {
		// Clearing isFromLauncher makes later checkLock calls do nothing until that flag is set
		// true again.
		MainActivity.isShowingLock = false;
		MainActivity.isFromLauncher = false;
		LockActivity.this.finish();
	}

	void showResetLockDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_reset_lock);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btn_go = (Button) dialog.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the cleared account values are stored before the
				// activities are finished.
				SharedPreferences.Editor edit = getSharedPreferences(
						"sf_diary", MODE_PRIVATE).edit();
				edit.putString("_session", null);
				edit.putString("_pwd", null);
				edit.putInt("_uid", -1);
				edit.putString("_could_key", null);
				edit.putString("_could_sk", null);
				edit.putBoolean("_lock_user", true);
				edit.commit();

				SharedPreferences.Editor edit2 = sf_setting.edit();

				// Setting KEY_LOCK to -1 makes checkLock's lock > 0 test fail, so no lock screen
				// is shown afterwards.
				edit2.putInt(KEY_LOCK, -1);
				edit2.putString(KEY_NUM_PASSWORD, null);
				edit2.putString(KEY_NINE_PASSWORD, null);
				edit2.commit();

				MyActivityManager.getInstance().finishAllActivity();
				MainActivity.isShowingLock = false;
				MainActivity.isFromLauncher = false;
				Intent intent = new Intent(LockActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

	}

	/** is showing Lock **/
	public static void  checkLock(Context context) {
		// The lock is only shown when MainActivity marks the launch as coming from the launcher.
		if (MainActivity.isFromLauncher) {
			SharedPreferences sp = context.getSharedPreferences("sf_setting",
					Context.MODE_PRIVATE);
			int lock = sp
					.getInt(KEY_LOCK, -1);
			if (lock > 0) {
				MainActivity.isShowingLock = true;
				Intent intent = new Intent(context,
						LockActivity.class);
				// Starting an activity from a Context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		}
	}

	@Override
	public void onFinishDraw(int[] position) {
		// Joins the first nine entries in order, so {1,2,3,0,0,0,0,0,0} becomes "123000000", which
		// is then compared as text with the stored pattern.
		String password = "" + position[0] + position[1] + position[2]
				+ position[3] + position[4] + position[5] + position[6]
				+ position[7] + position[8];
		String sf_nine_pwd = sf_setting.getString(KEY_NINE_PASSWORD, null);
		
		if (sf_nine_pwd.equals(password)) {
			handleFinish();
		} else {
			Toast.makeText(this, "图形错误", Toast.LENGTH_SHORT).show();
		}
	}

	// number password
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// With no stored numeric password, the first edit unlocks.
			if (sf_pwd == null) {
				handleFinish();
				System.out.println(" here ===========");
			} else {
				if (s.toString().equals(sf_pwd)) {
					handleFinish();
				}
			}

		}
	};

	/**
	 * The empty override consumes the back key, so the lock screen cannot be left by going back.
	 */
	@Override
	public void onBackPressed() {

	}
}
