/*
 * Shows one user's albums in a three-column pull-to-refresh grid that loads pages from the server.
 * The uid comes from the fragment arguments, and pageIndex picks the page while offset sets its
 * size. A pull-down resets to page 0 and replaces the adapter, showing a single-column no-data
 * adapter when the result is empty. A pull-up asks for the next page only when the last response
 * looked full, and its results are appended.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.GoddessAlbumAdapter;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AlbumListResult;
import com.ellaro.model.AlbumInfo;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.GridViewWithHeaderAndFooter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

public class AlbumFragment extends BaseFragment {

	private GoddessAlbumAdapter mAdapter;
	private View mRootView;

	private PullToRefreshHeadeAndFooterGridView mRefreshHeadeAndFooterGridView;
	private GridViewWithHeaderAndFooter mHeaderAndFooterGridView;
	/**
	 * Zero-based page number; reset on pull-down and increased by one per pull-up that loads more.
	 */
	private int pageIndex;
	/**
	 * Page size sent with each request.
	 */
	private int offset = 20;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated once and reused; on each call it is detached from any previous
		// parent before being returned.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_live_video, null);
			initView(mRootView);
		}
		if (null != mRootView.getParent()) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView(View view) {
		mRefreshHeadeAndFooterGridView = (PullToRefreshHeadeAndFooterGridView) view.findViewById(R.id.refresh_header_gridview);
		mRefreshHeadeAndFooterGridView.setScrollLoadEnabled(true);
		mHeaderAndFooterGridView = mRefreshHeadeAndFooterGridView.getRefreshableView();
		mHeaderAndFooterGridView.setNumColumns(3);
		mHeaderAndFooterGridView.setVerticalSpacing(AndroidUtils.dip2px(mContext, 5));
		mHeaderAndFooterGridView.setHorizontalSpacing(AndroidUtils.dip2px(mContext, 5));
		mHeaderAndFooterGridView.setSelector(R.color.transparent);
		mHeaderAndFooterGridView.setCacheColorHint(0);
		mAdapter = new GoddessAlbumAdapter(mContext, false);
		mRefreshHeadeAndFooterGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				pageIndex = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// The decision rests on the size of the last response, not on a fresh query.
				boolean hasMoreData = hasMoreData();
				if (hasMoreData) {
					pageIndex ++;
					initData();
				} else {
					// With nothing to load, the pull-up is ended at once and a no-more-data toast
					// is shown.
					loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
				}
				mRefreshHeadeAndFooterGridView.setHasMoreData(hasMoreData);
			}
		});
		mRefreshHeadeAndFooterGridView.doPullRefreshing(true, 200);
	}

	@Override
	protected void lazyload() {
	}

	protected ArrayList<User> cloudVideos;
	/**
	 * Size of the most recent non-null response list; a null list leaves the previous value in
	 * place.
	 */
	protected int mAlbumCount;

	private void initData() {
		// The fragment needs arguments holding a "uid" string; without arguments getArguments()
		// returns null here.
		String uid = getArguments().getString("uid");
		mRequest.loadAlbumList(uid, pageIndex, offset, new ResultCallback<AlbumListResult>() {

			@Override
			public void onCallback(AlbumListResult result) {
				loadFinished();
				if (result.isSuccess()) {
					ArrayList<AlbumInfo> albums = result.getResult_data();
					if(albums != null) {
						mAlbumCount = albums.size();
					}
					// Page 0 swaps the adapter and column count, and later pages append to the
					// existing album adapter.
					if (pageIndex == 0) {
						if (result.isEmpty()) {
							// A single column lets the no-data adapter span the grid width.
							mHeaderAndFooterGridView.setNumColumns(1);
							mHeaderAndFooterGridView.setAdapter(new NoDataAdapter(mContext, 0));
						} else {
							mHeaderAndFooterGridView.setNumColumns(3);
							mAdapter.setData(albums);
							mHeaderAndFooterGridView.setAdapter(mAdapter);
						}
					} else {
						mAdapter.addData(albums);
					}
				} else if (result.isNetworkErr()) {
					ToastUtil.showToast(mContext, mContext.getString(R.string.not_active_network), Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void loadFinished() {
		mRefreshHeadeAndFooterGridView.onPullDownRefreshComplete();
		mRefreshHeadeAndFooterGridView.onPullUpRefreshComplete();
	}

	private boolean hasMoreData() {
		// Integer division makes this true only for 20 or 21 albums: 20 / 2 = 10 and 21 / 2 = 10,
		// but 19 / 2 = 9.
		return mAlbumCount / 2 == 10 ;
	}
}
