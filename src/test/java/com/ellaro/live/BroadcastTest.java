package com.ellaro.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.TestLooper;
import com.ellaro.autoviewpager.AutoViewPager;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.SpUtils;
import com.ellaro.ui.CameraLiveActivity;
import com.ellaro.ui.LinkProductActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.LiveFinishActivity;
import com.ellaro.ui.LiveInfoActivity;
import com.ellaro.ui.LiveclassifyActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.view.ItemFuShiView;
import com.kuplay.ipcamera.IPCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Jobs J31-J34 (the anchor's side) and the list taps that open a live room. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest extends LiveBase {

	@Test
	public void j31PrepareABroadcast() throws Exception {
		signIn("1");
		LiveInfoActivity a = open(LiveInfoActivity.class, new Intent());
		// Waits for the title loaded from the backend before typing over it.
		waitText(a, R.id.et, "小美的春装秀");
		EditText title = (EditText) a.findViewById(R.id.et);
		// A title of only a space is refused like an empty one.
		title.setText(" ");
		click(a, R.id.tv_start_live);
		assertEquals("请输入房间标题", ShadowToast.getTextOfLatestToast());
		title.setText("春装上新");
		click(a, R.id.tv_start_live);
		// The category is checked only after the title passes.
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		// category
		click(a, R.id.tv_live_type);
		// next() takes the started intent and checks its class; the same intent goes back to
		// receiveResult so the request matches.
		Intent pick = next(LiveclassifyActivity.class);
		final LiveclassifyActivity c = open(LiveclassifyActivity.class, pick);
		final AdapterView<?> cats = (AdapterView<?>) c.findViewById(R.id.listview);
		// The category list fills from the backend, so a click before its adapter is set would
		// find no items.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cats.getAdapter() != null;
			}
		});
		// Picks the second category, compared below with categories.get(1) of the store.
		cats.performItemClick(null, 1, 0);
		assertTrue(c.isFinishing());
		// Delivers the picker's result code and intent to the info screen, as its onActivityResult
		// would get them.
		shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(s.store().categories.get(1).name, text(a, R.id.tv_live_type));
		// cover: the gallery, then the crop
		click(a, R.id.tv_modify_cover);
		dialog().findViewById(R.id.tv_gallery).performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		// A real 40×40 PNG in the cache dir, so the gallery answer points at a readable file.
		File png = new File(app.getCacheDir(), "cover.png");
		Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		cover.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(app).getNextStartedActivity();
		// The crop screen answers with the bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cover));
		assertEquals(1, GPreferencesUtils.getInt(a, "send_notice", 0));
		click(a, R.id.tv_start_live);
		// Starting the live is asynchronous, so this waits until some screen has been started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertTrue(next(CameraLiveActivity.class).getStringExtra("live_url").startsWith("rtmp://"));
		assertEquals("春装上新", s.store().user("1").house_title);
		String img = s.store().user("1").house_image;
		// The cover was uploaded to the backend's /files/ path, and the next line checks that it
		// is served back with status 200.
		assertTrue(img.startsWith(s.getBase() + "/files/"));
		assertEquals(200, ((java.net.HttpURLConnection) new URL(img).openConnection()).getResponseCode());
		// The Controller keeps the id of the chosen category.
		assertEquals(s.store().categories.get(1).id, com.ellaro.Controller.getInstance(app).getCid());
	}

	@Test
	public void j32LinkShopProducts() throws Exception {
		signIn("1");
		LiveInfoActivity a = open(LiveInfoActivity.class, new Intent());
		click(a, R.id.tv_link_live_product);
		Intent in = next(LinkProductActivity.class);
		LinkProductActivity l = open(LinkProductActivity.class, in);
		final RecyclerView rv = (RecyclerView) l.findViewById(R.id.recyclerview);
		// Rows appear only once the product page has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rv.getChildCount() > 0;
			}
		});
		((CheckBox) rv.getChildAt(0).findViewById(R.id.cb)).performClick();
		click(l, R.id.btn_link_product);
		assertTrue(l.isFinishing());
		// The link screen's result carries only a result code, no intent.
		shadowOf(a).receiveResult(in, shadowOf(l).getResultCode(), null);
		assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
		// Reads the id of the first product the app saved to SpUtils as a JSON array.
		final String id = new com.google.gson.JsonParser().parse(SpUtils.getProducts()).getAsJsonArray().get(0)
				.getAsJsonObject().get("id").getAsString();
		// Going live sends the linked products, so the store ends with exactly that one id hosted
		// for user 1.
		broadcast("1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.asList(id).equals(s.store().hostedProducts.get("1"));
			}
		});
	}

	/** J32: a search that found nothing, then one that finds products, lists them; a failed next page is asked again. */
	@Test
	public void linkProductsShownAfterASearchFoundNoneAndAFailedPageAskedAgain() throws Exception {
		signIn("1");
		LinkProductActivity l = open(LinkProductActivity.class, new Intent());
		final RecyclerView rv = (RecyclerView) l.findViewById(R.id.recyclerview);
		final EditText keyword = (EditText) l.findViewById(R.id.et_keyword);
		// The first page holds 15 products; the check is reused after the empty search.
		Callable<Boolean> firstPage = new Callable<Boolean>() {
			public Boolean call() {
				return rv.getAdapter().getItemCount() == 15;
			}
		};
		waitFor(firstPage);
		keyword.setText("无此商品");
		// A search for a keyword with no match swaps in NoDataAdapter.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rv.getAdapter() instanceof NoDataAdapter;
			}
		});
		// An empty keyword searches again and brings back the first page.
		keyword.setText("");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(firstPage);
		// With shopApi(s, false) the next page asked by onloading fails and shows the toast.
		Backend.shopApi(s, false);
		l.onloading();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Backend.shopApi(s, true);
		l.onloading();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Once shopApi is back on, the same page is asked again, so the list reaches every
				// product in the store.
				return rv.getAdapter().getItemCount() == s.store().products.size();
			}
		});
	}

	@Test
	public void j33Broadcast() throws Exception {
		CameraLiveActivity an = broadcast("1");
		assertTrue(s.store().user("1").is_live);
		IPCamera cam = IPCamera.getInstance();
		assertTrue(cam.isStart() && cam.isConnected());
		// Moves both clocks about a second on, so the duration shows one to nine seconds with an
		// optional hours part.
		TestLooper.idleFor(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(an, R.id.tv_live_duration), text(an, R.id.tv_live_duration).matches("0*:?00:0[1-9]"));
		assertEquals("极好", text(an, R.id.tv_signal));
		CheckBox flash = (CheckBox) an.findViewById(R.id.checkbox_flash_light);
		// The flash starts disabled; after the switch to camera type 2 it is enabled.
		assertFalse(flash.isEnabled());
		click(an, R.id.checkbox_camera_switch);
		assertEquals(2, cam.getCameraType());
		assertTrue(flash.isEnabled());
		flash.performClick();
		assertTrue(flash.isChecked());
		// Viewer 4 joins through its own chat client, so its entry line reaches the anchor's chat.
		watch("4", "1");
		waitChat(an, "观众小王|进入房间");
		// The horizontal list then holds two entries.
		assertEquals(2, ((AdapterView<?>) an.findViewById(R.id.listview_horizontal)).getAdapter().getCount());
	}

	@Test
	public void j34EndTheBroadcast() throws Exception {
		CameraLiveActivity an = broadcast("1");
		// Closing asks for confirmation, which confirm() accepts.
		click(an, R.id.iv_close_record);
		confirm();
		// Ending is asynchronous; the finish screen is started once it is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertFalse(s.store().user("1").is_live);
		assertFalse(IPCamera.getInstance().isStart());
		assertTrue(an.isFinishing());
		LiveFinishActivity f = open(LiveFinishActivity.class, next(LiveFinishActivity.class));
		assertEquals("小美", text(f, R.id.tv_nick));
		assertTrue(text(f, R.id.tv_duration).startsWith("直播已结束,时长"));
		// Nobody watched this broadcast, so the count shown is 0.
		assertEquals("0", text(f, R.id.tv_live_peploe));
		click(f, R.id.tv_confirm);
		// Confirming starts MainActivity.
		next(MainActivity.class);
	}

	@Test
	public void listTapsOpenTheLiveRoom() throws Exception {
		signIn("4");
		User live = liveItem("1");
		live.setLive(true);
		// A bare Activity only hosts the list views as their context.
		Activity list = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		ItemFuShiView item = new ItemFuShiView(list);
		item.setData(live);
		item.performClick();
		LiveClientActivity v = open(LiveClientActivity.class, next(LiveClientActivity.class));
		waitText(v, R.id.tv_live_info, "小美");
		// A banner ad of type 4
		User ad = new com.google.gson.Gson().fromJson("{'uid':'2','ad_type':'4','is_live':'1'}", User.class);
		AutoViewPager<User> banner = new AutoViewPager<User>(list);
		list.setContentView(banner);
		banner.bindData(Arrays.asList(ad));
		ViewPager pager = (ViewPager) banner.findViewById(R.id.view_pager);
		// Lets the pager lay out its page before its first child is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		// The tap opens the live room with the ad's user under "liveVideo".
		assertEquals("2", ((User) next(LiveClientActivity.class).getSerializableExtra("liveVideo")).getUid());
	}
}
