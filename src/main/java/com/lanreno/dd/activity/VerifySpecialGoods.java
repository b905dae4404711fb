/*
 * Lets a logged-in user type or scan a confirm code and send it to the server for verification
 * against a store. onCreate keeps a generated id, taken from the intent or freshly made, which
 * keys the ScanRsultCache shared with CaptureActivity. The scan button hands that id to the
 * scanner, and onResume reads back any "number" the scanner stored and puts it in the text field.
 * onResume also settles mStoreId from the cached user, and the verify button posts the code
 * together with that store id.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.ScanRsultCache;
import com.lanreno.dd.util.AvoidFrequentClickUtil;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.zxing.CaptureActivity;

import java.util.List;
import java.util.Map;

public class VerifySpecialGoods extends BaseActivity implements View.OnClickListener{
	
	private ImageView mScanBtn;
	private Button mVerifyBtn;
	private EditText mNumberEdit;
	/**
	 * Must stay the same across scan round trips, so the scanner writes its result under the key
	 * that onResume later reads.
	 */
	private String mGeneratedId;
	/**
	 * Holds the last scanned number copied into the field, so a return from the scanner only
	 * overwrites the field when it brings a different value and keeps manual edits otherwise.
	 */
	private String mNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isLogined = super.checkUserLogin(true, true);
		if(!isLogined){
			finish();
		}else{
			Intent intent = getIntent();
			if(intent != null){
				mGeneratedId = intent.getStringExtra("generateId");
			}
			// An id passed in by the launcher is reused, so a cache created earlier under it is
			// found again.
			if(mGeneratedId == null){
				mGeneratedId = DDUtils.generateStringId();
			}
			setContentView(R.layout.special_goods_verify);
			initUI();
		}
	}

	private void initUI() {
		mNumberEdit = (EditText)findViewById(R.id.number);
		mScanBtn = (ImageView)findViewById(R.id.scan);
		mVerifyBtn = (Button)findViewById(R.id.verify);
		
		mScanBtn.setOnClickListener(this);
		mVerifyBtn.setOnClickListener(this);
		
	}
	/**
	 * Sent with the verification request; it stays 0 until onResume finds a store.
	 */
	private int mStoreId;
	@Override
	protected void onResume() {
		super.onResume();
		// For type 2 users a negative switched-store value sends them to SwitchStore and keeps the
		// old mStoreId, while for type 1 users a positive isGrant is used as the store id.
		if(mUserCache.mUser.type == 2){
			int sid = SharedPreUtil.getSwitchedStore(this, mUserCache.mUser.id);
			if(sid < 0){
				showMessage("请先选择店铺");
				startActivity(new Intent(this, SwitchStore.class));
			}else if(sid != mStoreId){
				mStoreId = sid;
			}
		}else if(mUserCache.mUser.type == 1){
			if(mUserCache.mUser.isGrant > 0){
				mStoreId = mUserCache.mUser.isGrant;
			}
		}
		
		ScanRsultCache sc = ScanRsultCache.getInstance(mGeneratedId);
		Map<String, List<String>> params = sc.getParams();
		if(params.size() > 0){
			// Only the first "number" value is used, and the comparison with mNumber ignores case.
			if(params.get("number") != null && params.get("number").size() > 0){
				String number = params.get("number").get(0);
				if(number != null && !number.equalsIgnoreCase(mNumber)){
					mNumber = number;
					mNumberEdit.setText(mNumber);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.scan:
			ScanRsultCache.getInstance(mGeneratedId);
			Intent intent = new Intent(VerifySpecialGoods.this, CaptureActivity.class);
			intent.putExtra("scanFor", 4);
			intent.putExtra("id", mGeneratedId);
			startActivity(intent);
			break;
			
		case R.id.verify:
			// Rapid repeat taps are dropped so the same code is not posted twice.
			boolean enabled = !AvoidFrequentClickUtil.isFastDoubleClick();
			if(enabled){
				String numStr = mNumberEdit.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces also counts as empty.
				if(StringUtil.isEmpty(numStr)){
					showMessage("请输入或扫描兑奖号");
					return;
				}
				verifySpecialGoods(numStr);
			}
			break;
			
		}
	}
	
	private void verifySpecialGoods(String numStr) {
		// Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask=new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms= new HttpNameValuePairParms();
		httpParms.add("payRecord.userId", mUserCache.mUser.id);
		httpParms.add("payRecord.token", mUserCache.mUser.token);
		httpParms.add("payRecord.storeConfirmCode", numStr);
		httpParms.add("payRecord.storeId", mStoreId);
		mTask.asyncHttpPostTask("https://api.shop.example:8888/app/ssl/mobile!verifySpecialGoodsPayment.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object o) {
				dialog.dismiss();
				showMessage("兑换验证成功");
			}
			
			@Override
			public void onFailed(int statusCode,String message) {
				dialog.dismiss();
				showMessage(message);
			}
		});
		
	}

}
