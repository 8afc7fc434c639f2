package com.ellaro.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.TestLooper;
import com.ellaro.ui.GoodsCommentActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Shop and wallet tests: a fresh backend stand-in with seed user 4 signed in, and small helpers. */
abstract class ShopBase {

	BackendServer server;
	/** A plain activity the tests start screens from with their own actives methods. */
	Activity host;

	@Before
	public void up() throws Exception {
		server = Backend.start();
		Backend.signIn(server, "4");
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen host was last asked to start. */
	Intent next() {
		return shadowOf(host).getNextStartedActivity();
	}

	@After
	public void down() {
		server.stop();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper until cond holds (10 s at most). */
	static void await(Callable<Boolean> cond) throws Exception {
		TestLooper.waitFor(cond, 10000);
	}

	static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The next activity a started, once one has been started. */
	static Intent awaitStarted(final Activity a) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	/** The URL the screen's WebView was told to load, once it has one. */
	static String awaitLoaded(final Activity a) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web(a)).getLastLoadedUrl() != null;
			}
		});
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** Taps a link of the page as the WebView would: through the screen's WebViewClient. */
	static void tapLink(Activity a, String url) {
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
	}

	/** The page the WebView loaded, fetched with the headers the app gave it (WebView renders nothing here). */
	static String page(Activity a) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web(a)).getLastLoadedUrl()).openConnection();
		Map<String, String> headers = shadowOf(web(a)).getLastAdditionalHttpHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				c.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The page's links whose URL contains part. */
	static List<String> links(String html, String part) {
		List<String> l = new ArrayList<String>();
		Matcher m = Pattern.compile("href='([^']*)'").matcher(html);
		while (m.find()) {
			if (m.group(1).contains(part)) {
				l.add(m.group(1));
			}
		}
		return l;
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Cell pos of the review's photo grid, laid out. */
	static View cell(GoodsCommentActivity g, int pos) throws Exception {
		RecyclerView rv = (RecyclerView) g.findViewById(R.id.recyclerview);
		TestLooper.idleFor(50);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	/** Adds a photo as the user does: the add cell, 相册, a picked picture, then its crop. */
	static void addPhoto(GoodsCommentActivity g) throws Exception {
		RecyclerView rv = (RecyclerView) g.findViewById(R.id.recyclerview);
		cell(g, rv.getAdapter().getItemCount() - 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
		shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(g).getNextStartedActivityForResult();
		Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(g).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", b));
	}
}
