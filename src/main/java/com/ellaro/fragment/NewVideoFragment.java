/*
 * Shows a paged vertical list of dynamics loaded from mRequest.getDynamicList, twelve per page.
 * The root view is built once and reused each time onCreateView runs. lazyload opens the refresh
 * only when the view exists, the fragment is visible and no refresh has run yet. onRefresh
 * restarts at page 0 and onloading moves to the next page; both call initData, whose callback
 * installs a new adapter for page 0 or appends to the existing one. mCount keeps the size of the
 * last page and decides whether another page is requested.
 */
package com.ellaro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.VideoResultList;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.DynamicsAdapter;
import com.ellaro.recycleradapter.MyLinearLayoutManager;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;

/**
 * 新的视频
 */
public class NewVideoFragment extends BaseFragment implements RefreshLayout.RefreshListener{
	private View mRootView;
	/**
	 * Set in onCreateView before lazyload runs, so the visibility check can pass.
	 */
	private boolean isPrepared;
	/**
	 * Set in onRefresh, so once any refresh has started, lazyload no longer opens one.
	 */
	private boolean mHasLoadedOnce;

	private RefreshLayout refreshLayout;
	private RecyclerView mRecyclerView;

	private int pageIndex=0;
	/**
	 * Page size: sent as the request count and compared with mCount in hasMoreData.
	 */
	private int offset=12;
	private DynamicsAdapter mAdapter=null;

	protected ArrayList<User> remmendVideos = new ArrayList<User>();
	protected int mRemmendVideoCount;
	/**
	 * Size of the last non-null page; a response with null data leaves the previous value.
	 */
	protected int mCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mRootView==null){
			mRootView = inflater.inflate(R.layout.recyclerview_refresh,null);
			initView(mRootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent!=null) {
			parent.removeView(mRootView);
		}

		isPrepared=true;
		lazyload();
		return mRootView;
	}

	private void initView(View view) {
		refreshLayout=(RefreshLayout) view.findViewById(R.id.refreshlayout);
		mRecyclerView=(RecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
		refreshLayout.setOnRefreshListener(this);
	}


	private void initData() {
		mRequest.getDynamicList(pageIndex, offset, 1, 1, 0, new ResultCallback<VideoResultList>() {
			@Override
			public void onCallback(VideoResultList result) {
				// Both indicators are closed before the result is checked, so a failed request
				// does not leave them open.
				refreshLayout.endRefresh();
				refreshLayout.endLoading();
				if (result.isSuccess()) {
					ArrayList<User> dynamics = (ArrayList) result.getResult_data();
					if (dynamics != null) {
						mCount = dynamics.size();
					}
					// Page 0 replaces the adapter, so a refresh drops earlier pages. An empty
					// first page shows NoDataAdapter and leaves mAdapter unchanged.
					if (pageIndex==0) {
						if (result.isEmpty()) {
							mRecyclerView.setAdapter(
									new NoDataAdapter(mContext, R.string.no_more_data));
						} else {
							mAdapter=new DynamicsAdapter(dynamics);
							mRecyclerView.setAdapter(mAdapter);
						}
					}else{
						// Later pages append to the adapter created by the last non-empty page 0.
						mAdapter.addData(dynamics);
					}
				} else {
					// The next load-more asks for the same page again.
					if (pageIndex > 0) {
						pageIndex--;
					}
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}



	@Override
	protected void lazyload() {
		if (isPrepared && isVisible){
			if (!mHasLoadedOnce) {
				// This only asks the layout to refresh; the request itself starts in onRefresh.
				refreshLayout.openRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		mHasLoadedOnce=true;
		pageIndex=0;
		initData();
	}

	@Override
	public void onloading() {
		// With offset 12, a page of 12 items allows another request, and a page of 7 stops paging.
		// A last page of exactly 12 leads to one more request, which returns fewer items.
		boolean hasMoreData=hasMoreData();
		if (hasMoreData) {
			pageIndex++;
			initData();
		} else {
			// No request is sent, so the loading indicator is closed here.
			refreshLayout.endLoading();
		}
	}
	private boolean hasMoreData(){
		if (mCount==offset) {
			return true;
		}else{
			return false;
		}
	}

}
