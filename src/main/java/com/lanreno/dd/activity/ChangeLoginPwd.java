/*
 * Changes the login password. The button validates three trimmed fields and compares the current
 * password with the one held in the cached User. Only then does it post the old and new passwords
 * with the user's id and token. On success the cached user is refreshed, the stored phone and
 * password are replaced with the new password, and the screen closes. Server status codes choose
 * the error message, and status 1 sends the user back to LoginActivity.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

/**
 * 修改登陆密码
 */
public class ChangeLoginPwd extends BaseActivity {
	private EditText current_pwd;
	private EditText new_pwd;
	private EditText confirm_new_pwd;
	private Button add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_login_pwd);
		initUI();
	}

	private void initUI() {
		current_pwd = (EditText) findViewById(R.id.current_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		confirm_new_pwd = (EditText) findViewById(R.id.confirm_new_pwd);
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentPwd = current_pwd.getText().toString().trim();
				// Declared final because the success callback saves it as the remembered password.
				final String newPwd = new_pwd.getText().toString().trim();
				String confirmNewPwd = confirm_new_pwd.getText().toString()
						.trim();

				if (StringUtil.isEmpty(currentPwd)
						|| StringUtil.isEmpty(newPwd)
						|| StringUtil.isEmpty(confirmNewPwd)) {
					showMessage("输入不能为空");
					return;
				} else if (newPwd.length() < 6 || newPwd.length() > 20
						|| confirmNewPwd.length() < 6
						|| confirmNewPwd.length() > 20) {
					showMessage("输入长度不符合标准，请阅读下面的提示");
					return;
				}
				User user = UserCache.getInstance(ChangeLoginPwd.this).mUser;
				// The current password is checked locally against the cached value before any
				// request. On a mismatch only that field is cleared. When the two new entries
				// differ, both new fields are cleared so the user retypes them.
				if (!currentPwd.equals(user.password)) {
					showMessage("您输入的原始密码有错误");
					current_pwd.setText("");
				} else if (!newPwd.equals(confirmNewPwd)) {
					showMessage("两次输入密码不同");
					new_pwd.setText("");
					confirm_new_pwd.setText("");
				} else {
					// 输入的原始密码正确，两次输入的密码相同,修改登陆密码
					user = UserCache.getInstance(ChangeLoginPwd.this).mUser;
					AsyncHttpTask mTask = new AsyncHttpTask(
							ChangeLoginPwd.this);
					HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
					httpParms.add("userInfo.id", user.id);
					httpParms.add("userInfo.oldPassword", currentPwd);
					httpParms.add("userInfo.newPassword", newPwd);
					httpParms.add("userInfo.token", user.token);
					// The progress dialog is shown only after all local checks pass, and it is
					// dismissed at the start of each callback.
					final Dialog dialog = DDdialog
							.getProgressDialog(ChangeLoginPwd.this);
					dialog.show();
					mTask.asyncHttpPostTask(
							"https://www.shop-backend.example:8888/diandian2/ssl/mobile!userUpdatePassword.action", httpParms,
							new AsyncHttpTask.HttpGsonResponseListener() {

								@Override
								public void onSucceed(Object data) {
									dialog.dismiss();
									showMessage("登录密码修改成功");
									// Refreshes the cached user first, then saves its phone with
									// newPwd, so the remembered credentials hold the changed
									// password.
									UserCache.getInstance(
											ChangeLoginPwd.this).updateUserInfo();
									SharedPreUtil.setUserNameAndPassword(ChangeLoginPwd.this, 
											UserCache.getInstance(ChangeLoginPwd.this).mUser.phone, newPwd);
									finish();
								}

								@Override
								public void onFailed(int status, String message) {
									dialog.dismiss();
									if (status == -1) {
										showMessage(getResources().getString(R.string.status_minus1));
									} else if (status == 1) {
										showMessage(getResources().getString(R.string.status1));
										finish();
										Intent intent = new Intent(
												ChangeLoginPwd.this,
												LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else if (status == 2) {
										showMessage(getResources().getString(R.string.change_login_pwd_status2));
									} else if (status == 3) {
										showMessage(getResources().getString(R.string.change_login_pwd_status3));
									} else if (status == 4) {
										showMessage(getResources().getString(R.string.change_login_pwd_status4));
									} else {
										showMessage(getResources().getString(R.string.unknown_error));
									}
								}
							});
				}
			}
		});
	}
}
