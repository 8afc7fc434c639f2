package com.ellaro.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.TestLooper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import backend.BackendServer;

/** Account and profile tests: a fresh backend stand-in per test, and the few steps they share. */
public abstract class AcctBase {

	protected BackendServer server;

	@Before
	public void up() throws Exception {
		server = Backend.start();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Starts screen c with the extras of intent, as the app's actives methods do. */
	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static void await(Callable<Boolean> cond) throws Exception {
		TestLooper.waitFor(cond, 10000);
	}

	protected static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The next screen the app asked for (picker and crop requests skipped); it must be c. */
	protected static Intent started(Class<?> c) throws Exception {
		while (true) {
			await(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
				}
			});
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i.getComponent() != null) {
				assertEquals(c.getName(), i.getComponent().getClassName());
				return i;
			}
		}
	}

	/** The next screen started, then started itself. */
	protected static <T extends Activity> T next(Class<T> c) throws Exception {
		return start(c, started(c));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps a wheel one item below its centre, as a user picking the next item does. */
	protected static void tapWheel(View wheel) {
		float y = wheel.getHeight() / 2f + (wheel.getHeight() > 0 ? wheel.getHeight() / 7f : 60);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Picks a picture for view: 相册 in the BottomDialog, a gallery picture, then its crop if asked for. */
	protected static void pickPhoto(Activity a, View view) {
		view.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/media/1");
		final Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(png.toByteArray());
			}
		});
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		if (crop != null) {
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", b));
		}
	}
}
