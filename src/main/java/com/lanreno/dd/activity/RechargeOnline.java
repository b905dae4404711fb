/*
 * Tops up the user's balance through an Alipay order. The amount entered is posted with the cached
 * user's id and token to getRechangeByAlipay, and the reply decides the outcome. If the reply says
 * paid, the cached user info is refreshed and the screen closes. If not, the order's dealNumber is
 * shown and the screen stays open.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.asynchttp.UrlConstant;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

import org.json.JSONObject;

/**
 * 支付宝在线充值：向服务器下单，支付结果由服务器给出（未支付时余额不变）
 */
public class RechargeOnline extends BaseActivity implements View.OnClickListener {

	private EditText et_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the activity finishes and no layout is set.
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			setContentView(R.layout.recharge_online);
			et_money = (EditText) findViewById(R.id.et_money);
			findViewById(R.id.pay).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// strToDouble is given 0 as its fallback. Any amount that comes back as 0 or less, a
		// negative entry such as -5 included, stops here.
		double money = StringUtil.strToDouble(et_money.getText().toString().trim(), 0);
		if (money <= 0) {
			showMessage("请输入充值金额");
			return;
		}
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("recharge.userId", mUserCache.mUser.id);
		httpParms.add("recharge.token", mUserCache.mUser.token);
		httpParms.add("recharge.money", money);
		new AsyncHttpTask(this).asyncHttpPostTask(UrlConstant.getRechangeByAlipay, httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				dialog.dismiss();
				try {
					// The reply data is parsed from its text form. If it cannot be parsed, or
					// lacks "paid" (or "dealNumber" when unpaid), the exception is caught and the
					// top-up is reported as failed.
					JSONObject json = new JSONObject(data.toString());
					if (json.getBoolean("paid")) {
						mUserCache.updateUserInfo();
						showMessage("充值成功");
						finish();
					} else {
						showMessage("订单" + json.getString("dealNumber") + "未支付，充值未完成");
					}
				} catch (Exception e) {
					showMessage("充值失败");
				}
			}

			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();
				// Status -1 shows the app's own status_minus1 string in place of the server
				// message.
				showMessage(status == -1 ? getString(R.string.status_minus1) : message);
			}
		});
	}
}
