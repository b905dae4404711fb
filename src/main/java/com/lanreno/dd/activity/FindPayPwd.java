/*
 * Verifies the signed-in user's phone before a payment password is reset. The screen shows the
 * cached user's number masked. It requests a type 3 SMS code for that number and starts a
 * 60-second timer that disables the request button. Submitting the code checks it with the server,
 * and a match opens SetPayPwd2. The isVarifing flag allows only one check request at a time.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;

public class FindPayPwd extends BaseActivity implements View.OnClickListener {
	private TextView et_phone_num;
	private EditText et_varification_code;
	private Button get_verify_code;
	private Button verify;

	/**
	 * Counts button presses, not successful sends, because it is raised before the request goes
	 * out.
	 */
	private int sendCount = 0;
	private boolean isVarifing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pay_pwd);
		initUI();
	}

	private void initUI() {
		et_phone_num = (TextView) findViewById(R.id.et_phone_num);
		et_varification_code = (EditText) findViewById(R.id.et_varification_code);
		get_verify_code = (Button) findViewById(R.id.get_verify_code);
		verify = (Button) findViewById(R.id.verify);

		// Keeps the first three and last four characters: "13812345678" becomes "138****5678". The
		// number must have at least four characters or substring throws.
		String userPhone = UserCache.getInstance(this).mUser.phone;
		String phoneStr = userPhone.substring(0, 3) + "****"
				+ userPhone.substring(userPhone.length() - 4, userPhone.length());
		et_phone_num.setText(phoneStr);

		get_verify_code.setOnClickListener(this);
		verify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code:
			// Raising the count before building the request means the first request sends 1.
			sendCount++;
			AsyncHttpTask mTask = new AsyncHttpTask(this);
			HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("phoneCode.phone", UserCache.getInstance(this).mUser.phone);
			httpParms.add("phoneCode.type", 3);
			httpParms.add("phoneCode.sendCount", sendCount);
			final Dialog dialog = DDdialog.getProgressDialog(this);
			dialog.show();
			mTask.asyncHttpPostTask("https://api.example:8888/service/mobile!getPhoneValidateCode.action", httpParms,
					new AsyncHttpTask.HttpGsonResponseListener() {

						@Override
						public void onSucceed(Object data) {
							dialog.dismiss();
							// One-minute timer that ticks every second and shows whole seconds
							// left. The button stays grey and disabled until onFinish restores its
							// label and colour.
							new CountDownTimer(1 * 60 * 1000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									get_verify_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
									get_verify_code.setBackgroundColor(getResources().getColor(R.color.disable_gray));
									get_verify_code.setEnabled(false);
								}

								@Override
								public void onFinish() {
									get_verify_code.setText(getResources().getString(R.string.message_verify));
									get_verify_code.setEnabled(true);
									get_verify_code.setBackgroundColor(getResources().getColor(R.color.blue_main));
								}
							}.start();
						}

						@Override
						public void onFailed(int status, String message) {
							dialog.dismiss();
							showMessage(message);
						}
					});
			break;
		case R.id.verify:
			// Ignores confirm presses while a check is still pending, so repeated taps do not send
			// duplicate requests.
			if (!isVarifing) {
				verifyCode(et_varification_code.getText().toString().trim());
			}
			break;
		}

	}

	private void verifyCode(String verifyCode) {
		// Set before the request and cleared in both callbacks, so a failure still allows another
		// try.
		isVarifing = true;

		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", UserCache.getInstance(this).mUser.phone);
		httpParms.add("phoneCode.type", 3);
		// The code is sent as entered, with no local length check.
		httpParms.add("phoneCode.code", verifyCode);
		mTask.asyncHttpPostTask("https://api.example:8888/service/mobile!checkPhoneValidateCode.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				isVarifing = false;
				dialog.dismiss();
				Intent intent = new Intent(FindPayPwd.this, SetPayPwd2.class);
				startActivity(intent);
			}

			@Override
			public void onFailed(int status, String message) {
				isVarifing = false;
				dialog.dismiss();
				// Shows a fixed message instead of the server's message.
				showMessage("失败了");
			}
		});

	}
}
