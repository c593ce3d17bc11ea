/*
 * Builds the about screen. onCreate sets the theme, registers the activity with the activity
 * manager, and routes the buttons and text views to one onClick switch keyed on view id. Each
 * choice opens another activity, shows a small dialog, or goes to the app store with a fallback.
 * Logout asks for confirmation, clears the stored session and lock settings, finishes every
 * registered activity and then opens the login screen.
 */
package com.zenroro.idiary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends MyParentActivity implements View.OnClickListener {
	Button btn_market_score,btn_check_update,btn_feedback;
	ImageView img_cat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the views would
		// be inflated with the default theme.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Registering here lets finishAllActivity at logout close this screen along with the
		// others.
		MyActivityManager.getInstance().pushOneActivity(this);
		img_cat = (ImageView) findViewById(R.id.img_cat);
		// VIP users see the crowned cat image; everyone else keeps the layout's default image.
		if(MainActivity.isVip){
			img_cat.setImageResource(R.drawable.cat_wel_crown);
		}
		
		btn_market_score = (Button) findViewById(R.id.btn_market_score);
		btn_check_update = (Button) findViewById(R.id.btn_check_update);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		
		btn_market_score.setOnClickListener(this);
		btn_check_update.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		
		((Button) findViewById(R.id.btn_needhelp)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_output)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_logout)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_letter)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_why)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_could)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_vip)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_donate)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_contract)).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		AlertDialog.Builder dialog;
		switch (v.getId()) {
		case R.id.btn_logout:
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setMessage("确定退出当前帐号?");
			// Preferences are cleared first, then the registered activities are finished, and only
			// then is login opened.
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearSharePreference();
					MyActivityManager.getInstance().finishAllActivity();
					Intent i = new Intent(AboutActivity.this, LoginActivity.class);
					startActivity(i);
				}
			});
			// With a null listener, Cancel simply dismisses the dialog.
			dialog.setNegativeButton("取消", null);
			dialog.create().show();
			break;
		case R.id.tv_could:
			showColudUserGuide();
			break;
		case R.id.btn_needhelp:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.btn_output:
			startActivity(new Intent(this, ExportActivity.class));
			break;
		case R.id.tv_letter:
			Dialog letterDialog = new Dialog(this, R.style.theme_myDialog);
			letterDialog.setContentView(R.layout.dialog_letter);
			letterDialog.setCanceledOnTouchOutside(true);
			letterDialog.show();
			break;
		case R.id.tv_why:
			Intent intent = new Intent(this, OldUserLetterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_market_score:
			// Builds the link from this app's own package name. If no app handles the market
			// scheme, startActivity throws ActivityNotFoundException and a toast asks the user to
			// rate through the store by hand.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "自动跳转失败，亲也可以打开应用商店进行评分哦~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_check_update:
			openApplicationMarket();
			break;
		// Feedback opens the same help screen as the needhelp button.
		case R.id.btn_feedback:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.tv_vip:
			showOfficalVsercionInfo();
			break;
			
		case R.id.tv_donate:
			showDonateDialog();
			break;
		case R.id.tv_contract:
			startActivity(new Intent(this, ContractActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Tries the market link for a hard-coded package id. On any exception it shows a toast and
	 * opens the web page through openLinkBySystem instead.
	 */
	private void openApplicationMarket() {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=" + "com.zenroro.idiary"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "无法打开应用商店,将跳转至网页", Toast.LENGTH_SHORT).show();
			openLinkBySystem("http://app.mi.com/details?id=com.zenroro.idiary");
		}
	}
	/**
	 * Hands the string to whichever app handles ACTION_VIEW for that URI.
	 */
	private void openLinkBySystem(String str) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(str));
		startActivity(intent);
	}
	/**
	 * Signs the user out locally. In sf_diary it sets diary_relogin, nulls _session, _pwd,
	 * _could_key, _could_sk and _could_folder, and resets _uid to -1. In sf_setting it sets lock
	 * to -1 and removes both stored unlock passwords, since putString with null removes the key.
	 * commit writes synchronously, so these values are stored before the caller finishes the
	 * activities.
	 */
	void clearSharePreference() {
		SharedPreferences sp = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("diary_relogin", true);
		editor.putString("_session", null);
		editor.putString("_pwd",null);
		editor.putInt("_uid", -1);
		editor.putString("_could_key", null);
		editor.putString("_could_sk", null);
		editor.putString("_could_folder", null);
		editor.commit();
		SharedPreferences settingSp = getSharedPreferences("sf_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingEditor = settingSp.edit();
		settingEditor.putInt("lock", -1);
		settingEditor.putString("num_password", null);
		settingEditor.putString("nine_password", null);
		settingEditor.commit();
	}
	/**
	 * dialog_colud is final so that the OK listener can dismiss it; tapping outside the dialog
	 * also closes it.
	 */
	void showColudUserGuide(){
		final Dialog dialog_colud= new Dialog(this, R.style.theme_myDialog);
		dialog_colud.setContentView(R.layout.dialog_could_more);
		dialog_colud.setCanceledOnTouchOutside(true);
		dialog_colud.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_colud.dismiss();
			}
		});
		dialog_colud.show();
	}
	void showOfficalVsercionInfo(){
		CommonHelper.showOfficalVsercionInfo(this);
	}
	/**
	 * The copy button is looked up after show, which works because setContentView has already
	 * inflated the layout. Tapping it calls CommonHelper.ClipEmail and then shows a success toast.
	 */
	void showDonateDialog(){
		Dialog dialog_donate= new Dialog(this, R.style.theme_myDialog);
		dialog_donate.setCanceledOnTouchOutside(true);
		dialog_donate.setContentView(R.layout.dialog_donate);
		dialog_donate.show();
		
		Button btn_copy=(Button)dialog_donate.findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommonHelper.ClipEmail(AboutActivity.this);
				Toast.makeText(AboutActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
