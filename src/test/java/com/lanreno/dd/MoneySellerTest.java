/*
 * Drives the app's money and seller screens end to end under Robolectric against an in-process
 * stub server, checking both the widgets and the server's stored rows. Each test logs a user in,
 * starts or chains activities, types into fields, clicks, and polls with waitFor until
 * asynchronous server replies reach the UI. Balances are then read straight from StubServer
 * tables, so every assertion compares before and after values of the seeded data. Results of
 * activities started for a result never travel between activities here, so tests hand them back
 * with receiveResult. Private helpers cover reflection into private fields, dialog lookup, and QR
 * frames fed to a fake camera.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.activity.*;
import com.lanreno.dd.cache.ScanRsultCache;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Issue 6: recharge, points, coins, withdraw, records, face-to-face pay, stores, verifying, QR scanning. */
public class MoneySellerTest extends AppTestBase {
	private static final String BUYER = PHONE, FRIEND = "13800000002", SELLER = "13800000003";

	/**
	 * The buyer starts with 500 coins, so the card recharge adds 100 to reach 600. The online
	 * attempt is never paid and leaves the balance unchanged.
	 */
	@Test
	public void rechargeByCardOnlineAndRecord() {
		login();
		Recharge r = start(Recharge.class);
		click(r, R.id.recharge_by_card);
		RechargeByCard card = next(r, RechargeByCard.class);
		type(card, R.id.et_num, "880000000001");
		type(card, R.id.et_pwd, "123456");
		tap(card, R.id.pay);
		// The card request is asynchronous, so the test waits for the success toast before reading
		// the server balance.
		waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(600.0, user(1).get("coin"));
		click(r, R.id.recharge_online);
		RechargeOnline online = next(r, RechargeOnline.class);
		type(online, R.id.et_money, "50");
		click(online, R.id.pay);
		waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("未支付，充值未完成"));
		// 600 still holds after the online order, so an unpaid order credits nothing.
		assertEquals(600.0, user(1).get("coin")); // billing: unpaid
		click(r, R.id.recharge_record);
		RechargeRecord rec = next(r, RechargeRecord.class);
		ListView lv = rec.findViewById(R.id.list_view);
		// The record list loads asynchronously and is expected to hold three rows; row 0 is the
		// unpaid online order just created.
		waitFor(() -> rowCount(lv) == 3);
		assertEquals("未支付", ((TextView) row(lv, 0).findViewById(R.id.status)).getText().toString());
		assertEquals("100.0元", ((TextView) row(lv, 1).findViewById(R.id.money)).getText().toString());
	}

	/**
	 * Each case is {card number, password, expected toast}. A wrong password and a malformed
	 * number give the same refusal.
	 */
	@Test
	public void usedExpiredOrUnknownCardsAreRefused() {
		login();
		RechargeByCard card = start(RechargeByCard.class);
		String[][] cases = { { "880000000002", "123456", "该充值卡已经被使用过" }, { "880000000003", "123456", "充值卡过期" },
				{ "880000000001", "654321", "充值卡无效" }, { "123", "123456", "充值卡无效" } };
		for (String[] c : cases) {
			type(card, R.id.et_num, c[0]);
			type(card, R.id.et_pwd, c[1]);
				tap(card, R.id.pay);
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// The balance stays at the seeded 500, so none of the refused cards credited anything.
		assertEquals(500.0, user(1).get("coin"));
	}

	/**
	 * Points cost one coin each here: 100 points show a price of 100.0 and move the balance from
	 * 500 to 400 coins and from 1200 to 1300 points.
	 */
	@Test
	public void buyPointsBehindThePayPassword() {
		login();
		BuyPoints b = start(BuyPoints.class);
		assertEquals("500.0元", text(b, R.id.balance));
		type(b, R.id.buy_num, "100");
		assertEquals("100.0元", text(b, R.id.money));
		tap(b, R.id.pay);
		enterPayPassword(b, null);
		waitFor(b::isFinishing);
		assertEquals(400.0, user(1).get("coin"));
		assertEquals(1300.0, user(1).get("integral"));
		// Built through a controller rather than start, so the test can later drive pause and
		// resume to simulate returning to the screen.
		ActivityController<BuyPointsRecord> rc = Robolectric.buildActivity(BuyPointsRecord.class).setup();
		ListView lv = list(rc.get(), R.id.list_view);
		waitFor(() -> rowCount(lv) == 2);
		assertEquals("100.0积分", ((TextView) row(lv, 0).findViewById(R.id.mark_num)).getText().toString());
		for (int i = 0; i < 10; i++) // two pages: a return shows the first again, and pages on
			StubServer.store().table("buyPoints").add(new HashMap<>(Map.of("id", 10 + i, "userId", 1, "integral", 1.0, "coin", 1.0)));
		// With 12 rows stored and ten per page, resuming reloads only the first page, toEnd
		// fetches the remaining 2, and a further resume drops back to 10.
		rc.pause().resume();
		waitFor(() -> rowCount(lv) == 10);
		toEnd(rc.get().findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 12);
		rc.pause().resume();
		waitFor(() -> rowCount(lv) == 10);
	}

	/**
	 * Giving 50 coins also costs 0.5 points (1% of the amount): 1200 - 0.5 = 1199.5. The friend's
	 * balance goes from 0 to 50.
	 */
	@Test
	public void giveCoinsToAFriendAndSeeBothRecords() {
		login();
		PresentDDCoin p = start(PresentDDCoin.class);
		enterPhones(p, FRIEND, FRIEND);
		// The recipient panel appears only after both phone fields match and the lookup returns.
		waitFor(() -> p.findViewById(R.id.user_info).getVisibility() == View.VISIBLE);
		assertEquals("陈美玲", text(p, R.id.user_name));
		type(p, R.id.et_coin_num, "50");
		// The point cost is recomputed as the amount is typed, before anything is sent.
		assertEquals("0.5积分", text(p, R.id.minus_mark));
		type(p, R.id.et_message, "请你喝茶");
		tap(p, R.id.ok);
		enterPayPassword(p, null);
		waitFor(p::isFinishing);
		assertEquals(450.0, user(1).get("coin"));
		assertEquals(1199.5, user(1).get("integral"));
		assertEquals(50.0, user(2).get("coin"));

		GiveReceiveRecord mine = start(GiveReceiveRecord.class);
		// The given-records list is reached through the pager's parent, which holds the
		// pull-to-refresh widget; getRefreshableView returns the inner ListView that rowCount and
		// row work on.
		ListView given = ((PullToRefreshListView) ((View) mine.findViewById(R.id.vPager).getParent())
				.findViewById(R.id.list_view_give)).getRefreshableView();
		waitFor(() -> rowCount(given) == 1);
		given.performItemClick(row(given, 0), 1, 0);
		// Clicking a record opens a dialog that shows the message sent with the coins.
		assertTrue(dialogText().contains("留言:请你喝茶"));
		clickText("再次赠送");
		// The give-again button restarts the gift screen with the friend's phone prefilled.
		Intent again = shadowOf(mine).getNextStartedActivity();
		assertEquals(FRIEND, again.getStringExtra("phoneNum"));

		// The friend sees the same transfer in the received tab, attributed to the giver.
		loginAs(FRIEND);
		GiveReceiveRecord theirs = start(GiveReceiveRecord.class);
		ListView got = ((PullToRefreshListView) theirs.findViewById(R.id.vPager).getRootView()
				.findViewById(R.id.list_view_receive)).getRefreshableView();
		waitFor(() -> rowCount(got) == 1);
		assertEquals("林晓东", ((TextView) row(got, 0).findViewById(R.id.name)).getText().toString());
	}

	/**
	 * Client checks come first and fire without a server call. A zero amount passes them, so the
	 * server's refusal for it is awaited after the pay password. An unregistered phone is caught
	 * only by the server.
	 */
	@Test
	public void giveCoinsChecks() {
		login();
		PresentDDCoin p = start(PresentDDCoin.class);
		enterPhones(p, FRIEND, "13800000009");
		// The mismatch toast appears as soon as the second phone is typed; no tap is needed.
		assertEquals("两次输入的手机号不一样", ShadowToast.getTextOfLatestToast());
		type(p, R.id.et_phone_num2, FRIEND);
		// 600 exceeds the 500-coin balance, so the client refuses before asking for the pay
		// password.
		type(p, R.id.et_coin_num, "600");
		tap(p, R.id.ok);
		assertEquals("您目前无法赠送这么多点币数", ShadowToast.getTextOfLatestToast());
		// Both the server row and the cached user are changed, because the client checks the
		// cached value and the server checks its own. 0.1 points is below the 0.5 that 50 coins
		// need.
		user(1).put("integral", 0.1);
		UserCache.getInstance(p).mUser.integral = 0.1;
		type(p, R.id.et_coin_num, "50");
		tap(p, R.id.ok);
		assertEquals("积分不足，无法赠送", ShadowToast.getTextOfLatestToast());
		type(p, R.id.et_coin_num, "."); // a lone decimal point: no coins
		assertEquals("0.0积分", text(p, R.id.minus_mark));
		tap(p, R.id.ok);
		enterPayPassword(p, null);
		// Here the refusal comes from the server, which treats zero coins as an amount it cannot
		// give.
		waitFor(() -> "您目前无法赠送这么多点币数".equals(ShadowToast.getTextOfLatestToast()));
		// the server checks too: a phone nobody has
		user(1).put("integral", 10.0);
		UserCache.getInstance(p).mUser.integral = 10.0;
		type(p, R.id.et_phone_num, "13900000000");
		type(p, R.id.et_phone_num2, "13900000000");
		tap(p, R.id.ok);
		enterPayPassword(p, null);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// No refused attempt moved any coins.
		assertEquals(500.0, user(1).get("coin"));
	}

	/**
	 * With no withdraw account stored, WithdrawCash prompts at once. Its fill-in button starts
	 * AddWithdrawMethod for a result, which the test runs with the same intent and then returns by
	 * hand.
	 */
	@Test
	public void withdrawToANewAlipayAccount() {
		login();
		WithdrawCash w = start(WithdrawCash.class);
		waitFor(() -> dialogText().contains("您还没有提现账号"));
		clickText("填写");
		Intent req = shadowOf(w).getNextStartedActivityForResult().intent;
		AddWithdrawMethod add = start(AddWithdrawMethod.class, req);
		type(add, R.id.et_alipay_card, "lin@example.com");
		type(add, R.id.et_alipay_user, "林晓东");
		click(add, R.id.save);
		waitFor(add::isFinishing);
		// Robolectric does not deliver results between activities, so the add screen's result
		// intent is passed back to WithdrawCash manually.
		shadowOf(w).receiveResult(req, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> text(w, R.id.alipay_account).equals("lin@example.com"));
		// Only the newly added account exists, so the bank-card option stays disabled.
		assertTrue(!w.findViewById(R.id.cb_use_bankcard).isEnabled());
		click(w, R.id.alipay_parent);
		type(w, R.id.et_money, "120");
		click(w, R.id.btn_withdraw);
		enterPayPassword(w, null);
		waitFor(() -> "提交成功，我们会在三个工作日内处理".equals(ShadowToast.getTextOfLatestToast()));
		// 500 - 120 = 380; the amount is deducted as soon as the request is submitted.
		assertEquals(380.0, user(1).get("coin"));
		WithdrawRecord rec = next(w, WithdrawRecord.class);
		ListView lv = list(rec, R.id.lv_record);
		waitFor(() -> rowCount(lv) == 1);
		View item = row(lv, 0);
		assertEquals("支付宝", ((TextView) item.findViewById(R.id.withdraw_method)).getText().toString());
		assertEquals("120.0", ((TextView) item.findViewById(R.id.money)).getText().toString());
	}

	/**
	 * Cancelling the add screen and then resuming WithdrawCash must not raise the missing-account
	 * prompt a second time.
	 */
	@Test
	public void backingOutOfAddingAWithdrawAccountIsNotAskedAgain() {
		login();
		ActivityController<WithdrawCash> wc = Robolectric.buildActivity(WithdrawCash.class).setup();
		waitFor(() -> dialogText().contains("您还没有提现账号"));
		clickText("填写");
		Intent req = shadowOf(wc.get()).getNextStartedActivityForResult().intent;
		shadowOf(wc.get()).receiveResult(req, Activity.RESULT_CANCELED, null); // back from the add screen
		wc.pause().resume();
		settle();
		// settle lets pending work run first, so a dialog shown on resume would be caught.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Covers filtering the buyer's records by deal type, the goods inside a group-buy record,
	 * paging of a filter, and detail screens for pickup and shipped orders.
	 */
	@Test
	public void consumptionRecordsFilteredAndTheirDetail() {
		login();
		ConsumptionRecord c = start(ConsumptionRecord.class);
		ListView lv = list(c, R.id.list_view);
		// Eight records are seeded for the buyer.
		waitFor(() -> rowCount(lv) == 8);
		click(c, R.id.tv_type);
		// The radio group is a private field of the filter pop-up, reached by reflection; checking
		// a button applies the filter.
		group(c, "dealTypeRadioGroup").check(R.id.group_buy_order);
		waitFor(() -> rowCount(lv) == 2);
		View groupOn = row(lv, 0);
		ListView goods = groupOn.findViewById(R.id.dr_goods);
		// The goods are a nested ListView inside the row, so the test asks that list's adapter for
		// its view directly.
		assertEquals("佛跳墙(位)", ((TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.item_goods_line1)).getText().toString());
		goods.getAdapter().getView(0, null, goods).performClick();
		assertEquals(6, shadowOf(c).getNextStartedActivity().getIntExtra("id", -1)); // the group-buy, not 0
		groupOn.performClick();
		ConsumptionRecordDetail d = next(c, ConsumptionRecordDetail.class);
		// This group-buy record has its deposit paid, so the action button offers to pay the
		// balance, which opens GroupOnPay.
		waitFor(() -> statusText(d).equals("定金支付完成"));
		button(d, R.id.right_btn2, "支付尾款").performClick();
		assertEquals(GroupOnPay.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		facePays(12); // a filter of more than a page, after one that ended: it pages on
		group(c, "dealTypeRadioGroup").findViewById(R.id.pay_in_face).performClick();
		// Twelve face-to-face deals exist, so the filter shows a first page of 10, and toEnd loads
		// the last 2.
		waitFor(() -> rowCount(lv) == 10);
		toEnd(c.findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 12);

		// Record 205 is not yet shipped; its pickup code is drawn as a QR bitmap in the
		// special-goods row.
		ConsumptionRecordDetail pickup = start(ConsumptionRecordDetail.class, new Intent().putExtra("recordId", 205));
		waitFor(() -> statusText(pickup).equals("未发货"));
		ImageView qr = pickup.findViewById(R.id.dr_special_goods_number).findViewById(R.id.right_barcode);
		assertTrue(qr.getDrawable() instanceof BitmapDrawable); // the pickup code as QR
		ConsumptionRecordDetail sent = start(ConsumptionRecordDetail.class, new Intent().putExtra("recordId", 202));
		waitFor(() -> statusText(sent).equals("已发货"));
		// The button label is asserted before the click, so a wrong action for the status fails
		// here. Confirming receipt asks for a note through the input dialog.
		button(sent, R.id.right_btn1, "确认收货").performClick();
		inputDialog("很好吃");
		waitFor(() -> statusText(sent).equals("确认收货"));
		// Once receipt is confirmed, commenting is enabled, and the comment screen gets the record
		// id as payRecordId.
		assertTrue(sent.findViewById(R.id.comment).isEnabled());
		click(sent, R.id.comment);
		assertEquals(202, shadowOf(sent).getNextStartedActivity().getIntExtra("payRecordId", -1));
	}

	/**
	 * The buyer's actions change the status the store sees, the store's answers change what the
	 * buyer sees, and a stale status is refused by the server.
	 */
	@Test
	public void buyerAndStoreStatusActions() {
		login();
		ConsumptionRecordDetail d = start(ConsumptionRecordDetail.class, new Intent().putExtra("recordId", 201));
		waitFor(() -> statusText(d).equals("未发货"));
		button(d, R.id.right_btn2, "提醒发货").performClick();
		waitFor(() -> "已通知商家发货".equals(ShadowToast.getTextOfLatestToast()));
		// The reminder sets isSendAlert on the server record.
		assertEquals(1, record(201).get("isSendAlert"));
		button(d, R.id.right_btn1, "申请取消").performClick();
		inputDialog("不想要了");
		waitFor(() -> statusText(d).equals("申请取消"));

		loginAs(SELLER);
		StoreTransactionRecordDetail s = start(StoreTransactionRecordDetail.class, new Intent().putExtra("recordId", 201));
		// The store's detail screen labels the buyer's cancel request differently from the buyer's
		// own screen.
		waitFor(() -> statusText(s).equals("用户申请取消"));
		button(s, R.id.right_btn2, "同意取消").performClick();
		inputDialog("好的");
		waitFor(() -> statusText(s).equals("订单取消"));
		assertEquals(1276.0, user(1).get("coin")); // paid back
		StoreTransactionRecordDetail ret = start(StoreTransactionRecordDetail.class, new Intent().putExtra("recordId", 206));
		waitFor(() -> statusText(ret).equals("用户申请退货"));
		button(ret, R.id.right_btn2, "不同意退货").performClick();
		inputDialog("已食用");
		// Refusing a return sends record 206 back to shipped and adds the store's note, prefixed
		// with its action, to the message list.
		waitFor(() -> statusText(ret).equals("已发货"));
		assertTrue(messages(ret).contains("商家(不同意退货):已食用"));

		// the buyer then sees it, and may not skip a step
		loginAs(BUYER);
		ConsumptionRecordDetail mine = start(ConsumptionRecordDetail.class, new Intent().putExtra("recordId", 206));
		waitFor(() -> statusText(mine).equals("已发货"));
		// The server row is changed behind the buyer's screen, which still shows shipped, so the
		// confirm that follows is rejected as out of date.
		record(206).put("status", 1); // changed by the store meanwhile
		button(mine, R.id.right_btn1, "确认收货").performClick();
		inputDialog("");
		waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The seller creates a 100-coin deal with an 11-character number and a QR code. The buyer
	 * looks it up by that number, applies a 20-coin voucher and pays 80, so the buyer goes from
	 * 500 to 420 and the seller from 1000 to 1080.
	 */
	@Test
	public void faceToFacePayCreatedBySellerPaidByBuyer() {
		loginAs(SELLER);
		// Stores which store user 3 has switched to (store 1), so store screens open without
		// asking for a choice.
		SharedPreUtil.setSwitchedStore(RuntimeEnvironment.getApplication(), 3, 1);
		StoreTransactionRecord t = start(StoreTransactionRecord.class);
		click(t, R.id.create);
		CreateFaceToFacePay create = next(t, CreateFaceToFacePay.class);
		type(create, R.id.deal_money_input, "100");
		type(create, R.id.deal_comments, "两份佛跳墙");
		click(create, R.id.create);
		waitFor(() -> create.findViewById(R.id.deal_qr_code).getVisibility() == View.VISIBLE);
		String number = text(create, R.id.deal_number);
		assertEquals(11, number.length());
		assertTrue(((ImageView) create.findViewById(R.id.deal_qr_code)).getDrawable() instanceof BitmapDrawable);

		loginAs(BUYER);
		ActivityController<FaceToFacePay> pc = Robolectric.buildActivity(FaceToFacePay.class).setup();
		FaceToFacePay pay = pc.get();
		// Typing the number triggers the lookup that fills in the store name and the comment.
		type(pay, R.id.deal_number_input, number);
		waitFor(() -> text(pay, R.id.store_name).equals("聚春园大酒店"));
		assertEquals("两份佛跳墙", text(pay, R.id.commnets));
		click(pay, R.id.use_voucher);
		Voucher v = next(pay, Voucher.class);
		ListView tickets = ((PullToRefreshListView) v.findViewById(R.id.lv_voucher)).getRefreshableView();
		waitFor(() -> rowCount(tickets) > 1);
		tickets.performItemClick(null, 1, 0); // 聚春园20元代金券
		click(v, R.id.v_confirm);
		// The voucher choice is applied when FaceToFacePay resumes, so pause and resume stand in
		// for returning from Voucher.
		pc.pause().resume();
		assertEquals("80.0元", text(pay, R.id.face_to_face_pay_money));
		click(pay, R.id.pay);
		enterPayPassword(pay, null);
		waitFor(() -> "交易成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(420.0, user(1).get("coin"));
		assertEquals(1080.0, user(3).get("coin"));
		Map<String, Object> deal = StubServer.store().find("payRecords", "dealNumber", number);
		// The paid deal ends with status 5, the same value facePays uses for its seeded paid
		// deals.
		assertEquals(5L, ((Number) deal.get("status")).longValue());
		ConsumptionRecord mine = start(ConsumptionRecord.class);
		// Nine rows: the eight seeded records plus this deal, listed first.
		waitFor(() -> rowCount(list(mine, R.id.list_view)) == 9);
		assertEquals("当面支付", ((TextView) row(list(mine, R.id.list_view), 0).findViewById(R.id.dr_deal_type)).getText().toString()
				.replace("交易类型：", ""));
	}

	/**
	 * Fills every field of the shop form. The type and location come back as activity results, and
	 * the ID photo is a real PNG written where the camera intent asks. Saving creates the store
	 * row and raises the user's type to 2 on the server and in UserCache.
	 */
	@Test
	public void setUpAShop() throws Exception {
		login();
		SetUpShop s = start(SetUpShop.class);
		type(s, R.id.et_shop_name, "林记鱼丸");
		s.findViewById(R.id.tv_shop_type).performClick();
		Intent typeReq = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(ClassificationMain.class.getName(), typeReq.getComponent().getClassName());
		// The type screen's result carries id 11, which is stored as the store's type.
		shadowOf(s).receiveResult(typeReq, Activity.RESULT_OK, new Intent().putExtra("id", 11).putExtra("type", "闽菜"));
		type(s, R.id.et_shop_phone, "0591-88888888");
		type(s, R.id.et_shop_address, "福州市鼓楼区杨桥路1号");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.08);
		here.setLongitude(119.29);
		here.setTime(System.currentTimeMillis());
		// LongLatChooser uses the last known GPS fix and finishes at once. The form shows
		// longitude first, then latitude.
		shadowOf((LocationManager) s.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		s.findViewById(R.id.ll_latlong).performClick();
		Intent llReq = shadowOf(s).getNextStartedActivityForResult().intent;
		LongLatChooser ll = start(LongLatChooser.class, llReq);
		waitFor(ll::isFinishing);
		shadowOf(s).receiveResult(llReq, shadowOf(ll).getResultCode(), shadowOf(ll).getResultIntent());
		assertEquals("119.29,26.08", text(s, R.id.tv_shop_longitude_latitude));
		type(s, R.id.et_shop_intor, "手打鱼丸");
		type(s, R.id.et_shop_score_back, "2.5");
		// Mounted external storage and a MediaStore provider are set up before taking the photo,
		// since the capture path uses both.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(s, R.id.img_card_id);
		clickText(s.getString(R.string.tack_pic));
		Intent take = shadowOf(s).getNextStartedActivityForResult().intent;
		// The capture intent names its output file; the test writes a 40x30 PNG there before
		// reporting RESULT_OK, so the form finds an image.
		File photo = new File(((android.net.Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(s).receiveResult(take, Activity.RESULT_OK, null);
		s.findViewById(R.id.btn_sure).performClick();
		waitFor(s::isFinishing);
		Map<String, Object> store = StubServer.store().find("store", "name", "林记鱼丸");
		assertEquals(26.08, store.get("latitude"));
		assertEquals(2.5, store.get("integralValue"));
		assertEquals(11L, ((Number) store.get("type")).longValue());
		assertEquals(2L, ((Number) user(1).get("type")).longValue());
		assertEquals(2, UserCache.getInstance(s).mUser.type);
	}

	/**
	 * StoreManagement asks for a store choice as soon as it starts. Choosing the second store
	 * saves store 1 for user 3 and loads its counts and balance. Each tile then opens its own
	 * screen, with the authorize tile passing the store id.
	 */
	@Test
	public void storeManagementSwitchesTheStoreAndOpensTheTiles() {
		loginAs(SELLER);
		StoreManagement m = start(StoreManagement.class);
		// The store choice is started for a result asynchronously, so the test polls until the
		// request is recorded.
		Intent sw = waitForResultRequest(m);
		SwitchStore ss = start(SwitchStore.class, sw);
		ListView stores = ss.findViewById(R.id.lv_record);
		waitFor(() -> rowCount(stores) == 2);
		stores.performItemClick(row(stores, 1), 1, 0); // 聚春园大酒店
		shadowOf(m).receiveResult(sw, shadowOf(ss).getResultCode(), shadowOf(ss).getResultIntent());
		assertEquals(1, SharedPreUtil.getSwitchedStore(m, 3));
		// Both counters load separately, so the test waits until both show.
		waitFor(() -> text(m, R.id.number).equals("3条未确认") && text(m, R.id.authorized_number).equals("0人"));
		assertEquals("聚春园大酒店", text(m, R.id.shop_name));
		assertEquals("1000.0元", text(m, R.id.money));
		click(m, R.id.verify);
		VerifySelector vs = next(m, VerifySelector.class);
		click(vs, R.id.see_prize_in_this_store);
		PrizeInThisStore prizes = next(vs, PrizeInThisStore.class);
		ListView lv = prizes.findViewById(R.id.lv_record);
		// The prize list has no pull-to-refresh wrapper; a non-null adapter marks the end of
		// loading.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("聚春园50元代金券", ((TextView) row(lv, 0).findViewById(R.id.title)).getText().toString());
		click(m, R.id.transaction);
		assertEquals(StoreTransactionRecord.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		click(m, R.id.authorize);
		assertEquals(1, shadowOf(m).getNextStartedActivity().getIntExtra("storeId", -1));
	}

	/**
	 * Cancelling the store choice finishes the screen that asked for it. For
	 * StoreTransactionRecord, with no store saved, the choice is started from setup, and resuming
	 * afterwards finishes it.
	 */
	@Test
	public void backingOutOfTheStoreChoiceLeavesTheScreenThatAskedForIt() {
		loginAs(SELLER);
		StoreManagement m = start(StoreManagement.class);
		Intent sw = waitForResultRequest(m);
		shadowOf(m).receiveResult(sw, Activity.RESULT_CANCELED, null);
		assertTrue(m.isFinishing()); // not resumed, so the choice is not asked again
		ActivityController<StoreTransactionRecord> tc = Robolectric.buildActivity(StoreTransactionRecord.class).setup();
		assertEquals(SwitchStore.class.getName(), shadowOf(tc.get()).getNextStartedActivity().getComponent().getClassName());
		tc.pause().resume(); // back from the store choice
		assertTrue(tc.get().isFinishing());
	}

	/**
	 * The store starts with six records. The return filter leaves one, and a search for a phone
	 * with no deals leaves none. After the search closes, the all filter pages 10 and then 18 (6 +
	 * 12). The first row shows the time of the added deals with a two-digit year.
	 */
	@Test
	public void storeTransactionRecordsFilteredSearchedScannedAndShipped() {
		loginAs(SELLER);
		SharedPreUtil.setSwitchedStore(RuntimeEnvironment.getApplication(), 3, 1);
		StoreTransactionRecord t = start(StoreTransactionRecord.class);
		ListView lv = list(t, R.id.list_view);
		waitFor(() -> rowCount(lv) == 6);
		click(t, R.id.tv_transaction_status);
		group(t, "dealStatusRadioGroup").check(R.id.order_status_return);
		waitFor(() -> rowCount(lv) == 1);
		click(t, R.id.search);
		type(t, R.id.search_edit, "13800000009");
		click(t, R.id.start_search);
		waitFor(() -> rowCount(lv) == 0);
		click(t, R.id.close_search);
		facePays(12); // a filter of more than a page, after one that ended: it pages on
		group(t, "dealStatusRadioGroup").findViewById(R.id.all).performClick();
		waitFor(() -> rowCount(lv) == 10);
		toEnd(t.findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 18);
		assertEquals("交易时间：26-12-02 15:00:00", ((TextView) row(lv, 0).findViewById(R.id.dr_trans_time)).getText().toString());
		click(t, R.id.scan);
		// The scan button starts capture with scanFor 6.
		assertEquals(6, shadowOf(t).getNextStartedActivity().getIntExtra("scanFor", -1));

		StoreTransactionRecordDetail d = start(StoreTransactionRecordDetail.class, new Intent().putExtra("recordId", 201));
		waitFor(() -> statusText(d).equals("未发货"));
		button(d, R.id.right_btn1, "发货").performClick();
		// The shipping note appears in the buyer's messages, labelled with the store's action.
		inputDialog("顺丰 SF0001");
		waitFor(() -> statusText(d).equals("已发货"));
		loginAs(BUYER);
		ConsumptionRecordDetail mine = start(ConsumptionRecordDetail.class, new Intent().putExtra("recordId", 201));
		waitFor(() -> statusText(mine).equals("已发货"));
		assertTrue(messages(mine).contains("商家(已发货):顺丰 SF0001"));
	}

	/**
	 * Typing a phone looks the user up. Granting sets isGrant to 1, and resuming the list reloads
	 * it to show the grant. Cancelling from the row sets isGrant back to 0 and empties the list.
	 */
	@Test
	public void authorizeAUserAndCancelTheGrant() {
		loginAs(SELLER);
		ActivityController<AuthorizeUserList> lc = Robolectric.buildActivity(AuthorizeUserList.class,
				new Intent().putExtra("storeId", 1)).setup();
		AuthorizeUserList l = lc.get();
		click(l, R.id.authorize);
		Authorization a = next(l, Authorization.class);
		type(a, R.id.authorize_num, FRIEND);
		waitFor(() -> text(a, R.id.user_name).equals("陈美玲"));
		tap(a, R.id.ok);
		waitFor(() -> "用户授权成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1L, ((Number) user(2).get("isGrant")).longValue());
		lc.pause().resume();
		ListView lv = list(l, R.id.list_view);
		waitFor(() -> rowCount(lv) == 1);
		row(lv, 0).findViewById(R.id.cancel_authorize).performClick();
		waitFor(() -> "取消授权成功".equals(ShadowToast.getTextOfLatestToast()) && rowCount(lv) == 0);
		assertEquals(0L, ((Number) user(2).get("isGrant")).longValue());
	}

	/**
	 * A user marked as granted sees the store's records: 6 seeded plus 12 added, paged 10 then 18.
	 * The second toEnd after resuming checks that paging restarts from page one rather than
	 * treating the list as already ended.
	 */
	@Test
	public void aGrantedUserReturnsToTheStoresFirstPage() {
		user(2).put("isGrant", 1);
		loginAs(FRIEND);
		facePays(12);
		ActivityController<StoreTransactionRecord> tc = Robolectric.buildActivity(StoreTransactionRecord.class).setup();
		ListView lv = list(tc.get(), R.id.list_view);
		waitFor(() -> rowCount(lv) == 10);
		toEnd(tc.get().findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 18);
		tc.pause().resume(); // back from a record's detail
		waitFor(() -> rowCount(lv) == 10);
		toEnd(tc.get().findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 18);
	}

	/**
	 * Twelve grants for store 1 are paged 10, then 12. Cancelling the first reloads from page one,
	 * showing 10 of the 11 left; toEnd reaches 11, and resume goes back to 10.
	 */
	@Test
	public void authorizedUsersReloadFromTheFirstPage() {
		loginAs(SELLER);
		for (int i = 0; i < 12; i++) // 陈美玲 first
			StubServer.store().table("storeGrant").add(new HashMap<>(Map.of("storeId", 1, "userId", i == 0 ? 2 : 1, "grantTime", "2026-12-01 10:00:00.0")));
		ActivityController<AuthorizeUserList> lc = Robolectric.buildActivity(AuthorizeUserList.class,
				new Intent().putExtra("storeId", 1)).setup();
		ListView lv = list(lc.get(), R.id.list_view);
		waitFor(() -> rowCount(lv) == 10);
		toEnd(lc.get().findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 12);
		row(lv, 0).findViewById(R.id.cancel_authorize).performClick();
		waitFor(() -> "取消授权成功".equals(ShadowToast.getTextOfLatestToast()) && rowCount(lv) == 10);
		toEnd(lc.get().findViewById(R.id.list_view));
		waitFor(() -> rowCount(lv) == 11);
		lc.pause().resume(); // back from the grant screen
		waitFor(() -> rowCount(lv) == 10);
	}

	@Test
	public void verifyPrizesSpecialGoodsAndSeeTheStoresPrizes() {
		loginAs(SELLER);
		SharedPreUtil.setSwitchedStore(RuntimeEnvironment.getApplication(), 3, 1);
		// A prize code passes once; the same code a second time is refused as already redeemed.
		VerifyPrize vp = start(VerifyPrize.class);
		type(vp, R.id.number, "T000101");
		tap(vp, R.id.verify);
		waitFor(() -> "兑换验证成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(vp, R.id.verify);
		waitFor(() -> "该奖品已经兑换过了".equals(ShadowToast.getTextOfLatestToast()));
		VerifySpecialGoods vs = start(VerifySpecialGoods.class);
		type(vs, R.id.number, "40000203");
		tap(vs, R.id.verify);
		waitFor(() -> "兑换验证成功".equals(ShadowToast.getTextOfLatestToast()));
		// Verifying the special-goods number marks record 203 as confirmed by the store.
		assertEquals(true, record(203).get("storeConfirmed"));
		PrizeInThisStore p = start(PrizeInThisStore.class, new Intent().putExtra("storeId", 1));
		ListView lv = p.findViewById(R.id.lv_record);
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(row(lv, 2), 2, 0); // after the two shake prizes
		PrizeDetailForSeller d = next(p, PrizeDetailForSeller.class);
		advance(0);
		assertEquals("聚春园20元代金券", text(d, R.id.shop_name));
		// The detail shows how many of this prize were issued (3) and how many have been exchanged
		// (1).
		assertEquals("3", text(d, R.id.get_prize_num));
		assertEquals("1", text(d, R.id.exchange_prize_num));
	}

	/**
	 * Feeds QR frames to CaptureActivity. An unknown code is rejected with a toast. The app's own
	 * codes are routed by their type parameter: type 2 opens FaceToFacePay, 3 to 6 open the verify
	 * or recharge screens, and 1 with a storeId opens SellerDetail. When capture is started with
	 * scanFor, it finishes and the scanned number fills the requesting screen instead.
	 */
	@Test
	public void scanRoutesTheAppsOwnCodes() {
		login();
		// the home's scan button: no extras, so it opens the screen that reads the number
		CaptureActivity c = start(CaptureActivity.class);
		feed(c, "http://www.example.com/other");
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
		feed(c, "http://www.app.example:8888/diandian2/user!uploadAppByUserAgent.action?type=2&number=21234567890");
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(FaceToFacePay.class.getName(), i.getComponent().getClassName());
		// The scan's parameters are held in ScanRsultCache under the generateId extra, not in the
		// intent itself; FaceToFacePay reads them from there to prefill the number.
		assertEquals("21234567890", ScanRsultCache.getInstance(i.getStringExtra("generateId")).getParams().get("number").get(0));
		FaceToFacePay f = start(FaceToFacePay.class, i);
		assertEquals("21234567890", text(f, R.id.deal_number_input));
		// Each entry maps a type value to the screen expected; types 4 and 6 both lead to
		// VerifySpecialGoods.
		String[][] routes = { { "3", VerifyPrize.class.getName() }, { "4", VerifySpecialGoods.class.getName() },
				{ "5", RechargeByCard.class.getName() }, { "6", VerifySpecialGoods.class.getName() } };
		for (String[] r : routes) {
			CaptureActivity cr = start(CaptureActivity.class);
			feed(cr, "http://x.example/service/user!uploadAppByUserAgent.action?type=" + r[0] + "&number=1");
			assertEquals(r[1], shadowOf(cr).getNextStartedActivity().getComponent().getClassName());
		}
		CaptureActivity store = start(CaptureActivity.class);
		feed(store, "http://www.storefront.example:8888/diandian2/user!uploadAppByUserAgent.action?type=1&storeId=3");
		i = shadowOf(store).getNextStartedActivity();
		assertEquals(SellerDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("id", -1));

		// started for a screen (an id): the number goes back to it
		ActivityController<RechargeByCard> rc = Robolectric.buildActivity(RechargeByCard.class).setup();
		click(rc.get(), R.id.scan);
		Intent scan = shadowOf(rc.get()).getNextStartedActivity();
		assertEquals(5, scan.getIntExtra("scanFor", -1));
		CaptureActivity forCard = start(CaptureActivity.class, scan);
		feed(forCard, "http://x.example/user!uploadAppByUserAgent.action?type=5&number=880000000001");
		assertTrue(forCard.isFinishing());
		// Resuming RechargeByCard is where the returned number is applied to the card field.
		rc.pause().resume();
		assertEquals("880000000001", text(rc.get(), R.id.et_num));
	}

	// ---- helpers

	private static void loginAs(String phone) {
		// Logging in is asynchronous, so this blocks until the cached user is set. Later server
		// calls act as that user.
		UserCache uc = UserCache.getInstance(RuntimeEnvironment.getApplication());
		uc.login(phone, PASSWORD);
		waitFor(() -> uc.mUser != null);
	}

	private static Map<String, Object> user(long id) {
		// Returns the live stub-server row, so tests both read balances from it and change it in
		// place to set up cases.
		return StubServer.store().find("user", "id", id);
	}

	private static Map<String, Object> record(long id) {
		return StubServer.store().find("payRecords", "id", id);
	}


	/**
	 * Focus is requested first so text watchers and focus-dependent logic run as they would for a
	 * user typing.
	 */
	private static void type(Activity a, int id, String s) {
		EditText e = a.findViewById(id);
		e.requestFocus();
		e.setText(s);
	}

	private static void enterPhones(PresentDDCoin p, String phone, String phone2) {
		type(p, R.id.et_phone_num, phone);
		type(p, R.id.et_phone_num2, phone2);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** n paid face-to-face deals of the buyer at store 1. */
	private static void facePays(int n) {
		// Adds n paid deals (status 5, deal type 3) for user 1 at store 1, with ids from 300 and
		// deal numbers made of "2" and the id; for example, i = 0 gives id 300 and number "2300".
		// All share one time and 10 coins each.
		for (int i = 0; i < n; i++)
			StubServer.store().table("payRecords").add(new HashMap<>(Map.of("id", 300 + i, "userId", 1, "storeId", 1, "dealType", 3,
					"dealNumber", "2" + (300 + i), "time", "2026-12-02 15:00:00", "money", 10.0, "status", 5)));
	}

	/** Rows of a list, without the pull-to-refresh header and footer. */
	/** The rows of a list (plain or pull-to-refresh), without header and footer. */
	private static int rowCount(ListView lv) {
		// A missing adapter counts as zero rows, because lists are empty until their first load.
		// Header and footer views are subtracted so only data rows count.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}


	/**
	 * Detail screens show their status in the right-hand text of the dr_status row.
	 */
	private static String statusText(Activity a) {
		return ((TextView) a.findViewById(R.id.dr_status).findViewById(R.id.right_text)).getText().toString();
	}

	private static View button(Activity a, int id, String label) {
		// The label is asserted before the view is returned, so a test fails at once if the status
		// offers a different action.
		TextView b = a.findViewById(R.id.dr_status).findViewById(id);
		assertEquals(label, b.getText().toString());
		return b;
	}

	private static String messages(Activity a) {
		StringBuilder sb = new StringBuilder();
		// Collects the texts under the message container into one string, so tests can check for a
		// note with contains.
		texts(a.findViewById(R.id.dr_message_container), sb);
		return sb.toString();
	}

	/** The radio group of the filter pop-up (a field of the records screens). */
	private static RadioGroup group(Activity a, String field) {
		// The field name must match the activity's private field exactly, or the lookup fails.
		return ReflectionHelpers.getField(a, field);
	}

	/** Clicks a button the app guards against double clicks (AvoidFrequentClickUtil), as a user a while later. */
	private static void tap(Activity a, int id) {
		// Clearing the stored last-click time lets the guard accept the click even when tests
		// click rapidly.
		ReflectionHelpers.setStaticField(com.lanreno.dd.util.AvoidFrequentClickUtil.class, "sLastClickTime", 0L);
		click(a, id);
	}

	/** Types the note into the order input dialog and confirms it. */
	private static void inputDialog(String note) {
		// The latest dialog must be the order input dialog; dlg_btn_2 is its confirm button.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dlg_edit)).setText(note);
		d.findViewById(R.id.dlg_btn_2).performClick();
	}

	/**
	 * A one-element array carries the intent out of the lambda, because lambdas cannot assign
	 * captured locals. getNextStartedActivityForResult consumes the recorded request, so callers
	 * get it only once.
	 */
	private static Intent waitForResultRequest(Activity a) {
		Intent[] req = new Intent[1];
		waitFor(() -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			req[0] = r == null ? null : r.intent;
			return r != null;
		});
		return req[0];
	}


	private static void clickText(String label) {
		// Searches the latest dialog's whole view tree. The assert names the label when no view
		// carries it.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		assertNotNull(label, v);
		v.performClick();
	}

	/**
	 * Depth-first, in child order; returns the first TextView whose text equals the label exactly,
	 * or null when none does.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null)
					return f;
			}
		return null;
	}


	/** Shows the camera (a device: Robolectric's) a preview frame holding the QR code of text. */
	private static void feed(CaptureActivity c, String text) {
		// CaptureActivity opens its camera when its surface is created; the fake surface never
		// fires that, so its callbacks are run by hand once.
		SurfaceView sv = c.findViewById(R.id.preview_view);
		SurfaceHolder h = sv.getHolder();
		if (ReflectionHelpers.getField(c, "mCamera") == null)
			for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
				cb.surfaceCreated(h);
		Camera cam = ReflectionHelpers.getField(c, "mCamera");
		Camera.Size size = cam.getParameters().getPreviewSize();
		// An NV21-sized preview buffer: width * height bytes of luminance, then half that again of
		// chroma. For a 640x480 preview that is 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte starts light (200); only the luminance bytes are darkened below, which is
		// enough for decoding.
		java.util.Arrays.fill(frame, (byte) 200);
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Dark modules of a 300x300 QR are drawn centred in the luminance plane. For a 640x480
			// preview the offsets are 90 rows and 170 columns. A preview smaller than 300 in
			// either direction would index out of range.
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (m.get(x, y))
						frame[(y + (size.height - 300) / 2) * size.width + x + (size.width - 300) / 2] = 10;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Delivering the frame through the camera shadow starts decoding, and idling the main
		// looper runs the result handling that posts toasts or starts activities.
		shadowOf(cam).invokePreviewCallback(frame);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
