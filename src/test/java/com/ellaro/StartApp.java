package com.ellaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaro.ui.LoginActivity;
import com.ellaro.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * The start command (README, "Start"): starts the backend stand-in, writes the ellaro.properties
 * that points the app at it, then starts the launcher activity in Robolectric, the app's host here,
 * and goes where the app goes: the login screen (signing in with -Dstart.user / -Dstart.password)
 * and the main screen. It prints the visible texts of each screen it reaches and writes a PNG of
 * the last one to -Dstart.png (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
		// A device with its external storage mounted; Constants finds ellaro.properties in the app's
		// private files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileWriter props = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ellaro.properties"));
		props.write(server.properties());
		props.close();

		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(screen);
		TestLooper.idleFor(3500);
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		if (login != null) {
			LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
			show(loginScreen);
			((EditText) loginScreen.findViewById(R.id.et_login_username)).setText(System.getProperty("start.user"));
			((EditText) loginScreen.findViewById(R.id.et_login_password)).setText(System.getProperty("start.password"));
			((Button) loginScreen.findViewById(R.id.btn_login)).performClick();
			TestLooper.idleFor(3000);
			shadowOf(screen).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			TestLooper.idleFor(5000);
			show(screen);
		}
		View root = screen.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		File out = new File(System.getProperty("start.png", "target/start.png"));
		FileOutputStream stream = new FileOutputStream(out);
		png.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
		server.stop();
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println(text);
			}
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() == 0 && hint != null) {
				System.out.println("[" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
