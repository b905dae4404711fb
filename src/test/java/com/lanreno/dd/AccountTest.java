/*
 * Robolectric tests of the account screens against a stub server: login and auto-login, SMS
 * checks, registration, password and pay-password flows, profile edits, settings and the delivery
 * address. Each test drives the real activities by typing into views and clicking, then checks
 * toasts, the next started activity, the saved login, and the rows of the stub server's Store.
 * Server calls are asynchronous, so results that depend on them are polled with waitFor. Local
 * validation, in contrast, is asserted right after the click.
 */
package com.lanreno.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.activity.*;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.bean.TimeToken;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.widget.datapicker.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** Issue 4: login, register, passwords, profile, settings, delivery address, pay password. */
public class AccountTest extends AppTestBase {
	/**
	 * Tests seed and edit these tables directly to set up the server's answers, and read the rows
	 * back to check what the app sent.
	 */
	private static final Store ST = StubServer.store();

	@Test
	public void loginShowsUserInDrawerAndNextStartLogsInFromSavedPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty the login is refused locally, so the toast can be read at once.
		click(login, R.id.btn_login);
		assertEquals("手机号码和密码不能为空", toast());
		type(login, R.id.et_phone, PHONE);
		type(login, R.id.et_pwd, "wrong1");
		click(login, R.id.btn_login);
		waitFor(() -> "手机号或密码错误".equals(toast()));
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.btn_login);
		// A successful login finishes the login screen and starts the drawer.
		waitFor(login::isFinishing);
		DrawerActivity drawer = next(login, DrawerActivity.class);
		assertEquals("林晓东", text(drawer, R.id.tv_name));
		assertEquals("积分：1200.0分", text(drawer, R.id.tv_integral));
		assertEquals("余额：500.0元", text(drawer, R.id.tv_coin));
		// saved DES-encrypted, read back plain
		String stored = app().getSharedPreferences(" sh login preference", 0).getString("sh login password", null);
		assertNotEquals(PASSWORD, stored);
		assertEquals(PASSWORD, SharedPreUtil.getLoginPwd(app()));

		resetApp(); // a new start of the app
		start(SplashActivity.class);
		// The splash screen logs in by itself from the saved name and password, so the test waits
		// for the user cache to be filled.
		waitFor(() -> UserCache.getInstance(app()).mUser != null);
		assertEquals(PHONE, UserCache.getInstance(app()).mUser.phone);
	}

	@Test
	public void anotherPhoneIsConfirmedBySmsCodeWithResendCountdown() {
		// Saving the seeded phone makes the login screen prefill it, as the next assertion checks.
		// Typing a different phone then triggers SMS confirmation.
		SharedPreUtil.setUserNameAndPassword(app(), PHONE, PASSWORD);
		String phone = "13800000002";
		LoginActivity login = start(LoginActivity.class);
		assertEquals(PHONE, text(login, R.id.et_phone));
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		// The same request intent is used to start the SMS screen here and, later, to hand its
		// result back to the login screen.
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		LoginSmsVerifyActivity sms = start(LoginSmsVerifyActivity.class, request);
		TextView send = sms.findViewById(R.id.send_sms_btn);
		// Advancing the clock in 100 ms slices until the button is disabled means the countdown
		// has begun, and its first shown value is 59 seconds.
		waitFor(() -> {
			advance(100);
			return !send.isEnabled();
		});
		assertEquals("59秒", send.getText().toString());
		advance(60000);
		assertEquals("重新发送", send.getText().toString());
		assertTrue(send.isEnabled());

		// Picks a wrong code that can never equal the real one.
		type(sms, R.id.et_code, "000000".equals(code(phone)) ? "111111" : "000000");
		click(sms, R.id.btn_verify);
		waitFor(() -> "验证码不正确".equals(toast()));
		type(sms, R.id.et_code, code(phone));
		click(sms, R.id.btn_verify);
		waitFor(sms::isFinishing);
		// Robolectric does not pass results between activities, so the SMS screen's result code is
		// delivered to the login screen by hand.
		shadowOf(login).receiveResult(request, shadowOf(sms).getResultCode(), null);
		assertEquals(DrawerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The store user of the second phone has id 2.
		assertEquals(2, UserCache.getInstance(app()).mUser.id);
		assertEquals(phone, SharedPreUtil.getLoginUserName(app()));
	}

	@Test
	public void registerInThreeStepsThenLogIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_register);
		Register reg = next(login, Register.class);
		String phone = "13900000009";
		// A 7-digit phone fails the local check before any request is sent.
		type(reg, R.id.et_phone, "1390000");
		click(reg, R.id.btn_get_code);
		assertEquals("请正确输入手机号码", toast());
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.btn_get_code);
		// Each step's layout appears only after the server has answered the previous step.
		waitFor(() -> reg.findViewById(R.id.ll_step2).isShown());
		type(reg, R.id.et_validate_code, code(phone));
		click(reg, R.id.btn_sure);
		waitFor(() -> reg.findViewById(R.id.ll_step3).isShown());
		// The local checks come one at a time in this order: password length 6 to 12, then
		// matching passwords, then a chosen city. Each click surfaces the next check that fails.
		type(reg, R.id.et_password1, "abc12");
		click(reg, R.id.btn_finish);
		assertEquals("请正确输入6到12位的密码", toast());
		type(reg, R.id.et_password1, "abc123");
		type(reg, R.id.et_password2, "abc124");
		click(reg, R.id.btn_finish);
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.et_password2, "abc123");
		click(reg, R.id.btn_finish);
		assertEquals("请选择注册的城市", toast());
		click(reg, R.id.btn_position);
		Intent city = shadowOf(reg).getNextStartedActivityForResult().intent;
		// The city chooser's result is faked with a CityBean under the "cb" extra, as the screen
		// expects.
		shadowOf(reg).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("cb", city("鼓楼区", "350102")));
		click(reg, R.id.btn_finish);
		waitFor(reg::isFinishing);
		assertEquals("鼓楼区", ST.find("user", "phone", phone).get("districtName"));
		// A loginStatus of 0 is what a successful login gives here.
		assertEquals(0, loginStatus(phone, "abc123"));
	}

	@Test
	public void findPasswordBySmsThenOnlyTheNewOneLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_forget_password);
		FindPasswordStep1 s1 = next(login, FindPasswordStep1.class);
		type(s1, R.id.et_phone, PHONE);
		click(s1, R.id.send_sms_btn);
		waitFor(() -> code(PHONE) != null);
		type(s1, R.id.et_code, code(PHONE));
		click(s1, R.id.btn_sure);
		waitFor(() -> shadowOf(s1).peekNextStartedActivity() != null);
		FindPasswordStep2 s2 = next(s1, FindPasswordStep2.class);
		type(s2, R.id.et_pwd1, "newpw1");
		type(s2, R.id.et_pwd2, "newpw2");
		click(s2, R.id.btn_sure);
		assertEquals("两次输入的密码不一致", toast());
		type(s2, R.id.et_pwd2, "newpw1");
		click(s2, R.id.btn_sure);
		waitFor(() -> "密码设置成功".equals(toast()));
		// After the reset, the old password must fail and only the new one must work.
		assertNotEquals(0, loginStatus(PHONE, PASSWORD));
		assertEquals(0, loginStatus(PHONE, "newpw1"));
	}

	@Test
	public void changeLoginPasswordKeepsThePhoneAsSavedName() {
		MyAccount acc = account();
		click(acc, R.id.ll_login_pwd);
		ChangeLoginPwd c = next(acc, ChangeLoginPwd.class);
		// The first attempt has a wrong current password, and the second has mismatched new
		// passwords. Each is refused with its own toast.
		type(c, R.id.current_pwd, "bad");
		type(c, R.id.new_pwd, "654321");
		type(c, R.id.confirm_new_pwd, "654321");
		click(c, R.id.add);
		assertEquals("您输入的原始密码有错误", toast());
		type(c, R.id.current_pwd, PASSWORD);
		type(c, R.id.confirm_new_pwd, "654320");
		click(c, R.id.add);
		assertEquals("两次输入密码不同", toast());
		type(c, R.id.new_pwd, "654321");
		type(c, R.id.confirm_new_pwd, "654321");
		click(c, R.id.add);
		waitFor(c::isFinishing);
		// The stub store keeps the password in plain text, so it can be compared directly.
		assertEquals("654321", user().get("password"));
		assertEquals(PHONE, SharedPreUtil.getLoginUserName(app()));
		assertEquals("654321", SharedPreUtil.getLoginPwd(app()));
	}

	@Test
	public void bindAnotherPhoneWithSmsCodeAndLoginPassword() throws Exception {
		MyAccount acc = account();
		click(acc, R.id.ll_bind_phone);
		BindPhone b = next(acc, BindPhone.class);
		assertEquals("您当前绑定的手机号为138****0001", text(b, R.id.binded_phone));
		String phone = "13900000008";
		type(b, R.id.et_phone_num, phone);
		click(b, R.id.get_verify_code);
		// Either 60 or 59 is accepted, since a tick may already have passed when the text is
		// polled.
		waitFor(() -> "剩余60秒".equals(text(b, R.id.get_verify_code)) || "剩余59秒".equals(text(b, R.id.get_verify_code)));
		type(b, R.id.et_varification_code, code(phone));
		type(b, R.id.et_login_pwd, "bad");
		click(b, R.id.ok);
		assertEquals("登录密码不正确，请重新输入", toast());
		Thread.sleep(850); // AvoidFrequentClickUtil
		type(b, R.id.et_login_pwd, PASSWORD);
		click(b, R.id.ok);
		waitFor(b::isFinishing);
		assertEquals(phone, user().get("phone"));
		assertEquals(phone, SharedPreUtil.getLoginUserName(app()));
	}

	@Test
	public void renameShowsInMyAccountAndTheDrawer() {
		MyAccount acc = account();
		click(acc, R.id.ll_name);
		Rename r = next(acc, Rename.class);
		// A single character fails the 2 to 16 length rule locally.
		type(r, R.id.et_username, "林");
		click(r, R.id.ok);
		assertEquals("用户名长度应该为2到16位", toast());
		type(r, R.id.et_username, "东东");
		click(r, R.id.ok);
		waitFor(r::isFinishing);
		assertEquals("东东", user().get("username"));
		assertEquals(PHONE, SharedPreUtil.getLoginUserName(app()));
		// Freshly started screens must show the new name, which proves the cached user was updated
		// and not just the edit screen.
		assertEquals("东东", text(start(MyAccount.class), R.id.my_name));
		assertEquals("东东", text(start(DrawerActivity.class), R.id.tv_name));
	}

	@Test
	public void myMessagesPagedRefreshedAndLoadedMore() {
		login();
		// Rows are copied before the table is cleared, so they can be put back later.
		List<Map<String, Object>> news = new ArrayList<>(ST.table("news"));
		ST.table("news").clear(); // none at first, then a pull down brings them
		MyInfo info = start(MyInfo.class);
		PullToRefreshListView list = info.findViewById(R.id.list_view);
		ListView lv = list.getRefreshableView();
		waitFor(() -> info.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
		ST.table("news").addAll(news);
		list.setRefreshing();
		// The first page holds 10 items, and scrolling to the end loads the rest, making 12 in
		// total.
		waitFor(() -> items(lv) == 10);
		assertEquals(View.GONE, info.findViewById(R.id.no_record).getVisibility());
		assertEquals("系统维护通知", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_my_info_title)).getText());
		toEnd(list);
		waitFor(() -> items(lv) == 12);
		Map<String, Object> n = new LinkedHashMap<>(ST.table("news").get(0));
		n.put("name", "新消息");
		ST.table("news").add(n);
		// After a new row is added, a pull-down reloads only the first page, so the count returns
		// to 10 with the new message in the checked position.
		list.setRefreshing();
		waitFor(() -> items(lv) == 10 && "新消息".equals(
				((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_my_info_title)).getText().toString()));
	}

	@Test
	public void settingsDialCleanCacheFeedbackVersionAndAbout() throws Exception {
		Setting s = start(Setting.class);
		waitFor(() -> "已是最新版".equals(text(s, R.id.is_new)));
		click(s, R.id.version_update);
		assertEquals("已是最新版本", toast());
		click(s, R.id.dial_center);
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		click(s, R.id.advice_feedback);
		assertEquals(FeedBackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, R.id.settings_about_us);
		assertEquals("版本 1.0", text(next(s, AboutActivity.class), R.id.about_version));

		DDUtils.deleteDirectory(LanrenoConstant.SDCARD_PATH); // what other tests left there
		File f = new File(LanrenoConstant.SDCARD_PATH_CACHE, "a.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 2048 bytes is exactly 2.00K in the cleanup toast, because 2048 / 1024 = 2.
			out.write(new byte[2048]);
		}
		click(s, R.id.clean_cache);
		waitFor(() -> "成功清理，为您节约 2.00K的内存资源。".equals(toast()));
		assertFalse(f.exists());
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() {
		// Adds a copy of the version row with versionCode 2 and name 1.1. The settings screen must
		// then offer the update, and clicking it shows a dialog instead of a toast.
		Map<String, Object> v = new LinkedHashMap<>(ST.table("version").get(0));
		v.put("versionCode", 2);
		v.put("versionName", "1.1");
		ST.table("version").add(v);
		Setting s = start(Setting.class);
		waitFor(() -> "发现新版本:1.1".equals(text(s, R.id.is_new)));
		click(s, R.id.version_update);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myAccountShowsUserRefreshesOpensLinksAndLogsOut() {
		MyAccount acc = account();
		waitFor(() -> "余额:500.0".equals(text(acc, R.id.coin)));
		assertEquals("积分:1200.0", text(acc, R.id.integral));
		assertEquals("林晓东", text(acc, R.id.my_name));
		assertEquals("1990-05-12", text(acc, R.id.birth_time));
		assertEquals("鼓楼区", text(acc, R.id.districtName));
		assertEquals("138****0001", text(acc, R.id.mobile_number));
		// Changing the balance in the store and pulling to refresh shows the new value only if the
		// screen fetches the user again.
		user().put("coin", 600.0);
		((PullToRefreshScrollView) acc.findViewById(R.id.scrollview)).setRefreshing();
		waitFor(() -> "余额:600.0".equals(text(acc, R.id.coin)));
		// Parallel arrays: clicking links[i] must start opens[i].
		int[] links = { R.id.charge, R.id.buy_mark, R.id.ll_present_coin, R.id.ll_give_present_record, R.id.notice };
		Class<?>[] opens = { Recharge.class, BuyPoints.class, PresentDDCoin.class, GiveReceiveRecord.class, Help.class };
		for (int i = 0; i < links.length; i++) {
			click(acc, links[i]);
			assertEquals(opens[i].getName(), shadowOf(acc).getNextStartedActivity().getComponent().getClassName());
		}
		click(acc, R.id.logout);
		// Logging out finishes the screen and clears both the cached user and the saved password.
		assertTrue(acc.isFinishing());
		assertNull(UserCache.getInstance(app()).mUser);
		assertNull(SharedPreUtil.getLoginPwd(app()));
	}

	@Test
	public void headImageFromCameraOrGalleryIsCroppedAndUploaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera needs the SD card
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MyAccount acc = account();
		click(acc, R.id.iv_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_one).performClick();
		Intent take = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera returns no data. The crop must then use the output URI that was given to the
		// camera.
		shadowOf(acc).receiveResult(take, Activity.RESULT_OK, null);
		Intent crop = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

		click(acc, R.id.iv_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_two).performClick();
		Intent pick = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery answer is a content URI, and the crop request for it uses the platform crop
		// action.
		shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(acc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload stores a path under this prefix on the server, and then the cached user must
		// end up with the same path.
		waitFor(() -> user().get("headImage").toString().startsWith("/diandian2/upload/"));
		waitFor(() -> user().get("headImage").equals(UserCache.getInstance(app()).mUser.headImage));
	}

	@Test
	public void birthdayFromTheDatePickerAndDistrictForPoints() {
		MyAccount acc = account();
		click(acc, R.id.ll_birth_time);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(1988 - 1900);
		((WheelView) d.findViewById(R.id.wheel_month)).setCurrentItem(2);
		((WheelView) d.findViewById(R.id.wheel_day)).setCurrentItem(9);
		d.findViewById(R.id.date_ok).performClick();
		waitFor(() -> "1988-03-10".equals(user().get("birthday")) && "1988-03-10".equals(text(acc, R.id.birth_time)));
		// and the refresh that follows has come back
		waitFor(() -> "1988-03-10".equals(UserCache.getInstance(app()).mUser.birthday));

		click(acc, R.id.ll_address);
		Intent chooser = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(CityChooser.class.getName(), chooser.getComponent().getClassName());
		// Changing the district costs points, taking the balance from 1200 to 1198. With only 1
		// point cached, the next attempt is refused locally.
		shadowOf(acc).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("cb", city("台江区", "350103")));
		waitFor(() -> "台江区".equals(text(acc, R.id.districtName)));
		assertEquals("350103", user().get("districtCode"));
		assertEquals(1198.0, ((Number) user().get("integral")).doubleValue(), 0);
		UserCache.getInstance(app()).mUser.integral = 1;
		click(acc, R.id.ll_address);
		assertEquals("积分不足，无法修改城市", toast());
	}

	@Test
	public void deliveryAddressIsChangedWhenSavedElseAdded() throws Exception {
		MyAccount acc = account();
		click(acc, R.id.ll_delivery_address);
		waitFor(() -> shadowOf(acc).peekNextStartedActivity() != null);
		ChangeDeliveryAddress ch = next(acc, ChangeDeliveryAddress.class);
		assertEquals("350001", text(ch, R.id.post_code));
		// Each row is name, phone, post code and the expected toast: an empty name, a 2-digit
		// phone, and a 4-digit post code.
		String[][] bad = { { "", "13800000001", "350001", "输入不能为空,请检查后重新输入" },
				{ "林晓", "12", "350001", "输入的电话或手机不正确" }, { "林晓", "13800000001", "3500", "输入的邮编不正确" } };
		for (String[] b : bad) {
			Thread.sleep(850); // AvoidFrequentClickUtil
			type(ch, R.id.name, b[0]);
			type(ch, R.id.phone, b[1]);
			type(ch, R.id.post_code, b[2]);
			click(ch, R.id.change);
			assertEquals(b[3], toast());
		}
		Thread.sleep(850);
		// Only the post code is changed, so the name and phone left from the last row are valid
		// and the save goes through.
		type(ch, R.id.post_code, "350002");
		click(ch, R.id.change);
		waitFor(() -> "收货地址修改成功".equals(toast()));
		// An address already existed, so the change screen updated that row instead of adding one.
		assertEquals("林晓", ST.find("reciveAddress", "userId", 1).get("name"));

		// With no saved address, the same entry opens the add screen.
		ST.table("reciveAddress").clear();
		click(acc, R.id.ll_delivery_address);
		waitFor(() -> shadowOf(acc).peekNextStartedActivity() != null);
		AddDeliveryAddress add = next(acc, AddDeliveryAddress.class);
		type(add, R.id.name, "林晓东");
		type(add, R.id.phone, "0591-87654321");
		type(add, R.id.et_address, "福州市台江区八一七路1号");
		type(add, R.id.post_code, "350009");
		Thread.sleep(850);
		click(add, R.id.save);
		waitFor(add::isFinishing);
		assertEquals("350009", ST.find("reciveAddress", "userId", 1).get("postCode"));
	}

	@Test
	public void createPayPasswordInThreeSteps() {
		// An empty pay password makes the entry open the create flow instead of change-or-find.
		user().put("payPwd", "");
		MyAccount acc = account();
		click(acc, R.id.ll_pay_pwd);
		SetPayPwd1 p1 = next(acc, SetPayPwd1.class);
		click(p1, R.id.ll_set_pay_pwd);
		SetPayPwd2 p2 = next(p1, SetPayPwd2.class);
		digits(p2, "5678");
		SetPayPwd3 p3 = next(p2, SetPayPwd3.class);
		digits(p3, "5679");
		assertEquals("两次密码不一致", toast());
		digits(p3, "5678");
		p3.findViewById(R.id.pwd1).requestFocus(); // then the first digit changed: no longer the same
		type(p3, R.id.pwd1, "9");
		// Counting toasts proves that this click shows a new one, not the earlier message left
		// over.
		int shown = ShadowToast.shownToastCount();
		click(p3, R.id.ok);
		assertEquals(shown + 1, ShadowToast.shownToastCount()); // told so again, nothing sent
		assertEquals("两次密码不一致", toast());
		type(p3, R.id.pwd1, "5");
		click(p3, R.id.ok);
		waitFor(p3::isFinishing);
		assertEquals("5678", user().get("payPwd"));
	}

	@Test
	public void changePayPasswordAfterVerifyingTheOldOne() {
		MyAccount acc = account();
		click(acc, R.id.ll_pay_pwd);
		ChangeOrFindPayPwd c = next(acc, ChangeOrFindPayPwd.class);
		click(c, R.id.ll_change_pay_pwd);
		// The request is peeked so it can later carry the verify screen's result back to this
		// screen.
		Intent request = shadowOf(c).peekNextStartedActivityForResult().intent;
		VerifyInputPayPwd v = next(c, VerifyInputPayPwd.class);
		digits(v, "1234");
		waitFor(v::isFinishing);
		shadowOf(c).receiveResult(request, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		SetPayPwd2 p2 = next(c, SetPayPwd2.class);
		digits(p2, "4321");
		SetPayPwd3 p3 = next(p2, SetPayPwd3.class);
		digits(p3, "4321");
		click(p3, R.id.ok);
		waitFor(() -> "4321".equals(user().get("payPwd")));
	}

	@Test
	public void findPayPasswordBySmsCodeToTheBoundPhone() {
		MyAccount acc = account();
		click(acc, R.id.ll_pay_pwd);
		ChangeOrFindPayPwd c = next(acc, ChangeOrFindPayPwd.class);
		click(c, R.id.ll_find_pay_pwd);
		FindPayPwd f = next(c, FindPayPwd.class);
		assertEquals("138****0001", text(f, R.id.et_phone_num));
		click(f, R.id.get_verify_code);
		waitFor(() -> code(PHONE) != null);
		// The wrong code is chosen so it cannot match the real one.
		type(f, R.id.et_varification_code, "000000".equals(code(PHONE)) ? "111111" : "000000");
		click(f, R.id.verify);
		waitFor(() -> "失败了".equals(toast()));
		type(f, R.id.et_varification_code, code(PHONE));
		click(f, R.id.verify);
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		next(f, SetPayPwd2.class);
	}

	@Test
	public void verifyPayPasswordForAPaymentReturnsTheTimeToken() {
		login();
		VerifyInputPayPwd v = start(VerifyInputPayPwd.class);
		digits(v, "9999");
		waitFor(() -> "交易密码不正确".equals(toast()));
		digits(v, "1234");
		waitFor(v::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		TimeToken t = (TimeToken) shadowOf(v).getResultIntent().getSerializableExtra("token");
		Map<String, Object> issued = ST.find("payToken", "timingToken", t.getTimingToken());
		// Decrypting the token's private key with its pay password must give the key the server
		// issued for that token.
		assertEquals(issued.get("key"), DDUtils.decryptPrivateKeyByDES(t.getPrivateKey(), t.getPayPwd()));
	}

	// ---- helpers


	/** My account of the logged-in seeded user, whose login is saved as the app saves it. */
	private static MyAccount account() {
		login();
		// Saves the login the way the app does, so screens that read the saved name or password
		// see the seeded user.
		SharedPreUtil.setUserNameAndPassword(app(), PHONE, PASSWORD);
		MyAccount a = start(MyAccount.class);
		settle(); // its refresh has come back (a late one would take the callback of the next)
		return a;
	}

	private static Map<String, Object> user() {
		// The seeded user always has id 1.
		return ST.find("user", "id", 1);
	}

	/** The last SMS code the server sent to the phone (it prints it in its log). */
	private static String code(String phone) {
		// Keeps the last matching row, so a resent code replaces an earlier one. Returns null
		// until a code has been sent.
		String code = null;
		for (Map<String, Object> row : ST.table("phoneCode"))
			if (phone.equals(row.get("phone")))
				code = (String) row.get("code");
		return code;
	}

	private static int loginStatus(String phone, String pwd) {
		// 99 marks "no answer yet", and an array is used so the lambda can write to it. Each call
		// adds another callback to the cache.
		int[] status = { 99 };
		UserCache uc = UserCache.getInstance(app());
		uc.addLoginCallBack((msg, s) -> status[0] = s);
		uc.login(phone, pwd);
		waitFor(() -> status[0] != 99);
		return status[0];
	}

	private static CityBean city(String name, String code) {
		CityBean cb = new CityBean();
		cb.setName(name);
		cb.setCode(code);
		return cb;
	}


	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}


	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types a 4-digit pay password into the four boxes, one digit each, as the focus moves on. */
	private static void digits(Activity a, String pwd) {
		int[] ids = { R.id.pwd1, R.id.pwd2, R.id.pwd3, R.id.pwd4 };
		// Focus starts on the first box so the app can move it along as each digit is entered.
		a.findViewById(ids[0]).requestFocus();
		for (int i = 0; i < 4; i++)
			((EditText) a.findViewById(ids[i])).setText(pwd.substring(i, i + 1));
		// Runs the posted main-thread work, such as focus moves and any request or next screen
		// triggered by the fourth digit, before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
