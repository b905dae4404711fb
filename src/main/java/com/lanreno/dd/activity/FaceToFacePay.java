/*
 * Runs a face-to-face payment. The user types or scans an 11-character deal number, getData
 * fetches that order, and vouchers chosen on the Voucher screen are subtracted from the total. Pay
 * first opens the pay-password screen, whose TimeToken result lets submitOrder post the order with
 * an MD5 check value. mGeneratedId keys the shared ScanRsultCache and ChartCache instances, so the
 * scanner and voucher screens pass their results back. onResume reads those results each time the
 * screen returns, and a successful payment refreshes the user's balance through the
 * UpdateUserCallback.
 */
package com.lanreno.dd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.bean.FaceToFaceOrderBean;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.bean.TimeToken;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.cache.ScanRsultCache;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.zxing.CaptureActivity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceToFacePay extends BaseActivity implements View.OnClickListener,UserCache.UpdateUserCallback {
	/**
	 * Request code that lets onActivityResult recognise the pay-password result.
	 */
	private static final int REQUST_PAY_PASSWORD = 1000;
	private ImageView mScanBtn;
	private TextView mUserBalanceTv;
	private TextView mUserPointsTv;
	private TextView mStoreNameTv;
	private TextView mCommnetsTv;
	private EditText mDealNumberEt;
	private TextView mMoneyTv;
	private View mNotEnouphAlert;
	private LinearLayout mTicketContainer;
	private TextView mTicketsCountTv;
	private TextView mPayMoneyTv;
	private ChartCache mChart;

	private String mDealNumber;
	private FaceToFaceOrderBean mOrderData;
	private Gson mGson = new Gson();
	private Dialog mProgressDialog;
	/**
	 * Returned by the password screen and read by submitOrder for the timing token, pay password
	 * and encrypted private key.
	 */
	private TimeToken mToken;
	/**
	 * Order total minus the selected vouchers. It stays 0 until an order loads, so the balance
	 * check on Pay passes before any data exists.
	 */
	private double mPayMoney;
	/**
	 * Shared key for this payment's scan and cart caches; it is passed to the scanner and voucher
	 * screens.
	 */
	private String mGeneratedId;

	private TextWatcher mDealNumberInputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fetches only when the trimmed text is exactly 11 characters, so typing a 12th
			// character clears nothing and triggers no request.
			if (s.toString().trim().length() == 11) {
				mDealNumber = s.toString().trim();
				getData();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkUserLogin(true, true)) {
			finish();
		} else {

			Intent intent = getIntent();
			if (intent != null) {
				// An id passed in through "generateId" reuses an existing cache entry; otherwise a
				// new id is generated below.
				mGeneratedId = intent.getStringExtra("generateId");
			}
			if (mGeneratedId == null) {
				mGeneratedId = DDUtils.generateStringId();
			}

			setContentView(R.layout.face_to_face_pay);
			initUI();
		}
	};

	private void initUI() {
		mDealNumberEt = (EditText) findViewById(R.id.deal_number_input);
		mScanBtn = (ImageView) findViewById(R.id.scan);
		mUserBalanceTv = (TextView) findViewById(R.id.balance);
		mUserPointsTv = (TextView) findViewById(R.id.mark);
		mStoreNameTv = (TextView) findViewById(R.id.store_name);
		mTicketsCountTv = (TextView) findViewById(R.id.tickets_count);
		mMoneyTv = (TextView) findViewById(R.id.face_to_face_money);
		mNotEnouphAlert = findViewById(R.id.alert);
		mCommnetsTv = (TextView) findViewById(R.id.commnets);
		mTicketContainer = (LinearLayout) findViewById(R.id.tickets_container);
		mPayMoneyTv = (TextView) findViewById(R.id.face_to_face_pay_money);
		findViewById(R.id.use_voucher).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);
		mScanBtn.setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		mUserBalanceTv.setText(mUserCache.mUser.coin + "元");
		mUserPointsTv.setText(mUserCache.mUser.integral + "积分");
		mDealNumberEt.addTextChangedListener(mDealNumberInputWatcher);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// Reads the scanner's result for this id. Setting the text fires the watcher, which loads
		// the order when the scanned number has 11 characters.
		ScanRsultCache sc = ScanRsultCache.getInstance(mGeneratedId);
		Map<String, List<String>> params = sc.getParams();
		
		if(params.size()>0&&params.get("number")!=null&&params.get("number").size()>0){
			String number = params.get("number").get(0);
			// Comparing with the current number, ignoring case, stops the same order from being
			// refetched on every resume.
			if (number != null && !number.equalsIgnoreCase(mDealNumber)) {
				mDealNumber = number;
				mDealNumberEt.setText(mDealNumber);
			}
		}
		// Rebuilds the voucher list, because the Voucher screen may have changed the cart while
		// this screen was paused.
		updateVouchers();
		super.onResume();
	};
	
	/**
	 * Does nothing until an order has loaded, since mChart is assigned only after mOrderData was
	 * parsed. It then redraws every voucher row and recomputes the amount to pay.
	 */
	private void updateVouchers(){
		if (mChart != null ) {
			// update ui
			mTicketContainer.removeAllViews();
			Set<ExercisePrizeBean> set = mChart.getVouchers();
			double ticketValue = 0;
			for (ExercisePrizeBean e : set) {
				View itemView = LayoutInflater.from(this).inflate(R.layout.order_ticket_item, null);
				TextView name = (TextView) itemView.findViewById(R.id.ticket_name);
				itemView.findViewById(R.id.ticket_value).setOnClickListener(new RemoveOnClickListener(itemView, e));
				name.setText(e.getName() + "    " + e.getValue() + "元");
				mTicketContainer.addView(itemView);
				ticketValue += e.getValue();
			}
			mTicketsCountTv.setText(set.size() + "张");
			//update pay money
			mPayMoney = mOrderData.getMoney() - ticketValue;
			mPayMoneyTv.setText(mPayMoney + "元");
			// The shortfall alert compares the cached balance with the amount left after vouchers,
			// not with the order total.
			if(mUserCache.mUser.coin<mPayMoney){
				mNotEnouphAlert.setVisibility(View.VISIBLE);
				
			}else{
				mNotEnouphAlert.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			Intent rechargeIntent = new Intent(this, Recharge.class);
			startActivity(rechargeIntent);
			break;
		case R.id.pay:
			// Pay first requires the balance to cover mPayMoney and a non-empty deal number. The
			// password screen is started for a result, and payment continues in onActivityResult.
			if(mUserCache.mUser.coin<mPayMoney){
				showMessage("余额不足");
				break;
			}
			if (StringUtil.isEmpty(mDealNumber)) {
				showMessage("请输入交易号");
				break;
			}
			Intent intent = new Intent(this, VerifyInputPayPwd.class);
			startActivityForResult(intent, REQUST_PAY_PASSWORD);
			break;
		case R.id.scan:
			// Obtains the cache for this id before the scanner starts. The scanner gets the id and
			// scanFor 2, and onResume picks up its result.
			ScanRsultCache.getInstance(this.mGeneratedId);
			intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("scanFor", 2);
			intent.putExtra("id", this.mGeneratedId);
			startActivity(intent);
			break;
		case R.id.use_voucher:
			// Vouchers can be chosen only after an order has loaded and the cart exists.
			if (mChart != null) {
				intent = new Intent(this, Voucher.class);
				intent.putExtra("generatedId", mGeneratedId);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply carrying a "token" extra leads to submitOrder; a missing token
		// only shows the verification-failed message.
		if(requestCode == REQUST_PAY_PASSWORD && resultCode == Activity.RESULT_OK){
			Serializable o =  data.getSerializableExtra("token");
			if(o != null){
				mToken = (TimeToken) data.getSerializableExtra("token");
				submitOrder();
			}else{
				showMessage("验证失败");
			}
		}
	}
	
	private void getData(){
		// Drops the cart first, so the voucher button and updateVouchers stay inactive until the
		// new order arrives. The dialog is created once and re-shown on later calls.
		mChart = null;
		if(mProgressDialog == null){
			mProgressDialog = DDdialog.getCancelableProgressDialog(this,true);
		}else{
			mProgressDialog.show();
		}
		AsyncHttpTask task = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("payRecord.userId", mUserCache.mUser.id);
		params.add("payRecord.token", mUserCache.mUser.token);
		params.add("payRecord.dealNumber", mDealNumber);
		task.asyncHttpPostTask("https://www.server.example:8888/diandian2/ssl/mobile!faceToFaceGet.action", params, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				mProgressDialog.dismiss();
				try {
					mOrderData = mGson.fromJson(data.toString(), FaceToFaceOrderBean.class);
					mStoreNameTv.setText(mOrderData.getStoreName());
					mCommnetsTv.setText(mOrderData.getStatusDesc());
					mMoneyTv.setText(mOrderData.getMoney() + "元");
					// Gets the cart for this payment id and seeds it with the store id and order
					// total. The Voucher screen can then offer vouchers for that store and sum.
					mChart = ChartCache.getInstance(mGeneratedId);
					StoreVO store = new StoreVO();
					store.setId(mOrderData.getStoreId());
					mChart.setStore(store);
					mChart.mSum = mOrderData.getMoney();
					mPayMoney = mOrderData.getMoney();
				}catch (Exception e) {
					e.printStackTrace();
					showMessage("获取失败");
					// A parse error or a failed request clears the deal number, so Pay refuses
					// until a valid number is entered again.
					mDealNumber = "";
					mStoreNameTv.setText("");
					mCommnetsTv.setText("");
					mMoneyTv.setText("");
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				mProgressDialog.dismiss();
				showMessage(message);
				mDealNumber = "";
				mStoreNameTv.setText("");
				mCommnetsTv.setText("");
				mMoneyTv.setText("");
			}
		});
	}
	
	/**
	 * Builds and posts the payment. Every exception thrown while building it ends in the
	 * submit-failed message.
	 */
	private synchronized void submitOrder(){
		
		try {
			if(StringUtil.isEmpty(mDealNumber)){
				showMessage("无效交易号");
				return;
			}
			
			if(mProgressDialog == null){
				mProgressDialog = DDdialog.getCancelableProgressDialog(this,true);
			}else{
				mProgressDialog.show();
			}
			
			// count the selected vouchers per ticket id
			JSONArray ticketJson = new JSONArray();
			// Counts selected vouchers per ticket id; ticket ids 7, 7 and 9 give
			// [{"ticketId":7,"count":2},{"ticketId":9,"count":1}].
			Map<Integer, Integer> ticketMap = new HashMap<Integer, Integer>();
			for(ExercisePrizeBean e : mChart.getVouchers()){
				Set<Integer> keySet = ticketMap.keySet();
				boolean found = false;
				for(Integer key : keySet){
					if(key.intValue() == e.getTicketId()){
						int count = ticketMap.get(key);
						ticketMap.put(key,++count);
						found = true;
						break;
					}
				}
				if(!found){
					ticketMap.put(e.getTicketId(), 1);
				}
					
			}
			Set<Integer> keySet = ticketMap.keySet();
			for(Integer key : keySet){
				JSONObject json = new JSONObject();
				json.put("ticketId", key);
				json.put("count", ticketMap.get(key));
				ticketJson.put(json);
			}
			AsyncHttpTask task = new AsyncHttpTask(this);
			HttpNameValuePairParms params = new HttpNameValuePairParms();
			params.add("payRecord.userId", mUserCache.mUser.id);
			params.add("payRecord.token", mUserCache.mUser.token);
			params.add("payRecord.storeId", mOrderData.getStoreId());
			// The order's full total is sent, not the amount left after vouchers.
			params.add("payRecord.totalPrice", mOrderData.getMoney());
			params.add("payRecord.ticketIds", ticketJson.toString());
			params.add("payRecord.timingToken", mToken.getTimingToken());
			params.add("payRecord.id", mOrderData.getPayRecordId());
			DecimalFormat df = new DecimalFormat("0.00");
			// Check value input: user id, token, pay password, timing token, store id, money with
			// two decimals (35.5 becomes "35.50"), pay record id and the DES-decrypted private
			// key. They are concatenated in this order, then MD5-hashed, so every part must match
			// what the request sends.
			String hashStr = mUserCache.mUser.id
					+ mUserCache.mUser.token
					+ mToken.getPayPwd()
					+ mToken.getTimingToken()
					+ mOrderData.getStoreId()
					+ df.format(mOrderData.getMoney())
					+ mOrderData.getPayRecordId()
					+ DDUtils.decryptPrivateKeyByDES(mToken.getPrivateKey(), mToken.getPayPwd());
			params.add("payRecord.hashCode", DDUtils.md5(hashStr));
			task.asyncHttpPostTask("https://www.server.example:8888/diandian2/ssl/mobile!faceToFacePay.action", params, new AsyncHttpTask.HttpGsonResponseListener() {
				
				@Override
				public void onSucceed(Object data) {
					mProgressDialog.dismiss();
					UserCache uc = UserCache.getInstance(FaceToFacePay.this);
					// Registers this activity for afterUpdate before requesting the refresh, so
					// the new balance reaches the labels.
					uc.addupdateUserCallback(FaceToFacePay.this);
					uc.updateUserInfo();
					showMessage("交易成功");
				}
				
				@Override
				public void onFailed(int status, String message) {
					mProgressDialog.dismiss();
					showMessage(message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("提交失败");
		}
		
	}
	/**
	 * Removes one voucher row and its bean from the cart when the row's value is tapped.
	 */
	private class RemoveOnClickListener implements View.OnClickListener{
		private View mView;
		private ExercisePrizeBean mData;
		
		public RemoveOnClickListener(View v, ExercisePrizeBean d){
			mView = v;
			mData = d;
		}

		@Override
		public void onClick(View v) {
			mTicketContainer.removeView(mView);
			mChart.removeVoucher(mData);
			// Recomputes the amount to pay; updateVouchers clears and rebuilds all rows anyway, so
			// the removeView above only hides the row until then.
			updateVouchers();
		}
		
	}

	@Override
	public void afterUpdate(String msg, int status) {
		mUserBalanceTv.setText(mUserCache.mUser.coin + "元");
		mUserPointsTv.setText(mUserCache.mUser.integral + "积分");
		
	}
}
