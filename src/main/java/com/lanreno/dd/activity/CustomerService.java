/*
 * Shows the customer-service contact for one store. It reads storeId from the intent, posts it to
 * the server, and fills the name and phone views from the reply. The contact button places a call
 * to whatever number the phone view holds at the moment it is tapped.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.widget.DDdialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerService extends BaseActivity {
	private Button contact;
	private TextView phone_num;
	private String username;
	private String phone;
	private Dialog mProgressDialog;
	private TextView mName;
	private int storeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service);
		// 得到storeId
		Intent intent = getIntent();
		// A missing extra yields -1, and any negative id closes the screen without sending a
		// request.
		storeId = intent.getIntExtra("storeId", -1);
		if (storeId < 0) {
			showMessage("参数传递错误");
			finish();
		} else {
			// 初始化控件
			initUI();
		}

	}

	private void initUI() {
		contact = (Button) findViewById(R.id.contact);
		phone_num = (TextView) findViewById(R.id.phone_num);
		mName = (TextView) findViewById(R.id.customer_service_name);
		// 发送网络请求，取回相应的值
		inqueryCustomerService();

		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_num.getText().toString().trim()));
				startActivity(intent);
			}
		});
	}

	/**
	 * 发送网络请求，取回客服相应的值
	 */
	private void inqueryCustomerService() {
		// 显示等待框
		mProgressDialog = DDdialog.getProgressDialog(this);
		mProgressDialog.show();

		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.id", storeId);
		mTask.asyncHttpPostTask("http://www.app.example:8888/diandian2/mobile!findCustomer.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						// If either key is missing, the exception leaves both views unchanged, but
						// the dialog below is still dismissed.
						try {
							JSONObject obj = new JSONObject(data.toString());
							username = obj.getString("username");
							phone = obj.getString("phone");

							// 将这些值显示出来
							phone_num.setText(phone);
							mName.setText(username);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 去掉屏蔽提示框
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailed(int status, String message) {
						// 去掉屏蔽提示框
						mProgressDialog.dismiss();
					}
				});

	}

}
