/*
 * Drives the app from launch to the drawer under Robolectric and writes a PNG of each screen it
 * reaches. start() chains the screens by building each activity from the intent the previous one
 * started last, presses through the guide, then checks each drawer tab in turn and builds that
 * tab's activity as a child of the drawer. On the home tab it first goes through the city chooser
 * and hands the chooser's result back by hand. Every image is numbered through the shared counter
 * shot, so the file names sort in the order the images were taken.
 */
package com.lanreno.dd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanreno.dd.activity.CityChooser;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.activity.DrawerActivity;
import com.lanreno.dd.activity.Guide;
import com.lanreno.dd.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README: mvn test -Pstart): the launcher activity under Robolectric against the stub
 * server, through the guide to the drawer and its four tabs, with a screenshot of each screen in
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
	/**
	 * Counts the images written so far by this test instance; save pre-increments it, so the first
	 * file is numbered 01.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		screenshot(splash, "splash");
		// Runs the splash's delayed post, which is what starts the guide; without it next() finds
		// nothing started.
		advance(1500);
		Guide guide = next(splash, Guide.class);
		screenshot(guide, "guide");
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_pager)).setCurrentItem(3);
		screenshot(guide, "guide-last");
		click(guide, R.id.btn_start);
		DrawerActivity drawer = next(guide, DrawerActivity.class);
		int[] tabs = { R.id.radio_main, R.id.radio_seller, R.id.radio_promotion, R.id.radio_purchase };
		for (int tab : tabs) {
			drawer.group.check(tab);
			// After the radio check switches the tab, currentTab builds a fresh child activity
			// from the new tab's intent.
			Activity child = currentTab(drawer, drawer.tabHost);
			if (tab == R.id.radio_main) {
				// no city is saved yet: home asks for one
				CityChooser chooser = next(child, CityChooser.class);
				screenshot(chooser, "CityChooser");
				pick(chooser, R.id.country_lvcountry, "福州市");
				screenshot(chooser, "CityChooser-counties");
				pick(chooser, R.id.town_list, "鼓楼区");
				// Robolectric does not pass a result from one built activity to another, so the
				// chooser's result intent is delivered to the home child here.
				shadowOf(child).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
			}
			// 150 rounds of 20 ms each, about three seconds of both looper time and wall time, let
			// the tab's delayed posts and background replies arrive before the image is taken.
			for (int i = 0; i < 150; i++) {
				advance(20);
				Thread.sleep(20);
			}
			screenshot(child, child.getClass().getSimpleName());
			// Only the first ScrollView found depth-first is used; drawing its first child
			// captures its full height, including content below the window's edge.
			View scroll = find(child.getWindow().getDecorView(), ScrollView.class);
			if (scroll != null)
				save(((ScrollView) scroll).getChildAt(0), child.getClass().getSimpleName() + "-scrolled");
		}
		// Child 1 of the drawer layout is drawn as the menu panel, even while the drawer is
		// closed.
		save(((ViewGroup) drawer.findViewById(R.id.drawer_layout)).getChildAt(1), "drawer-menu");
	}

	/**
	 * Depth-first search that returns the first view, the root included, that is an instance of c,
	 * or null if none is. For a view that is not a ViewGroup, the instanceof test in the loop
	 * condition ends the loop at once.
	 */
	private static View find(View v, Class<?> c) {
		if (c.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null)
				return f;
		}
		return null;
	}

	private static void pick(Activity a, int listId, String name) {
		ListView lv = (ListView) a.findViewById(listId);
		// The list fills asynchronously, so this waits for a non-empty adapter before scanning it.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		int position = 0;
		// name must be among the items, because the scan stops only on a match.
		while (!((CityBean) lv.getAdapter().getItem(position)).getName().equals(name))
			position++;
		// The row view is built fresh from the adapter, and position is also passed as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Because the condition is already true, waitFor idles the main looper once, which runs
		// whatever the click posted.
		waitFor(() -> true);
	}

	private void screenshot(Activity a, String name) throws Exception {
		// Runs pending main-thread work first, so posted updates are on screen when it draws.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		save(a.getWindow().getDecorView(), name);
	}

	private void save(View root, String name) throws Exception {
		// Both sizes are at least 1 because createBitmap rejects zero; a view that was never laid
		// out gives a 1×1 image.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// %02d pads the counter so files sort in order; for example, the third image, guide-last,
		// is written as 03-guide-last.png.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Formats with shot again, without incrementing it, so the path printed is the file just
		// written.
		System.out.println("screen: target/screens/" + String.format("%02d-%s.png", shot, name));
	}
}
