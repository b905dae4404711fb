/*
 * Lets a logged-in user grant another user access to a store, identified by the storeId intent
 * extra. Typing in the phone field triggers a lookup once the text is 11 characters long, and the
 * result fills a preview card with the matched user's avatar, name and phone. Pressing OK
 * validates the number and posts the grant request with the current user's id and token. Both
 * requests run asynchronously and report back through listener callbacks that update this
 * activity's views.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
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

/**
 * 为店铺授权用户
 *
 */
public class Authorization extends BaseActivity {

	/**
	 * Store the grant applies to, read from the launching intent; 0 when the extra is absent.
	 */
	private int storeId;
	private EditText authorize_num;
	/**
	 * Current user whose id and token are sent with the grant request; captured when the activity
	 * object is constructed.
	 */
	private User user=UserCache.getInstance(this).mUser;
	private Button ok;
	private Gson mGson=new Gson();
	private View mUserInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the activity closes before any layout is set, so initUI and its
		// listeners never run.
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			setContentView(R.layout.authorization);
			initUI();
		}
	}

	private void initUI() {
		storeId = getIntent().getIntExtra("storeId", 0);
		authorize_num = (EditText) findViewById(R.id.authorize_num);
		mUserInfoView=findViewById(R.id.user_info);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores a tap that comes too soon after the previous one, so the grant request
				// is not posted twice.
				if (AvoidFrequentClickUtil.isFastDoubleClick()) {
					return;
				}
				String phone = authorize_num.getText().toString().trim();
				if (StringUtil.isEmpty(phone)) {
					showMessage("请输入授权用户的手机号码");
				} else {
					// Only a number accepted by isMobileNO is sent; a rejected one is cleared so
					// the user types it again.
					if (StringUtil.isMobileNO(phone)) {
						authorizeUser(phone,storeId);
					} else {
						showMessage("输入的手机号码不正确，请重新输入");
						authorize_num.setText("");
					}
				}
			}
		});
		authorize_num.addTextChangedListener(new TextWatcher() {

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
				// Looks the user up each time the text becomes exactly 11 characters, e.g. after
				// typing the eleventh digit or deleting a twelfth; other lengths leave the preview
				// card as it is.
				if (s.toString().length() == 11) {
					getUserInfoByPhone(s.toString());
				}
			}
		});
	}

	protected void authorizeUser(String phone, int storeId) {
		// The dialog is dismissed in both callbacks, so it stays up for exactly the length of this
		// one request.
		final Dialog dialog=DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask=new AsyncHttpTask(this);
		final HttpNameValuePairParms httpParms=new HttpNameValuePairParms();
		httpParms.add("storeGrant.userId",user.id);
		httpParms.add("storeGrant.token",user.token);
		httpParms.add("storeGrant.userPhone", phone);
		httpParms.add("storeGrant.storeId", storeId);
		
		mTask.asyncHttpPostTask("https://www.shop-server.example:8888/diandian2/ssl/mobile!grantUser.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				dialog.dismiss();
				showMessage("用户授权成功");
			}
			
			@Override
			public void onFailed(int error, String info) {
				dialog.dismiss();
				showMessage(info);
			}
		});
		
	}
	private void getUserInfoByPhone(String phone){
		HttpNameValuePairParms params=new HttpNameValuePairParms();
		params.add("userInfo.phone", phone);
		params.add("userInfo.id", mUserCache.mUser.id);
		params.add("userInfo.token", mUserCache.mUser.token);
		AsyncHttpTask mTask=new AsyncHttpTask(this);
		mTask.asyncHttpPostTask("https://www.shop-server.example:8888/diandian2/mobile!getUserInfoByPhone.action", params, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				System.out.println(data.toString());
				// A null parse result hides the preview card; otherwise the card is shown and
				// filled from the parsed bean.
				UserInfoBean user=mGson.fromJson(data.toString(), UserInfoBean.class);
				if(user!=null){
					mUserInfoView.setVisibility(View.VISIBLE);
					ImageView header=(ImageView) mUserInfoView.findViewById(R.id.user_header_image);
					TextView name=(TextView) mUserInfoView.findViewById(R.id.user_name);
					TextView phone=(TextView) mUserInfoView.findViewById(R.id.user_phone);
					// The header image path from the response is joined to the server's base
					// address, and the placeholder shows until it loads.
					Picasso.with(Authorization.this).load("http://www.shop-server.example:8888"+user.getHeadeImage()).fit()
					.placeholder(R.drawable.default_user_icon_small).into(header);
					name.setText(user.getUsername());
					phone.setText(user.getPhone());
				}else{
					mUserInfoView.setVisibility(View.GONE);
				}
				
			}
			
			// A failed lookup leaves the preview card in whatever state the previous lookup left
			// it.
			@Override
			public void onFailed(int error, String info) {
				
			}
		});
	}
}
