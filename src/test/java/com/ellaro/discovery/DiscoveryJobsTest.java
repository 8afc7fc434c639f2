package com.ellaro.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.Screens;
import com.ellaro.autoviewpager.AutoViewPager;
import com.ellaro.autoviewpager.AutoViewPager2;
import com.ellaro.fragment.ActivityFragment;
import com.ellaro.fragment.EllaRoRecommendFragment;
import com.ellaro.fragment.FindFragment;
import com.ellaro.fragment.RecommendFragment;
import com.ellaro.fragment.VideoFragment;
import com.ellaro.model.ActiveInfo;
import com.ellaro.model.HeaderImages;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.HomeRecommendAdapter;
import com.ellaro.ui.AcitiveDetailActivity;
import com.ellaro.ui.BaseActivity;
import com.ellaro.ui.HotLivesActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.MessageListActivity;
import com.ellaro.ui.MyMessageActivity;
import com.ellaro.ui.RankActivity;
import com.ellaro.view.BannerLayout;
import com.ellaro.view.CustomNavigationBar;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** The discovery jobs J10, J12-J16, J18 and the video tabs, through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DiscoveryJobsTest extends DiscBase {

	/** The banner under root once it shows its pages. */
	static AutoViewPager banner(final View root) throws Exception {
		// A one-element array lets the anonymous Callable hand the banner it found back out, since
		// it cannot assign a local of the enclosing method.
		final AutoViewPager[] found = new AutoViewPager[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = (AutoViewPager) first(root, AutoViewPager.class);
				// The banner only counts once a shown ImageView is under it, so its pages exist
				// before tapAd looks for them; first skips views that are not VISIBLE.
				return found[0] != null && first(found[0], ImageView.class) != null;
			}
		});
		return found[0];
	}

	/** Taps the banner's page of ad index. */
	static void tapAd(AutoViewPager b, int index) {
		// Pages sit in the ViewPager inside the banner, and each page's tag is the index of its
		// ad, which is what pages() also reads.
		ViewGroup pager = (ViewGroup) first(b, android.support.v4.view.ViewPager.class);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Comparing through Integer.valueOf(...).equals is false for untagged children instead
			// of throwing, so they are simply passed over.
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
				pager.getChildAt(i).performClick();
				return;
			}
		}
		// Reached when no built page carries that index, for example when the pager has not made
		// that page yet.
		throw new AssertionError("no page for ad " + index);
	}

	static RecyclerView list(Activity a) {
		return (RecyclerView) a.findViewById(R.id.recyclerview);
	}

	/**
	 * Throws if the list has no adapter yet, so callers wait for the list to fill before counting.
	 */
	static int count(Activity a) {
		return list(a).getAdapter().getItemCount();
	}

	/** J10: each ad type opens its screen: page, video, live (square banner), profile (find banner, BannerLayout). */
	@Test
	public void j10BannersOpenTheirScreenByType() throws Exception {
		// In the square's banner, ads 0, 1 and 2 are expected to open a web page, a video and a
		// live room in that order.
		BaseActivity home = host(new RecommendFragment());
		AutoViewPager b = banner(home.getWindow().getDecorView());
		tapAd(b, 0);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals("ForumActivity", web.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals(server.getBase() + "/page/activity/a1", web.getStringExtra("url"));
		tapAd(b, 1);
		assertEquals("PlayVideoActivity", next(home));
		tapAd(b, 2);
		assertEquals("LiveClientActivity", next(home));

		BaseActivity find = host(new FindFragment());
		tapAd(banner(find.getWindow().getDecorView()), 1);
		assertEquals("AnotherUserCenterActivity", next(find));

		// A BannerLayout built by hand with one ad of type 2 whose uid is 4, the signed-in seed
		// user, so its page must open the user's own center, unlike the find banner's ad that
		// opens AnotherUserCenterActivity.
		BannerLayout own = new BannerLayout(find);
		User ad = new com.google.gson.Gson().fromJson("{'ad_type':'2','uid':'4'}", User.class);
		own.setData(Arrays.asList(ad));
		find.setContentView(own);
		// Lets BannerLayout build its pages before the first one is tapped.
		settle();
		((ViewGroup) first(own, android.support.v4.view.ViewPager.class)).getChildAt(0).performClick();
		assertEquals("MyUserCenterActivity", next(find));
	}

	/** Banners of one or two pictures have a page on both sides; pictures bound again replace the pages shown. */
	@Test
	public void bannersFillBothSidesAndShowNewPictures() throws Exception {
		// A bare Activity only hosts the two banners built by hand below.
		Activity a = start(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		AutoViewPager<HeaderImages> one = new AutoViewPager<HeaderImages>(a);
		AutoViewPager2 two = new AutoViewPager2(a);
		LinearLayout both = new LinearLayout(a);
		both.setOrientation(LinearLayout.VERTICAL);
		both.addView(one, ViewGroup.LayoutParams.MATCH_PARENT, 200);
		both.addView(two, ViewGroup.LayoutParams.MATCH_PARENT, 200);
		a.setContentView(both);
		// With two pictures, the expected sorted tags "0 0 1" mean three pages from two pictures,
		// one picture repeated so the shown page has a neighbour on both sides.
		one.bindData(pictures(2));
		two.setChild2(pictures(2));
		// Runs posted work so both pagers build their pages before their tags are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("0 0 1|0 0 1", pages(one) + "|" + pages(two));
		// Binding four pictures to the same banners must replace the pages: tags 2 and 3 can only
		// come from the new list.
		one.bindData(pictures(4));
		two.setChild2(pictures(4));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("0 2 3|0 2 3", pages(one) + "|" + pages(two));
	}

	static List<HeaderImages> pictures(int n) {
		List<HeaderImages> l = new ArrayList<HeaderImages>();
		for (int i = 0; i < n; i++) {
			HeaderImages h = new HeaderImages();
			// A local address on port 1; only the count and order of these pictures matter here.
			h.linkurl = "http://127.0.0.1:1/p" + i;
			l.add(h);
		}
		return l;
	}

	/** The picture indexes of the pages banner holds, in order. */
	static String pages(View banner) {
		ViewGroup pager = (ViewGroup) banner.findViewById(R.id.view_pager);
		List<Integer> tags = new ArrayList<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			tags.add((Integer) pager.getChildAt(i).getTag());
		}
		// Sorted because the pager's child order need not follow page order; the result is
		// compared as a whole string such as "0 0 1".
		java.util.Collections.sort(tags);
		return android.text.TextUtils.join(" ", tags);
	}

	/** 精选's top row bound again with fewer than four users: the emptied slots open nothing. */
	@Test
	public void theTopRowBoundWithFewerUsersOpensNothingFromEmptySlots() throws Exception {
		Activity a = start(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < 5; i++) {
			// Five users, each with its own uid and video url, so every slot of the top row has
			// something to open.
			users.add(new com.google.gson.Gson().fromJson("{'uid':'" + i + "','video_url':'http://127.0.0.1:1/v" + i + ".mp4'}", User.class));
		}
		HomeRecommendAdapter rows = new HomeRecommendAdapter();
		rows.setVideoData(users);
		RecyclerView list = new RecyclerView(a);
		list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(a));
		// The holder is created and bound by hand, without a layout pass, so the same holder can
		// be bound a second time below.
		RecyclerView.ViewHolder top = rows.onCreateViewHolder(list, rows.getItemViewType(0));
		rows.onBindViewHolder(top, 0);
		// Binding the same holder again with only users 0 and 1: slot 4, filled before, must now
		// start nothing, while slot 2 still opens a video.
		rows.setVideoData(users.subList(0, 2));
		rows.onBindViewHolder(top, 0);
		top.itemView.findViewById(R.id.recommend_top_bg_4).performClick();
		assertNull(next(a));
		top.itemView.findViewById(R.id.recommend_top_bg_2).performClick();
		assertEquals("PlayVideoActivity", next(a));
	}

	/** J12: hot lives, then one category's videos page by page until a short page. */
	@Test
	public void j12HotLivesAndACategorysVideos() throws Exception {
		HotLivesActivity hot = start(HotLivesActivity.class, new Intent(RuntimeEnvironment.getApplication(), HotLivesActivity.class));
		waitText(list(hot), "琳达教你画淡妆");
		assertNotNull(find(list(hot), "小美的春装秀"));
		row(find(list(hot), "小美的春装秀"), list(hot)).performClick();
		assertEquals("LiveClientActivity", next(hot));

		// Ten more videos by user 1, moved into category 1 by setting cid on the returned records,
		// so the category needs a second page: 12 items at first, then 14.
		for (Store.VideoRec v : Backend.addVideos(server, "1", "x", "时装 ", 1600000000, 10)) {
			v.cid = "1";
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotLivesActivity.class);
		intent.putExtra("name", "时装秀");
		intent.putExtra("cid", "1");
		final HotLivesActivity cat = start(HotLivesActivity.class, intent);
		waitText(cat.getWindow().getDecorView(), "时装秀");
		waitText(list(cat), "约会穿搭");
		assertEquals(12, count(cat));
		// Asks for the next page directly instead of dragging the list; the wait after it expects
		// the 2 remaining items appended.
		cat.onloading();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(cat) == 14;
			}
		});
		row(find(list(cat), "约会穿搭"), list(cat)).performClick();
		assertEquals("PlayVideoActivity", next(cat));
	}

	/** J12 from Home 精选: the 更多 of 热门直播 and of a category's block open their lists. */
	@Test
	public void j12MoreOfTheHomeBlocks() throws Exception {
		BaseActivity home = host(new EllaRoRecommendFragment());
		View page = home.findViewById(R.id.recyclerview);
		// The block title's parent is its header, so searching there for 更多 picks this block's own
		// button and not that of another block.
		find((View) waitText(page, "热门直播").getParent(), "更多").performClick();
		// Started from the intent the tap asked for, so its extras, for the category the name and
		// cid, reach HotLivesActivity as in the app.
		HotLivesActivity hot = start(HotLivesActivity.class, shadowOf(home).getNextStartedActivity());
		waitText(list(hot), "小美的春装秀");
		find((View) waitText(page, "时装秀").getParent(), "更多").performClick();
		HotLivesActivity cat = start(HotLivesActivity.class, shadowOf(home).getNextStartedActivity());
		waitText(cat.findViewById(R.id.tv_mid_title), "时装秀");
		waitText(list(cat), "约会穿搭");
	}

	/** J13: the find page (banner, day's anchor ranking, events) and the grouped hot activities. */
	@Test
	public void j13FindPageAndHotActivities() throws Exception {
		BaseActivity a = host(new FindFragment());
		RecyclerView rv = (RecyclerView) first(a.getWindow().getDecorView(), RecyclerView.class);
		waitText(rv, "春季时装周");
		assertNotNull(banner(rv));
		View rank = find(rv, "排行榜");
		// row climbs from 排行榜 to the list row holding it, so both anchors must be in that same
		// row.
		assertTrue(find(row(rank, rv), "小美") != null && find(row(rank, rv), "琳达") != null);
		a.findViewById(R.id.find_rank_more).performClick();
		assertEquals("RankActivity", next(a));
		row(find(rv, "春季时装周"), rv).performClick();
		// The event row passes an ActiveInfo as a Serializable extra; its id a1 is the seed event
		// that event() opens too.
		ActiveInfo info = (ActiveInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("activeInfo");
		assertEquals("a1", info.activity_id);

		BaseActivity act = host(new ActivityFragment());
		final ExpandableListView groups = (ExpandableListView) first(act.findViewById(R.id.expandable_listview), ExpandableListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter fills from the server, so the test waits for all three groups before
				// reading their titles.
				return groups.getExpandableListAdapter().getGroupCount() == 3;
			}
		});
		assertEquals("活动预告", groups.getExpandableListAdapter().getGroup(0));
		assertEquals("正在进行", groups.getExpandableListAdapter().getGroup(1));
		assertEquals("活动结束", groups.getExpandableListAdapter().getGroup(2));
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(1));
		// The ended group is expected to be expanded already.
		assertTrue(groups.isGroupExpanded(2));
	}

	/**
	 * Opens the detail screen of seed event a1 with an ActiveInfo extra, as the find page's row
	 * does.
	 */
	static AcitiveDetailActivity event() {
		ActiveInfo info = new ActiveInfo();
		info.activity_id = "a1";
		info.title = "春季时装周";
		info.url = "http://ellaro/a1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcitiveDetailActivity.class);
		intent.putExtra("activeInfo", info);
		return start(AcitiveDetailActivity.class, intent);
	}

	static String titles(RecyclerView rv, String... titles) {
		StringBuilder b = new StringBuilder();
		// Starts at child 1, so the list's first child is left out; titles are appended in row
		// order, giving the order the rows show on screen.
		for (int i = 1; i < rv.getChildCount(); i++) {
			for (String t : titles) {
				if (find(rv.getChildAt(i), t) != null) {
					b.append(t).append(' ');
				}
			}
		}
		return b.toString().trim();
	}

	/** J14: an event's videos, most liked first, then newest first, and opening one. */
	@Test
	public void j14AnEventsVideosSortedHotAndNew() throws Exception {
		final AcitiveDetailActivity a = event();
		waitText(list(a), "牛仔外套搭配");
		// The first order is by likes, most liked first.
		assertEquals("淡妆教程 街拍：三里屯 牛仔外套搭配", titles(list(a), "淡妆教程", "街拍：三里屯", "牛仔外套搭配"));
		a.findViewById(R.id.rb_video_sort_new).performClick();
		// Switching the sort reloads, so the new order is waited for instead of checked at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list(a), "淡妆教程", "街拍：三里屯", "牛仔外套搭配").equals("牛仔外套搭配 街拍：三里屯 淡妆教程");
			}
		});
		row(find(list(a), "淡妆教程"), list(a)).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals("PlayVideoActivity", play.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The video goes as a Serializable User extra; v4 is expected as the id of 淡妆教程.
		assertEquals("v4", ((User) play.getSerializableExtra("video")).getVid());
	}

	/** J14 paging: a page that fails to load ends the load indicator, and the next load asks for that page again. */
	@Test
	public void j14AFailedPageOfAnEventEndsItsLoadAndComesAgain() throws Exception {
		// Ten more videos for event a1, so its list shows 13 items at first and 14 once the next
		// page arrives.
		for (Store.VideoRec v : Backend.addVideos(server, "1", "e", "活动视频 ", 0, 10)) {
			v.activity_id = "a1";
		}
		AcitiveDetailActivity a = event();
		waitItems(list(a), 13);
		// Scrolled to the last item so the drag below reaches the load-more end of the list.
		list(a).scrollToPosition(12);
		settle();
		api(false);
		Screens.dragUp(a.findViewById(R.id.refreshlayout));
		View footer = a.findViewById(R.id.loadView);
		// The footer shows while the failing page loads and must be INVISIBLE again once the
		// failure toast appears.
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitToast(a.getString(R.string.not_active_network));
		assertEquals(View.INVISIBLE, footer.getVisibility());
		api(true);
		// With the API back, this load must fetch the same page; 14 items show it was not skipped
		// after the failure.
		a.onloading();
		waitItems(list(a), 14);
	}

	/** J15: sharing an event posts its title and page to the chosen platform. */
	@Test
	public void j15ShareAnEvent() throws Exception {
		AcitiveDetailActivity a = event();
		a.findViewById(R.id.tv_right_title).performClick();
		// Picks the first platform in the share dialog; UMSocialService.lastShared then gives what
		// was posted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SocializeEntity shared = UMSocialService.lastShared();
		assertEquals("春季时装周", shared.getTitle());
		assertEquals("http://ellaro/a1", shared.getTargetUrl());
	}

	/** J16: anchors of the day, the rich list of all time, and opening a ranked user. */
	@Test
	public void j16LeaderboardsByTypeAndCycle() throws Exception {
		RankActivity a = start(RankActivity.class, new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
		View first = a.getWindow().getDecorView();
		waitText(first, "琳达");
		((CustomNavigationBar) a.findViewById(R.id.ll_navigation)).getChildAt(1).performClick();
		a.findViewById(R.id.tv_mid_title).performClick();
		// The cycle menu is only reachable through the private mPopupWindow field, hence the
		// reflection.
		java.lang.reflect.Field f = RankActivity.class.getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		ListView cycles = (ListView) ((PopupWindow) f.get(a)).getContentView();
		// Item 2 of the cycle list is the all-time cycle, which the title 总榜 then confirms.
		cycles.performItemClick(null, 2, 2);
		waitText(first, "新主播");
		assertEquals("总榜", ((android.widget.TextView) a.findViewById(R.id.tv_mid_title)).getText());
		assertEquals("新主播", text(a, R.id.rank_top_first_name));
		assertEquals("观众小王", text(a, R.id.rank_top_second_name));
		assertEquals("穷学生", text(a, R.id.rank_top_third_name));
		// The second place is expected to be the signed-in user, so it opens the user's own
		// center; the first place opens another user's.
		a.findViewById(R.id.rank_top_second_icon).performClick();
		assertEquals("MyUserCenterActivity", next(a));
		a.findViewById(R.id.rank_top_first_icon).performClick();
		assertEquals("AnotherUserCenterActivity", next(a));
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** J18: my messages from Home's icon and the 我的 header, one row per type, and one type's list. */
	@Test
	public void j18MyMessagesByTypeAndOneTypesList() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.iv_msg).performClick();
		assertEquals("MyMessageActivity", next(main));
		((CustomNavigationBar) main.findViewById(R.id.main_nb)).getChildAt(4).performClick();
		settle();
		main.findViewById(R.id.ll_msg).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("MyMessageActivity", intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));

		MyMessageActivity my = start(MyMessageActivity.class, intent);
		ListView rows = (ListView) my.findViewById(R.id.listview);
		waitText(rows, "系统消息");
		// One row per type, invitations first; each row shows that type's latest message.
		assertNotNull(find(rows.getChildAt(0), "小美邀请你来看她的春装直播"));
		assertNotNull(find(rows.getChildAt(1), "今晚零点系统升级维护"));
		rows.getChildAt(0).performClick();
		Intent typeList = shadowOf(my).getNextStartedActivity();
		MessageListActivity invitations = start(MessageListActivity.class, typeList);
		View root = invitations.getWindow().getDecorView();
		waitText(root, "琳达邀请你来看她的美妆直播");
		assertNotNull(find(root, "邀请消息"));
		assertNotNull(find(root, "小美邀请你来看她的春装直播"));
		// The invitation list must hold only invitations, so the system message is absent.
		assertNull(find(root, "系统升级"));
	}

	/** The video tabs: hot lists recommended videos then the most liked; new lists the newest. */
	@Test
	public void videoTabsHotAndNew() throws Exception {
		BaseActivity a = host(new VideoFragment());
		// Child 0 of this pager is the hot tab, child 1 the new tab.
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager);
		final RecyclerView[] rv = new RecyclerView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				rv[0] = (RecyclerView) first(pager.getChildAt(0), RecyclerView.class);
				// 14 items are expected once the hot tab has both its recommended and its most
				// liked videos.
				return rv[0] != null && rv[0].getAdapter().getItemCount() == 14;
			}
		});
		waitText(rv[0], "配饰小心机");
		assertNotNull(find(rv[0].getChildAt(0), "复古红唇"));
		// The same title is expected in the second and third rows, so a video can show among the
		// recommended ones and again after them.
		assertNotNull(find(rv[0].getChildAt(1), "配饰小心机"));
		assertNotNull(find(rv[0].getChildAt(2), "配饰小心机"));
		// Switching to the new tab loads it; its first row must be the newest video.
		a.findViewById(R.id.navigation_bar_2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView n = (RecyclerView) first(pager.getChildAt(1), RecyclerView.class);
				return n != null && n.getChildCount() > 0 && find(n.getChildAt(0), "周末街拍合集") != null;
			}
		});
	}
}
