package com.ellaro;

import com.ellaro.config.Constants;
import com.ellaro.model.User;

import backend.BackendServer;
import backend.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts a fresh backend stand-in for one test and points the app at it, and signs a
 * seed user in as LoginActivity would (stored with the credentials typed).
 */
public final class Backend {

	private Backend() {
	}

	/** A fresh stand-in on a free loopback port, with the app's hosts pointed at it. */
	public static BackendServer start() throws Exception {
		BackendServer server = BackendServer.start(0);
		Constants.API_HOST = server.getBase() + "/api";
		Constants.ELLARO_API_HOST = server.getBase() + "/index.php?s=/Api";
		Constants.SHARE_HOST = server.getBase() + "/share";
		Constants.WAP_HOST = server.getBase() + "/page";
		// Controller is a process-wide singleton built from the first application it sees; each
		// test has a new application, so the next getInstance builds it again.
		Field instance = Controller.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		return server;
	}

	/** Stores seed user uid (password 123456) as the logged-in user. */
	public static User signIn(BackendServer server, String uid) {
		Store.UserRec rec = server.store().user(uid);
		User user = new User();
		user.setUid(rec.uid);
		user.setUsername(rec.username);
		user.setUserpwd(rec.userpwd);
		user.setNick(rec.nick);
		user.setSex(rec.sex);
		user.setHead_image_url(rec.head_image_url);
		user.setVerified_anchor(rec.verified_anchor);
		user.setType("1");
		DamiTVAPP.getInstance().setUser(user);
		return user;
	}

	/** Points the app's API at server, or (up false) at a closed port: every call then fails as without a network. */
	public static void api(BackendServer server, boolean up) {
		Constants.API_HOST = up ? server.getBase() + "/api" : "http://127.0.0.1:1/api";
	}

	/** The same for the shop's API. */
	public static void shopApi(BackendServer server, boolean up) {
		Constants.ELLARO_API_HOST = up ? server.getBase() + "/index.php?s=/Api" : "http://127.0.0.1:1/index.php?s=/Api";
	}

	/** Adds n videos of uid to the store (vid and title the prefixes and i, added at time + i); returns them. */
	public static List<Store.VideoRec> addVideos(BackendServer server, String uid, String vid, String title, long time, int n) {
		List<Store.VideoRec> added = new ArrayList<Store.VideoRec>();
		for (int i = 0; i < n; i++) {
			Store.VideoRec v = new Store.VideoRec();
			v.vid = vid + i;
			v.uid = uid;
			v.title = title + i;
			v.add_time = time + i;
			server.store().videos.add(v);
			added.add(v);
		}
		return added;
	}
}
