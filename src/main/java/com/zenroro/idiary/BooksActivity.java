/*
 * Hosts the book list built by ModuleBooks in self mode, using the module's root view as the whole
 * screen. A RESULT_OK from a started screen refreshes the module and is passed on to this screen's
 * caller.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenroro.idiary.MyModule.MODE;

public class BooksActivity extends MyParentActivity {

	ModuleBooks myModuleDiaryBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().pushOneActivity(BooksActivity.this);
		myModuleDiaryBook = new ModuleBooks(BooksActivity.this, MODE.SELF);
		setContentView(myModuleDiaryBook.rootView);

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			myModuleDiaryBook.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// The module gets the back press first; the activity closes only when the module returns
		// false.
		if (!myModuleDiaryBook.onBackPress()) {
			super.onBackPressed();
		}
	}
}
