/*
 * Tests the app's handling of pushed messages, the version check and DownloadService under
 * Robolectric, using StubServer's data. push broadcasts the intent a pushed message arrives as and
 * idles the main looper, so the receiver has already run when it returns. pushPayload compares
 * NotificationManager's notification count before and after a push, returning the newly posted
 * notification or null. The update tests add a newer row to StubServer's version table, start
 * DrawerActivity and follow the offer dialog to the ACTION_VIEW install intent; one of them serves
 * the file from a local HttpServer that sends no length.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lanreno.dd.activity.ConsumptionRecordDetail;
import com.lanreno.dd.activity.DrawerActivity;
import com.lanreno.dd.activity.ExercisePrize;
import com.lanreno.dd.activity.GiveReceiveRecord;
import com.lanreno.dd.activity.MyAccount;
import com.lanreno.dd.activity.Shake;
import com.lanreno.dd.activity.StoreTransactionRecordDetail;
import com.lanreno.dd.activity.WithdrawRecord;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.service.DownloadService;
import com.lanreno.dd.util.SharedPreUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Issue 8: push notifications, the update check and the download service. */
public class PushUpdateTest extends AppTestBase {
	private static final String APK = "http://www.shop-server.example:8888/diandian2/user!uploadAppByUserAgent.action";
	private final Application app = RuntimeEnvironment.getApplication();

	/** What the push service sends the app's receiver. */
	private void push(Intent extras) {
		// The action has the same form PushManager.initialize broadcasts on, and setPackage keeps
		// delivery inside the app so only its own receiver gets it.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.lanreno").setPackage(app.getPackageName()).putExtras(extras));
		// Receivers run on the main looper; idling it here means any notification is already
		// posted when callers look.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification pushPayload(String json) {
		// Counting before and after is how a new notification is told apart: if the app posted
		// under an id already shown, the list would not grow and null would come back, as for a
		// dropped push.
		int before = notifications().size();
		// Action 10001 with the JSON as bytes is how a pushed payload reaches the receiver.
		push(new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes()));
		List<Notification> all = notifications();
		return all.size() > before ? all.get(all.size() - 1) : null;
	}

	@Test
	public void pushOpensTheScreenOfItsType() {
		login();
		// The values 1 and 5 are what later payloads are checked against: userId 1 with storeId 5
		// gets notifications, while storeId 6 or userId 2 gets none.
		SharedPreUtil.setSwitchedStore(app, 1, 5);
		Notification n = pushPayload("{\"type\":15,\"alert\":\"摇一摇开始了\"}");
		assertEquals("本地点点", shadowOf(n).getContentTitle());
		assertEquals("摇一摇开始了", shadowOf(n).getContentText());
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Shake.class.getName(), i.getComponent().getClassName());

		Map<Integer, Class<?>> screens = new HashMap<>();
		screens.put(1, StoreTransactionRecordDetail.class);
		screens.put(2, ConsumptionRecordDetail.class);
		screens.put(14, MyAccount.class);
		screens.put(16, GiveReceiveRecord.class);
		screens.put(17, WithdrawRecord.class);
		screens.put(18, ExercisePrize.class);
		for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
			// Every payload carries storeId 5 and userId 1 so it passes the ownership check;
			// HashMap order is unspecified, but each pass stands alone.
			n = pushPayload("{\"type\":" + e.getKey() + ",\"alert\":\"a\",\"storeId\":5,\"userId\":1,\"payRecordId\":7}");
			i = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(e.getValue().getName(), i.getComponent().getClassName());
			// Only the record-detail types 1 and 2 forward payRecordId, as recordId; 7 in gives 7
			// out, and -1 would mean the extra is missing.
			if (e.getKey() <= 2)
				assertEquals(7, i.getIntExtra("recordId", -1));
		}
		// another store's or user's record: no notification
		assertNull(pushPayload("{\"type\":3,\"alert\":\"a\",\"storeId\":6,\"payRecordId\":7}"));
		assertNull(pushPayload("{\"type\":4,\"alert\":\"a\",\"userId\":2,\"payRecordId\":7}"));

		// 8: the user is refreshed from the server, the notification opens the home screen
		StubServer.store().find("user", "id", 1).put("coin", 650.0);
		n = pushPayload("{\"type\":8,\"alert\":\"充值到账\"}");
		assertEquals(DrawerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The refresh is asynchronous, so this polls until the cached user shows the 650.0 written
		// to the server row above.
		waitFor(() -> UserCache.getInstance(app).mUser != null && UserCache.getInstance(app).mUser.coin == 650.0);
	}

	@Test
	public void clientIdIsSavedAndReported() {
		login();
		PushManager.getInstance().initialize(app);
		// initialize broadcasts action 10002 with the client id; idling lets the receiver store it
		// before it is read back.
		shadowOf(Looper.getMainLooper()).idle();
		String cid = SharedPreUtil.getGeTuiClientId(app);
		assertTrue(cid != null && !cid.isEmpty());
		// The id is reported to the server in the background, so the test waits until the user
		// row's pushUserId equals it.
		waitFor(() -> cid.equals(StubServer.store().find("user", "id", 1).get("pushUserId")));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() {
		// A copy of the first version row keeps its other columns, so only the raised versionCode
		// makes the server report something newer.
		Map<String, Object> v = new HashMap<>(StubServer.store().table("version").get(0));
		v.put("versionCode", 2);
		v.put("versionName", "2.0");
		// forceUpdate 1 is what makes the offer dialog non-cancelable, as asserted below.
		v.put("forceUpdate", 1);
		StubServer.store().table("version").add(v);
		start(DrawerActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(offer).isCancelable()); // forced
		// dlg_btn_1 accepts the offer; the download then runs in the background and ends by
		// starting the installer.
		offer.findViewById(R.id.dlg_btn_1).performClick();
		waitFor(() -> {
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("dd_2.apk"));
	}

	@Test
	public void updateSentWithNoLengthIsInstalledOnceDownloaded() throws Exception {
		// Port 0 takes any free port, which is read back below to build the download link.
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.shop.example"), 0), 0);
		chunked.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // no Content-Length: sent in chunks
			ex.getResponseBody().write(new byte[5000]);
			ex.close();
		});
		chunked.start();
		try {
			Map<String, Object> v = new HashMap<>(StubServer.store().table("version").get(0));
			v.put("versionCode", 2);
			v.put("downLoadLink", "http://www.shop.example:" + chunked.getAddress().getPort() + "/dd.apk");
			StubServer.store().table("version").add(v);
			start(DrawerActivity.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_1).performClick();
			// Taken right after the click, the latest dialog is the progress dialog the download
			// reports into.
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("dd_2.apk"));
			assertNull(shadowOf(app).getNextStartedActivity()); // once
			assertEquals(100, ((ProgressBar) progress.findViewById(R.id.dlg_progress_bar)).getProgress());
			// 5000 / 1024 = 4 in integer division; the total also reads 4kb although the server
			// sent no length, and the bar stands at 100.
			assertEquals("4kb/4kb", ((TextView) progress.findViewById(R.id.dlg_progress_info)).getText().toString());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			chunked.stop(0);
		}
	}

	@Test
	public void sameVersionOffersNothing() {
		start(DrawerActivity.class);
		settle(); // the version request has come back
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void downloadServiceShowsProgressThenInstalls() {
		Intent bind = new Intent(app, DownloadService.class).putExtra("url", APK).putExtra("notificationId", 9)
				.putExtra("name", "本地点点");
		// onBind is called directly rather than through bindService, so its binder is cast to
		// MyBinder and told to download.
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		((DownloadService.MyBinder) service.onBind(bind)).mDownloadNewFile();
		// The progress notification is already posted under notificationId 9 by the time
		// mDownloadNewFile returns.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
		assertEquals("正在下载：本地点点", n.tickerText.toString());
		waitFor(() -> {
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// This time the file name carries notificationId 9 rather than a version code.
		assertTrue(install.getData().getPath().endsWith("dd9.apk"));
	}
}
