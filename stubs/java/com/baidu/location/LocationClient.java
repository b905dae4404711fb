/*
 * Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served by any registry): hands on
 * to Android's LocationManager (last known fix, then updates) and, when the option asks for the address,
 * Geocoder for the city. Listeners are called on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final Context mContext;
	private final LocationManager mManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		for (String provider : mManager.getProviders(true)) {
			try {
				mManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Delivers the freshest last known fix, if there is one; later fixes arrive as updates. */
	public void requestLocation() {
		// Unlike Baidu's client, whose requestLocation returns a status code and answers
		// asynchronously, this one returns nothing and, only when a last known fix exists, calls
		// the listeners before returning.
		Location best = null;
		for (String provider : mManager.getProviders(true)) {
			try {
				Location l = mManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (best != null) {
			onLocationChanged(best);
		}
	}

	public void stop() {
		mStarted = false;
		mManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		String city = null;
		if (mOption.mNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					city = list.get(0).getLocality();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), city);
		// Only onReceiveLocation is ever called; onReceivePoi, which Baidu's client uses for POI
		// requests, never fires here.
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
			l.onReceiveLocation(bd);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
