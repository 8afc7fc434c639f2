package com.ellaro.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.Backend;
import com.ellaro.Screens;
import com.ellaro.TestLooper;
import com.ellaro.db.DbManager;
import com.ellaro.tools.GPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Base of the video tests: a fresh backend stand-in, seed user 4 signed in, playing on mobile data allowed; finding and waiting for shown texts. */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoBase {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = Backend.start();
		Backend.signIn(server, "4");
		GPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "3gcanplayvideo", true);
	}

	@After
	public void stopBackend() {
		// The per-user video database is a process-wide singleton: closed, the next test opens its own.
		DbManager.getInstance().release();
		server.stop();
	}

	/** The view under root (itself included) showing text, or null. */
	static View find(View root, String text) {
		return Screens.find(root, text);
	}

	/** The first view of type under root (itself included), or null. */
	static <T> T first(View root, Class<T> type) {
		return Screens.first(root, type);
	}

	/** Runs the main looper (advancing its clock, so layouts happen) until root shows text. */
	static View waitText(final View root, final String text) throws Exception {
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return find(root, text) != null;
			}
		}, 8000);
		return find(root, text);
	}

	static void waitFor(final Callable<Boolean> condition) throws Exception {
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.call();
			}
		}, 8000);
	}

	/** Runs the main looper for ms of real and looper time. */
	static void idle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** The row of the list containing view (the direct child of the list). */
	static View row(View view, ViewGroup list) {
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Starts type as the app does, with extras given as name, value pairs. */
	static <T extends Activity> T start(Class<T> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen from last started, which must be type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
