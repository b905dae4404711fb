/*
 * Static helpers that post collection requests for an item identified by a type and a typeId. Each
 * helper builds its own AsyncHttpTask and passes the asynchronous reply to the caller's listener.
 * Queries and add or remove operations send the cached user's id and token, so a user must already
 * be in UserCache. The visit and share counters send only type and typeId.
 */
package com.lanreno.dd.util;

import android.content.Context;

import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.cache.UserCache;

public class EnshrineUtils {
	
	/**
	 * Reads UserCache's mUser without a null check, so it may be called only once a user is
	 * cached.
	 */
	public static void getCollectByTypeId(Context c, int type, int typeId, HttpGsonResponseListener gsonResponseListener) {
		AsyncHttpTask mTask = new AsyncHttpTask(c);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("collect.userId", UserCache.getInstance(c).mUser.id);
		httpParms.add("collect.token", UserCache.getInstance(c).mUser.token);
		httpParms.add("collect.type", type);
		httpParms.add("collect.typeId", typeId);
		String url = "https://www.app-server.example:8888/diandian2/mobile!getCollectByTypeId.action";
		mTask.asyncHttpPostTask(url, httpParms,gsonResponseListener);
	}
	
	/**
	 * Shared body of addEnshrine and delEnshrine; the operation value sent is 0 to add and 1 to
	 * remove.
	 */
	private static void addOrDelEnshrine(Context c, int type, int typeId, int operation ,HttpGsonResponseListener gsonResponseListener) {
			AsyncHttpTask mTask = new AsyncHttpTask(c);
			HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("collect.userId", UserCache.getInstance(c).mUser.id);
			httpParms.add("collect.token", UserCache.getInstance(c).mUser.token);
			httpParms.add("collect.type", type);
			httpParms.add("collect.typeId", typeId);
			httpParms.add("collect.operation", operation);
			String url = "https://www.app-server.example:8888/diandian2/mobile!addOrRemoveFavorites.action";
			mTask.asyncHttpPostTask(url, httpParms,gsonResponseListener);
	}
	
	public static void addEnshrine(Context c, int type, int typeId, HttpGsonResponseListener gsonResponseListener) {
		addOrDelEnshrine(c, type, typeId, 0, gsonResponseListener);
	}
	
	public static void delEnshrine(Context c, int type, int typeId, HttpGsonResponseListener gsonResponseListener) {
		addOrDelEnshrine(c, type, typeId, 1, gsonResponseListener);
	}
	
	/**
	 * Needs no user: only type and typeId are sent, so it works before sign-in.
	 */
	public static void addVisitCount(Context c, int type, int typeId, HttpGsonResponseListener gsonResponseListener) {
		AsyncHttpTask mTask = new AsyncHttpTask(c);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("collect.type", type);
		httpParms.add("collect.typeId", typeId);
		String url = "http://www.app-server.example:8888/diandian2/mobile!addVisitCount.action";
		mTask.asyncHttpPostTask(url, httpParms,gsonResponseListener);
	}
	
/**
 * Same request shape as addVisitCount, posted to the share counter instead.
 */
public static void addShareCount(Context c, int type, int typeId, HttpGsonResponseListener gsonResponseListener) {
		
		AsyncHttpTask mTask = new AsyncHttpTask(c);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("collect.type", type);
		httpParms.add("collect.typeId", typeId);
		String url = "http://www.app-server.example:8888/diandian2/mobile!addShareCount.action";
		mTask.asyncHttpPostTask(url, httpParms,gsonResponseListener);
	}

}
