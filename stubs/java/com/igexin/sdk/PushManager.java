/*
 * Stand-in for com.igexin.sdk.PushManager (GeTui push SDK, not served by any registry). initialize gives
 * this install a client id (kept across runs) and, as the push service does, broadcasts it to the app's
 * receiver: action "com.igexin.sdk.action." + the manifest's PUSH_APPID meta-data, extras action=10002
 * and clientid. Pushed payloads arrive the same way (action=10001, payload bytes), sent by whoever
 * stands in for the service.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin_stand_in", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			// The id is made on the device; GeTui's SDK gets it from its servers and delivers it
			// later, not during initialize.
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String appId = ai.metaData == null ? null : ai.metaData.getString("PUSH_APPID");
			Intent intent = new Intent("com.igexin.sdk.action." + appId);
			intent.setPackage(context.getPackageName());
			intent.putExtra("action", 10002);
			intent.putExtra("clientid", cid);
			context.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
