/*
 * Pays the remaining amount of a group-buy order. It requires a login and an OrderRecordBean extra
 * with a non-negative store id. It loads the store's details into a ChartCache keyed by
 * mGeneratedId, and the Voucher screen receives that same key. updateVouchers recomputes the
 * payable amount whenever vouchers or the delivery choice change. Paying first checks the balance,
 * then opens VerifyInputPayPwd, and the returned TimeToken lets submitOrder post the payment with
 * a hash of its key fields.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.bean.TimeToken;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.widget.DDdialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盟购的支付
 */
public class GroupOnPay extends BaseActivity implements OnClickListener {
	
	/**
	 * Request code matched in onActivityResult to take the password screen's token.
	 */
	private final static int REQUST_PAY_PASSWORD = 1000;
	private OrderRecordBean mData;
	private TextView mUserPointsTv;
	private TextView mUserBalanceTv;
	private TextView mStoreNameTv;
	private TextView mGoodsNameTv;
	private TextView mDealNumberTv;
	private TextView mDepositTv;
	private TextView mMoneyTv;
	private TextView mTicketsCountTv;
	private LinearLayout mTicketContainer;
	private TextView mPayMoneyTv;
	private ChartCache mChart;
	private View mNotEnouphAlert;
	/**
	 * Computed only in updateVouchers; it stays 0 until the store has loaded, and it is both
	 * checked against the balance and sent as useCoin.
	 */
	private double mPayMoney;
	private Gson mGson = new Gson();
	private TimeToken mToken;
	private RadioGroup mFetchWays;
	private RadioButton mFetchWaySend;
	private TextView mSendFeeTv;
	private Dialog mProgressDialog;
	/**
	 * Key for ChartCache.getInstance; passing it to Voucher makes both screens work on the same
	 * voucher set.
	 */
	private String mGeneratedId = DDUtils.generateStringId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When checkUserLogin returns false the activity closes before any layout is set.
		if(!checkUserLogin(true, true)) {
			finish();
			return;
		}
		
		Intent intent = getIntent();
		if(intent != null) {
			Serializable s = intent.getSerializableExtra("data");
			if(s != null) {
				mData = (OrderRecordBean) s;
			}
		}
		
		if(mData == null || mData.getStoreId() < 0) {
			showMessage("无效订单数据");
			finish();
			return;
		}
		
		setContentView(R.layout.group_on_pay);
		
		initUI();
		getStoreDetail(mData.getStoreId());
		
	}

	private void initUI() {
		mUserBalanceTv = (TextView) findViewById(R.id.balance);
		mUserPointsTv = (TextView) findViewById(R.id.mark);
		mStoreNameTv = (TextView) findViewById(R.id.store_name);
		mGoodsNameTv = (TextView) findViewById(R.id.goods_name);
		mDealNumberTv = (TextView) findViewById(R.id.deal_number);
		mDepositTv = (TextView) findViewById(R.id.deposit);
		mMoneyTv = (TextView) findViewById(R.id.group_on_money);
		mTicketsCountTv = (TextView) findViewById(R.id.tickets_count);
		mTicketContainer = (LinearLayout) findViewById(R.id.tickets_container);
		mPayMoneyTv = (TextView) findViewById(R.id.actual_pay_money);
		mNotEnouphAlert = findViewById(R.id.alert);
		mSendFeeTv = (TextView) findViewById(R.id.order_send_fee);
		
		
		findViewById(R.id.use_voucher).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		
		mUserBalanceTv.setText(mUserCache.mUser.coin + "元");
		mUserPointsTv.setText(mUserCache.mUser.integral + "积分");
		
		mStoreNameTv.setText(mData.getStoreName());
		// The order is taken to hold at least one goods entry; only the first entry's name,
		// deposit and price are used here and in every amount below.
		mGoodsNameTv.setText(mData.getOrderGoodsList().get(0).getGoodsName());
		mDealNumberTv.setText(mData.getDealNumber());
		mDepositTv.setText(mData.getOrderGoodsList().get(0).getDeposit() + "元");
		mMoneyTv.setText(mData.getOrderGoodsList().get(0).getNowPrice() + "元");
		
		mFetchWaySend = (RadioButton) findViewById(R.id.order_fetch_goods_way_send);
		mFetchWays = (RadioGroup) findViewById(R.id.order_fetch_goods_way);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so vouchers chosen in Voucher are shown and counted
		// again.
		updateVouchers();
		super.onResume();
	}
	
	private void updateVouchers() {
		// mChart is null until getStoreDetail succeeds, so nothing is drawn or computed before
		// then.
		if(mChart != null) {
			mTicketContainer.removeAllViews();
			Set<ExercisePrizeBean> set = mChart.getVouchers();
			double sum = 0;
			for(ExercisePrizeBean e : set) {
				View v = LayoutInflater.from(this).inflate(R.layout.order_ticket_item, null);
				TextView tv = (TextView) v.findViewById(R.id.ticket_name);
				v.findViewById(R.id.ticket_value).setOnClickListener(new RemoveOnClickListener(v, e));
				StringBuilder sb = new StringBuilder(String.valueOf(e.getName()));
				sb.append("    ").append(e.getValue()).append("元");
				tv.setText(sb.toString());
				mTicketContainer.addView(v);
				sum += e.getValue();
			}
			mTicketsCountTv.setText(set.size() + "张");
			double money = 0.0;
			if(mFetchWaySend.isChecked()) {
				money = mChart.getStore().getSendMoney();
			}
			// Payable = price - vouchers - deposit + delivery fee. For example, price 100, deposit
			// 20, vouchers 10 and 5 and fee 8 give 100 - 15 - 20 + 8 = 73.
			mPayMoney = mData.getOrderGoodsList().get(0).getNowPrice() - sum - mData.getOrderGoodsList().get(0).getDeposit() + money;
			mPayMoneyTv.setText(mPayMoney + "元");
			if(mUserCache.mUser.coin < mPayMoney) {
				mNotEnouphAlert.setVisibility(View.VISIBLE);
			} else {
				mNotEnouphAlert.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.recharge:
			Intent intent = new Intent(this, Recharge.class);
			startActivity(intent);
			break;
		case R.id.pay:
			// Compares against the amount last computed by updateVouchers.
			if(mUserCache.mUser.coin < mPayMoney) {  //余额小于应付金额时需要充值
				showMessage("余额不足。。。");
				break;
			}
			
			Intent i = new Intent(this, VerifyInputPayPwd.class);
			startActivityForResult(i, REQUST_PAY_PASSWORD);
			
			break;
		case R.id.use_voucher:
			if(mChart != null) {
				Intent in = new Intent(this, Voucher.class);
				in.putExtra("generatedId", mGeneratedId);
				startActivity(in);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled result, is ignored; a missing token counts as
		// failed verification.
		if(requestCode == REQUST_PAY_PASSWORD && resultCode == RESULT_OK) {
			Serializable s = data.getSerializableExtra("token");
			if(s != null) {
				mToken = (TimeToken) data.getSerializableExtra("token");
				submitOrder();
			} else {
				showMessage("验证失败");
			}
		}
	}

	/**
	 * The progress dialog is built on first use and re-shown on later calls; both callbacks
	 * dismiss it.
	 */
	private void getStoreDetail(int storeID) {
		if(mProgressDialog == null) {
			mProgressDialog = DDdialog.getCancelableProgressDialog(this, true);
		} else {
			mProgressDialog.show();
		}
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.id", storeID);
		mTask.asyncHttpPostTask("http://api.store.example:8888/diandian2/mobile!getStoreDetail.action",
				httpParms, new HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						StoreVO shop = mGson.fromJson(data.toString(), StoreVO.class);
						// Creates or reuses the cart for this screen's key and sets the store and
						// the order price on it before any voucher math runs.
						mChart = ChartCache.getInstance(mGeneratedId);
						mChart.setStore(shop);
						mChart.mSum = mData.getOrderGoodsList().get(0).getNowPrice();
						// The fee listener is attached only for stores that deliver; otherwise the
						// delivery option is hidden.
						if(mChart.getStore().getIsSend()) {
							mFetchWays.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									if(checkedId == R.id.order_fetch_goods_way_send) {
										mSendFeeTv.setText(mChart.getStore().getSendMoney() + "元");
										updateVouchers();
									} else {
										mSendFeeTv.setText("0元");
										updateVouchers();
									}
								}
							});
						} else {
							mFetchWaySend.setVisibility(View.GONE);
						}
						updateVouchers();
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailed(int status, String message) {
						mProgressDialog.dismiss();
						showMessage(message);
					}
				});
	}

	/**
	 * Removes one voucher's row and its entry in the cart, then recomputes the total. Because
	 * updateVouchers rebuilds the container, the direct removeView is redone there anyway.
	 */
	private class RemoveOnClickListener implements OnClickListener {

		private View mView;
		private ExercisePrizeBean mData;
		
		public RemoveOnClickListener(View v, ExercisePrizeBean data) {
			this.mView = v;
			this.mData = data;
		}
		
		@Override
		public void onClick(View view) {
			mTicketContainer.removeView(mView);
			mChart.removeVoucher(mData);
			updateVouchers();
		}
		
	}
	
	private synchronized void submitOrder() {
		
		try {
			if(mProgressDialog == null) {
				mProgressDialog = DDdialog.getCancelableProgressDialog(this, true);
			} else {
				mProgressDialog.show();
			}
			
			// 派送费
			double sendMoney = 0;
	
			// The delivery fee and the isSend flag both come from the same radio button, so they
			// always match.
			if (mFetchWaySend.isChecked()) {
				sendMoney = mChart.getStore().getSendMoney();
			}
	
			// 是否自取
			int isSend = 0;
			if (mFetchWaySend.isChecked()) {
				isSend = 0;
			} else {
				isSend = 1;
			}
	
			JSONArray ticketIds = new JSONArray();
			double ticketMoney = 0.0;
	
			// 代金券id -> 张数
			Map<Integer, Integer> vouchers = new HashMap<Integer, Integer>();
	
			// Adds up voucher values and counts vouchers per ticketId. For example, ids 3, 3 and 7
			// give {3:2, 7:1}, which is sent as
			// [{"ticketId":3,"count":2},{"ticketId":7,"count":1}].
			for (ExercisePrizeBean e : mChart.getVouchers()) {
				ticketMoney += e.getValue();
				
				Set<Integer> keys = vouchers.keySet();
				boolean isExist = false;
				for(Integer key : keys) {
					if(key == e.getTicketId()) {
						int value = vouchers.get(key);
						vouchers.put(key, (value + 1));
						isExist = true;
						break;
					}
				}

				if(!isExist) {
					vouchers.put(e.getTicketId(), 1);
				}

			}
			
			Set<Integer> keys = vouchers.keySet();
			for(Integer key : keys) {
				JSONObject json = new JSONObject();
				json.put("ticketId", key);
				json.put("count", vouchers.get(key));
				ticketIds.put(json);
			}
	
			AsyncHttpTask task = new AsyncHttpTask(this);
			
			HttpNameValuePairParms params = new HttpNameValuePairParms();

			params.add("payRecord.userId", mUserCache.mUser.id);
	
			params.add("payRecord.token", mUserCache.mUser.token);
	
			// totalPrice is the first goods entry's price, not the computed payable amount, which
			// goes separately as useCoin.
			params.add("payRecord.totalPrice", mData.getOrderGoodsList().get(0).getNowPrice());

			params.add("payRecord.ticketIds", ticketIds.toString());

			params.add("payRecord.timingToken", mToken.getTimingToken());

			params.add("payRecord.id", mData.getPayRecordId());

			params.add("payRecord.useCoin", mPayMoney);

			params.add("payRecord.isSend", isSend);

			params.add("payRecord.sendMoney", sendMoney);

			params.add("payRecord.ticketMoney", ticketMoney);

			params.add("payRecord.statusDesc", "");

	
			// The hash input joins the user id, the price and voucher total as two-decimal
			// strings, the user token, the pay password, the timing token and the decrypted
			// private key, in that order. Changing any of these, the order or the formatting
			// changes the MD5 sent as hashCode.
			DecimalFormat df = new DecimalFormat("0.00");
			StringBuilder sb = new StringBuilder();

			sb.append(mUserCache.mUser.id);
			sb.append(df.format(mData.getOrderGoodsList().get(0).getNowPrice()));
			sb.append(df.format(ticketMoney));
			sb.append(mUserCache.mUser.token);
			sb.append(mToken.getPayPwd());
			sb.append(mToken.getTimingToken());
			sb.append(DDUtils.decryptPrivateKeyByDES(mToken.getPrivateKey(),
					mToken.getPayPwd()));
			params.add("payRecord.hashCode", DDUtils.md5(sb.toString()));
	
			task.asyncHttpPostTask("https://api.store.example:8888/diandian2/ssl/mobile!getBulkGoodsEndPay.action",
					params, new HttpGsonResponseListener() {
						@Override
						public void onSucceed(Object data) {
							mProgressDialog.dismiss();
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
	
	
}
