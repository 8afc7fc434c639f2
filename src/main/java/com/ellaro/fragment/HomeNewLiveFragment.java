/*
 * Shows a pull-to-refresh list that puts live streams ahead of ordinary videos. A pull-down resets
 * both page indices and requests live pages first. While a live page comes back full, each pull-up
 * fetches another live page. Once a live page comes back short or empty, the video list is
 * fetched, and the last live page is put in front of its first page. Both request callbacks share
 * the page indices, the counts and mLiveVideos, and the live callback can hand control to the
 * video request.
 */
package com.ellaro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.HomeFocusAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.LiveVideoResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 首页直播列表
 */
public class HomeNewLiveFragment extends BaseFragment {
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private View mRootView;
	private RefreshableListView mListView;
	private HomeFocusAdapter mAdapter;
	/**
	 * Live page requested next. A pull-down resets it to 0, and so does the first video page that
	 * follows a run of live pages.
	 */
	private int mLivePageIndex = 0;
	private int pageIndex = 0;
	private int offset = 12;
	protected ArrayList<User> dynamics = null;
	protected ArrayList<User> remmendVideos = new ArrayList<User>();
	protected ArrayList<User> mLiveVideos = new ArrayList<User>();
	/**
	 * Size of the last successful live page. On pull-up, hasMordLiveData reads it to choose
	 * between the live request and the video request.
	 */
	protected int mLiveCount;
	protected int mRemmendVideoCount;
	/**
	 * Size of the last video page, read by hasMoreData. A pull-up that moves to videos zeroes it
	 * after reading it, and a successful video page sets it again.
	 */
	protected int mVideoCount;
	protected ArrayList<User> videos;
	protected ArrayList<User> mTemps;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and set up only once and is reused on later onCreateView calls. A
		// view can have just one parent, so it is removed from any old parent before it is
		// returned.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_listview_new, null);
			initView(mRootView);
		}

		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}

		isPrepared = true;
		return mRootView;
	}

	private void initView(View view) {
		mListView = (RefreshableListView) view.findViewById(R.id.listview);
		mListView.setListViewDividerHeight();
		mAdapter = new HomeFocusAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setup();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Setting this here means lazyload's check can pass only after the first
				// pull-down.
				mHasLoadedOnce = true;
				pageIndex = 0;
				mLivePageIndex = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both checks run before mVideoCount is zeroed below, so hasMoreData still
				// reflects the last video page. For example, a live page of 12 rows gives 12 / 2 =
				// 6, so the next live page is fetched; a page of 11 rows gives 5, so video paging
				// takes over.
				boolean hasMoreData = hasMoreData();
				boolean hasMordLiveData = hasMordLiveData();
				if (hasMordLiveData) {
					mLivePageIndex++;
					getLiveList();
				} else {
					mVideoCount = 0;
					if (hasMoreData) {
						pageIndex++;
						getVideoList();
					} else {
						loadFinished();
						ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_LONG);
					}
					// Only the video path updates the list's has-more flag; live paging leaves it
					// unchanged.
					mListView.setHasMoreData(hasMoreData);
				}
			}
		});
		mListView.openHeader();
	}
	
	private void loadFinished() {
		mListView.loadFinished();
	}

	private void initData() {
		getLiveList();
	}

	private void getLiveList() {
		mRequest.loadLiveList(offset, mLivePageIndex, 1, 1, "", 0,
			new ResultCallback<LiveVideoResultList>() {

				@Override
				public void onCallback(LiveVideoResultList result) {
					if (result.isSuccess()) {
						// An empty live page clears mLiveVideos and mLiveCount, so neither an
						// earlier page nor its count is used again, and goes straight to the
						// video list.
						if (result.isEmpty()) {
							mLiveVideos = new ArrayList<User>();
							mLiveCount = 0;
							getVideoList();
						} else {
							// Rows from this request are flagged live, and getVideoList flags its
							// rows not live.
							mLiveVideos = (ArrayList) result.getResult_data();
							mLiveCount = mLiveVideos.size();
							for (User user : mLiveVideos) {
								user.setLive(true);
							}
							// A short page is the last live page, so it is not shown here;
							// getVideoList shows it ahead of the video rows. A full page is shown
							// now: it replaces the list on live page 0 and is appended after that.
							if (!hasMordLiveData()) {
								getVideoList();
							} else {
								loadFinished();
								if (mLivePageIndex == 0) {
									mAdapter.changeData(mLiveVideos);
								} else {
									mAdapter.addData(mLiveVideos);
								}
							}
						}
					} else {
						// The next pull-up asks for the same live page again.
						if (mLivePageIndex > 0) {
							mLivePageIndex--;
						}
						loadFinished();
						ToastUtil.showToast(mContext,
							result.getMsg(mContext), Toast.LENGTH_LONG);
					}
				}
		});
	}
	
	private void getVideoList() {
		mRequest.loadVideoList(offset, pageIndex, 1, 1, "", "", 1, 1,
			new ResultCallback<LiveVideoResultList>() {

				@Override
				public void onCallback(LiveVideoResultList result) {
					// The refresh indicator stops whether the request succeeds or fails.
					loadFinished();
					if (result.isSuccess()) {
						// The empty state appears only when the very first live page and the very
						// first video page both came back empty.
						if (mLivePageIndex == 0 && pageIndex == 0 && result.isEmpty() && mLiveVideos.isEmpty()) {
							mListView.noData();
						}else{
							videos = (ArrayList) result.getResult_data();
							if (videos == null) {
								videos = new ArrayList<User>();
							}
							for (User user : videos) {
								user.setLive(false);
							}
							mVideoCount  = videos.size();
							
							// A non-zero live index means live pages were already appended. So the
							// final live page and this first video page are appended as well, and
							// the index is reset so later video pages take the plain append
							// branch.
							if (mLivePageIndex != 0) {
								mLivePageIndex = 0;
								videos.addAll(0, mLiveVideos);
								mAdapter.addData(videos);
							} else {
								// With no earlier live pages, video page 0 replaces the whole
								// list, with any live rows first; later video pages only append.
								if (pageIndex == 0) {
									if(!mLiveVideos.isEmpty()){
										videos.addAll(0, mLiveVideos);
									}
									mAdapter.changeData(videos);
								} else {
									mAdapter.addData(videos);
								}
							}
						}
					} else {
						ToastUtil.showToast(mContext,
							result.getMsg(mContext), Toast.LENGTH_LONG);
					}
				}
		});
	}


	@Override
	protected void lazyload() {
		if (!isPrepared || !isVisible || !mHasLoadedOnce) {
			return;
		}

	}

	/**
	 * True when the last live page held 12 or 13 rows, since 12 / 2 and 13 / 2 both equal 6. This
	 * matches a full page of offset rows.
	 */
	private boolean hasMordLiveData() {
		return (mLiveCount / 2) == 6;
	}
	
	/**
	 * True for a last video page of 12 or 13 rows, since both give 6 under integer division.
	 */
	private boolean hasMoreData() {
		return (mVideoCount / 2) == 6;
	}

}
