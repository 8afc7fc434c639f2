package com.ellaro.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ellaro.Backend;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.Screens;
import com.ellaro.TestLooper;
import com.ellaro.fragment.HotVideoFragment;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.ui.BaseActivity;
import com.ellaro.ui.HotLivesActivity;
import com.ellaro.ui.MessageListActivity;
import com.ellaro.ui.MyMessageActivity;
import com.ellaro.ui.RankActivity;
import com.ellaro.view.CustomNavigationBar;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.Store;

/** The rules the discovery jobs rest on: message unread marks and paging, list ends, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DiscoveryRulesTest extends DiscBase {

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** Overview rows by type; the unread dot shows for invitations and follow notices, never for system ones, and a tap clears it. */
	@Test
	public void overviewMarksUnreadAndShowsANewFollow() throws Exception {
		// seed user 5 follows user 4 as the app does
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBase() + "/api/addFollow").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", android.util.Base64.encodeToString("13800000005&123456".getBytes(), 2));
		OutputStream out = c.getOutputStream();
		out.write("uid=4".getBytes());
		out.close();
		assertEquals(200, c.getResponseCode());

		MyMessageActivity my = start(MyMessageActivity.class, intent(MyMessageActivity.class));
		final ListView rows = (ListView) my.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 3;
			}
		});
		String[] titles = { "邀请消息", "关注通知", "系统消息" };
		int[] dots = { View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < 3; i++) {
			assertTrue(titles[i], find(rows.getChildAt(i), titles[i]) != null);
			assertEquals(titles[i], dots[i], rows.getChildAt(i).findViewById(R.id.iv_message_tip).getVisibility());
		}
		rows.getChildAt(1).performClick();
		assertEquals("2", shadowOf(my).getNextStartedActivity().getStringExtra("msgType"));
		TestLooper.idleFor(100);
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_message_tip).getVisibility());
	}

	@SuppressWarnings("unchecked")
	static void pullUp(RefreshableListView lv) throws Exception {
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("listener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(lv)).onPullUpToRefresh(lv);
	}

	/** One type's list: a full page lets the next one append, a failed page is asked again, a short page ends. */
	@Test
	public void messageListPagesRetriesAndEnds() throws Exception {
		for (int i = 0; i < 25; i++) {
			Store.MessageRec m = new Store.MessageRec();
			m.uid = "4";
			m.msg_type = "9";
			m.content = "通知 " + i;
			m.add_time = 1600000000 + i;
			server.store().messages.add(m);
		}
		Intent intent = intent(MessageListActivity.class);
		intent.putExtra("msgType", "9");
		final MessageListActivity a = start(MessageListActivity.class, intent);
		final RefreshableListView lv = (RefreshableListView) a.findViewById(R.id.listview);
		waitCount(lv, 20);
		User out = Backend.signIn(server, "4");
		out.setUserpwd("wrong");
		DamiTVAPP.getInstance().setUser(out);
		pullUp(lv);
		waitToast("请先登录");
		Backend.signIn(server, "4");
		pullUp(lv);
		waitCount(lv, 27);
		pullUp(lv);
		assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		TestLooper.idleFor(200);
		assertEquals(27, lv.getRefreshableView().getAdapter().getCount());
	}

	static void waitCount(final RefreshableListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getRefreshableView().getAdapter().getCount() == n;
			}
		});
	}

	/** Category 9 (空), once it shows the no-data row. */
	static HotLivesActivity emptyCategory() throws Exception {
		Intent intent = intent(HotLivesActivity.class);
		intent.putExtra("name", "空");
		intent.putExtra("cid", "9");
		final HotLivesActivity a = start(HotLivesActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter() instanceof NoDataAdapter;
			}
		});
		return a;
	}

	/** A category with no videos shows the no-data row. */
	@Test
	public void emptyCategoryShowsNoData() throws Exception {
		emptyCategory();
	}

	/** A category empty at first shows its videos on a later refresh; a failed next page is asked again. */
	@Test
	public void aCategoryRefreshedAfterEmptyShowsItsVideosAndAFailedPageIsAskedAgain() throws Exception {
		HotLivesActivity a = emptyCategory();
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerview);
		for (Store.VideoRec v : Backend.addVideos(server, "1", "x", "新到 ", 1600000000, 13)) {
			v.cid = "9";
		}
		a.onRefresh();
		waitItems(rv, 12);
		failedPageAskedAgain(a, rv, 13);
	}

	/** Hot tab with a full page of recommended videos: the next pull adds the dynamics once, not the recommendations again. */
	@Test
	public void hotTabAddsDynamicsAfterAFullRecommendedPage() throws Exception {
		for (String vid : new String[] { "v1", "v2", "v3", "v4", "v5", "v7", "v8", "v10", "v11", "v13" }) {
			ad("recommend_video", "3").vid = vid;
		}
		final HotVideoFragment f = new HotVideoFragment();
		final View root = host(f).getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView rv = (RecyclerView) first(root, RecyclerView.class);
				return rv.getAdapter().getItemCount() == 12;
			}
		});
		f.onloading();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((RecyclerView) first(root, RecyclerView.class)).getAdapter().getItemCount() > 12;
			}
		});
		TestLooper.idleFor(200);
		assertEquals(24, ((RecyclerView) first(root, RecyclerView.class)).getAdapter().getItemCount());
	}

	/** A page l loads without the server fails and says so; asked again with the server, rv comes to n items. */
	void failedPageAskedAgain(RefreshLayout.RefreshListener l, RecyclerView rv, int n) throws Exception {
		api(false);
		l.onloading();
		waitToast(rv.getContext().getString(R.string.not_active_network));
		api(true);
		l.onloading();
		waitItems(rv, n);
	}

	/** f shown again by the pager, then its view built again. */
	static void showAndRebuild(BaseActivity a, Fragment f) {
		f.setUserVisibleHint(true);
		a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
	}

	/** Adds an ad of sign and ad type to the store; the caller names what it shows. */
	Store.AdRec ad(String sign, String type) {
		Store.AdRec ad = new Store.AdRec();
		ad.sign = sign;
		ad.ad_type = type;
		server.store().ads.add(ad);
		return ad;
	}

	/** 精选: a refresh whose banner fails ends its indicator; the page refreshes when first shown only. */
	@Test
	public void homeRecommendedEndsAFailedRefreshAndRefreshesOnce() throws Exception {
		api(false);
		com.ellaro.fragment.EllaRoRecommendFragment f = new com.ellaro.fragment.EllaRoRecommendFragment();
		com.ellaro.ui.BaseActivity a = host(f);
		View spinner = a.findViewById(R.id.refreshView);
		waitToast(a.getString(R.string.not_active_network));
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		api(true);
		// shown again by the pager, then its view built again
		f.setUserVisibleHint(true);
		showAndRebuild(a, f);
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	/** Hot tab: a failed pull-up ends its indicator and asks the same page again; an empty recommended page hands on to the dynamics; one refresh. */
	@Test
	public void hotTabRetriesAFailedPageAndEndsTheRecommendations() throws Exception {
		for (int i = 0; i < 22; i++) {
			ad("recommend_video", "3").vid = "v" + (i % 15 + 1);
		}
		HotVideoFragment f = new HotVideoFragment();
		com.ellaro.ui.BaseActivity a = host(f);
		View root = a.getWindow().getDecorView();
		RecyclerView rv = (RecyclerView) first(root, RecyclerView.class);
		waitItems(rv, 12);
		api(false);
		rv.scrollToPosition(11);
		settle();
		Screens.dragUp(root.findViewById(R.id.refreshlayout));
		waitToast(root.getContext().getString(R.string.not_active_network));
		assertEquals(View.INVISIBLE, root.findViewById(R.id.loadView).getVisibility());
		api(true);
		// recommended page 1, then the empty page 2 and dynamics page 0
		for (int n : new int[] { 24, 36 }) {
			f.onloading();
			waitItems(rv, n);
		}
		ShadowToast.reset();
		failedPageAskedAgain(f, rv, 39);
		TestLooper.idleFor(200);
		assertEquals(39, rv.getAdapter().getItemCount());
		// shown again by the pager, then its view built again: no second refresh
		showAndRebuild(a, f);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.refreshView).getVisibility());
	}

	/** New tab: a failed load-more is asked again. */
	@Test
	public void newTabAsksAFailedPageAgain() throws Exception {
		com.ellaro.fragment.NewVideoFragment f = new com.ellaro.fragment.NewVideoFragment();
		View root = host(f).getWindow().getDecorView();
		RecyclerView rv = (RecyclerView) first(root, RecyclerView.class);
		waitItems(rv, 12);
		failedPageAskedAgain(f, rv, 15);
	}

	/** Square: recommended lives up to the page cap, then the videos from their first page; one refresh. */
	@Test
	public void squareGoesOnToTheVideosAtThePageCap() throws Exception {
		for (int i = 0; i < 94; i++) {
			ad("recommend_live", "4").uid = "1";
		}
		com.ellaro.fragment.RecommendFragment f = new com.ellaro.fragment.RecommendFragment();
		com.ellaro.ui.BaseActivity a = host(f);
		RecyclerView rv = (RecyclerView) first(a.getWindow().getDecorView(), RecyclerView.class);
		// a row for the banner and one for the first four lives
		waitItems(rv, 12 - 2);
		for (int page = 1; page < 8; page++) {
			f.onloading();
			waitItems(rv, 12 * (page + 1) - 2);
		}
		f.onloading();
		waitItems(rv, 96 + 5 - 2);
		// shown again by the pager, then its view built again: no second refresh
		showAndRebuild(a, f);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.refreshView).getVisibility());
	}

	/** A leaderboard is one page: pulling up reports no more data; a failed load says why. */
	@Test
	public void leaderboardEndsAtOnePageAndReportsFailure() throws Exception {
		RankActivity a = start(RankActivity.class, intent(RankActivity.class));
		waitText(a.getWindow().getDecorView(), "琳达");
		java.lang.reflect.Field f = RankActivity.class.getDeclaredField("rankPage");
		f.setAccessible(true);
		((com.ellaro.page.BasePage) f.get(a)).onloading();
		assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		server.stop();
		((CustomNavigationBar) a.findViewById(R.id.ll_navigation)).getChildAt(1).performClick();
		waitToast(a.getString(R.string.not_active_network));
	}
}
