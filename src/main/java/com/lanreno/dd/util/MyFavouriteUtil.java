/*
 * Posts two location-based queries, one for products and one for sellers. Each sends the cached
 * user id when there is one, a district code, and the last stored coordinates. The reply goes to
 * the caller's listener.
 */
package com.lanreno.dd.util;

import android.content.Context;

import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.UserCache;

public class MyFavouriteUtil {

	public static void inquiryFavouriteProducts(Context mContext, int type,
			String districtCode,
			HttpGsonResponseListener gsonResponseListener) {
		AsyncHttpTask mTask = new AsyncHttpTask(mContext);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		String url = "https://www.app-server.example:8888/diandian2/ssl/mobile!goodsYouLike.action";

		// userId is left out, not sent empty, when no user is cached.
		if (UserCache.getInstance(mContext).mUser != null) {
			httpParms.add("userId", UserCache.getInstance(mContext).mUser.id);
		}
		httpParms.add("type", type);
		httpParms.add("districtCode", districtCode);
		double[] latLongt = SharedPreUtil.getLatLongt(mContext);
		// Without stored coordinates, 0 is sent for both latitude and longitude instead of leaving
		// them out.
		double latitude = 0, longitude = 0;
		if (latLongt != null) {
			latitude = latLongt[0];
			longitude = latLongt[1];

		}
		httpParms.add("latitude", latitude);
		httpParms.add("longitude", longitude);
		mTask.asyncHttpPostTask(url, httpParms, gsonResponseListener);
	}

	public static void inquiryFavouriteSellers(Context mContext,
			String districtCode,
			HttpGsonResponseListener gsonResponseListener) {
		AsyncHttpTask mTask = new AsyncHttpTask(mContext);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		String url = "https://www.app-server.example:8888/diandian2/ssl/mobile!storeYouLike.action";

		if (UserCache.getInstance(mContext).mUser != null) {
			httpParms.add("userId", UserCache.getInstance(mContext).mUser.id);
		}
		// Unlike the product query, the district code here goes under userInfo.districtCode, and
		// no type is sent.
		httpParms.add("userInfo.districtCode", districtCode);
		double[] latLongt = SharedPreUtil.getLatLongt(mContext);
		double latitude = 0, longitude = 0;
		if (latLongt != null) {
			latitude = latLongt[0];
			longitude = latLongt[1];

		}
		httpParms.add("latitude", latitude);
		httpParms.add("longitude", longitude);
		mTask.asyncHttpPostTask(url, httpParms, gsonResponseListener);
	}

}
