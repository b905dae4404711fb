/*
 * Lets the logged-in user give coins to another account identified by a phone number. The number
 * is typed twice. Once both match, the recipient's avatar, name and phone are fetched and shown,
 * and focus moves on to the coin amount. Pressing ok checks the inputs against the cached coins
 * and points, then opens VerifyInputPayPwd. Only a RESULT_OK from that screen, handled in
 * onActivityResult, sends the gift with the current field values. Every coin costs one hundredth
 * of a point, shown live under the amount and sent with the gift.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.bean.UserInfoBean;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.AvoidFrequentClickUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

public class PresentDDCoin extends BaseActivity{
	
	/**
	 * Request code that ties the password screen's result back to onActivityResult.
	 */
	protected static final int INPUT_PAY_PWD = 0x16;
	/**
	 * Cached logged-in user; its coin and integral values limit the gift, and it is reread after a
	 * successful gift.
	 */
	private User user;
	private Gson mGson = new Gson();
	private EditText et_phone_num;
	private EditText et_phone_num2;
	private EditText et_coin_num,et_message;
	private TextView balance;
	private TextView mark;
	private TextView minus_mark;
	private Button ok;
	private View mUserInfoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the login check fails, the activity closes without setting a layout or running
		// initUI.
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			setContentView(R.layout.present_dd_coin);
			initUI();
		}
	}
	
	private void initUI() {
		
		mUserInfoView = findViewById(R.id.user_info);
		
		// 余额
		balance = (TextView)findViewById(R.id.balance);
		// 积分
		mark = (TextView)findViewById(R.id.mark);
		// 消耗积分
		minus_mark = (TextView)findViewById(R.id.minus_mark);

		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_phone_num2 = (EditText) findViewById(R.id.et_phone_num2);
		
		// One watcher serves both phone fields and tells them apart by which field has focus.
		et_phone_num.addTextChangedListener(tw);
		et_phone_num2.addTextChangedListener(tw);
		
		et_coin_num = (EditText) findViewById(R.id.et_coin_num);
		
		et_message = (EditText) findViewById(R.id.et_message);
		
		ok = (Button) findViewById(R.id.ok);
		
		user = UserCache.getInstance(this).mUser;
		
		// A caller may prefill the recipient number. Both fields get it, and setText runs the
		// shared watcher on each.
		String phoneNum = getIntent().getStringExtra("phoneNum");
		getIntent().getStringExtra("image");
		getIntent().getStringExtra("userName");
		
		if(!StringUtil.isEmpty(phoneNum)){
			et_phone_num.setText(phoneNum);
			et_phone_num2.setText(phoneNum);
		}
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps that AvoidFrequentClickUtil flags as too quick are ignored, so the password
				// screen is not opened twice.
				if(AvoidFrequentClickUtil.isFastDoubleClick()) {
					return;
				}
				
				String phone_num = et_phone_num.getText().toString().trim();
				String phone_num2 = et_phone_num2.getText().toString().trim();
				String coin_num = et_coin_num.getText().toString().trim();
				
				// 0 is the fallback passed to strToDouble for amount text it cannot parse.
				double coin = StringUtil.strToDouble(coin_num, 0);
				
				// The checks run in order and only the first failure is shown.
				if(StringUtil.isEmpty(phone_num)){
					showMessage("请输入要赠送的手机号");
				}else if(!StringUtil.isMobileNO(phone_num)){
					showMessage("输入的手机号不正确");
				}else if(StringUtil.isEmpty(phone_num2)){
					showMessage("请再次输入要赠送的手机号");
				}else if(!StringUtil.isMobileNO(phone_num2)){
					showMessage("再次输入的手机号不正确");
				}else if(!phone_num.equals(phone_num2)){
					showMessage("两次输入的手机号不一样");
				}else if(StringUtil.isEmpty(coin_num)){
					showMessage("请输入要赠送的点币数");
				}else if(coin > user.coin){
					showMessage("您目前无法赠送这么多点币数");
				}else if(coin/ 100.0 > user.integral ){
					showMessage("积分不足，无法赠送");
				}else{ // 输入手机号无误的情况下
					
					// 通过输入支付密码判断
					Intent it = new Intent(PresentDDCoin.this, VerifyInputPayPwd.class);
					startActivityForResult(it, INPUT_PAY_PWD);
					
				}
			}
		});
		
		et_coin_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the point cost as coins divided by 100, so 250 shows 2.5积分. Emptying the
				// field leaves the last value on screen.
				if(!StringUtil.isEmpty(s.toString())){
					double coin = StringUtil.strToDouble(s.toString(), 0);
					minus_mark.setText(coin/100.0
							+ "积分");
				}
			}
		});
		
	}
	
	private void getUserInfoByPhone(String phoneNo) {
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("userInfo.phone", phoneNo);
		// Authenticates with the id and token from mUserCache.
		params.add("userInfo.id", mUserCache.mUser.id);
		params.add("userInfo.token", mUserCache.mUser.token);
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		mTask.asyncHttpPostTask("https://www.app-host.example:8888/diandian2/mobile!getUserInfoByPhone.action", params, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				
				System.out.println(data.toString());
				
				// A null parse result hides the recipient panel; otherwise the panel shows the
				// avatar, name and phone.
				UserInfoBean user = mGson.fromJson(data.toString(), UserInfoBean.class);
				
				if(user != null) {
					mUserInfoView.setVisibility(View.VISIBLE);
					
					ImageView header = (ImageView) mUserInfoView.findViewById(R.id.user_header_image);
					TextView name = (TextView) mUserInfoView.findViewById(R.id.user_name);
					TextView phone = (TextView) mUserInfoView.findViewById(R.id.user_phone);
					
					Picasso.with(PresentDDCoin.this).load("http://www.app-host.example:8888" + user.getHeadeImage()).resize(64, 64).placeholder(R.drawable.default_user_icon_small).into(header);
					name.setText(user.getUsername());
					phone.setText(user.getPhone());
				} else {
					mUserInfoView.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onFailed(int status, String message) {
				
			}
			
		});
	}
	
	private TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Acts only once the text is a complete, valid mobile number.
			if(StringUtil.isMobileNO(s.toString())){
				
				 
				// Finishing the first field moves focus to the second. Finishing the second either
				// clears it on a mismatch or looks up the recipient and moves focus to the amount.
				if(et_phone_num.isFocused()){
					et_phone_num.clearFocus();
					et_phone_num2.requestFocus();
				}else if(et_phone_num2.isFocused()){
					
					String phone_num = et_phone_num.getText().toString().trim();
					String phone_num2 = et_phone_num2.getText().toString().trim();
					
					if(!phone_num.equals(phone_num2)){
						showMessage("两次输入的手机号不一样");
						// Clearing the Editable fires this watcher again with empty text, which
						// fails the number check and ends there.
						s.clear();
						
					}else{
						et_phone_num2.clearFocus();
						et_coin_num.requestFocus();
						
						getUserInfoByPhone(phone_num);
					}
				}
			}
		}
	};
	
	/**
	 * Sends the coin amount together with its point cost, coin / 100.
	 */
	protected void presentCoin(String phone, double coin, String message) {
		
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();

		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("gc.giveUserId", user.id);
		httpParms.add("gc.token", user.token);
		httpParms.add("gc.phone", phone);
		httpParms.add("gc.coin", coin);
		httpParms.add("gc.integral", coin/ 100.0);
		httpParms.add("gc.message", message);
		mTask.asyncHttpPostTask("https://www.app-host.example:8888/diandian2/ssl/mobile!giveMoneyToFriend.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				// 资金修改
				UserCache.getInstance(PresentDDCoin.this).updateUserInfo();
				user = UserCache.getInstance(PresentDDCoin.this).mUser;

				dialog.dismiss();

				showMessage("赠送成功");
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();

				showMessage(message);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Balance and points are redrawn on every resume from the user field as it stands.
		String strBalance = user.coin + this.getResources().getString(R.string.yuan);
		balance.setText(strBalance);

		String strMark = user.integral + this.getResources().getString(R.string.mark);
		mark.setText(strMark);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for INPUT_PAY_PWD sends the gift; any other result does nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case INPUT_PAY_PWD:
					// The fields are read again here. The ok handler's checks ran before the
					// password screen opened.
					String phone = et_phone_num.getText().toString().trim();
					String coin = et_coin_num.getText().toString().trim();
					
					
					String message = et_message.getText().toString().trim();
					
					double fee = StringUtil.strToDouble(coin, 0);

					presentCoin(phone, fee,message);
				break;
			}
			break;
		}
	}
}
