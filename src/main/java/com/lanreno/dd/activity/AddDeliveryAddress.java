/*
 * Collects a consignee's name, phone, address and postcode, checks them on the device, then posts
 * them with the cached user's id and token to the addDeliveryAddress endpoint. onCreate binds the
 * four fields and wires the save button, which drops rapid repeat taps before calling save. A
 * progress dialog covers the request and is dismissed on either outcome. Success shows a message
 * and closes the screen. Status 1 sends the user to LoginActivity, and any other failure shows the
 * server's message.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.asynchttp.UrlConstant;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.AvoidFrequentClickUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

/**
 * 添加收货地址
 */
public class AddDeliveryAddress extends BaseActivity {
	private EditText name;
	private EditText phone;
	private EditText et_address;
	private EditText post_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_delivery_address);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		et_address = (EditText) findViewById(R.id.et_address);
		post_code = (EditText) findViewById(R.id.post_code);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap that comes too soon after the previous one is ignored, so a double tap
				// does not post the same address twice.
				if (AvoidFrequentClickUtil.isFastDoubleClick()) {
					return;
				}
				save();
			}
		});
	}

	private void save() {
		String strName = name.getText().toString().trim();
		String strPhone = phone.getText().toString().trim();
		String strAddress = et_address.getText().toString().trim();
		String strPostCode = post_code.getText().toString().trim();
		// All four fields must be non-empty after trimming, so input made only of spaces counts as
		// empty here.
		if (StringUtil.isEmpty(strName) || StringUtil.isEmpty(strPhone)
				|| StringUtil.isEmpty(strAddress) || StringUtil.isEmpty(strPostCode)) {
			showMessage("输入不能为空,请检查后重新输入");
			return;
		}
		// The number is accepted if it passes either the mobile check or the landline check.
		if (!StringUtil.isMobileNO(strPhone) && !StringUtil.isTelephone(strPhone)) {
			showMessage("输入的电话或手机不正确");
			return;
		}
		// Only the length is tested. For example, 12345 is rejected, while 1234567 passes.
		if (strPostCode.length() < 6) {
			showMessage("输入的邮编不正确");
			return;
		}
		User user = UserCache.getInstance(this).mUser;
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ura.userId", user.id);
		httpParms.add("ura.token", user.token);
		httpParms.add("ura.name", strName);
		httpParms.add("ura.phone", strPhone);
		httpParms.add("ura.address", strAddress);
		httpParms.add("ura.postCode", strPostCode);
		new AsyncHttpTask(this).asyncHttpPostTask(UrlConstant.addDeliveryAddress, httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						dialog.dismiss();
						showMessage("收货地址添加成功");
						finish();
					}

					@Override
					public void onFailed(int status, String message) {
						dialog.dismiss();
						// Status 1 shows the status1 string, closes this screen and opens
						// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. That flag removes any
						// activities above an existing LoginActivity in the task.
						if (status == 1) {
							showMessage(getResources().getString(R.string.status1));
							finish();
							Intent intent = new Intent(AddDeliveryAddress.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							showMessage(message);
						}
					}
				});
	}
}
