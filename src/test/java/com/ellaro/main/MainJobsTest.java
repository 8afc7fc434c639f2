package com.ellaro.main;

import static com.ellaro.Screens.first;
import static com.ellaro.main.StartJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.TestLooper;
import com.ellaro.fragment.EllaRoRecommendFragment;
import com.ellaro.fragment.HomeNewLiveFragment;
import com.ellaro.fragment.ShopFragment;
import com.ellaro.model.H5Url;
import com.ellaro.ui.ForumActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.view.BannerLayout;
import com.ellaro.view.RefreshableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.security.Permission;
import java.util.concurrent.Callable;

/** The main screen and its tabs against the backend stand-in (issue 5: J6, J8, J9, J11, J43, J55, J67, J68). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainJobsTest {

	private BackendServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** J8: 精选 shows the banner ads, the hot lives and one block per video category. */
	@Test
	public void homeRecommended() throws Exception {
		start("4");
		EllaRoRecommendFragment page = fragment(EllaRoRecommendFragment.class);
		final RecyclerView list = first(page.getView(), RecyclerView.class);
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == 6;
			}
		}, 5000);
		ViewPager banner = first(first(list, BannerLayout.class), ViewPager.class);
		assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
		assertTrue(shown(list).contains("热门直播|更多|直播|36|小美的春装秀|小美|直播|12|琳达教你画淡妆|琳达|"));
		list.scrollToPosition(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(list), shown(list).contains("配饰|"));
	}

	/** J9: 动态 lists the lives, then the videos 12 at a time, and says when there are no more. */
	@Test
	public void homeNewest() throws Exception {
		start("4");
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		RefreshableListView list = first(fragment(HomeNewLiveFragment.class).getView(), RefreshableListView.class);
		waitRows(list, 14);
		assertEquals("直播", state(list, 1));
		assertEquals("回放", state(list, 2));
		pullUp(list);
		waitRows(list, 17);
		pullUp(list);
		waitToast(main.getString(R.string.no_more_data));
		assertEquals(17, list.getRefreshableView().getCount());
	}

	/** J11: 关注 lists followed users' lives then their videos, paged. */
	@Test
	public void followedLivesAndVideos() throws Exception {
		start("4");
		tab(1);
		RefreshableListView list = first(fragment(1).getView(), RefreshableListView.class);
		waitRows(list, 14);
		assertEquals("直播", state(list, 0));
		assertEquals("直播", state(list, 1));
		assertEquals("回放", state(list, 2));
		pullUp(list);
		waitRows(list, 17);
		pullUp(list);
		waitToast(main.getString(R.string.no_more_data));
	}

	/** n more anchors live now, all followed by user 4. */
	private void moreLives(int n) {
		for (int i = 0; i < n; i++) {
			backend.Store.UserRec u = new backend.Store.UserRec();
			u.uid = "90" + i;
			u.nick = "主播" + i;
			u.verified_anchor = "1";
			u.is_live = true;
			server.store().users.add(u);
			server.store().follow("4", u.uid);
		}
	}

	/** A pull-up at the end of list without the server says so; the next one, with it, brings list to n rows. */
	private void pullUpAfterAFailure(RefreshableListView list, int n) throws Exception {
		Backend.api(server, false);
		pullUp(list);
		waitToast(main.getString(R.string.not_active_network));
		Backend.api(server, true);
		pullUp(list);
		waitRows(list, n);
	}

	/** J9 with 14 lives: a failed live page is asked again; a refresh whose live page is empty shows no old lives. */
	@Test
	public void homeNewestRetriesALivePageAndDropsEndedLives() throws Exception {
		moreLives(12);
		start("4");
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		RefreshableListView list = first(fragment(HomeNewLiveFragment.class).getView(), RefreshableListView.class);
		waitRows(list, 12);
		pullUpAfterAFailure(list, 2 + 12 + 12);
		for (backend.Store.UserRec u : server.store().users) {
			u.is_live = false;
		}
		list.openHeader();
		waitRows(list, 12);
		assertEquals("回放", state(list, 0));
	}

	/** J11 with 14, then 12 followed lives: a failed live or video page is asked again; an empty live page keeps the lives shown; a refresh the server refuses ends. */
	@Test
	public void followedLivesRetryAFailedPageAndKeepThemAfterAnEmptyOne() throws Exception {
		moreLives(12);
		start("4");
		tab(1);
		RefreshableListView list = first(fragment(1).getView(), RefreshableListView.class);
		waitRows(list, 12);
		pullUpAfterAFailure(list, 2 + 12 + 12);
		server.store().user("900").is_live = false;
		server.store().user("901").is_live = false;
		list.openHeader();
		waitRows(list, 12);
		pullUp(list);
		waitRows(list, 12 + 12);
		assertEquals("直播", state(list, 0));
		ShadowToast.reset();
		pullUpAfterAFailure(list, 12 + 15);
		// the server answers the next refresh with an error, and the refresh still ends
		server.store().users.remove(server.store().user("4"));
		list.openHeader();
		waitToast("用户不存在");
		assertEquals("下拉可以刷新", ((TextView) list.getChildAt(0)).getText().toString());
	}

	/** J11: following nobody, the tab recommends anchors, and one can be followed from the list. */
	@Test
	public void recommendedAnchorsWhenFollowingNobody() throws Exception {
		start("3");
		tab(1);
		RefreshableListView list = first(fragment(1).getView(), RefreshableListView.class);
		waitRows(list, 3);
		shadowOf(Looper.getMainLooper()).idle();
		final TextView follow = (TextView) list.getRefreshableView().getChildAt(0).findViewById(R.id.tv_follow);
		assertTrue(shown(list).contains("|小美|每晚八点时装直播|关注|琳达|"));
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已关注".equals(follow.getText().toString());
			}
		}, 5000);
		assertTrue(server.store().follows("3", "1"));
	}

	/** J55: the shop shows its header images, the home categories and the first 10 hot products. */
	@Test
	public void shop() throws Exception {
		start("4");
		tab(3);
		final ShopFragment shop = (ShopFragment) fragment(3);
		final RecyclerView list = first(shop.getView(), RecyclerView.class);
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == 13;
			}
		}, 5000);
		assertEquals(Integer.MAX_VALUE, first(list, ViewPager.class).getAdapter().getCount());
		assertTrue(shown(list), shown(list).contains("女装|彩妆|鞋包|热门商品|"));
	}

	/** J43 and J6: 我的 shows the profile, counts and order links, reloaded after an edit; check-in works once a day. */
	@Test
	public void userCentreAndCheckin() throws Exception {
		start("4");
		tab(4);
		final ListView list = first(fragment(4).getView(), RefreshableListView.class).getRefreshableView();
		// The order links work once the centre has loaded; until then a tap does nothing.
		final Intent[] forum = new Intent[1];
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.findViewById(R.id.tv_payment).performClick();
				forum[0] = shadowOf(main).getNextStartedActivity();
				return forum[0] != null;
			}
		}, 5000);
		assertEquals(ForumActivity.class.getName(), forum[0].getComponent().getClassName());
		assertEquals(server.getBase() + "/shop/orders/4/1", ((H5Url) forum[0].getSerializableExtra("h5Url")).url);
		assertEquals("观众小王", ((TextView) list.findViewById(R.id.tv_nick)).getText().toString());
		assertEquals("1", ((TextView) list.findViewById(R.id.tv_fans)).getText().toString());
		assertEquals("3", ((TextView) list.findViewById(R.id.tv_focus)).getText().toString());

		TextView signIn = (TextView) list.findViewById(R.id.tv_sign_in);
		assertEquals("签到", signIn.getText().toString());
		long coins = server.store().user("4").coin;
		signIn.performClick();
		waitToast("签到成功，获得10金币");
		assertEquals("已签到", signIn.getText().toString());
		assertEquals(coins + 10, server.store().user("4").coin);
		signIn.performClick();
		waitToast("今天已经签到过了");

		// Back from editing the profile with RESULT_OK, the centre loads it again.
		list.findViewById(R.id.iv_edit).performClick();
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		server.store().user("4").nick = "小王";
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小王".equals(((TextView) list.findViewById(R.id.tv_nick)).getText().toString());
			}
		}, 5000);
	}

	/**
	 * J67: a newer version opens the update dialog; 更新 downloads it, a bad link says so, a
	 * mandatory update has no close button, and closing stops further checks this session.
	 */
	@Test
	public void updateDialog() throws Exception {
		start("4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1. 新增直播购物\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
		dialog.findViewById(R.id.btn_update).performClick();
		assertFalse(dialog.isShowing());
		DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());

		server.store().version.mandatory = true;
		server.store().version.update_url = "ftp://127.0.0.1/ellaro.apk";
		start("4");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
		dialog.onBackPressed(); // nor can back or a tap outside close it
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_update).performClick();
		assertEquals("链接错误", ShadowToast.getTextOfLatestToast());

		server.store().version.mandatory = false;
		start("4");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
		dialog.findViewById(R.id.iv_close).performClick();
		assertFalse(dialog.isShowing());
		start("4");
		assertTrue(dialog == ShadowDialog.getLatestDialog());
	}

	/** Without the server: 关注 shows the network state in place of the list, 商城 says the load failed. */
	@Test
	public void tabsOffline() throws Exception {
		server.stop();
		start("4");
		tab(1);
		final ListView follow = first(fragment(1).getView(), RefreshableListView.class).getRefreshableView();
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return follow.getEmptyView() != null && follow.getEmptyView().isShown();
			}
		}, 5000);
		assertEquals(main.getString(R.string.not_active_network), ((TextView) follow.getEmptyView()).getText().toString());
		tab(3);
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("获取数据失败");
			}
		}, 5000);
	}

	/** J68: back once only warns; twice within 2 s finishes and exits with 0. */
	@Test
	public void backTwiceExits() throws Exception {
		start("4");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出服饰TV", ShadowToast.getTextOfLatestToast());
		// The app reads the real clock: a second press after 2 s only warns again.
		Thread.sleep(2100);
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出服饰TV", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}

	private void start(String uid) throws Exception {
		Backend.signIn(server, uid);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestLooper.idleFor(300);
	}

	private void tab(int position) throws Exception {
		((ViewGroup) main.findViewById(R.id.main_nb)).getChildAt(position).performClick();
		TestLooper.idleFor(300);
	}

	private Fragment fragment(int position) {
		return main.getSupportFragmentManager().findFragmentByTag("" + position);
	}

	private <T> T fragment(Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getName());
	}

	private static void waitRows(final RefreshableListView list, final int rows) throws Exception {
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getCount() == rows;
			}
		}, 5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the last row and lets the list settle there, as a user pulling up does. */
	private static void pullUp(RefreshableListView view) {
		ListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The 直播/回放 mark of the card in row position. */
	private static String state(RefreshableListView list, int position) {
		ListView rows = list.getRefreshableView();
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(R.id.tv_state)).getText().toString();
	}

	/** The texts shown under view, each followed by "|". */
	static String shown(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(((TextView) view).getText()).append('|');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(shown(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}
