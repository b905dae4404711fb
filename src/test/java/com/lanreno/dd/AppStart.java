package com.lanreno.dd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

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
	private int shot;

	@Test
	public void start() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		screenshot(splash, "splash");
		advance(1500);
		Guide guide = next(splash, Guide.class);
		screenshot(guide, "guide");
		click(guide, R.id.btn_start);
		DrawerActivity drawer = next(guide, DrawerActivity.class);
		int[] tabs = { R.id.radio_main, R.id.radio_seller, R.id.radio_promotion, R.id.radio_purchase };
		for (int tab : tabs) {
			drawer.group.check(tab);
			Activity child = currentTab(drawer, drawer.tabHost);
			for (int i = 0; i < 150; i++) {
				advance(20);
				Thread.sleep(20);
			}
			screenshot(child, child.getClass().getSimpleName());
		}
		screenshot(drawer, "drawer");
	}

	private void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + String.format("%02d-%s.png", shot, name));
	}
}
