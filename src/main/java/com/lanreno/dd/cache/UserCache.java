/*
 * Holds the logged-in user for the whole process as a lazily created singleton, filling it from
 * server login and refresh posts whose JSON replies Gson turns into a User. Callers add their
 * callbacks before calling login or updateUserInfo; each reply notifies every registered callback
 * once and then empties the set, so callbacks must be added again for every request. mLoading is
 * set by login and cleared by the reply handlers, so a second login cannot start while one is
 * pending. A successful login also loads towns for the user's district and either reports the push
 * client id or starts the push service.
 */
package com.lanreno.dd.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class UserCache {
	private static final boolean DEBUG = true;
	public static final String USER_BROADCAST_ACTION = "com.lanreno.dd.UPDATE_USER";
	
	private Context mContext;
	public User mUser;
	private static UserCache mCache;
	private String mLoginUserName;
	private String mLoginPassword;
	
	public int storeCount;
	public int vipCount;
	public String coinCount;
	
	private boolean mLoading;
	
	private Set<LoginCallback> mLoginCallbackSet = new HashSet<LoginCallback>();
	public Set<UpdateUserCallback> mUpdateUserCallbackSet = new HashSet<UpdateUserCallback>();
    
	
	private UserCache(Context context){
		this.mContext = context;
	}
	
	/**
	 * The Context given on the first call is kept for the life of the singleton, and the Contexts
	 * passed on later calls are ignored.
	 */
	public static UserCache getInstance(Context context){
		if(mCache == null)
			mCache =  new UserCache(context);
		return mCache;
	}
	
	public boolean isLoading(){
		return mLoading;
	}
	
	public void addLoginCallBack(LoginCallback loginCallback){
		mLoginCallbackSet.add(loginCallback);
	}
	
	public void addupdateUserCallback(UpdateUserCallback updateUserCallback){
		mUpdateUserCallbackSet.add(updateUserCallback);
	}
	
	/*
	 * login and logout
	 */
	public synchronized void logout(){
		// The saved user name stays in shared preferences and only the password is blanked, so the
		// login screen can still show who last logged in.
		this.mUser = null;
		SharedPreUtil.setUserNameAndPassword(mContext, SharedPreUtil.getLoginUserName(mContext), "");
	}
	
	public synchronized void updateUserInfo(){
		if(this.mUser != null){
			if(DEBUG)System.out.println("updateUserInfo mUser.token = " + (mUser.token == null ? "null" : "***"));
			// The cached id and token identify the session. With no user this does nothing, and
			// any update callbacks already added stay registered until the next refresh reply.
			updateUserInfo(mUser.id, mUser.token);
		}
	}
	
	public synchronized void login(String userName, String password) {
		// A login while another is pending is dropped: its arguments are not stored, and callbacks
		// added meanwhile get the first request's reply.
		if(!this.mLoading){
			if(DEBUG)System.out.println("login ");
			this.mLoading = true;
			// The user is cleared before the request, so code running before the reply sees no
			// logged-in user.
			mUser = null;

			this.mLoginUserName = userName;
			this.mLoginPassword = password;

			loginTask(userName, password);
		}
	}
	
	private synchronized void updateUserInfo(int id, String token){
		final AsyncHttpTask mTask = new AsyncHttpTask(mContext);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		if(DEBUG)System.out.println("updateUserInfo token = " + (token == null ? "null" : "***"));
		httpParms.add("userInfo.id", id);
		httpParms.add("userInfo.token", token);
		mTask.asyncHttpPostTask("https://www.quizapp.example:8888/diandian2/ssl/mobile!refreshUserInfo.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				mLoading = false;

				if(DEBUG)System.out.println("updateUserInfo = " + data.toString());
				Gson gson = new Gson();
				// The reply replaces the whole User object rather than merging fields into the old
				// one.
				mUser = gson.fromJson(data.toString(), User.class);
				
				for(UpdateUserCallback callback : mUpdateUserCallbackSet){
					callback.afterUpdate("刷新成功", LoginCallback.LOGIN_SUCCESS);
				}
				// Clearing after the loop makes each callback fire once per registration.
				mUpdateUserCallbackSet.clear();
			}
			
			@Override
			public void onFailed(int resultcode, String message) {
				mLoading = false;

				for(UpdateUserCallback callback : mUpdateUserCallbackSet){
					callback.afterUpdate(message, resultcode);
				}
				mUpdateUserCallbackSet.clear();
			}
		});
	}
	
	private void loginTask(String phone, String password) {
		final AsyncHttpTask mTask = new AsyncHttpTask(mContext);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("userInfo.phone", phone);
		httpParms.add("userInfo.password", password);
		mTask.asyncHttpPostTask("https://www.quizapp.example:8888/diandian2/ssl/mobile!userLogin.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				if(DEBUG)System.out.println("loginTask = " + data.toString());
				mLoading = false;
				Gson gson = new Gson();
				mUser = gson.fromJson(data.toString(), User.class);
				
				CityCache.getInstance(mContext).loadTown(mUser.districtCode);
				for(LoginCallback callback : mLoginCallbackSet){
					callback.afterLogin("登陆成功", LoginCallback.LOGIN_SUCCESS);
				}
				mLoginCallbackSet.clear();
				
				// register the push client id if there is one, otherwise start the push service
				String clientid = SharedPreUtil.getGeTuiClientId(mContext);
				// With a saved client id, the device model and id are posted together with the new
				// token, and the reply is ignored because the listener is null. With no id, the
				// push service is started instead.
				if(clientid != null){
					try{
						final AsyncHttpTask mTask = new AsyncHttpTask(mContext);
						HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
						httpParms.add("userInfo.id",  mUser.id);
						httpParms.add("userInfo.token", mUser.token);
						httpParms.add("userInfo.equpment", android.os.Build.MODEL);
						httpParms.add("userInfo.pushChannelId", "android");
						httpParms.add("userInfo.pushUserId", clientid);
						
						mTask.asyncHttpPostTask("https://www.quizapp.example:8888/diandian2/ssl/mobile!userUpdatePushInfo.action", httpParms, null);
					}catch(Exception e){
						e.printStackTrace();
					}
				} else {
					PushManager.getInstance().initialize(mContext.getApplicationContext());
				}
			}
			
			@Override
			public void onFailed(int resultcode, String message) {
				mLoading = false;
				for(LoginCallback callback : mLoginCallbackSet){
					callback.afterLogin(message, resultcode);
				}
				mLoginCallbackSet.clear();
			}
		});
	}
	
	/**
	 * Success is reported with LOGIN_SUCCESS (0), and failures pass on the server's resultcode and
	 * message.
	 */
	public interface LoginCallback{
		final static int LOGIN_SUCCESS = 0;
		final static int LOGIN_FAILED = -1;
		
		void afterLogin(String message, int result);
	}
	public interface UpdateUserCallback{
		void afterUpdate(String message, int result);
	}

	/**
	 * The file name is the current time in milliseconds, then a dot, then the extension that
	 * StringUtil.getExtention takes from oldName.
	 */
	private String getImageName(String oldName){
		return String.valueOf(System.currentTimeMillis()) + "." + StringUtil.getExtention(oldName);
	}
}
