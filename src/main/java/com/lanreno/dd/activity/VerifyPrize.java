/*
 * Lets a store user redeem a prize by sending a typed or scanned code with the current store id to
 * the server. Scanning starts CaptureActivity with mGeneratedId as the key, and onResume later
 * reads the scanned number from ScanRsultCache under the same key and puts it in the input field.
 * The store id comes from the intent first and is replaced in onResume according to the user type.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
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

public class VerifyPrize extends BaseActivity implements OnClickListener{
	
	private EditText mNumberEdit;
	private ImageView mScanBtn;
	private TextView mHistory;
	private Button mVerifyBtn;

	private String mNumber;
	/**
	 * Key shared with CaptureActivity through the "id" extra; a caller can supply it as
	 * "generateId", otherwise a new one is made.
	 */
	private String mGeneratedId;
	private int mStoreId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!checkUserLogin(true,true)){
			finish();
		} else {
			//generate id for scanning
			Intent intent = getIntent();
			if(intent != null)
				mGeneratedId = intent.getStringExtra("generateId");
			if(mGeneratedId == null)
				mGeneratedId = DDUtils.generateStringId();
			//end generating
			setContentView(R.layout.verify_prize);
			// Stays -1 when the caller passes no storeId and onResume finds nothing to replace it.
			mStoreId = getIntent().getIntExtra("storeId", -1);
			initUI();
		}
	}
	
	private void initUI() {
		mNumberEdit = (EditText)findViewById(R.id.number);
		mScanBtn = (ImageView)findViewById(R.id.scan);
		mHistory = (TextView)findViewById(R.id.exchange_log);
		mVerifyBtn = (Button)findViewById(R.id.verify);
		mScanBtn.setOnClickListener(this);
		mHistory.setOnClickListener(this);
		mVerifyBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Type 2 users use the store chosen in preferences, and a negative value opens
		// SwitchStore; type 1 users with isGrant above 0 use isGrant as the store id.
		if(mUserCache.mUser.type == 2)
		{
			int sid = SharedPreUtil.getSwitchedStore(VerifyPrize.this,mUserCache.mUser.id);
			if(sid<0)
			{
				showMessage("请先选择店铺");
				startActivity(new Intent(VerifyPrize.this, SwitchStore.class));
			}
			else if(sid != mStoreId)
			{
				mStoreId = sid;
			}
		}
		else if(mUserCache.mUser.type == 1 && mUserCache.mUser.isGrant>0)
		{
			mStoreId = mUserCache.mUser.isGrant;
		}
		//set the number after scanning
		ScanRsultCache sc = ScanRsultCache.getInstance(mGeneratedId);
		Map<String,List<String>> params = sc.getParams();
		// Each step guards against a missing key or an empty list; the field is overwritten only
		// when the scanned number differs, ignoring case, from the last one applied, so a manual
		// edit survives later resumes.
		if(params.size() > 0 && params.get("number") != null && params.get("number").size() > 0) {
			String number = params.get("number").get(0);
			if(number != null && !number.equalsIgnoreCase(mNumber)) {
				mNumber = number;
				mNumberEdit.setText(mNumber);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		default:
			break;
		case R.id.scan:
			ScanRsultCache.getInstance(mGeneratedId);
			Intent intent = new Intent(this,CaptureActivity.class);
			intent.putExtra("scanFor", 3);
			intent.putExtra("id", mGeneratedId);
			startActivity(intent);
			break;
		case R.id.exchange_log:
			break;
		case R.id.verify:
			// Repeated taps inside the fast-click window are ignored, so only one request goes
			// out.
			if(AvoidFrequentClickUtil.isFastDoubleClick())
				break;
			String numStr = mNumberEdit.getText().toString().trim();
			if(StringUtil.isEmpty(numStr))
			{
				showMessage("请输入或扫描兑奖号");
				break;
			}
			verifyPrize(numStr);
			break;
		}
	}

	private void verifyPrize(String numStr) {
		final Dialog dialog = DDdialog.getProgressDialog(VerifyPrize.this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(VerifyPrize.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ut.userId", mUserCache.mUser.id);
		httpParms.add("ut.token", mUserCache.mUser.token);
		httpParms.add("ut.storeId", mStoreId);
		httpParms.add("ut.validateCode", numStr);
		// The verify button has already checked that the code is not empty; on success the
		// response body is not read, only a fixed message is shown.
		mTask.asyncHttpPostTask("https://www.mobile-api.example:8888/diandian2/ssl/mobile!verifyUserTicket.action", httpParms, new HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				dialog.dismiss();
				showMessage("兑换验证成功");
			}

			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();
				showMessage(message);
				
			}
		});
	}
}
