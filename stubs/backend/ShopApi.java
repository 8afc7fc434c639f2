/*
 * Part of the backend stand-in (see README, "Backend stand-in"): the shop API (JSON bodies,
 * answered as the shop model classes: status 0 = success, message, payload fields), the payment
 * order data for Alipay/WeChat (orders stay unpaid) and loadOrderDetail. Each public method is the
 * API method of the same name; it returns the payload fields or throws Store.ApiError.
 * Shop paging: pageNum is a 0-based page number and numPerPage the page size.
 */
package backend;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import backend.BackendServer.Call;
import backend.Store.ApiError;
import backend.Store.OrderRec;
import backend.Store.ProductRec;
import backend.Store.UserRec;

public class ShopApi {

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	static Map<String, Object> productView(Store st, ProductRec p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", p.id);
		m.put("name", p.name);
		m.put("price", p.price);
		m.put("sales", String.valueOf(p.sales));
		m.put("img", p.img);
		m.put("linkurl", st.base + "/shop/product/" + p.id);
		return m;
	}

	private static Map<String, Object> products(Call c, List<ProductRec> l, boolean paged) {
		if (paged) {
			l = Store.page(l, c.num("pageNum", 0), c.num("numPerPage", 10));
		}
		List<Object> out = new ArrayList<Object>();
		for (ProductRec p : l) {
			out.add(productView(c.st, p));
		}
		return one("products", out);
	}

	public Object getHeaderImages(Call c) {
		return one("images", c.st.shopHeaderImages);
	}

	public Object getShowOnHomeClassifies(Call c) {
		List<Object> out = new ArrayList<Object>();
		for (Store.ClassRec k : c.st.productClasses) {
			if (k.show_on_home) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", k.id);
				m.put("name", k.name);
				m.put("imgurl", k.imgurl);
				out.add(m);
			}
		}
		return one("classifies", out);
	}

	public Object getHotProducts(Call c) {
		List<ProductRec> l = new ArrayList<ProductRec>();
		for (ProductRec p : c.st.products) {
			if (p.hot) {
				l.add(p);
			}
		}
		return products(c, l, true);
	}

	/** Products whose name contains name (all when name is empty). */
	public Object getProductList(Call c) {
		String name = Store.s(c.str("name")).trim().toLowerCase();
		List<ProductRec> l = new ArrayList<ProductRec>();
		for (ProductRec p : c.st.products) {
			if (p.name.toLowerCase().contains(name)) {
				l.add(p);
			}
		}
		return products(c, l, true);
	}

	public Object getProductsByClassifyId(Call c) {
		String id = c.need("id");
		List<ProductRec> l = new ArrayList<ProductRec>();
		for (ProductRec p : c.st.products) {
			if (id.equals(p.class_id)) {
				l.add(p);
			}
		}
		return products(c, l, true);
	}

	/** The products an anchor shows: those sent with hostProducts for the current live, else the anchor's own. */
	public Object getProductListByIdOnLive(Call c) {
		String uid = c.need("id");
		List<ProductRec> l = new ArrayList<ProductRec>();
		List<String> hosted = c.st.hostedProducts.get(uid);
		if (hosted != null) {
			for (String id : hosted) {
				if (c.st.product(id) != null) {
					l.add(c.st.product(id));
				}
			}
		} else {
			l = ownProducts(c.st, uid);
		}
		return products(c, l, false);
	}

	private static List<ProductRec> ownProducts(Store st, String uid) {
		List<ProductRec> l = new ArrayList<ProductRec>();
		for (ProductRec p : st.products) {
			if (uid.equals(p.host_uid)) {
				l.add(p);
			}
		}
		return l;
	}

	/** The products linked to a video; when none are, those of the video's uploader. */
	public Object getProductListByIdAndVideoId(Call c) {
		String vid = Store.s(c.str("videoId"));
		List<ProductRec> l = new ArrayList<ProductRec>();
		for (ProductRec p : c.st.products) {
			if (p.vids.contains(vid)) {
				l.add(p);
			}
		}
		if (l.isEmpty() && c.str("id") != null) {
			l = ownProducts(c.st, c.str("id"));
		}
		return products(c, l, false);
	}

	public Object hostProducts(Call c) {
		UserRec u = c.st.needUser(c.need("id"));
		if (!"1".equals(u.verified_anchor)) {
			throw new ApiError(1020, "该用户不是认证主播");
		}
		List<String> ids = new ArrayList<String>();
		JsonElement arr = c.json.get("productIds");
		if (arr != null && arr.isJsonArray()) {
			for (JsonElement e : (JsonArray) arr) {
				String id = e.isJsonObject() && e.getAsJsonObject().has("id") ? e.getAsJsonObject().get("id").getAsString() : null;
				if (id == null || c.st.product(id) == null) {
					throw new ApiError(1003, "商品不存在: " + id);
				}
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		c.st.hostedProducts.put(u.uid, ids);
		c.msg = "已同步 " + ids.size() + " 件商品";
		return null;
	}

	/** The shop user: userId of the body, else the caller. */
	private static UserRec shopUser(Call c) {
		String id = c.str("userId");
		if (id == null || id.isEmpty() || id.equals("0")) {
			if (c.me == null) {
				throw new ApiError(1002, "请先登录");
			}
			return c.me;
		}
		return c.st.needUser(id);
	}

	private static Map<String, Object> h5(int type, String url) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("type", type);
		m.put("url", url);
		return m;
	}

	/** Order page URLs for types 0 all, 1 awaiting payment, 2 awaiting delivery, 3 awaiting review, 4 returns. */
	public Object getMyOrder(Call c) {
		UserRec u = shopUser(c);
		List<Object> urls = new ArrayList<Object>();
		for (int t = 0; t <= 4; t++) {
			urls.add(h5(t, c.st.base + "/shop/orders/" + u.uid + "/" + t));
		}
		return one("urls", urls);
	}

	/** urls[0] the cart page, urls[1] the favourites page (type 1 or 2 says which the caller opens). */
	public Object getCustomerCartAndFavorite(Call c) {
		UserRec u = shopUser(c);
		int type = c.num("type", 1);
		if (type != 1 && type != 2) {
			throw new ApiError(1001, "参数错误 type");
		}
		List<Object> urls = new ArrayList<Object>();
		urls.add(h5(1, c.st.base + "/shop/cart/" + u.uid));
		urls.add(h5(2, c.st.base + "/shop/favorite/" + u.uid));
		return one("urls", urls);
	}

	public Object getCustomerAddress(Call c) {
		return one("url", c.st.base + "/shop/address/" + shopUser(c).uid);
	}

	/** A review of a product from an order awaiting review; images are Base64 pictures stored as files. */
	public Object submitUserComment(Call c) {
		UserRec u = shopUser(c);
		String pid = c.need("id");
		String content = c.need("content");
		Store.OrderItem item = null;
		OrderRec order = null;
		for (OrderRec o : c.st.orders) {
			if (o.uid.equals(u.uid) && o.state == 3) {
				for (Store.OrderItem i : o.items) {
					if (i.product_id.equals(pid) && !i.reviewed && item == null) {
						item = i;
						order = o;
					}
				}
			}
		}
		if (item == null) {
			throw new ApiError(1030, "没有待评价的该商品");
		}
		Store.ProductCommentRec r = new Store.ProductCommentRec();
		r.product_id = pid;
		r.uid = u.uid;
		r.content = content;
		r.discriptionrating = c.str("discriptionrating");
		r.speedrating = c.str("speedrating");
		r.servicerating = c.str("servicerating");
		r.synctime = c.str("synctime");
		JsonElement imgs = c.json.get("images");
		if (imgs != null && imgs.isJsonArray()) {
			for (JsonElement e : (JsonArray) imgs) {
				if (e.isJsonObject() && e.getAsJsonObject().has("image")) {
					byte[] data;
					try {
						data = Base64.getMimeDecoder().decode(e.getAsJsonObject().get("image").getAsString());
					} catch (IllegalArgumentException ex) {
						throw new ApiError(1001, "图片格式错误");
					}
					String key = "review/" + BackendServer.md5(data) + ".png";
					c.st.files.put(key, data);
					r.image_keys.add(key);
				}
			}
		}
		c.st.productComments.add(r);
		item.reviewed = true;
		boolean all = true;
		for (Store.OrderItem i : order.items) {
			all &= i.reviewed;
		}
		if (all) {
			order.state = 5;
		}
		c.msg = "评价成功";
		return null;
	}

	private static OrderRec unpaid(Call c) {
		OrderRec o = c.st.order(c.need("code"));
		if (o == null) {
			throw new ApiError(1003, "订单不存在");
		}
		if (o.state != 1) {
			throw new ApiError(1031, "订单不是待付款状态");
		}
		return o;
	}

	private static String subject(Store st, OrderRec o) {
		if (o.recharge_price != null) {
			return "充值" + o.recharge_coins + "秀币";
		}
		ProductRec p = st.product(o.items.get(0).product_id);
		return (p == null ? "商品" : p.name) + (o.items.size() > 1 ? " 等" + o.items.size() + "件" : "");
	}

	/** The Alipay order string for PayTask.pay (the payment itself is a stand-in; the order stays unpaid). */
	public Object alipayPayment(Call c) {
		OrderRec o = unpaid(c);
		o.payment_requests.add("alipay");
		String amount = Store.money(c.st.orderAmount(o));
		String notify;
		try {
			notify = URLEncoder.encode(c.st.base + "/shop/notify/alipay", "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String info = "partner=\"2088000000000000\"&seller_id=\"shop@ellaro.example\"&out_trade_no=\"" + o.order_no
				+ "\"&subject=\"" + subject(c.st, o) + "\"&body=\"" + subject(c.st, o) + "\"&total_fee=\"" + amount
				+ "\"&notify_url=\"" + notify + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		info += "&sign=\"" + BackendServer.md5(Store.utf8(info)) + "\"&sign_type=\"RSA\"";
		return one("info", info);
	}

	/** The WeChat PayReq fields for an order (the payment itself is a stand-in; the order stays unpaid). */
	public Object weixinPayment(Call c) {
		OrderRec o = unpaid(c);
		o.payment_requests.add("weixin");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("appid", "wx0000000000000000");
		m.put("partnerid", "1900000000");
		m.put("prepayid", "wx" + BackendServer.md5(Store.utf8("prepay:" + o.order_no + ":" + o.payment_requests.size())));
		m.put("noncestr", BackendServer.md5(Store.utf8("nonce:" + System.nanoTime())).substring(0, 16));
		m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("packet", "Sign=WXPay");
		m.put("sign", BackendServer.md5(Store.utf8(m.toString())).toUpperCase());
		return one("info", m);
	}

	/** API family: the wallet recharge options {types, prices}. */
	public Object loadRechargeOptions(Call c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("types", c.st.recharge.types);
		m.put("prices", c.st.recharge.prices);
		return m;
	}

	/** API family: a new unpaid recharge order of the caller for one of the price options; answers its order number. */
	public Object createRechargeOrder(Call c) {
		UserRec u = c.me();
		String price = c.need("price");
		for (Map<String, String> p : c.st.recharge.prices) {
			if (price.equals(p.get("price"))) {
				OrderRec o = new OrderRec();
				o.order_no = "R" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + c.st.newId();
				o.uid = u.uid;
				o.add_time = System.currentTimeMillis() / 1000;
				o.recharge_price = price;
				o.recharge_coins = p.get("coins");
				c.st.orders.add(o);
				return o.order_no;
			}
		}
		throw new ApiError(1001, "参数错误 price");
	}

	/** API family: an order's record (status 1 paid, 0 unpaid; a recharge order 2 while awaiting confirmation). */
	public Object loadOrderDetail(Call c) {
		OrderRec o = c.st.order(c.need("orderId"));
		if (o == null) {
			throw new ApiError(1003, "订单不存在");
		}
		if (c.me != null && !c.me.uid.equals(o.uid)) {
			throw new ApiError(1002, "无权查看该订单");
		}
		int count = 0;
		for (Store.OrderItem i : o.items) {
			count += i.num;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("order_no", o.order_no);
		m.put("order_amount", Store.money(c.st.orderAmount(o)));
		m.put("additional_yb", o.additional_yb);
		m.put("get_number", o.recharge_price != null ? o.recharge_coins : String.valueOf(count));
		m.put("payment_type", o.payment_type.isEmpty() && !o.payment_requests.isEmpty()
				? o.payment_requests.get(o.payment_requests.size() - 1) : o.payment_type);
		m.put("payment_time", String.valueOf(o.payment_time));
		m.put("status", o.state == 1 ? "0" : o.recharge_price != null && o.state == 2 ? "2" : "1");
		return m;
	}
}
