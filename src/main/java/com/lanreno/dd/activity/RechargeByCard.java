/*
 * Recharges the account with a card number and password, either typed in or filled in from a scan.
 * An id, taken from the starting intent or generated, keys a ScanRsultCache entry, and
 * CaptureActivity receives that id under "id". When the scan returns, onResume copies the scanned
 * number into the card field. The pay button validates both fields and posts them with the user's
 * id and token, and the reply becomes a message chosen by status code.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.ScanRsultCache;
import com.lanreno.dd.util.AvoidFrequentClickUtil;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.zxing.CaptureActivity;

import java.util.List;
import java.util.Map;

public class RechargeByCard extends BaseActivity implements OnClickListener {

	private Button pay;
	private EditText et_num;
	private EditText et_pwd;
	private Button mScanBtn;

	/**
	 * Key shared with the scanner through ScanRsultCache. It must stay the same for this
	 * activity's lifetime so that onResume reads the entry the scan wrote.
	 */
	private String mGeneratedId;
	private String mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			if (!checkUserLogin(true, true)) {
				finish();
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					mGeneratedId = intent.getStringExtra("generateId");
				}
				// A caller may supply the id as "generateId"; otherwise a new one is generated
				// here.
				if (mGeneratedId == null) {
					mGeneratedId = DDUtils.generateStringId();
				}
				setContentView(R.layout.recharge_by_card);
				initUI();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScanRsultCache sc = ScanRsultCache.getInstance(mGeneratedId);
		Map<String, List<String>> params = sc.getParams();
		// Only the first value under "number" is used.
		if (params.size() > 0) {
			if (params.get("number") != null && params.get("number").size() > 0) {
				String number = params.get("number").get(0);
				// equalsIgnoreCase returns false for a null mNumber, so the first scanned number
				// is always written. Later resumes rewrite the field only when the scan result
				// changes, so a manual edit stays in place otherwise.
				if (number != null && !number.equalsIgnoreCase(mNumber)) {
					mNumber = number;
					et_num.setText(mNumber);
				}
			}
		}
	}

	private void initUI() {
		et_num = (EditText) findViewById(R.id.et_num);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		mScanBtn = (Button) findViewById(R.id.scan);
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		mScanBtn.setOnClickListener(this);
	}

	protected void rechargeWithCard(String cardNumber, String cardPwd) {
		// Held in a final local so both callbacks can dismiss it.
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(RechargeByCard.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("cards.userId", mUserCache.mUser.id);
		httpParms.add("cards.token", mUserCache.mUser.token);
		httpParms.add("cards.idNumber", cardNumber);
		httpParms.add("cards.password", cardPwd);

		mTask.asyncHttpPostTask("https://www.quizapp.example:8888/app2/ssl/" + "mobile!getRechangeByCard.action",
				httpParms, new HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object successMsg) {
						dialog.dismiss();
						showMessage("充值成功");
					}

					@Override
					public void onFailed(int statusCode, String failedMsg) {
						dialog.dismiss();
						MLog.e("充值的message-------------------------" + failedMsg);
						// Known status codes get specific messages: -1 uses the status_minus1
						// string, 1 means already used, 2 expired and 3 invalid. Any other code
						// shows the server's failedMsg.
						if (statusCode == -1) {
							showMessage(getResources().getString(
									R.string.status_minus1));
						} else if (statusCode == 1) {
							showMessage("该充值卡已经被使用过");
						} else if (statusCode == 2) {
							showMessage("充值卡过期");
						} else if (statusCode == 3) {
							showMessage("充值卡无效");
						} else {
							showMessage(failedMsg);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			// A tap that AvoidFrequentClickUtil judges too soon after the last one is ignored, so
			// a double tap sends a single request.
			if (AvoidFrequentClickUtil.isFastDoubleClick()) {

			} else {
				// Values are trimmed, so input of only spaces counts as empty and is rejected
				// before any request is sent.
				String cardNumber = et_num.getText().toString().trim();
				String cardPwd = et_pwd.getText().toString().trim();
				if (StringUtil.isEmpty(cardNumber)) {
					showMessage("请输入充值卡卡号");
				} else if (StringUtil.isEmpty(cardPwd)) {
					showMessage("请输入充值卡密码");
				} else {
					rechargeWithCard(cardNumber, cardPwd);
				}
			}

			break;
		case R.id.scan:
			// The cache entry for mGeneratedId is requested before the scanner starts; the
			// returned instance is not kept here.
			ScanRsultCache.getInstance(mGeneratedId);
			Intent intent = new Intent(RechargeByCard.this,
					CaptureActivity.class);
			// 5: scan a recharge card
			intent.putExtra("scanFor", 5);
			intent.putExtra("id", mGeneratedId);
			startActivity(intent);
			break;
		}
	}

}
