/*
 * Verifies by SMS code the phone of a user who has just logged in, and returns RESULT_OK to the
 * caller only when the server accepts the code. It requests a code as soon as it opens. Each
 * successful request raises mSendCount and starts a once-per-second countdown on mHandler, which
 * keeps the resend button disabled until it runs out. The typed code is checked by a second
 * request, and both kinds of back navigation report RESULT_CANCELED.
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

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

/**
 * 手机验证
 */
public class LoginSmsVerifyActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mUsernameEditText;
	private EditText mCodeEditText;
	private TextView mGetVerifyCodeBtn;//获取验证码
	
	private String mLoginPhone;
	private Dialog d;
	
	/**
	 * Seconds elapsed in the current countdown, starting at 1; the handler shows mSendCount * 60
	 * minus this value.
	 */
	private int mCountDown=1;//倒计时
	/**
	 * Raised on every successful send and on every finished countdown, and also sent to the server
	 * as sendCount.
	 */
	private int mSendCount=0;//发送短信次数
	
	/**短信发送后,计算倒计时的总时间*/
	private static final int COUNT_DOWN_VALUE=60;
	
	/**
	 * Message code for one countdown tick.
	 */
	private static final int COUNT_DOWN=4;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case COUNT_DOWN:
				// Example: after the first successful send mSendCount is 1, so the first tick
				// shows 60 - 1 = 59 seconds, and the count reaches 0 after 59 more ticks.
				int t = mSendCount*COUNT_DOWN_VALUE - mCountDown;
				if(t>=1){
					mGetVerifyCodeBtn.setEnabled(false);
					mGetVerifyCodeBtn.setText(t+"秒");
					mCountDown++;
					Message m = Message.obtain(mHandler, COUNT_DOWN);
					// Each tick posts the next one a second later, until the remaining time
					// reaches 0.
					mHandler.sendMessageDelayed(m, 1000);
				}
				else{
					//重置倒计时   已经发送的短信次数加1
					mCountDown=1;
					// mSendCount also rises here, so after a resend succeeds it is 3 and the next
					// countdown starts at 3 * 60 - 1 = 179 seconds.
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
		
		Intent intent = getIntent();
		if(intent != null) {
			mLoginPhone = intent.getStringExtra("phone");
		}
		
		//检查登录号码是否正确等
		if(StringUtil.isEmpty(mLoginPhone)) {
			showMessage("手机号不正确");
			finish();
			return;
		}
		
		setContentView(R.layout.login_sms_verify);
		initUI();
		//获取验证码
		getPhoneValidateCode();
	}
	
	private void initUI() {
		mGetVerifyCodeBtn = (TextView) findViewById(R.id.send_sms_btn);
		mGetVerifyCodeBtn.setOnClickListener(this);
		
		mUsernameEditText= (EditText) findViewById(R.id.et_phone);
		// The field shows a masked form of the phone; the requests send the unmasked mLoginPhone.
		mUsernameEditText.setText(StringUtil.replacePhoneWithStar(mLoginPhone));
		
		mCodeEditText = (EditText) findViewById(R.id.et_code);
	}
	
	/**
	 * 获取验证码
	 */
	private void getPhoneValidateCode() {

		
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		
		AsyncHttpTask mtTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", mLoginPhone);
		// The check request below sends the same type 5.
		httpParms.add("phoneCode.type", 5);
		httpParms.add("phoneCode.sendCount", mSendCount);
		mtTask.asyncHttpPostTask("https://www.app.example:8888/diandian2/"
				+ "mobile!getPhoneValidateCode.action", 
				httpParms,
				new AsyncHttpTask.HttpGsonResponseListener(){
					@Override
					public void onSucceed(Object data) {
						d.dismiss();
						
						mSendCount++;
						// The countdown starts only after the server accepts the send, so a failed
						// send leaves the button enabled for another try.
						mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 100);
					}

					@Override
					public void onFailed(int status, String message) {
						d.dismiss();
						showMessage(message);
					}
				});
		
	}

	/**
	 * 校验验证码是否正确
	 */
	private void checkPhoneValidateCode(){
		
		String strCode = mCodeEditText.getText().toString().trim();
		// An empty code is rejected here without a request.
		if(TextUtils.isEmpty(strCode)) {
			showMessage("请输入验证码");
			return;
		}
		checkPhoneValidateCode(mLoginPhone, strCode);
	}
	/**
	 * 校验验证码是否正确
	 * @param phone
	 * @param code
	 */
	private void checkPhoneValidateCode(String phone,String code) {		
		
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		
		AsyncHttpTask mtTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", phone);
		httpParms.add("phoneCode.type", 5);
		httpParms.add("phoneCode.code", code);
		mtTask.asyncHttpPostTask("https://www.app.example:8888/diandian2/"
				+ "mobile!checkPhoneValidateCode.action", 
				httpParms,
				new AsyncHttpTask.HttpGsonResponseListener(){
					@Override
					public void onSucceed(Object data) {
						d.dismiss();
						showMessage("验证成功");
						// RESULT_OK is what makes LoginActivity save the credentials and restore
						// the cached user.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(int status, String message) {
						d.dismiss();
						showMessage(message);
					}
				});
	}
	
	
    @Override
	public void onBackPressed() {
		quit();
	}

	@Override
	public void Back(View v) {
		quit();
	}

	public void quit() {
		// Any exit other than a successful check reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_sms_btn:
				getPhoneValidateCode();
				break;
			case R.id.btn_verify:
				checkPhoneValidateCode();
				break;
		}
	}
}
