/*
 * Lists one user's cloud videos in a two-column pull-to-refresh grid, fetched from the server a
 * page at a time. Pull-down resets pageIndex to 0 and pull-up advances it; both call initData,
 * whose callback replaces the adapter data for page 0 and appends it otherwise. mVideoCount, taken
 * from the latest successful page, decides whether pull-up fetches again. A title-bar edit toggle,
 * shown only on the logged-in user's own list, switches an item visibility setting in the adapter,
 * and tapping a video opens PlayVideoActivity for it.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.AnotherUserCenterAdapter;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.CloudVideoResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.GridViewWithHeaderAndFooter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

public class CloudVideoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener{
	private static final String EXTRA_UID = "uid";
	private PullToRefreshHeadeAndFooterGridView mRefreshHeadeAndFooterGridView;
	private GridViewWithHeaderAndFooter mHeaderAndFooterGridView;
	private AnotherUserCenterAdapter mAdapter;
	private int offset = 20;
	private int pageIndex;
	protected ArrayList<User> cloudVideos;
	protected int mVideoCount;
	private String uid;
	private TextView mRightTitleTv;
	private boolean isChecked = true;

	public static void actives(Context context, String uid) {
		Intent intent = new Intent(context, CloudVideoActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_cloud_video);
		uid = getIntent().getStringExtra(EXTRA_UID);
		initView();
	}

	private void initView() {
		setBarTitle("视频列表");
		setBackClick();
		mRightTitleTv = (TextView) findViewById(R.id.tv_right_title);
		mRightTitleTv.setTextColor(getResources().getColor(R.color.theme_color));
		mRightTitleTv.setText("编辑");
		mRightTitleTv.setOnClickListener(this);
		User loginUser = Controller.getInstance(mContext).getUser();
		String loginUid = loginUser.getUid();
		// Plain string comparison of the uids; any difference hides the edit toggle.
		if (!uid.equals(loginUid)) {
			mRightTitleTv.setVisibility(View.GONE);
		}
		mRefreshHeadeAndFooterGridView = (PullToRefreshHeadeAndFooterGridView) findViewById(R.id.refresh_header_gridview);
		mRefreshHeadeAndFooterGridView.setScrollLoadEnabled(true);
		mHeaderAndFooterGridView = mRefreshHeadeAndFooterGridView
				.getRefreshableView();
		mHeaderAndFooterGridView.setNumColumns(2);
		mHeaderAndFooterGridView.setSelector(R.color.transparent);
		mHeaderAndFooterGridView.setCacheColorHint(0);
		mHeaderAndFooterGridView.setOnItemClickListener(this);
		mAdapter = new AnotherUserCenterAdapter(mContext, mRequest);
		mRefreshHeadeAndFooterGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						pageIndex = 0;
						initData();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						boolean hasMoreData = hasMoreData();
						if (hasMoreData) {
							pageIndex++;
							initData();
						} else {
							loadFinished();
							ToastUtil.showToast(mContext,
									R.string.no_more_data, Toast.LENGTH_SHORT);
						}
						// The flag reflects the page loaded before this pull, since the new
						// request has not answered yet.
						mRefreshHeadeAndFooterGridView
								.setHasMoreData(hasMoreData);
					}
				});
		// Starts a refresh from code; nothing else in onCreate asks for the first page.
		mRefreshHeadeAndFooterGridView.doPullRefreshing(true, 200);
	}

	private void initData() {
		mRequest.getCloudVideo(uid, pageIndex, offset,
				new ResultCallback<CloudVideoResultList>() {

					@Override
					public void onCallback(CloudVideoResultList result) {
						// Both indicators are closed for every result, success or not.
						loadFinished();
						// A failed page is asked for again on the next pull-up.
						if (!result.isSuccess() && pageIndex > 0) {
							pageIndex--;
						}
						if (result.isSuccess()) {
							ArrayList<User> cloudVideos = result
									.getResult_data();
							// A null list leaves mVideoCount at its previous value.
							if (cloudVideos != null) {
								mVideoCount = cloudVideos.size();
							}
							if (pageIndex == 0) {
								// An empty first page swaps in a one-column NoDataAdapter; a
								// non-empty one restores two columns and the video adapter.
								if (result.isEmpty()) {
									mHeaderAndFooterGridView.setNumColumns(1);
									mHeaderAndFooterGridView
											.setAdapter(new NoDataAdapter(
													mContext,0));
								} else {
									mHeaderAndFooterGridView.setNumColumns(2);
									mAdapter.changeData(cloudVideos);
									mHeaderAndFooterGridView
											.setAdapter(mAdapter);
								}
							} else {
								mAdapter.addData(cloudVideos);
							}

						} else if (result.isNetworkErr()) {
							ToastUtil
									.showToast(
											mContext,
											mContext.getString(R.string.not_active_network),
											Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showToast(mContext,
									result.getMsg(mContext),
									Toast.LENGTH_LONG);
						}
					}

				});
	}

	private void loadFinished() {
		mRefreshHeadeAndFooterGridView.onPullDownRefreshComplete();
		mRefreshHeadeAndFooterGridView.onPullUpRefreshComplete();
	}

	private boolean hasMoreData() {
		// Integer division makes this true only for counts of 20 or 21: 20/2 = 10 and 21/2 = 10,
		// but 19/2 = 9.
		return (mVideoCount / 2) == 10;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A zero count means mAdapter has nothing to open, e.g. a tap on the placeholder after an
		// empty first load.
		if (mAdapter.getCount() != 0) {
			User user = mAdapter.getItem(position);
			PlayVideoActivity.actives(mContext, user);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mRightTitleTv) {
			// isChecked true means not editing: the first tap shows the adapter's extra item views
			// and relabels the button, the next tap reverses both.
			if (isChecked) {
				isChecked = false;
				mAdapter.setVisibility(View.VISIBLE);
				mRightTitleTv.setText("完成");
			} else {
				isChecked = true;
				mAdapter.setVisibility(View.GONE);
				mRightTitleTv.setText("编辑");
			}
		}
	}
}
