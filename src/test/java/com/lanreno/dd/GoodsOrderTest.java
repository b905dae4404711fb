/*
 * Robolectric tests drive the app's goods, store, group-buy, favourite, share, cart, order,
 * voucher and review screens against StubServer, whose in-memory tables stand behind every
 * request. Each test seeds or edits rows through StubServer.store(), starts a screen with the
 * extras it reads, and polls with waitFor until the asynchronous answers have filled the views. It
 * then clicks through the screens and checks both what they show and the rows they changed, such
 * as a user's coin, a pay record's status or a ticket's state. Helpers at the end read table rows,
 * unwrap pull-to-refresh lists and page through them.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.activity.Comment;
import com.lanreno.dd.activity.ConfirmOrder;
import com.lanreno.dd.activity.FavoritesCollection;
import com.lanreno.dd.activity.GoodsDetail;
import com.lanreno.dd.activity.GroupOnPay;
import com.lanreno.dd.activity.GrouponDetail;
import com.lanreno.dd.activity.ProductComment;
import com.lanreno.dd.activity.RoutePlanActivity;
import com.lanreno.dd.activity.SellerDetail;
import com.lanreno.dd.activity.Voucher;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import stubserver.StubServer;

/** Issue 5: goods, stores, group-buys, favourites, share, cart and orders, vouchers, reviews. */
public class GoodsOrderTest extends AppTestBase {

	/**
	 * Runs before every test, so every screen that reads the city finds one already stored in the
	 * shared preferences.
	 */
	@Before
	public void chooseCity() {
		SharedPreUtil.setCityCode(RuntimeEnvironment.getApplication(), "350100"); // as chosen at the start
	}

	/**
	 * The type extra picks the kind of goods page. Type 0 shows the plain price and its group-buy,
	 * type 2 gates buying on member level, and type 4 shows a promotion price beside the old one
	 * with a countdown.
	 */
	@Test
	public void goodsDetailInItsThreeKinds() {
		login();
		GoodsDetail a = start(GoodsDetail.class, new Intent().putExtra("id", 1).putExtra("type", 0));
		// Name, comments and favourites come back in separate answers, so all three are awaited
		// before anything is asserted.
		waitFor(() -> text(a, R.id.tv_good_name).equals("佛跳墙(位)") && list(a, R.id.el_comment).getCount() == 2
				&& list(a, R.id.el_favourite).getCount() > 0);
		settle(); // the visit is counted in a request of its own
		assertEquals("2", text(a, R.id.tv_imgcount));
		assertEquals("388.0元", text(a, R.id.tv_price_now));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_buy_ways)).getChildCount()); // its group-buy
		// visitCount of 1 shows the single opening above was counted once and only once.
		assertEquals(1L, row("goods", 1).get("visitCount"));
		click(a, R.id.rl_more_comment);
		// The more-comments row opens ProductComment, whose header counts the same two reviews the
		// detail listed.
		ProductComment more = next(a, ProductComment.class);
		waitFor(() -> text(more, R.id.tv_comment_num).equals("2人评价"));

		GoodsDetail special = start(GoodsDetail.class, new Intent().putExtra("id", 3).putExtra("type", 2));
		waitFor(() -> text(special, R.id.tv_grade).equals("会员等级要求：LV3"));
		click(special, R.id.btn_buy); // level 2 is too low
		assertTrue(dialogText().contains("您的等级为2"));

		GoodsDetail promotion = start(GoodsDetail.class, new Intent().putExtra("id", 1).putExtra("type", 4));
		// 134.3 is 0.85 × 158.0, the old price asserted on the next line.
		waitFor(() -> text(promotion, R.id.tv_price_now).equals("134.3元"));
		assertEquals("158.0元", text(promotion, R.id.tv_price_old));
		assertEquals(View.VISIBLE, promotion.findViewById(R.id.ic_time).getVisibility());
		// A non-empty hour field shows the countdown has started filling in.
		assertTrue(text(promotion, R.id.hour).length() > 0);
	}

	@Test
	public void storeDetailFilterCallAndQrCode() {
		// No login here: the store page loads for a guest.
		SellerDetail a = start(SellerDetail.class, new Intent().putExtra("id", 1));
		waitFor(() -> text(a, R.id.tv_shop_name).equals("聚春园大酒店") && list(a, R.id.el_goods).getCount() == 3);
		assertEquals("3", text(a, R.id.tv_imgcount));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bank).getVisibility());
		assertEquals("0591-80810111", text(a, R.id.tv_phone_num));
		// Picking the new radio button and confirming narrows the goods list from 3 to 1.
		click(a, R.id.img_filter);
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.rbtn_new).performClick();
		filter.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> list(a, R.id.el_goods).getCount() == 1); // only 佛跳墙 is new
		click(a, R.id.ll_make_phone);
		// getNextStartedActivity takes the dial intent off the queue, so later checks see only
		// activities started after it.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0591-80810111", dial.getDataString());
		click(a, R.id.ll_make_barcode);
		// The QR dialog's content holds an ImageView first. Its bitmap is copied row by row, with
		// a stride of one width, into one int array that ZXing can read.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		Bitmap qr = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// Only the query at the end is checked, so the part of the URL before it may change
		// freely.
		assertTrue(decode(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)).endsWith("?type=1&storeId=1"));
	}

	/**
	 * HybridBinarizer turns the luminance into black and white and QRCodeReader reads the code.
	 * Any ZXing failure, such as no code found, is rethrown as an AssertionError so the test fails
	 * with its cause.
	 */
	private static String decode(RGBLuminanceSource src) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void routeShowsTheTwoEndsOrTheLocationMessage() {
		SellerDetail a = start(SellerDetail.class, new Intent().putExtra("id", 1));
		waitFor(() -> text(a, R.id.tv_shop_name).length() > 0);
		// The first tap comes before any location fix exists.
		click(a, R.id.ll_make_map); // no location known
		assertTrue(dialogText().contains("GPS"));
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.08);
		here.setLongitude(119.3);
		// simulateLocation hands the fix to every listener that registered for updates.
		shadowOf(lm).simulateLocation(here); // the fix the map asked for comes in: it is kept and locating stops
		// An empty listener list means the screen removed its listener after taking the fix.
		waitFor(() -> shadowOf(lm).getLocationUpdateListeners().isEmpty());
		click(a, R.id.ll_make_map);
		RoutePlanActivity route = next(a, RoutePlanActivity.class);
		// The start shows the simulated latitude to six decimals, and the end shows the store's
		// latitude.
		assertTrue(text(route, R.id.route_start).contains("26.080000"));
		assertTrue(text(route, R.id.route_end).contains("26.055907"));
	}

	@Test
	public void groupOnDetailBuysTheDeposit() {
		login();
		GrouponDetail a = start(GrouponDetail.class, new Intent().putExtra("id", 9));
		// The private mStore field is read by reflection, because buying needs the store and it
		// arrives in an answer of its own.
		waitFor(() -> text(a, R.id.tv_deposit).equals("定金3.0元") && ReflectionHelpers.getField(a, "mStore") != null);
		assertTrue(a.findViewById(R.id.btn_buy).isEnabled());
		assertTrue(text(a, R.id.hour).length() > 0);
		click(a, R.id.btn_buy);
		ConfirmOrder order = next(a, ConfirmOrder.class);
		assertEquals("3.0元", text(order, R.id.order_goods_value_sum));
		// For a deposit the whole sum is the deposit, and the voucher button is hidden.
		assertEquals(View.GONE, order.findViewById(R.id.btn_use_voucher).getVisibility());
	}

	@Test
	public void favouritesCollectAndList() {
		login();
		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 2));
		waitFor(() -> text(store, R.id.tv_shop_name).length() > 0);
		settle(); // and whether it is collected
		click(store, R.id.collect);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		GoodsDetail goods = start(GoodsDetail.class, new Intent().putExtra("id", 11));
		// The instanceof test comes before the cast, so the poll does not throw while collect is
		// some other kind of view.
		waitFor(() -> goods.findViewById(R.id.collect) instanceof android.widget.ToggleButton
				&& ((android.widget.ToggleButton) goods.findViewById(R.id.collect)).isChecked()); // seeded

		FavoritesCollection fav = start(FavoritesCollection.class);
		// pullList unwraps the inner ListView so counts and item clicks go to the real list.
		ListView stores = pullList(fav, R.id.list_seller_view), goodsList = pullList(fav, R.id.list_goods_view);
		waitFor(() -> items(stores) == 2 && items(goodsList) == 1);
		// Positions run one ahead of item indexes: position 2 is the second store and position 1
		// the first goods.
		stores.performItemClick(null, 2, 0);
		assertEquals(2, shadowOf(fav).getNextStartedActivity().getIntExtra("id", 0));
		goodsList.performItemClick(null, 1, 0);
		assertEquals(11, shadowOf(fav).getNextStartedActivity().getIntExtra("id", 0));

		click(store, R.id.collect); // uncollect both
		click(goods, R.id.collect);
		// After both are uncollected the table keeps one row, and none of the user's goods is
		// among them.
		waitFor(() -> StubServer.store().table("favorites").size() == 1);
		FavoritesCollection none = start(FavoritesCollection.class);
		// The null check keeps isShown from being called before the empty view exists.
		waitFor(() -> none.findViewById(R.id.is_empty_products) != null && none.findViewById(R.id.is_empty_products).isShown());
	}

	@Test
	public void savedItemsOpenCollectedWithoutSavingAgain() {
		login();
		// Type 1 rows are goods: this saves goods 6 for user 1, the goods that group-buy 9 sells.
		StubServer.store().table("favorites").add(new HashMap<>(Map.of("id", 3, "userId", 1, "type", 1, "typeId", 6)));
		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 5)); // seeded as saved
		GoodsDetail goods = start(GoodsDetail.class, new Intent().putExtra("id", 11)); // seeded as saved
		GrouponDetail groupOn = start(GrouponDetail.class, new Intent().putExtra("id", 9)); // its goods 6
		// Each screen must show collected from the server's answer alone, with no tap.
		for (Activity a : new Activity[] { store, goods, groupOn })
			waitFor(() -> ((ToggleButton) a.findViewById(R.id.collect)).isChecked());
		click(goods, R.id.collect); // requests go one after another: this answer comes after any add sent before
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The count of 1 means the only toast was the cancel.
		assertEquals(1, ShadowToast.shownToastCount()); // no second add and no "收藏成功"
	}

	@Test
	public void pagedListsReloadTheFirstPageOnReturn() {
		login();
		List<Map<String, Object>> favs = StubServer.store().table("favorites");
		// With the table empty, both lists show their empty views on first load.
		favs.clear();
		FavoritesCollection fav = start(FavoritesCollection.class);
		View noStores = fav.findViewById(R.id.is_empty_seller), noGoods = fav.findViewById(R.id.is_empty_products);
		waitFor(() -> noStores.getVisibility() == View.VISIBLE && noGoods.getVisibility() == View.VISIBLE);
		// Type 0 rows list as stores and type 1 rows as goods, so there is one store and twelve
		// goods, more than a first page of ten.
		favs.add(new HashMap<>(Map.of("userId", 1, "type", 0, "typeId", 1)));
		for (int id = 1; id <= 12; id++)
			favs.add(new HashMap<>(Map.of("userId", 1, "type", 1, "typeId", id)));
		PullToRefreshListView stores = fav.findViewById(R.id.list_seller_view), goods = fav.findViewById(R.id.list_goods_view);
		// setRefreshing triggers a reload without leaving the screen.
		stores.setRefreshing();
		goods.setRefreshing();
		waitFor(() -> !stores.isRefreshing() && !goods.isRefreshing());
		assertEquals(View.GONE, noStores.getVisibility());
		assertEquals(View.GONE, noGoods.getVisibility());
		// Twelve goods load as 10 on the first page, then 2 more.
		nextPageThenBack(fav, goods, 12);

		// The table already holds 2 reviews of goods 1. Ten copies of the first bring it to 12,
		// again more than one page.
		for (int i = 0; i < 10; i++)
			StubServer.store().table("comments").add(new HashMap<>(row("comments", 1))); // 12 on 佛跳墙
		ProductComment pc = start(ProductComment.class, new Intent().putExtra("type", 0).putExtra("typeId", 1));
		nextPageThenBack(pc, pc.findViewById(R.id.list_view), 12);
	}

	@Test
	public void screensWhoseDetailFailedSayWhyAndTakeTaps() {
		// The row map itself is removed, so goods 1 now points at a store that does not exist.
		StubServer.store().table("store").remove(row("store", 1)); // closed
		start(GoodsDetail.class, new Intent().putExtra("id", 1).putExtra("type", 0));
		waitFor(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast())); // not only "店铺已关闭" at a later buy
		// Clearing the toasts means the next wait can only pass on a new one.
		ShadowToast.reset();
		start(GrouponDetail.class, new Intent().putExtra("id", 6));
		waitFor(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));

		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 1));
		click(store, R.id.share); // no store detail, before its answer or after it failed: nothing to share or show
		click(store, R.id.ll_make_barcode);
		// No group-buy row has id 99, so its detail never arrives.
		GrouponDetail none = start(GrouponDetail.class, new Intent().putExtra("id", 99));
		click(none, R.id.share);
		click(none, R.id.btn_buy);
		click(none, R.id.store_info);
		// None of the three taps started any activity.
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void buyAfterAFailedStoreRequestAsksForTheStoreAgain() {
		login();
		row("store", 1).put("unwritable", Double.NaN); // the server cannot answer for the store: its request fails
		GoodsDetail goods = start(GoodsDetail.class, new Intent().putExtra("id", 1).putExtra("type", 0));
		waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		row("store", 3).put("unwritable", Double.NaN);
		GrouponDetail groupOn = start(GrouponDetail.class, new Intent().putExtra("id", 9)); // its goods 6, of store 3
		// Two toasts: both store requests failed.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		row("store", 1).remove("unwritable");
		row("store", 3).remove("unwritable");
		for (Activity a : new Activity[] { goods, groupOn }) {
			// Each tap runs its own buy and waits on its own store field, so the goods page and
			// the group-buy page are checked the same way.
			click(a, R.id.btn_buy); // not "商品店铺已关闭": the store is asked for again
			waitFor(() -> ReflectionHelpers.getField(a, "mStore") != null);
			click(a, R.id.btn_buy);
			next(a, ConfirmOrder.class);
		}
	}

	@Test
	public void aCommentWithoutAvatarShowsThePortrait() {
		// The row is copied so the seeded comment stays as it is, and the copy gets the new id 5.
		Map<String, Object> c = new HashMap<>(row("comments", 3)); // on 鱼丸, with an avatar
		c.put("id", 5);
		c.remove("userHeader");
		StubServer.store().table("comments").add(c); // the newest: the first row
		GoodsDetail a = start(GoodsDetail.class, new Intent().putExtra("id", 6).putExtra("type", 0));
		ListView l = (ListView) a.findViewById(R.id.el_comment);
		// Reads the drawable in the user icon of visible row i.
		IntFunction<Drawable> icon = i -> ((ImageView) l.getChildAt(i).findViewById(R.id.user_icon)).getDrawable();
		// A row counts as loaded only once its drawable's class is named PicassoDrawable.
		IntPredicate loaded = i -> icon.apply(i) != null && icon.apply(i).getClass().getSimpleName().equals("PicassoDrawable");
		waitFor(() -> {
			advance(200); // Picasso hands loaded images over in batches, 200 ms apart
			return l.getChildCount() == 2 && loaded.test(0) && loaded.test(1);
		});
		// 48 is the intrinsic height of the drawable in the first row, the copy with no
		// userHeader.
		assertEquals(48, icon.apply(0).getIntrinsicHeight()); // the portrait, not the 160 x 120 image served for an avatar
	}

	@Test
	public void sharePostsTheShareCount() {
		GoodsDetail a = start(GoodsDetail.class, new Intent().putExtra("id", 1).putExtra("type", 0));
		waitFor(() -> text(a, R.id.tv_good_name).length() > 0);
		click(a, R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_one).performClick(); // Sina Weibo
		// The stub stores shareCount as a Long, so the comparison is made with Long.valueOf(1).
		waitFor(() -> Long.valueOf(1).equals(row("goods", 1).get("shareCount")));
		// Weibo answers by starting the sharing screen again (single top): the page stays and says so
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetail.class.getName(), answer.getComponent().getClassName());
		// onNewIntent is protected on Activity, so it is called by reflection with the intent the
		// share started.
		ReflectionHelpers.callInstanceMethod(a, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, answer));
		assertFalse(a.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartThenOrderTakesTheCoins() {
		login();
		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 3));
		waitFor(() -> text(store, R.id.tv_shop_name).length() > 0 && list(store, R.id.el_goods).getCount() == 2);
		// Both goods of store 3 go into the cart.
		for (int i = 0; i < 2; i++)
			goodsRow(store, i).findViewById(R.id.btn_trolley).performClick();
		// 45.00 for the two goods means the second at 15.0 leaves 30.0 for the first.
		assertEquals("已选2件，共45.00元", text(store, R.id.shop_chart_text));
		click(store, R.id.chart_view);
		ConfirmOrder order = next(store, ConfirmOrder.class);
		waitFor(() -> text(order, R.id.order_address).contains("五四路"));
		// Raising the first to 2 gives 2 × 30.0 + 15.0 = 75.0.
		goodsRow(order, 0).findViewById(R.id.order_item_inrease).performClick();
		assertEquals("75.0元", text(order, R.id.order_goods_value_sum));
		goodsRow(order, 1).findViewById(R.id.order_item_reduce).performClick(); // the 15.0 item set to 0 is not bought
		assertEquals("60.0元", text(order, R.id.order_goods_value_sum));
		click(order, R.id.order_fetch_goods_way_send);
		// Choosing delivery adds a 10.0 fee: 60.0 + 10.0 = 70.00.
		assertEquals("10.0元", text(order, R.id.order_send_fee));
		assertEquals("合计：70.00元", text(order, R.id.order_goods_sum_bottom));
		((EditText) order.findViewById(R.id.order_message)).setText("少放辣");
		click(order, R.id.order_submit);
		enterPayPassword(order, null);
		waitFor(() -> dialogText().contains("提交定单成功"));
		// 500 − 70 = 430, the coin the user held before the order.
		assertEquals(430.0, (Double) row("user", 1).get("coin"), 0.001);
		Map<String, Object> rec = StubServer.store().find("payRecords", "leaveNote", "少放辣");
		assertEquals(70.0, (Double) rec.get("payValue"), 0.001);
		// Only one goods line is recorded, because the item reduced to 0 is dropped.
		assertEquals(1, ((java.util.List<?>) rec.get("data")).size());
		// The record's isSend is 0 here, even though delivery was picked on the screen.
		assertEquals(0, ((Number) rec.get("isSend")).intValue());
	}

	@Test
	public void orderMessagesForEmptyCartNoAddressAndLowBalance() {
		login();
		// The order screen is only created, and it is already finishing from that step alone.
		assertTrue(Robolectric.buildActivity(ConfirmOrder.class, new Intent().putExtra("generatedId", "empty")).create().get()
				.isFinishing());
		assertEquals("请先选择要购买的商品", ShadowToast.getTextOfLatestToast());

		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 8));
		waitFor(() -> text(store, R.id.tv_shop_name).length() > 0 && list(store, R.id.el_goods).getCount() == 2);
		goodsRow(store, 0).findViewById(R.id.btn_trolley).performClick(); // a 1399.3 phone
		click(store, R.id.chart_view);
		ConfirmOrder order = next(store, ConfirmOrder.class);
		waitFor(() -> text(order, R.id.order_address).length() > 0);
		click(order, R.id.order_submit);
		// 1399.3 is more than the user's 500 coin.
		assertTrue(dialogText().contains("您的余额不足了"));

		StubServer.store().table("reciveAddress").clear();
		// The same intent is reused, now with no delivery addresses left.
		start(ConfirmOrder.class, order.getIntent());
		waitFor(() -> dialogText().contains("收货地址"));
	}

	@Test
	public void payHashMadeWithAnotherPayPasswordIsRefused() {
		login();
		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 3));
		waitFor(() -> text(store, R.id.tv_shop_name).length() > 0 && list(store, R.id.el_goods).getCount() == 2);
		goodsRow(store, 1).findViewById(R.id.btn_trolley).performClick();
		click(store, R.id.chart_view);
		ConfirmOrder order = next(store, ConfirmOrder.class);
		waitFor(() -> text(order, R.id.order_address).length() > 0);
		click(order, R.id.order_submit);
		enterPayPassword(order, "4321"); // the hash is made with another pay password
		waitFor(() -> "支付验证失败，请重新输入交易密码".equals(ShadowToast.getTextOfLatestToast()));
		// The refused payment leaves the coin at 500.
		assertEquals(500.0, (Double) row("user", 1).get("coin"), 0.001);
	}

	@Test
	public void voucherRulesAndTheOrderTotal() {
		login();
		SellerDetail store = start(SellerDetail.class, new Intent().putExtra("id", 1));
		waitFor(() -> text(store, R.id.tv_shop_name).length() > 0 && list(store, R.id.el_goods).getCount() == 3);
		goodsRow(store, 1).findViewById(R.id.btn_trolley).performClick(); // 荔枝肉 at its promotion price 38.4
		goodsRow(store, 2).findViewById(R.id.btn_trolley).performClick(); // 醉排骨 42
		click(store, R.id.chart_view);
		ConfirmOrder order = next(store, ConfirmOrder.class);
		goodsRow(order, 0).findViewById(R.id.order_item_inrease).performClick();
		assertEquals("118.8元", text(order, R.id.order_goods_value_sum)); // 38.4 x 2 + 42
		click(order, R.id.btn_use_voucher);
		Voucher v = next(order, Voucher.class);
		ListView tickets = pullList(v, R.id.lv_voucher);
		// The user holds 10 tickets, all listed on one page.
		waitFor(() -> items(tickets) == 10);
		String[][] picks = { { "6", "此券不是该店铺发行的，不能使用。" }, { "3", "此券要求最低消费200.0元才能使用。" },
				{ "4", "此券只限于商品‘佛跳墙(位)’才能使用。" }, { "0", null }, { "1", null }, { "2", "此券一次只能使用2张。" },
				{ "5", "此代金券不能与其他券一起使用。" }, { "7", "代金券总价不能超过商品总价。" } }; // 40 + 80 > 118.8
		// A refused ticket opens one more dialog with its reason, while an accepted one opens
		// none. The assertion message names the ticket.
		for (String[] p : picks) {
			int before = ShadowDialog.getShownDialogs().size();
			// Position p[0] + 1 taps ticket p[0], one row ahead as in the other lists.
			tickets.performItemClick(null, Integer.parseInt(p[0]) + 1, 0);
			assertEquals(p[0], p[1] == null ? before : before + 1, ShadowDialog.getShownDialogs().size());
			if (p[1] != null)
				assertTrue(p[1], dialogText().contains(p[1]));
		}
		click(v, R.id.v_confirm);
		// onResume is called by reflection so the order screen rereads the chosen tickets as it
		// does on return.
		ReflectionHelpers.callInstanceMethod(order, "onResume");
		assertEquals("2张", text(order, R.id.order_tickets_count));
		// Tickets 0 and 1 together take 40 off: 118.8 − 40 = 78.80.
		assertEquals("合计：78.80元", text(order, R.id.order_goods_sum_bottom));
		click(order, R.id.order_submit);
		enterPayPassword(order, null);
		waitFor(() -> dialogText().contains("提交定单成功"));
		// 500 − 78.8 = 421.2, and ticket row 101 changes its status to 1.
		assertEquals(421.2, (Double) row("user", 1).get("coin"), 0.001);
		assertEquals(1, ((Number) row("userTickets", 101).get("status")).intValue());
	}

	@Test
	public void groupOnFinalPayWithAVoucher() {
		login();
		// The bean is built by hand with the fields the final-pay screen reads.
		OrderRecordBean rec = new OrderRecordBean(); // as the consumption record detail hands it over
		rec.setPayRecordId(101);
		rec.setStoreId(4);
		rec.setStoreName("同利肉燕老铺");
		rec.setDealNumber("20261201100000101");
		OrderItemBean item = new OrderItemBean();
		item.setGoodsName("肉燕皮(500克)");
		item.setDeposit(4.0);
		item.setNowPrice(32.79);
		rec.setOrderGoodsList(new ArrayList<>(Arrays.asList(item)));
		// The first store request fails, and its reason is shown.
		row("store", 4).put("unwritable", Double.NaN); // its store request fails first: the reason is shown
		start(GroupOnPay.class, new Intent().putExtra("data", rec));
		waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		row("store", 4).remove("unwritable");
		GroupOnPay pay = start(GroupOnPay.class, new Intent().putExtra("data", rec));
		// The final pay is the price less the deposit already paid: 32.79 − 4.0 = 28.79.
		waitFor(() -> text(pay, R.id.actual_pay_money).equals("28.79元"));
		click(pay, R.id.use_voucher);
		Voucher v = next(pay, Voucher.class);
		ListView tickets = pullList(v, R.id.lv_voucher);
		waitFor(() -> items(tickets) == 10);
		// Position 10 is the tenth ticket, index 9.
		tickets.performItemClick(null, 10, 0); // 同利肉燕5元代金券
		click(v, R.id.v_confirm);
		ReflectionHelpers.callInstanceMethod(pay, "onResume");
		// The 5-yuan ticket gives 28.79 − 5 = 23.79.
		assertEquals("23.79元", text(pay, R.id.actual_pay_money));
		click(pay, R.id.pay);
		enterPayPassword(pay, null);
		waitFor(() -> "交易成功".equals(ShadowToast.getTextOfLatestToast()));
		// 500 − 23.79 = 476.21, and pay record 101 moves to status 10.
		assertEquals(476.21, (Double) row("user", 1).get("coin"), 0.001);
		assertEquals(10L, ((Number) row("payRecords", 101).get("status")).longValue());
	}

	@Test
	public void reviewWithPhotoShowsOnProductComment() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card for the photo
		// Registers MediaScanner under the media store authority so the screen's media requests
		// have a provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Comment c = start(Comment.class, new Intent().putExtra("payRecordId", 102));
		((com.lanreno.dd.view.MyRatingBar) c.findViewById(R.id.ratingbar)).setScore(4);
		((EditText) c.findViewById(R.id.et_comment)).setText("鱼丸Q弹");
		click(c, R.id.pic1);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_one).performClick(); // take a photo
		// The camera request names, in EXTRA_OUTPUT, the file it expects the photo in.
		Intent take = shadowOf(c).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40 × 30 PNG is written to that file before the result comes back, so the screen
			// finds a real image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult hands the result to the screen's onActivityResult for the request it
		// started.
		shadowOf(c).receiveResult(take, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, c.findViewById(R.id.delete1).getVisibility());
		click(c, R.id.btn_comment);
		waitFor(c::isFinishing);
		assertTrue(Boolean.TRUE.equals(row("payRecords", 102).get("isComment")));

		ProductComment pc = start(ProductComment.class, new Intent().putExtra("type", 0).putExtra("typeId", 6));
		ListView l = pullList(pc, R.id.list_view);
		waitFor(() -> text(pc, R.id.tv_comment_num).equals("2人评价") && items(l) == 2);
		// The new 4-star review averages to 4.5 with the other, so the other is 5: (4 + 5) / 2.
		assertEquals("4.5", text(pc, R.id.tv_avgrage_rate));
		assertEquals("1人", text(pc, R.id.tv_four_star_comment_num));
		Object image = StubServer.store().find("comments", "commentContent", "鱼丸Q弹").get("image1");
		// The server kept the photo under its upload path.
		assertTrue(image.toString().startsWith("/diandian2/upload/"));
	}

	@Test
	public void reviewPhotoRetakenCancelledOrTakenWhileTheAppWasKilled() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent i = new Intent(app(), Comment.class).putExtra("payRecordId", 102);
		// setup() runs the activity through create, start and resume.
		ActivityController<Comment> first = Robolectric.buildActivity(Comment.class, i).setup();
		IntentForResult take = takePhoto(first.get(), R.id.pic1);
		Bundle state = new Bundle();
		first.pause().stop().saveInstanceState(state).destroy(); // the system ends the app while the camera is open
		// setup(state) builds a fresh instance restored from the saved bundle.
		Comment c = Robolectric.buildActivity(Comment.class, i).setup(state).get();
		// The photo goes to the path the first instance requested, which is where the camera would
		// write.
		try (FileOutputStream out = new FileOutputStream(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The new instance never started that request, so the result goes straight to
		// onActivityResult with the saved request code.
		ReflectionHelpers.callInstanceMethod(c, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, take.requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
		assertEquals(View.VISIBLE, c.findViewById(R.id.delete1).getVisibility());
		shadowOf(c).receiveResult(takePhoto(c, R.id.pic1).intent, Activity.RESULT_CANCELED, null); // a retake, cancelled
		shadowOf(c).receiveResult(takePhoto(c, R.id.pic2).intent, Activity.RESULT_CANCELED, null); // slot 2 stays empty
		((EditText) c.findViewById(R.id.et_comment)).setText("鱼丸Q弹");
		click(c, R.id.btn_comment);
		waitFor(c::isFinishing);
		Map<String, Object> sent = StubServer.store().find("comments", "commentContent", "鱼丸Q弹");
		// The first slot's photo is sent, and no second image is.
		assertTrue(sent.get("image1") != null && !sent.containsKey("image2"));
	}

	// ---- helpers

	/** Loads a list's second page, then comes back to its screen as from a detail: the first page again. */
	private static void nextPageThenBack(Activity a, PullToRefreshListView list, int all) {
		// The first page holds 10 items.
		ListView lv = list.getRefreshableView();
		waitFor(() -> items(lv) == 10);
		toEnd(list); // the second page
		waitFor(() -> items(lv) == all);
		// onResume is called by reflection, as on returning from a detail screen, and the list
		// goes back to its first 10.
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		waitFor(() -> items(lv) == 10);
	}

	/** Taps a photo slot of the review and chooses to take a photo: the camera request it started. */
	private static IntentForResult takePhoto(Comment c, int slot) {
		click(c, slot);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_one).performClick();
		// The request is taken off the queue, so a second call sees only the next camera start.
		IntentForResult take = shadowOf(c).getNextStartedActivityForResult();
		assertNotNull("no camera started", take);
		return take;
	}

	/**
	 * Returns the ListView inside a PullToRefreshListView, whose positions and counts the tests
	 * use.
	 */
	private static ListView pullList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}


	/**
	 * Returns the stub's own row map, so the tests' put and remove calls, and the table's remove
	 * of this map, change what the server answers.
	 */
	private static Map<String, Object> row(String table, long id) {
		return StubServer.store().find(table, "id", id);
	}


	private static android.widget.Adapter list(Activity a, int id) {
		// Until a list has an adapter, an empty ArrayAdapter stands in, so polls on getCount()
		// read 0 instead of throwing.
		android.widget.Adapter ad = ((ListView) a.findViewById(id)).getAdapter();
		return ad != null ? ad : new android.widget.ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0);
	}

	/** Row i of a store's goods list or of the order's goods list, as shown. */
	private static View goodsRow(Activity a, int i) {
		// Order screens list goods in el_order and store screens in el_goods.
		ListView lv = (ListView) a.findViewById(a instanceof ConfirmOrder ? R.id.el_order : R.id.el_goods);
		// getChildAt counts only laid-out rows, so the wait lasts until row i has been drawn.
		waitFor(() -> lv.getChildCount() > i);
		return lv.getChildAt(i);
	}


}
