/*
 * Logs a user in with phone number and password through UserCache and decides where to go next.
 * login() checks the fields, registers this activity as the cache's login callback and starts the
 * request, and afterLogin receives the result. A first login, or a login with the remembered
 * phone, saves the credentials and continues at once. A different phone goes to
 * LoginSmsVerifyActivity first, and onActivityResult finishes the login only on RESULT_OK.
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
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

public class LoginActivity extends BaseActivity implements UserCache.LoginCallback {

	public static final String EXTRA_FINISH_SELF = "finishself";

	private EditText mUsernameEditText;
	private EditText mPasswordEditText;

	private Dialog d;

	/**
	 * Phone number from the last saved login, used to prefill the field and to decide whether SMS
	 * verification is needed.
	 */
	private String mLoginNameOld;
	private String mLoginName;
	private String mLoginPwd;

	/**
	 * Set by EXTRA_FINISH_SELF: after success the screen just closes instead of opening
	 * DrawerActivity.
	 */
	private boolean mFinishAfterLogin;

	/** 登录成功后回调返回的数据 */
	private User mUser;

	private static final int REQUEST_VERIFY_SMS = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			mFinishAfterLogin = intent.getBooleanExtra(EXTRA_FINISH_SELF, false);
		}
		
		setContentView(R.layout.login);

		initUI();
	}

	private void initUI() {
		mUsernameEditText = (EditText) findViewById(R.id.et_phone);
		mPasswordEditText = (EditText) findViewById(R.id.et_pwd);

		mLoginNameOld = SharedPreUtil.getLoginUserName(this);
		if(!TextUtils.isEmpty(mLoginNameOld)) {
			mUsernameEditText.setText(mLoginNameOld);
		}
	}

	private void login() {
		mLoginName = mUsernameEditText.getText().toString().trim();
		mLoginPwd = mPasswordEditText.getText().toString().trim();

		// Both values are trimmed first, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(mLoginName) || TextUtils.isEmpty(mLoginPwd)) {
			showMessage(getResources().getString(R.string.login_empty_prompt));
			return;
		}
		
		UserCache cache = UserCache.getInstance(this);
		cache.addLoginCallBack(this);
		
		// Kept in d so afterLogin can dismiss it when the result arrives.
		d = DDdialog.getProgressDialog(this);
		cache.login(mLoginName, mLoginPwd);

	}


	@Override
	public void afterLogin(String msg, int status) {
		d.dismiss();
		// Status 0 is the success path; any other status only shows the message that came with it.
		if (status == 0) {
			if (StringUtil.isEmpty(mLoginNameOld) || mLoginName.equals(mLoginNameOld)) {
				//同一用户登录或首次登录
				SharedPreUtil.setUserNameAndPassword(this, mLoginName, mLoginPwd);
				
				if(mFinishAfterLogin) {
					finish();
				} else {
					Intent intent = new Intent(this, DrawerActivity.class);
					startActivity(intent);
					finish();	
				}
				
			} else {
				Intent intent = new Intent(this,LoginSmsVerifyActivity.class);
				intent.putExtra("phone", mLoginName);
				startActivityForResult(intent,REQUEST_VERIFY_SMS);
				
				UserCache cache = UserCache.getInstance(this);
				// The user data is held here while verification runs and the cache is emptied, so
				// an abandoned verification leaves no logged-in user; onActivityResult puts it
				// back.
				mUser = cache.mUser;//登录成功后返回的用户数据，手机验证成功后再存入
				cache.mUser = null;//手机验证未成功时，重新登录需要清空用户数据
			}
		} else {
			showMessage(msg);		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == REQUEST_VERIFY_SMS) {
			if (resultCode == RESULT_OK) {
				//手机验证成功，跳转到首页
				SharedPreUtil.setUserNameAndPassword(this, mLoginName, mLoginPwd);
				UserCache.getInstance(this).mUser = mUser;
				
				if(mFinishAfterLogin) {
					finish();
				} else {
					Intent intent = new Intent(this, DrawerActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;

		case R.id.btn_register:
			Intent r = new Intent(this, Register.class);
			startActivity(r);
			break;

		case R.id.btn_forget_password:
			startActivity(new Intent(this, FindPasswordStep1.class));
			break;
		}
	}

}
