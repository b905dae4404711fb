/*
 * Shared base for plain activities. On creation it checks connectivity and, when there is no
 * network, shows a dialog whose two buttons both finish the activity. checkUserLogin lazily loads
 * the user cache that subclasses read through mUserCache. Share responses that arrive through
 * onNewIntent are passed to ShareUtil.
 */
package com.lanreno.dd.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreno.dd.activity.LoginActivity;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.NetworkUtil;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.ShareUtil;

public class BaseActivity extends Activity{
	/**
	 * Null until checkUserLogin runs, so subclasses must call it before reading mUser.
	 */
	protected UserCache mUserCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNetwork();
	}
	
	/** 新浪微博分享的回应以 onNewIntent 回到分享的界面 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleShareResponse(intent);
	}

	/** 把分享的回应交给 ShareUtil 处理; 是分享回应时返回 true */
	protected boolean handleShareResponse(Intent intent) {
		return ShareUtil.sSinaWeibo != null && ShareUtil.sSinaWeibo.handle(intent);
	}

	public void Back(View v) {
		this.finish();
	}
	public void showMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	public void setText(int id, String text) {
    	((TextView)findViewById(id)).setText(text);
    }
	
	/**
	 * 查询用户是否登录
	 */
	protected boolean checkUserLogin(boolean gotoLogin, boolean finishLogin) {
		// The cache is fetched once and reused on later calls.
		if (mUserCache == null) {
			mUserCache = UserCache.getInstance(this);
		}
		
		if (mUserCache.mUser == null) {
			if (gotoLogin) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				// finishLogin is passed to LoginActivity as the "finishself" extra. False is
				// returned whether or not the login screen opens.
				loginIntent.putExtra("finishself", finishLogin);
				startActivity(loginIntent);
			}
			return false;
		}

		return true;
	}
	
	public void checkNetwork(){
		int status = NetworkUtil.getConnectivityStatus(this);
		if(status == NetworkUtil.TYPE_NOT_CONNECTED){
			
			DDdialog.getCacelableDialog(this, false, false, null, null, "提示", "亲，没有网络可用，请先开启网络连接！", new DDdialog.Btn1Btn2Listener() {
				
				@Override
				public void onBtn2Click() {
					BaseActivity.this.finish();
				}
				
				@Override
				public void onBtn1Click() {
					BaseActivity.this.finish();
					
				}
			});
		}
	}

}
