package com.ellaro.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.Backend;
import com.ellaro.Screens;
import com.ellaro.TestLooper;
import com.ellaro.ui.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Discovery tests: a fresh backend stand-in with seed user 4 signed in, and view helpers. */
abstract class DiscBase {

	BackendServer server;

	@Before
	public void up() throws Exception {
		server = Backend.start();
		Backend.signIn(server, "4");
	}

	@After
	public void down() {
		server.stop();
	}

	/** Hosts f in a plain screen, as the Android host (or a hosting screen) would. */
	static BaseActivity host(Fragment f) {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return a;
	}

	static <A extends Activity> A start(Class<A> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The class name of the screen a last asked to start (and forgets it). */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** The shown view under root (itself included) whose text contains text, or null. */
	static View find(View root, String text) {
		return Screens.find(root, text);
	}

	/** Runs the main looper (its clock too, so delayed refreshes and layouts happen) until cond. */
	static void waitFor(final Callable<Boolean> cond) throws Exception {
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return cond.call();
			}
		}, 8000);
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitItems(final RecyclerView rv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
			}
		});
	}

	/** Points the app's API at a closed port (every call fails as without a network), or back. */
	void api(boolean up) {
		Backend.api(server, up);
	}

	/** Waits until root shows text; returns that view. */
	static View waitText(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(root, text) != null;
			}
		});
		return find(root, text);
	}

	/** The first shown view of type under v (itself included), or null. */
	static View first(View v, Class<?> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Runs the main looper and its clock a little, so posted work and layouts happen. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The direct child of list holding view (a row). */
	static View row(View view, ViewGroup list) {
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}
}
