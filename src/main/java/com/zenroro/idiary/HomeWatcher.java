/*
 * Registers one receiver for close-system-dialogs and screen-off broadcasts and turns each one
 * into a call on the listener. The listener can be set at any time; broadcasts that arrive while
 * it is null are dropped. startWatch and stopWatch must be called in pairs on the same Context.
 */
package com.zenroro.idiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports the home key, its long press (recent apps) and the screen turning off.
 */
public class HomeWatcher {
	/**
	 * The extra name and the two values of it that the close-system-dialogs broadcast is checked
	 * for; any other reason is ignored.
	 */
	static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();

		void onScreenLock();
	}

	private final Context mContext;
	private OnHomePressedListener mListener;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener == null) {
				return;
			}
			// Screen-off is handled first, because only the dialog broadcast carries a reason.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenLock();
				return;
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				mListener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// From Android 13 the flag form of the call is used, marking the receiver as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void stopWatch() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so a
		// call without a matching startWatch fails.
		mContext.unregisterReceiver(mReceiver);
	}
}
