package com.ellaro.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.config.Constants;
import com.ellaro.http.rs.AddUpResult;
import com.ellaro.http.rs.AdResultList;
import com.ellaro.http.rs.AlbumListResult;
import com.ellaro.http.rs.AlbumResult;
import com.ellaro.http.rs.AuthenticationTypeResultList;
import com.ellaro.http.rs.BgImageResult;
import com.ellaro.http.rs.CateResultList;
import com.ellaro.http.rs.CheckinResult;
import com.ellaro.http.rs.CloudVideoResultList;
import com.ellaro.http.rs.CommentResult;
import com.ellaro.http.rs.CommentResultList;
import com.ellaro.http.rs.EndLiveAfterInfoResult;
import com.ellaro.http.rs.FocusStateResultList;
import com.ellaro.http.rs.FousLiveListResult;
import com.ellaro.http.rs.GetNoticeResult;
import com.ellaro.http.rs.GiftResultList;
import com.ellaro.http.rs.GiveGiftResult;
import com.ellaro.http.rs.GoddessIndexResultList;
import com.ellaro.http.rs.GoddessNewsResultList;
import com.ellaro.http.rs.HotActivityResult;
import com.ellaro.http.rs.LiveInfoResult;
import com.ellaro.http.rs.LiveVideoCateResult;
import com.ellaro.http.rs.LiveVideoResult;
import com.ellaro.http.rs.LiveVideoResultList;
import com.ellaro.http.rs.MessageResultList;
import com.ellaro.http.rs.OrderDetailResult;
import com.ellaro.http.rs.PushTokenResult;
import com.ellaro.http.rs.RechargeOptionResult;
import com.ellaro.http.rs.Result;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.http.rs.UpdateVersionResult;
import com.ellaro.http.rs.UserCompleteInfoResult;
import com.ellaro.http.rs.UserResult;
import com.ellaro.http.rs.UserResultList;
import com.ellaro.http.rs.VerifiedAnchorResult;
import com.ellaro.http.rs.VideoResultList;
import com.ellaro.http.rs.XmppConfigResult;
import com.ellaro.model.AlipayPayment;
import com.ellaro.model.EllaRoResult;
import com.ellaro.model.EllaRoUrl;
import com.ellaro.model.H5Result;
import com.ellaro.model.Product;
import com.ellaro.model.ProductList;
import com.ellaro.model.ShopClassifies;
import com.ellaro.model.ShopHeaderImage;
import com.ellaro.model.User;
import com.ellaro.model.WeiXinPayment;
import com.ellaro.tools.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The app's API calls (README, "Wire format"). Each call is an HTTP POST sent through the Volley
 * queue of DamiTVAPP and tagged with this instance's tag; its callback gets an instance of the
 * expected class on the main thread, marked as a network error when no decodable answer came.
 * Calls whose callback takes a http.rs class post form fields to Constants.API_HOST; the shop
 * calls (callback of a model class) post a JSON string to Constants.ELLARO_API_HOST.
 */
public class Request {

	/**
	 * Content type that post declares for URL-encoded bodies; JSON_TYPE below is the one shop
	 * declares for its JSON string bodies.
	 */
	private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final String JSON_TYPE = "application/json; charset=UTF-8";

	/**
	 * The application context whenever getApplicationContext returns one, so queued Calls hold it
	 * rather than the Activity. Calls use it only in failure, to read the no-network text for shop
	 * answers.
	 */
	private final Context mContext;
	/**
	 * Null for a non-Activity context until setRequestTag is called; requests sent with a null tag
	 * are never matched by cancel, because tag.equals(null) is false.
	 */
	private String mTag;

	private Request(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (context instanceof Activity) {
			mTag = context.getClass().getSimpleName();
		}
	}

	/**
	 * A new Request for a screen. Its tag starts as the class name of an Activity context (none for
	 * another context) until setRequestTag changes it.
	 */
	public static Request getInstance(Context context) {
		// No instance is reused, so each screen has its own tag, but all instances feed the same
		// queue.
		return new Request(context);
	}

	/** Requests sent from now on carry this tag. */
	public void setRequestTag(String tag) {
		// Calls already queued keep the tag they were sent with; only sends made after this line
		// carry the new one.
		mTag = tag;
	}

	/**
	 * Cancels the pending requests tagged with the class simple name of obj. Their callbacks are
	 * not called.
	 */
	public void cancel(Object obj) {
		// The tag comes from obj's class, not from mTag, so a tag changed with setRequestTag is
		// cancelled only if it equals that simple name. For example, a Request built from a
		// LiveActivity context tags its calls "LiveActivity", and cancel(liveActivity) on any
		// instance cancels them, because the queue is shared.
		final String tag = obj.getClass().getSimpleName();
		// RequestQueue.cancelAll(Object) compares tags with ==; equal names must match too.
		queue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				// A request with a null tag gives false here and stays queued.
				return tag.equals(request.getTag());
			}
		});
	}

	// ---------------------------------------------------------------- Result family (API_HOST)

	public void addComment(String type, String topId, String content, String pid,
			ResultCallback<CommentResult> callback) {
		form("addComment", CommentResult.class, callback, "type", type, "topId", topId, "content",
				content, "pid", pid);
	}

	public void addFollow(String uid, ResultCallback<FocusStateResultList> callback) {
		form("addFollow", FocusStateResultList.class, callback, "uid", uid);
	}

	public void addReport(int type, String reportId, String reason, String content,
			ResultCallback<SimpleResult> callback) {
		form("addReport", SimpleResult.class, callback, "type", type, "reportId", reportId,
				"reason", reason, "content", content);
	}

	public void addShareMsg(int itemType, String topId, SHARE_MEDIA platform,
			ResultCallback<Result> callback) {
		// The enum constant's name() is what gets sent; a null platform becomes a null value,
		// which form leaves out of the body.
		form("addShareMsg", Result.class, callback, "itemType", itemType, "topId", topId,
				"platform", platform == null ? null : platform.name());
	}

	public void addUp(int type, String id, ResultCallback<AddUpResult> callback) {
		form("addUp", AddUpResult.class, callback, "type", type, "id", id);
	}

	public void cancleFollow(String uid, ResultCallback<FocusStateResultList> callback) {
		form("cancleFollow", FocusStateResultList.class, callback, "uid", uid);
	}

	public void checkCodeAndSave(String phone, String type, String smsCode, String pwd,
			String confirmPwd, ResultCallback<SimpleResult> callback) {
		form("checkCodeAndSave", SimpleResult.class, callback, "phone", phone, "type", type,
				"smsCode", smsCode, "pwd", pwd, "confirmPwd", confirmPwd);
	}

	public void checkMobileAndPwd(String phone, String pwd, ResultCallback<SimpleResult> callback) {
		form("checkMobileAndPwd", SimpleResult.class, callback, "phone", phone, "pwd", pwd);
	}

	public void checkNickname(String uid, String nick, ResultCallback<SimpleResult> callback) {
		form("checkNickname", SimpleResult.class, callback, "uid", uid, "nick", nick);
	}

	public void checkSMSCode(String phone, String smsCode, ResultCallback<SimpleResult> callback) {
		form("checkSMSCode", SimpleResult.class, callback, "phone", phone, "smsCode", smsCode);
	}

	public void checkVerified(String uid, ResultCallback<VerifiedAnchorResult> callback) {
		form("checkVerified", VerifiedAnchorResult.class, callback, "uid", uid);
	}

	public void checkin(ResultCallback<CheckinResult> callback) {
		// With no pairs, form builds an empty map and the body is an empty string.
		form("checkin", CheckinResult.class, callback);
	}

	/** A new unpaid wallet recharge order for a price option; result_data is its order number. */
	public void createRechargeOrder(String price, ResultCallback<SimpleResult> callback) {
		// The price is sent as given; the order number is read from the answer, not built here.
		form("createRechargeOrder", SimpleResult.class, callback, "price", price);
	}

	public void delUserAlbum(String albumId, ResultCallback<SimpleResult> callback) {
		form("delUserAlbum", SimpleResult.class, callback, "albumId", albumId);
	}

	public void deleteVideo(String vid, ResultCallback<SimpleResult> callback) {
		form("deleteVideo", SimpleResult.class, callback, "vid", vid);
	}

	public void endLive(String uid, int liveType, ResultCallback<EndLiveAfterInfoResult> callback) {
		form("endLive", EndLiveAfterInfoResult.class, callback, "uid", uid, "liveType", liveType);
	}

	public void entryHouseInfo(String anchorUid, ResultCallback<LiveInfoResult> callback) {
		form("entryHouseInfo", LiveInfoResult.class, callback, "anchorUid", anchorUid);
	}

	public void getAllCateVideoList(int pageIndex, int offset,
			ResultCallback<LiveVideoCateResult> callback) {
		// pageIndex and offset are ints, so form sends them as decimal text, for example pageIndex
		// 2 as "2".
		form("getAllCateVideoList", LiveVideoCateResult.class, callback, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void getAnchorHouse(String uid, ResultCallback<LiveInfoResult> callback) {
		form("getAnchorHouse", LiveInfoResult.class, callback, "uid", uid);
	}

	public void getBgImages(int type, ResultCallback<BgImageResult> callback) {
		form("getBgImages", BgImageResult.class, callback, "type", type);
	}

	public void getCateList(int pageIndex, int offset, ResultCallback<CateResultList> callback) {
		form("getCateList", CateResultList.class, callback, "pageIndex", pageIndex, "offset", offset);
	}

	public void getCloudVideo(String uid, int pageIndex, int offset,
			ResultCallback<CloudVideoResultList> callback) {
		form("getCloudVideo", CloudVideoResultList.class, callback, "uid", uid, "pageIndex",
				pageIndex, "offset", offset);
	}

	public void getCommentList(int pageIndex, int offset, String type, String topId, String pid,
			ResultCallback<CommentResultList> callback) {
		form("getCommentList", CommentResultList.class, callback, "pageIndex", pageIndex, "offset",
				offset, "type", type, "topId", topId, "pid", pid);
	}

	/** sort: 0 follow time, 1 publish time, 2 downloads, 3 views, 4 comments, 5 likes; desc: 1 descending, 2 ascending. */
	public void getDynamicList(int pageIndex, int offset, int sort, int desc, int hot,
			ResultCallback<VideoResultList> callback) {
		form("getDynamicList", VideoResultList.class, callback, "pageIndex", pageIndex, "offset",
				offset, "sort", sort, "desc", desc, "hot", hot);
	}

	public void getGiftList(int pageIndex, int offset, ResultCallback<GiftResultList> callback) {
		form("getGiftList", GiftResultList.class, callback, "pageIndex", pageIndex, "offset", offset);
	}

	public void getGoddessIndex(int pageIndex, int offset,
			ResultCallback<GoddessIndexResultList> callback) {
		form("getGoddessIndex", GoddessIndexResultList.class, callback, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void getGoddessNews(int pageIndex, int offset,
			ResultCallback<GoddessNewsResultList> callback) {
		form("getGoddessNews", GoddessNewsResultList.class, callback, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void getNoticeStatus(ResultCallback<GetNoticeResult> callback) {
		form("getNoticeStatus", GetNoticeResult.class, callback);
	}

	public void getUserTypeList(ResultCallback<AuthenticationTypeResultList> callback) {
		form("getUserTypeList", AuthenticationTypeResultList.class, callback);
	}

	public void giveGift(String anchorUid, String gid, String num,
			ResultCallback<GiveGiftResult> callback) {
		// num is a String here, so the caller formats the count; a null num leaves the field out.
		form("giveGift", GiveGiftResult.class, callback, "anchorUid", anchorUid, "gid", gid, "num",
				num);
	}

	public void loadAdList(String sign, int pageIndex, int offset,
			ResultCallback<AdResultList> callback) {
		form("loadAdList", AdResultList.class, callback, "sign", sign, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void loadAlbumList(String uid, int pageIndex, int offset,
			ResultCallback<AlbumListResult> callback) {
		form("loadAlbumList", AlbumListResult.class, callback, "uid", uid, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void loadDetailInfo(String uid, ResultCallback<UserResult> callback) {
		form("loadDetailInfo", UserResult.class, callback, "uid", uid);
	}

	public void loadFanSiList(String uid, int pageIndex, int offset,
			ResultCallback<UserResultList> callback) {
		form("loadFanSiList", UserResultList.class, callback, "uid", uid, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void loadFocusList(String uid, int pageIndex, int offset,
			ResultCallback<FousLiveListResult> callback) {
		form("loadFocusList", FousLiveListResult.class, callback, "uid", uid, "pageIndex",
				pageIndex, "offset", offset);
	}

	public void loadFocusState(String uid, ResultCallback<FocusStateResultList> callback) {
		form("loadFocusState", FocusStateResultList.class, callback, "uid", uid);
	}

	public void loadFocusUserVideo(String uid, int pageIndex, int offset, int sort, int desc,
			ResultCallback<FousLiveListResult> callback) {
		form("loadFocusUserVideo", FousLiveListResult.class, callback, "uid", uid, "pageIndex",
				pageIndex, "offset", offset, "sort", sort, "desc", desc);
	}

	public void loadFollowList(String uid, int pageIndex, int offset,
			ResultCallback<UserResultList> callback) {
		form("loadFollowList", UserResultList.class, callback, "uid", uid, "pageIndex", pageIndex,
				"offset", offset);
	}

	public void loadHotActivity(ResultCallback<HotActivityResult> callback) {
		form("loadHotActivity", HotActivityResult.class, callback);
	}

	public void loadHouseInfo(String uid, ResultCallback<LiveInfoResult> callback) {
		form("loadHouseInfo", LiveInfoResult.class, callback, "uid", uid);
	}

	/** Takes pageSize before pageIndex, unlike loadVideoByCid. */
	public void loadLiveList(int pageSize, int pageIndex, int sort, int desc, String sign,
			int recommend, ResultCallback<LiveVideoResultList> callback) {
		// The fields go out in this order because form copies them into a LinkedHashMap; the
		// server reads them by name.
		form("loadLiveList", LiveVideoResultList.class, callback, "pageSize", pageSize, "pageIndex",
				pageIndex, "sort", sort, "desc", desc, "sign", sign, "recommend", recommend);
	}

	/**
	 * My messages: msgType "" answers the latest message of each type (1 invitation, 2 follow
	 * notice, 9 system), a type answers that type's messages, paged.
	 */
	public void loadMessageList(String msgType, int pageIndex, int offset,
			ResultCallback<MessageResultList> callback) {
		// The empty string is not null, so msgType "" is still sent, as "msgType=".
		form("loadMessageList", MessageResultList.class, callback, "msgType", msgType, "pageIndex",
				pageIndex, "offset", offset);
	}

	public void loadOrderDetail(String orderId, ResultCallback<OrderDetailResult> callback) {
		form("loadOrderDetail", OrderDetailResult.class, callback, "orderId", orderId);
	}

	public void loadPushToken(String uid, ResultCallback<PushTokenResult> callback) {
		form("loadPushToken", PushTokenResult.class, callback, "uid", uid);
	}

	public void loadRechargeOptions(ResultCallback<RechargeOptionResult> callback) {
		form("loadRechargeOptions", RechargeOptionResult.class, callback);
	}

	public void loadSimpleInfo(String uid, ResultCallback<UserResult> callback) {
		form("loadSimpleInfo", UserResult.class, callback, "uid", uid);
	}

	public void loadVideoByCid(int pageIndex, int pageSize, int sort, int desc, int live,
			int recommend, String cid, ResultCallback<LiveVideoResultList> callback) {
		form("loadVideoByCid", LiveVideoResultList.class, callback, "pageIndex", pageIndex,
				"pageSize", pageSize, "sort", sort, "desc", desc, "live", live, "recommend",
				recommend, "cid", cid);
	}

	public void loadVideoList(int offset, int pageIndex, int sort, int desc, String sign,
			String activityId, int live, int recommend,
			ResultCallback<LiveVideoResultList> callback) {
		form("loadVideoList", LiveVideoResultList.class, callback, "offset", offset, "pageIndex",
				pageIndex, "sort", sort, "desc", desc, "sign", sign, "activityId", activityId,
				"live", live, "recommend", recommend);
	}

	/** Sends the user's non-null String fields (username, userpwd, type, openid...). */
	public void login(User user, ResultCallback<UserResult> callback) {
		// login skips form; userFields supplies the map, so any non-null String field of User
		// becomes a form field under its JSON name.
		post("login", userFields(user), UserResult.class, callback);
	}

	public void saveAlbumData(String key, String content, String albumId,
			ResultCallback<AlbumResult> callback) {
		form("saveAlbumData", AlbumResult.class, callback, "key", key, "content", content,
				"albumId", albumId);
	}

	/** isReg: 1 registration code, 2 password reset code. */
	public void sendSMSToMobile(String phone, int isReg, ResultCallback<SimpleResult> callback) {
		form("sendSMSToMobile", SimpleResult.class, callback, "phone", phone, "isReg", isReg);
	}

	public void startLive(String uid, String cid, String cdn, String sendNotice,
			ResultCallback<XmppConfigResult> callback) {
		form("startLive", XmppConfigResult.class, callback, "uid", uid, "cid", cid, "cdn", cdn,
				"sendNotice", sendNotice);
	}

	public void updateAnchorHouse(String uid, String title, String imageUrl, String isLive,
			ResultCallback<SimpleResult> callback) {
		form("updateAnchorHouse", SimpleResult.class, callback, "uid", uid, "title", title,
				"imageUrl", imageUrl, "isLive", isLive);
	}

	/** Sends the user's non-null String fields (SettingActivity sets only get_notice). */
	public void updateInfo(User user, ResultCallback<UserCompleteInfoResult> callback) {
		// Same route as login: only non-null String fields are sent, so a User with just
		// get_notice set posts just that field.
		post("updateInfo", userFields(user), UserCompleteInfoResult.class, callback);
	}

	public void updateVersion(String versionCode, int platform,
			ResultCallback<UpdateVersionResult> callback) {
		form("updateVersion", UpdateVersionResult.class, callback, "versionCode", versionCode,
				"platform", platform);
	}

	public void verified(String uid, String name, String idCard, String frontUrl, String backUrl,
			String handUrl, String remark, String typeId, String phone,
			ResultCallback<SimpleResult> callback) {
		form("verified", SimpleResult.class, callback, "uid", uid, "name", name, "idCard", idCard,
				"frontUrl", frontUrl, "backUrl", backUrl, "handUrl", handUrl, "remark", remark,
				"typeId", typeId, "phone", phone);
	}

	public void videoDetail(String vid, ResultCallback<LiveVideoResult> callback) {
		form("videoDetail", LiveVideoResult.class, callback, "vid", vid);
	}

	// ---------------------------------------------------------------- shop family (ELLARO_API_HOST)

	public void alipayPayment(String json, ResultCallback<AlipayPayment> callback) {
		// json is sent as the body unchanged, with no check that it is valid JSON.
		shop("alipayPayment", json, AlipayPayment.class, callback);
	}

	public void getCustomerAddress(String json, ResultCallback<H5Result> callback) {
		shop("getCustomerAddress", json, H5Result.class, callback);
	}

	public void getCustomerCartAndFavorite(String json, ResultCallback<EllaRoUrl> callback) {
		shop("getCustomerCartAndFavorite", json, EllaRoUrl.class, callback);
	}

	public void getHeaderImages(ResultCallback<ShopHeaderImage> callback) {
		// A null json makes shop send the body "{}".
		shop("getHeaderImages", null, ShopHeaderImage.class, callback);
	}

	public void getHotProducts(String json, ResultCallback<Product> callback) {
		shop("getHotProducts", json, Product.class, callback);
	}

	public void getMyOrder(String json, ResultCallback<EllaRoUrl> callback) {
		shop("getMyOrder", json, EllaRoUrl.class, callback);
	}

	public void getProductList(String json, ResultCallback<Product> callback) {
		shop("getProductList", json, Product.class, callback);
	}

	public void getProductListByIdAndVideoId(String json, ResultCallback<ProductList> callback) {
		shop("getProductListByIdAndVideoId", json, ProductList.class, callback);
	}

	public void getProductListByIdOnLive(String json, ResultCallback<ProductList> callback) {
		shop("getProductListByIdOnLive", json, ProductList.class, callback);
	}

	public void getProductsByClassifyId(String json, ResultCallback<Product> callback) {
		shop("getProductsByClassifyId", json, Product.class, callback);
	}

	public void getShowOnHomeClassifies(ResultCallback<ShopClassifies> callback) {
		shop("getShowOnHomeClassifies", null, ShopClassifies.class, callback);
	}

	public void hostProducts(String json, ResultCallback<EllaRoResult> callback) {
		shop("hostProducts", json, EllaRoResult.class, callback);
	}

	public void submitUserComment(String json, ResultCallback<EllaRoResult> callback) {
		shop("submitUserComment", json, EllaRoResult.class, callback);
	}

	public void weixinPayment(String json, ResultCallback<WeiXinPayment> callback) {
		shop("weixinPayment", json, WeiXinPayment.class, callback);
	}

	// ---------------------------------------------------------------- transport

	/** Posts name/value pairs as a form to API_HOST; int values go as decimal text, nulls are left out. */
	private <T> void form(String method, Class<T> type, ResultCallback<T> callback,
			Object... namesAndValues) {
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		// The loop steps two at a time and stops while a name still lacks a value, so an odd
		// trailing name is ignored. For example ("uid", "7", "pid", null) keeps only uid=7.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			if (value != null) {
				// Names must be Strings, or the cast throws; values go through String.valueOf, so
				// an int 20 becomes "20".
				fields.put((String) namesAndValues[i], String.valueOf(value));
			}
		}
		post(method, fields, type, callback);
	}

	/** Posts form fields to Constants.API_HOST + "/" + method (MyRequest's RequstInfo sends through here). */
	<T> void post(String method, Map<String, String> fields, Class<T> type,
			ResultCallback<T> callback) {
		// post is package-private, so MyRequest's RequstInfo can send its own field maps;
		// encodeForm skips any null values in them.
		send(Constants.API_HOST, method, encodeForm(fields), FORM_TYPE, type, callback);
	}

	private <T> void shop(String method, String json, Class<T> type, ResultCallback<T> callback) {
		// A null json is replaced by an empty object, so the server always gets a JSON body.
		String body = json == null ? "{}" : json;
		send(Constants.ELLARO_API_HOST, method, utf8(body), JSON_TYPE, type, callback);
	}

	private <T> void send(String host, String method, byte[] body, String contentType,
			Class<T> type, ResultCallback<T> callback) {
		// The URL is host, a slash and the method name, for example API_HOST + "/getGiftList";
		// headers() runs now, so they reflect the stored user at send time.
		Call<T> call = new Call<T>(host + "/" + method, body, contentType, headers(), type,
				callback, mContext);
		// mTag is read per send, which is why setRequestTag affects only later calls.
		call.setTag(mTag);
		// Once added, the call runs on Volley's threads; this method returns at once and the
		// answer comes only through the callback.
		queue().add(call);
	}

	private static Map<String, String> headers() {
		// The map is built fresh for each call, so a login or logout changes the headers of the
		// next send without any reset.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", Constants.USER_AGENT);
		User user = DamiTVAPP.getInstance().getStoredUser();
		// Without a username no Authorization header is sent, so calls made before login go out
		// anonymous.
		if (!TextUtils.isEmpty(user.getUsername())) {
			String auth = user.getUsername() + "&" + user.getUserpwd();
			// The value is Base64 of username, "&" and password in UTF-8, for example of "a&b" for
			// user "a" and password "b"; NO_WRAP keeps it on one header line.
			headers.put("Authorization", Base64.encodeToString(utf8(auth), Base64.NO_WRAP));
		}
		return headers;
	}

	private static RequestQueue queue() {
		// A single queue shared by all Request instances; cancel depends on this to reach calls
		// from other instances.
		return DamiTVAPP.getInstance().mRequestQueue;
	}

	/** The user's non-null String fields under their JSON names. */
	private static Map<String, String> userFields(User user) {
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		if (user != null) {
			// Gson builds the tree under each field's JSON name and, by default, leaves out null
			// fields, so they never reach the loop below.
			JsonObject json = new Gson().toJsonTree(user).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				JsonElement v = e.getValue();
				// Only string primitives are kept; numbers, booleans, nested objects and arrays in
				// User are not sent.
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
					fields.put(e.getKey(), v.getAsString());
				}
			}
		}
		return fields;
	}

	private static byte[] encodeForm(Map<String, String> fields) {
		// Keys and values are URL-encoded as UTF-8, so {uid: "7", nick: "a b"} becomes
		// "uid=7&nick=a+b".
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				// This check matters for maps passed straight to post; form and userFields already
				// leave out nulls.
				if (e.getValue() == null) {
					continue;
				}
				// The ampersand goes before each pair except the first, so skipped nulls leave no
				// empty pair or stray separator.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform has to support UTF-8, so this branch is not expected to run; it
			// turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		return utf8(sb.toString());
	}

	private static byte[] utf8(String s) {
		try {
			// Used for every body and for the Authorization text, so all bytes sent are UTF-8.
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The instance a failed call delivers: result_code NETWORK_ERR for a Result, status -1 and the
	 * no-network text for a shop answer.
	 */
	static <T> T failure(Class<T> type, Context context) {
		T result;
		try {
			// Class.newInstance needs an accessible no-arg constructor; without one this throws
			// during error delivery, in place of calling the callback.
			result = type.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no usable no-arg constructor in " + type, e);
		}
		// A class that is neither a Result nor an EllaRoResult comes back with only its
		// constructor's defaults, so its callers can't detect the failure.
		if (result instanceof Result) {
			((Result<?>) result).setResult_code(Result.NETWORK_ERR);
		} else if (result instanceof EllaRoResult) {
			((EllaRoResult) result).status = -1;
			((EllaRoResult) result).message = context.getString(R.string.not_active_network);
		}
		return result;
	}

	/** One POST: sends the body, decodes the answer with Gson, delivers on the main thread. */
	private static class Call<T> extends com.android.volley.Request<T> {

		private final byte[] mBody;
		private final String mContentType;
		private final Map<String, String> mHeaders;
		private final Class<T> mType;
		private final ResultCallback<T> mCallback;
		private final Context mContext;

		Call(String url, byte[] body, String contentType, Map<String, String> headers,
				Class<T> type, ResultCallback<T> callback, Context context) {
			// The error listener is null because deliverError is overridden and sends failures to
			// the same callback as successes.
			super(Method.POST, url, null);
			mBody = body;
			mContentType = contentType;
			mHeaders = headers;
			mType = type;
			mCallback = callback;
			mContext = context;
			// Caching is turned off so that every call reaches the server.
			setShouldCache(false);
			// POSTs are not idempotent (giveGift, addComment...), so a timeout is not retried.
			setRetryPolicy(new DefaultRetryPolicy(HttpUtils.DEFAULT_SOCKET_TIMEOUT, 0, 1f));
		}

		@Override
		public Map<String, String> getHeaders() {
			// These headers were built in send, not when the call is dispatched, so a login change
			// while the call waits in the queue is not seen.
			return mHeaders;
		}

		@Override
		public String getBodyContentType() {
			// Volley sends this as the Content-Type header, FORM_TYPE or JSON_TYPE as chosen by
			// post or shop.
			return mContentType;
		}

		@Override
		public byte[] getBody() {
			return mBody;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the answer's Content-Type header, with UTF-8 when none is
				// given.
				String text = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				T result = HttpUtils.fromResponse(text, mType);
				// When fromResponse returns null, the answer counts as a parse error, so the
				// callback gets failure's object rather than null.
				if (result == null) {
					return Response.error(new ParseError(response));
				}
				// Passing a null cache entry means Volley stores nothing for the answer.
				return Response.success(result, null);
			} catch (Exception e) {
				// Any exception while decoding, including a charset Java does not know, becomes a
				// ParseError and ends in deliverError.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			// A null callback is allowed; the call is then only sent, and its answer is dropped.
			if (mCallback != null) {
				mCallback.onCallback(response);
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			if (mCallback != null) {
				// Timeouts, HTTP error statuses and undecodable answers all arrive here, so the
				// callback gets the same failure object for each and can't tell them apart.
				mCallback.onCallback(failure(mType, mContext));
			}
		}
	}
}
