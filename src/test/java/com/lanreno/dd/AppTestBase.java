/*
 * Base for the app's Robolectric tests: before each test it gives the app and the stub server a
 * fresh state, and it offers helpers that start activities, follow what they start, and wait for
 * background work. resetApp routes every AsyncTask through an executor that counts tasks, and the
 * static counter it installs is what settle and drainTasks read to know when HTTP work has ended.
 * waitFor is the core loop: it idles the main looper, checks a condition, and sleeps so the
 * background thread can progress, failing after 20 seconds. Screens are chained by reading the
 * intent an activity started last and building the next activity from that intent.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server (reset before each test). */
@RunWith(AppTestBase.Runner.class)
// the stub server's HTTPS runs in this JVM on the JDK's TLS, whose handshakes fail with Conscrypt as first provider
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	/**
	 * Loads the app's httpclient 4.5 (org.apache.http) as it is: android-all keeps a few old classes of that
	 * package (conn.ssl.SSLSocketFactory ...) that would stand in for its own and break its HTTPS.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Keeps the configuration super builds and only adds the one package Robolectric must
			// not take over.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	/** the seeded user of the stub server */
	public static final String PHONE = "13800000001", PASSWORD = "123456";

	/** the app's HTTP tasks started in this test whose background part has not ended */
	private static AtomicInteger running = new AtomicInteger();

	@Before
	public void resetApp() throws Exception {
		StubServer.ensureStarted();
		// Wipes the store back to its seeded data, so rows written by one test are gone in the
		// next.
		StubServer.store().reset();
		// Each test gets a new counter, which the executor captures through the local count. A
		// task left over from an earlier test therefore decrements its own old counter, never this
		// one.
		AtomicInteger count = running = new AtomicInteger();
		// Each task the app executes is counted up before it is queued and counted down after its
		// background part ends; tasks run one at a time on SERIAL_EXECUTOR.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			count.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run(); // posts the reply to the main looper before it counts as ended
				} finally {
					count.decrementAndGet();
				}
			});
		});
		// the app keeps singletons in statics: a new test starts with none
		for (String c : new String[] { "cache.UserCache", "cache.CityCache", "cache.ActivityStackCache",
				"cache.ChartCache", "cache.ScanRsultCache", "util.BaiduLocating", "DDApplication" }) {
			Class<?> cls;
			try {
				cls = Class.forName("com.lanreno.dd." + c);
			} catch (ClassNotFoundException e) {
				// Classes listed here but absent from the build are skipped.
				continue;
			}
			for (Field f : cls.getDeclaredFields()) {
				// Only static, non-final fields whose type is the class itself are cleared, that
				// is, the held instances; other statics keep their values.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == cls) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// This static collection is not a self-typed field, so the loop above would not reset it.
		com.lanreno.dd.cache.ClassifySelector.mParentTypes.clear();
	}

	/** A reply still in flight when a test ends must not land in the next one. */
	@After
	public void drainTasks() throws InterruptedException {
		// Waits at most 20 seconds; if tasks are still running after that, the test ends without
		// failing.
		for (long end = System.currentTimeMillis() + 20000; running.get() > 0 && System.currentTimeMillis() < end;)
			Thread.sleep(20);
	}

	/** Waits until every HTTP task the app started has come back and its reply has been handled. */
	public static void settle() {
		// Both parts are needed: a task that has just ended has only posted its reply, and the
		// reply runs only once the main looper has been idled.
		waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Idles the main looper until cond holds, while the app's HTTP tasks run in the background. */
	public static void waitFor(BooleanSupplier cond) {
		// The deadline is in wall time. A condition already true returns after one idle, with no
		// sleep.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			// fail throws AssertionError, which is what ends the loop on timeout.
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				// Idling the looper does not run background tasks; the sleep gives the executor
				// thread time to finish them.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Wrapped as unchecked so waitFor can be called from code that declares no
				// exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's delayed posts (splash, countdowns) run. */
	public static void advance(long millis) {
		// Moves the paused main looper's clock forward and runs whatever comes due; for example,
		// advance(1500) fires a post delayed by 1500 ms.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// activity returned is on screen.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The activity that from started last, asserted to be of class c, started as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		// getNextStartedActivity removes the intent from the queue, so a second call for the same
		// start returns null.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		if (!c.getName().equals(i.getComponent().getClassName()))
			fail("started " + i.getComponent().getClassName() + ", not " + c.getName());
		// The very intent that was started, extras included, is used to build the next activity.
		return start(c, i);
	}

	/** TabActivity hosts under Robolectric don't start their tab: start the current tab as its child. */
	public static Activity currentTab(Activity host, TabHost tabHost) throws Exception {
		// Reads the content intent of the current tab's spec; the tab's activity class is taken
		// from that intent's component.
		Intent i = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i);
		// The parent is set before setup, so the child's onCreate already sees the host as its
		// parent.
		shadowOf(ac.get()).setParent(host);
		return ac.setup().get();
	}

	/** Logs the seeded user in, as the app does at start from the saved name and password. */
	public static void login() {
		com.lanreno.dd.cache.UserCache uc = com.lanreno.dd.cache.UserCache.getInstance(RuntimeEnvironment.getApplication());
		uc.login(PHONE, PASSWORD);
		// login answers asynchronously; the login counts as done once mUser is set.
		waitFor(() -> uc.mUser != null);
	}

	/** Scrolls a list to its end, where the next page loads if there is one. */
	public static void toEnd(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		// Reports the last row as visible and then an idle scroll state, as a real scroll that
		// stops at the bottom would.
		p.onScroll(lv, 0, lv.getCount(), lv.getCount());
		p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		// Idles once, so work the click posted has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the pay password into the VerifyInputPayPwd a started and hands its answer back; a token made
	 * with another password if given. */
	public static void enterPayPassword(Activity a, String otherPassword) {
		// Takes the start that a made for a result; the same intent is passed back to
		// receiveResult so the result matches that request.
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		com.lanreno.dd.activity.VerifyInputPayPwd v = start(com.lanreno.dd.activity.VerifyInputPayPwd.class, req);
		int[] boxes = { R.id.pwd1, R.id.pwd2, R.id.pwd3, R.id.pwd4 };
		v.findViewById(boxes[0]).requestFocus();
		for (int i = 0; i < 4; i++)
			((android.widget.EditText) v.findViewById(boxes[i])).setText("1234".substring(i, i + 1));
		// The screen finishes itself once the digits are in; the test waits until then before
		// reading the result.
		waitFor(v::isFinishing);
		Intent data = shadowOf(v).getResultIntent();
		// When otherPassword is given, the caller receives a token whose pay password differs from
		// the one typed.
		if (otherPassword != null) {
			com.lanreno.dd.bean.TimeToken t = (com.lanreno.dd.bean.TimeToken) data.getSerializableExtra("token");
			t.setPayPwd(otherPassword);
			data.putExtra("token", t);
		}
		shadowOf(a).receiveResult(req, shadowOf(v).getResultCode(), data);
	}

	/** The system's media store: it scans the file the camera is to write (Intent.maybeConvertFileToContentUri). */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			// Answers any call with a file URI for the path passed in as arg, under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return b;
		}

		/**
		 * Only call does any work; the other operations return null, zero or true.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The items of a pull-to-refresh list, without its header and footer; -1 before it has an adapter. */
	public static int items(android.widget.ListView lv) {
		// The cast requires the list's adapter to be a HeaderViewListAdapter, as it is when the
		// list has headers or footers.
		return lv.getAdapter() == null ? -1 : ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Item i of a list, past its header rows. */
	public static View row(android.widget.ListView lv, int i) {
		// Builds a fresh row view from the adapter rather than taking the one on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** All texts of the dialog shown last. */
	public static String dialogText() {
		// Returns an empty string when no dialog has been shown.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		if (d != null)
			texts(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Depth-first; each TextView's text is followed by a newline, and buttons and edit fields are
	 * included because they extend TextView.
	 */
	public static void texts(View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView)
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				texts(((android.view.ViewGroup) v).getChildAt(i), sb);
	}
}
