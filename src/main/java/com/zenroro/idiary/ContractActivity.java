/*
 * Shows the agreement screen from its layout. The back button only finishes the activity.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The user agreement and privacy policy text.
 */
public class ContractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
