/*
 * Recharge menu for a logged-in user, with three rows that open the online recharge, card recharge
 * and recharge history screens.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

public class Recharge extends BaseActivity implements OnClickListener {
	private LinearLayout recharge_online;
	private LinearLayout recharge_by_card;
	private LinearLayout recharge_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen closes before the layout is set, so initUI never
		// runs and the row fields stay null.
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			setContentView(R.layout.recharge);
			initUI();
		}
	}

	private void initUI() {
		recharge_online = (LinearLayout) findViewById(R.id.recharge_online);
		recharge_by_card = (LinearLayout) findViewById(R.id.recharge_by_card);
		recharge_record = (LinearLayout) findViewById(R.id.recharge_record);
		
		recharge_online.setOnClickListener(this);
		recharge_by_card.setOnClickListener(this);
		recharge_record.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Each row starts its own activity and leaves this menu on the back stack; ids not listed
		// fall to default and do nothing.
		switch (v.getId()) {
		case R.id.recharge_online:
			Intent rechargeOnlineIntent=new Intent(this,RechargeOnline.class);
			startActivity(rechargeOnlineIntent);
			break;

		case R.id.recharge_by_card:
			Intent rechargeByCardIntent=new Intent(this,RechargeByCard.class);
			startActivity(rechargeByCardIntent);
			break;
		case R.id.recharge_record:
			Intent recordIntent=new Intent(this,RechargeRecord.class);
			startActivity(recordIntent);
			
			break;
		default:
			break;
		}
		
	}

}
