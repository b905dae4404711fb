/*
 * Robolectric tests that drive the home tab of DrawerActivity and the browsing screens reached
 * from it. They check what those screens show against rows of the stub server's store, and which
 * activities the screens start. Most tests begin with home(), which saves a city in the
 * preferences, starts the drawer and keeps it in a field so later steps can switch tabs. The
 * helpers read intents from the application's started-activity queue, unwrap list adapters, find
 * views by their text and imitate a fling to a list's last row. Several tests change the stub
 * store and then trigger a reload, to check that the screen follows the new data.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.activity.*;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.cache.ClassifySelector;
import com.lanreno.dd.listsort.SideBar;
import com.lanreno.dd.util.BaiduLocating;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.zxing.CaptureActivity;
import com.baidu.location.BDLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.Store;
import stubserver.StubServer;

/** Issue 3: home and browsing, from the home tab of DrawerActivity against the stub server. */
public class HomeBrowsingTest extends AppTestBase {
	/**
	 * Set by home() and read afterwards for its tabHost and radio group, so it is only valid after
	 * home() has run in the same test.
	 */
	private DrawerActivity drawer;


	/** The home tab, with 福州市 saved as the district unless noCity. */
	private Activity home(boolean noCity) throws Exception {
		// With noCity nothing is written, so the drawer starts with whatever city the preferences
		// already hold; the city test passes true and then expects CityChooser as the next
		// activity.
		if (!noCity) {
			SharedPreUtil.setCityCode(app(), "350100");
			SharedPreUtil.setCityName(app(), "福州市");
		}
		// currentTab gives the activity of the tab the TabHost shows after start, which the tests
		// use as the home screen.
		drawer = start(DrawerActivity.class);
		return currentTab(drawer, drawer.tabHost);
	}

	/** The intent the app started last, asserted to be for c. */
	private static Intent started(Class<?> c) {
		// Robolectric's getNextStartedActivity removes and returns the oldest unread intent, so
		// each call consumes one start in the order the starts happened.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Drains the started-activity queue, so the next started() call sees only intents fired after
	 * this point.
	 */
	private static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}


	/** The app's own adapter behind a list (without the pull-to-refresh header and footer). */
	private static Adapter data(ListView lv) {
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
		// unwrapping it keeps the pull-to-refresh loading rows out of getCount, so counts such as
		// 10 and 14 are data rows only.
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static Adapter data(Activity a, int id) {
		return data(((PullToRefreshListView) a.findViewById(id)).getRefreshableView());
	}

	private static Object storeRow(String table, Object id, String field) {
		// Returns one field of the row whose id matches; calls can be chained, as promotion id to
		// goodsId to goodsName, to reach the text a screen should show.
		return StubServer.store().find(table, "id", id).get(field);
	}

	/** The first view under root showing text. */
	private static View withText(View root, String text) {
		// Depth-first and pre-order, comparing the exact string; a null result is also used to
		// assert that some text is not shown yet.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	private static void itemClick(ListView lv, int position) {
		// The row view comes from the list's own adapter, and the position is passed as the row id
		// as well; the waitFor call's condition is true from the start.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		waitFor(() -> true);
	}

	/** Scrolls a list to its end and lets the scroll come to rest, as a user's fling does. */
	private static void scrollToEnd(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		// getCount here is the wrapping adapter's count, which includes the extra loading rows
		// that data() leaves out.
		lv.setSelection(lv.getCount() - 2); // the last row, above the loading footer
		// a tab's window is not shown under Robolectric: lay the list out here, as the next frame would
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		// Laying out with the current bounds updates the first and last visible positions after
		// setSelection, which the idle-scroll handling then reads.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		// The idle event goes straight to the pull-to-refresh list's scroll listener; with the
		// last row visible, the paging tests expect the next page to start loading.
		p.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// job 1
	@Test
	public void choosingTheCityShowsLocatedCityFirstAndReloadsHome() throws Exception {
		Activity home = home(true);
		CityChooser chooser = next(home, CityChooser.class);
		// A location is handed straight to the locating singleton's listener, as if the location
		// service had answered with 福州市.
		BaiduLocating.getInstance(app(), false).onReceiveLocation(new BDLocation(26.06, 119.3, "福州市"));
		ListView cities = (ListView) chooser.findViewById(R.id.country_lvcountry);
		waitFor(() -> cities.getAdapter() != null);
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < cities.getCount(); i++)
			letters.add(((CityBean) cities.getAdapter().getItem(i)).getSortLetters());
		// The located city comes first under "?", and the other rows follow in letter order; the
		// two "H" entries show that a letter may repeat.
		assertEquals(Arrays.asList("?", "C", "F", "H", "H", "N", "Q", "S"), letters);
		assertEquals("福州市", ((CityBean) cities.getAdapter().getItem(0)).getName());
		assertNotNull(withText(cities.getAdapter().getView(0, null, cities), "定位城市"));

		SideBar bar = (SideBar) chooser.findViewById(R.id.sidrbar);
		// The bar is split into 27 equal slots; Q has index 16, so 16.5/27 of the height lands in
		// the middle of Q's slot.
		float y = bar.getHeight() * 16.5f / 27; // "Q" of A-Z and #
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Q", text(chooser, R.id.dialog));

		// Tapping the located city opens its town list, whose row 0 is the city itself, so row 1
		// is the first district.
		itemClick(cities, 0);
		ListView towns = (ListView) chooser.findViewById(R.id.town_list);
		waitFor(() -> towns.getAdapter() != null);
		assertEquals(View.VISIBLE, towns.getVisibility());
		assertEquals("福州市", towns.getAdapter().getItem(0).toString());
		itemClick(towns, 1);
		assertTrue(chooser.isFinishing());
		Intent result = shadowOf(chooser).getResultIntent();
		// The picked district travels back to the caller as a CityBean under "cb".
		assertEquals("鼓楼区", ((CityBean) result.getParcelableExtra("cb")).getName());

		// Robolectric does not pass a finished activity's result on by itself, so it is handed to
		// home here; home then saves the district's code and name and reloads its sections.
		shadowOf(home).receiveResult(chooser.getIntent(), Activity.RESULT_OK, result);
		assertEquals("350102", SharedPreUtil.getCityCode(app()));
		assertEquals("鼓楼区", text(home, R.id.btn_position));
		waitFor(() -> text(home, R.id.tv_product_name1).length() > 0);

		clearStarted();
		home.findViewById(R.id.btn_position).performClick();
		// Once a city is chosen, the position button opens the chooser with back set to true.
		assertTrue(started(CityChooser.class).getBooleanExtra("back", false));
	}

	@Test
	public void cityChooserLoadsAFailedCityListAgainAndStopsLocatingWhenStopped() {
		StubServer.store().table("city").get(0).put("lat", Double.NaN); // a value the server cannot write: it answers with an error
		CityChooser failed = start(CityChooser.class);
		// settle lets the failed city request finish; on failure the list gets no adapter at all.
		settle();
		assertNull(((ListView) failed.findViewById(R.id.country_lvcountry)).getAdapter());
		StubServer.store().table("city").get(0).remove("lat");
		// A controller is kept so that this second chooser can be paused and stopped later.
		ActivityController<CityChooser> c = Robolectric.buildActivity(CityChooser.class).setup();
		ListView cities = (ListView) c.get().findViewById(R.id.country_lvcountry);
		waitFor(() -> cities.getAdapter() != null);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// While it runs, the chooser is registered for location updates; after pause().stop() the
		// LocationManager holds no listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().size() > 0);
		c.pause().stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	// job 2
	@Test
	public void homeSectionsShowServerDataAndOpenTheirTargets() throws Exception {
		Activity home = home(false);
		// A non-empty first name in each of the five sections is taken as that section's data
		// having arrived.
		waitFor(() -> text(home, R.id.tv_prefer_good_name1).length() > 0 && text(home, R.id.img_discount_name1).length() > 0
				&& text(home, R.id.tv_product_name1).length() > 0 && text(home, R.id.tv_specail_goods_name1).length() > 0
				&& text(home, R.id.btn_classify1).length() > 0);
		clearStarted();
		home.findViewById(R.id.ll_classify1).performClick();
		// The category slot opens Goods with a store type id, and the slot's label is that type's
		// name in the store.
		assertEquals(storeRow("storeType", started(Goods.class).getIntExtra("id", -1), "name"), text(home, R.id.btn_classify1));

		Intent i;
		home.findViewById(R.id.ll_prefer_good1).performClick();
		i = started(GoodsDetail.class);
		// GoodsDetail's type extra marks the entry point: 4 from the promotion slot, 0 from plain
		// products, 2 from specials.
		assertEquals(4, i.getIntExtra("type", -1));
		// The intent carries the promotion id, not the goods id, so the shown name is found
		// through the promotion's goodsId.
		int promoId = i.getIntExtra("id", -1);
		Object promoGoods = storeRow("promotion", promoId, "goodsId");
		assertEquals(storeRow("goods", promoGoods, "goodsName"), text(home, R.id.tv_prefer_good_name1));
		home.findViewById(R.id.ll_discount1).performClick();
		assertEquals(storeRow("goods", storeRow("groupOn", started(GrouponDetail.class).getIntExtra("id", -1), "goodsId"), "goodsName"),
				text(home, R.id.img_discount_name1));
		home.findViewById(R.id.ll_product1).performClick();
		i = started(GoodsDetail.class);
		assertEquals(0, i.getIntExtra("type", -1));
		assertEquals(storeRow("goods", i.getIntExtra("id", -1), "goodsName"), text(home, R.id.tv_product_name1));
		home.findViewById(R.id.ll_specail1).performClick();
		i = started(GoodsDetail.class);
		assertEquals(2, i.getIntExtra("type", -1));
		assertEquals(storeRow("goods", storeRow("special", i.getIntExtra("id", -1), "goodsId"), "goodsName"),
				text(home, R.id.tv_specail_goods_name1));

		// The slider's pager id comes from the slider library's own R class.
		ViewGroup slides = (ViewGroup) home.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
		slides.getChildAt(0).performClick();
		assertTrue(started(SellerDetail.class).getIntExtra("id", -1) > 0);

		ViewFlipper winners = (ViewFlipper) home.findViewById(R.id.post_winner_flipper);
		waitFor(() -> winners.getChildCount() > 1); // the winners come in a reply of their own
		assertTrue(winners.isFlipping());

		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_pager);
		// Page 0 of the pager holds goods and page 1 holds stores; the wait is on page 1 only.
		assertEquals(2, pager.getAdapter().getCount());
		ListView[] guess = { (ListView) pager.getChildAt(0).findViewById(R.id.list), (ListView) pager.getChildAt(1).findViewById(R.id.list) };
		waitFor(() -> guess[1].getAdapter() != null && guess[1].getCount() > 0);
		assertTrue(guess[0].getAdapter().getItem(0) instanceof GoodsVO);
		assertTrue(guess[1].getAdapter().getItem(0) instanceof StoreVO);
		// The merchant radio button moves the pager to page 1.
		home.findViewById(R.id.rbtn_merchant).performClick();
		assertEquals(1, pager.getCurrentItem());

		// pull-down reloads: a renamed promotion goods shows, counting down from its new remaining time
		StubServer.store().find("goods", "id", promoGoods).put("goodsName", "新名字");
		StubServer.store().find("promotion", "id", promoId).put("remainTime", 133372L); // 37:02:52
		for (Object t : new Object[] { 3, 4, 5 }) // two store types left for the three category slots
			StubServer.store().find("storeType", "id", t).put("parentId", 1L);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.findViewById(R.id.scrollview);
		// setRefreshing fires the same listener as a pull-down, and the refreshing flag clears
		// when the reload is done.
		scroll.setRefreshing();
		waitFor(() -> !scroll.isRefreshing());
		assertEquals("新名字", text(home, R.id.tv_prefer_good_name1));
		View count = home.findViewById(R.id.ic_prefer_good_count1);
		// The hour field shows whole hours, and 133372 seconds hold 37 of them, so hours are not
		// cut at 24.
		assertEquals("37", ((TextView) count.findViewById(R.id.hour)).getText().toString());
		assertEquals("购物", text(home, R.id.btn_classify2));
	}

	// job 3
	@Test
	public void homeShortcutsOpenTheirScreens() throws Exception {
		Activity home = home(false);
		clearStarted();
		// Tapping the search field opens SearchActivity rather than taking input on the home tab.
		home.findViewById(R.id.home_search_edit).performClick();
		started(SearchActivity.class);
		Object[][] shortcuts = { { R.id.btn_scan, CaptureActivity.class }, { R.id.ll_classification, ClassificationMain.class },
				{ R.id.btn_collect, FavoritesCollection.class }, { R.id.btn_news_flash, NewsFlash.class },
				{ R.id.btn_shake, Shake.class }, { R.id.btn_race_answer, RaceAnswerMain.class },
				{ R.id.tv_local_goods, Goods.class }, { R.id.tv_special_goods, SpecialGoods.class } };
		// Because started() consumes one intent per click, a click that started an extra activity
		// would make the next check fail.
		for (Object[] s : shortcuts) {
			home.findViewById((Integer) s[0]).performClick();
			started((Class<?>) s[1]);
		}
		// These two open drawer tabs instead of activities; the groupon entry also checks the
		// promotion radio button, so the bottom bar matches the tab.
		home.findViewById(R.id.tv_purchase).performClick();
		assertEquals(drawer.getString(R.string.activity_main_radiobutton_purchase), drawer.tabHost.getCurrentTabTag());
		home.findViewById(R.id.tv_groupon).performClick();
		assertEquals(drawer.getString(R.string.activity_main_radiobutton_promotion), drawer.tabHost.getCurrentTabTag());
		assertEquals(R.id.radio_promotion, drawer.group.getCheckedRadioButtonId());
	}

	/**
	 * Each row's store is either the row itself (StoreVO) or the goods' storeId, and Store.same
	 * compares its type; an empty adapter gives true, so callers also require rows.
	 */
	private static boolean allOfType(Adapter d, long type) {
		for (int i = 0; i < d.getCount(); i++) {
			Object row = d.getItem(i);
			Object store = row instanceof StoreVO ? ((StoreVO) row).getId() : ((GoodsVO) row).getStoreId();
			if (!Store.same(type, storeRow("store", store, "type")))
				return false;
		}
		return true;
	}

	/** Waits for a list screen's first page, picks 美食/中餐 in its category popup and opens its first row. */
	private static Intent browse(Activity a, Class<?> detail) {
		// Besides the first page, it waits for ClassifySelector's static parent types, which fill
		// the popup's lists.
		waitFor(() -> data(a, R.id.list_merchat).getCount() > 0 && ClassifySelector.mParentTypes.size() > 0);
		a.findViewById(R.id.tbtn_selector).performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		// Position 0 of the parent list is 全部, so position 1 is the first real type, and the same
		// goes for the child list.
		itemClick((ListView) w.getContentView().findViewById(R.id.list_parent_selector), 1);
		itemClick((ListView) w.getContentView().findViewById(R.id.list_child_selector), 1);
		assertEquals("中餐", text(a, R.id.tbtn_selector));
		Adapter d = data(a, R.id.list_merchat);
		// d is the same adapter object as before, filled again by the filtered reply; a non-empty
		// list whose stores all have type 11 marks the filter as applied.
		waitFor(() -> d.getCount() > 0 && allOfType(d, 11L));
		clearStarted();
		// A row built with a null parent is clicked directly, so the row's own click listener
		// opens the detail screen.
		d.getView(0, null, null).performClick();
		return started(detail);
	}

	// job 4
	@Test
	public void listScreensFilterByCategoryAndOpenRows() throws Exception {
		Activity home = home(false);
		// Checking a radio button in the drawer's group switches the tab, and currentTab then
		// returns that tab's activity.
		drawer.group.check(R.id.radio_seller);
		assertNotNull(browse(currentTab(drawer, drawer.tabHost), SellerDetail.class).getIntExtra("id", -1));
		drawer.group.check(R.id.radio_promotion);
		browse(currentTab(drawer, drawer.tabHost), GrouponDetail.class);
		drawer.group.check(R.id.radio_purchase);
		assertEquals(4, browse(currentTab(drawer, drawer.tabHost), GoodsDetail.class).getIntExtra("type", -1));
		// The local-goods shortcut opens Goods titled 特产, and every row must be a local goods.
		home.findViewById(R.id.tv_local_goods).performClick();
		Goods local = next(home, Goods.class);
		assertEquals("特产", text(local, R.id.tv_title));
		waitFor(() -> data(local, R.id.list_merchat).getCount() > 0);
		Adapter d = data(local, R.id.list_merchat);
		for (int i = 0; i < d.getCount(); i++)
			assertTrue(((GoodsVO) d.getItem(i)).isLocalGoods());
		browse(local, GoodsDetail.class);
		home.findViewById(R.id.tv_special_goods).performClick();
		assertEquals(2, browse(next(home, SpecialGoods.class), GoodsDetail.class).getIntExtra("type", -1));
	}

	@Test
	public void listLoadsTheNextTenAtTheLastRowUntilTheEndAndPullDownStartsOver() throws Exception {
		home(false);
		drawer.group.check(R.id.radio_seller);
		Activity stores = currentTab(drawer, drawer.tabHost);
		PullToRefreshListView list = (PullToRefreshListView) stores.findViewById(R.id.list_merchat);
		waitFor(() -> data(list.getRefreshableView()).getCount() > 0);
		// The first page holds ten rows.
		assertEquals(10, data(list.getRefreshableView()).getCount());
		scrollToEnd(list);
		// Reaching the last row starts loading at once, before any reply.
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
		assertEquals(14, data(list.getRefreshableView()).getCount()); // the 14 stores of 福州市
		scrollToEnd(list);
		// The second page held only four, so the end is reached and scrolling again sends nothing.
		assertTrue("no request after the end", !list.isRefreshing());
		// Changing the sort loads a new first page and clears the end state, so paging works
		// again.
		stores.findViewById(R.id.btn_popularity).performClick(); // a new first page pages on again
		waitFor(() -> data(list.getRefreshableView()).getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> data(list.getRefreshableView()).getCount() == 14);
		// A pull-down also starts over: ten rows, then fourteen after the next scroll.
		list.setRefreshing();
		waitFor(() -> !list.isRefreshing());
		assertEquals(10, data(list.getRefreshableView()).getCount());
		scrollToEnd(list);
		waitFor(() -> data(list.getRefreshableView()).getCount() == 14);
		SharedPreUtil.setCityCode(app(), "350200"); // back to the tab after a city change: its first page alone
		// onResume is called by reflection, so the tab reacts to the changed city the way it does
		// when it is shown again.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(stores, "onResume");
		waitFor(() -> data(list.getRefreshableView()).getCount() == 2);
	}

	@Test
	public void categoryPopupShowsTypesReloadedWhileItIsOpen() {
		SharedPreUtil.setCityCode(app(), "350100");
		ActivityController<SpecialGoods> c = Robolectric.buildActivity(SpecialGoods.class).setup();
		// The popup's lists come from ClassifySelector's static types, so they must be loaded
		// before the popup opens.
		waitFor(() -> ClassifySelector.mParentTypes.size() > 0);
		settle();
		c.get().findViewById(R.id.tbtn_selector).performClick();
		ListView parents = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_parent_selector);
		assertEquals(6, parents.getCount()); // 全部 and the five store types
		// Moving type 5 under type 4 takes it off the top level, so the parent list drops from 6
		// to 5 rows.
		StubServer.store().find("storeType", "id", 5).put("parentId", 4L);
		c.pause().resume(); // back to the screen with the popup still open: the types are reloaded
		settle();
		assertEquals(5, parents.getCount());
	}

	@Test
	public void goodsListWithAnEmptyLastPageKeepsItsRows() {
		StubServer.store().table("goods").remove(StubServer.store().find("goods", "id", 11)); // ten goods of 美食 left in 福州市
		SharedPreUtil.setCityCode(app(), "350100");
		Goods g = start(Goods.class, new Intent(app(), Goods.class).putExtra("id", 1));
		PullToRefreshListView list = (PullToRefreshListView) g.findViewById(R.id.list_merchat);
		waitFor(() -> data(list.getRefreshableView()).getCount() == 10);
		// A full page of ten makes the list ask for another page, and that page comes back empty.
		scrollToEnd(list);
		waitFor(() -> !list.isRefreshing());
		assertEquals(10, data(list.getRefreshableView()).getCount());
		// The empty reply must neither clear the ten rows nor show the empty marker.
		assertEquals(View.GONE, g.findViewById(R.id.is_empty).getVisibility());
	}

	@Test
	public void storesSortByDistanceOrPopularity() throws Exception {
		// A saved user position gives the distance sort its origin, and it is saved before home
		// starts.
		SharedPreUtil.setLatLongt(app(), 26.08, 119.30);
		home(false);
		drawer.group.check(R.id.radio_seller);
		Activity stores = currentTab(drawer, drawer.tabHost);
		Adapter d = data(stores, R.id.list_merchat);
		waitFor(() -> d.getCount() > 0);
		stores.findViewById(R.id.btn_near).performClick();
		// The first two rows being in order is taken as the sorted reply having replaced the list;
		// the loop then checks every neighbouring pair.
		waitFor(() -> d.getCount() > 0 && ((StoreVO) d.getItem(0)).getDistance() <= ((StoreVO) d.getItem(1)).getDistance());
		for (int i = 1; i < d.getCount(); i++)
			assertTrue(((StoreVO) d.getItem(i - 1)).getDistance() <= ((StoreVO) d.getItem(i)).getDistance());
		stores.findViewById(R.id.btn_popularity).performClick();
		// Popularity orders by visit count, highest first.
		waitFor(() -> d.getCount() > 0 && ((StoreVO) d.getItem(0)).getVisitisCount() >= ((StoreVO) d.getItem(1)).getVisitisCount());
		for (int i = 1; i < d.getCount(); i++)
			assertTrue(((StoreVO) d.getItem(i - 1)).getVisitisCount() >= ((StoreVO) d.getItem(i)).getVisitisCount());
	}

	// job 5
	@Test
	public void categoryGridShowsMoreAndOpensGoodsOrReturnsTheType() throws Exception {
		Activity home = home(false);
		home.findViewById(R.id.ll_classification).performClick();
		ClassificationMain c = next(home, ClassificationMain.class);
		ListView grid = (ListView) c.findViewById(R.id.ll_classify);
		// The grid lists the five top-level store types, one per row.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 5);
		View food = grid.getAdapter().getView(0, null, grid);
		assertNull(withText(food, "面包蛋糕"));
		// More expands the same row view in place, so the child 面包蛋糕 appears under food.
		withText(food, "More").performClick();
		clearStarted();
		withText(food, "面包蛋糕").performClick();
		// Tapping a child type opens Goods with that type's id.
		assertEquals(109, started(Goods.class).getIntExtra("id", -1));

		// With selectType the screen returns the picked type to its caller instead of opening
		// Goods.
		Intent select = new Intent(app(), ClassificationMain.class).putExtra("selectType", true).putExtra("showAll", false);
		ClassificationMain s = start(ClassificationMain.class, select);
		ListView g = (ListView) s.findViewById(R.id.ll_classify);
		waitFor(() -> g.getAdapter() != null && g.getCount() == 5);
		withText(g.getAdapter().getView(1, null, g), "数码家电").performClick();
		assertTrue(s.isFinishing());
		// The result carries both the type's id and its name.
		assertEquals(23, shadowOf(s).getResultIntent().getIntExtra("id", -1));
		assertEquals("数码家电", shadowOf(s).getResultIntent().getStringExtra("type"));
	}

	private static SearchActivity search(SearchActivity s, String keyWord) {
		((EditText) s.findViewById(R.id.key_word)).setText(keyWord);
		s.findViewById(R.id.search).performClick();
		return s;
	}

	// job 6
	@Test
	public void searchOpensResultsWithProductsAndSellersPages() throws Exception {
		Activity home = home(false);
		home.findViewById(R.id.home_search_edit).performClick();
		SearchActivity s = next(home, SearchActivity.class);
		// An empty keyword only shows a toast and starts nothing.
		search(s, "");
		assertEquals("请输入关键字进行搜索", ShadowToast.getTextOfLatestToast());
		// A preset keyword button opens the results at once with its own word.
		s.findViewById(R.id.coffee).performClick();
		assertEquals("咖啡", started(SearchResult.class).getStringExtra("keyWord"));
		// The keyword 福州市 matches the city's 14 stores, shown ten per page like the store tab.
		search(s, "福州市");
		SearchResult r = next(s, SearchResult.class);
		assertEquals("福州市", r.getIntent().getStringExtra("keyWord"));
		PullToRefreshListView sellers = (PullToRefreshListView) r.findViewById(R.id.lv_sellers);
		waitFor(() -> data(sellers.getRefreshableView()).getCount() == 10);
		scrollToEnd(sellers);
		waitFor(() -> data(sellers.getRefreshableView()).getCount() == 14);
		r.findViewById(R.id.rbtn_seller).performClick();
		assertEquals(1, ((ViewPager) r.findViewById(R.id.vp_pager)).getCurrentItem());

		Intent i = new Intent(app(), SearchResult.class).putExtra("keyWord", "佛跳墙");
		SearchResult goods = start(SearchResult.class, i);
		ListView products = ((PullToRefreshListView) goods.findViewById(R.id.lv_products)).getRefreshableView();
		waitFor(() -> data(products).getCount() > 0);
		assertEquals("佛跳墙(位)", ((GoodsVO) data(products).getItem(0)).getGoodsName());

		// nothing found at first; a pull-down after a store matches shows it without the empty marker
		SearchResult none = start(SearchResult.class, new Intent(app(), SearchResult.class).putExtra("keyWord", "咖啡"));
		PullToRefreshListView found = (PullToRefreshListView) none.findViewById(R.id.lv_sellers);
		settle();
		assertEquals(View.VISIBLE, none.findViewById(R.id.is_empty_seller).getVisibility());
		// After the rename store 1 matches, and a pull-down must show it and hide the marker.
		StubServer.store().find("store", "id", 1).put("name", "咖啡馆");
		found.setRefreshing();
		waitFor(() -> !found.isRefreshing());
		assertEquals(1, data(found.getRefreshableView()).getCount());
		assertEquals(View.GONE, none.findViewById(R.id.is_empty_seller).getVisibility());
	}

	@Test
	public void searchHistoryKeepsTypedKeywordsWithARepeatSwappedToTheTop() throws Exception {
		SearchActivity s = start(SearchActivity.class);
		for (String k : new String[] { "火锅", "咖啡", "小吃", "火锅" })
			search(s, k);
		// a repeated keyword changes places with the first one (the code swaps, it does not move)
		assertEquals(",火锅,咖啡,小吃", SharedPreUtil.getSearchHistory(app()));
		search(s, "咖啡");
		// Here 咖啡 was second, so it trades places with the first entry and 小吃 stays third.
		assertEquals(",咖啡,火锅,小吃", SharedPreUtil.getSearchHistory(app()));
		SearchActivity again = start(SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.list_view);
		// The stored string has three keywords, so the history list has three rows.
		assertEquals(3, history.getCount());
		// Tapping a history row puts its keyword back in the search field.
		itemClick(history, 1);
		assertEquals("火锅", ((EditText) again.findViewById(R.id.key_word)).getText().toString());
	}

	// job 7
	@Test
	public void galleryShowsPositionAndClosesOnTap() {
		Intent i = new Intent(app(), ImageGalleryActivity.class).putStringArrayListExtra("imgPaths",
				new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")));
		ImageGalleryActivity g = start(ImageGalleryActivity.class, i);
		// The counter is 1-based over the path list: item 2 shows 3/3.
		assertEquals("1/3", text(g, R.id.image_number));
		ViewPager pager = (ViewPager) g.findViewById(R.id.view_pager);
		pager.setCurrentItem(2);
		assertEquals("3/3", text(g, R.id.image_number));
		// A tap on a page closes the gallery.
		pager.getChildAt(0).performClick();
		assertTrue(g.isFinishing());
	}

	// job 8
	@Test
	public void helpOpensTheServersPageAtTheAnchor() throws Exception {
		// The SEGMENT extra becomes the fragment of the help page's URL.
		Help h = start(Help.class, new Intent(app(), Help.class).putExtra(Help.SEGMENT, "user_level"));
		String url = shadowOf((WebView) h.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url.endsWith("/help/help.html#user_level"));
		// The page is fetched from the server, and it must hold an anchor with that name.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("name=\"user_level\""));
		}
	}

	// job 9
	@Test
	public void customerServiceShowsNameAndPhoneAndCalls() {
		// storeId picks the store whose service name and phone the screen loads.
		CustomerService c = start(CustomerService.class, new Intent(app(), CustomerService.class).putExtra("storeId", 1));
		waitFor(() -> text(c, R.id.phone_num).length() > 0);
		assertEquals("聚春园大酒店客服", text(c, R.id.customer_service_name));
		clearStarted();
		c.findViewById(R.id.contact).performClick();
		// The contact button starts ACTION_CALL with a tel: URI holding the loaded number.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0591-80810111", call.getDataString());
	}

	// job 10
	@Test
	public void feedbackIsPostedWithItsCount() {
		// Feedback is posted with the logged-in user's id, which is checked as 1 below.
		login();
		FeedBackActivity f = start(FeedBackActivity.class);
		((EditText) f.findViewById(R.id.feedback_text)).setText("希望增加更多商家");
		// The text has 8 characters and the counter shows 132, so it counts down from 140.
		assertEquals("(132字)", text(f, R.id.feedback_text_number));
		f.findViewById(R.id.feedback_commit).performClick();
		waitFor(() -> "感谢您对我们提出意见，我们已经收到".equals(ShadowToast.getTextOfLatestToast()));
		// The feedback table is expected to hold only this post, as row 0.
		Map<String, Object> fb = StubServer.store().table("feedback").get(0);
		assertEquals("希望增加更多商家", fb.get("opinion"));
		assertEquals(1L, fb.get("userId"));
	}
}
