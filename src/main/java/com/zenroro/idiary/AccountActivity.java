/*
 * Uses a ModuleAccount in SELF mode as its whole content view. When a child screen returns
 * RESULT_OK, it refreshes the module and passes RESULT_OK on to its own caller.
 */
package com.zenroro.idiary;

import android.content.Intent;
import android.os.Bundle;

public class AccountActivity extends MyParentActivity {
	ModuleAccount myModuleAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().pushOneActivity(this);
		myModuleAccount = new ModuleAccount(this, MyModule.MODE.SELF);
		setContentView(myModuleAccount.rootView);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result tells the screen that opened this one that account data changed.
		if(resultCode==RESULT_OK){
			myModuleAccount.refresh();
			setResult(RESULT_OK);
		}
			
	}
}
