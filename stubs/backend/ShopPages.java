/*
 * Part of the backend stand-in (see README, "Backend stand-in"): the web pages, plain HTML computed
 * from the state. Shop pages (/shop/...): product detail, cart, favourites, address and the order
 * lists by H5 type 0-4. Their links carry what ForumActivity.shouldOverrideUrlLoading intercepts:
 * /shop/pay/OrderNo/<no>/type/<1 Alipay|2 WeChat>, /shop/reviewproductid/<id>/img/<url-encoded
 * image URL>, /shop/play/vid/<vid>. No other page URL contains "vid", "OrderNo" or "reviewproductid".
 * Also /share/live|video/..., /page/activity|news/... and /page/agreement, and placeholder
 * pictures for the seed's image URLs (/files/seed/...).
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store.OrderRec;
import backend.Store.ProductRec;
import backend.Store.UserRec;

public class ShopPages {

	private static final String[] ORDER_TITLES = { "全部订单", "待付款", "待收货", "待评价", "退货/款" };
	private static final String[] STATE_NAMES = { "", "待付款", "待收货", "待评价", "退货/款", "已完成" };

	private final Store st;

	ShopPages(Store st) {
		this.st = st;
	}

	/** The page at path, or null when there is none. me is the caller from Authorization (may be null). */
	String page(String path, Map<String, String> q, UserRec me) {
		String[] p = path.replaceAll("^/+|/+$", "").split("/");
		if (p.length >= 2 && p[0].equals("shop")) {
			return shop(p, q, me);
		}
		if (p.length == 3 && p[0].equals("share") && p[1].equals("live")) {
			UserRec u = st.user(p[2]);
			return u == null ? null
					: html(u.house_title, "<img src='" + e(u.house_image) + "' width='100%'><p>" + e(u.nick)
							+ (u.is_live ? " 正在直播，观看人数 " + u.h_count : " 当前未直播") + "</p>");
		}
		if (p.length == 3 && p[0].equals("share") && p[1].equals("video")) {
			Store.VideoRec v = st.video(p[2]);
			return v == null ? null
					: html(v.title, "<img src='" + e(v.image_url) + "' width='100%'><p>播放 " + v.click_num + " · 赞 "
							+ v.up_count + "</p>");
		}
		if (p.length == 3 && p[0].equals("page") && p[1].equals("activity")) {
			for (Store.ActivityRec a : st.activities) {
				if (a.activity_id.equals(p[2])) {
					return html(a.title, "<img src='" + e(a.image) + "' width='100%'><p>" + e(a.content) + "</p>");
				}
			}
			return null;
		}
		if (p.length == 3 && p[0].equals("page") && p[1].equals("news")) {
			for (Store.NewsRec n : st.goddessNews) {
				if (n.id.equals(p[2])) {
					n.click_num++;
					return html(n.title, "<p>" + e(n.author) + "</p><img src='" + e(n.image_url) + "' width='100%'><p>"
							+ e(n.content) + "</p>");
				}
			}
			return null;
		}
		if (p.length == 1 && (p[0].isEmpty() || p[0].equals("page") || p[0].equals("share"))) {
			// WAP_HOST / SHARE_HOST themselves: the site's front page with the rooms live now.
			StringBuilder b = new StringBuilder("<ul>");
			for (UserRec u : st.users) {
				if (u.is_live) {
					b.append("<li><a href='").append(st.base).append("/share/live/").append(u.uid).append("'>")
							.append(e(u.nick)).append("：").append(e(u.house_title)).append("</a></li>");
				}
			}
			return html("EllaRo 直播", b.append("</ul>").toString());
		}
		if (path.equals("/page/agreement")) {
			return html("主播认证协议", "<p>申请成为认证主播，即表示您同意遵守平台直播规范。</p>");
		}
		return null;
	}

	private String shop(String[] p, Map<String, String> q, UserRec me) {
		String area = p[1];
		if (area.equals("product") && p.length == 3) {
			ProductRec pr = st.product(p[2]);
			return pr == null ? null : product(pr, me == null ? q.get("uid") : me.uid);
		}
		if (area.equals("pay")) {
			// Reached only outside the app: the app intercepts this link and pays natively.
			return html("支付", "<p>请在 App 中完成支付。</p>");
		}
		if (area.equals("reviewproductid") && p.length >= 3) {
			ProductRec pr = st.product(p[2]);
			return pr == null ? null : product(pr, me == null ? null : me.uid);
		}
		if (area.equals("play") && p.length == 4) {
			Store.VideoRec v = st.video(p[3]);
			return v == null ? null : html(v.title, "<img src='" + e(v.image_url) + "' width='100%'>");
		}
		if (p.length < 3) {
			return null;
		}
		UserRec u = st.user(p[2]);
		if (u == null) {
			return null;
		}
		if (me != null && me != u) {
			return html("无权访问", "<p>只能查看自己的页面。</p>");
		}
		String action = p.length >= 5 ? p[3] : "";
		String arg = p.length >= 5 ? p[4] : "";
		if (area.equals("cart")) {
			List<String> cart = list(st.carts, u.uid);
			if (action.equals("add") && st.product(arg) != null) {
				cart.add(arg);
			} else if (action.equals("remove")) {
				cart.remove(arg);
			} else if (p.length == 4 && p[3].equals("checkout")) {
				return checkout(u, cart);
			}
			return cart(u, cart);
		}
		if (area.equals("favorite")) {
			List<String> fav = list(st.favorites, u.uid);
			if (action.equals("add") && st.product(arg) != null && !fav.contains(arg)) {
				fav.add(arg);
			} else if (action.equals("remove")) {
				fav.remove(arg);
			}
			return favorites(u, fav);
		}
		if (area.equals("address")) {
			if (p.length == 4 && p[3].equals("add") && q.get("name") != null && q.get("detail") != null) {
				Store.AddressRec a = new Store.AddressRec();
				a.uid = u.uid;
				a.name = q.get("name");
				a.phone = Store.s(q.get("phone"));
				a.detail = q.get("detail");
				st.addresses.add(a);
			}
			return address(u);
		}
		if (area.equals("orders") && p.length == 4) {
			int type = p[3].matches("[0-4]") ? Integer.parseInt(p[3]) : 0;
			return orders(u, type);
		}
		if (area.equals("order") && p.length == 5) {
			OrderRec o = st.order(p[3]);
			if (o == null || !o.uid.equals(u.uid)) {
				return null;
			}
			if (p[4].equals("receive") && o.state == 2) {
				o.state = 3;
			} else if (p[4].equals("refund") && (o.state == 2 || o.state == 3)) {
				o.state = 4;
			}
			return orders(u, 0);
		}
		return null;
	}

	private static List<String> list(Map<String, List<String>> m, String uid) {
		List<String> l = m.get(uid);
		if (l == null) {
			l = new ArrayList<String>();
			m.put(uid, l);
		}
		return l;
	}

	private String product(ProductRec pr, String uid) {
		StringBuilder b = new StringBuilder();
		b.append("<img src='").append(e(pr.img)).append("' width='100%'>");
		b.append("<h2>").append(e(pr.name)).append("</h2><p class='price'>￥").append(e(pr.price)).append(" · 已售 ")
				.append(pr.sales).append("</p><p>").append(e(pr.description)).append("</p>");
		for (String vid : pr.vids) {
			Store.VideoRec v = st.video(vid);
			if (v != null) {
				b.append("<p><a href='").append(st.base).append("/shop/play/vid/").append(v.vid).append("'>观看视频：")
						.append(e(v.title)).append("</a></p>");
			}
		}
		if (uid != null && st.user(uid) != null) {
			b.append("<p><a href='").append(st.base).append("/shop/cart/").append(uid).append("/add/").append(pr.id)
					.append("'>加入购物车</a> | <a href='").append(st.base).append("/shop/favorite/").append(uid)
					.append("/add/").append(pr.id).append("'>收藏</a></p>");
		} else {
			b.append("<p>登录后可购买</p>");
		}
		int n = 0;
		for (Store.ProductCommentRec r : st.productComments) {
			if (r.product_id.equals(pr.id)) {
				UserRec w = st.user(r.uid);
				b.append("<div class='review'>").append(e(w == null ? "" : w.nick)).append("：").append(e(r.content))
						.append("</div>");
				n++;
			}
		}
		b.append("<p>评价 ").append(n).append(" 条</p>");
		return html(pr.name, b.toString());
	}

	/** A product line on a user's page; the detail link carries the user (?uid=) since later pages get no Authorization. */
	private String productRow(UserRec u, ProductRec pr, String extra) {
		return "<li><a href='" + st.base + "/shop/product/" + pr.id + "?uid=" + u.uid + "'><img src='" + e(pr.img) + "' width='60'>"
				+ e(pr.name) + "</a> ￥" + e(pr.price) + " " + extra + "</li>";
	}

	private String cart(UserRec u, List<String> cart) {
		StringBuilder b = new StringBuilder("<ul class='cart'>");
		double total = 0;
		for (String id : cart) {
			ProductRec pr = st.product(id);
			if (pr != null) {
				total += Double.parseDouble(pr.price);
				b.append(productRow(u, pr, "<a href='" + st.base + "/shop/cart/" + u.uid + "/remove/" + pr.id + "'>删除</a>"));
			}
		}
		b.append("</ul>");
		if (cart.isEmpty()) {
			b.append("<p>购物车是空的</p>");
		} else {
			b.append("<p>共 ").append(cart.size()).append(" 件，合计 ￥").append(Store.money(total)).append("</p><p><a href='")
					.append(st.base).append("/shop/cart/").append(u.uid).append("/checkout'>结算</a></p>");
		}
		return html("购物车", b.toString());
	}

	/** Turns the cart into a new order awaiting payment. */
	private String checkout(UserRec u, List<String> cart) {
		if (cart.isEmpty()) {
			return cart(u, cart);
		}
		OrderRec o = new OrderRec();
		o.order_no = "E" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + st.newId();
		o.uid = u.uid;
		o.add_time = System.currentTimeMillis() / 1000;
		for (Store.AddressRec a : st.addresses) {
			if (a.uid.equals(u.uid)) {
				o.address = a.name + " " + a.phone + " " + a.detail;
			}
		}
		for (String id : cart) {
			boolean merged = false;
			for (Store.OrderItem i : o.items) {
				if (i.product_id.equals(id)) {
					i.num++;
					merged = true;
				}
			}
			if (!merged) {
				Store.OrderItem i = new Store.OrderItem();
				i.product_id = id;
				o.items.add(i);
			}
		}
		cart.clear();
		st.orders.add(o);
		return orders(u, 1);
	}

	private String favorites(UserRec u, List<String> fav) {
		StringBuilder b = new StringBuilder("<ul class='favorite'>");
		for (String id : fav) {
			ProductRec pr = st.product(id);
			if (pr != null) {
				b.append(productRow(u, pr, "<a href='" + st.base + "/shop/cart/" + u.uid + "/add/" + pr.id
						+ "'>加入购物车</a> <a href='" + st.base + "/shop/favorite/" + u.uid + "/remove/" + pr.id + "'>取消收藏</a>"));
			}
		}
		b.append("</ul>");
		if (fav.isEmpty()) {
			b.append("<p>还没有收藏</p>");
		}
		return html("我的收藏", b.toString());
	}

	private String address(UserRec u) {
		StringBuilder b = new StringBuilder("<ul class='address'>");
		int n = 0;
		for (Store.AddressRec a : st.addresses) {
			if (a.uid.equals(u.uid)) {
				b.append("<li>").append(e(a.name)).append(" ").append(e(a.phone)).append("<br>").append(e(a.detail))
						.append("</li>");
				n++;
			}
		}
		b.append("</ul>");
		if (n == 0) {
			b.append("<p>还没有收货地址</p>");
		}
		b.append("<form method='get' action='").append(st.base).append("/shop/address/").append(u.uid).append("/add'>")
				.append("<input name='name' placeholder='收货人'><input name='phone' placeholder='手机号'>")
				.append("<input name='detail' placeholder='详细地址'><button type='submit'>新增地址</button></form>");
		return html("收货地址", b.toString());
	}

	/** Orders of a user by H5 type: 0 all, 1 awaiting payment, 2 awaiting delivery, 3 awaiting review, 4 returns. */
	private String orders(UserRec u, int type) {
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (int k = st.orders.size() - 1; k >= 0; k--) {
			OrderRec o = st.orders.get(k);
			if (!o.uid.equals(u.uid) || o.recharge_price != null || (type != 0 && o.state != type)) {
				continue;
			}
			n++;
			b.append("<div class='order'><p>订单号 ").append(e(o.order_no)).append(" · ").append(STATE_NAMES[o.state])
					.append(" · 合计 ￥").append(Store.money(st.orderAmount(o))).append("</p><ul>");
			for (Store.OrderItem i : o.items) {
				ProductRec pr = st.product(i.product_id);
				if (pr == null) {
					continue;
				}
				String extra = "x" + i.num;
				if (o.state == 3 && !i.reviewed) {
					extra += " <a href='" + st.base + "/shop/reviewproductid/" + pr.id + "/img/" + enc(pr.img) + "'>评价</a>";
				}
				b.append(productRow(u, pr, extra));
			}
			b.append("</ul>");
			String base = st.base + "/shop/order/" + u.uid + "/" + o.order_no;
			if (o.state == 1) {
				b.append("<p><a href='").append(st.base).append("/shop/pay/OrderNo/").append(o.order_no)
						.append("/type/1'>支付宝支付</a> | <a href='").append(st.base).append("/shop/pay/OrderNo/")
						.append(o.order_no).append("/type/2'>微信支付</a></p>");
			} else if (o.state == 2) {
				b.append("<p><a href='").append(base).append("/receive'>确认收货</a> | <a href='").append(base)
						.append("/refund'>申请退款</a></p>");
			} else if (o.state == 3) {
				b.append("<p><a href='").append(base).append("/refund'>申请退货</a></p>");
			}
			b.append("</div>");
		}
		if (n == 0) {
			b.append("<p>没有相关订单</p>");
		}
		return html(ORDER_TITLES[type], b.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + e(title) + "</title></head><body><h1>" + e(title) + "</h1>" + body + "</body></html>";
	}

	static String e(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(Store.s(s), "UTF-8");
		} catch (java.io.UnsupportedEncodingException x) {
			throw new IllegalStateException(x);
		}
	}

	/** A plain coloured PNG standing for a seed picture (the colour follows the key). */
	static byte[] placeholderPng(String key) {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		int h = key.hashCode();
		Color c = new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f));
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		return out.toByteArray();
	}
}
