/*
 * Tests the refusals and failure paths of the live screens. These cover an ended or missing room,
 * chat that never connects, refused gifts, the set-up screen's checks, back and background on the
 * camera, mobile-data confirmation, network changes, the repeating signal check and the confirm
 * dialog fragment. As in LiveRoomTest, the tests act on the screens and poll for asynchronous
 * results. sendGift and waitToast are the local helpers.
 */
package com.ellaro.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ds.xmpp.extend.dm.DmXmppService;
import com.ellaro.R;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.ui.CameraLiveActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.LiveInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The rules and error paths the live room jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest extends LiveBase {

	@Test
	public void endedRoomAndChatUnavailable() throws Exception {
		LiveClientActivity ended = watch("4", "3");
		waitText(ended, R.id.tv_tip, "直播已结束");
		// An ended room shows the tip area with the ended text.
		assertEquals(View.VISIBLE, ended.findViewById(R.id.ll_tip_ref).getVisibility());
		// Not an anchor: no room, no chat.
		LiveClientActivity none = open(LiveClientActivity.class, new Intent().putExtra("liveVideo", liveItem("5")));
		waitToast("该用户不是认证主播");
		say(none, "在吗");
		// Without a room, a send only adds the connection-failed system line.
		assertTrue(chat(none).contains("系统提示：连接聊天室失败"));
		// The chat service never connects: sending fails, and leaving the room still closes cleanly.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, DmXmppService.class));
		LiveClientActivity cut = open(LiveClientActivity.class, new Intent().putExtra("liveVideo", liveItem("2")));
		waitText(cut, R.id.tv_live_info, "琳达");
		// The room info and system message still appear even though the chat service is unbound.
		waitChat(cut, "系统消息");
		say(cut, "在吗");
		assertTrue(chat(cut).contains("系统提示：连接聊天室失败"));
		// Leaving the room must close without throwing while the service was never bound.
		cut.finish();
	}

	@Test
	public void giftsRefused() throws Exception {
		LiveClientActivity poor = watch("5", "1");
		Dialog g = gifts(poor);
		g.findViewById(R.id.tv_send_gift).performClick();
		// Sending with no gift chosen is refused before any request is made.
		assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
		// User 5 cannot afford the gift at position 3.
		sendGift(g, 3);
		waitToast("金币不足，请充值");
		LiveClientActivity own = watch("1", "1");
		sendGift(gifts(own), 0);
		waitToast("不能给自己送礼物哦");
		// A gift to one's own room is refused, and user 1 keeps 500 coins.
		assertEquals(500, s.store().user("1").coin);
	}

	@Test
	public void prepareChecks() throws Exception {
		// Clears both image fields so that the start checks reach the cover-image rule.
		s.store().user("1").house_image = "";
		s.store().user("1").head_image_url = "";
		signIn("1");
		LiveInfoActivity a = open(LiveInfoActivity.class, new Intent());
		waitText(a, R.id.et, "小美的春装秀");
		((EditText) a.findViewById(R.id.et)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
		click(a, R.id.tv_start_live);
		assertEquals("房间标题长度不能超过50个字符", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et)).setText("春装");
		click(a, R.id.tv_start_live);
		// A title of allowed length passes on to the cover check.
		assertEquals("请上传直播封面图", ShadowToast.getTextOfLatestToast());
		click(a, R.id.iv_weixin);
		// Choosing the iv_weixin share target is stopped by the same cover check.
		assertEquals("请上传直播封面图", ShadowToast.getTextOfLatestToast());
	}

	/** Signed out with no cover saved, the set-up screen opens and shows the server's answer. */
	@Test
	public void prepareSignedOut() throws Exception {
		// Removes the signed-in user, so the set-up request goes out without one.
		com.ellaro.Controller.getInstance(app).setUser(null);
		open(LiveInfoActivity.class, new Intent());
		waitToast("用户不存在");
	}

	/** Back on the camera asks before ending and keeps the broadcast; the background lets the device sleep until the screen returns. */
	@Test
	public void anchorBackAsksAndBackgroundSleeps() throws Exception {
		CameraLiveActivity an = broadcast("1");
		// Sends a full back press, both the down and the up event.
		an.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		an.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertFalse(an.isFinishing());
		assertTrue(dialog().isShowing());
		assertEquals(an.getString(R.string.str_live_end_dialog_tips), dialogText(R.id.content));
		// The wake lock stays held while the end dialog is shown.
		assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		android.app.Instrumentation ins = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		ins.callActivityOnPause(an);
		// Pausing the camera screen releases the wake lock, and resuming takes it again.
		assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		ins.callActivityOnResume(an);
		assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void mobileDataAsksBeforePlaying() throws Exception {
		// Turns off the preference that allows playing on mobile data, so the viewer must ask
		// first.
		GPreferencesUtils.putBoolean(app, "3gcanplayvideo", false);
		LiveClientActivity v = watch("4", "1");
		assertEquals("当前为2G/3G/4G网络,继续播放将消耗流量", dialogText(R.id.content));
		dialog().findViewById(R.id.cancel).performClick();
		waitText(v, R.id.tv_tip, "当前为2G/3G/4G网络,可以到设置页里开启允许哦!");
		// After cancelling, the player container has no child views.
		assertEquals(0, ((android.view.ViewGroup) v.findViewById(R.id.videoPlayerView)).getChildCount());
	}

	@Test
	public void anchorNetworkChangeLeavesTheChat() throws Exception {
		CameraLiveActivity an = broadcast("1");
		// Two connectivity broadcasts followed by 100 ms of idling leave the anchor's chat
		// disconnected.
		an.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		an.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		com.ellaro.TestLooper.idleFor(100);
		say(an, "还在吗");
		assertTrue(chat(an).contains("系统提示：连接聊天室失败"));
		an.finish();
	}

	/** A viewer: sharing works with no room found; back from the background the room's count is asked again. */
	@Test
	public void viewerSharesWithoutARoomAndCountsAfterTheBackground() throws Exception {
		signIn("4");
		LiveClientActivity none = open(LiveClientActivity.class, new Intent().putExtra("liveVideo", liveItem("5")));
		waitToast("该用户不是认证主播");
		click(none, R.id.iv_live_share);
		// The share panel opens even though no room was loaded.
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());

		LiveClientActivity v = watch("4", "1");
		android.app.Instrumentation ins = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		ins.callActivityOnPause(v);
		ins.callActivityOnStop(v);
		// Changes the count while the screen is stopped, so only a fresh request can show 77.
		s.store().user("1").h_count = 77;
		ins.callActivityOnRestart(v);
		ins.callActivityOnStart(v);
		ins.callActivityOnResume(v);
		waitText(v, R.id.tv_room_popele_count, "77人");
	}

	/** The anchor's network check runs every 5 s however long the stream ran, and stops once the screen is gone. */
	@Test
	public void anchorNetworkChecksStopWithTheScreen() throws Exception {
		CameraLiveActivity an = broadcast("1");
		android.widget.TextView signal = (android.widget.TextView) an.findViewById(R.id.tv_signal);
		// After 10 s of idling, the signal must read as the best level.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertEquals("极好", signal.getText().toString());
		final int[] checks = { 0 };
		// Counts each text change on the signal view after this point.
		signal.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence t, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence t, int start, int before, int count) {
			}

			public void afterTextChanged(android.text.Editable e) {
				checks[0]++;
			}
		});
		android.app.Instrumentation ins = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		ins.callActivityOnPause(an);
		// the stream stops, so only the repeating check sets the signal
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// Within 5 s after the pause, exactly one check has set the text.
		assertEquals(1, checks[0]);
		ins.callActivityOnStop(an);
		ins.callActivityOnDestroy(an);
		// After destroy, the text is blanked; 6 s is longer than one 5 s period, so any check
		// still running would have set it again.
		signal.setText("");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertEquals("", signal.getText().toString());
	}

	/** The confirm dialog: one its caller made not cancelable stays on back; rebuilt by the system it closes instead of failing. */
	@Test
	public void confirmDialogKeepsItsCancelableAndClosesWhenRebuilt() throws Exception {
		org.robolectric.android.controller.ActivityController<com.ellaro.ui.BaseActivity> c = org.robolectric.Robolectric.buildActivity(com.ellaro.ui.BaseActivity.class).setup();
		// Builds the dialog directly from the builder, with no fragment behind it.
		Dialog plain = new com.ellaro.fragment.YSXDialogFragment.Builder(c.get()).setCancelable(false).create().createDialog(c.get(), null, false);
		plain.show();
		// A dialog that is not cancelable ignores back and stays shown.
		plain.onBackPressed();
		assertTrue(plain.isShowing());
		plain.dismiss();
		com.ellaro.fragment.YSXDialogFragment f = new com.ellaro.fragment.YSXDialogFragment.Builder(c.get()).setCancelable(false).create();
		f.show(c.get().getFragmentManager(), "confirm");
		// Runs the show transaction now, so getDialog() is set before back is sent.
		c.get().getFragmentManager().executePendingTransactions();
		f.getDialog().onBackPressed();
		assertTrue(f.getDialog().isShowing());
		// After the activity is rebuilt, the confirm fragment is gone instead of being restored.
		c.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(c.get().getFragmentManager().findFragmentByTag("confirm"));
	}

	// ---- helpers

	private static void sendGift(Dialog g, int position) throws Exception {
		GridView grid = (GridView) g.findViewById(R.id.gv_gift);
		// Passes the position as both the position and the item id.
		grid.performItemClick(grid, position, position);
		g.findViewById(R.id.tv_send_gift).performClick();
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the newest toast has exactly this text; an older toast with the same
				// text also matches.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
