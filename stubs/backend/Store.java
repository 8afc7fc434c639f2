/*
 * Part of the backend stand-in (see README, "Backend stand-in"): the in-memory state of the
 * stand-in servers. It is loaded at start from the seed file backend/seed.json and changed only
 * by the requests the handlers serve. Records use the seed file's keys as field names.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;

public class Store {

	/** A failure answered to the caller: result_code (API) or status (shop) and a message. */
	public static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class UserRec {
		public String uid, username, userpwd, nick, sex, head_image_url, mobile, signature, province, city, birthday;
		public long coin, coupon;
		public String money = "0.00";
		/** 9 never applied, 0 in review, 1 anchor, 2 refused. */
		public String verified_anchor = "9";
		public boolean disabled;
		public String get_notice = "1";
		public String type = "1";
		// anchor house and live state
		public String house_title, house_image, cid, cdn;
		public boolean is_live, recommend;
		public long h_count, live_start, live_up, live_coupon;
		public long up_count;
		public String last_checkin = "";
	}

	public static class VideoRec {
		public String vid, uid, title, image_url, video_url, cid, activity_id = "";
		public long click_num, up_count, down_num, add_time;
		public boolean recommend, deleted;
	}

	public static class AlbumRec {
		public String album_id, uid, image_url, content;
		public long add_time, up_count;
	}

	public static class CommentRec {
		public String comment_id, type, top_id, pid = "0", uid, content;
		public long add_time;
	}

	public static class GiftRec {
		public String gid, name, image, price, continuity, start_play_gift_num, show_type;
	}

	public static class CateRec {
		public String id, name;
	}

	public static class AdRec {
		public String sign, ad_type, ad_name, ad_url, ad_image_url, uid, vid;
	}

	public static class ActivityRec {
		public String activity_id, type, title, image, url, content;
		public long start_date, end_date, click_num;
	}

	public static class GoddessPhotoRec {
		public String id, anchor_id, image_url;
		public long up_count;
	}

	public static class NewsRec {
		public String id, title, author, content, image_url;
		public long add_time, click_num;
	}

	public static class ClassRec {
		public String id, name, imgurl;
		public boolean show_on_home;
	}

	public static class ProductRec {
		public String id, name, price, img, class_id, description, host_uid;
		public long sales;
		public boolean hot;
		public List<String> vids = new ArrayList<String>();
		public List<String> review_images = new ArrayList<String>();
	}

	public static class HeaderRec {
		public String imgurl, linkurl, title;
	}

	public static class OrderItem {
		public String product_id;
		public int num = 1;
		public boolean reviewed;
	}

	public static class OrderRec {
		public String order_no, uid, address = "";
		/** 1 awaiting payment, 2 awaiting delivery, 3 awaiting review, 4 return/refund, 5 done (recharge: 1 unpaid, 2 awaiting confirmation, 5 credited). */
		public int state = 1;
		public List<OrderItem> items = new ArrayList<OrderItem>();
		public long add_time, payment_time;
		public String payment_type = "", additional_yb = "0";
		/** Payment requests made for this order (the order stays unpaid). */
		public List<String> payment_requests = new ArrayList<String>();
		/** A wallet recharge order (no items): the price paid and the coins bought; null for a shop order. */
		public String recharge_price, recharge_coins;
	}

	/** The wallet recharge options: payment types in pay type order (1 Alipay, 2 WeChat), price options {price, product_desc, coins}. */
	public static class RechargeRec {
		public List<Map<String, String>> types, prices;
	}

	public static class VersionRec {
		public long version_code;
		public String version_name, update_url, update_info;
		public boolean mandatory;
	}

	public static class BgImageRec {
		public String image_url, duration, image_href;
	}

	public static class TypeRec {
		public String id, type_name;
	}

	public static class AddressRec {
		public String uid, name, phone, detail;
	}

	public static class ReportRec {
		public String uid, type, report_id, reason, content;
		public long time;
	}

	public static class ShareRec {
		public String uid, item_type, top_id, platform;
		public long time;
	}

	public static class GiftRecord {
		public String from_uid, to_uid, gid;
		public int num;
		public long price, time;
		/** Seed only: how many days before the start the gift was given (time is computed from it). */
		public int days_ago;
	}

	public static class ProductCommentRec {
		public String product_id, uid, content, discriptionrating, speedrating, servicerating, synctime;
		public List<String> image_keys = new ArrayList<String>();
	}

	/** A message to uid: msg_type 1 invitation, 2 follow notice, 9 system; status 0 unread, 1 read. */
	public static class MessageRec {
		public String uid, msg_type, from_uid, content, status = "0";
		public long add_time;
	}

	public static class VerifyRec {
		public String uid, name, id_card, front_url, back_url, hand_url, remark, type_id, phone;
	}

	/** The seed file's shape. */
	static class Seed {
		List<UserRec> users;
		List<List<String>> follows;
		List<VideoRec> videos;
		List<AlbumRec> albums;
		List<CommentRec> comments;
		List<GiftRec> gifts;
		List<CateRec> categories;
		List<AdRec> ads;
		List<ActivityRec> activities;
		List<GoddessPhotoRec> goddess_photos;
		List<NewsRec> goddess_news;
		List<ClassRec> product_classes;
		List<ProductRec> products;
		List<HeaderRec> shop_header_images;
		Map<String, List<String>> carts;
		Map<String, List<String>> favorites;
		List<AddressRec> addresses;
		List<OrderRec> orders;
		RechargeRec recharge;
		List<GiftRecord> gift_records;
		List<MessageRec> messages;
		VersionRec version;
		BgImageRec bg_image;
		List<TypeRec> user_types;
		Map<String, String> xmpp;
		String rtmp_base;
	}

	/** http://127.0.0.1:port, the base of every URL the stand-in hands out. */
	public final String base;
	public final List<UserRec> users;
	/** follower uid to the set of uids followed. */
	public final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	public final List<VideoRec> videos;
	public final List<AlbumRec> albums;
	public final List<CommentRec> comments;
	public final List<GiftRec> gifts;
	public final List<CateRec> categories;
	public final List<AdRec> ads;
	public final List<ActivityRec> activities;
	public final List<GoddessPhotoRec> goddessPhotos;
	public final List<NewsRec> goddessNews;
	public final List<ClassRec> productClasses;
	public final List<ProductRec> products;
	public final List<HeaderRec> shopHeaderImages;
	public final Map<String, List<String>> carts;
	public final Map<String, List<String>> favorites;
	public final List<AddressRec> addresses;
	public final List<OrderRec> orders;
	public final RechargeRec recharge;
	public final VersionRec version;
	public final BgImageRec bgImage;
	public final List<TypeRec> userTypes;
	public final Map<String, String> xmpp;
	public final String rtmpBase;
	public final List<ReportRec> reports = new ArrayList<ReportRec>();
	public final List<ShareRec> shares = new ArrayList<ShareRec>();
	public final List<GiftRecord> giftRecords = new ArrayList<GiftRecord>();
	public final List<ProductCommentRec> productComments = new ArrayList<ProductCommentRec>();
	public final List<VerifyRec> verifications = new ArrayList<VerifyRec>();
	/** Messages in the order they were sent (seed: invitations and system messages; follows add notices). */
	public final List<MessageRec> messages;
	/** "type:phone" to the last SMS code sent (type 1 register, 2 reset). */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Uploaded files by key. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Products an anchor shows in the current live: anchor uid to product ids. */
	public final Map<String, List<String>> hostedProducts = new LinkedHashMap<String, List<String>>();
	/** "type:id" to the uids that liked it (one like per user). */
	public final Map<String, Set<String>> likes = new LinkedHashMap<String, Set<String>>();
	private final AtomicInteger ids = new AtomicInteger(1000);

	public Store(String base) {
		this.base = base;
		String text = readSeed().replace("{base}", base);
		Seed s = new Gson().fromJson(text, Seed.class);
		users = s.users;
		videos = s.videos;
		albums = s.albums;
		comments = s.comments;
		gifts = s.gifts;
		categories = s.categories;
		ads = s.ads;
		activities = s.activities;
		goddessPhotos = s.goddess_photos;
		goddessNews = s.goddess_news;
		productClasses = s.product_classes;
		products = s.products;
		shopHeaderImages = s.shop_header_images;
		carts = s.carts;
		favorites = s.favorites;
		addresses = s.addresses;
		orders = s.orders;
		recharge = s.recharge;
		version = s.version;
		bgImage = s.bg_image;
		userTypes = s.user_types;
		xmpp = s.xmpp;
		rtmpBase = s.rtmp_base;
		messages = s.messages;
		for (List<String> f : s.follows) {
			follow(f.get(0), f.get(1));
		}
		long now = System.currentTimeMillis() / 1000;
		for (UserRec u : users) {
			if (u.is_live && u.live_start == 0) {
				u.live_start = now - 600;
			}
		}
		// Seed dates below 100000 are days relative to the start (negative = past).
		for (ActivityRec a : activities) {
			a.start_date = a.start_date < 100000 ? now + a.start_date * 86400 : a.start_date;
			a.end_date = a.end_date < 100000 ? now + a.end_date * 86400 : a.end_date;
		}
		for (GiftRecord g : s.gift_records) {
			g.time = now - g.days_ago * 86400L - 60;
			giftRecords.add(g);
		}
	}

	private static String readSeed() {
		try {
			InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
			if (in == null) {
				in = new FileInputStream(new File("stubs/backend/seed.json"));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("backend seed file backend/seed.json not found", e);
		}
	}

	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	// ---- users and follows

	public UserRec user(String uid) {
		if (uid == null) {
			return null;
		}
		for (UserRec u : users) {
			if (uid.equals(u.uid)) {
				return u;
			}
		}
		return null;
	}

	public UserRec needUser(String uid) {
		UserRec u = user(uid);
		if (u == null) {
			throw new ApiError(1003, "用户不存在");
		}
		return u;
	}

	public UserRec byLogin(String name) {
		if (name == null) {
			return null;
		}
		for (UserRec u : users) {
			if (name.equals(u.username) || name.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	public void follow(String from, String to) {
		Set<String> s = follows.get(from);
		if (s == null) {
			s = new LinkedHashSet<String>();
			follows.put(from, s);
		}
		s.add(to);
	}

	public boolean follows(String from, String to) {
		Set<String> s = follows.get(from);
		return s != null && s.contains(to);
	}

	public List<String> followed(String uid) {
		Set<String> s = follows.get(uid);
		List<String> l = new ArrayList<String>(s == null ? Collections.<String>emptySet() : s);
		Collections.reverse(l);
		return l;
	}

	public List<String> fans(String uid) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
			if (e.getValue().contains(uid)) {
				l.add(e.getKey());
			}
		}
		Collections.reverse(l);
		return l;
	}

	/**
	 * Focus state of me towards uid, the values the app's WithFousButton steps through: 1 I follow,
	 * 2 uid follows me, 3 neither, 4 both (1 and 4 count as followed).
	 */
	public String focusState(UserRec me, String uid) {
		if (me == null) {
			return "3";
		}
		boolean a = follows(me.uid, uid);
		boolean b = follows(uid, me.uid);
		return a && b ? "4" : a ? "1" : b ? "2" : "3";
	}

	public List<VideoRec> videosOf(String uid) {
		List<VideoRec> l = new ArrayList<VideoRec>();
		for (VideoRec v : videos) {
			if (!v.deleted && v.uid.equals(uid)) {
				l.add(v);
			}
		}
		sortVideos(l, 1, 1);
		return l;
	}

	public List<AlbumRec> albumsOf(String uid) {
		List<AlbumRec> l = new ArrayList<AlbumRec>();
		for (AlbumRec a : albums) {
			if (a.uid.equals(uid)) {
				l.add(a);
			}
		}
		Collections.sort(l, new Comparator<AlbumRec>() {
			@Override
			public int compare(AlbumRec x, AlbumRec y) {
				return Long.compare(y.add_time, x.add_time);
			}
		});
		return l;
	}

	public VideoRec video(String vid) {
		for (VideoRec v : videos) {
			if (!v.deleted && v.vid.equals(vid)) {
				return v;
			}
		}
		return null;
	}

	public static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	// ---- views: the User-shaped JSON objects the app reads (all values as strings)

	public Map<String, Object> userView(UserRec u, UserRec me) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid);
		m.put("nick", s(u.nick));
		m.put("sex", s(u.sex));
		m.put("head_image_url", s(u.head_image_url));
		m.put("signature", s(u.signature));
		m.put("province", s(u.province));
		m.put("city", s(u.city));
		m.put("verified_anchor", s(u.verified_anchor));
		m.put("type", s(u.type));
		m.put("f_count", String.valueOf(fans(u.uid).size()));
		m.put("w_count", String.valueOf(followed(u.uid).size()));
		m.put("v_count", String.valueOf(videosOf(u.uid).size()));
		m.put("a_count", String.valueOf(albumsOf(u.uid).size()));
		m.put("focus_state", focusState(me, u.uid));
		m.put("xmpp_username", "u" + u.uid);
		// An anchor's coupons are the gifts received, shown in the live room.
		m.put("coupon", String.valueOf(u.coupon));
		if ("1".equals(u.verified_anchor)) {
			putHouse(m, u);
		}
		if (me != null && me.uid.equals(u.uid)) {
			m.put("username", s(u.username));
			m.put("userpwd", s(u.userpwd));
			m.put("mobile", s(u.mobile));
			m.put("birthday", s(u.birthday));
			m.put("coin", String.valueOf(u.coin));
			m.put("money", s(u.money));
			m.put("get_notice", s(u.get_notice));
			m.put("checkin_state", today().equals(u.last_checkin) ? "1" : "0");
			m.put("first_login", u.nick == null || u.nick.isEmpty() ? "1" : "0");
			m.put("status", u.disabled ? "1" : "0");
		}
		return m;
	}

	/** The anchor's live room fields (house, live state, chat room). */
	public void putHouse(Map<String, Object> m, UserRec u) {
		m.put("uid", u.uid);
		m.put("nick", s(u.nick));
		m.put("head_image_url", s(u.head_image_url));
		m.put("title", s(u.house_title));
		m.put("image_url", s(u.house_image));
		m.put("cid", s(u.cid));
		m.put("is_live", u.is_live ? "1" : "0");
		m.put("is_push", u.is_live ? "1" : "0");
		m.put("h_count", String.valueOf(u.is_live ? u.h_count : 0));
		m.put("click_num", String.valueOf(u.is_live ? u.h_count : 0));
		m.put("up_count", String.valueOf(u.up_count));
		m.put("live_url", rtmpBase + "/" + u.uid);
		m.put("video_url", rtmpBase + "/" + u.uid);
		m.put("share_url", base + "/share/live/" + u.uid);
		m.put("add_time", String.valueOf(u.live_start));
		m.put("src_type", "1");
	}

	public Map<String, Object> liveView(UserRec u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		putHouse(m, u);
		m.put("sex", s(u.sex));
		m.put("province", s(u.province));
		m.put("city", s(u.city));
		m.put("signature", s(u.signature));
		m.put("verified_anchor", s(u.verified_anchor));
		return m;
	}

	public Map<String, Object> roomView(UserRec u) {
		Map<String, Object> m = liveView(u);
		m.put("xmpp_domain", xmpp.get("domain"));
		m.put("xmpp_room_domain", xmpp.get("room_domain"));
		m.put("xmpp_server", xmpp.get("server"));
		m.put("xmpp_port", xmpp.get("port"));
		m.put("xmpp_live_chat_id", "live" + u.uid);
		m.put("xmpp_nick", s(u.nick));
		m.put("xmpp_username", "u" + u.uid);
		m.put("xmpp_password", xmppPassword(u));
		return m;
	}

	public static String xmppPassword(UserRec u) {
		return Integer.toHexString(("xmpp:" + u.uid + ":" + u.username).hashCode());
	}

	public Map<String, Object> videoView(VideoRec v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		UserRec u = user(v.uid);
		m.put("vid", v.vid);
		m.put("uid", v.uid);
		m.put("nick", u == null ? "" : s(u.nick));
		m.put("head_image_url", u == null ? "" : s(u.head_image_url));
		m.put("sex", u == null ? "" : s(u.sex));
		m.put("province", u == null ? "" : s(u.province));
		m.put("city", u == null ? "" : s(u.city));
		m.put("title", s(v.title));
		m.put("image_url", s(v.image_url));
		m.put("video_url", s(v.video_url));
		m.put("click_num", String.valueOf(v.click_num));
		m.put("up_count", String.valueOf(v.up_count));
		m.put("add_time", String.valueOf(v.add_time));
		m.put("item_type", "3");
		m.put("src_type", "2");
		m.put("is_live", "0");
		m.put("cid", s(v.cid));
		m.put("share_url", base + "/share/video/" + v.vid);
		return m;
	}

	public Map<String, Object> albumVideoView(AlbumRec a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		UserRec u = user(a.uid);
		m.put("album_id", a.album_id);
		m.put("uid", a.uid);
		m.put("nick", u == null ? "" : s(u.nick));
		m.put("head_image_url", u == null ? "" : s(u.head_image_url));
		m.put("title", s(a.content));
		m.put("image_url", s(a.image_url));
		m.put("album_url", s(a.image_url));
		m.put("up_count", String.valueOf(a.up_count));
		m.put("add_time", String.valueOf(a.add_time));
		m.put("item_type", "2");
		return m;
	}

	public int commentCount(String type, String topId) {
		int n = 0;
		for (CommentRec c : comments) {
			if (c.type.equals(type) && c.top_id.equals(topId)) {
				n++;
			}
		}
		return n;
	}

	/** Sorts videos: sort 0 newest follow (as 1), 1 publish time, 2 downloads, 3 views, 4 comments, 5 likes; desc 2 ascending. */
	public void sortVideos(List<VideoRec> l, final int sort, final int desc) {
		Collections.sort(l, new Comparator<VideoRec>() {
			@Override
			public int compare(VideoRec x, VideoRec y) {
				int c = Long.compare(key(x), key(y));
				if (c == 0) {
					c = Long.compare(x.add_time, y.add_time);
				}
				return desc == 2 ? c : -c;
			}

			long key(VideoRec v) {
				switch (sort) {
				case 2:
					return v.down_num;
				case 3:
					return v.click_num;
				case 4:
					return commentCount("3", v.vid);
				case 5:
					return v.up_count;
				default:
					return v.add_time;
				}
			}
		});
	}

	/** One page: pageIndex is a 0-based page number, size the page size; size 0 or less means all rows on page 0. */
	public static <T> List<T> page(List<T> all, int pageIndex, int size) {
		List<T> out = new ArrayList<T>();
		if (size <= 0) {
			if (pageIndex <= 0) {
				out.addAll(all);
			}
			return out;
		}
		long from = (long) Math.max(pageIndex, 0) * size;
		for (long i = from; i < all.size() && i < from + size; i++) {
			out.add(all.get((int) i));
		}
		return out;
	}

	public static String s(String v) {
		return v == null ? "" : v;
	}

	public ProductRec product(String id) {
		for (ProductRec p : products) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public OrderRec order(String no) {
		for (OrderRec o : orders) {
			if (o.order_no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	public double orderAmount(OrderRec o) {
		if (o.recharge_price != null) {
			return Double.parseDouble(o.recharge_price);
		}
		double t = 0;
		for (OrderItem i : o.items) {
			ProductRec p = product(i.product_id);
			if (p != null) {
				t += Double.parseDouble(p.price) * i.num;
			}
		}
		return t;
	}

	public static String money(double d) {
		return String.format(java.util.Locale.US, "%.2f", d);
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
