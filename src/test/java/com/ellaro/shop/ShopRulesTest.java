/*
 * Drives the shop and wallet screens under Robolectric against the local server from ShopBase,
 * covering error toasts, refused orders, back handling, review input rules, an empty category, and
 * where the login header goes. Each test starts an activity from an Intent, acts on its views or
 * its WebView's shadow, then waits with awaitToast, awaitLoaded or await for the asynchronous
 * result. Several tests change server.store() after a page has loaded, so the page still offers an
 * action that the server now refuses. ShadowToast.reset() comes before waits that expect a text an
 * earlier screen may already have shown.
 */
package com.ellaro.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.model.H5Url;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The rules, branches and error paths the shop and wallet jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest extends ShopBase {

	@Test
	public void everyShopScreenReportsAnUnreachableServer() throws Exception {
		// The server is stopped before any screen starts, so every request in this test fails to
		// connect.
		server.stop();
		// These are three ForumActivity flags, and each one must fail before it loads any page.
		Intent[] screens = { new Intent().putExtra("flag", "Favorite"), new Intent().putExtra("flag", "address"),
				new Intent().putExtra("flag", "CustomerCar") };
		for (Intent i : screens) {
			ShadowToast.reset();
			ForumActivity f = start(ForumActivity.class, i);
			awaitToast("获取数据失败");
			// No URL was ever loaded, so the failure ends the flow before the WebView is used.
			assertNull(shadowOf(web(f)).getLastLoadedUrl());
		}
		ShadowToast.reset();
		start(ProductClassityActivity.class, new Intent().putExtra("classtyId", "k1"));
		awaitToast("获取数据失败");
		// OrderDetailActivity and RechargeActivity report the no-network string resource, not the
		// generic failure text.
		start(OrderDetailActivity.class, new Intent().putExtra("order_id", "R2016100001"));
		awaitToast(host.getString(R.string.not_active_network));
		ShadowToast.reset();
		start(RechargeActivity.class, new Intent());
		awaitToast(host.getString(R.string.not_active_network));
	}

	@Test
	public void orderDetailRefusesUnknownAndOthersOrders() throws Exception {
		// Each pair is an order id and the toast expected for it: an id the store does not know,
		// and an order the signed-in user may not see.
		String[][] cases = { { "R404", "订单不存在" }, { "E2016100006", "无权查看该订单" } };
		for (String[] c : cases) {
			OrderDetailActivity d = start(OrderDetailActivity.class, new Intent().putExtra("order_id", c[0]));
			awaitToast(c[1]);
			// The order number label never received its prefixed text, so no details were shown.
			assertFalse(text(d, R.id.tv_order_number).contains("订单编号"));
		}
	}

	@Test
	public void signedOutProductPageLoadsWithoutTheLogin() throws Exception {
		// Clearing the user signs out before the product page starts.
		Controller.getInstance(host).setUser(null);
		ForumActivity f = start(ForumActivity.class, new Intent().putExtra("url", server.getBase() + "/shop/product/102"));
		awaitLoaded(f);
		// Without a title extra, the header falls back to this default text.
		assertEquals("活动", text(f, R.id.tv_mid_title)); // no title given
		assertTrue(page(f).contains("登录后可购买"));
	}

	@Test
	public void backGoesBackInThePageFirst() throws Exception {
		ForumActivity f = start(ForumActivity.class, new Intent().putExtra("url", server.getBase() + "/shop/product/102"));
		// When the WebView can go back, back steps through its history and the activity stays.
		// Once it cannot, back finishes the activity.
		shadowOf(web(f)).setCanGoBack(true);
		click(f, R.id.iv_back);
		assertEquals(1, shadowOf(web(f)).getGoBackInvocations());
		assertFalse(f.isFinishing());
		shadowOf(web(f)).setCanGoBack(false);
		click(f, R.id.iv_back);
		assertTrue(f.isFinishing());
	}

	@Test
	public void payingAnOrderNoLongerAwaitingPaymentShowsTheRefusal() throws Exception {
		// An H5Url of type 1 opens the orders list at /shop/orders/4/1.
		H5Url h = new H5Url();
		h.type = 1;
		h.url = server.getBase() + "/shop/orders/4/1";
		ForumActivity f = start(ForumActivity.class, new Intent().putExtra("h5Url", h));
		awaitLoaded(f);
		String html = page(f);
		// The order is marked paid only after the page has loaded, so its pay links are still on
		// the page but the server now rejects them.
		server.store().order("E2016100001").state = 2; // paid meanwhile
		// Every link for this order is tapped, and each one must show the refusal.
		for (String link : links(html, "OrderNo/E2016100001")) {
			ShadowToast.reset();
			tapLink(f, link);
			awaitToast("订单不是待付款状态");
		}
		// No activity was started, so no payment app was asked.
		assertNull(shadowOf(f).getNextStartedActivity()); // WeChat never asked
	}

	@Test
	public void reviewRules() throws Exception {
		// Content of spaces only counts as empty and is refused before anything is sent.
		GoodsCommentActivity g = start(GoodsCommentActivity.class, new Intent().putExtra("id", "103"));
		((EditText) g.findViewById(R.id.et_content)).setText("   ");
		click(g, R.id.btn_submit);
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		// Two photos are added, and the first is deleted through long click and confirm. That
		// leaves one photo plus the add cell.
		for (int i = 0; i < 2; i++) {
			addPhoto(g);
		}
		cell(g, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		RecyclerView rv = (RecyclerView) g.findViewById(R.id.recyclerview);
		assertEquals(2, rv.getAdapter().getItemCount()); // one photo and the add cell
		// A long click on the add cell deletes nothing. A click on the photo opens the preview
		// with a one-path list.
		cell(g, 1).performLongClick(); // the add cell: nothing to delete
		cell(g, 0).performClick();
		assertEquals(1, shadowOf(g).getNextStartedActivity().getStringArrayListExtra("imgPathList").size());

		((EditText) g.findViewById(R.id.et_content)).setText("好");
		((RatingBar) g.findViewById(R.id.rating_desc_same)).setRating(1);
		((RatingBar) g.findViewById(R.id.rating_delivery_speed)).setRating(1);
		((RatingBar) g.findViewById(R.id.rating_service_attitude)).setRating(1);
		// With the order at state 5 the server answers that nothing awaits review, and the page
		// stays open so the user can see the toast.
		server.store().order("E2016100003").state = 5; // nothing awaits review any more
		click(g, R.id.btn_submit);
		awaitToast("没有待评价的该商品");
		assertFalse(g.isFinishing());
	}

	@Test
	public void categoryWithoutProductsShowsNoData() throws Exception {
		// Category k9 has no products, so the test waits until the list's adapter has been swapped
		// for NoDataAdapter.
		final ProductClassityActivity a = start(ProductClassityActivity.class, new Intent().putExtra("classtyId", "k9"));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter() instanceof NoDataAdapter;
			}
		});
	}

	@Test
	public void ellaRoForumOpensPagesAndReviews() throws Exception {
		EllaRoForumActivity cart = start(EllaRoForumActivity.class, new Intent().putExtra("flag", "CustomerCar"));
		// The CustomerCar flag makes EllaRoForumActivity load the cart page.
		assertEquals(server.getBase() + "/shop/cart/4", awaitLoaded(cart));
		H5Url h = new H5Url();
		// For type 3 the header reads as the review tab, and it is set before the page finishes
		// loading.
		h.type = 3;
		h.url = server.getBase() + "/shop/orders/4/3";
		EllaRoForumActivity f = start(EllaRoForumActivity.class, new Intent().putExtra("h5Url", h));
		assertEquals("待评价", text(f, R.id.tv_mid_title));
		awaitLoaded(f);
		tapLink(f, links(page(f), "reviewproductid/112").get(0));
		// The review link starts an activity for a result, carrying the product id 112. Feeding
		// back RESULT_OK makes the WebView reload exactly once.
		ShadowActivity.IntentForResult req = shadowOf(f).getNextStartedActivityForResult();
		assertEquals("112", req.intent.getStringExtra("id"));
		shadowOf(f).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(web(f)).getReloadInvocations());
	}

	/** The login goes to the app's own hosts only; a link whose word holds "vid" just loads; a page's fullscreen video shows until back. */
	@Test
	public void webPagesKeepTheLoginHomeAndShowFullscreenVideo() throws Exception {
		// A host outside the app gets neither the Authorization header nor a cookie, in both web
		// activities.
		String other = "http://partner.example/page";
		H5Url h = new H5Url();
		h.url = other;
		Activity[] pages = { start(ForumActivity.class, new Intent().putExtra("url", other)),
				start(EllaRoForumActivity.class, new Intent().putExtra("h5Url", h)) };
		for (Activity p : pages) {
			assertEquals(other, shadowOf(web(p)).getLastLoadedUrl());
			java.util.Map<String, String> sent = shadowOf(web(p)).getLastAdditionalHttpHeaders();
			assertTrue(sent == null || !sent.containsKey("Authorization"));
		}
		assertNull(android.webkit.CookieManager.getInstance().getCookie(other));
		ForumActivity f = start(ForumActivity.class, new Intent().putExtra("url", server.getBase() + "/shop/product/102"));
		// The app's own host does receive the Authorization header.
		assertTrue(shadowOf(web(f)).getLastAdditionalHttpHeaders().containsKey("Authorization"));
		// The path word "provider" holds "vid", yet the link only loads in the same WebView and
		// opens no video page.
		String provider = server.getBase() + "/page/provider";
		tapLink(f, provider);
		assertEquals(provider, shadowOf(web(f)).getLastLoadedUrl());

		// A one-element array lets the anonymous callback increment the count.
		final int[] hidden = { 0 };
		for (Activity p : new Activity[] { f, pages[1] }) {
			android.view.View video = new android.view.View(p);
			// The chrome client attaches the custom view so that it shows. Back removes it and
			// calls onCustomViewHidden instead of finishing the activity.
			shadowOf(web(p)).getWebChromeClient().onShowCustomView(video, new android.webkit.WebChromeClient.CustomViewCallback() {
				@Override
				public void onCustomViewHidden() {
					hidden[0]++;
				}
			});
			assertTrue(video.isShown());
			p.onBackPressed();
			assertNull(video.getParent());
			assertFalse(p.isFinishing());
		}
		// One hidden callback per page, so two in total.
		assertEquals(2, hidden[0]);
	}
}
