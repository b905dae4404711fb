package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the shop's backend: the account actions over the tables "user" (seed-home),
 * "phoneCode" (SMS codes sent: phone, type, code), "news", "reciveAddress" and "payToken" (the
 * tokens validatePayPassword issued). The SMS code is printed to the log and kept in "phoneCode".
 */
public class AccountActions {
	private static final Store ST = StubServer.store();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(StubServer s) {
		s.on("refreshUserInfo", r -> HomeActions.userVO(ST.user(r)));
		s.on("userUpdatePushInfo", r -> {
			Map<String, Object> u = ST.user(r);
			u.put("equpment", r.param("userInfo.equpment"));
			u.put("pushUserId", r.param("userInfo.pushUserId"));
			return null;
		});
		s.on("getPhoneValidateCode", AccountActions::sendCode);
		s.on("checkPhoneValidateCode", r -> {
			checkCode(r.param("phoneCode.phone"), r.intParam("phoneCode.type", 0), r.param("phoneCode.code"));
			return null;
		});
		s.on("userRegister", AccountActions::userRegister);
		s.on("newLoginPassword", r -> {
			checkCode(r.param("userInfo.phone"), 2, r.param("userInfo.validateCode"));
			Map<String, Object> u = ST.find("user", "phone", r.param("userInfo.phone"));
			if (u == null)
				throw new Fail(2, "该手机号未注册");
			u.put("password", r.param("userInfo.newPassword"));
			return null;
		});
		s.on("userUpdatePassword", r -> {
			Map<String, Object> u = ST.user(r);
			if (!u.get("password").equals(r.param("userInfo.oldPassword")))
				throw new Fail(2, "原密码不正确");
			u.put("password", r.param("userInfo.newPassword"));
			return null;
		});
		s.on("userUpdatePhone", AccountActions::userUpdatePhone);
		s.on("userUpdateName", r -> {
			Map<String, Object> u = ST.user(r);
			Map<String, Object> other = ST.find("user", "username", r.param("userInfo.username"));
			if (other != null && other != u)
				throw new Fail(2, "用户名已存在");
			u.put("username", r.param("userInfo.username"));
			return null;
		});
		s.on("getMyNews", r -> {
			Map<String, Object> u = ST.user(r);
			List<Map<String, Object>> l = HomeActions.select(ST.table("news"), n -> Store.same(n.get("userId"), u.get("id")));
			Collections.reverse(l); // the latest first
			int start = r.intParam("send.start", 0), limit = r.intParam("send.imit", 10);
			return new ArrayList<>(l.subList(Math.min(start, l.size()), Math.min(l.size(), start + limit)));
		});
		s.on("userUpdateBirthday", r -> {
			Map<String, Object> u = ST.user(r);
			String b = r.param("userInfo.birthday");
			if (b == null || !b.matches("\\d{4}-\\d{2}-\\d{2}"))
				throw new Fail(2, "日期不合法");
			u.put("birthday", b);
			return null;
		});
		s.on("userUpdateDistrict", AccountActions::userUpdateDistrict);
		s.on("userUpdateHeadImage", r -> {
			Map<String, Object> u = ST.user(r);
			byte[] image = r.files.get("image");
			if (image == null)
				throw new Fail(2, "没有上传图片");
			u.put("headImage", ST.keep(image, r.fileNames.get("image")));
			return u.get("headImage");
		});
		s.on("getReciveAddress", r -> {
			Map<String, Object> a = ST.find("reciveAddress", "userId", ST.user(r).get("id"));
			if (a == null)
				throw new Fail(2, "还没有收货地址");
			return a;
		});
		s.on("saveReciveAddress", r -> {
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("id", ST.nextId("reciveAddress"));
			a.put("userId", ST.user(r).get("id"));
			address(a, r);
			ST.table("reciveAddress").add(a);
			return a;
		});
		s.on("updateReciveAddress", r -> {
			Map<String, Object> a = ST.find("reciveAddress", "userId", ST.user(r).get("id"));
			if (a == null)
				throw new Fail(2, "还没有收货地址");
			return address(a, r);
		});
		s.on("userUpdatePayPassword", r -> {
			Map<String, Object> u = ST.user(r);
			String pwd = r.param("userInfo.payPassword");
			if (pwd == null || !pwd.matches("\\d{4}"))
				throw new Fail(2, "交易密码不合法");
			u.put("payPwd", pwd);
			return null;
		});
		s.on("validatePayPassword", AccountActions::validatePayPassword);
	}

	/** Sends (prints) a new 6-digit code: type 1 register, 2 find password, 3 find pay password, 4 bind phone, 5 login. */
	private static Object sendCode(Req r) throws Fail {
		String phone = r.param("phoneCode.phone");
		int type = r.intParam("phoneCode.type", 0);
		boolean registered = ST.find("user", "phone", phone) != null;
		if ((type == 1 || type == 4) && registered)
			throw new Fail(2, "该手机号已被注册");
		if (type == 2 && !registered)
			throw new Fail(2, "该手机号未注册");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("phone", phone);
		row.put("type", type);
		row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
		ST.table("phoneCode").add(row);
		System.out.println("SMS to " + phone + " (type " + type + "): 验证码 " + row.get("code"));
		return null;
	}

	/** The last code sent to the phone for the type; a code that differs fails with status 1. */
	private static void checkCode(String phone, int type, String code) throws Fail {
		Object sent = null;
		for (Map<String, Object> row : ST.table("phoneCode"))
			if (Store.same(row.get("phone"), phone) && Store.same(row.get("type"), type))
				sent = row.get("code");
		if (sent == null || !sent.equals(code))
			throw new Fail(1, "验证码不正确");
	}

	private static Object userRegister(Req r) throws Fail {
		String phone = r.param("userInfo.phone");
		if (ST.find("user", "phone", phone) != null)
			throw new Fail(2, "该手机号已被注册");
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", ST.nextId("user"));
		u.put("username", "");
		u.put("phone", phone);
		u.put("password", r.param("userInfo.password"));
		u.put("payPwd", "");
		u.put("token", "");
		u.put("type", 1);
		u.put("coin", 0.0);
		u.put("integral", 0.0);
		u.put("grade", 1.0);
		u.put("storeId", -1);
		u.put("headImage", "");
		u.put("status", 1);
		district(u, r.param("userInfo.districtCode"));
		ST.table("user").add(u);
		return null;
	}

	/** Status 6: signed in elsewhere; 1: wrong code; 2: phone taken; 4: wrong login password. */
	private static Object userUpdatePhone(Req r) throws Fail {
		Map<String, Object> u;
		try {
			u = ST.user(r);
		} catch (Fail f) {
			throw f.status == 1 ? new Fail(6, f.getMessage()) : f;
		}
		String phone = r.param("userInfo.phone");
		checkCode(phone, 4, r.param("userInfo.validateCode"));
		if (ST.find("user", "phone", phone) != null)
			throw new Fail(2, "手机号码已被注册");
		if (!u.get("password").equals(r.param("userInfo.password")))
			throw new Fail(4, "密码输入错误");
		u.put("phone", phone);
		return null;
	}

	/** Moving to another district costs 2 points (status 2 when the user has fewer). */
	private static Object userUpdateDistrict(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		double points = ((Number) u.get("integral")).doubleValue();
		if (points < 2)
			throw new Fail(2, "积分不足");
		u.put("integral", points - 2);
		district(u, r.param("userInfo.districtCode"));
		return null;
	}

	private static void district(Map<String, Object> u, String code) {
		Map<String, Object> d = ST.find("county", "code", code);
		if (d == null)
			d = ST.find("city", "code", code);
		u.put("districtCode", code);
		u.put("districtName", d == null ? "" : d.get("name"));
	}

	private static Map<String, Object> address(Map<String, Object> a, Req r) {
		for (String k : new String[] { "name", "phone", "address", "postCode" })
			a.put(k, r.param("ura." + k));
		return a;
	}

	/**
	 * A timingToken and a privateKey for one payment: the key is sent DES-encrypted with the pay
	 * password (DDUtils.decryptPrivateKeyByDES recovers it); checkPayment then checks the hashCode.
	 */
	private static Object validatePayPassword(Req r) throws Fail {
		Map<String, Object> u = ST.user(r);
		String pwd = r.param("userInfo.payPassword");
		if (u.get("payPwd") == null || !u.get("payPwd").equals(pwd))
			throw new Fail(2, "交易密码不正确");
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("userId", u.get("id"));
		t.put("timingToken", UUID.randomUUID().toString().replace("-", ""));
		t.put("key", Long.toHexString(RANDOM.nextLong()));
		ST.table("payToken").add(t);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("timingToken", t.get("timingToken"));
		answer.put("privateKey", desHex((String) t.get("key"), pwd));
		return answer;
	}

	/**
	 * The payment check for the payment actions: the payer (status 1 when signed in elsewhere) whose
	 * "payRecord.hashCode" is md5(before + payPassword + timingToken + after + privateKey), with the
	 * timingToken ("payRecord.timingToken") that validatePayPassword gave the payer, used once.
	 * Status 3 when it is not.
	 */
	public static Map<String, Object> checkPayment(Req r, String before, String after) throws Fail {
		Map<String, Object> u = ST.user(r);
		String timingToken = r.param("payRecord.timingToken");
		Map<String, Object> t = ST.find("payToken", "timingToken", timingToken);
		if (t == null || !Store.same(t.get("userId"), u.get("id"))
				|| !md5(before + u.get("payPwd") + timingToken + after + t.get("key")).equals(r.param("payRecord.hashCode")))
			throw new Fail(3, "支付验证失败，请重新输入交易密码");
		ST.table("payToken").remove(t);
		return u;
	}

	/** As the app's DDUtils.decryptByDES reverses: DES/ECB/PKCS5Padding, key's bytes zero-padded to 8, hex. */
	static String desHex(String plain, String key) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			return HexFormat.of().formatHex(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
