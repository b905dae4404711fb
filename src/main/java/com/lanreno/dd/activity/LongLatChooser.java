/*
 * Gets one location fix from the Baidu location client, in high-accuracy mode with bd09ll
 * coordinates. It returns the fix to the caller as the doubles "lat" and "long" with RESULT_OK.
 * The first callback ends the activity, and onDestroy stops the client.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

/**
 * 标注店铺经纬度：没有地图选点，返回设备定位到的位置（lat、long）
 */
public class LongLatChooser extends BaseActivity implements BDLocationListener {

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_lat_chooser);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// A fix is requested right away only if start left the client running.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Once finish has been called, later callbacks are ignored, so the result is set only
		// once.
		if (isFinishing()) {
			return;
		}
		// A null fix closes the screen without setting a result, so the caller receives
		// RESULT_CANCELED.
		if (location == null) {
			showMessage("定位失败，请稍后重试");
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("lat", location.getLatitude());
		data.putExtra("long", location.getLongitude());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}
}
