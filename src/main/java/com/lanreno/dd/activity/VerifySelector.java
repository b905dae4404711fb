/*
 * Shows a menu with three verification entries, each opening its own activity; only the
 * PrizeInThisStore entry is given the store id this activity received.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

public class VerifySelector extends BaseActivity implements OnClickListener{
	private LinearLayout prize_verify;
	private LinearLayout promotion_verify;
	private LinearLayout see_prize_in_this_store;
	private int storeId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_coupon_promotion_verify);
		initUI();
	}
	
	private void initUI(){
		// Defaults to -1 when the caller passes no storeId; it is forwarded unchanged.
		storeId = getIntent().getIntExtra("storeId", -1);
		prize_verify = (LinearLayout)findViewById(R.id.prize_verify);
		promotion_verify = (LinearLayout)findViewById(R.id.goods_verify);
		see_prize_in_this_store = (LinearLayout)findViewById(R.id.see_prize_in_this_store);
		prize_verify.setOnClickListener(this);
		promotion_verify.setOnClickListener(this);
		see_prize_in_this_store.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.prize_verify:
			// No storeId is passed here, so VerifyPrize starts at -1 and relies on its own
			// onResume lookup by user type.
			Intent intent = new Intent(this,VerifyPrize.class);
			startActivity(intent);
			break;
		case R.id.goods_verify:
			Intent promotonIntent = new Intent(this,VerifySpecialGoods.class);
			startActivity(promotonIntent);
			break;
		case R.id.see_prize_in_this_store:
			Intent seePrizeIntent = new Intent(this,PrizeInThisStore.class);
			seePrizeIntent.putExtra("storeId", storeId);
			startActivity(seePrizeIntent);
			break;
		}
	}

}
