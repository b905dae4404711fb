package com.lanreno.dd.scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lanreno.dd.util.BaiduLocating;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.DDUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class H1ScratchTest {
	String city;

	@Test
	public void locate() {
		Application app = RuntimeEnvironment.getApplication();
		Address a = new Address(Locale.CHINA);
		a.setLocality("福州市");
		ShadowGeocoder.setFromLocation(Collections.singletonList(a));
		BaiduLocating bl = BaiduLocating.getInstance(app, false);
		bl.addListener((c, lat, lng) -> city = c);
		bl.startLocating();
		LocationManager lm = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
		System.out.println("providers " + lm.getProviders(true));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(26.08); l.setLongitude(119.3); l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("福州市", city);
		assertArrayEquals(new double[] { 26.08, 119.3 }, SharedPreUtil.getLatLongt(app), 1e-9);
		String enc = DDUtils.encryptToDES("abc123", "1234");
		System.out.println("enc " + enc + " md5 " + DDUtils.md5("abc"));
		assertEquals("abc123", DDUtils.decryptPrivateKeyByDES(enc, "1234"));
	}
}
