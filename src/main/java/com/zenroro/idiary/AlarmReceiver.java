/*
 * Receives alarm broadcasts and opens the reminder screen that matches the alarm_type extra,
 * passing the _id extra on. Missing extras read as -1, and a type matching neither constant starts
 * nothing.
 */
package com.zenroro.idiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sql.MyDatabaseUtil;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {// onReceive方法不能做耗时的事情

		int id = intent.getIntExtra("_id", -1);
		int type = intent.getIntExtra("alarm_type", -1);

		System.out.println(" id : " + id + " type : " + type);

		switch (type) {
		case MyDatabaseUtil.KEY_ALARM_TYPE_EVENT:
			Intent infoIntent_t = new Intent(context, RemindEventActivity.class);
			// A receiver's context is not an activity, so starting an activity from it needs the
			// new-task flag.
			infoIntent_t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			infoIntent_t.putExtra("_id", id);
			context.startActivity(infoIntent_t);

			break;

		case MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY:
			Intent infoIntent_s = new Intent(context, RemindMemorialDayActivity.class);
			infoIntent_s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			infoIntent_s.putExtra("_id", id);
			context.startActivity(infoIntent_s);
			break;

		default:
			break;
		}

	}

}
