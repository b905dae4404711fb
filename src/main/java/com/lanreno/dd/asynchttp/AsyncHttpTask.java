/*
 * Runs one HTTP POST off the main thread and reports the parsed MessageJson back on the main
 * thread. Callers choose form or multipart parameters, and the matching inner AsyncTask calls
 * httpUtils in doInBackground. In onPostExecute, status 0 goes to onSucceed with the root object
 * and any other status goes to onFailed with status and reason. Parameters and listener are stored
 * in fields before execute because the inner tasks read them from the enclosing instance.
 */
package com.lanreno.dd.asynchttp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanreno.dd.activity.LoginActivity;
import com.lanreno.dd.bean.MessageJson;
import com.lanreno.dd.cache.UserCache;

/**
 * 网络请求封装类
 * 目前只有Post方式，并且只能执行一次
 */
public class AsyncHttpTask {
	/**
	 * Set by asyncHttpPostTask so that a second call on the same instance throws.
	 */
	private boolean hasRuned=false;
	private HttpNameValuePairParms httpParms;
	private HttpMultipartEntity multipartFileParms;
	private HttpGsonResponseListener response;
	private Context mContext;

	public  AsyncHttpTask (Context c) {
		mContext = c;
	}
	/**
	 * 异步HTTP请求，返回值为：Gson
	 * @param UrlConstant  网址;
	 * @param _httpParms    请求参数
	 * @param _response 返回的监听器
	 */
	public void asyncHttpPostTask(String UrlConstant,HttpNameValuePairParms _httpParms, HttpGsonResponseListener _response){
		if(hasRuned){
			throw new RuntimeException("该Task已经执行了，不能执行第二次");
		}else{
			this.httpParms=_httpParms;
			this.response=_response;
			hasRuned=true;
			new PostTask().execute(UrlConstant);
		}
	}
	
	public void asyncHttpPostMultipartTask(String UrlConstant,HttpMultipartEntity _httpParms, HttpGsonResponseListener _response){
		if(hasRuned){
			throw new RuntimeException("该Task已经执行了，不能执行第二次");
		}else{
			this.multipartFileParms=_httpParms;
			this.response=_response;
			new PostMiultiparTask().execute(UrlConstant);
		}
	}
	
	/**
	 * 支持Gson对象的 监听器
	 */
	public interface HttpGsonResponseListener{
		
		/**网络访问失败，返回Code和失败原因*/
		public void onFailed(int Code,String reason);
		
		/**网络访问成功，返回结果对象*/
		public void onSucceed(Object root);
	}
	
	
	class PostMiultiparTask extends AsyncTask<String, Void, MessageJson>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MessageJson doInBackground(String... params) {
			
			return httpUtils.postHttpMiltipartTool(params[0], multipartFileParms);
		}
		
		@Override
		protected void onPostExecute(MessageJson result) {
			super.onPostExecute(result);
			if(response!=null){
				if (result.getStatus() != 0) {
					response.onFailed(result.getStatus(), result.getReason());
				} else {
					response.onSucceed(result.getRoot());
				}
			}
		}
		
	}
	
	/**
	 * 异步执行网络访问task（POST方式）
	 */
	class PostTask extends AsyncTask<String, Void, MessageJson>{

		/**
		 * Kept so the URL can be printed when the session-loss path runs.
		 */
		String url;
		@Override
		protected MessageJson doInBackground(String... params) {
			url = params[0];
			return httpUtils.postHttpTool(params[0], httpParms);
		}
		
		@Override
		protected void onPostExecute(MessageJson result) {
			super.onPostExecute(result);
			if(response == null) {
				// without a listener, status 1 means the session was taken over by another device
				UserCache uc = UserCache.getInstance(mContext);
				// Logout and redirect happen only when a user is cached and the server answered
				// status 1.
				if(uc.mUser != null && result.getStatus() == 1) {
					System.out.println("url = " + url);
					Toast.makeText(mContext, "当前用户在其他设备登陆,请重新登陆!", Toast.LENGTH_LONG).show();
					
					uc.logout();
					Intent intent = new Intent(mContext, LoginActivity.class);
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			} else {
				if(response!=null){
					if (result.getStatus() != 0) {
						response.onFailed(result.getStatus(), result.getReason());
					} else {
						response.onSucceed(result.getRoot());
					}
				}
			}
		}
	}


}
