/*
 * Hosts a ModuleCalendar in self mode as its whole screen, and reloads it when a child activity
 * returns RESULT_OK, passing that result on to its own caller.
 */
package com.zenroro.idiary;

import android.content.Intent;
import android.os.Bundle;

public class CalendarActivity extends MyParentActivity {

    ModuleCalendar myModuleCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(this);
        myModuleCalendar = new ModuleCalendar(this, MyModule.MODE.SELF);
        setContentView(myModuleCalendar.rootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            myModuleCalendar.load(true);
        }
    }
}
