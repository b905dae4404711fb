/*
 * Walks a first launch from SplashActivity through Guide to DrawerActivity. It then checks that
 * every section of the home tab gets filled and that a second launch skips the guide. The city is
 * stored before the home tab is read. Each home field is polled until it has text rather than read
 * once, and each launch has its splash delay passed by advancing the clock 1500 ms.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.lanreno.dd.activity.DrawerActivity;
import com.lanreno.dd.activity.Guide;
import com.lanreno.dd.activity.SplashActivity;
import com.lanreno.dd.util.SharedPreUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void firstBootGoesThroughTheGuideToAFilledHomeAndNotAgain() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		// Moving the clock 1500 ms on lets the splash hand over to the next screen.
		advance(1500);
		Guide guide = next(splash, Guide.class);
		((ViewPager) guide.findViewById(R.id.vp_pager)).setCurrentItem(3);
		click(guide, R.id.btn_start);
		DrawerActivity drawer = next(guide, DrawerActivity.class);

		SharedPreUtil.setCityCode(drawer, "350102");
		SharedPreUtil.setCityName(drawer, "鼓楼区");
		Activity home = currentTab(drawer, drawer.tabHost);
		// category shortcuts, promotion, group-buy, local goods and special goods, then the slider
		int[] filled = { R.id.btn_classify1, R.id.tv_prefer_good_name1, R.id.img_discount_name1,
				R.id.tv_product_name1, R.id.tv_specail_goods_name1 };
		for (int id : filled)
			waitFor(() -> ((TextView) home.findViewById(id)).length() > 0);
		assertEquals("美食", ((TextView) home.findViewById(R.id.btn_classify1)).getText().toString());
		assertNotNull(((SliderLayout) home.findViewById(R.id.slider)).getCurrentSlider());

		SplashActivity again = start(SplashActivity.class);
		advance(1500);
		assertEquals(DrawerActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// firstBoot now reports false, which matches the splash going straight to DrawerActivity
		// on the second launch.
		assertTrue(!SharedPreUtil.firstBoot(RuntimeEnvironment.getApplication()));
	}
}
