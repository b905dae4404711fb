/*
 * Sets a new login password on the second recovery screen, using the phone and SMS code passed in
 * by FindPasswordStep1. Both password fields are checked locally before one request carries the
 * phone, new password and code to the server. When this screen finishes, it clears the shared
 * activity stack that the first step joined.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.ActivityStackCache;
import com.lanreno.dd.widget.DDdialog;

public class FindPasswordStep2 extends BaseActivity {

	/**
	 * Phone and verification code read from the intent extras. Both are null if the extras are
	 * missing.
	 */
	private String phone;
	private String code;

	private EditText pwd1;
	private EditText pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_password);

		Intent i = getIntent();
		phone = i.getStringExtra("phone");
		code = i.getStringExtra("code");

		pwd1 = (EditText) findViewById(R.id.et_pwd1);
		pwd2 = (EditText) findViewById(R.id.et_pwd2);
	}

	/**
	 * Both entries must be at least six characters after trimming and must match exactly before
	 * anything is sent. The first failing check picks the message shown.
	 */
	private void setPwd() {
		String strPwd1 = pwd1.getText().toString().trim();
		if (TextUtils.isEmpty(strPwd1) || strPwd1.length() < 6) {
			showMessage("请正确输入6到12位的密码");
		} else {
			String strPwd2 = pwd2.getText().toString().trim();
			if (TextUtils.isEmpty(strPwd2) || strPwd2.length() < 6) {
				showMessage("请正确输入6到12位的密码");
			} else if (!strPwd1.equals(strPwd2)) {
				showMessage("两次输入的密码不一致");
			} else {
				setPwd(strPwd1);
			}
		}
	}

	private void setPwd(String password) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("userInfo.phone", phone);
		httpParms.add("userInfo.newPassword", password);
		// The code already checked on the previous screen is sent again with the new password.
		httpParms.add("userInfo.validateCode", code);
		mTask.asyncHttpPostTask("https://api.example:8888/service/mobile!newLoginPassword.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						d.dismiss();
						showMessage("密码设置成功");
						// finish() is overridden below, so success also clears the stacked
						// recovery screens.
						finish();
					}

					@Override
					public void onFailed(int status, String message) {
						showMessage(message);
						d.dismiss();
					}

				});
	}

	/**
	 * Any click that reaches this method starts the password validation.
	 */
	public void onClick(View v) {
		setPwd();
	}

	@Override
	public void finish() {
		// Clears the cache that FindPasswordStep1 added itself to, before finishing normally.
		ActivityStackCache.getInstance().clearStack();
		super.finish();
	}

}
