package com.zenroro.idiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * First launch only: marks the welcome as seen (EntryActivity reads "_view_welcome"), then goes
 * on to sign in.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getSharedPreferences("sf_diary", 0).edit().putBoolean("_view_welcome", true).commit();
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
