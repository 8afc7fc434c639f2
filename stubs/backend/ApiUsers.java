/*
 * Part of the backend stand-in (see README, "Backend stand-in"): the API methods about accounts
 * (SMS codes, register, reset, login, profile, checkin, version, verification) and the social
 * ones (follow, fans, reports, comments, likes, shares). Each public method is the API method of
 * the same name; it returns result_data or throws Store.ApiError.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Call;
import backend.Store.ApiError;
import backend.Store.CommentRec;
import backend.Store.UserRec;

public class ApiUsers {

	private final SecureRandom random = new SecureRandom();

	// ---- accounts

	public Object sendSMSToMobile(Call c) {
		String phone = phone(c);
		int type = c.num("isReg", 1);
		boolean known = c.st.byLogin(phone) != null;
		if (type == 1 && known) {
			throw new ApiError(1010, "该手机号已注册");
		}
		if (type == 2 && !known) {
			throw new ApiError(1011, "该手机号未注册");
		}
		String code = String.format("%04d", random.nextInt(10000));
		c.st.smsCodes.put(type + ":" + phone, code);
		BackendServer.smsSent(phone, type, code);
		c.msg = "验证码已发送";
		return null;
	}

	public Object checkMobileAndPwd(Call c) {
		String phone = phone(c);
		checkPwd(c.need("pwd"));
		if (c.st.byLogin(phone) != null) {
			throw new ApiError(1010, "该手机号已注册");
		}
		return null;
	}

	public Object checkSMSCode(Call c) {
		String phone = phone(c);
		String code = c.need("smsCode");
		if (!code.equals(c.st.smsCodes.get("1:" + phone)) && !code.equals(c.st.smsCodes.get("2:" + phone))) {
			throw new ApiError(1012, "验证码错误");
		}
		return null;
	}

	public Object checkCodeAndSave(Call c) {
		String phone = phone(c);
		String type = c.need("type");
		String code = c.need("smsCode");
		String pwd = c.need("pwd");
		checkPwd(pwd);
		String confirm = c.str("confirmPwd");
		if (confirm != null && !confirm.isEmpty() && !confirm.equals(pwd)) {
			throw new ApiError(1013, "两次输入的密码不一致");
		}
		if (!code.equals(c.st.smsCodes.get(type + ":" + phone))) {
			throw new ApiError(1012, "验证码错误");
		}
		UserRec u = c.st.byLogin(phone);
		if ("1".equals(type)) {
			if (u != null) {
				throw new ApiError(1010, "该手机号已注册");
			}
			u = new UserRec();
			u.uid = c.st.newId();
			u.username = phone;
			u.mobile = phone;
			u.userpwd = pwd;
			u.nick = "";
			u.coin = 0;
			c.st.users.add(u);
			c.msg = "注册成功";
		} else if ("2".equals(type)) {
			if (u == null) {
				throw new ApiError(1011, "该手机号未注册");
			}
			u.userpwd = pwd;
			c.msg = "密码已重置";
		} else {
			throw new ApiError(1001, "参数错误 type");
		}
		c.st.smsCodes.remove(type + ":" + phone);
		return null;
	}

	public Object login(Call c) {
		UserRec u = c.st.byLogin(c.str("username"));
		if (u == null || !u.userpwd.equals(c.str("userpwd"))) {
			throw new ApiError(1029, "账号或密码错误");
		}
		if (u.disabled) {
			throw new ApiError(1102, "账号已被禁用");
		}
		c.msg = "登录成功";
		return c.st.userView(u, u);
	}

	public Object checkNickname(Call c) {
		String nick = c.need("nick");
		String uid = c.str("uid") != null ? c.str("uid") : c.me == null ? null : c.me.uid;
		if (nick.length() > 16) {
			throw new ApiError(1014, "昵称太长");
		}
		for (UserRec u : c.st.users) {
			if (nick.equals(u.nick) && !u.uid.equals(uid)) {
				throw new ApiError(1014, "昵称已被使用");
			}
		}
		return null;
	}

	public Object loadDetailInfo(Call c) {
		return c.st.userView(c.st.needUser(c.need("uid")), c.me);
	}

	public Object loadSimpleInfo(Call c) {
		UserRec u = c.st.needUser(c.need("uid"));
		return c.st.userView(u, c.me);
	}

	public Object updateInfo(Call c) {
		UserRec u = c.me();
		String nick = c.str("nick");
		if (nick != null) {
			for (UserRec o : c.st.users) {
				if (nick.equals(o.nick) && o != u) {
					throw new ApiError(1014, "昵称已被使用");
				}
			}
			u.nick = nick;
		}
		String notice = c.str("get_notice");
		if (notice != null) {
			if (!notice.equals("0") && !notice.equals("1")) {
				throw new ApiError(1001, "参数错误 get_notice");
			}
			u.get_notice = notice;
		}
		if (c.str("sex") != null) {
			u.sex = c.str("sex");
		}
		if (c.str("head_image_url") != null) {
			u.head_image_url = c.str("head_image_url");
		}
		if (c.str("province") != null) {
			u.province = c.str("province");
		}
		if (c.str("city") != null) {
			u.city = c.str("city");
		}
		if (c.str("birthday") != null) {
			u.birthday = c.str("birthday");
		}
		if (c.str("signature") != null) {
			u.signature = c.str("signature");
		}
		c.msg = "修改成功";
		return null;
	}

	public Object getNoticeStatus(Call c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("get_notice", Store.s(c.me().get_notice));
		return m;
	}

	public Object checkin(Call c) {
		UserRec u = c.me();
		String today = Store.today();
		if (today.equals(u.last_checkin)) {
			throw new ApiError(1015, "今天已经签到过了");
		}
		u.last_checkin = today;
		u.coin += 10;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("tip", "签到成功，获得10金币");
		m.put("coin", String.valueOf(u.coin));
		c.msg = "签到成功";
		return m;
	}

	public Object updateVersion(Call c) {
		long sent;
		try {
			sent = Long.parseLong(c.need("versionCode"));
		} catch (NumberFormatException e) {
			throw new ApiError(1001, "参数错误 versionCode");
		}
		Store.VersionRec v = c.st.version;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		boolean newer = v.version_code > sent;
		m.put("upload", newer);
		m.put("mandatory", newer && v.mandatory);
		m.put("version_code", String.valueOf(v.version_code));
		m.put("version_name", v.version_name);
		m.put("update_url", newer ? v.update_url : "");
		m.put("update_info", newer ? v.update_info : "");
		return m;
	}

	public Object getBgImages(Call c) {
		return c.st.bgImage;
	}

	public Object getUserTypeList(Call c) {
		return c.st.userTypes;
	}

	public Object checkVerified(Call c) {
		UserRec u = c.st.user(c.str("uid"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String v = u == null || u.verified_anchor == null || u.verified_anchor.isEmpty() ? "9" : u.verified_anchor;
		m.put("verified_anchor", v);
		m.put("agreement_url", c.st.base + "/page/agreement");
		return m;
	}

	public Object verified(Call c) {
		UserRec u = c.st.needUser(c.need("uid"));
		if (c.me != null && c.me != u) {
			throw new ApiError(1002, "只能为自己申请认证");
		}
		if ("1".equals(u.verified_anchor)) {
			throw new ApiError(1017, "已经是认证主播");
		}
		Store.VerifyRec r = new Store.VerifyRec();
		r.uid = u.uid;
		r.name = c.need("name");
		r.id_card = c.need("idCard");
		if (!r.id_card.matches("\\d{17}[\\dXx]|\\d{15}")) {
			throw new ApiError(1018, "身份证号码格式不正确");
		}
		r.front_url = c.need("frontUrl");
		r.back_url = c.need("backUrl");
		r.hand_url = c.str("handUrl");
		r.remark = c.str("remark");
		r.type_id = c.str("typeId");
		r.phone = c.str("phone");
		c.st.verifications.add(r);
		u.verified_anchor = "0";
		c.msg = "提交成功，请等待审核";
		return null;
	}

	// ---- social

	public Object addFollow(Call c) {
		UserRec me = c.me();
		UserRec u = c.st.needUser(c.need("uid"));
		if (u == me) {
			throw new ApiError(1019, "不能关注自己");
		}
		if (!c.st.follows(me.uid, u.uid)) {
			Store.MessageRec m = new Store.MessageRec();
			m.uid = u.uid;
			m.msg_type = "2";
			m.from_uid = me.uid;
			m.content = "关注了你";
			m.add_time = System.currentTimeMillis() / 1000;
			c.st.messages.add(m);
		}
		c.st.follow(me.uid, u.uid);
		c.msg = "关注成功";
		return focus(c, u);
	}

	public Object cancleFollow(Call c) {
		UserRec me = c.me();
		UserRec u = c.st.needUser(c.need("uid"));
		Set<String> s = c.st.follows.get(me.uid);
		if (s != null) {
			s.remove(u.uid);
		}
		c.msg = "已取消关注";
		return focus(c, u);
	}

	public Object loadFocusState(Call c) {
		return focus(c, c.st.needUser(c.need("uid")));
	}

	private static Object focus(Call c, UserRec u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("focus_state", c.st.focusState(c.me, u.uid));
		return m;
	}

	public Object loadFollowList(Call c) {
		return users(c, c.st.followed(c.st.needUser(c.need("uid")).uid));
	}

	public Object loadFanSiList(Call c) {
		return users(c, c.st.fans(c.st.needUser(c.need("uid")).uid));
	}

	private static Object users(Call c, List<String> uids) {
		List<Object> out = new ArrayList<Object>();
		for (String uid : Store.page(uids, c.num("pageIndex", 0), c.num("offset", 20))) {
			UserRec u = c.st.user(uid);
			if (u != null) {
				out.add(c.st.userView(u, c.me));
			}
		}
		return out;
	}

	public Object addReport(Call c) {
		int type = c.num("type", 0);
		int reason = c.num("reason", 0);
		if (type < 1 || type > 6) {
			throw new ApiError(1001, "参数错误 type");
		}
		if (reason < 1 || reason > 7) {
			throw new ApiError(1001, "参数错误 reason");
		}
		Store.ReportRec r = new Store.ReportRec();
		r.uid = c.me == null ? "" : c.me.uid;
		r.type = String.valueOf(type);
		r.report_id = c.need("reportId");
		r.reason = String.valueOf(reason);
		r.content = Store.s(c.str("content"));
		r.time = System.currentTimeMillis() / 1000;
		c.st.reports.add(r);
		c.msg = "举报成功";
		return null;
	}

	public Object addComment(Call c) {
		UserRec me = c.me();
		String type = c.need("type");
		String top = c.need("topId");
		String content = c.need("content");
		String pid = c.str("pid") == null || c.str("pid").isEmpty() ? "0" : c.str("pid");
		checkTarget(c.st, type, top);
		if (!pid.equals("0")) {
			CommentRec parent = comment(c.st, pid);
			if (parent == null || !parent.type.equals(type) || !parent.top_id.equals(top)) {
				throw new ApiError(1003, "回复的评论不存在");
			}
		}
		CommentRec r = new CommentRec();
		r.comment_id = c.st.newId();
		r.type = type;
		r.top_id = top;
		r.pid = pid;
		r.uid = me.uid;
		r.content = content;
		r.add_time = System.currentTimeMillis() / 1000;
		c.st.comments.add(r);
		c.msg = "评论成功";
		return commentView(c.st, r);
	}

	/** Comments of one target (type + topId), newest first: pid "0" lists all of them, another pid its replies. */
	public Object getCommentList(Call c) {
		String type = c.need("type");
		String top = c.need("topId");
		String pid = c.str("pid") == null ? "0" : c.str("pid");
		List<CommentRec> l = new ArrayList<CommentRec>();
		for (int i = c.st.comments.size() - 1; i >= 0; i--) {
			CommentRec r = c.st.comments.get(i);
			if (r.type.equals(type) && r.top_id.equals(top) && (pid.equals("0") || pid.equals(r.pid))) {
				l.add(r);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (CommentRec r : Store.page(l, c.num("pageIndex", 0), c.num("offset", 20))) {
			out.add(commentView(c.st, r));
		}
		return out;
	}

	private static CommentRec comment(Store st, String id) {
		for (CommentRec r : st.comments) {
			if (r.comment_id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static Map<String, Object> commentView(Store st, CommentRec r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		UserRec u = st.user(r.uid);
		CommentRec parent = r.pid.equals("0") ? null : comment(st, r.pid);
		UserRec to = parent == null ? null : st.user(parent.uid);
		m.put("comment_id", r.comment_id);
		m.put("pid", r.pid);
		m.put("uid", r.uid);
		m.put("nick", u == null ? "" : Store.s(u.nick));
		m.put("head_image_url", u == null ? "" : Store.s(u.head_image_url));
		m.put("to_nick", to == null ? "" : Store.s(to.nick));
		m.put("content", r.content);
		m.put("add_time", String.valueOf(r.add_time));
		return m;
	}

	/** Comment and like targets: 2 album, 3 video, 6 news (7 goddess photo and 1 anchor for likes). */
	static void checkTarget(Store st, String type, String id) {
		boolean ok;
		if (type.equals("1")) {
			ok = st.user(id) != null;
		} else if (type.equals("2")) {
			ok = album(st, id) != null;
		} else if (type.equals("3")) {
			ok = st.video(id) != null;
		} else if (type.equals("6")) {
			ok = false;
			for (Store.NewsRec n : st.goddessNews) {
				ok |= n.id.equals(id);
			}
		} else if (type.equals("7")) {
			ok = photo(st, id) != null;
		} else {
			throw new ApiError(1001, "参数错误 type");
		}
		if (!ok) {
			throw new ApiError(1003, "内容不存在");
		}
	}

	static Store.AlbumRec album(Store st, String id) {
		for (Store.AlbumRec a : st.albums) {
			if (a.album_id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	static Store.GoddessPhotoRec photo(Store st, String id) {
		for (Store.GoddessPhotoRec p : st.goddessPhotos) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Likes: type 1 (an anchor's live room) counts every tap; others count once per user. */
	public Object addUp(Call c) {
		String type = String.valueOf(c.num("type", 0));
		String id = c.need("id");
		checkTarget(c.st, type, id);
		if (!type.equals("1")) {
			UserRec me = c.me();
			Set<String> who = c.st.likes.get(type + ":" + id);
			if (who == null) {
				who = new LinkedHashSet<String>();
				c.st.likes.put(type + ":" + id, who);
			}
			if (!who.add(me.uid)) {
				throw new ApiError(1016, "已经赞过了");
			}
		}
		long n;
		if (type.equals("1")) {
			UserRec u = c.st.user(id);
			u.up_count++;
			u.live_up++;
			n = u.up_count;
		} else if (type.equals("2")) {
			n = ++album(c.st, id).up_count;
		} else if (type.equals("3")) {
			n = ++c.st.video(id).up_count;
		} else if (type.equals("7")) {
			n = ++photo(c.st, id).up_count;
		} else {
			n = c.st.likes.get(type + ":" + id).size();
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("up_count", String.valueOf(n));
		c.msg = "点赞成功";
		return m;
	}

	public Object addShareMsg(Call c) {
		Store.ShareRec r = new Store.ShareRec();
		r.uid = c.me == null ? "" : c.me.uid;
		r.item_type = c.need("itemType");
		r.top_id = c.need("topId");
		r.platform = Store.s(c.str("platform"));
		r.time = System.currentTimeMillis() / 1000;
		c.st.shares.add(r);
		c.msg = "分享成功";
		return null;
	}

	/**
	 * The caller's messages, newest first. msgType "" (or absent): the latest message of each type
	 * (1, 2, 9); a type: that type's messages paged by pageIndex/offset, which are then read.
	 */
	public Object loadMessageList(Call c) {
		UserRec me = c.me();
		String type = Store.s(c.str("msgType"));
		List<Store.MessageRec> l = new ArrayList<Store.MessageRec>();
		for (int i = c.st.messages.size() - 1; i >= 0; i--) {
			Store.MessageRec m = c.st.messages.get(i);
			if (me.uid.equals(m.uid) && (type.isEmpty() || type.equals(m.msg_type))) {
				l.add(m);
			}
		}
		java.util.Collections.sort(l, new java.util.Comparator<Store.MessageRec>() {
			@Override
			public int compare(Store.MessageRec x, Store.MessageRec y) {
				return Long.compare(y.add_time, x.add_time);
			}
		});
		List<Object> out = new ArrayList<Object>();
		if (type.isEmpty()) {
			for (String t : new String[] { "1", "2", "9" }) {
				for (Store.MessageRec m : l) {
					if (t.equals(m.msg_type)) {
						out.add(messageView(c, m));
						break;
					}
				}
			}
			return out;
		}
		for (Store.MessageRec m : Store.page(l, c.num("pageIndex", 0), c.num("offset", 20))) {
			out.add(messageView(c, m));
			m.status = "1";
		}
		return out;
	}

	private static Map<String, Object> messageView(Call c, Store.MessageRec m) {
		UserRec from = c.st.user(m.from_uid);
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("msg_type", m.msg_type);
		v.put("from_nick", from == null ? "" : from.nick);
		v.put("head_image_url", from == null ? "" : from.head_image_url);
		v.put("content", m.content);
		v.put("add_time", String.valueOf(m.add_time));
		v.put("status", m.status);
		return v;
	}

	// ---- checks

	private static String phone(Call c) {
		String phone = c.need("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError(1009, "手机号格式不正确");
		}
		return phone;
	}

	private static void checkPwd(String pwd) {
		if (pwd.length() < 6 || pwd.length() > 16) {
			throw new ApiError(1008, "密码长度为6-16位");
		}
	}
}
