/*
 * First step of setting a pay password: it shows the set_pay_pwd1 layout and, when the
 * ll_set_pay_pwd row is tapped, opens SetPayPwd2 to enter the digits. It never finishes itself, so
 * it stays beneath.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

public class SetPayPwd1 extends BaseActivity {

	private LinearLayout ll_set_pay_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pay_pwd1);
		ll_set_pay_pwd = (LinearLayout) findViewById(R.id.ll_set_pay_pwd);
		ll_set_pay_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetPayPwd1.this, SetPayPwd2.class);
				startActivity(intent);
			}
		});
	}

}
