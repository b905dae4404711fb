/*
 * Collects a four-digit pay password through four one-character fields, moving focus between them,
 * and sends the joined digits to the server for validation. On success it builds a TimeToken from
 * the password and the returned privateKey and timingToken, and returns it to the caller with
 * RESULT_OK. A user who is not logged in is sent away at once. When the cached payPassword equals
 * "0", onResume shows a dialog that either opens SetPayPwd2 or cancels with RESULT_CANCELED.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.TimeToken;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.DDdialog.Btn1Btn2Listener;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyInputPayPwd extends BaseActivity {

	private EditText pwd1;
	private EditText pwd2;
	private EditText pwd3;
	private EditText pwd4;
	/**
	 * Set only when a success response parses; while null, no result has been built.
	 */
	private TimeToken mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing here skips setContentView and initUI, so the password fields are never set up;
		// Android does not call onResume for an activity finished in onCreate.
		if (!checkUserLogin(false, false)) {
			showMessage("请先登陆。。");
			finish();
		} else {
			setContentView(R.layout.input_pay_pwd);
			initUI();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("mUserCache.mUser.payPassword = "+mUserCache.mUser.payPassword);
		// Calling equals on the literal keeps this from throwing when payPassword is null.
		if ("0".equals(mUserCache.mUser.payPassword)) {
				DDdialog.getCacelableDialog(VerifyInputPayPwd.this, false, true, "设置",
						"取消", "提示", "您还设置交易密码，是否去设置？", new Btn1Btn2Listener() {

							@Override
							public void onBtn2Click() {
								Intent intent = new Intent();
								setResult(RESULT_CANCELED, intent);
								finish();
							}

							@Override
							public void onBtn1Click() {
								Intent intent = new Intent(VerifyInputPayPwd.this,
										SetPayPwd2.class);
								startActivity(intent);
							}
						});
		}
	}

	/**
	 * Shows a progress dialog, then posts the user id, the entered password and the session token;
	 * both callbacks dismiss the dialog.
	 */
	protected void verifyPayPwd(final String payPwd) {
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("userInfo.id", mUserCache.mUser.id);
		httpParms.add("userInfo.payPassword", payPwd);
		httpParms.add("userInfo.token", mUserCache.mUser.token);
		mTask.asyncHttpPostTask("https://www.mobile-api.example:8888/diandian2/ssl/mobile!validatePayPassword.action",
				httpParms, new HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						MLog.e("验证交易密码成功");
						dialog.dismiss();
						try {
							// If either key is missing, JSONException is caught and mToken stays
							// unset, which leads to the cancelled branch below.
							JSONObject json = new JSONObject(data.toString());
							String timingToken = json.getString("timingToken");
							String privateKey = json.getString("privateKey");
							mToken = new TimeToken();
							mToken.setPayPwd(payPwd);
							mToken.setPrivateKey(privateKey);
							mToken.setTimingToken(timingToken);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						if(mToken != null){
							intent.putExtra("token",mToken);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							// Unlike the success branch, the activity is not finished here, so the
							// user stays on the screen.
							setResult(RESULT_CANCELED, intent);
						}
					}

					@Override
					public void onFailed(int status, String message) {
						dialog.dismiss();
						MLog.e("data:===============================" + message);
						// Focus goes back to the last field for another try; the server message is
						// shown first, then a fixed message for status -1, 2 or 3.
						pwd4.requestFocus();
						showMessage(message);
						if(status == -1){
							showMessage(getResources().getString(R.string.status_minus1));
						}else if (status == 2) {
							showMessage("交易密码不正确");
						}else if (status == 3) {
							showMessage("输入错误次数太多，需要等待一段时间");
						}
					}
				});
	}

	private void initUI() {
		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		pwd3 = (EditText) findViewById(R.id.pwd3);
		pwd4 = (EditText) findViewById(R.id.pwd4);

		pwd1.addTextChangedListener(tw);
		pwd2.addTextChangedListener(tw);
		pwd3.addTextChangedListener(tw);
		pwd4.addTextChangedListener(tw);
		
		findViewById(R.id.forget_password).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VerifyInputPayPwd.this,FindPayPwd.class));
			}
		});
	}

	/**
	 * One watcher serves all four fields; it tells which field changed by which one has focus.
	 */
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// One character moves focus to the next field; on the fourth, the trimmed texts are
			// joined, e.g. "1","2","3","4" becomes "1234" and is sent for validation.
			if (s.toString().length() == 1) {// 输入一个字符
				if (pwd1.isFocused()) {
					pwd1.clearFocus();
					pwd2.requestFocus();
				} else if (pwd2.isFocused()) {
					pwd2.clearFocus();
					pwd3.requestFocus();
				} else if (pwd3.isFocused()) {
					pwd3.clearFocus();
					pwd4.requestFocus();
				} else if (pwd4.isFocused()) {
					pwd4.clearFocus();
					String payPwd = pwd1.getText().toString().trim()
							+ pwd2.getText().toString().trim()
							+ pwd3.getText().toString().trim()
							+ pwd4.getText().toString().trim();
					verifyPayPwd(payPwd);
				}
			} else {// 删除一个字符
				// Any length other than one, such as a deleted character, moves focus back one
				// field; an empty first field has nowhere to go back to.
				if (pwd4.isFocused()) {
					pwd3.requestFocus();
				} else if (pwd3.isFocused()) {
					pwd2.requestFocus();
				} else if (pwd2.isFocused()) {
					pwd1.requestFocus();
				}
			}
		}
	};

}
