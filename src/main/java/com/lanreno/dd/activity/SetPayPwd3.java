/*
 * Second pay-password step: the user re-types the four digits received from SetPayPwd2. Once the
 * ok button confirms they match, createPayPwd posts them to the server with the cached user's id
 * and token. The same focus-driving TextWatcher as in the first step runs here, but on the fourth
 * digit it only checks and clears bad entries; submission always goes through the ok button. A
 * missing login or an empty "pwd1" extra closes the screen before the layout is set.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

public class SetPayPwd3 extends BaseActivity {

	private String mPwd;
	private EditText pwd1;
	private EditText pwd2;
	private EditText pwd3;
	private EditText pwd4;
	private Button ok;
	/**
	 * Read once when the instance is constructed, before onCreate runs; createPayPwd takes the id
	 * and token from this reference.
	 */
	private User user = UserCache.getInstance(this).mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkUserLogin(false, false)) {
			showMessage("请先登陆。。");
			finish();
		} else {
			Intent intent = getIntent();
			if (intent != null)
				mPwd = intent.getStringExtra("pwd1");
			// Without the first entry there is nothing to confirm, so the flow has to start again
			// from the earlier screen.
			if (StringUtil.isEmpty(mPwd)) {
				showMessage("错误，请重新设置");
				finish();					
			} else {
				setContentView(R.layout.set_pay_pwd3);
				initUI();
			}
		}
	}

	/**
	 * 调用创建交易密码接口
	 */
	protected void createPayPwd() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("userInfo.id", user.id);
		httpParms.add("userInfo.payPassword", mPwd);
		httpParms.add("userInfo.token", user.token);
		// The progress dialog is dismissed in both callbacks, so every response path removes it.
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		mTask.asyncHttpPostTask("https://www.api-host.example:8888/diandian2/ssl/mobile!userUpdatePayPassword.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				dialog.dismiss();
				showMessage("交易密码创建成功");
				// Updates the shared cached user in place, so screens that read UserCache
				// afterwards see the new payPassword value without a reload.
				UserCache.getInstance(SetPayPwd3.this).mUser.payPassword = "1";
				finish();
			}

			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();
				// Status 1 sends the user to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. Every
				// failure, including status 1, ends by finishing this screen.
				if (status == -1) {
					showMessage(getResources().getString(R.string.status_minus1));
				} else if (status == 1) {
					showMessage(getResources().getString(R.string.status1));
					finish();
					Intent intent = new Intent(SetPayPwd3.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (status == 2) {
					showMessage("交易密码不合法");
				} else {
					showMessage(getResources().getString(R.string.unknown_error));
				}
				finish();
			}
		});
	}

	private void initUI() {
		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		pwd3 = (EditText) findViewById(R.id.pwd3);
		pwd4 = (EditText) findViewById(R.id.pwd4);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any box is empty after trimming, all four are reset. A complete but different
				// entry keeps its digits visible. Only an exact match of the joined string with
				// mPwd submits.
				if (pwd1.getText().toString().trim().length() < 1
						|| pwd2.getText().toString().trim().length() < 1
						|| pwd3.getText().toString().trim().length() < 1
						|| pwd4.getText().toString().trim().length() < 1) {
					showMessage("输入的密码不完整");
					pwd1.setText(null);
					pwd2.setText(null);
					pwd3.setText(null);
					pwd4.setText(null);
				} else if (!mPwd.equals(pwd1.getText().toString().trim() + pwd2.getText().toString().trim()
						+ pwd3.getText().toString().trim() + pwd4.getText().toString().trim())) {
					showMessage("两次密码不一致");
				} else {
					createPayPwd();
				}
			}
		});

		pwd1.addTextChangedListener(tw);
		pwd2.addTextChangedListener(tw);
		pwd3.addTextChangedListener(tw);
		pwd4.addTextChangedListener(tw);
	}

	TextWatcher tw = new TextWatcher() {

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
			String content = s.toString();
			if (content.length() == 1) {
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
					String Pwd = pwd1.getText().toString().trim()
							+ pwd2.getText().toString().trim()
							+ pwd3.getText().toString().trim()
							+ pwd4.getText().toString().trim();
					if (StringUtil.strToInteger(Pwd, -1) == -1) {
						pwd1.setText("");
						pwd2.setText("");
						pwd3.setText("");
						pwd4.setText("");
						pwd1.requestFocus();
						showMessage("交易密码只能输入数字");
					} else if (!mPwd.equals(Pwd)) {
						pwd1.setText("");
						pwd2.setText("");
						pwd3.setText("");
						pwd4.setText("");
						pwd1.requestFocus();
						showMessage("两次密码不一致");
					}
				}
			} else {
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
