/*
 * Tests the video page and the routes into it: event lists, web page vid links, home cards and
 * banners, plain lists, and ids alone. It also covers likes, comments, shares, product links and
 * gifts. The fields play and root hold the current page. open, openVidLink and the direct starts
 * set them, and watching refreshes root after the player has settled. listItem builds the User a
 * list would hand over from the store's record, and assertions compare the records the server
 * keeps (comments, likes keyed by type and id, shares, gift records) with what the page sent.
 */
package com.ellaro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.Screens;
import com.ellaro.model.ActiveInfo;
import com.ellaro.model.User;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.ui.AcitiveDetailActivity;
import com.ellaro.ui.ForumActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.PlayVideoActivity;
import com.ellaro.view.BannerLayout;
import com.ellaro.view.ItemFuShiView;
import com.google.gson.Gson;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.Store;

/** The video page and the ways into it: J35 watch with comments, J36 like, J37 comment, J38 share, J27 products, J21 gift. */
public class PlayVideoJobsTest extends VideoBase {

	/**
	 * Replaced by every open or start, so helpers always act on the most recent video page.
	 */
	PlayVideoActivity play;
	View root;

	/** Video vid as the lists hand it to the page. */
	User listItem(String vid) {
		// Builds the item as JSON from the store's video, with item_type 3, so the page receives
		// the same fields a list item carries.
		Store.VideoRec v = server.store().video(vid);
		return new Gson().fromJson("{\"uid\":\"" + v.uid + "\",\"vid\":\"" + vid + "\",\"title\":\"" + v.title
				+ "\",\"image_url\":\"" + v.image_url + "\",\"video_url\":\"" + v.video_url + "\",\"item_type\":\"3\"}",
				User.class);
	}

	void open(Object item) throws Exception {
		play = start(PlayVideoActivity.class, "video", item);
		root = root(play);
	}

	void watching(String shown) throws Exception {
		// Waits for the given text, then for the fl_tip overlay to go, which is taken to mean the
		// stream has started.
		root = root(play);
		waitText(root, shown);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.findViewById(R.id.fl_tip).getVisibility() == View.GONE;
			}
		});
	}

	/** The video of the next PlayVideoActivity started from from. */
	static String playedVid(Activity from) {
		// Skips started intents for other activities until it reaches the first one for
		// PlayVideoActivity, then reads the video it carries.
		Intent intent;
		while (!(intent = shadowOf(from).getNextStartedActivity()).getComponent().getClassName()
				.equals(PlayVideoActivity.class.getName())) {
		}
		return ((User) intent.getSerializableExtra("video")).getVid();
	}

	/** Taps the like button and waits until it shows the like taken. */
	void like() throws Exception {
		// Waits for the selected state, which means the like was accepted.
		play.findViewById(R.id.ib_like).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.findViewById(R.id.ib_like).isSelected();
			}
		});
	}

	/** Opens v1 from a vid link in a product page, as the page's WebView hands it on. */
	void openVidLink() throws Exception {
		Activity web = start(ForumActivity.class, "url", server.getBase() + "/shop/product/101", "title", "商品详情");
		WebView view = (WebView) web.findViewById(R.id.webView);
		// Calls the WebView client's URL hook directly with a vid path, as the page would when the
		// link is tapped. The hook opens v1 in PlayVideoActivity.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.getBase() + "/shop/play/vid/v1");
		play = next(web, PlayVideoActivity.class);
	}

	void comment(String text) {
		View box = play.findViewById(R.id.layout_comment);
		((EditText) find(box, "")).setText(text);
		find(box, "发送").performClick();
	}

	@Test
	public void j35WatchAVideoFromAnEventListWithItsComments() throws Exception {
		// Comment c9 of type 3 on video v4, seeded before the page opens, must appear on it.
		Store.CommentRec c = new Store.CommentRec();
		c.comment_id = "c9";
		c.type = "3";
		c.top_id = "v4";
		c.uid = "5";
		c.content = "教程很实用";
		server.store().comments.add(c);
		ActiveInfo info = new ActiveInfo();
		info.activity_id = "a1";
		Activity list = start(AcitiveDetailActivity.class, "activeInfo", info);
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview);
		row(waitText(rv, "淡妆教程"), rv).performClick();
		play = next(list, PlayVideoActivity.class);
		// The server's view count (248, this view included), v4's comment, the stream playing.
		watching("精彩视频\n249人");
		waitText(root, "教程很实用");
	}

	@Test
	public void j35AVidLinkInAWebPageOpensTheVideoWithItsComments() throws Exception {
		openVidLink();
		watching("精彩视频\n138人");
		waitText(root, "太好看了");
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void homeCardsAndAVideoBannerOpenTheVideo() throws Exception {
		Activity main = start(MainActivity.class);
		waitText(root(main), "热门直播");
		RecyclerView home = first(root(main), RecyclerView.class);
		home.scrollToPosition(2);
		View card = waitText(root(main), server.store().video("v1").title);
		// Climbs from the title's view to the enclosing card, whose click starts the video.
		while (!(card instanceof ItemFuShiView)) {
			card = (View) card.getParent();
		}
		card.performClick();
		assertEquals("v1", playedVid(main));
		home.scrollToPosition(0);
		idle(300);
		ViewPager pages = first(first(home, BannerLayout.class), ViewPager.class);
		// The second square_banner ad is video v3's.
		pages.setCurrentItem(pages.getCurrentItem() + 1, false);
		idle(200);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Only the page whose left edge equals the scroll position is on screen, so only that
			// one is clicked.
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				pages.getChildAt(i).performClick();
			}
		}
		assertEquals("v3", playedVid(main));
	}

	@Test
	public void j36LikeAVideoOnceASecondLikeSendsNothing() throws Exception {
		open(listItem("v5"));
		like();
		// Likes are stored under the type and id: 3 for a video, then v5, listing user 4.
		assertEquals("[4]", String.valueOf(server.store().likes.get("3:v5")));
		// With the server's likes cleared, reopening must still show the like selected. A second
		// tap then sends nothing and shows no toast.
		server.store().likes.clear();
		open(listItem("v5"));
		assertTrue(play.findViewById(R.id.ib_like).isSelected());
		play.findViewById(R.id.ib_like).performClick();
		idle(500);
		assertTrue(server.store().likes.isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j37CommentOnAVideoNotWithAnEmptyOne() throws Exception {
		open(listItem("v2"));
		waitText(root, "求链接");
		play.findViewById(R.id.ib_comment).performClick();
		// A comment of spaces only leaves 发送 disabled.
		comment("   ");
		assertFalse(find(play.findViewById(R.id.layout_comment), "发送").isEnabled());
		comment("同款在哪买");
		waitText(play.findViewById(R.id.recyclerview), "同款在哪买");
		Store.CommentRec c = server.store().comments.get(server.store().comments.size() - 1);
		// A video comment is stored with type 3, video v2, parent 0 and user 4.
		assertEquals("3 v2 0 4", c.type + " " + c.top_id + " " + c.pid + " " + c.uid);
	}

	@Test
	public void j38ShareAVideoSendsTheShareRecord() throws Exception {
		open(listItem("v3"));
		play.findViewById(R.id.ib_share).performClick();
		// The first item of the share chooser. The stored platform must match the one the share
		// library last used.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitToast("分享成功");
		Store.ShareRec r = server.store().shares.get(0);
		assertEquals("3 v3 4 " + UMSocialService.lastShared().getPlatform().name(),
				r.item_type + " " + r.top_id + " " + r.uid + " " + r.platform);
		assertTrue(UMSocialService.lastShared().getTitle().contains("一周通勤穿搭"));
	}

	@Test
	public void j27ProductsOfAVideoOpenTheProductPage() throws Exception {
		open(listItem("v1"));
		play.findViewById(R.id.iv_shop_buy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View row = waitText(dialog.getWindow().getDecorView(), "碎花连衣裙");
		// Climbs from the product name to the row that holds its buy button.
		while (find(row, "去购买") == null) {
			row = (View) row.getParent();
		}
		find(row, "去购买").performClick();
		assertFalse(dialog.isShowing());
		Intent page = shadowOf(play).getNextStartedActivity();
		// Class, title and URL are joined into one string so a single comparison checks all three.
		assertEquals(ForumActivity.class.getName() + " 商品详情 " + server.getBase() + "/shop/product/101",
				page.getComponent().getClassName() + " " + page.getStringExtra("title") + " " + page.getStringExtra("url"));
	}

	/** Sends the first gift (鲜花) from the video page; the panel of the gifts. */
	View sendGift() throws Exception {
		// The gift panel is the latest dialog once Screens.giftsShown is satisfied for the gift
		// button.
		waitFor(Screens.giftsShown(play.findViewById(R.id.ib_gift)));
		View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		GridView grid = (GridView) panel.findViewById(R.id.gv_gift);
		// Position 0 is the first gift, and it must be selected before sending.
		grid.performItemClick(row(waitText(panel, "鲜花"), grid), 0, 0);
		panel.findViewById(R.id.tv_send_gift).performClick();
		return panel;
	}

	@Test
	public void j21SendAGiftFromTheVideoPage() throws Exception {
		open(listItem("v1"));
		View panel = sendGift();
		waitToast("礼物赠送成功");
		Store.GiftRecord g = server.store().giftRecords.get(server.store().giftRecords.size() - 1);
		// The record goes from user 4 to user 1, gift 1, count 1, and the panel then shows user
		// 4's new coin balance.
		assertEquals("4 1 1 1", g.from_uid + " " + g.to_uid + " " + g.gid + " " + g.num);
		waitText(panel, "豆币：" + server.store().user("4").coin);
	}

	@Test
	public void j36j37LikeAndCommentOnAPhotoOfAnAlbum() throws Exception {
		// An album photo has item_type 2, so its like key is 2:101 and its comment type is 2.
		User photo = new Gson().fromJson("{\"uid\":\"1\",\"album_id\":\"101\",\"item_type\":\"2\",\"up_count\":\"1\"}",
				User.class);
		play = start(PlayVideoActivity.class, "video", photo, "list", new ArrayList<User>(Arrays.asList(photo)));
		root = root(play);
		waitText(root, "这组照片很美");
		play.findViewById(R.id.ib_like).performClick();
		play.findViewById(R.id.ib_comment).performClick();
		comment("收藏了");
		waitText(play.findViewById(R.id.recyclerview), "收藏了");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.findViewById(R.id.ib_like).isSelected();
			}
		});
		Store.CommentRec c = server.store().comments.get(server.store().comments.size() - 1);
		assertEquals("2 101 0 [4]", c.type + " " + c.top_id + " " + c.pid + " " + server.store().likes.get("2:101"));
	}

	@Test
	public void giftsToOneselfOrWithoutCoinsAreRefusedWithTheReason() throws Exception {
		// User 1 owns v1, so the gift goes to themself and is refused. User 5 lacks coins. Neither
		// refusal adds a record, leaving the count at 5.
		Backend.signIn(server, "1");
		open(listItem("v1"));
		sendGift();
		waitToast("不能给自己送礼物哦");
		Backend.signIn(server, "5");
		open(listItem("v2"));
		sendGift();
		waitToast("金币不足，请充值");
		assertEquals(5, server.store().giftRecords.size());
	}

	@Test
	public void onMobileDataItAsksBeforePlaying() throws Exception {
		// With playing on mobile data turned off, the page keeps the tip overlay and asks first.
		// Confirming starts playback.
		GPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "3gcanplayvideo", false);
		open(listItem("v1"));
		idle(300);
		assertEquals(View.VISIBLE, play.findViewById(R.id.fl_tip).getVisibility());
		View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitText(ask, "当前为2G/3G/4G网络,继续播放将消耗流量");
		ask.findViewById(R.id.confirm).performClick();
		watching("精彩视频");
	}

	@Test
	public void withoutTheServerTheVideoPageSaysSo() throws Exception {
		Backend.api(server, false);
		open(listItem("v1"));
		waitToast(play.getString(R.string.not_active_network));
	}

	/** A video opened by its ids whose details did not come: 分享 waits for them, and the end still offers a replay. */
	@Test
	public void aVideoOpenedByIdsWithoutItsDetailsSharesNothingAndEnds() throws Exception {
		// A plain host activity starts the page by uid, vid and URL alone, with the API off, so no
		// details arrive.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.store().video("v1").video_url;
		Backend.api(server, false);
		PlayVideoActivity.actives(host, "1", "v1", url);
		play = next(host, PlayVideoActivity.class);
		waitToast(play.getString(R.string.not_active_network));
		play.findViewById(R.id.ib_share).performClick();
		// Without details the share button opens no chooser.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Forty idle seconds let the stream run to its end, which must reveal the replay view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals(View.VISIBLE, play.findViewById(R.id.rl_replay).getVisibility());
	}

	/** J36 and J21 from a vid link: the like is kept for the video wherever it is opened from, and the gifts load. */
	@Test
	public void aVidLinkKeepsTheLikeOfTheVideoAndLoadsTheGifts() throws Exception {
		openVidLink();
		watching("精彩视频");
		like();
		waitFor(Screens.giftsShown(play.findViewById(R.id.ib_gift)));
		open(listItem("v1"));
		assertTrue(play.findViewById(R.id.ib_like).isSelected());
	}

	/** A video opened from a list at a later position is a video: its header, and its like counted as a video's. */
	@Test
	public void aVideoOpenedAtALaterPositionOfAListIsLikedAsAVideo() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<User> videos = new ArrayList<User>(Arrays.asList(listItem("v1"), listItem("v2")));
		// Opening at index 1 of a list of videos must still treat the item as a video, so its like
		// is stored under 3:v2.
		PlayVideoActivity.actives(host, videos, videos.get(1), 1);
		play = next(host, PlayVideoActivity.class);
		watching("精彩视频");
		like();
		assertEquals("[4]", String.valueOf(server.store().likes.get("3:v2")));
	}
}
