/*
 * Runs the first screen of password recovery: the user types a phone number, asks for an SMS code,
 * then submits that code. After a successful send, messages to mHandler drive a countdown that
 * keeps the send button disabled until it reaches zero. The number given when sending is kept in
 * strPhone and reused by the code check, so a code must be requested before confirming. A correct
 * code opens FindPasswordStep2 with the phone and code as extras.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreno.dd.DDApplication;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.ActivityStackCache;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

public class FindPasswordStep1 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * What identifies the countdown tick message, and the number of seconds added to the countdown
	 * for each unit of mSendCount.
	 */
	private static final int COUNT_DOWN = 0x04;
	private static final int COUNT_DOWN_VALUE = 60;

	private TextView mGetVerifyCodeBtn;
	private EditText mCodeEditText;
	private EditText mPhoneEditText;

	/**
	 * mSendCount goes up once on a successful send and once when a countdown ends, and it is also
	 * sent to the server; mCountDown counts the ticks of the current countdown, starting at 1.
	 */
	private int mSendCount = 0;
	private int mCountDown = 1;
	private String strPhone = null;

	// Updates the resend button once per second until the countdown runs out
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case COUNT_DOWN:
				// Seconds left on the countdown. After the first send mSendCount is 1, so the
				// button shows 59, 58 and so on down to 1. When the value reaches 0, mSendCount
				// becomes 2, and the next successful send starts from 3*60-1 = 179.
				int value = mSendCount * COUNT_DOWN_VALUE - mCountDown;
				if (value >= 1) {
					mGetVerifyCodeBtn.setEnabled(false);
					mGetVerifyCodeBtn.setText(value + "秒");
					mCountDown++;
					// Each tick queues the next one a second later, so the countdown continues
					// only while the value stays at or above 1.
					Message m = Message.obtain(mHandler, COUNT_DOWN);
					mHandler.sendMessageDelayed(m, 1000);
				} else {
					// Resets the tick counter for the next countdown and re-enables the button so
					// the user can request a code again.
					mCountDown = 1;
					mSendCount++;
					mGetVerifyCodeBtn.setText(R.string.resend);
					mGetVerifyCodeBtn.setEnabled(true);
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forget_password);

		mCodeEditText = (EditText) findViewById(R.id.et_code);
		mPhoneEditText = (EditText) findViewById(R.id.et_phone);

		mGetVerifyCodeBtn = (TextView) findViewById(R.id.send_sms_btn);
		mGetVerifyCodeBtn.setOnClickListener(this);

		// Adds this screen to the shared stack that FindPasswordStep2 clears when it finishes.
		ActivityStackCache.getInstance().add(this);
	}

	private void getPhoneValidateCode() {
		// Saves the trimmed number in a field because the later code check reads strPhone rather
		// than the edit box.
		strPhone = mPhoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(strPhone)) {
			showMessage("请输入手机号码");
		} else if (StringUtil.isMobileNO(strPhone)) {
			getPhoneValidateCode(strPhone, mSendCount);
		} else {
			showMessage("请正确输入手机号码");
		}
	}

	private void getPhoneValidateCode(final String phone, final int sendCount) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mtTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", phone);
		httpParms.add("phoneCode.type", 2);
		// The server receives the current mSendCount: 0 on the first request and 2 on the next,
		// because a countdown's end also raises it.
		httpParms.add("phoneCode.sendCount", sendCount);
		mtTask.asyncHttpPostTask("https://api.example:8888/service/mobile!getPhoneValidateCode.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						showMessage("验证码已经发送至" + phone);
						d.dismiss();
						mSendCount++;
						// Starts the countdown about 100 ms after the send succeeds. The first
						// tick shows the full remaining value.
						mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 100);
					}

					@Override
					public void onFailed(int status, String message) {
						d.dismiss();
						showMessage(message);
					}

				});

	}

	private void checkPhoneValidateCode() {
		final String strCode = mCodeEditText.getText().toString().trim();
		// Only codes shorter than six characters are turned away here. Longer input is sent as it
		// is.
		if (TextUtils.isEmpty(strCode) || strCode.length() < 6) {
			showMessage("请输入6位验证码");
		} else {
			// strPhone is still null if no code was ever sent from this screen.
			checkPhoneValidateCode(strPhone, strCode);
		}
	}

	private void checkPhoneValidateCode(final String phone, final String code) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mtTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", phone);
		httpParms.add("phoneCode.type", 2);
		httpParms.add("phoneCode.code", code);
		mtTask.asyncHttpPostTask("https://api.example:8888/service/mobile!checkPhoneValidateCode.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						Intent i = new Intent(FindPasswordStep1.this,
								FindPasswordStep2.class);
						i.putExtra("phone", phone);
						i.putExtra("code", code);
						DDApplication.getInstance().addActivity(
								FindPasswordStep1.this);
						d.dismiss();
						startActivity(i);
					}

					@Override
					public void onFailed(int status, String message) {
						d.dismiss();
						showMessage(message);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The send button requests a code, and the confirm button checks the entered code.
		case R.id.send_sms_btn:
			getPhoneValidateCode();
			break;
		case R.id.btn_sure:
			checkPhoneValidateCode();
			break;
		default:
			break;
		}
	}

}
