/*
 * Exercises the shake draw, the prize lists and prize detail, the quiz, and the news screens
 * against the stub server, checking both what the screens show and what the server's store holds
 * afterwards. Tests seed or trim the tables of the shared Store ST before starting a screen and
 * read them back after each action. The outcome of a draw is fixed by replacing FunActions.random
 * in draw, and fairDraw restores an ordinary Random after every test. Sensors, media players, the
 * camera, the gallery and dialogs are driven through Robolectric shadows, and helpers read views,
 * dialogs and drawn text back as strings.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.activity.*;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.view.DDGroupBuyProgressView;
import com.lanreno.dd.view.StoreLevelView;
import com.lanreno.dd.view.TimeCountController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.FunActions;
import stubserver.Store;
import stubserver.StubServer;

/** Issue 7: shake, my prizes, the quiz, news flashes; and the views they rest on. */
public class FunNewsTest extends AppTestBase {
	/**
	 * Read and written directly by the tests, both to seed data and to check the server's side
	 * after an action.
	 */
	private static final Store ST = StubServer.store();

	@After
	public void fairDraw() {
		// A fresh Random, so a fixed draw set by one test does not carry into the next.
		FunActions.random = new Random();
	}

	/**
	 * Set by accelerometer and used by shake to deliver events.
	 */
	private SensorManager sm;
	private Sensor acc;

	/** A device with an accelerometer, whose shake sounds last soundMs. */
	private void accelerometer(int soundMs) {
		// Every MediaPlayer data source reports soundMs as its duration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(soundMs, 0));
		sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
	}

	/**
	 * Delivers one accelerometer reading to the registered listeners; each call passes its own
	 * timestamp.
	 */
	private void shake(float x, float y, float z, long timestamp) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { x, y, z }).setTimestamp(timestamp).build());
	}

	@Test
	public void shakeWinsAPrizeThatShowsPagedInMyPrizesThenWinsNothingAndShares() throws Exception {
		login();
		// A 10-second sound keeps the stop player in STARTED when the test checks it.
		accelerometer(10000);
		draw(0.05); // within the first prize's rate
		Shake a = start(Shake.class);
		// Waits for both the prize list in the dialog and the remaining-draws text.
		waitFor(() -> dialog().findViewById(R.id.shake_dlg_list) != null && !text(a, R.id.shake_times).isEmpty());
		assertEquals(4, ((ListView) dialog().findViewById(R.id.shake_dlg_list)).getAdapter().getCount());
		assertEquals("今天还可以摇3次", text(a, R.id.shake_times));
		assertEquals("每次消耗20.0积分，您当前有1200.0积分", text(a, R.id.shake_tip));
		ViewFlipper winners = (ViewFlipper) a.findViewById(R.id.post_winner_flipper);
		waitFor(() -> winners.getChildCount() > 0);
		assertEquals("恭喜138****0002在[摇一摇]活动中摇中[永辉超市50元代金券]", ((TextView) winners.getChildAt(0)).getText());

		dialog().findViewById(R.id.shake_dlg_button).performClick(); // 开始摇奖
		shake(25f, 0f, 9.8f, 1);
		// A hand animation shows that this reading counted as a shake.
		assertNotNull(a.findViewById(R.id.img_hand).getAnimation());
		waitFor(() -> dialog().findViewById(R.id.shake_dlg_result_win).getVisibility() == View.VISIBLE);
		assertEquals("聚春园50元代金券", text(dialog(), R.id.shake_dlg_result_win_good_name));
		assertEquals("50.0元", text(dialog(), R.id.shake_dlg_result_win_good_value));
		MediaPlayer stop = (MediaPlayer) field(a, "playerStop");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(stop).getState());
		// One draw costs 20 points, as the tip says: 1200 − 20 = 1180.
		assertEquals(1180.0, num(user(1), "integral"), 0);

		dialog().findViewById(R.id.shake_dlg_button).performClick(); // 再摇一次
		waitFor(() -> text(a, R.id.shake_times).equals("今天还可以摇2次"));
		// 0.99 gives a draw that wins nothing.
		draw(0.99);
		shake(0f, 30f, 0f, 2);
		waitFor(() -> dialog().findViewById(R.id.shake_dlg_result_nothing) != null // not the progress dialog
				&& dialog().findViewById(R.id.shake_dlg_result_nothing).getVisibility() == View.VISIBLE);
		// The second draw costs another 20 points: 1180 − 20 = 1160.
		assertEquals(1160.0, num(user(1), "integral"), 0);

		click(a, R.id.shake_share);
		dialog().findViewById(R.id.menu_two).performClick(); // 短信
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("我摇到了'聚春园50元代金券'"));

		ExercisePrize prizes = start(ExercisePrize.class); // the prize is among my coupons, on the second page
		// Counted after the win, so the new coupon is included.
		int mine = tickets(1);
		PullToRefreshListView couponView = (PullToRefreshListView) prizes.findViewById(R.id.list_view_cash_coupon);
		ListView coupons = couponView.getRefreshableView();
		// The first page holds at most 10 coupons.
		waitFor(() -> items(coupons) == Math.min(10, mine));
		toEnd(couponView); // the next page
		waitFor(() -> items(coupons) == mine);
		// The new coupon is the last coupon, at index mine − 1.
		assertEquals("聚春园50元代金券", text(row(coupons, mine - 1), R.id.title));
	}

	@Test
	public void shakeIsRefusedWithoutEnoughPoints() {
		// 5 points is less than the 20 a draw costs.
		user(1).put("integral", 5.0);
		login();
		accelerometer(100);
		Shake a = start(Shake.class);
		waitFor(() -> dialog().findViewById(R.id.shake_dlg_button) != null);
		dialog().findViewById(R.id.shake_dlg_button).performClick();
		assertEquals("积分不足", toast());
		shake(25f, 0f, 0f, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// No animation shows the shake after the refusal started nothing, and the empty table
		// shows no draw reached the server.
		assertNull(a.findViewById(R.id.img_hand).getAnimation());
		assertTrue(ST.table("shakeDraw").isEmpty());
	}

	@Test
	public void shakeAnswerArrivingAfterTheScreenIsLeftPlaysNoSound() throws Exception {
		login();
		accelerometer(100);
		draw(0.99);
		ActivityController<Shake> c = Robolectric.buildActivity(Shake.class).setup();
		for (String player : new String[] { "playerStart", "playerStop" }) // as on a device, a released player refuses to start
			shadowOf((MediaPlayer) field(c.get(), player)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		waitFor(() -> dialog().findViewById(R.id.shake_dlg_button) != null);
		dialog().findViewById(R.id.shake_dlg_button).performClick();
		shake(25f, 0f, 0f, 1);
		c.pause(); // the players are released before the answer comes
		waitFor(() -> dialog().findViewById(R.id.shake_dlg_result_nothing) != null
				&& dialog().findViewById(R.id.shake_dlg_result_nothing).getVisibility() == View.VISIBLE);
		// The draw itself still reached the server once. The test passes only if the late answer
		// leaves the released players alone, whose state EMULATE checks as a device would.
		assertEquals(1, ST.table("shakeDraw").size());
	}

	@Test
	public void myPrizesInTwoTabsOpenTheirDetailAndTheStoreAndASellerVerifiesTheCode() throws Exception {
		login();
		// A copy is kept so the rows can be put back once both empty views have appeared.
		List<Map<String, Object>> tickets = new ArrayList<>(ST.table("userTickets"));
		ST.table("userTickets").clear(); // none at first, then a pull down brings them
		ExercisePrize a = start(ExercisePrize.class);
		View noCoupons = a.findViewById(R.id.cash_is_empty), noCerts = a.findViewById(R.id.certificate_is_empty);
		waitFor(() -> noCoupons.getVisibility() == View.VISIBLE && noCerts.getVisibility() == View.VISIBLE);
		ST.table("userTickets").addAll(tickets);
		((PullToRefreshListView) a.findViewById(R.id.list_view_cash_coupon)).setRefreshing();
		((PullToRefreshListView) a.findViewById(R.id.list_view_certificate)).setRefreshing();
		ListView coupons = list(a, R.id.list_view_cash_coupon);
		waitFor(() -> items(coupons) > 0);
		assertEquals(View.GONE, noCoupons.getVisibility());

		click(a, R.id.certificate);
		// The certificate tab is page 1 of the pager.
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		ListView certs = list(a, R.id.list_view_certificate);
		waitFor(() -> items(certs) == 2);
		assertEquals(View.GONE, noCerts.getVisibility());
		clickRow(certs, 0);
		ExercisePrizeDetail cert = next(a, ExercisePrizeDetail.class);
		waitFor(() -> text(cert, R.id.prize_name).equals("聚春园佛跳墙兑换券"));
		assertEquals(View.VISIBLE, cert.findViewById(R.id.barcode_container).getVisibility());
		assertEquals(View.GONE, cert.findViewById(R.id.barcode_invalide_sign).getVisibility());
		assertEquals("2027-12-31", text(cert, R.id.deadline));
		assertEquals("聚春园大酒店", text(cert, R.id.used_store));
		// The barcode is read back from the image view as a bitmap and decoded as a QR code.
		Bitmap qr = ((BitmapDrawable) ((ImageView) cert.findViewById(R.id.barcode)).getDrawable()).getBitmap();
		String url = decode(qr);
		assertTrue(url, url.endsWith("?type=3&number=C000201"));
		click(cert, R.id.ll_get_shop);
		Intent store = shadowOf(cert).getNextStartedActivity();
		assertEquals(SellerDetail.class.getName(), store.getComponent().getClassName());
		assertEquals(1, store.getIntExtra("id", -1));

		clickRow(coupons, 0);
		ExercisePrizeDetail coupon = next(a, ExercisePrizeDetail.class);
		// 101 is the id of the first seeded coupon.
		Map<String, Object> t = ST.find("userTickets", "id", 101); // the first coupon
		waitFor(() -> text(coupon, R.id.prize_name).equals(t.get("name")));
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.use_condition_container).getVisibility());
		// minMoney is shown as a double's string, while maxCount is cut to an int; an isSingle of
		// 0 shows 是.
		assertEquals(String.valueOf(num(t, "minMoney")), text(coupon, R.id.least_consumption));
		assertEquals(String.valueOf((int) num(t, "maxCount")), text(coupon, R.id.used_num_one_time));
		assertEquals(num(t, "isSingle") == 0 ? "是" : "否", text(coupon, R.id.other_cashcoupon_used));

		// the seller of store 1 verifies the certificate's number
		UserCache uc = UserCache.getInstance(app());
		uc.login("13800000003", "123456");
		// Waits for user id 3 specifically, so an earlier login's mUser is not taken for the new
		// one.
		waitFor(() -> uc.mUser != null && uc.mUser.id == 3);
		// Makes store 1 the current store of user 3, so the verification runs for that store.
		SharedPreUtil.setSwitchedStore(app(), 3, 1);
		VerifyPrize v = start(VerifyPrize.class);
		((EditText) v.findViewById(R.id.number)).setText(url.substring(url.indexOf("number=") + 7));
		click(v, R.id.verify);
		waitFor(() -> "兑换验证成功".equals(toast()));
	}

	@Test
	public void quizCostsPointsMarksEachAnswerAddsRightRewardsAndAsksBeforeLeaving() {
		login();
		RaceAnswerMain m = start(RaceAnswerMain.class);
		android.widget.GridView grid = (android.widget.GridView) m.findViewById(R.id.race_answers);
		waitFor(() -> grid.getAdapter() != null);
		// The seeded data has three question types.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("500.0元", text(m, R.id.my_money));
		assertEquals("1200.0积分", text(m, R.id.my_points));
		View type1 = grid.getAdapter().getView(0, null, grid);
		assertEquals("生活常识", text(type1, R.id.typeName));
		assertEquals("题数：2", text(type1, R.id.typeQuestionCount));
		// Entering a type costs points: 1200 − 5 = 1195.
		grid.performItemClick(type1, 0, 0);
		// peek leaves the intent queued, so next() below can still take it.
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(1195.0, num(user(1), "integral"), 0);
		RaceAnswerMainAnswer a = next(m, RaceAnswerMainAnswer.class);
		assertEquals("生活常识", text(a, R.id.title));

		View q1 = page(a, "水的沸点");
		assertEquals("赏金：1.00元", text(q1, R.id.current_question_reward_tv));
		assertEquals("剩余5人可答", text(q1, R.id.current_question_count_tv));
		assertEquals("100", text(q1, R.id.tv_answer_c));
		q1.findViewById(R.id.answer_btn).performClick(); // no option chosen yet: nothing is sent
		q1.findViewById(R.id.answerLayout3).performClick(); // C, right
		q1.findViewById(R.id.answer_btn).performClick();
		// The right answer earns the question's 1.00 reward.
		waitFor(() -> "回答正确！获得赏金1.00元".equals(dialogMessage()));
		q1.findViewById(R.id.answer_btn).performClick();
		// A second answer to the same question is refused on the screen, with a toast.
		assertEquals("此题已经答过了！", toast());
		dialogButton(R.id.dlg_btn_1); // 下一题
		assertEquals("已获赏金：1.00元", text(a, R.id.current_reward_tv));
		assertEquals("当前题目：2/2", text(a, R.id.current_index_tv));

		a.onBackPressed();
		// Going back while questions remain asks for confirmation first.
		assertEquals("题目还没答完，确定退出吗？", dialogMessage());
		dialogButton(R.id.dlg_btn_2); // stay
		View q2 = page(a, "一年有几个季度");
		q2.findViewById(R.id.answerLayout1).performClick(); // A, wrong
		q2.findViewById(R.id.answer_btn).performClick();
		waitFor(() -> "很遗憾，回答错误！".equals(dialogMessage()));
		dialogButton(R.id.dlg_btn_1);
		assertEquals("已获赏金：1.00元", text(a, R.id.current_reward_tv));
		// After the last answer, the finished message follows at once.
		assertEquals("题目答完了", dialogMessage());
		dialogButton(R.id.dlg_btn_1);
		assertTrue(a.isFinishing());
		// 500 coins plus the 1.00 reward.
		assertEquals(501.0, num(user(1), "coin"), 0);
		// Question 1 had 5 answers left; one right answer leaves 4, which the store holds as a
		// Long.
		assertEquals(4L, ST.find("question", "id", 1).get("remainCount"));
	}

	@Test
	public void quizQuestionThatFailedToLoadSendsNoAnswer() {
		login();
		RaceAnswerMain m = start(RaceAnswerMain.class);
		android.widget.GridView grid = (android.widget.GridView) m.findViewById(R.id.race_answers);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		// Removed after the type was entered but before the answer screen loads, so question 1
		// fails to load.
		ST.table("question").remove(ST.find("question", "id", 1)); // withdrawn meanwhile
		RaceAnswerMainAnswer a = next(m, RaceAnswerMainAnswer.class);
		page(a, "一年有几个季度");
		settle();
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.pager);
		View q1 = null;
		// The page whose title stayed empty is the one for the question that failed to load.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.question_title).isEmpty())
				q1 = pager.getChildAt(i);
		q1.findViewById(R.id.answer_btn).performClick();
		settle();
		// Still 1/2: the failed page sent no answer and did not move on.
		assertEquals("当前题目：1/2", text(a, R.id.current_index_tv));
	}

	@Test
	public void myQuizListsMyPublishedQuestions() {
		login();
		MyRaceAnswer a = start(MyRaceAnswer.class);
		ListView l = list(a, R.id.list_view);
		// The seeded user has one question of their own.
		waitFor(() -> items(l) == 1);
		View r = row(l, 0);
		assertEquals("闽菜之首", text(r, R.id.title));
		assertEquals("闽菜美食", text(r, R.id.type));
		assertEquals("进行中", text(r, R.id.stage));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void myQuizAndMyNewsEmptyThenFilledReloadFromTheTopOnReturn() {
		UserCache uc = UserCache.getInstance(app()); // the seller has published nothing
		uc.login("13800000003", "123456");
		waitFor(() -> uc.mUser != null);
		Class<?>[] screens = { MyRaceAnswer.class, NewsFlashMy.class };
		String[] tables = { "question", "newsflash" };
		for (int i = 0; i < 2; i++) {
			// Built through a controller, so the test can take the screen through stop and
			// restart.
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screens[i]).setup();
			PullToRefreshListView view = (PullToRefreshListView) c.get().findViewById(R.id.list_view);
			ListView l = view.getRefreshableView();
			View empty = c.get().findViewById(R.id.is_empty);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			// Eleven copies of row 5, under fresh ids and owned by user 3: one more than a page.
			for (int n = 0; n < 11; n++) { // published meanwhile
				Map<String, Object> row = new java.util.LinkedHashMap<>(ST.find(tables[i], "id", 5));
				row.put("id", ST.nextId(tables[i]));
				row.put("userId", 3);
				ST.table(tables[i]).add(row);
			}
			// This lifecycle round trip is how a return from another screen looks, and it makes
			// the list reload.
			c.pause().stop().restart().start().resume();
			// The first page shows 10 of the 11 rows.
			waitFor(() -> items(l) == 10);
			assertEquals(View.GONE, empty.getVisibility());
			toEnd(view); // the next page
			waitFor(() -> items(l) == 11);
			c.pause().stop().restart().start().resume(); // back from another screen: the first page again
			// Waits until the count moves off 11, then checks that only the first page of 10 was
			// reloaded.
			waitFor(() -> items(l) != 11);
			assertEquals(10, items(l));
		}
	}

	@Test
	public void publishQuestionNamesEachMissingFieldThenOthersCanAnswerIt() throws Exception {
		login();
		PublishRaceAnswer a = start(PublishRaceAnswer.class);
		Spinner types = (Spinner) a.findViewById(R.id.q_type_spinner);
		waitFor(() -> types.getAdapter() != null);
		assertEquals("生活常识", types.getSelectedItem().toString());
		// Each step submits, expects the message naming the first empty field, then fills that
		// field, so the next submit reaches the next field.
		Object[][] steps = { { "标题不能为空", R.id.q_title, "今天星期几" }, { "限制人数要大于0", R.id.q_count, "3" },
				{ "赏金要大于0", R.id.q_reward, "2" }, { "内容不能为空", R.id.q_content, "今天是星期几？" } };
		for (Object[] s : steps) {
			click(a, R.id.q_submit);
			assertEquals(s[0], dialogMessage());
			type(a, (Integer) s[1], (String) s[2]);
		}
		// The total is count × reward: 3 × 2 = 6.00, and after the change 4 × 2 = 8.00.
		assertEquals("总共消耗余额6.00元", text(a, R.id.q_sum));
		type(a, R.id.q_count, "4");
		assertEquals("总共消耗余额8.00元", text(a, R.id.q_sum));
		click(a, R.id.q_submit);
		assertEquals("亲，答案没填完整哦！", dialogMessage());
		int[] options = { R.id.tv_answer_a, R.id.tv_answer_b, R.id.tv_answer_c, R.id.tv_answer_d };
		for (int i = 0; i < 4; i++)
			type(a, options[i], "星期" + (i + 1));
		click(a, R.id.q_submit);
		assertEquals("亲，请标记一个正确答案！", dialogMessage());
		// Marks option B as the right answer.
		click(a, R.id.answerLayout2);

		click(a, R.id.q_image); // an image from the gallery
		dialog().findViewById(R.id.menu_two).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = png();
		// Any content URI works, as long as the same one is given to setCursor below.
		Uri uri = Uri.parse("content://com.example.gallery/images/7");
		// The cursor answers every column with the path of the temporary PNG, so the screen can
		// resolve the URI to a real file.
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return png.getPath();
			}
		});
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		click(a, R.id.q_submit);
		waitFor(() -> "发布成功！".equals(dialogMessage()));
		Map<String, Object> q = ST.find("question", "title", "今天星期几");
		assertEquals("B", q.get("answer"));
		assertEquals(4, ((List<?>) q.get("options")).size());
		assertTrue(q.get("image").toString().startsWith("/diandian2/upload/"));
		// The balance drops by the 8.00 total: 500 − 8 = 492.
		assertEquals(492.0, num(user(1), "coin"), 0);
		dialogButton(R.id.dlg_btn_1);
		assertTrue(a.isFinishing());

		MyRaceAnswer mine = start(MyRaceAnswer.class);
		ListView l = list(mine, R.id.list_view);
		// The seeded question plus the new one, with the new one first.
		waitFor(() -> items(l) == 2);
		assertEquals("今天星期几", text(row(l, 0), R.id.title));

		UserCache uc = UserCache.getInstance(app()); // another user finds it among the questions
		uc.login("13800000002", "123456");
		waitFor(() -> uc.mUser != null && uc.mUser.id == 2);
		RaceAnswerMain m = start(RaceAnswerMain.class);
		android.widget.GridView grid = (android.widget.GridView) m.findViewById(R.id.race_answers);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("题数：1", text(grid.getAdapter().getView(0, null, grid), R.id.typeQuestionCount));
	}

	@Test
	public void newsTypesOfTheCityThenListThenDetailCountsAVisitAndPublishNeedsLogin() {
		// Sets the city whose news types the screen loads.
		SharedPreUtil.setCityCode(app(), "350102");
		NewsFlash a = start(NewsFlash.class);
		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.newsflash_types_grid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		View t = grid.getAdapter().getView(0, null, grid);
		assertEquals("本地新闻", text(t, R.id.type_name));
		// type_count is the number of news items in the type; its list below holds 2.
		assertEquals("2", text(t, R.id.type_count));
		grid.performItemClick(t, 0, 0);
		NewsFlashListMain list = next(a, NewsFlashListMain.class);
		ListView l = list(list, R.id.list_view);
		waitFor(() -> items(l) == 2);
		assertEquals("西湖公园菊花展开幕", text(row(l, 0), R.id.title));
		assertEquals("陈美玲", text(row(l, 0), R.id.user_name));
		clickRow(l, 0);
		NewsFlashDetail d = next(list, NewsFlashDetail.class);
		assertEquals("西湖公园菊花展开幕", text(d, R.id.tv_title));
		assertEquals("发布时间：2026-12-03 09:30:00", text(d, R.id.tv_dispatch_time));
		// Opening the detail raises the item's visit count on the server to 1, which the store
		// holds as a Long.
		waitFor(() -> Long.valueOf(1).equals(ST.find("newsflash", "id", 2).get("visitCount")));

		click(a, R.id.newsflash_publish);
		// Without a login, publishing first asks the user to log in.
		assertEquals("请先登陆后才能发布快讯", dialogMessage());
		dialogButton(R.id.dlg_btn_1);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newsTypesAnsweredWithNothingOnceThenBackOnReturn() {
		SharedPreUtil.setCityCode(app(), "350102");
		ActivityController<NewsFlash> c = Robolectric.buildActivity(NewsFlash.class).setup();
		android.widget.GridView grid = (android.widget.GridView) c.get().findViewById(R.id.newsflash_types_grid);
		View empty = c.get().findViewById(R.id.is_empty);
		waitFor(() -> grid.getAdapter() != null);
		StubServer server = StubServer.ensureStarted();
		// A handler that returns null makes the server answer this action with no list. The
		// finally block registers FunActions' handlers again, so later steps and tests get normal
		// answers.
		server.on("getNewsflashCategory", r -> null); // the server answers no list
		try {
			// pause and resume make the screen load the types again.
			c.pause().resume();
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertNull(grid.getAdapter()); // no stale types to tap
		} finally {
			FunActions.register(server);
		}
		// With the handlers registered again, the next reload brings the four types back.
		c.pause().resume();
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void myNewsFlashesWithAuditStatusAndPublishOneWithAPhoto() throws Exception {
		login();
		SharedPreUtil.setCityCode(app(), "350102");
		NewsFlashMy my = start(NewsFlashMy.class);
		ListView l = list(my, R.id.list_view);
		waitFor(() -> items(l) == 2);
		assertEquals("奶茶店招聘店员", text(row(l, 0), R.id.title));
		assertEquals("审核中", text(row(l, 0), R.id.stage));
		assertEquals("审核通过", text(row(l, 1), R.id.stage));

		click(my, R.id.deploy_dispatch);
		PublishNewsFlash p = next(my, PublishNewsFlash.class);
		shadowOf(p).getNextStartedActivityForResult(); // the start of p itself
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera needs the SD card
		// Registers MediaScanner under the media store authority, which converting the camera's
		// file URI needs.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Spinner types = (Spinner) p.findViewById(R.id.nf_type_spinner);
		waitFor(() -> types.getAdapter() != null);
		// Publishing a news item rewards 5 points, and the user has 1200.
		assertEquals("发布快讯奖励5积分，您当前有1200.0积分", text(p, R.id.nf_user_info));
		click(p, R.id.nf_submit);
		assertEquals("标题不能为空", dialogMessage());
		// Spinner position 1 is stored as type 2, as the check below shows.
		types.setSelection(1); // 优惠活动
		type(p, R.id.nf_title, "商场周年庆");
		click(p, R.id.nf_submit);
		assertEquals("内容不能为空", dialogMessage());
		type(p, R.id.nf_content, "全场满100减20。");
		click(p, R.id.nf_image); // a photo from the camera
		dialog().findViewById(R.id.menu_one).performClick();
		Intent take = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// Writes a 20×20 PNG to the path given in EXTRA_OUTPUT, as the camera would.
		File photo = new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The camera returns no data; the screen reads the file it asked the camera to write.
		shadowOf(p).receiveResult(take, Activity.RESULT_OK, null);
		click(p, R.id.nf_submit);
		waitFor(() -> "发布成功！".equals(dialogMessage()));
		Map<String, Object> n = ST.find("newsflash", "title", "商场周年庆");
		assertEquals(2.0, num(n, "type"), 0);
		assertTrue(n.get("image").toString().startsWith("/diandian2/upload/"));

		NewsFlashMy again = start(NewsFlashMy.class);
		ListView l2 = list(again, R.id.list_view);
		// Two seeded items plus the new one, with the new one first.
		waitFor(() -> items(l2) == 3);
		assertEquals("商场周年庆", text(row(l2, 0), R.id.title));
		assertEquals("优惠活动", text(row(l2, 0), R.id.type));
		assertEquals("审核中", text(row(l2, 0), R.id.stage));
	}

	@Test
	public void publishingAfterTheCameraWasCancelledGoesWithoutAPhoto() {
		login();
		SharedPreUtil.setCityCode(app(), "350102");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PublishNewsFlash n = start(PublishNewsFlash.class);
		waitFor(() -> ((Spinner) n.findViewById(R.id.nf_type_spinner)).getAdapter() != null);
		type(n, R.id.nf_title, "商场周年庆");
		type(n, R.id.nf_content, "全场满100减20。");
		// Both publishing screens are started and filled in before either one submits.
		PublishRaceAnswer q = start(PublishRaceAnswer.class);
		waitFor(() -> ((Spinner) q.findViewById(R.id.q_type_spinner)).getAdapter() != null);
		type(q, R.id.q_title, "今天星期几");
		type(q, R.id.q_count, "3");
		type(q, R.id.q_reward, "2");
		type(q, R.id.q_content, "今天是星期几？");
		int[] options = { R.id.tv_answer_a, R.id.tv_answer_b, R.id.tv_answer_c, R.id.tv_answer_d };
		for (int i = 0; i < 4; i++)
			type(q, options[i], "星期" + (i + 1));
		click(q, R.id.answerLayout2);
		Activity[] screens = { n, q };
		int[][] ids = { { R.id.nf_image, R.id.nf_submit }, { R.id.q_image, R.id.q_submit } };
		for (int i = 0; i < 2; i++) {
			click(screens[i], ids[i][0]);
			dialog().findViewById(R.id.menu_one).performClick(); // the camera, then back without a photo
			Intent take = shadowOf(screens[i]).getNextStartedActivityForResult().intent;
			shadowOf(screens[i]).receiveResult(take, Activity.RESULT_CANCELED, null);
			click(screens[i], ids[i][1]);
			// Waits for any message that starts with 发布 and then asserts success, so a failure
			// message fails the assert instead of timing out.
			waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("发布"));
			assertEquals("发布成功！", dialogMessage());
		}
		// A cancelled camera leaves image as an empty string in both tables.
		assertEquals("", ST.find("newsflash", "title", "商场周年庆").get("image"));
		assertEquals("", ST.find("question", "title", "今天星期几").get("image"));
	}

	@Test
	public void entriesFromTheHomeAndTheDrawer() throws Exception {
		login();
		SharedPreUtil.setCityCode(app(), "350102");
		DrawerActivity drawer = start(DrawerActivity.class);
		int[] ids = { R.id.exercise_prize, R.id.dispatch_my, R.id.my_race_answer };
		Class<?>[] opens = { ExercisePrize.class, NewsFlashMy.class, MyRaceAnswer.class };
		for (int i = 0; i < ids.length; i++) {
			// Calls the drawer's click handler directly with the menu entry's view.
			drawer.onLeftClick(drawer.findViewById(ids[i]));
			assertEquals(opens[i].getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
		}
		// The home tab's activity, built as a child of the drawer.
		Activity home = currentTab(drawer, drawer.tabHost);
		int[] buttons = { R.id.btn_shake, R.id.btn_race_answer, R.id.btn_news_flash };
		Class<?>[] screens = { Shake.class, RaceAnswerMain.class, NewsFlash.class };
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void countdownTextTicksThenEndsOrShowsDays() {
		View v = android.view.LayoutInflater.from(app()).inflate(R.layout.time_count, null);
		// 3725 seconds is 1 h 2 min 5 s, shown as 01:02:05; one second later it reads 01:02:04.
		TimeCountController c = new TimeCountController(app(), v, 3725);
		assertEquals("01:02:05", clock(v));
		advance(1000);
		assertEquals("01:02:04", clock(v));
		c.updateInfo(0); // the running ticks stop
		advance(2000);
		assertEquals("活动已结束", text(v, R.id.hour));
		assertEquals(View.GONE, v.findViewById(R.id.minute).getVisibility());
		// 300000 seconds is 3 days and about 11 hours, shown as whole days: 3天.
		c.updateInfo(300000);
		assertEquals("3天", text(v, R.id.hour));
		// A new controller on the same view, started at 1 second; three seconds later it still
		// reads 00:00:00.
		new TimeCountController(app(), v, 1);
		advance(3000);
		assertEquals("00:00:00", clock(v));
	}

	@Test
	public void progressViewPriceFallsPerParticipantDownToTheEndPrice() {
		DDGroupBuyProgressView p = new DDGroupBuyProgressView(app(), null);
		// The price falls from 100 to 50 over 10 people, 5 per participant, so 3 participants give
		// 100 − 15 = 85.0.
		p.init(100, 50, 10);
		p.updateParticipants(3);
		assertTrue(drawnTexts(p).contains("85.0元"));
		// 12 participants show as 10, and the price stops at 50.0.
		p.updateParticipants(12);
		List<String> t = drawnTexts(p);
		assertEquals(t.toString(), 2, java.util.Collections.frequency(t, "10人")); // clamped to the maximum
		assertEquals(2, java.util.Collections.frequency(t, "50.0元")); // the end price is the floor
	}

	@Test
	public void storeLevelFillsFiveSlotsCrownsThenCrystalsThenStars() {
		StoreLevelView v = new StoreLevelView(app());
		v.setStoreLevel(10102.0); // a crown, a crystal, two stars
		assertEquals(5, v.getChildCount());
		// The fifth slot stays an unselected star.
		int[] want = { R.drawable.seller_crown, R.drawable.seller_diamond1, R.drawable.ratingbar_select,
				R.drawable.ratingbar_select, R.drawable.ratingbar_unselect };
		for (int i = 0; i < 5; i++)
			assertEquals(want[i], shadowOf(((ImageView) v.getChildAt(i)).getDrawable()).getCreatedFromResId());
		v.setStoreLevel(70000.0); // at most five
		assertEquals(5, v.getChildCount());
		// null leaves every slot unselected; the first slot is checked.
		v.setStoreLevel(null);
		assertEquals(R.drawable.ratingbar_unselect, shadowOf(((ImageView) v.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	// helpers


	private static void draw(double x) {
		// Every nextDouble returns x, so each server draw compares against the same fixed value.
		FunActions.random = new Random() {
			@Override
			public double nextDouble() {
				return x;
			}
		};
	}

	private static Map<String, Object> user(long id) {
		return ST.find("user", "id", id);
	}

	/** How many of the user's tickets are coupons (type 1). */
	private static int tickets(long userId) {
		int n = 0;
		// Counts rows that belong to userId and have type 1, comparing through Store.same.
		for (Map<String, Object> t : ST.table("userTickets"))
			n += Store.same(t.get("userId"), userId) && Store.same(t.get("type"), 1) ? 1 : 0;
		return n;
	}

	private static double num(Map<String, Object> row, String f) {
		// Any Number in a row is read as a double, so a Long or a Double field compares the same
		// way in assertEquals.
		return ((Number) row.get(f)).doubleValue();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not on its
		// superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogMessage() {
		Dialog d = dialog();
		// null when no dialog has been shown or the latest dialog has no message view, such as a
		// progress dialog.
		return d == null || d.findViewById(R.id.dlg_message) == null ? null : text(d, R.id.dlg_message);
	}

	private static void dialogButton(int id) {
		dialog().findViewById(id).performClick();
		// Idles so the button's action has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Accepts an activity, a dialog or a view as the root; any other object is cast to View.
	 */
	private static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Only sets the text; nothing is idled afterwards.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}



	private static void clickRow(ListView lv, int i) {
		// List positions count header rows, so the item index is shifted by their number.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, i), p, p);
	}

	/** The question page of the answer screen that shows the title, once loaded. */
	private static View page(RaceAnswerMainAnswer a, String title) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.pager);
		// A one-element array, so the lambda can hand the found page back.
		View[] found = new View[1];
		waitFor(() -> {
			// Scans every page now in the pager on each try; if more than one matches, the last
			// match wins.
			for (int i = 0; i < pager.getChildCount(); i++)
				if (title.equals(text(pager.getChildAt(i), R.id.question_title)))
					found[0] = pager.getChildAt(i);
			return found[0] != null;
		});
		return found[0];
	}

	private static File png() throws Exception {
		File f = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static String decode(Bitmap b) throws Exception {
		// Copies the pixels row by row, with a stride equal to the width, as RGBLuminanceSource
		// expects.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer reduces the image to black and white; QRCodeReader throws if it finds no
		// code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
	}

	private static String clock(View v) {
		// Joins the three fields as hh:mm:ss, for example 01:02:05.
		return text(v, R.id.hour) + ":" + text(v, R.id.minute) + ":" + text(v, R.id.second);
	}

	/** The texts the view draws, in order. */
	private static List<String> drawnTexts(View v) {
		// The width is fixed at 600, and the height is left unspecified so the view chooses its
		// own.
		v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, 600, v.getMeasuredHeight());
		List<String> texts = new ArrayList<>();
		// This Canvas records only the drawText overload taking a String with start and end, in
		// the order the view calls it; other drawText calls go unrecorded.
		v.draw(new Canvas(Bitmap.createBitmap(600, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.substring(start, end));
			}
		});
		return texts;
	}
}
