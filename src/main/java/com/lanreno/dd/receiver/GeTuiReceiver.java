/*
 * Turns push broadcasts into notifications and keeps the server's push registration current.
 * Payload broadcasts carry JSON that Gson parses into a PushBean. The push type chooses which
 * screen a tapped notification opens, and some types are shown only when they match the logged-in
 * user or the store switched to. Client-id broadcasts save the id and, when a user is logged in,
 * send it to the backend on a separate thread. UserCache and SharedPreUtil are the shared state
 * read on both paths.
 */
package com.lanreno.dd.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.ConsumptionRecordDetail;
import com.lanreno.dd.activity.DrawerActivity;
import com.lanreno.dd.activity.ExercisePrize;
import com.lanreno.dd.activity.GiveReceiveRecord;
import com.lanreno.dd.activity.MyAccount;
import com.lanreno.dd.activity.Shake;
import com.lanreno.dd.activity.StoreTransactionRecordDetail;
import com.lanreno.dd.activity.WithdrawRecord;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.PushBean;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;

public class GeTuiReceiver extends BroadcastReceiver {
	private static final String TAG = "GeTuiReceiver";
	/**
	 * Each posted notification takes the next id, so a new push appears beside earlier ones
	 * instead of replacing them. The counter lives only in memory and starts again at 1000 in a
	 * new process.
	 */
	private static int sNotificationId = 1000;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "cmd = "+bundle.getInt("action"));
		// The integer "action" extra selects the branch. Actions not listed fall through to
		// default and are ignored.
		switch (bundle.getInt("action")) {
		case 10001: {
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				
				// The bytes are decoded with the platform default charset before being parsed as
				// JSON.
				String data = new String(payload);
				Log.d(TAG, "Got Payload:" + data);
				// Pushes are dropped without any notification when the payload is empty or no user
				// is logged in.
				if(!StringUtil.isEmpty(data) && UserCache.getInstance(context).mUser != null) {
					Gson gson = new Gson();
					PushBean pushBean = gson.fromJson(data, PushBean.class);
					if(pushBean != null) {
						try {
							Log.d(TAG, "push.getStoreId():"+pushBean.getStoreId()+", storeId = "+SharedPreUtil.getSwitchedStore(context, UserCache.getInstance(context).mUser.id));
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
					        // This base notification carries the ticker text, sound, lights and
					        // auto-cancel. Each case then rebuilds it through recoverBuilder to
					        // add the title, the text and the tap intent.
					        Notification notification = new Notification(R.drawable.ic_launcher, pushBean.getAlert(), System.currentTimeMillis());  
					        notification.defaults |= Notification.DEFAULT_SOUND;  
					        notification.defaults |= Notification.DEFAULT_LIGHTS;  
					        notification.flags |= Notification.FLAG_AUTO_CANCEL; 
					        
						    switch (pushBean.getType()) {
							case 1:
							case 3:
							case 5:
							case 6:
							case 13:
							case 19:
								// Store-side types are shown only when the push's store id is
								// positive and equals the store switched to for this user. For
								// example, storeId 0 never produces a notification.
								if(pushBean.getStoreId() == SharedPreUtil.getSwitchedStore(context, UserCache.getInstance(context).mUser.id) && pushBean.getStoreId() > 0) {
									Intent i = new Intent(context, StoreTransactionRecordDetail.class);
									i.putExtra("recordId", pushBean.getPayRecordId());
									// Request code 0 with FLAG_CANCEL_CURRENT replaces any live
									// PendingIntent for the same activity. PendingIntent matching
									// ignores extras, so an earlier notification of this kind
									// loses its tap action.
									PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							case 2:
							case 4:
							case 7:
								// Consumer-side types are shown only when the push's user id
								// equals the logged-in user's id.
								if(pushBean.getUserId() == UserCache.getInstance(context).mUser.id) {
									Intent i2 = new Intent(context, ConsumptionRecordDetail.class);
									i2.putExtra("recordId", pushBean.getPayRecordId());
									PendingIntent contentIntent2 = PendingIntent.getActivity(context, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent2).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							case 8:
							case 9:
								if(UserCache.getInstance(context).mUser != null) {
									// The cached user data is refreshed before the notification is
									// posted, and tapping it opens the main drawer screen.
									UserCache.getInstance(context).updateUserInfo();
									Intent i3 = new Intent(context, DrawerActivity.class);
									PendingIntent contentIntent3 = PendingIntent.getActivity(context, 0, i3, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent3).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							case 14:
								if(UserCache.getInstance(context).mUser != null) {
									Intent i7 = new Intent(context, MyAccount.class);
									PendingIntent contentIntent7 = PendingIntent.getActivity(context, 0, i7, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent7).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							case 15:
								// Unlike the neighbouring cases, there is no per-user or per-store
								// condition here. The only requirement is the login check at the
								// top.
								Intent i8 = new Intent(context, Shake.class);
								PendingIntent contentIntent8 = PendingIntent.getActivity(context, 0, i8, PendingIntent.FLAG_CANCEL_CURRENT);
								notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent8).build();  
								notificationManager.notify(sNotificationId++, notification); 
								break;
								
							case 16:
								if(UserCache.getInstance(context).mUser != null) {
									Intent i10 = new Intent(context, GiveReceiveRecord.class);
									PendingIntent contentIntent10 = PendingIntent.getActivity(context, 0, i10, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent10).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							case 17:
								if(UserCache.getInstance(context).mUser != null) {
									Intent i11 = new Intent(context, WithdrawRecord.class);
									PendingIntent contentIntent11 = PendingIntent.getActivity(context, 0, i11, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent11).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							case 18:
								if(UserCache.getInstance(context).mUser != null) {
									Intent i12 = new Intent(context, ExercisePrize.class);
									PendingIntent contentIntent12 = PendingIntent.getActivity(context, 0, i12, PendingIntent.FLAG_CANCEL_CURRENT);
									notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("本地点点").setContentText(pushBean.getAlert()).setContentIntent(contentIntent12).build();  
									notificationManager.notify(sNotificationId++, notification); 
								}
								break;
								
							// Unknown types post nothing.
							default:
						    	break;
							}
						} catch (Exception e) { 
							e.printStackTrace();
						}

					}
				}
			}
			
			break;
		}
		case 10002:
		// Both actions deliver the push client id. It is saved whether or not anyone is logged in.
		case 10008: {
			final String cid = bundle.getString("clientid");
			Log.d(TAG, "Got ClientID:" + cid);
			SharedPreUtil.setGetTuiClientId(context, cid);
			final UserCache userCache = UserCache.getInstance(context);
			if (userCache.mUser != null) {
				// onReceive runs on the main thread, so building the parameters and posting them
				// are moved to a new thread. That thread captures cid and userCache, which is why
				// both are final.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							AsyncHttpTask task = new AsyncHttpTask(context);

							HttpNameValuePairParms params = new HttpNameValuePairParms();
							// The user's id and token identify the session. The device model, the
							// fixed channel "android" and the client id as pushUserId are the push
							// details stored on the server.
							params.add("userInfo.id", userCache.mUser.id);
							params.add("userInfo.token", userCache.mUser.token);
							params.add("userInfo.equpment", Build.MODEL);
							params.add("userInfo.pushChannelId", "android");
							params.add("userInfo.pushUserId", cid);
							
							System.out.println("GeTuiReceiver updating push info");
							
							task.asyncHttpPostTask(
									"https://api.example:8888/app/ssl/mobile!userUpdatePushInfo.action", params,
									null);
						} catch (Exception e) {
							// A failed update is only printed, with no retry. The next client-id
							// broadcast will try again.
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
			break;
		}

		default:
			break;
		}
	}
}
