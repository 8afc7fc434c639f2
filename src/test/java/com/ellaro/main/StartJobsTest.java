/*
 * Drives the login screen and the launcher under Robolectric against a backend server that setUp
 * starts before each test and tearDown stops after it. The login tests fill the two text fields
 * and then either click the button or fire the password field's keyboard action. They then poll
 * with TestLooper.waitFor until an expected toast shows or the activity finishes. The launcher
 * tests idle the main looper so WelcomeActivity's posted work runs, and then read which activity
 * it started and with what result. Stored results are checked through DamiTVAPP's stored user and
 * SpUtils.
 */
package com.ellaro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellaro.Backend;
import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.TestLooper;
import com.ellaro.model.User;
import com.ellaro.tools.SpUtils;
import com.ellaro.ui.LoginActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** J1 log in and the launcher (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server, so a test that stops it early does not leave the next
		// test without one.
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** J1: empty fields, wrong password, then success stores the typed credentials and answers 10. */
	@Test
	public void logIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clicking before anything is typed checks the empty-fields message, which is compared as
		// a literal rather than a string resource.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名或密码不能为空!", ShadowToast.getTextOfLatestToast());

		// Credentials the server rejects produce the not-exist resource message and leave the
		// screen open; waitToast polls for up to 5000 ms.
		type(login, "13800000004", "654321");
		waitToast(login.getString(R.string.account_and_pw_not_exist));
		assertFalse(login.isFinishing());

		// the keyboard's key on the password field logs in as the button does
		((EditText) login.findViewById(R.id.et_login_username)).setText(" 13800000004 ");
		// The username set just above is padded with spaces on purpose; the assertions at the end
		// show the stored username without them.
		EditText password = (EditText) login.findViewById(R.id.et_login_password);
		password.setText("123456");
		// Masking with IME_MASK_ACTION keeps only the action bits of the field's imeOptions, so
		// the listener receives the same action id the keyboard would send.
		password.onEditorAction(password.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		// Login ends asynchronously, so the test polls for up to 5000 ms for finish instead of
		// checking once.
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 5000);
		// Result code 10 is the value the launcher test feeds back to reach MainActivity.
		assertEquals(10, shadowOf(login).getResultCode());
		User stored = DamiTVAPP.getInstance().getStoredUser();
		// The uid comes from the server's answer for this account, while the username and password
		// are the typed values.
		assertEquals("4", stored.getUid());
		assertEquals("13800000004", stored.getUsername());
		assertEquals("123456", stored.getUserpwd());
	}

	/** Login error paths: a disabled account (1102) and no server at all. */
	@Test
	public void logInRefusedOrOffline() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "13800000006", "123456");
		waitToast("你的账号已被禁用，可通过官方微信与我们联系");
		// With the server stopped, the next login fails on the network and shows the
		// not_active_network string instead of a server message.
		server.stop();
		type(login, "13800000004", "123456");
		waitToast(login.getString(R.string.not_active_network));
		assertFalse(login.isFinishing());
		// Neither failure stores a user, so the stored user's uid stays empty.
		assertEquals("", DamiTVAPP.getInstance().getStoredUser().getUid());
	}

	/** No stored user: nobody is logged in, and the launcher asks for a login; result 10 leads on to the main screen, another ends it. */
	@Test
	public void launcherWithoutUserGoesThroughLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With no stored user, the controller reports that nobody is logged in, even before the
		// looper has run.
		assertFalse(Controller.getInstance(welcome).isLogin());
		// Idling the main looper runs the launcher's posted work, which starts LoginActivity for a
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Feeding back result 10 makes the launcher start MainActivity and finish itself.
		shadowOf(welcome).receiveResult(login.intent, 10, null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		login = shadowOf(second).getNextStartedActivityForResult();
		// Clearing the started activities first means the final null check sees only what result 0
		// causes.
		shadowOf(second).clearNextStartedActivities();
		// Result 0 finishes the launcher without starting any activity.
		shadowOf(second).receiveResult(login.intent, 0, null);
		assertTrue(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/**
	 * A stored user goes straight to the main screen, after showing for its seconds the start
	 * image that the main screen saved from the stand-in.
	 */
	@Test
	public void launcherWithUserShowsTheStartImageThenMain() throws Exception {
		// Signing in user 4 and opening MainActivity makes it fetch the start image and save it as
		// the file welcome in the files directory.
		Backend.signIn(server, "4");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls for up to 8000 ms until the saved file has content.
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(main.getFilesDir(), "welcome").length() > 0;
			}
		}, 8000);
		// The duration is stored as the string "3"; the idling below shows it is read as seconds.
		assertEquals("3", SpUtils.getStartBgDuration());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(((ImageView) welcome.findViewById(R.id.iv_welcome)).getDrawable());
		// At 2900 ms, just before 3000, nothing has started yet; 200 ms more passes 3000 ms, and
		// MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/**
	 * Fills both fields and clicks the login button, as a user of the button path would.
	 */
	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(user);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Compares only the latest toast, so a matching toast that a newer one has replaced does not
	 * count.
	 */
	static void waitToast(final String text) throws Exception {
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000);
	}
}
