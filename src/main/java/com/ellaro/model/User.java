/*
 * Flat record shared by several kinds of server items: an account profile, its counters and
 * balances, a video or live room with its URLs and stats, an ad, and chat-server login fields.
 * Every server field is a String, counts included; only live and hasRecommendLive are booleans.
 * Some fields have only a getter and others only a setter, so not every value can be both read and
 * written through this class.
 */
package com.ellaro.model;

import java.io.Serializable;

/**
 * A user; the same record also carries anchors, videos, live rooms and ads.
 */
public class User implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized User
	 * objects fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String openid;
	private String sso_type;
	private String username;
	private String userpwd;
	private String nick;
	private String sex;
	private String head_image_url;
	/**
	 * verified_anchor holds the anchor verification state as a String code; nothing here checks
	 * its value.
	 */
	private String verified_anchor;
	private String type;
	private String first_login;
	private String status;
	private String mobile;
	private String signature;
	private String province;
	private String city;
	private String birthday;
	private String get_notice;
	/**
	 * Balances and the *_count counters below are Strings. A caller doing arithmetic must parse
	 * them and handle null or non-numeric text.
	 */
	private String coin;
	private String coupon;
	private String money;
	private String f_count;
	private String w_count;
	private String v_count;
	private String a_count;
	private String checkin_state;
	private String focus_state;
	/**
	 * From here down, the fields describe content items (video, live room, album, ad) rather than
	 * the account, yet they share one class with it.
	 */
	private String vid;
	private String video_url;
	private String live_url;
	private String image_url;
	private String title;
	private String share_url;
	private String click_num;
	private String up_count;
	private String h_count;
	private String is_live;
	private String is_push;
	private String add_time;
	/**
	 * item_type and src_type are String codes that tell item kinds apart; this class does not
	 * check them.
	 */
	private String item_type;
	private String src_type;
	private String album_id;
	private String album_url;
	private String ad_type;
	private String ad_url;
	private String ad_name;
	private String ad_image_url;
	/**
	 * Chat-server connection fields, readable only: this group has no setters.
	 */
	private String xmpp_domain;
	private String xmpp_live_chat_id;
	private String xmpp_nick;
	private String xmpp_password;
	private String xmpp_port;
	private String xmpp_room_domain;
	private String xmpp_server;
	private String xmpp_username;
	/** Client-side flag: the item is a live room. */
	private boolean live;
	/**
	 * Has a getter but no setter, so it stays false unless filled reflectively.
	 */
	private boolean hasRecommendLive;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getSso_type() {
		return sso_type;
	}

	public void setSso_type(String sso_type) {
		this.sso_type = sso_type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public String getVerified_anchor() {
		return verified_anchor;
	}

	public void setVerified_anchor(String verified_anchor) {
		this.verified_anchor = verified_anchor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFirst_login() {
		return first_login;
	}

	public void setFirst_login(String first_login) {
		this.first_login = first_login;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * mobile can be read but not set through this class.
	 */
	public String getMobile() {
		return mobile;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * get_notice can be set but has no getter here.
	 */
	public void setGet_notice(String get_notice) {
		this.get_notice = get_notice;
	}

	public String getCoin() {
		return coin;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getMoney() {
		return money;
	}

	public String getF_count() {
		return f_count;
	}

	public String getW_count() {
		return w_count;
	}

	public String getV_count() {
		return v_count;
	}

	public String getA_count() {
		return a_count;
	}

	public String getCheckin_state() {
		return checkin_state;
	}

	public String getFocus_state() {
		return focus_state;
	}

	/**
	 * focus_state is one of the few content-side fields with a setter; checkin_state above has
	 * only a getter.
	 */
	public void setFocus_state(String focus_state) {
		this.focus_state = focus_state;
	}

	public String getVid() {
		return vid;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getLive_url() {
		return live_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getClick_num() {
		return click_num;
	}

	public String getUp_count() {
		return up_count;
	}

	public String getH_count() {
		return h_count;
	}

	public String getIs_live() {
		return is_live;
	}

	public String getIs_push() {
		return is_push;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getItem_type() {
		return item_type;
	}

	public String getSrc_type() {
		return src_type;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public String getAlbum_url() {
		return album_url;
	}

	public String getAd_type() {
		return ad_type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getAd_name() {
		return ad_name;
	}

	public String getAd_image_url() {
		return ad_image_url;
	}

	public String getXmpp_domain() {
		return xmpp_domain;
	}

	public String getXmpp_live_chat_id() {
		return xmpp_live_chat_id;
	}

	public String getXmpp_nick() {
		return xmpp_nick;
	}

	public String getXmpp_password() {
		return xmpp_password;
	}

	public String getXmpp_port() {
		return xmpp_port;
	}

	public String getXmpp_room_domain() {
		return xmpp_room_domain;
	}

	public String getXmpp_server() {
		return xmpp_server;
	}

	public String getXmpp_username() {
		return xmpp_username;
	}

	/**
	 * EllaRoRecommendAdapter sets this to true on each item of a category's lives before it merges
	 * them with the videos into one list. After the merge, this flag is the only mark of a live
	 * entry.
	 */
	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public boolean isHasRecommendLive() {
		return hasRecommendLive;
	}
}
