/*
 * Lists the comments on one story and lets the user post a comment or reply to one. active puts
 * the story id into the intent, and onCreate reads it back before building the views. The list is
 * paged 20 at a time. A pull-down reloads page 0, and a pull-up fetches the next page only if the
 * last page came back full. Tapping a row or a comment's text caches that comment in the comment
 * box, so the next submit is sent as a reply to it. A successful post clears the box and reloads
 * the list from page 0.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.CommentAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.CommentResult;
import com.ellaro.http.rs.CommentResultList;
import com.ellaro.model.Comment;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.tools.UiUtil;
import com.ellaro.view.CommentLayout;
import com.ellaro.view.HideKeyboardLayout;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 评论页
 * 
 */
public class GoddessStoryCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Sent as the type argument of both the list request and the post request.
	 */
	private static final int NEWS_TYPE = 6;
	/**
	 * The extra key written by active and read back in onCreate.
	 */
	private static final String NEWS_ID = "newsID";

	/**
	 * pageIndex is the zero-based page to request. offset is the page size sent with each request,
	 * and also the count hasMoreData compares against.
	 */
	private int pageIndex = 0, offset = 20;

	private Context mContext;
	private CommentLayout mCommentLayout;
	private RefreshableListView mListView;
	private HideKeyboardLayout mHideHeyboardLayout;
	/**
	 * Holds only the most recently received page, not the whole list, so hasMoreData judges by the
	 * last page alone.
	 */
	protected ArrayList<Comment> mComments;
	private CommentAdapter mCommentAdapter;
	/**
	 * The comment last picked for a reply, taken from a row tap or a text tap.
	 */
	protected Comment comment;
	private String mNewsId;
	private ImageView mIvBack;
	private TextView mNoTv;

	public static void active(Context context, String newsId) {
		Intent intent = new Intent(context, GoddessStoryCommentActivity.class);
		intent.putExtra(NEWS_ID, newsId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_story_comment);
		mContext = GoddessStoryCommentActivity.this;
		// Null if the activity was started without the extra; it is then passed on as is to the
		// requests.
		mNewsId = getIntent().getStringExtra(NEWS_ID);
		initView();
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
		setBarTitle(getString(R.string.comment));

		mNoTv = (TextView) findViewById(R.id.tv_right_title);
		mNoTv.setVisibility(View.GONE);

		FrameLayout rootView = (FrameLayout) findViewById(R.id.content);
		mListView = new RefreshableListView(this);
		// Clears the content frame and puts the list in it, wrapped in a HideKeyboardLayout,
		// instead of whatever the layout declared there.
		rootView.removeAllViews();
		mHideHeyboardLayout = new HideKeyboardLayout(this) {
			@Override
			public void reset() {
				super.reset();
				if (mCommentLayout != null) {
				}
			}
		};
		mHideHeyboardLayout.addView(mListView);
		rootView.addView(mHideHeyboardLayout);
		mListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.item_color)));
		// A 0.5dp divider in item_color, converted to pixels for this screen.
		mListView.getRefreshableView().setDividerHeight(AndroidUtils.dip2px(mContext, 0.5f));
		mListView.setup();
		mCommentAdapter = new CommentAdapter(mContext, mRequest);
		mListView.setAdapter(mCommentAdapter);
		mListView.setOnItemClickListener(this);

		mCommentLayout = (CommentLayout) findViewById(R.id.comment);
		// The comment layout's click listener is the submit handler, so its confirm action posts
		// the text.
		mCommentLayout.setOnClickListener(mCommentConfirmClickListener);
		mCommentAdapter.setOnCommentTextClick(mCommentTextClick);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from the first page, and the callback then replaces
				// the list instead of appending.
				pageIndex = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, if the last page returned 20 comments, page 1 is requested next. If
				// it returned 13, no request is sent, the footer is closed and a no-more-data
				// toast is shown.
				boolean hasMore = hasMoreData();
				if (hasMore) {
					pageIndex++;
					initData();
				} else {
					loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
				}
				mListView.setHasMoreData(hasMore);
			}
		});
		// Opens the list header. No load is started elsewhere in this class.
		mListView.openHeader();
	}

	/**
	 * 加载网络数据
	 */
	private void initData() {
		// Requests page pageIndex of size offset for this story, with a fixed final argument of
		// "0".
		mRequest.getCommentList(pageIndex, offset, String.valueOf(NEWS_TYPE), mNewsId, "0", mCommentCallback);
	}

	/**
	 * 加载评论列表数据
	 */
	private ResultCallback<CommentResultList> mCommentCallback = new ResultCallback<CommentResultList>() {

		@Override
		public void onCallback(CommentResultList result) {
			// Called first, so the loading footer closes whatever the outcome.
			loadFinished();
			if (result.isSuccess()) {
				mComments = (ArrayList<Comment>) result.getResult_data();
				// Page 0 either shows the empty state or replaces the adapter's data. Later pages
				// are appended to it.
				if (pageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						mCommentAdapter.changeData(null, mComments);
					}
				} else {
					mCommentAdapter.addData(null, mComments);
				}
			} else if (result.isNetworkErr()) {
			} else {
				// Network errors get no toast. Other failures show the server's message.
				ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first. The back arrow then closes this screen.
		super.onClick(v);
		if (v == mIvBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selects the comment box before the tapped row's comment is cached and its reply hint
		// set.
		mCommentLayout.select();
		CommentAdapter.Data data = mCommentAdapter.getItem(position);
		// A row whose data is not a comment leaves the box selected with no reply target set here.
		comment = (Comment) data.data;
		if (comment != null) {
			mCommentLayout.cacheComment(comment);
			// The hint shows the reply target as "回复@nick:".
			mCommentLayout.setHint("回复@" + comment.getNick() + ":");
		}
	}

	/**
	 * 末尾显示加载完成的布局
	 */
	private void loadFinished() {
		mListView.loadFinished();
	}

	/**
	 * 上一页返回的条数等于每页条数时认为还有更多数据
	 */
	private boolean hasMoreData() {
		// False before any page has loaded. For example, a last page of 20 gives true and a last
		// page of 19 gives false.
		return mComments != null && mComments.size() == offset;
	}

	/**
	 * 点击评论内容时回复该评论
	 */
	private View.OnClickListener mCommentTextClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCommentLayout.select();
			// The comment comes from the tapped view's tag stored under R.id.content. A missing
			// tag gives null, and no reply is set up.
			comment = (Comment) UiUtil.getViewTagValue(v, R.id.content);
			if (comment != null) {
				mCommentLayout.cacheComment(comment);
				mCommentLayout.setHint("回复@" + comment.getNick() + ":");
			}
		}
	};

	/**
	 * 提交评论，有缓存的评论时作为回复提交
	 */
	private View.OnClickListener mCommentConfirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A cached comment turns this post into a reply to it; with none cached, the post is a
			// top-level comment.
			Comment cacheComment = mCommentLayout.getCacheComment();
			AndroidUtils.hideKeyboard(v);
			// The button stays disabled until mAddCommentCallback runs and decides its state
			// again.
			mCommentLayout.setCommentBtnEnabled(false);
			if (cacheComment != null) {
				// A reply sends the cached comment's id as the parent. A top-level comment sends
				// "0" instead.
				mRequest.addComment(String.valueOf(NEWS_TYPE), mNewsId, mCommentLayout.getText().toString(), cacheComment.getComment_id(),
						mAddCommentCallback);
			} else {
				mRequest.addComment(String.valueOf(NEWS_TYPE), mNewsId, mCommentLayout.getText().toString(), "0", mAddCommentCallback);
			}
		}
	};

	/**
	 * 发表评论的回调
	 */
	private ResultCallback<CommentResult> mAddCommentCallback = new ResultCallback<CommentResult>() {

		@Override
		public void onCallback(CommentResult result) {
			if (result.isSuccess()) {
				// After a successful post the box is cleared and the list reloads from page 0, so
				// the new comment shows in the first page.
				mCommentLayout.clear();
				pageIndex = 0;
				initData();
			} else {
				ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
			}
			// As the text watcher does: off once a post cleared the box, on while a failed post's
			// text is still there to send again.
			mCommentLayout.setCommentBtnEnabled(!TextUtils.isEmpty(mCommentLayout.getText().toString().trim()));
		}
	};

}
