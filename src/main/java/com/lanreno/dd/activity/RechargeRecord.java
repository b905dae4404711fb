/*
 * Lists the user's recharge records in a ListView whose adapter reads a JSONArray directly.
 * onCreate checks the login, builds the adapter over mRecords and then calls getData. getData
 * posts the user's id and token with start 0 and limit 100 to inqueryRechargeRecord. The reply
 * replaces mRecords entirely and the adapter is told to redraw. The no_record view shows whenever
 * the list comes back empty or the request fails.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.asynchttp.UrlConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录：type 1 充值卡，2 支付宝；paid 为 false 的在线充值未支付
 */
public class RechargeRecord extends BaseActivity {

	/**
	 * Starts empty, so the adapter reports zero rows until the first reply arrives. getData swaps
	 * in a new array rather than appending to this one.
	 */
	private JSONArray mRecords = new JSONArray();
	private BaseAdapter mAdapter;
	private View no_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkUserLogin(true, true)) {
			finish();
			return;
		}
		setContentView(R.layout.recharge_record);
		no_record = findViewById(R.id.no_record);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mRecords.length();
			}

			@Override
			public Object getItem(int position) {
				return mRecords.opt(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are inflated once and then reused through convertView. Every text view
					// is rewritten on each call, so a recycled row keeps no values from an earlier
					// record.
					convertView = LayoutInflater.from(RechargeRecord.this).inflate(R.layout.recharge_record_item, null);
				}
				// Any type other than 1 is labelled as Alipay, including 0 or a missing key. A
				// missing paid key reads as false, so that row shows as unpaid.
				JSONObject r = mRecords.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.money)).setText(r.optDouble("money") + "元");
				((TextView) convertView.findViewById(R.id.type)).setText(r.optInt("type") == 1 ? "充值卡" : "支付宝");
				((TextView) convertView.findViewById(R.id.status)).setText(r.optBoolean("paid") ? "已到账" : "未支付");
				((TextView) convertView.findViewById(R.id.time)).setText(r.optString("timeText"));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("recharge.userId", mUserCache.mUser.id);
		httpParms.add("recharge.token", mUserCache.mUser.token);
		// Only the first 100 records are asked for, and no later page is ever requested.
		httpParms.add("start", 0);
		httpParms.add("limit", 100);
		new AsyncHttpTask(this).asyncHttpPostTask(UrlConstant.inqueryRechargeRecord, httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				// Anything that is not a JSONArray, such as null, becomes an empty list, which
				// makes no_record visible.
				mRecords = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
				no_record.setVisibility(mRecords.length() > 0 ? View.GONE : View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(int status, String message) {
				// mRecords is left as it was, and only the empty view is made visible.
				showMessage(message);
				no_record.setVisibility(View.VISIBLE);
			}
		});
	}
}
