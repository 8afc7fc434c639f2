/*
 * Shows a feed for the users the logged-in user follows: their live streams first, then their
 * videos, with a recommended-anchor list as the fallback when both are empty. A pull-down resets
 * both page counters and loads live page 0. A live page shorter than 12, or null, triggers the
 * first video page, which puts those lives in front of the shuffled videos. A pull-up pages
 * through lives while each live page is full, then clears lives and pages through videos using the
 * flag set by hasMoreData(ArrayList). The fields lives, mLivePageIndex, mVideoPageIndex and
 * hasMoreData carry this state from one callback to the next.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.HomeFocusAdapter;
import com.ellaro.adapter.RecommendAnchorAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AdResultList;
import com.ellaro.http.rs.FousLiveListResult;
import com.ellaro.http.rs.UserResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.BaseActivity;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;

public class FousFragment extends BaseFragment {

	private View mRootView;
	private HomeFocusAdapter mAdapter;
	private RefreshableListView mListView;
	/**
	 * Uid of the logged-in user, read once in initView and sent with every follow request.
	 */
	private String mUid;
	/**
	 * Live and video pages both hold 12 items; a page of exactly 12 is taken to mean more may
	 * follow.
	 */
	private int mLiveOffset = 12, mLivePageIndex = 0, mVideoOffset = 12,
			mVideoPageIndex = 0;
	public static final String TYPE_RECOMMEND_USER = "recommend_user";
	/**
	 * Latest live page; set to an empty list when the server returns none, and to null by clear
	 * once paging moves on to videos.
	 */
	protected ArrayList<User> lives;
	private boolean isPrepared;
	/**
	 * Set by the first pull-down, so lazyload opens the header only until a refresh has happened.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * Written by hasMoreData(ArrayList) from the last video page and read by the pull-up handler.
	 */
	private boolean hasMoreData;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_listview, null);
			initView(mRootView);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}

		isPrepared = true;

		return mRootView;
	}

	private void initView(View view) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_mid_title);
		tv_title.setText("关注");
		view.findViewById(R.id.iv_back).setVisibility(View.GONE);
		view.findViewById(R.id.tv_right_title).setVisibility(View.GONE);

		User loginUser = Controller.getInstance(mContext).getUser();
		mUid = loginUser.getUid();
		mListView = (RefreshableListView) view.findViewById(R.id.listview);
		mListView.setListViewDividerHeight();

		mAdapter = new HomeFocusAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setup();

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both page counters return to 0, so the whole feed is rebuilt from the
						// first live page.
						mHasLoadedOnce = true;
						mLivePageIndex = 0;
						mVideoPageIndex = 0;
						getFousUserLive();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: a full first live page of 12 leads to live page 1; if that page
						// holds 5, the next pull-up moves on to the videos.
						if (hasLiveMoreData()) {
							mLivePageIndex++;
							getFousUserLive();
						} else {
							// Lives are dropped once live paging ends, so later video pages are
							// added without them.
							clear();
							// 判断视频是否有更多信息
							boolean hasMoreData = hasMoreData();
							if (hasMoreData) {
								mVideoPageIndex++;
								getFocusUserVideo();
							} else {
								loadFinished();
								ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_LONG);
							}
							mListView.setHasMoreData(hasMoreData);
						}
					}
				});
		mListView.openHeader();
	}

	/** 获取关注用户列表 **/
	private void getFocusUserList() {
		mRequest.loadFollowList(mUid, 0, 1,
				new ResultCallback<UserResultList>() {
					@Override
					public void onCallback(UserResultList result) {
						loadFinished();
						if (result.isSuccess()) {
							ArrayList<User> liveList = (ArrayList) result.getResult_data();
							boolean isEmptyData = isEmptyData(liveList);
							if (isEmptyData) {
								// 推荐
								getRecommendUserList();
							} else {
								getFousUserLive();
							}
						} else if (result.isNetworkErr()) {
							networkErr();
						} else {
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	/** 加载关注用户直播信息 **/
	private void getFousUserLive() {
		mRequest.loadFocusList(mUid, mLivePageIndex, mLiveOffset,
				new ResultCallback<FousLiveListResult>() {
					@Override
					public void onCallback(FousLiveListResult result) {
						// A failed page is asked for again on the next pull-up.
						if (!result.isSuccess() && mLivePageIndex > 0) {
							mLivePageIndex--;
						}
						if (result.isSuccess()) {
							lives = (ArrayList) result.getResult_data();
							// With no lives an empty list is kept, so the video step can test
							// isEmpty, and the videos are loaded next.
							if (lives == null) {
								lives = new ArrayList<User>();
								getFocusUserVideo();
							} else if (lives.size() < mLiveOffset) {
								setLiveFlag(lives);
								getFocusUserVideo();
							} else {
								setLiveFlag(lives);
								// A full first page replaces the adapter contents in random order
								// and puts mAdapter back on the list in case the recommend adapter
								// was showing; later full pages are appended.
								if (mLivePageIndex == 0) {
									mListView.setAdapter(mAdapter);
									Collections.shuffle(lives);
									mAdapter.changeData(lives);
								} else {
									mAdapter.addData(lives);
								}
								mListView.loadFinished();
							}
						} else if (result.isNetworkErr()) {
							networkErr();
							mListView.loadFinished();
						} else {
							mListView.loadFinished();
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	// 设置直播标志直播
	private void setLiveFlag(ArrayList<User> lives) {
		for (User user : lives) {
			user.setLive(true);
		}
	}

	/** 请求异常 ，网络异常 **/
	private void networkErr() {
		// With nothing on screen the list shows its network-error state; otherwise the existing
		// rows stay and only a short toast appears.
		if (mListView.isEmpty()) {
			mListView.networkErr();
		} else {
			ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
		}
	}

	/** 获取主播推荐列表 **/
	private void getRecommendUserList() {
		// getResources needs the fragment to be attached, so the divider is changed only then.
		if (isAdded()) {
			mListView.getRefreshableView().setDivider(
					getResources().getDrawable(R.drawable.divider_bg));
		}
		mRequest.loadAdList(TYPE_RECOMMEND_USER, 0, 20,
				new ResultCallback<AdResultList>() {
					@Override
					public void onCallback(AdResultList result) {
						if (result.isSuccess()) {
							if (result.isEmpty()) {
								mListView.noData();
							} else {
								ArrayList<User> list = (ArrayList) result.getResult_data();
								BaseActivity activity = (BaseActivity) getActivity();
								// Replaces the feed adapter with a recommend adapter; later live
								// and video loads set mAdapter back on the list.
								mListView.setAdapter(new RecommendAnchorAdapter(
										activity, mRequest, list));
							}
						} else {
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	/** 加载关注用户视频信息 **/
	public void getFocusUserVideo() {
		mRequest.loadFocusUserVideo(mUid, mVideoPageIndex, mVideoOffset, 1, 1,
				new ResultCallback<FousLiveListResult>() {
					@Override
					public void onCallback(FousLiveListResult result) {
						loadFinished();
						// A failed page is asked for again on the next pull-up.
						if (!result.isSuccess() && mVideoPageIndex > 0) {
							mVideoPageIndex--;
						}
						if (result.isSuccess()) {
							
							ArrayList<User> videos = (ArrayList) result.getResult_data();
							// Only the first video page is merged with lives; later video pages
							// are simply appended.
							if (mVideoPageIndex == 0) {
								// 判断是否有关注用户直播
								hasLiveFousData();
								// 没有视频，没有关注用户直播,推荐关注
								if (mLivePageIndex == 0 && lives.isEmpty()
										&& result.isEmpty()) {
									getRecommendUserList();
									return;
								}
								// 判断是否有更多数据
								hasMoreData(videos);

								// hasMoreData has already run on the null value, so a null page
								// counts as having no more videos.
								if (videos == null)
									videos = new ArrayList<User>();

								// 如果关注用户有直播
								if (lives != null && !lives.isEmpty()) {
									// 点播用户随机排列
									Collections.shuffle(videos);
									// Lives lead the list: for example, 5 lives and 7 videos give
									// 12 rows, the lives first and the shuffled videos behind
									// them.
									if (mLivePageIndex == 0) {
										videos.addAll(0, lives);
										mAdapter.changeData(videos);
									} else {
										// 添加点播关注用户
										videos.addAll(0, lives);
										mAdapter.addData(videos);
									}
								} else {
									Collections.shuffle(videos);
									// After a later, empty live page the lives already shown stay
									// and the videos follow them.
									if (mLivePageIndex == 0) {
										mAdapter.changeData(videos);
									} else {
										mAdapter.addData(videos);
									}
								}

								// Puts the feed adapter back if the recommend adapter was showing.
								mListView.setAdapter(mAdapter);
							} else {
								hasMoreData(videos);
								mAdapter.addData(videos);
							}
						} else if (result.isNetworkErr()) {
							networkErr();
							mListView.loadFinished();
						} else {
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	/** 判断数据是否为空 **/
	public boolean isEmptyData(ArrayList<User> list) {
		if (list == null || list.isEmpty())
			return true;
		else
			return false;
	}

	// 判断是否有关注用户
	private boolean hasLiveFousData() {
		return lives != null && lives.size() > 0;
	}

	// 判断关注用户是否还有更多数据
	private boolean hasLiveMoreData() {
		// A last live page of exactly 12 still reports more data, so one more live request is
		// made, and its short or empty result then starts the videos.
		return lives != null && lives.size() == mLiveOffset;
	}

	// 判断关注用户视频是否还有更多数据
	private void hasMoreData(ArrayList<User> users) {
		if (users != null && users.size() == mVideoOffset) {
			hasMoreData = true;
		} else {
			hasMoreData = false;
		}
	}

	private void clear() {
		lives = null;
	}
	/**
	 * Returns the flag stored from the last video page rather than checking a list.
	 */
	private boolean hasMoreData() {
		return hasMoreData;
	}

	@Override
	protected void lazyload() {
		if (isPrepared && isVisible) {
			if (!mHasLoadedOnce)
				mListView.openHeader();
		}
	}
}
