/*
 * Lets the logged-in user change their user name. The field starts with the cached user's name,
 * the new name is checked for length, and an update request carrying the user's id and token is
 * posted. On success the cached user is updated and the screen closes; on failure the status code
 * decides which message is shown.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.widget.DDdialog;

public class Rename extends BaseActivity {

	private TextView ok;
	private EditText et_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_name);
		initUI();
	}

	private void initUI() {
		ok = (TextView) findViewById(R.id.ok);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.setText(UserCache.getInstance(this).mUser.username);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String userName = et_username.getText().toString()
						.trim();
				// The trimmed name must be 2 to 16 characters long, so a single letter or a
				// 17-character name only shows a prompt.
				if (TextUtils.isEmpty(userName)) {
					showMessage("请输入用户名");
				} else if (userName.length() < 2 || userName.length() > 16) {
					showMessage("用户名长度应该为2到16位");

				} else {

					User user = UserCache.getInstance(Rename.this).mUser;
					AsyncHttpTask mTask = new AsyncHttpTask(
							Rename.this);
					HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
					httpParms.add("userInfo.id", user.id);
					httpParms.add("userInfo.username", userName);
					httpParms.add("userInfo.token", user.token);
					final Dialog dialog = DDdialog
							.getProgressDialog(Rename.this);
					dialog.show();
					mTask.asyncHttpPostTask(
							"https://api.example:8888/diandian2/ssl/mobile!userUpdateName.action",
							httpParms,
							new AsyncHttpTask.HttpGsonResponseListener() {

								@Override
								public void onSucceed(Object data) {
									dialog.dismiss();
									showMessage("用户名修改成功");
									// Updates the in-memory cached user so it holds the new name
									// without another request.
									UserCache.getInstance(Rename.this).mUser
											.setUsername(userName);
									// Writes the stored login name back through SharedPreUtil
									// together with the cached user's password.
									SharedPreUtil.setUserNameAndPassword(
											Rename.this, SharedPreUtil.getLoginUserName(Rename.this),
											UserCache.getInstance(Rename.this).mUser.password);
									finish();
								}

								@Override
								public void onFailed(int status, String message) {
									dialog.dismiss();
									// Status 1 closes this screen and opens LoginActivity with
									// FLAG_ACTIVITY_CLEAR_TOP; -1 and 2 only show their string
									// resources, and any other status shows a generic error.
									if (status == -1) {
										showMessage(getResources().getString(
												R.string.status_minus1));
									} else if (status == 1) {
										showMessage(getResources().getString(
												R.string.status1));
										finish();
										Intent intent = new Intent(Rename.this,
												LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else if (status == 2) {
										showMessage(getResources().getString(
												R.string.status2));
									} else {
										showMessage(getResources().getString(
												R.string.unknown_error));
									}
								}
							});

				}

			}
		});
	}
}
