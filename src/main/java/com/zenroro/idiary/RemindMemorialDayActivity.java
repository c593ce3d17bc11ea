/*
 * Reads the memorial day row for the "_id" extra from a Cursor and shows its content and date. A
 * missing row closes the screen at once.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sql.DButil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shown by AlarmReceiver for the memorial day with extra "_id": its text and date.
 */
public class RemindMemorialDayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = DButil.getInstance(this).fetchMemorialDayByID(getIntent().getIntExtra("_id", -1));
		// No row for the id: the cursor is still closed before the screen finishes.
		if (!c.moveToFirst()) {
			c.close();
			finish();
			return;
		}
		String content = c.getString(c.getColumnIndex("_content"));
		long date = c.getLong(c.getColumnIndex("_date"));
		// Both values are read before closing, since a closed cursor cannot be read.
		c.close();
		setContentView(R.layout.activity_remind_memorial_day);
		((TextView) findViewById(R.id.tv_content)).setText(content);
		((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(date)));
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
