/*
 * Classifies the active network into one of the three codes below, using the connectivity
 * service's active NetworkInfo.
 */
package com.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetTool {
	/**
	 * 当前网络：-1 无网络，0 移动网络(流量)，1 WIFI 或其他不计流量的网络。
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		// Any connected type other than mobile counts as 1.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
	}
}
