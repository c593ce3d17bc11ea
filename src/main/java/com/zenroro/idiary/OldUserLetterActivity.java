/*
 * Shows the letter from its layout. The back button only finishes the activity.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A letter to long-time users about membership.
 */
public class OldUserLetterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_user_letter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
