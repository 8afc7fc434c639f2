/*
 * Exercises profile screens against the inherited seeded server: another user's centre in both
 * activity variants, fans and follows lists, following, the enlarged album photo, and anchor
 * verification. Each test signs in user 4 first, starts screens with the inherited start, and
 * polls with await on conditions that usually call layout. layout idles the main looper 100 ms, so
 * answers are handled and lists lay out rows. waitRows, rows and find locate the first list or
 * recycler under a view and count its items without header wrappers. startLoading calls
 * PullToRefreshBase's private startLoading by reflection to fetch the next page as scrolling to
 * the end would.
 */
package com.ellaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.account.AcctBase;
import com.ellaro.adapter.CommentAdapter;
import com.ellaro.autoviewpager.AutoViewPager;
import com.ellaro.adapter.TabAdapter;
import com.ellaro.http.Request;
import com.ellaro.model.AuthenticationType;
import com.ellaro.model.Comment;
import com.ellaro.model.User;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.AnotherUserCenterActivity2;
import com.ellaro.ui.AuthenticationTypeActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.ui.RankActivity;
import com.ellaro.ui.RecommendFousActivity;
import com.ellaro.ui.UserFocusOrFansListActivity;
import com.ellaro.ui.VerifiedAnchorActivity;
import com.ellaro.view.ShowBigAvatarDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.Store;

/** Issue 10: another user's profile, fans and follows, following, anchor verification. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AcctBase {

	@Before
	public void me() {
		// Runs before every test; withoutUserOrDetails later clears the controller's user for its
		// signed-out case.
		Backend.signIn(server, "4");
	}

	/** J45: a verified anchor opened with a User: header, then videos, album, shop, fans and follows tabs. */
	@Test
	public void anotherUsersProfile() throws Exception {
		// The extra carries only the uid, nick and verified flag; the follower counts in the
		// header come from the server, hence the wait.
		User anchor = new User();
		anchor.setUid("1");
		anchor.setNick("小美");
		anchor.setVerified_anchor("1");
		AnotherUserCenterActivity a = start(AnotherUserCenterActivity.class, new Intent().putExtra("user", anchor));
		assertEquals("小美", text(a.findViewById(android.R.id.content), R.id.tv_nick));
		awaitText(a, R.id.tv_fans_or_fous, "粉丝4  关注2");
		// videos, album, shop, fans, follows of user 1 in the seed
		int[] rows = {5, 2, 6, 4, 2};
		// Clicking tab i must select pager page i, and then that fragment's list is awaited for
		// its seeded count; for example, tab 4 (fans) shows 4 rows.
		int[] tabs = {R.id.navigation_bar_1, R.id.navigation_bar_2, R.id.navigation_bar_3, R.id.navigation_bar_4, R.id.navigation_bar_5};
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// A verified anchor gets five pages; user 5 in profileByUid gets four.
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			waitRows(((TabAdapter) pager.getAdapter()).getItem(i).getView(), rows[i]);
		}
	}

	/** J45: a failed next page of an anchor's videos is asked again; her shop, empty at first, shows what a refresh finds. */
	@Test
	public void anotherUsersVideosAfterAFailedPageAndShopAfterAnEmptyOne() throws Exception {
		// The 20 added videos join the seed's 5 for user 1: the first page shows 20, which leaves
		// 5 for the next page.
		Backend.addVideos(server, "1", "q", "春装 ", 1700000000, 20);
		// An empty product list overrides the seeded shop, so the shop first shows NoDataAdapter;
		// removing the entry later brings back the seed's 6 products.
		server.store().hostedProducts.put("1", new ArrayList<String>());
		User anchor = new User();
		anchor.setUid("1");
		anchor.setVerified_anchor("1");
		AnotherUserCenterActivity a = start(AnotherUserCenterActivity.class, new Intent().putExtra("user", anchor));
		TabAdapter tabs = (TabAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter();
		View videos = tabs.getItem(0).getView();
		waitRows(videos, 20);
		// With the API switched off, the next-page load fails with the network toast; once it is
		// back on, the same page is asked for again and adds the remaining 5.
		Backend.api(server, false);
		startLoading(videos.findViewById(R.id.refresh_header_gridview));
		awaitToast(a.getString(R.string.not_active_network));
		Backend.api(server, true);
		startLoading(videos.findViewById(R.id.refresh_header_gridview));
		waitRows(videos, 25);

		a.findViewById(R.id.navigation_bar_3).performClick();
		// The shop is pager item 2; clicking its tab first makes its fragment build a view.
		final com.ellaro.fragment.OthersShopFragment shop = (com.ellaro.fragment.OthersShopFragment) tabs.getItem(2);
		await(new Callable<Boolean>() {
			public Boolean call() {
				layout();
				// The shop counts as empty once its recycler's adapter is NoDataAdapter rather
				// than a product adapter.
				return shop.getView() != null && ((RecyclerView) find(shop.getView(), RecyclerView.class)).getAdapter() instanceof com.ellaro.recycleradapter.NoDataAdapter;
			}
		});
		server.store().hostedProducts.remove("1");
		// onRefresh asks the server again and now finds the seeded products.
		shop.onRefresh();
		waitRows(shop.getView(), 6);
	}

	/** J45 by uid (comment avatars open it so): the header and tabs come from the loaded user; a viewer has no shop tab. */
	@Test
	public void profileByUid() throws Exception {
		// Opened by uid, the nick and counts arrive from the server, so the test waits for them;
		// user 3 gets five tabs.
		AnotherUserCenterActivity a = start(AnotherUserCenterActivity.class, new Intent().putExtra("uid", "3"));
		awaitText(a, R.id.tv_nick, "安娜");
		assertEquals(5, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		a = start(AnotherUserCenterActivity.class, new Intent().putExtra("uid", "5"));
		awaitText(a, R.id.tv_fans_or_fous, "粉丝0  关注1");
		assertEquals("穷学生", text(a.findViewById(android.R.id.content), R.id.tv_nick));
		// User 5's profile has one tab fewer than the anchors'.
		assertEquals(4, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	/** J44: my fans and follows from my header; a row opens that user, and myself in a list opens my own centre. */
	@Test
	public void fansAndFollows() throws Exception {
		MyUserCenterActivity me = start(MyUserCenterActivity.class, new Intent());
		awaitText(me, R.id.tv_fans, "1");
		// The fans click is only recorded as an intent, kept for a later start; the follows click
		// is started at once through next.
		click(me, R.id.ll_fans);
		Intent fans = started(UserFocusOrFansListActivity.class);
		click(me, R.id.ll_fous);
		UserFocusOrFansListActivity follows = next(UserFocusOrFansListActivity.class);
		// User 4 follows three users in the seed; tapping row 0 opens user 3, passed as a User
		// extra.
		ListView list = waitRows(follows.findViewById(R.id.fl_content), 3);
		tapRow(list, 0);
		assertEquals("3", ((User) started(AnotherUserCenterActivity.class).getSerializableExtra("user")).getUid());
		// The saved fans intent opens a list with a single fan.
		UserFocusOrFansListActivity mine = start(UserFocusOrFansListActivity.class, fans);
		tapRow(waitRows(mine.findViewById(R.id.fl_content), 1), 0);
		assertEquals("小美", ((User) started(AnotherUserCenterActivity.class).getSerializableExtra("user")).getNick());
		UserFocusOrFansListActivity hers = start(UserFocusOrFansListActivity.class, new Intent().putExtra("uid", "1"));
		// User 1 has four fans; row 3 is user 4, the signed-in user, so the tap opens
		// MyUserCenterActivity instead of another user's centre.
		tapRow(waitRows(hers.findViewById(R.id.fl_content), 4), 3);
		started(MyUserCenterActivity.class);
	}

	/** J24: follow from a profile, then unfollow after the confirmation. */
	@Test
	public void followAndUnfollow() throws Exception {
		AnotherUserCenterActivity2 a = start(AnotherUserCenterActivity2.class, new Intent().putExtra("uid", "5"));
		awaitText(a, R.id.tv_nick, "穷学生");
		assertEquals("加关注", text(a.findViewById(android.R.id.content), R.id.tv_fous_flag));
		// The follow button sends the follow, and both the label and the server's follows("4",
		// "5") change.
		click(a, R.id.with_fous_bt);
		awaitText(a, R.id.tv_fous_flag, "已关注");
		assertTrue(server.store().follows("4", "5"));
		// Clicking the label of a followed user only opens a confirmation dialog, so the server
		// still holds the follow until confirm is clicked.
		click(a, R.id.tv_fous_flag);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(server.store().follows("4", "5"));
		confirm.findViewById(R.id.confirm).performClick();
		awaitText(a, R.id.tv_fous_flag, "关注");
		assertFalse(server.store().follows("4", "5"));
	}

	/** A photo of a profile's album is shown large; a tap closes it. */
	@Test
	public void enlargeAlbumPhoto() throws Exception {
		User u = new User();
		u.setUid("2");
		AnotherUserCenterActivity a = start(AnotherUserCenterActivity.class, new Intent().putExtra("user", u));
		a.findViewById(R.id.navigation_bar_2).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// The album is pager item 1, with two photos for user 2.
		AdapterView<?> grid = find(waitRows(((TabAdapter) pager.getAdapter()).getItem(1).getView(), 2));
		// Lays out the grid so that getChildAt(0) exists.
		layout();
		grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof ShowBigAvatarDialog && big.isShowing());
		((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Clicking the dialog's content view closes the dialog.
		assertFalse(big.isShowing());
	}

	/** J30: the form's messages, both ID photos uploaded, the application stored; then the type list. */
	@Test
	public void applyForVerification() throws Exception {
		final VerifiedAnchorActivity v = start(VerifiedAnchorActivity.class, new Intent());
		// The form starts in the not-yet-checked state, which shows its fields.
		awaitText(v, R.id.tv_verified_info, v.getString(R.string.str_identity_info_no_check));
		String[][] steps = {{"", "", v.getString(R.string.agree_identity_protocol)}, {" ", "", "真实姓名不能为空!"},
				{"王小观王小观王小观王小观王小观王小观王小观", "", "姓名长度不超过40个字符"}, {"王小观", "", "身份证号不能为空!"},
				{"王小观", "440301199001011234", "请上传身份证正反面!"}};
		// Each step types the name and ID number, submits, and waits for its toast. The first step
		// runs with the protocol box unchecked, and the box is checked after every step, so the
		// later steps test only the field checks: a blank name, an over-long name, a missing ID,
		// and missing photos.
		for (String[] s : steps) {
			type(v, R.id.et_name, s[0]);
			type(v, R.id.et_identity_card, s[1]);
			click(v, R.id.tv_submit);
			awaitToast(s[2]);
			((CheckBox) v.findViewById(R.id.cb_protocol)).setChecked(true);
		}
		// One ID photo still gives the missing-photos message; only with both does the submit
		// reach the server and finish the form.
		pickPhoto(v, v.findViewById(R.id.iv_front));
		click(v, R.id.tv_submit);
		awaitToast("请上传身份证正反面!");
		pickPhoto(v, v.findViewById(R.id.iv_verso));
		click(v, R.id.tv_submit);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return v.isFinishing();
			}
		});
		// The newest stored application holds the signed-in uid and the typed name and ID number.
		Store.VerifyRec r = server.store().verifications.get(server.store().verifications.size() - 1);
		assertEquals("4|王小观|440301199001011234", r.uid + "|" + r.name + "|" + r.id_card);
		// Both photos were uploaded under the server's files path, as two different files.
		assertTrue(r.front_url.startsWith(server.getBase() + "/files/") && r.back_url.startsWith(server.getBase() + "/files/"));
		assertFalse(r.front_url.equals(r.back_url));
		// After submitting, the user's verified_anchor in the store is "0", the in-review state
		// used by verificationStatus.
		assertEquals("0", server.store().user("4").verified_anchor);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare host activity opens the type list through the static actives call; next takes the
		// started AuthenticationTypeActivity.
		AuthenticationTypeActivity.actives(host, 7);
		AuthenticationTypeActivity types = next(AuthenticationTypeActivity.class);
		// The row count must equal the server's user types; tapping the first one returns
		// RESULT_OK with that type in the item extra.
		ListView list = (ListView) waitRows(types.getWindow().getDecorView(), server.store().userTypes.size());
		tapRow(list, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
		assertEquals(server.store().userTypes.get(0).type_name,
				((AuthenticationType) shadowOf(types).getResultIntent().getSerializableExtra("item")).type_name);
	}

	/** J30 status: in review (0), passed (1), refused (2) with re-apply showing the form again. */
	@Test
	public void verificationStatus() throws Exception {
		String[] msg = {"str_identity_info_checking", "str_identity_info_pass", "str_identity_info_no_pass"};
		for (int s = 0; s < 3; s++) {
			// Each state is written into the store before a fresh activity loads it; the expected
			// message is looked up by resource name through getIdentifier.
			server.store().user("4").verified_anchor = "" + s;
			VerifiedAnchorActivity v = start(VerifiedAnchorActivity.class, new Intent());
			awaitText(v, R.id.tv_verified_info, v.getString(v.getResources().getIdentifier(msg[s], "string", v.getPackageName())));
			assertEquals(View.GONE, v.findViewById(R.id.ll_content).getVisibility());
			View again = v.findViewById(R.id.btn_again_check);
			// Only the refused state shows the re-apply button, and clicking it shows the hidden
			// form again.
			assertEquals(s == 2, again.getVisibility() == View.VISIBLE);
			if (s == 2) {
				again.performClick();
				assertEquals(View.VISIBLE, v.findViewById(R.id.ll_content).getVisibility());
			}
		}
	}

	/** The verification form filled in full (protocol, name, ID number, both ID photos), not yet sent. */
	private static VerifiedAnchorActivity filledVerification() throws Exception {
		// Used by failures and withoutUserOrDetails, which both need a form ready to submit.
		VerifiedAnchorActivity v = start(VerifiedAnchorActivity.class, new Intent());
		awaitText(v, R.id.tv_verified_info, v.getString(R.string.str_identity_info_no_check));
		((CheckBox) v.findViewById(R.id.cb_protocol)).setChecked(true);
		type(v, R.id.et_name, "王小观");
		type(v, R.id.et_identity_card, "440301199001011234");
		pickPhoto(v, v.findViewById(R.id.iv_front));
		pickPhoto(v, v.findViewById(R.id.iv_verso));
		return v;
	}

	/** Failures: an unknown uid shows the server's message; ID photos that can't be uploaded keep the form open. */
	@Test
	public void failures() throws Exception {
		// Uid 99 is not in the store; any toast counts, since its text is the server's own
		// message.
		start(AnotherUserCenterActivity.class, new Intent().putExtra("uid", "99"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
			}
		});
		VerifiedAnchorActivity v = filledVerification();
		// With the server stopped, the photo upload fails with its own toast and the form stays
		// open.
		server.stop();
		click(v, R.id.tv_submit);
		awaitToast("图片上传失败");
		assertFalse(v.isFinishing());
	}

	/** Signed out, a profile shows its follow bar and the verification form is answered by the server; a follow after failed details still asks it. */
	@Test
	public void withoutUserOrDetails() throws Exception {
		// Clearing the controller's user makes the app side signed out, while the server keeps its
		// state.
		com.ellaro.Controller.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setUser(null);
		AnotherUserCenterActivity2 out = start(AnotherUserCenterActivity2.class, new Intent().putExtra("uid", "5"));
		assertEquals(View.VISIBLE, out.findViewById(R.id.ll_add_fous).getVisibility());
		VerifiedAnchorActivity v = filledVerification();
		// Without a user, the server refuses the application with the user-missing message, and
		// the form stays open.
		click(v, R.id.tv_submit);
		awaitToast("用户不存在");
		assertFalse(v.isFinishing());

		// signIn returns the User, which is handed back to the controller.
		com.ellaro.Controller.getInstance(v).setUser(Backend.signIn(server, "4"));
		// Resetting the toasts makes the counts below start from zero.
		org.robolectric.shadows.ShadowToast.reset();
		AnotherUserCenterActivity2 a = start(AnotherUserCenterActivity2.class, new Intent().putExtra("uid", "99"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				layout();
				return org.robolectric.shadows.ShadowToast.shownToastCount() == 3; // details, albums, videos
			}
		});
		click(a, R.id.tv_fous_flag); // its label: the button itself waits for the state
		await(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.shownToastCount() == 4;
			}
		});
		// The fourth toast is the server's answer to the follow, which shows the follow was still
		// sent although the details failed.
		assertEquals("用户不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** A profile without videos says so; a refresh that finds a full page shows it, and an empty next page keeps it. */
	@Test
	public void profileVideosAfterEmptyPages() throws Exception {
		AnotherUserCenterActivity2 a = start(AnotherUserCenterActivity2.class, new Intent().putExtra("uid", "5"));
		final com.lee.pullrefresh.ui.PullToRefreshBase<?> pull = (com.lee.pullrefresh.ui.PullToRefreshBase<?>) a.findViewById(R.id.refresh_header_gridview);
		final AdapterView<?> grid = (AdapterView<?>) pull.getRefreshableView();
		awaitCells(grid, 3 * 2 + 1); // three headers of two cells, and the no-data cell
		// Cell 6, the no-data cell after the six header cells, has no item.
		assertEquals(null, grid.getAdapter().getItem(6));
		Backend.addVideos(server, "5", "p", "穿搭 ", 1700000000, 20);
		// After 20 videos are added, a pull refresh replaces the no-data cell with 20 video cells
		// after the 6 header cells.
		pull.doPullRefreshing(true, 0);
		awaitCells(grid, 6 + 20);
		startLoading(pull); // the second page, which is empty
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pull.getChildAt(2).getVisibility() == View.GONE; // its footer, hidden once the page is in
			}
		});
		// The empty second page changes nothing: the grid still has 26 cells, and the last is a
		// User.
		assertEquals(6 + 20, grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getItem(25) instanceof User);
	}

	/** Loads the next page as the pull widget does at a list's end: footer shown, then its listener asked. */
	private static void startLoading(View pull) throws Exception {
		// The method is looked up on PullToRefreshBase itself, so the call works for any subclass
		// instance passed in; setAccessible opens the private method.
		java.lang.reflect.Method load = com.lee.pullrefresh.ui.PullToRefreshBase.class.getDeclaredMethod("startLoading");
		load.setAccessible(true);
		load.invoke(pull);
	}

	/**
	 * Counts the grid adapter's cells, headers included, unlike rows, which unwraps header
	 * wrappers.
	 */
	private static void awaitCells(final AdapterView<?> grid, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				layout();
				return grid.getAdapter() != null && grid.getAdapter().getCount() == n;
			}
		});
	}

	/** The lists written earlier open a profile: recommended anchors, a banner, the ranking, comment avatars (by uid). */
	@Test
	public void listsOpenProfiles() throws Exception {
		RecommendFousActivity rec = start(RecommendFousActivity.class, new Intent());
		ListView anchors = waitRows(rec.findViewById(R.id.listview), 3);
		// getView builds a fresh row, and clicking it opens user 1 with a User extra.
		anchors.getAdapter().getView(0, null, anchors).performClick();
		assertEquals("1", ((User) started(AnotherUserCenterActivity.class).getSerializableExtra("user")).getUid());

		// A banner item parsed from JSON with ad_type 2 opens the profile of its uid when its
		// image is clicked.
		User ad = new com.google.gson.Gson().fromJson("{\"uid\":\"3\",\"ad_type\":\"2\"}", User.class);
		AutoViewPager<User> banner = new AutoViewPager<User>(rec);
		((ViewGroup) rec.findViewById(android.R.id.content)).addView(banner);
		java.util.List<User> ads = new ArrayList<User>();
		ads.add(ad);
		banner.bindData(ads);
		// Lays out the banner so that its ImageView exists to be clicked.
		layout();
		find(banner, android.widget.ImageView.class).performClick();
		assertEquals("3", ((User) started(AnotherUserCenterActivity.class).getSerializableExtra("user")).getUid());
		banner.stopAutoScroll();

		RankActivity rank = start(RankActivity.class, new Intent());
		final RecyclerView rv = (RecyclerView) find(rank.findViewById(android.R.id.content), RecyclerView.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
			}
		});
		layout();
		// The top-ranked icon opens user 1.
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rank_top_first_icon).performClick();
		assertEquals("1", ((User) started(AnotherUserCenterActivity.class).getSerializableExtra("user")).getUid());

		CommentAdapter comments = new CommentAdapter(rec, Request.getInstance(rec));
		Comment c = new com.google.gson.Gson().fromJson("{\"uid\":\"2\",\"nick\":\"琳达\",\"content\":\"好看\",\"add_time\":\"1700000000\"}", Comment.class);
		ArrayList<Comment> all = new ArrayList<Comment>();
		all.add(c);
		// changeData receives an empty first list and the one comment; the last position is used,
		// which skips any rows placed before the comments.
		comments.changeData(new ArrayList<Comment>(), all);
		View row = comments.getView(comments.getCount() - 1, null, anchors);
		row.findViewById(R.id.headImg).performClick();
		// A comment avatar passes the uid as a string extra rather than a User.
		assertEquals("2", started(AnotherUserCenterActivity.class).getStringExtra("uid"));
	}

	private static void awaitText(final Activity a, final int id, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				layout();
				// Reads the text of the view with the given id under the content view, after a
				// layout so answers are shown.
				return text.equals(text(a.findViewById(android.R.id.content), id));
			}
		});
	}

	/** Lets the looper's clock run, so that lists lay out their rows. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void tapRow(ListView list, int row) {
		layout();
		// Header rows come first in a ListView's positions, so data row 0 is at
		// getHeaderViewsCount; the click goes through performItemClick with a freshly built row.
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
	}

	/** The first list (or recycler) under root once it holds n items. */
	private static <T extends View> T waitRows(final View root, final int n) throws Exception {
		try {
			await(new Callable<Boolean>() {
				public Boolean call() {
					layout();
					return rows(find(root, null)) == n;
				}
			});
		} catch (AssertionError e) {
			// Replaces await's timeout error with one naming the count seen, for example "rows 2
			// not 3"; -1 means no adapter yet.
			throw new AssertionError("rows " + rows(find(root, null)) + " not " + n);
		}
		layout();
		// The cast is unchecked, so the caller's declared type decides which view class it
		// expects.
		@SuppressWarnings("unchecked")
		T t = (T) find(root, null);
		return t;
	}

	private static int rows(View v) {
		if (v instanceof RecyclerView) {
			// A recycler without an adapter counts as -1, so a wait for 0 rows does not pass
			// before the adapter is set.
			return ((RecyclerView) v).getAdapter() == null ? -1 : ((RecyclerView) v).getAdapter().getItemCount();
		}
		Adapter a = ((AdapterView<?>) v).getAdapter();
		// Unwrapping a header wrapper makes the count cover data rows only.
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return a == null ? -1 : a.getCount();
	}

	private static AdapterView<?> find(View root) {
		return (AdapterView<?>) find(root, AdapterView.class);
	}

	/** The first view under root of type (any list or recycler when null). */
	private static View find(View root, Class<?> type) {
		// With type null, any AdapterView or RecyclerView matches; otherwise isInstance decides.
		// The search is depth-first in child order, and the root is checked before its children.
		if (type == null ? root instanceof AdapterView || root instanceof RecyclerView : type.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = find(((ViewGroup) root).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
