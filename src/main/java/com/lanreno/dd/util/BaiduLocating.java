/*
 * Wraps one Baidu LocationClient in a per-application singleton that feeds every registered
 * listener with each location fix. Each fix is first saved through SharedPreUtil as the latest
 * latitude and longitude, then passed on with the city name. The once flag, set on every
 * getInstance call, decides whether the client stops after the first fix or keeps running until
 * stop().
 */
package com.lanreno.dd.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位: 定位结果(经纬度)保存为用户的最近位置, 并通知监听器所在城市
 */
public class BaiduLocating implements BDLocationListener {

	public interface AfterLocatingListener {
		void afterLocating(String cityName, double lat, double longt);
	}

	/**
	 * Guarded by the synchronized getInstance, which is the only place it is replaced.
	 */
	private static BaiduLocating sInstance;

	private final Context mContext;
	private final LocationClient mClient;
	/**
	 * Listeners are never removed, so they stay registered for as long as this instance lives.
	 */
	private final List<AfterLocatingListener> mListeners = new ArrayList<AfterLocatingListener>();
	/**
	 * Overwritten on each getInstance call, so the most recent caller's choice applies to all
	 * current users.
	 */
	private boolean mOnce;

	private BaiduLocating(Context context) {
		mContext = context;
		mClient = new LocationClient(context);
		mClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode, bd09ll coordinates and address data; the address data is what
		// provides the city name passed to listeners.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mClient.setLocOption(option);
	}

	/**
	 * @param once true: 得到一次定位结果后停止; false: 持续定位直到 stop()
	 */
	public static synchronized BaiduLocating getInstance(Context context, boolean once) {
		Context app = context.getApplicationContext();
		// The application context is stored instead of the caller's, and a new instance is built
		// only if that context differs, so all callers share one client and its listeners.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new BaiduLocating(app);
		}
		sInstance.mOnce = once;
		return sInstance;
	}

	public void addListener(AfterLocatingListener listener) {
		// contains uses equals, so adding the same listener twice still gives only one callback
		// per fix.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void startLocating() {
		mClient.start();
		// requestLocation comes after start because the client must be running for the request to
		// be served.
		mClient.requestLocation();
	}

	public void stop() {
		mClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (mOnce) {
			// Stopping before notifying means one-shot mode yields exactly one fix even if a
			// listener starts locating again.
			stop();
		}
		// Saved before listeners run, so a listener reading the stored position already sees this
		// fix.
		SharedPreUtil.setLatLongt(mContext, location.getLatitude(), location.getLongitude());
		// Iterating over a copy lets a listener call addListener during the callback without a
		// ConcurrentModificationException.
		for (AfterLocatingListener l : new ArrayList<AfterLocatingListener>(mListeners)) {
			l.afterLocating(location.getCity(), location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
