/*
 * Offers two routes for the payment password. Changing it goes through VerifyInputPayPwd for a
 * result, while finding it opens FindPayPwd directly. When verification returns RESULT_OK with a
 * non-null "token" extra, SetPayPwd2 is started; otherwise the user sees a failure message.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

import java.io.Serializable;

/**
 * 修改或者找回支付密码
 */
public class ChangeOrFindPayPwd extends BaseActivity {
	private LinearLayout ll_change_pay_pwd;
	private LinearLayout ll_find_pay_pwd;
	/**
	 * Request code that ties the VerifyInputPayPwd result back to onActivityResult.
	 */
	private static final int PWDRCODE = 9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_find_pay_pwd);
		initUI();
	}

	private void initUI() {
		ll_change_pay_pwd = (LinearLayout) this
				.findViewById(R.id.ll_change_pay_pwd);
		ll_find_pay_pwd = (LinearLayout) this
				.findViewById(R.id.ll_find_pay_pwd);
		ll_change_pay_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent changeIntent = new Intent(ChangeOrFindPayPwd.this,
						VerifyInputPayPwd.class);
				startActivityForResult(changeIntent, PWDRCODE);
			}
		});
		ll_find_pay_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent findIntent = new Intent(ChangeOrFindPayPwd.this,
						FindPayPwd.class);
				startActivity(findIntent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果结果码为RESULT_OK
		if (resultCode == RESULT_OK) {
			// 根据请求码确认结果
			if (requestCode == PWDRCODE) {
				Serializable token = data.getSerializableExtra("token");
				// Only the presence of the token is checked; its value is never passed on to
				// SetPayPwd2.
				if (token != null) {
					Intent intent = new Intent(this, SetPayPwd2.class);
					startActivity(intent);
				} else {
					showMessage("验证失败");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
