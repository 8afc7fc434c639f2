/*
 * Part of the backend stand-in (see README, "Backend stand-in"): the API methods about live rooms
 * (anchor house, start/end live, push token, room info, live lists, categories, activities,
 * ranking, ads, gifts) and about videos, albums and the goddess pages. Each public method is the
 * API method of the same name; it returns result_data or throws Store.ApiError. videoUploadCallback
 * is the upload callback the storage calls, not an API method of the app.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.Store.ApiError;
import backend.Store.UserRec;
import backend.Store.VideoRec;

public class ApiLive {

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- anchor house and live

	private static UserRec anchor(Call c, String uid) {
		UserRec u = c.st.needUser(uid);
		if (!"1".equals(u.verified_anchor)) {
			throw new ApiError(1020, "该用户不是认证主播");
		}
		return u;
	}

	/** The caller's own anchor: uid must be the logged-in user when one is logged in. */
	private static UserRec ownAnchor(Call c) {
		UserRec u = anchor(c, c.need("uid"));
		if (c.me != null && c.me != u) {
			throw new ApiError(1002, "只能操作自己的直播间");
		}
		return u;
	}

	public Object getAnchorHouse(Call c) {
		return c.st.liveView(anchor(c, c.need("uid")));
	}

	public Object updateAnchorHouse(Call c) {
		UserRec u = ownAnchor(c);
		String title = c.need("title");
		u.house_title = title;
		String img = c.str("imageUrl");
		if (img != null && !img.isEmpty()) {
			u.house_image = img.startsWith("http") ? img : c.st.base + "/files/" + img;
		}
		c.msg = "保存成功";
		return null;
	}

	public Object startLive(Call c) {
		UserRec u = ownAnchor(c);
		String cid = c.str("cid");
		if (cid != null && !cid.isEmpty()) {
			if (cate(c.st, cid) == null) {
				throw new ApiError(1003, "分类不存在");
			}
			u.cid = cid;
		}
		u.cdn = c.str("cdn");
		u.is_live = true;
		u.live_start = now();
		u.live_up = 0;
		u.live_coupon = 0;
		u.h_count = 0;
		if ("1".equals(c.str("sendNotice"))) {
			System.out.println("[backend] live notice sent to " + c.st.fans(u.uid).size() + " fans of " + u.uid);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("xmpp_domain", c.st.xmpp.get("domain"));
		m.put("xmpp_live_chat_id", "live" + u.uid);
		m.put("xmpp_nick", Store.s(u.nick));
		m.put("xmpp_password", Store.xmppPassword(u));
		m.put("xmpp_port", c.st.xmpp.get("port"));
		m.put("xmpp_room_domain", c.st.xmpp.get("room_domain"));
		m.put("xmpp_server", c.st.xmpp.get("server"));
		m.put("xmpp_username", "u" + u.uid);
		c.msg = "直播开始";
		return m;
	}

	public Object loadPushToken(Call c) {
		UserRec u = ownAnchor(c);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("publish_url", c.st.rtmpBase + "/" + u.uid + "?token=" + BackendServer.md5(Store.utf8("push:" + u.uid + ":" + u.userpwd)));
		return m;
	}

	/** A viewer enters the room: one more viewer; the room info with its chat room settings. */
	public Object entryHouseInfo(Call c) {
		UserRec u = anchor(c, c.need("anchorUid"));
		if (u.is_live && (c.me == null || c.me != u)) {
			u.h_count++;
		}
		return c.st.roomView(u);
	}

	/** Room state for polling; a user without a room (a viewer asking with its own uid) gets is_live 0. */
	public Object loadHouseInfo(Call c) {
		return c.st.roomView(c.st.needUser(c.need("uid")));
	}

	public Object endLive(Call c) {
		UserRec u = ownAnchor(c);
		if (!u.is_live) {
			throw new ApiError(1021, "当前没有直播");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("duration", String.valueOf(Math.max(0, now() - u.live_start)));
		m.put("likeer", String.valueOf(u.live_up));
		m.put("viewer", String.valueOf(u.h_count));
		m.put("coupon", String.valueOf(u.live_coupon));
		u.is_live = false;
		u.h_count = 0;
		c.st.hostedProducts.remove(u.uid);
		c.msg = "直播已结束";
		return m;
	}

	// ---- lists

	/** Lives now: sort 6 by viewers, otherwise newest start; sign recommend_live keeps recommended rooms. */
	private static List<UserRec> lives(Call c, String sign, int sort, final int desc) {
		List<UserRec> l = new ArrayList<UserRec>();
		for (UserRec u : c.st.users) {
			if (u.is_live && "1".equals(u.verified_anchor) && (!"recommend_live".equals(sign) || u.recommend)) {
				l.add(u);
			}
		}
		final boolean byViewers = sort == 6;
		Collections.sort(l, new Comparator<UserRec>() {
			@Override
			public int compare(UserRec x, UserRec y) {
				int r = byViewers ? Long.compare(x.h_count, y.h_count) : Long.compare(x.live_start, y.live_start);
				return desc == 2 ? r : -r;
			}
		});
		return l;
	}

	private static List<Object> liveViews(Call c, List<UserRec> l) {
		List<Object> out = new ArrayList<Object>();
		for (UserRec u : l) {
			out.add(c.st.liveView(u));
		}
		return out;
	}

	public Object loadLiveList(Call c) {
		List<UserRec> l = lives(c, Store.s(c.str("sign")), c.num("sort", 1), c.num("desc", 1));
		return liveViews(c, Store.page(l, c.num("pageIndex", 0), c.num("pageSize", 12)));
	}

	private static List<Object> videoViews(Call c, List<VideoRec> l) {
		List<Object> out = new ArrayList<Object>();
		for (VideoRec v : l) {
			out.add(c.st.videoView(v));
		}
		return out;
	}

	private static List<VideoRec> allVideos(Store st) {
		List<VideoRec> l = new ArrayList<VideoRec>();
		for (VideoRec v : st.videos) {
			if (!v.deleted) {
				l.add(v);
			}
		}
		return l;
	}

	/** Videos, filtered by sign (recommend_video) and activityId, sorted by sort/desc. */
	public Object loadVideoList(Call c) {
		String sign = Store.s(c.str("sign"));
		String act = Store.s(c.str("activityId"));
		List<VideoRec> l = new ArrayList<VideoRec>();
		for (VideoRec v : allVideos(c.st)) {
			if ((!sign.equals("recommend_video") || v.recommend) && (act.isEmpty() || act.equals(v.activity_id))) {
				l.add(v);
			}
		}
		c.st.sortVideos(l, c.num("sort", 1), c.num("desc", 1));
		return videoViews(c, Store.page(l, c.num("pageIndex", 0), c.num("offset", 12)));
	}

	/** Videos of one category (cid), sorted by sort/desc. */
	public Object loadVideoByCid(Call c) {
		String cid = c.need("cid");
		List<VideoRec> l = new ArrayList<VideoRec>();
		for (VideoRec v : allVideos(c.st)) {
			if (cid.equals(v.cid)) {
				l.add(v);
			}
		}
		c.st.sortVideos(l, c.num("sort", 1), c.num("desc", 1));
		return videoViews(c, Store.page(l, c.num("pageIndex", 0), c.num("pageSize", 12)));
	}

	/** Dynamics: the videos of all users, hot 1 sorted by sort (e.g. 5 likes), hot 0 newest first. */
	public Object getDynamicList(Call c) {
		List<VideoRec> l = allVideos(c.st);
		int hot = c.num("hot", 0);
		c.st.sortVideos(l, hot == 1 ? c.num("sort", 5) : 1, c.num("desc", 1));
		return videoViews(c, Store.page(l, c.num("pageIndex", 0), c.num("offset", 12)));
	}

	/** One block per category: {id, name, lives: [live rooms], videos: [videos]}. */
	public Object getAllCateVideoList(Call c) {
		List<Object> out = new ArrayList<Object>();
		List<UserRec> lives = lives(c, "", 6, 1);
		for (Store.CateRec cat : Store.page(c.st.categories, c.num("pageIndex", 0), c.num("offset", 999))) {
			List<UserRec> ls = new ArrayList<UserRec>();
			for (UserRec u : lives) {
				if (cat.id.equals(u.cid)) {
					ls.add(u);
				}
			}
			List<VideoRec> vs = new ArrayList<VideoRec>();
			for (VideoRec v : allVideos(c.st)) {
				if (cat.id.equals(v.cid)) {
					vs.add(v);
				}
			}
			c.st.sortVideos(vs, 3, 1);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", cat.id);
			m.put("name", cat.name);
			m.put("lives", liveViews(c, ls));
			m.put("videos", videoViews(c, Store.page(vs, 0, 4)));
			out.add(m);
		}
		return out;
	}

	public Object getCateList(Call c) {
		return Store.page(c.st.categories, c.num("pageIndex", 0), c.num("offset", 20));
	}

	private static Store.CateRec cate(Store st, String id) {
		for (Store.CateRec cat : st.categories) {
			if (cat.id.equals(id)) {
				return cat;
			}
		}
		return null;
	}

	/** Followed anchors who are live now. */
	public Object loadFocusList(Call c) {
		String uid = c.st.needUser(c.need("uid")).uid;
		List<UserRec> l = new ArrayList<UserRec>();
		for (UserRec u : lives(c, "", 1, 1)) {
			if (c.st.follows(uid, u.uid)) {
				l.add(u);
			}
		}
		return liveViews(c, Store.page(l, c.num("pageIndex", 0), c.num("offset", 12)));
	}

	/** Videos of the users uid follows. */
	public Object loadFocusUserVideo(Call c) {
		String uid = c.st.needUser(c.need("uid")).uid;
		List<VideoRec> l = new ArrayList<VideoRec>();
		for (VideoRec v : allVideos(c.st)) {
			if (c.st.follows(uid, v.uid)) {
				l.add(v);
			}
		}
		c.st.sortVideos(l, c.num("sort", 1), c.num("desc", 1));
		return videoViews(c, Store.page(l, c.num("pageIndex", 0), c.num("offset", 12)));
	}

	// ---- activities, ranking, ads, gifts

	private static Map<String, Object> activeView(Store st, Store.ActivityRec a) {
		int count = 0;
		long clicks = 0;
		for (VideoRec v : allVideos(st)) {
			if (a.activity_id.equals(v.activity_id)) {
				count++;
				clicks += v.click_num;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("activity_id", a.activity_id);
		m.put("title", a.title);
		m.put("image", a.image);
		m.put("url", a.url);
		m.put("content", a.content);
		m.put("activity_v_count", count);
		m.put("activity_v_click_num", clicks);
		return m;
	}

	/** 1 upcoming, 2 running, 3 ended. */
	private static int state(Store.ActivityRec a) {
		long t = now();
		return a.start_date > t ? 1 : a.end_date < t ? 3 : 2;
	}

	/** Activities of activeType; state 1 upcoming, 2 running, 3 ended, anything else (the app's 5) all. */
	public Object getActiveList(Call c) {
		String type = c.need("activeType");
		int state = c.num("state", 5);
		List<Store.ActivityRec> l = new ArrayList<Store.ActivityRec>();
		for (Store.ActivityRec a : c.st.activities) {
			if (type.equals(a.type) && (state < 1 || state > 3 || state(a) == state)) {
				l.add(a);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Store.ActivityRec a : Store.page(l, c.num("pageIndex", 0), c.num("offset", 10))) {
			out.add(activeView(c.st, a));
		}
		return out;
	}

	public Object loadHotActivity(Call c) {
		Map<String, List<Object>> m = new LinkedHashMap<String, List<Object>>();
		m.put("notice", new ArrayList<Object>());
		m.put("started", new ArrayList<Object>());
		m.put("end", new ArrayList<Object>());
		for (Store.ActivityRec a : c.st.activities) {
			Map<String, Object> h = new LinkedHashMap<String, Object>();
			long clicks = a.click_num;
			for (VideoRec v : allVideos(c.st)) {
				if (a.activity_id.equals(v.activity_id)) {
					clicks += v.click_num;
				}
			}
			h.put("activity_id", a.activity_id);
			h.put("imgage", a.image);
			h.put("title", a.title);
			h.put("url", a.url);
			h.put("start_date", String.valueOf(a.start_date));
			h.put("end_date", String.valueOf(a.end_date));
			h.put("click_num", String.valueOf(clicks));
			int s = state(a);
			m.get(s == 1 ? "notice" : s == 2 ? "started" : "end").add(h);
		}
		return m;
	}

	/** Ranking: type 1 anchors by coupons received, 4 users by coins given; cycle 1 today, 3 this month, 4 all time. */
	public Object loadRankingIndex(Call c) {
		int type = c.num("type", 1);
		int cycle = c.num("cycle", 4);
		if (type != 1 && type != 4) {
			throw new ApiError(1001, "参数错误 type");
		}
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		if (cycle == 3) {
			cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		long since = cycle == 1 || cycle == 3 ? cal.getTimeInMillis() / 1000 : 0;
		final Map<String, Long> sum = new LinkedHashMap<String, Long>();
		for (Store.GiftRecord g : c.st.giftRecords) {
			if (g.time >= since) {
				String who = type == 1 ? g.to_uid : g.from_uid;
				Long v = sum.get(who);
				sum.put(who, (v == null ? 0 : v) + g.price * g.num);
			}
		}
		List<String> uids = new ArrayList<String>(sum.keySet());
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String x, String y) {
				return Long.compare(sum.get(y), sum.get(x));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (String uid : Store.page(uids, c.num("pageIndex", 0), c.num("offset", 20))) {
			UserRec u = c.st.user(uid);
			if (u != null) {
				Map<String, Object> m = c.st.userView(u, c.me);
				m.put(type == 1 ? "coupon" : "coin", String.valueOf(sum.get(uid)));
				out.add(m);
			}
		}
		return out;
	}

	/** Ads of a position sign; an ad naming a user or video carries that user's room or that video. */
	public Object loadAdList(Call c) {
		String sign = c.need("sign");
		List<Store.AdRec> l = new ArrayList<Store.AdRec>();
		for (Store.AdRec a : c.st.ads) {
			if (a.sign.equals(sign)) {
				UserRec u = c.st.user(a.uid);
				if ("4".equals(a.ad_type) && (u == null || !u.is_live)) {
					continue; // a live ad shows only while the room is live
				}
				if ("3".equals(a.ad_type) && c.st.video(a.vid) == null) {
					continue;
				}
				l.add(a);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Store.AdRec a : Store.page(l, c.num("pageIndex", 0), c.num("offset", 5))) {
			Map<String, Object> m;
			UserRec u = c.st.user(a.uid);
			if (a.vid != null && c.st.video(a.vid) != null) {
				m = c.st.videoView(c.st.video(a.vid));
			} else if (u != null && "1".equals(u.verified_anchor)) {
				m = c.st.liveView(u);
				m.put("focus_state", c.st.focusState(c.me, u.uid));
			} else if (u != null) {
				m = c.st.userView(u, c.me);
			} else {
				m = new LinkedHashMap<String, Object>();
			}
			m.put("ad_type", a.ad_type);
			m.put("ad_name", a.ad_name);
			m.put("ad_url", Store.s(a.ad_url));
			m.put("ad_image_url", a.ad_image_url);
			out.add(m);
		}
		return out;
	}

	public Object getGiftList(Call c) {
		return Store.page(c.st.gifts, c.num("pageIndex", 0), c.num("offset", 20));
	}

	/** Coins move from the caller to the anchor (as coupons); code 11 for a gift to oneself. */
	public Object giveGift(Call c) {
		UserRec me = c.me();
		UserRec to = c.st.needUser(c.need("anchorUid"));
		if (to == me) {
			throw new ApiError(11, "不能给自己送礼物哦");
		}
		Store.GiftRec gift = null;
		String gid = c.need("gid");
		for (Store.GiftRec g : c.st.gifts) {
			if (g.gid.equals(gid)) {
				gift = g;
			}
		}
		if (gift == null) {
			throw new ApiError(1003, "礼物不存在");
		}
		int num = c.num("num", 1);
		if (num < 1) {
			throw new ApiError(1001, "参数错误 num");
		}
		long price = (long) Double.parseDouble(gift.price);
		if (me.coin < price * num) {
			throw new ApiError(1022, "金币不足，请充值");
		}
		me.coin -= price * num;
		to.coupon += price * num;
		if (to.is_live) {
			to.live_coupon += price * num;
		}
		Store.GiftRecord r = new Store.GiftRecord();
		r.from_uid = me.uid;
		r.to_uid = to.uid;
		r.gid = gid;
		r.num = num;
		r.price = price;
		r.time = now();
		c.st.giftRecords.add(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("user_coin", String.valueOf(me.coin));
		m.put("user_coupon", String.valueOf(me.coupon));
		c.msg = "赠送成功";
		return m;
	}

	// ---- videos and albums

	/** Video details; each call counts one view. */
	public Object videoDetail(Call c) {
		VideoRec v = c.st.video(c.need("vid"));
		if (v == null) {
			throw new ApiError(1003, "视频不存在或已删除");
		}
		v.click_num++;
		Map<String, Object> m = c.st.videoView(v);
		m.put("focus_state", c.st.focusState(c.me, v.uid));
		m.put("comment_count", String.valueOf(c.st.commentCount("3", v.vid)));
		return m;
	}

	public Object getCloudVideo(Call c) {
		UserRec u = c.st.needUser(c.need("uid"));
		return videoViews(c, Store.page(c.st.videosOf(u.uid), c.num("pageIndex", 0), c.num("offset", 20)));
	}

	/**
	 * The app server's upload callback for a recording (the storage calls it after the upload, see
	 * BackendServer.upload): registers the uploaded file as a video of uid, with its title, cover
	 * and event.
	 */
	public Object videoUploadCallback(Call c) {
		VideoRec v = new VideoRec();
		v.vid = "v" + c.st.newId();
		v.uid = c.st.needUser(c.need("uid")).uid;
		v.title = c.need("title");
		v.image_url = c.str("cover");
		v.video_url = c.st.base + "/files/" + c.need("key");
		v.activity_id = Store.s(c.str("activityId"));
		v.add_time = now();
		c.st.videos.add(v);
		return c.st.videoView(v);
	}

	public Object deleteVideo(Call c) {
		VideoRec v = c.st.video(c.need("vid"));
		if (v == null) {
			throw new ApiError(1003, "视频不存在或已删除");
		}
		if (c.me() != c.st.user(v.uid)) {
			throw new ApiError(1002, "只能删除自己的视频");
		}
		v.deleted = true;
		c.msg = "删除成功";
		return null;
	}

	private static Map<String, Object> albumView(Store.AlbumRec a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("album_id", a.album_id);
		m.put("uid", a.uid);
		m.put("image_url", a.image_url);
		m.put("content", Store.s(a.content));
		m.put("up_count", String.valueOf(a.up_count));
		m.put("add_time", String.valueOf(a.add_time));
		return m;
	}

	public Object loadAlbumList(Call c) {
		UserRec u = c.st.needUser(c.need("uid"));
		List<Object> out = new ArrayList<Object>();
		for (Store.AlbumRec a : Store.page(c.st.albumsOf(u.uid), c.num("pageIndex", 0), c.num("offset", 20))) {
			out.add(albumView(a));
		}
		return out;
	}

	/** Adds the uploaded picture key to the caller's album (albumId given: replaces that photo). */
	public Object saveAlbumData(Call c) {
		UserRec me = c.me();
		String key = c.need("key");
		String url = key.startsWith("http") ? key : c.st.base + "/files/" + key;
		String albumId = c.str("albumId");
		Store.AlbumRec a;
		if (albumId != null && !albumId.isEmpty()) {
			a = ApiUsers.album(c.st, albumId);
			if (a == null || !a.uid.equals(me.uid)) {
				throw new ApiError(1003, "相册不存在");
			}
		} else {
			a = new Store.AlbumRec();
			a.album_id = c.st.newId();
			a.uid = me.uid;
			c.st.albums.add(a);
		}
		a.image_url = url;
		a.content = Store.s(c.str("content"));
		a.add_time = now();
		c.msg = "上传成功";
		return albumView(a);
	}

	public Object delUserAlbum(Call c) {
		Store.AlbumRec a = ApiUsers.album(c.st, c.need("albumId"));
		if (a == null) {
			throw new ApiError(1003, "相册不存在");
		}
		if (!a.uid.equals(c.me().uid)) {
			throw new ApiError(1002, "只能删除自己的相册");
		}
		c.st.albums.remove(a);
		c.msg = "删除成功";
		return null;
	}

	public Object getGoddessIndex(Call c) {
		return Store.page(c.st.goddessPhotos, c.num("pageIndex", 0), c.num("offset", 20));
	}

	public Object getGoddessNews(Call c) {
		List<Object> out = new ArrayList<Object>();
		for (Store.NewsRec n : Store.page(c.st.goddessNews, c.num("pageIndex", 0), c.num("offset", 20))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", n.id);
			m.put("title", n.title);
			m.put("author", n.author);
			m.put("content", n.content);
			m.put("image_url", n.image_url);
			m.put("click_num", String.valueOf(n.click_num));
			m.put("comment_count", String.valueOf(c.st.commentCount("6", n.id)));
			m.put("add_time", String.valueOf(n.add_time));
			m.put("url", c.st.base + "/page/news/" + n.id);
			out.add(m);
		}
		return out;
	}
}
