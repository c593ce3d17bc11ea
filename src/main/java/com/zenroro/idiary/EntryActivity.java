/*
 * Routes app launch to one screen and then finishes itself. Welcome comes first unless it was
 * viewed or diary_first_in is false. Otherwise an empty _session opens login, and a stored session
 * restores DataManager.vip before opening the main screen.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lorvivan.DataManager;

public class EntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sf = getSharedPreferences("sf_diary", 0);
		boolean isViewWelcome = sf.getBoolean("_view_welcome", false);
		boolean isFirst = sf.getBoolean("diary_first_in", true);
		if (!isViewWelcome && isFirst) {
			startActivity(new Intent(this,WelcomeActivity.class));
		} else {
			String mSessionId = sf.getString("_session", "");
			if(mSessionId.equals("")){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				DataManager.vip = sf.getInt("_vip", 0);
				startActivity(new Intent(this,MainActivity.class));
				// Started second so the splash sits above MainActivity until it finishes.
				startActivity(new Intent(this,FlashActivity.class));
			}
		}
		finish();
	}

}
