/*
 * Tests the goddess section and story comments on top of VideoBase's start, next, waitText, find,
 * first and root helpers, with Backend switching the signed-in user and whether the API answers.
 * Flows start on the section's home page or on a story's comment page, tap rows with tapRow,
 * follow the activities each tap starts, and check both the views and the records in
 * server.store(). One test fills CommentAdapter directly to check its titled sections when views
 * are reused.
 */
package com.ellaro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaro.Backend;
import com.ellaro.R;
import com.ellaro.adapter.CommentAdapter;
import com.ellaro.http.Request;
import com.ellaro.model.Comment;
import com.ellaro.ui.CloudAlbumActivity;
import com.ellaro.ui.GoddessAlbumActivity;
import com.ellaro.ui.GoddessAlbumInfoActivity;
import com.ellaro.ui.GoddessCommingActivity;
import com.ellaro.ui.GoddessStoryCommentActivity;
import com.ellaro.ui.WebViewActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Store;

/** J17 the goddess section, J37 reply to a story comment. */
public class GoddessJobsTest extends VideoBase {

	/** Taps the row of list showing text, as a finger does (position counted with the headers). */
	static void tapRow(AbsListView list, String text) throws Exception {
		// row climbs from the matching view to the list's child. Its position counts header views,
		// so performItemClick passes the same index and id a real tap would.
		View row = row(waitText(list, text), list);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void j17GoddessSectionAlbumPhotoAndStories() throws Exception {
		// The follow is checked under user 5, so user 5 signs in.
		Backend.signIn(server, "5");
		Activity home = start(GoddessCommingActivity.class);
		AbsListView stories = first(home.findViewById(R.id.expandable_listview), ListView.class);
		tapRow(stories, "小美的成长故事");
		WebViewActivity page = next(home, WebViewActivity.class);
		assertEquals("主播故事", ((TextView) page.findViewById(R.id.tv_mid_title)).getText().toString());
		assertEquals(server.getBase() + "/page/news/n1",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		waitText(root(home), "更多").performClick();
		Activity album = next(home, GoddessAlbumActivity.class);
		final AbsListView grid = first(album.findViewById(R.id.gv_goddess_album), GridView.class);
		// The grid is tapped only after all five cells are laid out, so getChildAt(1) exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 5;
			}
		});
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Activity photo = next(album, GoddessAlbumInfoActivity.class);
		View root = root(photo);
		// Following changes the label, and the server records that user 5 now follows user 2.
		waitText(root, "+关注").performClick();
		waitText(root, "已关注");
		assertEquals(true, server.store().follows.get("5").contains("2"));
		// The like count goes from 6 to 7 once the server accepts the like.
		find(root, "赞6").performClick();
		waitText(root, "赞7");
		photo.findViewById(R.id.tv_photo).performClick();
		// The photo label opens the anchor's cloud album, carrying the uid 2.
		Intent albumOfAnchor = shadowOf(photo).getNextStartedActivity();
		assertEquals(CloudAlbumActivity.class.getName(), albumOfAnchor.getComponent().getClassName());
		assertEquals("2", albumOfAnchor.getStringExtra("uid"));
	}

	/** J17: the story page's 评论 opens the story's comments. */
	@Test
	public void j17AStorysPageOpensItsComments() throws Exception {
		Activity home = start(GoddessCommingActivity.class);
		tapRow(first(home.findViewById(R.id.expandable_listview), ListView.class), "小美的成长故事");
		WebViewActivity page = next(home, WebViewActivity.class);
		// The web page's comment button opens the comment list for the same story.
		waitText(root(page), "评论").performClick();
		Activity comments = next(page, GoddessStoryCommentActivity.class);
		waitText(first(comments.findViewById(R.id.content), ListView.class), "写得真好");
	}

	/** J37's comment list with hot comments: they show under 热门评论, the rest under 全部评论, in reused rows too. */
	@Test
	public void hotAndAllCommentsShowUnderTheirTitles() throws Exception {
		Activity page = start(GoddessStoryCommentActivity.class, "newsID", "n1");
		ListView list = first(page.findViewById(R.id.content), ListView.class);
		// Gson's fromJson parses leniently, so single-quoted JSON is accepted here.
		ArrayList<Comment> hot = new ArrayList<Comment>(), all = new ArrayList<Comment>();
		hot.add(new com.google.gson.Gson().fromJson("{'uid':'1','nick':'小美','content':'置顶','add_time':'1700000000'}", Comment.class));
		all.add(new com.google.gson.Gson().fromJson("{'uid':'2','nick':'琳达','content':'好看','add_time':'1700000000'}", Comment.class));
		CommentAdapter rows = new CommentAdapter(page, Request.getInstance(page));
		rows.changeData(hot, all);
		StringBuilder shown = new StringBuilder();
		View row = null;
		// Passing each returned row back as the convertView checks that the adapter swaps between
		// title rows (plain TextViews) and comment rows (with nickNameTv). The expected order is
		// title, hot comment, title, comment.
		for (int i = 0; i < rows.getCount(); i++) {
			row = rows.getView(i, row, list);
			shown.append(row instanceof TextView ? ((TextView) row).getText() : ((TextView) row.findViewById(R.id.nickNameTv)).getText()).append('|');
		}
		assertEquals("热门评论|小美|全部评论|琳达|", shown.toString());
	}

	/** J17 with the album's request failed (the header stays hidden): a story tapped opens that story. */
	@Test
	@SuppressWarnings("unchecked")
	public void withoutTheAlbumAStoryTappedOpensThatStory() throws Exception {
		// An entry the stand-in cannot write as JSON: it answers the album index with an error, and
		// the stories still load.
		((List<Object>) (List<?>) server.store().goddessPhotos).add(0, Double.NaN);
		// The album index fails, so its header stays hidden. The story row must still open story
		// n1.
		Activity home = start(GoddessCommingActivity.class);
		tapRow(first(home.findViewById(R.id.expandable_listview), ListView.class), "小美的成长故事");
		WebViewActivity page = next(home, WebViewActivity.class);
		assertEquals(server.getBase() + "/page/news/n1",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** J37: a comment that could not be sent keeps 发送 on to send it again; once sent, 发送 waits for new text. */
	@Test
	public void aCommentThatFailedCanBeSentAgain() throws Exception {
		Activity page = start(GoddessStoryCommentActivity.class, "newsID", "n1");
		AbsListView list = first(page.findViewById(R.id.content), ListView.class);
		waitText(list, "写得真好");
		View box = page.findViewById(R.id.comment);
		((EditText) find(box, "")).setText("再说一句");
		// With the API off the send fails. Afterwards 发送 stays enabled so the same text can be
		// sent again.
		Backend.api(server, false);
		find(box, "发送").performClick();
		waitToast(page.getString(R.string.not_active_network));
		assertTrue(find(box, "发送").isEnabled());
		Backend.api(server, true);
		find(box, "发送").performClick();
		waitText(list, "再说一句");
		// After a successful send the box is cleared, so 发送 turns off until new text is typed.
		assertFalse(find(box, "发送").isEnabled());
	}

	@Test
	public void j37ReplyToAStoryComment() throws Exception {
		Activity page = start(GoddessStoryCommentActivity.class, "newsID", "n1");
		AbsListView list = first(page.findViewById(R.id.content), ListView.class);
		tapRow(list, "写得真好");
		View box = page.findViewById(R.id.comment);
		EditText edit = (EditText) find(box, "");
		// Tapping the comment turns the input into a reply, and its hint names the comment's
		// author.
		assertEquals("回复@" + server.store().user("4").nick + ":", edit.getHint().toString());
		edit.setText("我也觉得");
		find(box, "发送").performClick();
		waitText(list, "我也觉得");
		Store.CommentRec c = server.store().comments.get(server.store().comments.size() - 1);
		// The stored reply has type 6, story n1, parent comment c4 and user 4.
		assertEquals("6 n1 c4 4", c.type + " " + c.top_id + " " + c.pid + " " + c.uid);
		// The input is emptied once the reply has been sent.
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void aCommentNotReplyingToAnyIsTopLevel() throws Exception {
		Activity page = start(GoddessStoryCommentActivity.class, "newsID", "n3");
		AbsListView list = first(page.findViewById(R.id.content), ListView.class);
		// Story n3 has no comments, so the empty-list text shows.
		waitText(root(page), "暂无");
		View box = page.findViewById(R.id.comment);
		((EditText) find(box, "")).setText("期待更多");
		find(box, "发送").performClick();
		waitText(list, "期待更多");
		Store.CommentRec c = server.store().comments.get(server.store().comments.size() - 1);
		// With no comment tapped, the parent id is 0, which makes the comment top level.
		assertEquals("6 n3 0", c.type + " " + c.top_id + " " + c.pid);
	}
}
