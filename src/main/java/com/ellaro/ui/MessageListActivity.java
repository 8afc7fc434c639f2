/*
 * Opened by actives with a type string, it reads the type from the intent, titles the bar and lets
 * the pull-to-refresh list drive loading. Each pull sets mPageIndex and calls loadMessages, whose
 * callback either replaces or appends the adapter's data and records mCount, the size of the last
 * page. mCount then decides whether the next pull-up may request another page.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.MyMessageAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.MessageResultList;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

/**
 * The messages of one type (1 invitations, 2 follow notices, 9 system), in MyMessageAdapter's
 * message-list mode, newest first: a pull-down reloads page 0, a pull-up appends the next page
 * while the last one came back full.
 */
public class MessageListActivity extends BaseActivity {

	private static final String EXTRA_MSG_TYPE = "msgType";
	/**
	 * Page size sent with every request; a page of exactly this many rows means more may follow.
	 */
	private static final int OFFSET = 20;

	private RefreshableListView mListView;
	private MyMessageAdapter mAdapter;
	private String mMsgType;
	private int mPageIndex;
	/**
	 * Rows in the most recent successful page; 0 before any load and after an empty page.
	 */
	private int mCount;

	public static void actives(Context context, String msgType) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.putExtra(EXTRA_MSG_TYPE, msgType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		setBackClick();
		mMsgType = getIntent().getStringExtra(EXTRA_MSG_TYPE);
		// The titles MyMessageAdapter gives the types.
		int type = StringUtils.toInt(mMsgType);
		// Any other type leaves the bar title unset.
		if (type == 1) {
			setBarTitle("邀请消息");
		} else if (type == 2) {
			setBarTitle("关注通知");
		} else if (type == 9) {
			setBarTitle("系统消息");
		}
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		mListView = (RefreshableListView) findViewById(R.id.listview);
		mAdapter = new MyMessageAdapter();
		// Before any row is made, as the adapter requires.
		mAdapter.isMessageList(true);
		mListView.setAdapter(mAdapter);
		mListView.setup();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex = 0;
				loadMessages();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: a full page of 20 rows lets page 1 be requested; 7 rows means the end
				// was reached, so the pull finishes at once with a toast.
				if (mCount == OFFSET) {
					mPageIndex++;
					loadMessages();
				} else {
					mListView.loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
				}
			}
		});
		mListView.openHeader();
	}

	private void loadMessages() {
		mRequest.loadMessageList(mMsgType, mPageIndex, OFFSET, new ResultCallback<MessageResultList>() {
			@Override
			public void onCallback(MessageResultList result) {
				// The pull ends on success and failure alike, so the list leaves its loading
				// state.
				mListView.loadFinished();
				if (result.isSuccess()) {
					// An empty result counts as 0 rows, which also stops later pull-ups.
					mCount = result.isEmpty() ? 0 : result.getResult_data().size();
					if (mPageIndex == 0) {
						// Page 0 replaces all rows, so a pull-down drops anything loaded before.
						mAdapter.changeData(result.getResult_data());
						if (result.isEmpty()) {
							mListView.noData();
						}
					} else if (mCount > 0) {
						// An empty later page adds nothing, and its mCount of 0 ends paging.
						mAdapter.addData(result.getResult_data());
					}
				} else {
					// The next pull-up asks for the same page again.
					if (mPageIndex > 0) {
						// Example: page 2 fails, mPageIndex goes back to 1 and mCount stays 20, so
						// the next pull-up asks for page 2 again.
						mPageIndex--;
					}
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}
}
