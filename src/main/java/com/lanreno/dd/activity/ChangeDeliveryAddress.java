/*
 * Edits the user's delivery address. The form is prefilled from a DeliveryAddress passed in the
 * starting Intent. The button checks the four fields, then posts them with the cached user's id
 * and token to the server. A progress dialog covers the request and is dismissed in both
 * callbacks. Server status 1 closes this screen and opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so the user has to sign in again.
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
import com.lanreno.dd.bean.DeliveryAddress;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.AvoidFrequentClickUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

/**
 * 修改收货地址
 */
public class ChangeDeliveryAddress extends BaseActivity {
	private EditText name;
	private EditText phone;
	private EditText et_address;
	private EditText post_code;
	private Button change;
	/**
	 * Cached user read once in initUI; its id and token authenticate the update request.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_delivery_address);
		initUI();
	}

	private void initUI() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		et_address = (EditText) findViewById(R.id.et_address);
		post_code = (EditText) findViewById(R.id.post_code);
		user = UserCache.getInstance(ChangeDeliveryAddress.this).mUser;
		Intent intent = this.getIntent();
		if (intent != null) {
			// Prefills every field from the extra under key "DeliveryAddress", so the user edits
			// the current values rather than typing them from scratch.
			DeliveryAddress address = (DeliveryAddress) intent
					.getSerializableExtra("DeliveryAddress");
			name.setText(address.getName());
			phone.setText(address.getPhone());
			et_address.setText(address.getAddress());
			post_code.setText(address.getPostCode());
		}
		change = (Button) findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops taps that AvoidFrequentClickUtil counts as a fast double click, so one tap
				// cannot fire two requests.
				if (AvoidFrequentClickUtil.isFastDoubleClick()) {
					return;
				}
				String strName = name.getText().toString().trim();
				String strPhone = phone.getText().toString().trim();
				String strAddress = et_address.getText().toString().trim();
				String strPostCode = post_code.getText().toString().trim();
				// Checks run in order: all four trimmed fields must be non-empty, then the phone
				// must pass either the mobile or the landline pattern, then the post code length
				// is checked. The first failure shows a message and sends nothing.
				if (StringUtil.isEmpty(strName) || StringUtil.isEmpty(strPhone)
						|| StringUtil.isEmpty(strAddress)
						|| StringUtil.isEmpty(strPostCode)) {
					showMessage("输入不能为空,请检查后重新输入");
				} else {
					if (StringUtil.isMobileNO(strPhone)
							|| StringUtil.isTelephone(strPhone)) {
						// Only a minimum of six characters is checked: "10001" is rejected, while
						// "1000011" passes on to the request.
						if (strPostCode.length() < 6) {
							showMessage("输入的邮编不正确");
						} else {
							
							final Dialog dialog = DDdialog.getProgressDialog(ChangeDeliveryAddress.this);
							dialog.show();
							AsyncHttpTask mTask = new AsyncHttpTask(ChangeDeliveryAddress.this);
							HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
							httpParms.add("ura.userId", user.id);
							httpParms.add("ura.token", user.token);
							httpParms.add("ura.name", strName);
							httpParms.add("ura.phone", strPhone);
							httpParms.add("ura.address", strAddress);
							httpParms.add("ura.postCode", strPostCode);
							mTask.asyncHttpPostTask(
									"https://www.shop-backend.example:8888/diandian2/ssl/mobile!updateReciveAddress.action",
									httpParms,
									new AsyncHttpTask.HttpGsonResponseListener() {

										@Override
										public void onSucceed(Object data) {
											dialog.dismiss();
											// The screen stays open after a successful update,
											// because finish is not called here.
											showMessage("收货地址修改成功");
										}

										@Override
										public void onFailed(int status,
												String message) {
											dialog.dismiss();
											if (status == -1) {
												showMessage(getResources().getString(R.string.status_minus1));
											} else if (status == 1) {
												showMessage(getResources().getString(R.string.status1));
												finish();
												Intent intent = new Intent(
														ChangeDeliveryAddress.this,
														LoginActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											}  else {
												showMessage(getResources().getString(R.string.unknown_error));
											}
										}
									});
						}
					} else {
						showMessage("输入的电话或手机不正确");
					}
				}
			}
		});
	}
}
