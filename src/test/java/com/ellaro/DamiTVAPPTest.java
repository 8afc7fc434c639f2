/*
 * Robolectric tests of the application object. They check that it is the singleton and has a
 * request queue, that setUser merges an update into the stored user, and that a reported location
 * is matched to province and city codes. Each location is fed in through system properties set
 * before the location client starts, and the @After step clears them so they do not leak into the
 * next test.
 */
package com.ellaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.ellaro.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DamiTVAPPTest {

	@After
	public void clearLocation() {
		System.clearProperty("location.province");
		System.clearProperty("location.city");
	}

	@Test
	public void applicationStarts() {
		DamiTVAPP app = (DamiTVAPP) RuntimeEnvironment.getApplication();
		assertSame(app, DamiTVAPP.getInstance());
		assertNotNull(app.mRequestQueue);
	}

	@Test
	public void savedUserComesBackAndEmptyFieldsKeepStoredValues() {
		DamiTVAPP app = DamiTVAPP.getInstance();
		User user = new User();
		user.setUid("7");
		user.setUsername("13800000000");
		user.setUserpwd("secret");
		user.setNick("Ann");
		app.setUser(user);

		// The update carries only uid and nick. The asserts below show that username and password
		// are kept from the first save while the nick is replaced.
		User update = new User();
		update.setUid("7");
		update.setNick("Anna");
		app.setUser(update);

		User stored = app.getStoredUser();
		assertEquals("7", stored.getUid());
		assertEquals("13800000000", stored.getUsername());
		assertEquals("secret", stored.getUserpwd());
		assertEquals("Anna", stored.getNick());
	}

	@Test
	public void reportedLocationIsMatchedAgainstTheZoneList() {
		DamiTVAPP app = DamiTVAPP.getInstance();
		locate(app, "广东省", "深圳市");
		assertEquals("440000", app.provinceID);
		assertEquals("440200", app.cityID);
		assertEquals("广东省深圳市", app.address);

		// An unknown city keeps the matched province and leaves cityID empty; an unknown province
		// empties both.
		locate(app, "广东省", "Atlantis");
		assertEquals("440000", app.provinceID);
		assertEquals("", app.cityID);

		locate(app, "Nowhere", "Atlantis");
		assertEquals("", app.provinceID);
		assertEquals("", app.cityID);
	}

	private static void locate(DamiTVAPP app, String province, String city) {
		System.setProperty("location.province", province);
		System.setProperty("location.city", city);
		LocationClient client = new LocationClient(app);
		client.registerLocationListener(app);
		client.start();
		// Idling the main looper delivers the location callback to app before the caller's asserts
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
