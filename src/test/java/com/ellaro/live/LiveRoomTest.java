/*
 * Drives the live room under Robolectric. Each test opens a viewer screen and, where the other
 * side matters, an anchor camera screen. It then acts through views, dialogs and toasts, and
 * checks both the screens and the records in s.store(). Results that arrive asynchronously are
 * checked through waitFor, waitChat or waitFollow polling rather than by asserting at once. The
 * private helpers at the end open the anchor card, find a chat line and its popup, reach the
 * affiliation lists, and use reflection to reach the anchor's chat background handler.
 */
package com.ellaro.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.adapter.ChatListAdapter;
import com.ellaro.adapter.ProductAdapter;
import com.ellaro.fragment.LiveFragment;
import com.ellaro.model.ChatItem;
import com.ellaro.tools.ShareUtils;
import com.ellaro.ui.CameraLiveActivity;
import com.ellaro.ui.ForumActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.ReportActivity;
import com.ellaro.xmpp.XmppHandler;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.Store;

/** Jobs J19-J29: a viewer in a live room, with the anchor on the other side where it matters. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends LiveBase {

	@Test
	public void j19WatchALive() throws Exception {
		// Reports an active, connected wifi network, so the viewer's network check does not treat
		// the connection as mobile data.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		final LiveClientActivity v = watch("4", "1");
		// A hidden ll_tip_ref means no tip or error is shown for this room, unlike the ended room
		// in LiveRulesTest.
		assertEquals(View.GONE, v.findViewById(R.id.ll_tip_ref).getVisibility());
		// The chat room may answer before the anchor's details do.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Keeps polling until the info bar holds the anchor's nick, since that answer may
				// come after the chat room's.
				return "小美".equals(text(v, R.id.tv_live_info));
			}
		});
		// The store's h_count for anchor 1 must read 37 once this viewer is in the room.
		assertEquals(37, s.store().user("1").h_count);
		// Accepts any positive count with no leading zero, followed by the 人 suffix. For example
		// "37人" passes, but "0人" and "07人" do not.
		assertTrue(text(v, R.id.tv_room_popele_count).matches("[1-9][0-9]*人"));
		assertTrue(chat(v).contains("系统消息"));
		// The avatar strip has exactly one entry, the viewer itself, as j23 relies on when it
		// clicks position 0.
		assertEquals(1, ((android.widget.AdapterView<?>) v.findViewById(R.id.listview_horizontal)).getAdapter().getCount());
	}

	@Test
	public void j20ChatBetweenAnchorAndViewer() throws Exception {
		CameraLiveActivity an = broadcast("1");
		LiveClientActivity v = watch("4", "1");
		// Waits until the anchor sees this viewer's entering notice, so the messages below go to a
		// room that both sides have joined.
		waitChat(an, "观众小王|进入房间");
		click(v, R.id.iv_send_message);
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_msg_input).getVisibility());
		// A message of spaces only is refused with a toast, and nothing is sent.
		say(v, "  ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.et_chat_input)).setText("你好主播");
		tap(v, v.findViewById(R.id.tv_send));
		// Plain chat lines end in type 1. The other tests expect 2 for gifts, 6 for likes, 5 for
		// follows and -1 for system notices to one member.
		waitChat(an, "观众小王|你好主播|1");
		waitChat(v, "观众小王|你好主播|1");
		// The input box is cleared only after the message is sent.
		assertEquals("", text(v, R.id.et_chat_input));
		say(an, "欢迎");
		waitChat(v, "小美|欢迎|1");
	}

	@Test
	public void j21SendAGift() throws Exception {
		CameraLiveActivity an = broadcast("1");
		final LiveClientActivity v = watch("4", "1");
		Dialog g = gifts(v);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The balance loads asynchronously, so the dialog is polled for 1000 coins before
				// a gift is picked.
				return "豆币：1000".equals(dialogText(R.id.tv_gift_coin));
			}
		});
		GridView grid = (GridView) g.findViewById(R.id.gv_gift);
		assertEquals(4, grid.getCount());
		// Selects the gift at position 2. The balance then drops from 1000 to 900, so this gift
		// costs 100, which matches the anchor's money counter of "100" checked below.
		grid.performItemClick(grid, 2, 2);
		g.findViewById(R.id.tv_send_gift).performClick();
		// Gift lines carry the gift's name as content and type 2.
		waitChat(an, "观众小王|跑车|2");
		assertEquals("礼物赠送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("豆币：900", dialogText(R.id.tv_gift_coin));
		assertEquals(900, s.store().user("4").coin);
		assertEquals("100", text(an, R.id.tv_live_money_count));
		waitChat(v, "观众小王|跑车|2");
	}

	@Test
	public void j22LikeAndStars() throws Exception {
		CameraLiveActivity an = broadcast("1");
		LiveClientActivity v = watch("4", "1");
		// The stars that float up on the anchor's screen.
		final int[] stars = {0};
		((ViewGroup) an.findViewById(R.id.rl_star_content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// The count lives in a one-element array so the anonymous listener can raise it
				// and the test can read it later.
				stars[0]++;
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Taps on the empty space of the stars' column: a like, then a star.
		tap(v, v.findViewById(R.id.rl_star_content));
		// The first tap posts a like line of type 6.
		waitChat(an, "观众小王|点亮|6");
		tap(v, v.findViewById(R.id.rl_star_content));
		say(v, "再来");
		waitChat(an, "观众小王|再来|1");
		// Advances the main looper by 250 ms so that delayed additions to rl_star_content happen
		// before stars is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
		assertEquals(1, stars[0]);
		// Split returns one piece more than the number of matches. Two pieces mean one like line,
		// even though there were two taps.
		assertEquals(1, chat(an).split("点亮").length - 1);
		// The like is also stored as the anchor's up_count, which must reach 89.
		assertEquals(89, s.store().user("1").up_count);
	}

	@Test
	public void j23AUsersCard() throws Exception {
		LiveClientActivity v = watch("4", "1");
		final Dialog card = card(v);
		// The description is already set once card() returns, while the follow label below still
		// has to be polled.
		assertEquals("每晚八点时装直播", dialogText(R.id.tv_anchor_desc));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已关注".equals(((TextView) card.findViewById(R.id.tv_follow)).getText().toString());
			}
		});
		// The avatar strip: one's own card has no follow or report.
		((android.widget.AdapterView<?>) v.findViewById(R.id.listview_horizontal)).performItemClick(null, 0, 0);
		assertEquals("观众小王", dialogText(R.id.tv_anchor_nick));
		// On one's own card, both the follow and the report buttons are hidden.
		assertEquals(View.GONE, dialog().findViewById(R.id.tv_follow).getVisibility());
		assertEquals(View.GONE, dialog().findViewById(R.id.tv_report).getVisibility());
	}

	@Test
	public void j24FollowAndUnfollowFromTheCard() throws Exception {
		final CameraLiveActivity an = broadcast("1");
		LiveClientActivity v = watch("4", "1");
		final Dialog card = card(v);
		// The card opens as already following, because user 4 follows anchor 1 in the store.
		waitFollow(card, "已关注");
		card.findViewById(R.id.tv_follow).performClick();
		// An unfollow first asks for confirmation; only confirm() sends it.
		assertEquals("确定要取消关注么？", dialogText(R.id.content));
		confirm();
		waitFollow(card, "关注");
		assertFalse(s.store().follows("4", "1"));
		card.findViewById(R.id.tv_follow).performClick();
		waitFollow(card, "已关注");
		assertTrue(s.store().follows("4", "1"));
		// Only the follow from the card, not its opening on a followed anchor, posts the line.
		waitChat(an, "观众小王|关注|5");
		// Splitting on the |关注| marker gives two pieces for exactly one follow line, so opening
		// the card on a followed anchor posted nothing.
		assertEquals(2, chat(an).split("\\|关注\\|").length);
	}

	/** An unfollow the server confirms without a state leaves the card's button as it was. */
	@Test
	public void anUnfollowAnsweredWithoutAStateKeepsTheButton() throws Exception {
		LiveClientActivity v = watch("4", "1");
		final Dialog card = card(v);
		waitFollow(card, "已关注");
		// Released once the unfollow has been answered, so the test waits on the real response
		// instead of guessing a delay.
		final CountDownLatch answered = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below to build API_HOST.
		com.sun.net.httpserver.HttpServer bare = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
				// Only a path ending in /cancleFollow gets 200 and releases the latch. Any other
				// path gets 404 with the same body.
				boolean unfollow = ex.getRequestURI().getPath().endsWith("/cancleFollow");
				// The body carries result_code 0 and msg but no follow state field.
				byte[] out = "{\"result_code\":0,\"msg\":\"ok\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(unfollow ? 200 : 404, out.length);
				ex.getResponseBody().write(out);
				ex.close();
				if (unfollow) {
					answered.countDown();
				}
			}
		});
		bare.start();
		// Sends the app's API calls to this server. The finally block restores the base server's
		// host and stops this server even if a wait throws.
		com.ellaro.config.Constants.API_HOST = "http://127.0.0.1:" + bare.getAddress().getPort() + "/api";
		try {
			card.findViewById(R.id.tv_follow).performClick();
			confirm();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return answered.getCount() == 0;
				}
			});
			// The latch only shows that the server answered, so the main thread gets 300 ms to
			// handle the reply before the label is read.
			com.ellaro.TestLooper.idleFor(300);
		} finally {
			com.ellaro.config.Constants.API_HOST = s.getBase() + "/api";
			bare.stop(0);
		}
		// The label must still read as following, because the reply carried no state.
		assertEquals("已关注", ((TextView) card.findViewById(R.id.tv_follow)).getText().toString());
	}

	@Test
	public void j25ReportAUser() throws Exception {
		LiveClientActivity v = watch("4", "1");
		card(v).findViewById(R.id.tv_report).performClick();
		// Opens the report screen with the intent the card's report tap started.
		ReportActivity r = open(ReportActivity.class, next(ReportActivity.class));
		((RadioButton) r.findViewById(R.id.rb_false_info)).performClick();
		((EditText) r.findViewById(R.id.et_report)).setText("虚假宣传");
		click(r, R.id.tv_right_title);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "举报成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Store.ReportRec rep = s.store().reports.get(s.store().reports.size() - 1);
		// Fields are joined in order: type 1, report_id 1 for the anchor, reason 3 for the
		// rb_false_info choice, the typed content, and uid 4 for the reporter.
		assertEquals("1|1|3|虚假宣传|4", rep.type + "|" + rep.report_id + "|" + rep.reason + "|" + rep.content + "|" + rep.uid);
		// After a successful report, the report screen finishes.
		assertTrue(r.isFinishing());
	}

	@Test
	public void j26ShareALive() throws Exception {
		LiveClientActivity v = watch("4", "1");
		click(v, R.id.iv_live_share);
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the first platform in the share panel, then idles so that the share call runs.
		shadowOf(panel).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		SocializeEntity shared = UMSocialService.lastShared();
		// The target link is the server base followed by /share/live/ and the room id.
		assertEquals(s.getBase() + "/share/live/1", shared.getTargetUrl());
		assertTrue(shared.getTitle().contains("小美"));
	}

	/** A share of a live's info carries its text to QQ, and the text and link to the circle. */
	@Test
	public void sharedInfoCarriesItsText() throws Exception {
		LiveClientActivity v = watch("4", "1");
		String url = s.getBase() + "/share/live/1";
		StringBuilder shared = new StringBuilder();
		// The panel is reopened on each pass, and one title|content line is collected per
		// platform.
		for (String platform : new String[] { "QQ", "微信朋友圈" }) {
			ShareUtils.openToShareInfo(v, "小美的春装秀", "来看春装秀", "小美", "", url, false, true, "", "");
			AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
			// Chooses the item by its label, not its position, so a change in panel order keeps
			// the same platforms under test.
			shadowOf(panel).clickOnItem(Arrays.asList(shadowOf(panel).getItems()).indexOf(platform));
			shared.append(UMSocialService.lastShared().getTitle()).append('|').append(UMSocialService.lastShared().getContent()).append('\n');
		}
		// QQ gets the title and the text. The circle gets the text, a space and the link as both
		// its title and its content.
		assertEquals("小美的春装秀|来看春装秀\n来看春装秀 " + url + "|来看春装秀 " + url + "\n", shared.toString());
	}

	@Test
	public void j27ProductsOfALive() throws Exception {
		LiveClientActivity v = watch("4", "1");
		click(v, R.id.iv_shop_buy);
		final Dialog d = dialog();
		final ListView list = (ListView) d.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The product list is empty until the request returns, so the wait is on the
				// adapter type.
				return list.getAdapter() instanceof ProductAdapter;
			}
		});
		// Builds row 0 straight from the adapter, so no layout pass is needed.
		View row = list.getAdapter().getView(0, null, list);
		String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		row.findViewById(R.id.tv_shop_cart).performClick();
		// Tapping the cart button closes the products dialog before the product page opens.
		assertFalse(d.isShowing());
		android.content.Intent page = next(ForumActivity.class);
		assertEquals("商品详情", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").startsWith(s.getBase() + "/shop/product/"));
		assertFalse(name.isEmpty());
	}

	@Test
	public void j28MuteAMember() throws Exception {
		CameraLiveActivity an = broadcast("1");
		LiveClientActivity v = watch("4", "1");
		say(v, "大家好");
		waitChat(an, "观众小王|大家好|1");
		// The popup opens from tapping the chat line, and its mute button raises the confirm
		// dialog checked next.
		popup(an, "大家好").getContentView().findViewById(R.id.affiliation_btn_mute).performClick();
		assertEquals("确定禁言", dialogText(R.id.title));
		confirm();
		// The notice to the muted member has an empty sender name and type -1.
		waitChat(v, "|你已被禁言|-1");
		waitChat(an, "观众小王已被禁言");
		say(v, "还能说吗");
		// A muted member's send is stopped with a toast.
		assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
		tapLine(an, "大家好");
		// Tapping the muted member's line again only shows a toast saying the member is already
		// muted.
		assertEquals("该玩家已被禁言", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j29AdminAndMutedListsWithRevoke() throws Exception {
		CameraLiveActivity an = broadcast("1");
		LiveClientActivity v = watch("4", "1");
		say(v, "我来管");
		waitChat(an, "观众小王|我来管|1");
		popup(an, "我来管").getContentView().findViewById(R.id.affiliation_btn_admin).performClick();
		assertEquals("确定设为管理员", dialogText(R.id.title));
		confirm();
		waitChat(v, "恭喜啦，你已被主播设为房管~");
		// Being made an admin shows the house-manage icon on the viewer's screen.
		assertEquals(View.VISIBLE, v.findViewById(R.id.imgv_house_manage).getVisibility());
		click(an, R.id.imgv_house_manage);
		RecyclerView admins = firstList(dialog());
		// The admin list holds only the member just promoted.
		assertEquals(1, admins.getAdapter().getItemCount());
		admins.getChildAt(0).findViewById(R.id.affiliation_btn_relieve).performClick();
		waitChat(v, "你已被主播取消房管权限");
		// Revoking admin hides the viewer's house-manage icon again.
		assertEquals(View.GONE, v.findViewById(R.id.imgv_house_manage).getVisibility());
		// Dismissed so that the next dialog() call returns the confirm dialog the mute raises.
		dialog().dismiss();
		popup(an, "我来管").getContentView().findViewById(R.id.affiliation_btn_mute).performClick();
		confirm();
		waitChat(v, "|你已被禁言|-1");
		click(an, R.id.imgv_house_manage);
		dialog().findViewById(R.id.navigation_bar_2).performClick();
		// The content frame holds the admin list at child 0 and the mute list at child 1. Tab 2
		// brings the mute list forward.
		RecyclerView mutes = (RecyclerView) ((android.view.ViewGroup) dialog().findViewById(R.id.affiliation_fl_content)).getChildAt(1);
		// Lets the RecyclerView lay out its rows before getChildAt(0) is read.
		shadowOf(Looper.getMainLooper()).idle();
		mutes.getChildAt(0).findViewById(R.id.affiliation_btn_relieve).performClick();
		waitChat(v, "你已被解除禁言");
	}

	/** The anchor mutes two members one after the other, before the chat thread has sent the first: both are muted. */
	@Test
	public void twoMutesInARowBothApply() throws Exception {
		CameraLiveActivity an = broadcast("1");
		LiveClientActivity v = watch("4", "1");
		say(v, "甲");
		LiveClientActivity w = watch("5", "1");
		say(w, "乙");
		// Waits for the second member's line. The first member's line must also be present by
		// then, or tapLine fails.
		waitChat(an, "|乙|1");
		final CountDownLatch busy = new CountDownLatch(1);
		chatThread(an).post(new Runnable() {
			public void run() {
				try {
					// Blocks the anchor's chat background thread, so both mute requests queue
					// behind this task before either is sent.
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		popup(an, "甲").getContentView().findViewById(R.id.affiliation_btn_mute).performClick();
		confirm();
		popup(an, "乙").getContentView().findViewById(R.id.affiliation_btn_mute).performClick();
		confirm();
		// Releases the thread, which then handles both queued mutes in order. Each member must
		// still get its own notice.
		busy.countDown();
		waitChat(v, "|你已被禁言|-1");
		waitChat(w, "|你已被禁言|-1");
	}

	// ---- helpers

	private Dialog card(LiveClientActivity v) throws Exception {
		click(v, R.id.rl_live_info);
		final Dialog card = dialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the anchor's nick so that callers always get a card with its data
				// loaded.
				return "小美".equals(((TextView) card.findViewById(R.id.tv_anchor_nick)).getText().toString());
			}
		});
		return card;
	}

	private static void waitFollow(final Dialog card, final String label) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls because the follow label changes only when the server answers.
				return label.equals(((TextView) card.findViewById(R.id.tv_follow)).getText().toString());
			}
		});
	}

	/** Taps the anchor's chat line holding content. */
	private static void tapLine(CameraLiveActivity an, String content) {
		ListView lv = (ListView) an.findViewById(R.id.lv_chat);
		List<ChatItem> lines = ((ChatListAdapter) lv.getAdapter()).mChatList;
		for (int i = 0; i < lines.size(); i++) {
			// Matches the whole content exactly, and the first matching line wins.
			if (content.equals(lines.get(i).content)) {
				lv.performItemClick(lv, i, 0);
				return;
			}
		}
		// A missing line ends the test with its text, instead of failing later on a null popup.
		fail("no line " + content);
	}

	/** The background thread of the anchor's chat handler. */
	private static android.os.Handler chatThread(CameraLiveActivity an) throws Exception {
		// Both names must match the private fields exactly. A rename throws NoSuchFieldException
		// here.
		java.lang.reflect.Field handler = LiveFragment.class.getDeclaredField("mXmppHandler");
		java.lang.reflect.Field thread = XmppHandler.class.getDeclaredField("mAsyncHandler");
		handler.setAccessible(true);
		thread.setAccessible(true);
		for (android.support.v4.app.Fragment f : an.getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveFragment) {
				// Reads the fragment's XMPP handler, then that handler's async Handler.
				return (android.os.Handler) thread.get(handler.get(f));
			}
		}
		throw new AssertionError("no LiveFragment");
	}

	private PopupWindow popup(CameraLiveActivity an, String content) {
		tapLine(an, content);
		// Returns the newest popup window in the whole app, which is the one the line tap just
		// opened.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static RecyclerView firstList(Dialog d) {
		// Idles first so the dialog's lists have laid out their rows. Child 0 is the admin list;
		// j29 reads child 1 for mutes.
		shadowOf(Looper.getMainLooper()).idle();
		return (RecyclerView) ((android.view.ViewGroup) d.findViewById(R.id.affiliation_fl_content)).getChildAt(0);
	}
}
