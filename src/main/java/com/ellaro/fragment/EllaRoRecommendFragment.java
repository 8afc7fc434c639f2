/*
 * Loads a recommend page as a chain of three requests: a banner ad list, then a hot-live list,
 * then the list of video categories. Each request is started only from the previous one's success
 * callback. A pull-down refresh resets the category page and starts the chain. The refresh
 * indicator is ended by the last step or by whichever step fails, and a failing step shows the
 * server message as a toast. The first refresh is not started in onCreateView directly but through
 * lazyload, once the view is built, visible and attached to a window.
 */
package com.ellaro.fragment;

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
import com.ellaro.http.rs.LiveVideoCateResult;
import com.ellaro.http.rs.LiveVideoResultList;
import com.ellaro.model.LiveVideoCate;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.EllaRoRecommendAdapter;
import com.ellaro.recycleradapter.MyLinearLayoutManager;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EllaRoRecommendFragment extends BaseFragment implements RefreshLayout.RefreshListener{

	/**
	 * Kept across onCreateView calls, so the views and adapter are built once and reused when the
	 * fragment's view is created again.
	 */
	private View mRootView;
	private EllaRoRecommendAdapter mAdapter;
	private RefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	
	/**
	 * Set at the end of onCreateView; lazyload does nothing until this is true and the inherited
	 * isVisible flag is also true.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce; 	//判断是否已加载过
	
	/**
	 * Both are sent with the category request; offset is also the page size that hasMoreData
	 * compares against.
	 */
	private int pageIndex = 0, offset = 999;
	/**
	 * Replaced, not appended, by each successful category response.
	 */
	private List<LiveVideoCate> list = new ArrayList<LiveVideoCate>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.recyclerview_refresh, null);
			initView(mRootView);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}

		// Set before lazyload so that the call just below can pass its first check.
		isPrepared = true;

		lazyload();

		return mRootView;
	}
	
	private void initView(View view) {
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshlayout);
		// Pull-up loading is switched off here, so the refresh chain is the usual way data
		// arrives.
		refreshLayout.setLoadingEnable(false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
		refreshLayout.setOnRefreshListener(this);
		
		mAdapter = new EllaRoRecommendAdapter();
		recyclerView.setAdapter(mAdapter);
	}
	
	private static final String TYPE_BANNER_AD_POSITION_SIGN = "square_banner";	//轮播广告
	
	private void initData() {
		// Banner request for ad position "square_banner", page 0, at most 5 items.
		getAdList(TYPE_BANNER_AD_POSITION_SIGN, 0, 5);
	}
	
	// 请求轮播图广告
		private void getAdList(String sign, int pageIndex, int pageOffset) {
			mRequest.loadAdList(sign, pageIndex, pageOffset,
					new ResultCallback<AdResultList>() {
						@Override
						public void onCallback(AdResultList result) {
							if (result.isSuccess()) {
								// The result data is cast to a raw list and read as User objects.
								ArrayList<User> adList = (ArrayList) result.getResult_data();
								mAdapter.refreshBannerDatas(adList);
								// 热门直播
								getHotLiveList();
							} else {
								endRefresh();
								ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
							}
						}
					});
		}
		
		// 获取热门直播
		private void getHotLiveList() {
			mRequest.loadLiveList(4, 0, 6, 1, "", 0,
					new ResultCallback<LiveVideoResultList>() {
						@Override
						public void onCallback(LiveVideoResultList result) {
							if (result.isSuccess()) {

								ArrayList<User> lives = (ArrayList) result.getResult_data();

								// A null or empty list skips the flag loop and is passed to the
								// adapter unchanged.
								if (lives != null && lives.size() > 0) {
									for (User user : lives) {
										user.setLive(true);
									}
								}
								mAdapter.setHotLiveData(lives);
								// 获取视频分类列表
								getCateLiveVideo();
							} else {
								endRefresh();
								ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
							}
						}
					});
		}
		
		// 获取视频分类列表
		private void getCateLiveVideo() {
			// On a refresh pageIndex is 0; onloading raises it before calling here.
			mRequest.getAllCateVideoList(pageIndex, offset,
					new ResultCallback<LiveVideoCateResult>() {
						@Override
						public void onCallback(LiveVideoCateResult result) {
							// The refresh indicator is ended here, at the last step of the chain,
							// or by the step that failed.
							endRefresh();
							if (result.isSuccess()) {
								// hasMoreData reads the size of this list.
								list = result.getResult_data();
								mAdapter.setLiveVideoData(list);
							} else {
								ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
							}
						}
					});
		}
	
	@Override
	protected void lazyload() {
		if (isPrepared && isVisible) {
			// Keeps a second attach listener from being added when lazyload runs again after the
			// first load.
			if (!mHasLoadedOnce) {
				// openRefresh is deferred until the layout is attached to a window. One listener is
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
		}
	}
	
	// 判断是否有更多数据
		private boolean hasMoreData() {
			// With offset 999, a page of exactly 999 categories means another page may exist; 998
			// or fewer means the last page was reached.
			return list.size() == offset;
		}
		
		// 停止加载
		public void endRefresh() {
			// Both indicators are stopped, so this can be called whichever of them is running.
			refreshLayout.endRefresh();
			refreshLayout.endLoading();
		}
		
		@Override
		public void onRefresh() {
			// A refresh always restarts from the first category page.
			pageIndex = 0;
			initData();
		}

		@Override
		public void onloading() {
			// 判断是否有更多
			boolean hasMoreData = hasMoreData();
			if (hasMoreData) {
				// Advances one page and asks only for categories; banners and hot lives are not
				// loaded again.
				pageIndex++;
				getCateLiveVideo();
			} else {
				endRefresh();
			}
		}
}
