/*
 * Drives the shop and wallet flows end to end under Robolectric. Each test starts an app screen
 * from an intent built by that screen's own actives method or captured from a tap, runs the main
 * looper until the backend's answer shows, then checks views, toasts, the next started screen or
 * the records in server.store(). WebView screens are checked by fetching the loaded URL with the
 * same extra headers and tapping its href links through the screen's WebViewClient. A WeChat
 * answer is delivered by starting WXPayEntryActivity with the intent the app started. PaidAlipay
 * replaces PayTask for one test.
 */
package com.ellaro.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.ellaro.Backend;
import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.TestLooper;
import com.ellaro.model.H5Url;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.refreshlayout.RefreshView;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.ui.*;
import com.ellaro.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** The shop and wallet jobs J52-J63, each through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends ShopBase {

	/** The 我的 page once its order URLs and the user's details have arrived. */
	private MyUserCenterActivity userCenter() throws Exception {
		// The empty Intent is enough: the page fetches its own data, and loaded() blocks until it
		// has arrived.
		return loaded(start(MyUserCenterActivity.class, new Intent()));
	}

	/**
	 * Waits for two things because grid taps and order links only work once both are in. Without
	 * this wait, j61 shows that a tap starts nothing.
	 */
	private static MyUserCenterActivity loaded(final MyUserCenterActivity a) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The user's coin count being non-null is taken as the sign that the user's
				// details came back from the backend.
				return Controller.getInstance(a).getUser().getCoin() != null && a.findViewById(R.id.gridview) != null;
			}
		});
		return a;
	}

	/** Taps cell i of the 我的 grid; the screen it starts. */
	private static Intent gridTap(Activity a, int i) {
		// Assumes the grid already has a laid-out child at index i. getChildAt returns null for a
		// cell that is not on screen.
		AdapterView<?> g = (AdapterView<?>) a.findViewById(R.id.gridview);
		// Passes i as both the position and the id, so the screen's item listener sees the same
		// values a real tap on cell i would give.
		g.performItemClick(g.getChildAt(i), i, i);
		// Returns null when the tap started nothing, so callers that pass the result to start()
		// need a cell with a target.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void j52WalletShowsBalancesAndOpensRecharge() throws Exception {
		// Seeds a balance with cents so the view shows its whole-yuan rounding: 35.80 is expected
		// as 35元.
		server.store().user("4").money = "35.80";
		// Cell 3 of the 我的 grid is the one expected to open the wallet.
		MyWalletActivity w = start(MyWalletActivity.class, gridTap(userCenter(), 3));
		assertEquals("1000", text(w, R.id.tv_mi_coin));
		assertEquals("0", text(w, R.id.tv_mi_ticket));
		assertEquals("可提现金额：35元", text(w, R.id.tv_money));
		// The purse row is the wallet's way into recharge.
		click(w, R.id.rl_purse);
		assertEquals(RechargeActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j53RechargeShowsOptionsAndPaysUnpaid() throws Exception {
		final RechargeActivity r = start(RechargeActivity.class, new Intent());
		final AdapterView<?> types = (AdapterView<?>) r.findViewById(R.id.lv_recharge_type);
		final AdapterView<?> prices = (AdapterView<?>) r.findViewById(R.id.gv_price_option);
		// Waits for 2 payment types and 3 price options to be laid out. The rows are only read by
		// child index after that.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return types.getChildCount() == 2 && prices.getChildCount() == 3;
			}
		});
		assertEquals("支付宝", rowText(types, 0));
		assertEquals("微信支付", rowText(types, 1));
		// Row 1 pairs 30 yuan with 300 coins, the same 10 coins per yuan seen in j54 (6.00元 for
		// 60秀币).
		assertEquals("30元(300秀币)", rowText(prices, 1));
		// defaults: the first type (Alipay) and the first price
		click(r, R.id.btn_recharge);
		// The Alipay SDK as run here does not report a paid result, so the flow ends in the
		// failure toast. The order is still recorded by then.
		awaitToast("支付失败");
		// The recharge order just made is taken as the last one in the store's order list.
		Store.OrderRec alipay = server.store().orders.get(server.store().orders.size() - 1);
		assertEquals("6", alipay.recharge_price);
		assertEquals("[alipay]", alipay.payment_requests.toString());

		// Selects by clicking the row's inner layout view, the same view whose selected state the
		// recycling test checks.
		types.getChildAt(1).findViewById(R.id.layout).performClick();
		prices.getChildAt(1).findViewById(R.id.layout).performClick();
		click(r, R.id.btn_recharge);
		// The app starts a WeChat screen. Starting WXPayEntryActivity with that intent delivers an
		// answer with no success code, and the app reports it as cancelled.
		start(WXPayEntryActivity.class, awaitStarted(r));
		awaitToast("支付已取消");
		Store.OrderRec wx = server.store().orders.get(server.store().orders.size() - 1);
		assertEquals("30", wx.recharge_price);
		assertEquals("[weixin]", wx.payment_requests.toString());
		// A cancelled WeChat payment leaves the order in state 1, the state j54 shows as 未支付.
		assertEquals(1, wx.state);
	}

	/** A price row's view reused for another price no longer looks selected; the selected price does in the view it comes to. */
	@Test
	public void recycledPriceRowsShowTheSelectionOnTheSelectedPrice() throws Exception {
		final RechargeActivity r = start(RechargeActivity.class, new Intent());
		final AdapterView<?> prices = (AdapterView<?>) r.findViewById(R.id.gv_price_option);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return prices.getChildCount() == 3;
			}
		});
		// Price 0 is selected by default, so its row starts selected.
		assertTrue(prices.getChildAt(0).findViewById(R.id.layout).isSelected());
		// Hands row 0's view, which is selected, to the adapter as the convertView for price 1.
		// The returned view must drop the selection it carried.
		assertFalse(prices.getAdapter().getView(1, prices.getChildAt(0), prices).findViewById(R.id.layout).isSelected());
		// Reuses row 2's unselected view for price 0, which must come back selected.
		assertTrue(prices.getAdapter().getView(0, prices.getChildAt(2), prices).findViewById(R.id.layout).isSelected());
	}

	private static String rowText(AdapterView<?> list, int i) {
		return ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void j54RechargeOrderDetailByStatus() throws Exception {
		// Each case is an order number, the status shown, and the expected end of the
		// payment-result line.
		String[][] cases = { { "R2016100001", "充值成功", "支付完成" }, { "R2016100002", "待确认", "待确认" } };
		for (String[] c : cases) {
			OrderDetailActivity d = orderDetail(c[0]);
			assertEquals(c[1], text(d, R.id.tv_statu));
			assertTrue(text(d, R.id.tv_play_result).endsWith(c[2]));
			assertTrue(text(d, R.id.tv_order_number).endsWith(c[0]));
		}
		// Changing the store after the first pass is safe because each orderDetail call starts a
		// new screen that fetches again.
		server.store().order("R2016100002").state = 1;
		OrderDetailActivity d = orderDetail("R2016100002");
		assertEquals("未支付", text(d, R.id.tv_statu));
		assertEquals("60秀币", text(d, R.id.tv_yb_count));
		assertTrue(text(d, R.id.tv_good_info).endsWith("6.00元购买60秀币"));
	}

	private OrderDetailActivity orderDetail(String no) throws Exception {
		// Lets the screen build its own intent on host. next() then picks that intent up.
		OrderDetailActivity.actives(host, no);
		final OrderDetailActivity d = start(OrderDetailActivity.class,
				next());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The order-number line gets its label only once the detail has been filled in, so
				// its text marks the end of loading.
				return text(d, R.id.tv_order_number).contains("订单编号");
			}
		});
		return d;
	}

	/** Adds n products of category classId (ids "9" + i), copies of the first four seed products. */
	private void addProducts(String classId, int n) {
		// Requires at least four seed products, because i % 4 cycles over indices 0..3. Each test
		// calls this at most once, so the ids "90", "91", and so on do not repeat.
		Store st = server.store();
		for (int i = 0; i < n; i++) {
			Store.ProductRec p = st.products.get(i % 4);
			Store.ProductRec q = new Store.ProductRec();
			q.id = "9" + i;
			q.name = p.name + i;
			q.price = p.price;
			q.img = p.img;
			q.class_id = classId;
			st.products.add(q);
		}
	}

	@Test
	public void j56CategoryPagesTwelveAtATime() throws Exception {
		// With 9 products added, category k1 is expected to hold 14 in all: a full first page of
		// 12 and a short second page of 2.
		addProducts("k1", 9);
		ProductClassityActivity.actives(host, "k1", "女装");
		final ProductClassityActivity a = start(ProductClassityActivity.class,
				next());
		final RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerview);
		awaitItems(rv, 12);
		assertEquals("女装", text(a, R.id.tv_mid_title));
		// Calls the load-more callback directly instead of scrolling to trigger it.
		a.onloading();
		awaitItems(rv, 14);
		rv.scrollBy(0, 100000);
		TestLooper.idleFor(100);
		// After scrolling far down, the last laid-out child is adapter position 13, the 14th and
		// final item.
		assertEquals(13, rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1)));
		a.onloading(); // a short page was the last one
		TestLooper.idleFor(300);
		// The third load adds nothing, because the second page came back with fewer than 12 items.
		assertEquals(14, rv.getAdapter().getItemCount());
		rv.getChildAt(0).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").contains("/shop/product/"));
	}

	/** J56: a category empty at first shows its products on a later refresh; a failed next page is asked again. */
	@Test
	public void j56CategoryRefreshedAfterEmptyShowsItsProductsAndAFailedPageIsAskedAgain() throws Exception {
		ProductClassityActivity.actives(host, "k9", "新品");
		final ProductClassityActivity a = start(ProductClassityActivity.class, next());
		final RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerview);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty category shows a NoDataAdapter instead of the product adapter. The test
				// waits for that state before adding products.
				return rv.getAdapter() instanceof NoDataAdapter;
			}
		});
		// 13 products split into a first page of 12 and a second page of 1.
		addProducts("k9", 13);
		a.onRefresh();
		awaitItems(rv, 12);
		// Turns the backend's shop API off, so the next page request is expected to fail with the
		// toast below.
		Backend.shopApi(server, false);
		a.onloading();
		awaitToast("获取数据失败");
		Backend.shopApi(server, true);
		// The same next page is asked again after the failure. Reaching 13 shows the failed page
		// was not skipped.
		a.onloading();
		awaitItems(rv, 13);
	}

	/** The shop tab of main screen m, once shown. */
	private static android.view.View shopTab(MainActivity m) {
		((android.view.ViewGroup) m.findViewById(R.id.main_nb)).getChildAt(3).performClick();
		// Runs the tab's fragment transaction now, so the fragment with tag "3" can be found and
		// has a view.
		m.getSupportFragmentManager().executePendingTransactions();
		return m.getSupportFragmentManager().findFragmentByTag("3").getView();
	}

	/** Runs the main looper until the list has n items. */
	private static void awaitItems(final RecyclerView rv, final int n) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares for exact equality, so the wait lasts until the count matches.
				// Overshooting n fails the test by timeout.
				return rv.getAdapter().getItemCount() == n;
			}
		});
	}

	@Test
	public void shopTabCategoryAndProductTaps() throws Exception {
		MainActivity m = start(MainActivity.class, new Intent());
		final RecyclerView rv = (RecyclerView) shopTab(m).findViewById(R.id.recyclerview);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A holder at position 3 means the list has laid out through the first product
				// row.
				return rv.findViewHolderForAdapterPosition(3) != null;
			}
		});
		// The row at position 1 is itself a RecyclerView of categories.
		RecyclerView classes = (RecyclerView) rv.findViewHolderForAdapterPosition(1).itemView;
		classes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ProductClassityActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("k1", i.getStringExtra("classtyId"));
		assertEquals("女装", i.getStringExtra("classtyName"));
		rv.findViewHolderForAdapterPosition(3).itemView.performClick();
		i = shadowOf(m).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), i.getComponent().getClassName());
		// Position 3 opens product 101's page in ForumActivity under the 商品详情 title.
		assertEquals(server.getBase() + "/shop/product/101", i.getStringExtra("url"));
		assertEquals("商品详情", i.getStringExtra("title"));
	}

	/** J55: a pull-up at the end of the shop's 热门商品 shows the next page, products 11-14. */
	@Test
	public void j55PullUpShowsTheNextHotProducts() throws Exception {
		android.view.View shop = shopTab(start(MainActivity.class, new Intent()));
		RecyclerView rv = (RecyclerView) shop.findViewById(R.id.recyclerview);
		// The shop tab's list starts at 13 items. After the pull-up it should hold 17, that is 4
		// more products.
		awaitItems(rv, 13);
		// The list is brought to its last item first, because the pull-up only loads at the end.
		rv.scrollToPosition(12);
		TestLooper.idleFor(100);
		com.ellaro.Screens.dragUp(shop.findViewById(R.id.refreshlayout));
		// Gives the release animation half a second before waiting on the list.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		awaitItems(rv, 17);
		rv.scrollToPosition(16);
		TestLooper.idleFor(100);
		assertTrue(com.ellaro.Screens.find(rv, "羊毛大衣") != null);
	}

	/** A finger on the list down 80 px from y 200 on v (the content follows 20 px), then action there. */
	private static void pullDown(View v, int action) {
		// Moves from y 200 to 280 in two steps of 40 and ends at 280 with the given action, so the
		// pull is over before the final event.
		touch(v, MotionEvent.ACTION_DOWN, 200, 0);
		touch(v, MotionEvent.ACTION_MOVE, 240, 0);
		touch(v, MotionEvent.ACTION_MOVE, 280, 0);
		touch(v, action, 280, 0);
		// Runs the main looper so any snap-back or refresh posted by the gesture happens before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger event at (10, y) on v, t ms into the gesture. */
	private static void touch(View v, int action, int y, long t) {
		// Down time 0 and x 10 are fixed, so every event in a gesture shares one down time and one
		// column.
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, 10, y, 0));
	}

	/**
	 * Pull-to-refresh over a list: a full pull during an opened refresh starts no second refresh;
	 * a pull the system cancels snaps back; midway, the last row ending at the bottom edge, a pull
	 * up scrolls; at the end a tap with a slight upward slip opens the row; the spinner animates.
	 */
	@Test
	public void pullsOverAListScrollRefreshAndLoadOnlyWhenMeant() throws Exception {
		// 100 rows of 50 px in a 500 px layout show 10 rows at a time. At row 90 the list has
		// reached its end.
		String[] names = new String[100];
		for (int i = 0; i < names.length; i++) {
			names[i] = "商品" + i;
		}
		// Single-element arrays let the anonymous listeners below change the counts.
		final int[] refreshes = { 0 }, loads = { 0 }, opened = { -1 };
		RefreshLayout pull = new RefreshLayout(host);
		pull.setOnRefreshListener(new RefreshLayout.RefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}

			public void onloading() {
				loads[0]++;
			}
		});
		ListView list = new ListView(host);
		list.setDivider(null);
		list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Fixes each row at 50 px, so the row under a touch can be worked out: y 275 from
				// the top is row 5.
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				opened[0] = position;
			}
		});
		pull.addView(list);
		// Opens a refresh before the layout is attached, so the pull below happens while a refresh
		// is already showing.
		pull.openRefresh();
		host.setContentView(pull, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		shadowOf(Looper.getMainLooper()).idle();
		touch(pull, MotionEvent.ACTION_DOWN, 150, 0);
		touch(pull, MotionEvent.ACTION_MOVE, 160, 0);
		// A 290 px pull, from y 160 to 450, well past any trigger distance.
		touch(pull, MotionEvent.ACTION_MOVE, 450, 0);
		touch(pull, MotionEvent.ACTION_UP, 450, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one onRefresh call, so the full pull during the open refresh added no second
		// one.
		assertEquals(1, refreshes[0]);
		pull.endRefresh();
		// The system cancels this pull instead of the finger lifting, so the list must go back
		// with no refresh.
		pullDown(pull, MotionEvent.ACTION_CANCEL);
		pull.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// A list top of 0 after layout means the content snapped back to its resting place.
		assertEquals(0, list.getTop());

		// Rows 20 to 29 fill the 500 px exactly, so the last visible row ends at the bottom edge.
		list.setSelectionFromTop(20, 0);
		shadowOf(Looper.getMainLooper()).idle();
		touch(pull, MotionEvent.ACTION_DOWN, 400, 0);
		// Moves up 200 px over 1.5 s. The list should scroll, and load-more must not fire, because
		// the list is not at its end.
		touch(pull, MotionEvent.ACTION_MOVE, 300, 500);
		touch(pull, MotionEvent.ACTION_MOVE, 200, 1000);
		touch(pull, MotionEvent.ACTION_UP, 200, 1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, loads[0]);
		assertTrue(list.getFirstVisiblePosition() > 20);

		list.setSelectionFromTop(90, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// At row 90 the list shows its last 10 rows. y 275 falls in the sixth row, 90 + 275 / 50 =
		// 95.
		touch(pull, MotionEvent.ACTION_DOWN, 275, 0);
		// A 2 px upward slip, small enough to stay a tap instead of a pull up.
		touch(pull, MotionEvent.ACTION_MOVE, 273, 50);
		touch(pull, MotionEvent.ACTION_UP, 273, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(95, opened[0]);
		assertEquals(0, loads[0]);

		RefreshView spinner = new RefreshView(host);
		// onRefresh(true) should leave the spinner's first child showing an animation drawable.
		spinner.onRefresh(true);
		assertTrue(((ImageView) spinner.getChildAt(0)).getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void j57ProductPageLoadsWithTheLogin() throws Exception {
		String url = server.getBase() + "/shop/product/101";
		ForumActivity.actives(host, url, "商品详情");
		ForumActivity f = start(ForumActivity.class, next());
		assertEquals(url, awaitLoaded(f));
		assertEquals("商品详情", text(f, R.id.tv_mid_title));
		String html = page(f);
		// The html is passed as the message, so a failure shows the page that came back.
		assertTrue(html, html.contains("碎花连衣裙") && html.contains("/shop/cart/4/add/101"));
		tapLink(f, links(html, "/shop/cart/4/add/").get(0));
		// Add-to-cart is expected to load inside the WebView. A link under /vid/ is expected to
		// open the video screen instead.
		assertTrue(awaitLoaded(f).endsWith("/shop/cart/4/add/101"));
		tapLink(f, links(html, "/vid/").get(0));
		assertEquals(PlayVideoActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	private ForumActivity fromGrid(int cell, String title, String path) throws Exception {
		// The grid cell decides both the title and the path, and both are checked against the
		// caller's values.
		ForumActivity f = start(ForumActivity.class, gridTap(userCenter(), cell));
		assertEquals(title, text(f, R.id.tv_mid_title));
		assertEquals(server.getBase() + path, awaitLoaded(f));
		// the user as the 我的 page stored it, login included
		assertEquals(java.util.Base64.getEncoder().encodeToString("13800000004&123456".getBytes()),
				shadowOf(web(f)).getLastAdditionalHttpHeaders().get("Authorization"));
		return f;
	}

	@Test
	public void j58MyCart() throws Exception {
		ForumActivity f = fromGrid(5, "购物车", "/shop/cart/4");
		String html = page(f);
		// The seeded cart page for user 4 lists the 碎花连衣裙 dress and a total of 2 items.
		assertTrue(html.contains("碎花连衣裙") && html.contains("共 2 件"));
		tapLink(f, links(html, "/checkout").get(0));
		assertEquals(server.getBase() + "/shop/cart/4/checkout", shadowOf(web(f)).getLastLoadedUrl());
	}

	@Test
	public void j59MyFavourites() throws Exception {
		assertTrue(page(fromGrid(4, "我的收藏", "/shop/favorite/4")).contains("小黑裙"));
	}

	@Test
	public void j60MyAddresses() throws Exception {
		assertTrue(page(fromGrid(6, "收货地址", "/shop/address/4")).contains("王小明"));
	}

	@Test
	public void j61MyOrdersByStatus() throws Exception {
		MyUserCenterActivity uc = start(MyUserCenterActivity.class, new Intent());
		// Tapped before the page's data has arrived, so nothing may start yet.
		click(uc, R.id.tv_payment);
		assertNull(shadowOf(uc).getNextStartedActivity());
		loaded(uc);
		int[] ids = { R.id.ll_all_order, R.id.tv_payment, R.id.tv_wait_receiving, R.id.tv_wait_comment, R.id.tv_refund };
		String[] titles = { "全部订单", "待付款", "待收货", "待评价", "退货/款" };
		String[] orders = { "E2016100005", "E2016100001", "E2016100002", "E2016100003", "E2016100004" };
		// Entry t loads /shop/orders/4/t, so the tab index doubles as the order type. Each page
		// must list the order seeded for that type.
		for (int t = 0; t < 5; t++) {
			click(uc, ids[t]);
			ForumActivity f = start(ForumActivity.class, shadowOf(uc).getNextStartedActivity());
			assertEquals(titles[t], text(f, R.id.tv_mid_title));
			assertEquals(server.getBase() + "/shop/orders/4/" + t, awaitLoaded(f));
			assertTrue(page(f).contains(orders[t]));
		}
	}

	private ForumActivity orders(int type) throws Exception {
		H5Url h = new H5Url();
		// The type goes into the H5Url next to the URL. Type 1 lists unpaid orders and type 3
		// lists orders awaiting a review.
		h.type = type;
		h.url = server.getBase() + "/shop/orders/4/" + type;
		ForumActivity.actives(host, h);
		ForumActivity f = start(ForumActivity.class, next());
		awaitLoaded(f);
		return f;
	}

	@Test
	public void j62PayAnOrderUnpaid() throws Exception {
		ForumActivity f = orders(1);
		List<String> pay = links(page(f), "OrderNo/E2016100001");
		tapLink(f, pay.get(0)); // type 1 Alipay
		awaitToast("支付失败");
		tapLink(f, pay.get(1)); // type 2 WeChat
		start(WXPayEntryActivity.class, awaitStarted(f));
		awaitToast("支付已取消");
		assertEquals("[alipay, weixin]", server.store().order("E2016100001").payment_requests.toString());
	}

	/** The test's Alipay: it answers paid, as the stand-in never does. */
	@Implements(PayTask.class)
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo) {
			// Builds the result by wrapping orderInfo. The status field is what makes the app
			// treat the payment as paid.
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
	}

	@Test
	@Config(shadows = PaidAlipay.class)
	public void j62PayAnOrderPaid() throws Exception {
		ForumActivity f = orders(1);
		List<String> pay = links(page(f), "OrderNo/E2016100001");
		tapLink(f, pay.get(1));
		// WeChat's answer to the app, as the test's paid one
		start(WXPayEntryActivity.class, awaitStarted(f).putExtra("_wxapi_baseresp_errcode", 0));
		awaitToast("支付成功");
		// Clears the earlier toast. Otherwise the next awaitToast would match the old 支付成功 and
		// pass before Alipay answered.
		ShadowToast.reset();
		tapLink(f, pay.get(0));
		awaitToast("支付成功");
		// After a paid order the screen closes with RESULT_OK.
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
	}

	@Test
	public void j63ReviewAPurchasedProduct() throws Exception {
		ForumActivity f = orders(3);
		tapLink(f, links(page(f), "reviewproductid/103").get(0));
		// The review link starts the comment screen for a result, passing the product id and image
		// URL.
		ShadowActivity.IntentForResult req = shadowOf(f).getNextStartedActivityForResult();
		assertEquals("103", req.intent.getStringExtra("id"));
		assertEquals(server.getBase() + "/files/seed/product3.png", req.intent.getStringExtra("img"));

		GoodsCommentActivity g = start(GoodsCommentActivity.class, req.intent);
		click(g, R.id.btn_submit);
		// An empty review is rejected before the ratings are checked.
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.et_content)).setText("版型很好");
		((RatingBar) g.findViewById(R.id.rating_desc_same)).setRating(5);
		((RatingBar) g.findViewById(R.id.rating_delivery_speed)).setRating(4);
		click(g, R.id.btn_submit);
		// One rating is still unset, and the screen asks for a rating before it accepts.
		assertEquals("给个好评吧!", ShadowToast.getTextOfLatestToast());
		((RatingBar) g.findViewById(R.id.rating_service_attitude)).setRating(5);
		for (int i = 0; i < 5; i++) {
			// Each addPhoto goes through the gallery pick and crop. After five photos the add cell
			// sits at position 5.
			addPhoto(g);
		}
		cell(g, 5).performClick();
		// The add cell refuses a sixth photo.
		assertEquals("最多只能上传5张图片", ShadowToast.getTextOfLatestToast());
		cell(g, 1).performClick();
		ShowAlbumActivity album = start(ShowAlbumActivity.class, shadowOf(g).getNextStartedActivity());
		ViewPager pager = (ViewPager) album.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Tapping photo 1 opens the album on page 1 of 5.
		assertEquals(1, pager.getCurrentItem());

		click(g, R.id.btn_submit);
		awaitToast("评论成功");
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		Store.ProductCommentRec c = server.store().productComments.get(0);
		assertEquals("版型很好", c.content);
		// The delivery-speed rating of 4 is stored as the string "4.0".
		assertEquals("4.0", c.speedrating);
		assertEquals(5, c.image_keys.size());
		// Hands the comment screen's result back to the order page, which should reload its
		// WebView exactly once.
		shadowOf(f).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(web(f)).getReloadInvocations());
	}
}
