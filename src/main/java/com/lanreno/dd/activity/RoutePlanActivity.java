/*
 * Shows the start and end points passed in as the doubles startLat/startLong and endLat/endLong,
 * each formatted into the route_start and route_end strings.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

/**
 * 到店路线：地图路线服务不可用，只显示给定的起点（用户位置）和终点（店铺位置）
 */
public class RoutePlanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan);
		// A missing extra reads as 0, so an absent coordinate is shown as 0 instead of causing an
		// error.
		setText(R.id.route_start, getString(R.string.route_start,
				getIntent().getDoubleExtra("startLat", 0), getIntent().getDoubleExtra("startLong", 0)));
		setText(R.id.route_end, getString(R.string.route_end,
				getIntent().getDoubleExtra("endLat", 0), getIntent().getDoubleExtra("endLong", 0)));
	}
}
