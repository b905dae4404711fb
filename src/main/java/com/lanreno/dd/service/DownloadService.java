/*
 * Downloads a file in the background, shows its progress as a notification, then opens the system
 * package installer on the result. A client binds with url, notificationId and name extras and
 * calls MyBinder.mDownloadNewFile. That call registers the id in the download map, posts a 0%
 * notification and queues the transfer on a five-thread pool. The worker streams the response into
 * a cache file and sends what-coded Messages to MyHandler on the service's looper, which updates
 * or cancels the notification, shows toasts, frees the id and starts the install. All of this uses
 * static state that onCreate sets, so onCreate must run before either download method is called.
 */
package com.lanreno.dd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.Setting;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	/**
	 * These are Message.what codes that the worker thread sends to MyHandler.
	 */
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD = 3;
	private static final int NETWORK_ERROR = 4;
	private static NotificationManager nm;

	/**
	 * This notification and remoteViews are shared by every download. Each new start replaces
	 * them, and MyHandler always posts whichever is current.
	 */
	private static Notification notification;
	private static RemoteViews remoteViews;
	private static MyHandler myHandler;
	/**
	 * The read loop checks this after every chunk. When it is true, the loop stops and the partial
	 * file is deleted instead of a success being reported.
	 */
	private static boolean cancelUpdate = false;
	public static Context context;
	/**
	 * At most five transfers run at once, and further ones wait in the pool's queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Maps each notification id to the last percentage reported. Having a key means a download for
	 * that id is running and blocks a second start. Success and error remove the key.
	 */
	public static Map<Integer,Integer> download = new HashMap<Integer, Integer>();
	
	@Override
	public IBinder onBind(Intent intent) {
		String url = intent.getStringExtra("url");
		// This defaults to -1 when the extra is absent, so such callers all share id -1.
		int notificationId = intent.getIntExtra("notificationId", -1);
		String name = intent.getStringExtra("name");
		return  new MyBinder(url, notificationId, name);
	}
	@Override
	public void onCreate ()
	{
		super.onCreate();
		nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		// Looper.myLooper() here is the service's main looper, so handleMessage runs on the main
		// thread, where toasts and notification updates are posted.
		myHandler = new MyHandler(Looper.myLooper(),this);
		context = this;
	}
	
	public class MyBinder extends Binder{
		private String  url;
		private int notificationId;
		private String name;
		public MyBinder(String url,int notificationId,String name)
		{
			this.url = url;
			this.notificationId = notificationId;
			this.name = name;
		}
		public void mDownloadNewFile()
		{
			// Uses the url, id and name captured when the binder was created in onBind.
			downloadNewFile(url, notificationId, name);
		}
		
	}
	
	@Override
	public void onDestroy ()
	{
		super.onDestroy();
	}
	
	/**
	 * This variant shows the custom notification_item layout with a progress bar.
	 */
	public static void downloadNewFile(String url,int notificaionId,String name)
	{
		if(!download.containsKey(notificaionId))
		{
			long when = System.currentTimeMillis();
			notification = new Notification(R.drawable.ic_launcher,"正在下载："+name,when);
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item);
	        remoteViews.setImageViewResource(R.id.iv, R.drawable.ic_launcher);
	        PendingIntent contentIntent =PendingIntent.getActivity(context, notificaionId, new Intent(context, Setting.class), 0);
	        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(name).setContentText("0%").setContentIntent(contentIntent).build();
	        // The built content view is replaced with the custom RemoteViews, so the progress bar
	        // layout is shown instead of the builder's standard text.
	        notification.contentView = remoteViews;
	        notification.contentIntent = contentIntent;
	        // The 0 entry is the baseline the worker reads through download.get. Without it,
	        // unboxing a missing value would throw.
	        download.put(notificaionId, 0);
	        nm.notify(notificaionId, notification);
	        downFile(url,notificaionId,name);
		}
	}
	/**
	 * This variant uses the system download icon and the builder's standard layout, with no custom
	 * views.
	 */
	public static void downNewFile(String url,int notificaionId,String name)
	{
		if(!download.containsKey(notificaionId))
		{
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = "开始下载"+name;
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// NO_CLEAR together with ONGOING_EVENT stops the user from swiping the notification
			// away while it downloads.
			notification.flags = Notification.FLAG_NO_CLEAR |Notification.FLAG_ONGOING_EVENT;
			PendingIntent contentIntent =PendingIntent.getActivity(context, notificaionId, new Intent(context, Setting.class), 0);
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(name).setContentText("0%").setContentIntent(contentIntent).build();
			 
			download.put(notificaionId, 0);
			nm.notify(notificaionId, notification);
			downFile(url,notificaionId,name);
		}
	}
	private static void downFile(final String url,final int notificationId,final String name) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				File tempFile = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				BufferedInputStream bis = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// A non-200 status reports a network error and returns before any file is
					// created.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						 Message msg = myHandler.obtainMessage(NETWORK_ERROR, name+"下载失败：网络异常！");
						 msg.arg1 = notificationId;
						 myHandler.sendMessage(msg);
						 return ;
					}
					
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						File rootFile = new File(LanrenoConstant.SDCARD_PATH_CACHE, "/dd");
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdirs();
						}
						// The file name comes from the id, so id 7 writes dd7.apk. Any leftover
						// file with that name is deleted so the download starts fresh.
						tempFile = new File(LanrenoConstant.SDCARD_PATH_CACHE, "/dd/dd"+notificationId+".apk");
						MLog.e("tempFile----->"+tempFile);
						if(tempFile.exists())
						{
							tempFile.delete();
						}
						tempFile.createNewFile();
						bis = new BufferedInputStream(is);
						fos = new FileOutputStream(tempFile);
						bos = new BufferedOutputStream(fos);
						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						while ((ch = bis.read(buf)) != -1) {
							if(cancelUpdate)
						    {
						        break;
						    }
							bos.write(buf, 0, ch);
							count += ch;
							 // For example, 512000 bytes read of 1024000 gives 50.
							 int progress = (int)(((double)count/(double)length)*100);
							 int downloadProfress = download.get(notificationId);
							 // only report when the percentage has advanced
							 if(progress - downloadProfress >= 1)
							 {
								 // The half-second pause spaces out notification updates. It also
								 // pauses the transfer itself each time the percentage moves.
								 Thread.sleep(500);
								 // The progress bar is set on this worker thread. The DOWNLOAD
								 // message then reposts the notification so the change becomes
								 // visible.
								 remoteViews.setProgressBar(R.id.pb, 100, progress, false);
								 download.put(notificationId, progress);
								 Message msg = myHandler.obtainMessage(
										 DOWNLOAD, progress);
								 Bundle bundle = new Bundle();
								 bundle.putString("name", name);
								 msg.setData(bundle);
								 msg.arg1 = notificationId;
								 myHandler.sendMessage(msg);
							 }
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					// On success the File goes to the handler as msg.obj, and that is the file the
					// installer opens.
					if(!cancelUpdate)
					{
						Message msg = myHandler.obtainMessage(
								DOWNLOAD_SUCCESS, tempFile);
						msg.arg1 = notificationId;
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						msg.setData(bundle);
						myHandler.sendMessage(msg);
					}else
					{
						if(null != tempFile)
						{
							tempFile.delete();
						}
					}
				} catch (ClientProtocolException e) {
					if(null != tempFile)
					{
						tempFile.delete();
					}
					Message msg = myHandler.obtainMessage(
							NETWORK_ERROR, name+"下载失败：网络异常！");
					 msg.arg1 = notificationId;
					myHandler.sendMessage(msg);
					return ;
				}catch (IOException e) {
					if(null != tempFile)
					{
						tempFile.delete();
					}
					Message msg = myHandler.obtainMessage(
							NETWORK_ERROR, name+"下载失败：文件传输异常"  );
					msg.arg1 = notificationId;
					myHandler.sendMessage(msg);
					return ;
				} catch (Exception e) {
					Message msg = myHandler.obtainMessage(
							NETWORK_ERROR, name+"下载失败,"+e.getMessage());
					msg.arg1 = notificationId;
					myHandler.sendMessage(msg);
					return ;
				}

			}
		});

	}

	/**
	 * This is an inner class, so it can reach DownloadService.this for PendingIntents and the
	 * installer.
	 */
	class MyHandler extends Handler {

		private Context context;

		public MyHandler(Looper lp, Context context) {
			super(lp);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					download.remove(msg.arg1);
					break;
				// The completed notification is posted and then cancelled right away. The id is
				// freed and the installer opens the downloaded file.
				case DOWNLOAD_SUCCESS:
					PendingIntent contentIntent3 = PendingIntent.getActivity(DownloadService.this, msg.arg1, new Intent(DownloadService.this, Setting.class), 0);
					notification = Notification.Builder.recoverBuilder(DownloadService.this, notification).setContentTitle(msg.getData().getString("name")+"下载完成").setContentText("100%").setContentIntent(contentIntent3).build();
					nm.notify(msg.arg1, notification);
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);
					DownloadService.this.Instanll((File) msg.obj, context);
				break;
				// Shows the worker's message, frees the id so the same download can be started
				// again, and removes its notification.
				case NETWORK_ERROR:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);
					break;
				case DOWNLOAD:
					PendingIntent contentIntent5 = PendingIntent.getActivity(DownloadService.this, msg.arg1, new Intent(DownloadService.this, Setting.class), 0);
				    remoteViews.setTextViewText(R.id.state,"正在下载："+msg.getData().getString("name"));
					   // The percentage shown comes from the download map, which the worker
					   // updated just before sending this message.
					   remoteViews.setTextViewText(R.id.progress,download.get(msg.arg1)+"%");
					nm.notify(msg.arg1, notification);
					break;
				}
			}
		}

	}

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type. NEW_TASK is needed because the
	 * activity is started from a Service context, not an Activity.
	 */
	private void Instanll(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
