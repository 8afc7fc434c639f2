package com.ellaro.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.xmpp.extend.dm.DmXmppService;
import com.ellaro.Backend;
import com.ellaro.Controller;
import com.ellaro.TestLooper;
import com.ellaro.adapter.ChatListAdapter;
import com.ellaro.model.ChatItem;
import com.ellaro.model.User;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.ui.CameraLiveActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.R;
import com.ellaro.Screens;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Shared set-up of the live room tests: a fresh backend, one chat client per user, screens closed after. */
public abstract class LiveBase {

	protected BackendServer s;
	protected Application app;
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void up() throws Exception {
		s = Backend.start();
		app = RuntimeEnvironment.getApplication();
		GPreferencesUtils.putBoolean(app, "3gcanplayvideo", true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void down() throws Exception {
		// Closing the screens leaves the chat rooms, which the chat stand-in keeps per process.
		for (int i = opened.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = opened.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		TestLooper.idleFor(50);
		s.stop();
	}

	/** The next chat binding gets its own service instance: one chat client per user. */
	protected void newChatClient() {
		DmXmppService svc = Robolectric.setupService(DmXmppService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DmXmppService.class), svc.onBind(null));
	}

	protected <T extends Activity> T open(Class<T> cls, Intent in) {
		in.setClass(app, cls);
		ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
		opened.add(c);
		return c.get();
	}

	/** The screen started last, which must be a cls. */
	protected Intent next(Class<? extends Activity> cls) {
		Intent in = shadowOf(app).getNextStartedActivity();
		if (in == null || !cls.getName().equals(in.getComponent().getClassName())) {
			throw new AssertionError("did not start " + cls.getSimpleName() + ": " + in);
		}
		return in;
	}

	/** A live item as the lists hand it to LiveClientActivity. */
	protected static User liveItem(String uid) {
		return new Gson().fromJson("{'uid':'" + uid + "','is_live':'1','video_url':'rtmp://127.0.0.1/live/" + uid
				+ "','image_url':'http://127.0.0.1:1/c.png'}", User.class);
	}

	/** Signs me in, in the Controller too (as MainActivity's refresh does), with its own chat client. */
	protected void signIn(String me) {
		Controller.getInstance(app).setUser(Backend.signIn(s, me));
		newChatClient();
	}

	/** User me watches anchor's live and has joined its chat room. */
	protected LiveClientActivity watch(String me, String anchor) throws Exception {
		signIn(me);
		LiveClientActivity a = open(LiveClientActivity.class, new Intent().putExtra("liveVideo", liveItem(anchor)));
		waitChat(a, "进入房间");
		// The stream connects a moment later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	/** Anchor me on the camera screen, live and in its chat room. */
	protected CameraLiveActivity broadcast(String me) throws Exception {
		signIn(me);
		CameraLiveActivity a = open(CameraLiveActivity.class, new Intent().putExtra("live_url", "rtmp://127.0.0.1/live/" + me));
		// The camera's surface comes up, which starts the preview and the push.
		android.view.SurfaceView sv = (android.view.SurfaceView) a.findViewById(R.id.surfaceview);
		for (android.view.SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
			cb.surfaceChanged(sv.getHolder(), 0, 360, 640);
		}
		waitChat(a, "进入房间");
		return a;
	}

	/** The chat lines of a live screen, one "nick|content|type" a line. */
	protected static String chat(Activity a) {
		StringBuilder b = new StringBuilder();
		for (ChatItem i : ((ChatListAdapter) ((ListView) a.findViewById(R.id.lv_chat)).getAdapter()).mChatList) {
			String what = i.type == 4 ? "进入房间" : i.type == 2 ? i.giftName : i.type == 6 ? "点亮" : i.type == 5 ? "关注" : i.content;
			b.append(i.userNick).append('|').append(what).append('|').append(i.type).append('\n');
		}
		return b.toString();
	}

	protected static void waitChat(final Activity a, final String part) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat(a).contains(part);
			}
		});
	}

	protected static void waitText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	protected static void waitFor(Callable<Boolean> c) throws Exception {
		TestLooper.waitFor(c, 5000);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types text into the chat box and sends it. */
	protected static void say(Activity a, String text) {
		((android.widget.EditText) a.findViewById(R.id.et_chat_input)).setText(text);
		click(a, R.id.tv_send);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A finger tap (down, then up) on the middle of view, through the screen's window. */
	protected static void tap(Activity a, View view) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the latest dialog (YSXDialogFragment's confirm button). */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the room's gift dialog once its gift list is in. */
	protected static Dialog gifts(Activity a) throws Exception {
		waitFor(Screens.giftsShown(a.findViewById(R.id.iv_gift)));
		return dialog();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}
}
