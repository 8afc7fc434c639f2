/*
 * Builds the recommendation feed: banner ads on top, then one combined list of recommended-live
 * ads, live rooms and videos. A refresh resets all paging and starts a chain in which each stage's
 * callback starts the next: banners, then recommended live, then live, then videos. A stage that
 * returns a full page stops the chain until onloading asks for its next page; a short or empty
 * page marks the stage finished and moves on. videoList holds every item shown, and notifyData
 * pushes the whole list to the adapter. lazyload opens the first refresh once, after the view is
 * attached.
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
import com.ellaro.http.rs.LiveVideoResultList;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.HomeRecommendAdapter;
import com.ellaro.recycleradapter.MyLinearLayoutManager;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推介
 */
public class RecommendFragment extends BaseFragment implements RefreshLayout.RefreshListener{
	private View mRootView;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	private RecyclerView recyclerView;
	private HomeRecommendAdapter mAdapter;
	private RefreshLayout refreshLayout;

	/**
	 * Page size for both recommended-live ads and the live list. The page checks in getAdList and
	 * getLiveList compare against these.
	 */
	private int mLiveOffset=12;
	private int mVideoOffset=12;

	private int mLivePageIndex=0;
	private int mRecommentLivePageIndex=0;
	/**
	 * Shared cap for recommended-live pages and live pages together, enforced in onloading.
	 */
	private int mLiveMaxPageIndex=8;

	private int mVideoPageIndex=0;
	/**
	 * Video pages run from index 0 to 16, because onloading requires an index below 17.
	 */
	private int mVideoPageMaxIndex=17;

	private static final String TYPE_BANNER_AD_POSITION_SIGN="square_banner";
	private static final String TYPE_RECOMMEND_VIDEO_AD_POSITION_SIGN="recommend_video";
	private static final String TYPE_RECOMMEND_AD_POSITION_SIGN="recommend_live";

	private List<User> bannerList=new ArrayList<>();
	/**
	 * Combined list shown by the adapter: recommended live first, then live, then videos, in the
	 * order each page arrived.
	 */
	private List<User> videoList=new ArrayList<User>();
	/**
	 * The hasMore flags become false when a stage returns a short or empty page; onloading skips a
	 * stage whose flag is false.
	 */
	private boolean hasMoreRecommetLiveData=true;
	private boolean hasMoreLiveData=true;
	private boolean hasMoreVideoData=true;

	/**
	 * These record that a stage's first page was empty. The next stage's first page then replaces
	 * videoList instead of appending to the list kept from the previous refresh.
	 */
	private boolean hasRecommetLiveData=true;
	private boolean hasLiveData=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView==null){
			mRootView=inflater.inflate(R.layout.recyclerview_refresh,null);
			initView(mRootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		isPrepared=true;
		lazyload();
		return mRootView;
	}

	private void initView(View view) {
		refreshLayout=(RefreshLayout) view.findViewById(R.id.refreshlayout);
		recyclerView=(RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
		refreshLayout.setOnRefreshListener(this);
		mAdapter=new HomeRecommendAdapter();
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData()  {
		// Resetting every index and flag makes each refresh restart the chain from the banners.
		mLivePageIndex=0;
		mVideoPageIndex=0;
		mRecommentLivePageIndex=0;
		hasMoreRecommetLiveData=true;
		hasMoreLiveData=true;
		hasMoreVideoData=true;
		hasRecommetLiveData=true;
		hasLiveData=true;
		// Banners: page 0, five items.
		getAdList(TYPE_BANNER_AD_POSITION_SIGN,0,5);
	}
	/**
	 * 获取广告列表
	 */
	private void getAdList(final String sign, final int pageIndex, final int offset) {
		mRequest.loadAdList(sign, pageIndex, offset, new ResultCallback<AdResultList>() {
			@Override
			public void onCallback(AdResultList result) {
				if (result.isSuccess()) {
					ArrayList<User> adList=(ArrayList) result.getResult_data();
					if (sign.equals(TYPE_BANNER_AD_POSITION_SIGN)) {
						if (adList != null && adList.size() > 0) {
							// Banners are replaced only by a non-empty result; otherwise the
							// previous banners stay.
							bannerList=adList;
							mAdapter.refreshBannerDatas(bannerList);
						}
					}else if(sign.equals(TYPE_RECOMMEND_AD_POSITION_SIGN)) {
						if(!result.isEmpty()){
							for(User liveVideo:adList){
								liveVideo.setLive(true);
							}
							// Shuffling changes the order only within a page; pages still append
							// in the order they were fetched.
							Collections.shuffle(adList);
							if (pageIndex == 0) {
								videoList = adList;
							} else {
								videoList.addAll(adList);
							}
							notifyData();
							// A full page ends here. notifyData has already closed the indicators,
							// and the live list waits for onloading.
							if(adList.size()==offset){
								return;
							}
						}else if(pageIndex==0){
							hasRecommetLiveData=false;
						}
						hasMoreRecommetLiveData=false;
						getLiveList();
					}
				} else {
					if(sign.equals(TYPE_RECOMMEND_AD_POSITION_SIGN)){
						// Undoes the increment made in onloading, so the next load-more asks for
						// the same ad page. The chain stops here.
						mRecommentLivePageIndex--;
					}
					endRefresh();
					if (result.isNetworkErr()) {
						networkErr();
					}else {
						ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
					}
				}
				// Runs after a failed or empty banner request too, so banners never block the
				// list.
				if(sign.equals(TYPE_BANNER_AD_POSITION_SIGN)){
					getRecommentLiveList();
				}
			}
		});
	}

	/**
	 * 获取推荐直播列表(广告)
	 */
	private void getRecommentLiveList(){
		getAdList(TYPE_RECOMMEND_AD_POSITION_SIGN,mRecommentLivePageIndex,mLiveOffset);
	}
	private void notifyData() {
		// The whole list is handed over each time, not only the new page.
		mAdapter.refreshData(videoList);

		endRefresh();

	}



	/**
	 * 结束刷新和加载
	 */
	public void endRefresh(){
		refreshLayout.endRefresh();
		refreshLayout.endLoading();
	}

	/**
	 * 获取直播列表
	 */
	private void getLiveList(){
		// Takes page size before page index, the reverse order of loadAdList.
		mRequest.loadLiveList(mLiveOffset,mLivePageIndex,1,1,TYPE_RECOMMEND_AD_POSITION_SIGN,1, new
				ResultCallback<LiveVideoResultList>() {
					@Override
					public void onCallback(LiveVideoResultList result) {
						if (result.isSuccess()) {
							ArrayList<User> list=(ArrayList) result.getResult_data();
							LogUtils.e("square",result.isEmpty()+"::empty");
							if(!result.isEmpty()){
								for(User liveVideo:list){
									liveVideo.setLive(true);
								}
								Collections.shuffle(list);
								// Live page 0 replaces the list only when the first
								// recommended-live page was empty; otherwise it follows the ads.
								if (mLivePageIndex == 0&&!hasRecommetLiveData) {
									videoList = list;
								} else {
									videoList.addAll(list);
								}
								notifyData();
								// Same rule as in getAdList: a full page waits for onloading, a short
								// one moves on to videos.
								if(list.size()==mLiveOffset){
									return;
								}
							}else if(mLivePageIndex==0){
								hasLiveData=false;
							}
							hasMoreLiveData=false;
							getVideoList();
						} else {
							// Undoes onloading's increment, and the chain stops without loading
							// videos.
							mLivePageIndex--;
							endRefresh();
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}
	/**
	 * 获取视频列表
	 */
	private void getVideoList() {
		mRequest.loadVideoList(mVideoOffset, mVideoPageIndex, 3, 1,TYPE_RECOMMEND_VIDEO_AD_POSITION_SIGN,"", 1,1,
				new ResultCallback<LiveVideoResultList>() {
					@Override
					public void onCallback(LiveVideoResultList result) {
						if (result.isSuccess()) {
							ArrayList<User> list =(ArrayList) result.getResult_data();
							if(!result.isEmpty()){
								for(User liveVideo:list){
									liveVideo.setLive(false);
								}
								Collections.shuffle(list);
								LogUtils.e("square",hasRecommetLiveData+"hasRecommetLiveData::hasLiveData::"+ hasLiveData);
								// Video page 0 replaces the list only when both earlier stages had
								// an empty first page.
								if (mVideoPageIndex == 0&&!hasRecommetLiveData&&!hasLiveData) {
									videoList = list;
								} else {
									videoList.addAll(list);
								}
							}

							// With a page size of 12, a page of 5 videos or a null list ends video
							// paging.
							if(list==null||list.size()<mVideoOffset){
								hasMoreVideoData=false;
							}
							// Called even for an empty page, so the indicators still close.
							notifyData();
						} else {
							mVideoPageIndex--;
							endRefresh();
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}


	private void networkErr() {
		if (mLivePageIndex <= 0&&mVideoPageIndex<=0) {
			ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
		} else {
			ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
		}
	}
	@Override
	protected void lazyload() {
		if (isPrepared && isVisible){
			if (!mHasLoadedOnce) {
				// openRefresh is deferred until refreshLayout is attached to a window. One listener
				// is added, and it removes itself, so the page refreshes on its first attach only.
				mHasLoadedOnce = true;
				// mHasLoadedOnce is set before the listener fires, so a second lazyload before
				// attach adds no second listener.
				refreshLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
						refreshLayout.removeOnAttachStateChangeListener(this);
						refreshLayout.openRefresh();
					}

					@Override
					public void onViewDetachedFromWindow(View v) {

					}
				});
			}
		}

	}
	
	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onloading() {
		 // Stages are paged in order. Each branch falls through once its stage is exhausted, the
		 // ad stage also once capped; a capped live stage starts the videos itself.
		 if(hasMoreRecommetLiveData){
			 mRecommentLivePageIndex++;
			 if(mRecommentLivePageIndex<mLiveMaxPageIndex){
				 getRecommentLiveList();
				 return;
			 }
		 }
		if (hasMoreLiveData) {
			mLivePageIndex++;
			// Recommended-live and live pages share the cap of 8. If the ads stopped at index 2,
			// live pages 1 to 4 pass, because 4+2+1 is 7. That gives 3 ad pages plus 5 live pages.
			// Once the ads hit the cap, their index is already 8, so the check fails at once and
			// live page 0 is never fetched.
			if (mLivePageIndex+mRecommentLivePageIndex+1<mLiveMaxPageIndex) {
				getLiveList();
				return;
			}
			// At the cap the live stage ends as after a short live page: the videos start from
			// their first page.
			hasMoreLiveData=false;
			getVideoList();
			return;
		}
		if(hasMoreVideoData){
			mVideoPageIndex++;
			if(mVideoPageIndex<mVideoPageMaxIndex){
				getVideoList();
				return;
			}
		}
		// Every stage is finished or capped, so only the loading indicator is closed.
		refreshLayout.endLoading();
		
	}

	
}
