/*
 * Runs a three-step phone registration screen: request a code for a phone number, check the code,
 * then choose a password and a city and create the account. Each step is a layout panel.
 * whitchStep holds the current step; the success callbacks of the first two requests advance it,
 * and finish() walks it back so that back navigation steps backwards. The phone number captured in
 * step one is reused by the later requests, and the city comes back from CityChooser through
 * onActivityResult.
 */
package com.lanreno.dd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

public class Register extends BaseActivity {

	private RadioGroup mGroup;

	private LinearLayout step1;
	private LinearLayout step2;
	private LinearLayout step3;
	private EditText pwd1;
	private EditText pwd2;
	private Button positon;
	/**
	 * Request code for the CityChooser launch, checked again in onActivityResult.
	 */
	private final int rCode = 20005;

	private final int STEP1 = 1;
	private final int STEP2 = 2;
	private final int STEP3 = 3;
	/**
	 * Current step, from 1 to 3; only the success callbacks, finish() and the reset after
	 * registration change it.
	 */
	private int whitchStep = STEP1;
	/**
	 * Counts code requests made by this screen and is sent with each one, so the first request
	 * carries 1 and the second carries 2.
	 */
	private int sendCount = 0;

	/**
	 * Set when a code is requested and reused both to check the code and to register; it is null
	 * until then.
	 */
	private String strPhone = null;
	/**
	 * City returned by CityChooser; registration is refused while it is null.
	 */
	private CityBean cb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_account);
		initUI();
	}

	private void initUI() {
		mGroup = (RadioGroup) findViewById(R.id.rg_steps);
		step1 = (LinearLayout) findViewById(R.id.ll_step1);
		step2 = (LinearLayout) findViewById(R.id.ll_step2);
		step3 = (LinearLayout) findViewById(R.id.ll_step3);
		pwd1 = (EditText) findViewById(R.id.et_password1);
		pwd2 = (EditText) findViewById(R.id.et_password2);
		positon = (Button) findViewById(R.id.btn_position);

	}

	private void fetchData() {

	}

	/**
	 * Validates the typed number before any request; empty or non-mobile input only shows a prompt
	 * and leaves sendCount unchanged.
	 */
	private void getPhoneValidateCode() {

		EditText phone = (EditText) findViewById(R.id.et_phone);
		strPhone = phone.getText().toString().trim();
		if (TextUtils.isEmpty(strPhone)) {
			showMessage("请输入手机号码");
		} else if (StringUtil.isMobileNO(strPhone)) {
			getPhoneValidateCode(strPhone, ++sendCount);
		} else {
			showMessage("请正确输入手机号码");
		}

	}

	/**
	 * Posts the code request with type 1 while a progress dialog is shown, and both callbacks
	 * dismiss that dialog.
	 */
	private void getPhoneValidateCode(final String phone, int sendCount) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mtTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", phone);
		httpParms.add("phoneCode.type", 1);
		httpParms.add("phoneCode.sendCount", sendCount);
		mtTask.asyncHttpPostTask(
				"https://api.example:8888/diandian2/mobile!getPhoneValidateCode.action",
				httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						// Moves from step 1 to step 2 here, so a failed request leaves the user on
						// the same step.
						showStep(++whitchStep);
						TextView view = (TextView) findViewById(R.id.tv_phone);
						view.setText("验证码已经发送至" + phone);
						d.dismiss();
					}

					@Override
					public void onFailed(int status, String message) {
						d.dismiss();
						showMessage(message);
					}
				});
	}
	
	private void checkPhoneValidateCode() {
		EditText code = (EditText) findViewById(R.id.et_validate_code);
		String strCode = code.getText().toString().trim();
		// Any code shorter than six characters, including an empty one, is rejected locally, and
		// longer input is passed on as typed.
		if (TextUtils.isEmpty(strCode) || strCode.length() < 6) {
			showMessage("请输入6位验证码");
		} else {
			checkPhoneValidateCode(strPhone, strCode);
		}
	}

	/**
	 * Sends the same type value 1 as the code request; on success it advances to step 3 and shows
	 * the phone number being registered.
	 */
	private void checkPhoneValidateCode(final String phone, String code) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mtTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("phoneCode.phone", phone);
		httpParms.add("phoneCode.type", 1);
		httpParms.add("phoneCode.code", code);

		mtTask.asyncHttpPostTask(
				"https://api.example:8888/diandian2/mobile!checkPhoneValidateCode.action",
				httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						showStep(++whitchStep);

						TextView view = (TextView) findViewById(R.id.tv_phone1);
						view.setText("注册手机号为" + phone);
						d.dismiss();
					}

					@Override
					public void onFailed(int status, String message) {
						d.dismiss();
						showMessage(message);
					}
				});
	}

	private void userRegister() {

		String strPwd1 = pwd1.getText().toString().trim();

		// Both passwords must be at least six characters long and equal; each failed check shows a
		// message and stops.
		if (TextUtils.isEmpty(strPwd1) || strPwd1.length() < 6) {
			showMessage("请正确输入6到12位的密码");

		} else {
			String strPwd2 = pwd2.getText().toString().trim();
			if (TextUtils.isEmpty(strPwd2) || strPwd2.length() < 6) {
				showMessage("请正确输入6到12位的密码");
			} else {
				if (!strPwd1.equals(strPwd2)) {
					showMessage("两次输入的密码不一致");
				} else {
					String pos = positon.getText().toString().trim();
					// A button still showing its placeholder text, or no CityBean returned, means
					// no city has been picked.
					if (pos.equals("城市") || cb == null) {
						showMessage("请选择注册的城市");
					} else {
						// Sends the city's code, not its name, as the district code.
						userRegister(strPhone, strPwd1, cb.getCode());
					}

				}

			}

		}

	}

	private void userRegister(final String phone, final String password,
			final String code) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("userInfo.phone", phone);
		httpParms.add("userInfo.password", password);
		httpParms.add("userInfo.districtCode", code);
		mTask.asyncHttpPostTask(
				"https://api.example:8888/diandian2/mobile!userRegister.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						d.dismiss();
						// Reset before finish() so that the override closes the screen instead of
						// stepping back to step 2.
						whitchStep = STEP1;

						// Stores the new phone number and password for later login before leaving.
						SharedPreUtil.setUserNameAndPassword(Register.this,
								phone, password);
						finish();
					}

					@Override
					public void onFailed(int status, String message) {
						showMessage(message);
						d.dismiss();
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			checkPhoneValidateCode();
			break;
		case R.id.btn_get_code:
			getPhoneValidateCode();
			break;
		case R.id.btn_position:
			Intent intent = new Intent(this, CityChooser.class);
			startActivityForResult(intent, rCode);

			break;
		case R.id.btn_finish:
			userRegister();
			break;

		default:
			break;

		}
	}

	private void showStep1() {

		step1.setVisibility(View.VISIBLE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		mGroup.check(R.id.step1);
	}

	private void showStep2() {

		step1.setVisibility(View.GONE);
		step2.setVisibility(View.VISIBLE);
		step3.setVisibility(View.GONE);
		mGroup.check(R.id.step2);
	}

	private void showStep3() {

		step1.setVisibility(View.GONE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.VISIBLE);
		mGroup.check(R.id.step3);
	}

	/**
	 * Values outside 1 to 3 fall through to default and leave the panels as they are.
	 */
	private void showStep(int which) {
		switch (which) {
		case STEP1:
			showStep1();
			break;
		case STEP2:
			showStep2();
			break;
		case STEP3:
			showStep3();
			break;

		default:
			break;
		}
	}

	// Going back returns to the previous step until the first one is reached
	@Override
	public void finish() {
		// At step 2 or 3 this decrements whitchStep and shows the previous panel, so 3 goes back
		// to 2; only at step 1 does the activity really close.
		if (whitchStep != STEP1) {
			showStep(--whitchStep);
		} else {
			super.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == rCode) {
				// The chosen city arrives as a Parcelable extra named cb, and its code and name
				// are also persisted through SharedPreUtil.
				cb = data.getParcelableExtra("cb");
				positon.setText(cb.getName());
				SharedPreUtil.setCityCode(this, cb.getCode());
				SharedPreUtil.setCityName(this, cb.getName());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
