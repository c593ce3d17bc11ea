/*
 * Loads the event by the "_id" extra and, when it exists, fills the layout with its content,
 * remark and reminder time. It then vibrates and plays the default notification sound according to
 * the event's flags. The sound is stopped when the activity is destroyed.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.lorvivan.EventInfo;
import com.sql.DButil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shown by AlarmReceiver for the to-do event with extra "_id": its text and time, with the
 * vibration and sound the event asked for.
 */
public class RemindEventActivity extends Activity {
	Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which matches no row.
		List<EventInfo> list = DButil.getInstance(this).fetchEventByIDEntiy(getIntent().getIntExtra("_id", -1));
		// With no event found the screen closes before any layout is set.
		if (list == null || list.isEmpty()) {
			finish();
			return;
		}
		EventInfo info = list.get(0);
		setContentView(R.layout.activity_remind_event);
		((TextView) findViewById(R.id.tv_content)).setText(info.getContent());
		((TextView) findViewById(R.id.tv_remark)).setText(info.getRemark() == null ? "" : info.getRemark());
		((TextView) findViewById(R.id.tv_remind_date)).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(info.getRemind_date())));
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The flags are stored as 1 or -1, so a value above zero means on.
		if (info.getIsVibrate() > 0) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// The pattern is no delay, 600 ms on, 400 ms off, 600 ms on; -1 means it does not
				// repeat.
				vibrator.vibrate(new long[] { 0, 600, 400, 600 }, -1);
			}
		}
		if (info.getIsBell() > 0) {
			ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null, for example when no sound is available.
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sound so it does not go on after the screen is closed.
		if (ringtone != null) {
			ringtone.stop();
		}
	}
}
