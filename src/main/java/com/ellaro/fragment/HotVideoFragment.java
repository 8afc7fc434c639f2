/*
 * Shows a recycler list of recommended entries followed by dynamics, loaded page by page through
 * RefreshLayout's refresh and load-more callbacks. A refresh resets both page indices and requests
 * the recommended list. While recommended pages come back full, load-more keeps paging them. The
 * first short or empty page hands off to getDynamicList, which puts that last recommended page in
 * front of the dynamics page. lazyload triggers the first refresh once, after the view is prepared
 * and visible.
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
import com.ellaro.http.rs.AdResultList;
import com.ellaro.http.rs.VideoResultList;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.DynamicsAdapter;
import com.ellaro.recycleradapter.MyLinearLayoutManager;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;

/**
 * 首页热播
 */
public class HotVideoFragment extends BaseFragment implements RefreshLayout.RefreshListener {
	private RefreshLayout refreshLayout;
	private RecyclerView mRecyclerView;
	private int mRemmendVideoPageIndex = 0;
	private int pageIndex = 0;
	private int offset = 12;
	private DynamicsAdapter mAdapter = null;
	protected ArrayList<User> dynamics = null;
	protected ArrayList<User> remmendVideos = new ArrayList<User>();
	/**
	 * Size of the last recommended page. When it equals offset, more pages may follow. onloading
	 * zeroes it once paging moves on to dynamics.
	 */
	protected int mRemmendVideoCount;
	/**
	 * Size of the last dynamics page, read by hasMoreData.
	 */
	protected int mCount;
	private boolean isPrepared;
	/**
	 * Set once by lazyload, so the automatic first refresh happens only one time.
	 */
	private boolean mHasLoadedOnce;
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated once and reused, and detached from any earlier parent before it is returned
		// again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.recyclerview_refresh, null);
			initView(mRootView);
		}

		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}
		isPrepared = true;
		// isPrepared is set just before this call, so lazyload's check can pass here when the
		// fragment is already visible.
		lazyload();
		return mRootView;
	}

	private void initView(View view) {
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshlayout);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(
				mActivity, LinearLayoutManager.VERTICAL, false));
		refreshLayout.setOnRefreshListener(this);
		mAdapter = new DynamicsAdapter();
		mRecyclerView.setAdapter(mAdapter);
	}

	private void initData() {
		// The recommended list is requested under the key recommend_video, with the same page size
		// of 12 as the dynamics list.
		mRequest.loadAdList("recommend_video", mRemmendVideoPageIndex, offset, new ResultCallback<AdResultList>() {

			@Override
			public void onCallback(AdResultList result) {
				if (result.isSuccess()) {
					if (result.isEmpty()) {
						remmendVideos = new ArrayList<User>();
						mRemmendVideoCount = 0;
						getDynamicList();
					} else {
						remmendVideos = (ArrayList) result.getResult_data();
						mRemmendVideoCount = remmendVideos.size();
						// A short page is the last one, and getDynamicList shows it ahead of the
						// first dynamics page. A full page of 12 is shown now: recommended page 0
						// builds a new adapter, and later pages append.
						if (!hasMoreRemmedVideoData()) {
							getDynamicList();
						}else{
							refreshLayout.endRefresh();
							refreshLayout.endLoading();
							if (mRemmendVideoPageIndex == 0) {
								mAdapter = new DynamicsAdapter(remmendVideos);
								mRecyclerView.setAdapter(mAdapter);
							}else{
								
								mAdapter.addData(remmendVideos);
							}
						}
						
					}
				} else {
					// The next pull-up asks for the same recommended page again.
					if (mRemmendVideoPageIndex > 0) {
						mRemmendVideoPageIndex--;
					}
					refreshLayout.endRefresh();
					refreshLayout.endLoading();
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});

	}

	private void getDynamicList() {
		mRequest.getDynamicList(pageIndex, offset, 5, 1, 1, new ResultCallback<VideoResultList>() {

			@Override
			public void onCallback(VideoResultList result) {
				// Both the refresh indicator and the loading indicator stop, whichever path led to
				// this request.
				refreshLayout.endRefresh();
				refreshLayout.endLoading();
				if (result.isSuccess()) {
					// The no-data adapter replaces the list only when this is dynamics page 0, it
					// came back empty, and the last recommended page was empty too.
					if (pageIndex == 0 && result.isEmpty()
							&& remmendVideos.isEmpty()) {
						mRecyclerView.setAdapter(new NoDataAdapter(mContext, R.string.no_more_data));
					} else {
						dynamics = (ArrayList) result.getResult_data();
						if (dynamics == null) {
							dynamics = new ArrayList<User>();
						}
						mCount = dynamics.size();
						// A non-zero recommended index means recommended pages were already shown.
						// So the last recommended page and the first dynamics page are appended,
						// and the index is reset so later dynamics pages take the plain append
						// branch.
						if (mRemmendVideoPageIndex != 0) {
							mRemmendVideoPageIndex = 0;
							dynamics.addAll(0, remmendVideos);
							mAdapter.addData(dynamics);
						} else {
							// With no earlier recommended pages, dynamics page 0 replaces the list
							// contents, with any recommended rows first; later pages append.
							if (pageIndex == 0) {
								if (!remmendVideos.isEmpty()) {
									dynamics.addAll(0, remmendVideos);
								}
								if (mAdapter == null) {
									mAdapter = new DynamicsAdapter(dynamics);
									mRecyclerView.setAdapter(mAdapter);
								} else {
									mAdapter.chageData(dynamics);
								}
							} else {
								mAdapter.addData(dynamics);
							}
						}
					}
				} else {
					// The next pull-up asks for the same dynamics page again.
					if (pageIndex > 0) {
						pageIndex--;
					}
					ToastUtil.showToast(mContext,
							result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	protected void lazyload() {
		// Returns unless the view is prepared, the fragment is visible and no first load has run
		// yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// The refresh opens only once refreshLayout is attached to a window. One listener is
		// added, and it removes itself, so the page refreshes on its first attach only.
		mHasLoadedOnce = true;
		refreshLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View v) {

			}

			@Override
			public void onViewAttachedToWindow(View v) {
				refreshLayout.removeOnAttachStateChangeListener(this);
				refreshLayout.openRefresh();
			}
		});

	}

	@Override
	public void onRefresh() {
		// A refresh starts again from the first recommended page and the first dynamics page.
		mRemmendVideoPageIndex = 0;
		pageIndex = 0;
		initData();
	}

	@Override
	public void onloading() {
		// For example, a recommended page of exactly 12 rows (equal to offset) fetches the next
		// recommended page, while 11 rows moves paging on to dynamics.
		boolean hasMoreRemmedVideoData = hasMoreRemmedVideoData();
		boolean hasMoreData = hasMoreData();
		if (hasMoreRemmedVideoData) {
			mRemmendVideoPageIndex++;
			initData();
		} else {
			// Zeroing the count keeps every later load-more on the dynamics path until the next
			// refresh reloads the recommended list.
			mRemmendVideoCount = 0;
			if (hasMoreData) {
				pageIndex++;
				getDynamicList();
			} else {
				// With nothing left to load, the loading indicator stops and no message is shown.
				refreshLayout.endLoading();
			}
		}
	}

	private boolean hasMoreRemmedVideoData() {
		return mRemmendVideoCount == offset;
	}

	private boolean hasMoreData() {
		return mCount == offset;
	}

}
