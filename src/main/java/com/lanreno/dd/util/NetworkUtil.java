/*
 * Maps the active network reported by ConnectivityManager onto three codes (Wi-Fi, mobile or not
 * connected), and turns those codes into localized status strings.
 */
package com.lanreno.dd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanreno.dd.R;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * Plain static ints, not final, that callers such as AppVersionChecker compare with ==.
	 */
	public static int TYPE_WIFI = 1;

	public static int TYPE_MOBILE = 2;

	public static int TYPE_NOT_CONNECTED = 0;

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network falls through to TYPE_NOT_CONNECTED. So does an active type that is
		// neither Wi-Fi nor one of the listed mobile variants, such as Ethernet.
		if (null != activeNetwork) {
			Log.i("netstat", "type = " + activeNetwork.getType());
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return TYPE_WIFI;

			}

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
					|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN
					|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
					|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_MMS
					|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
				return TYPE_MOBILE;
			}
		}
		return TYPE_NOT_CONNECTED;
	}

	public static String getConnectivityStatusString(Context context) {
		int conn = NetworkUtil.getConnectivityStatus(context);
		// getConnectivityStatus returns only one of the three codes, so one branch matches unless
		// the static fields are reassigned.
		String status = null;
		if (conn == NetworkUtil.TYPE_WIFI) {
			status = context.getResources().getString(R.string.net_use_wifi);
		} else if (conn == NetworkUtil.TYPE_MOBILE) {
			status = context.getResources().getString(R.string.net_use_mobile);
		} else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
			status = context.getResources().getString(R.string.net_disabled);
		}
		return status;
	}
}
