/*
 * Gives FragmentActivity subclasses the same helpers as BaseActivity. It has no onCreate override,
 * so checkNetwork runs only when a subclass calls it, and it does no share handling. mUserCache is
 * public here and stays null until checkUserLogin is called.
 */
package com.lanreno.dd.activity.base;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreno.dd.activity.LoginActivity;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.NetworkUtil;
import com.lanreno.dd.widget.DDdialog;

public class BaseFragmentActivity extends FragmentActivity{
	public UserCache mUserCache;
	public void Back(View v) {
		this.finish();
	}
	public void showMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	public void setText(int id, String text) {
    	((TextView)findViewById(id)).setText(text);
    }
	
	protected boolean checkUserLogin(boolean gotoLogin, boolean finishLogin) {
		if (mUserCache == null) {
			mUserCache = UserCache.getInstance(this);
		}
		
		// With no logged-in user this returns false. It opens LoginActivity with the finishself
		// extra only when gotoLogin is true.
		if (mUserCache.mUser == null) {
			if (gotoLogin) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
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
			
			// Both buttons finish this activity, so a missing network always closes the screen
			// once the dialog is answered.
			DDdialog.getCacelableDialog(this, false, false, null, null, "提示", "亲，没有网络可用，请先开启网络连接！", new DDdialog.Btn1Btn2Listener() {
				
				@Override
				public void onBtn2Click() {
					BaseFragmentActivity.this.finish();
				}
				
				@Override
				public void onBtn1Click() {
					BaseFragmentActivity.this.finish();
				}
			});
		}
	}
}
