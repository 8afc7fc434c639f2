/*
 * Shows a pull-to-refresh list of goddess stories under two header rows: a photo album, hidden
 * until its data arrives, and a story title header. onCreate builds the views, then creates the
 * two result callbacks, then asks the list to open its header. A pull-down calls initData, which
 * sends the index request and the news request in parallel. The index callback ends the refresh
 * state and fills and reveals the album. The news callback replaces the stories. Tapping a story
 * row opens it in WebViewActivity.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.adapter.GoddessCommingAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.GoddessIndexResultList;
import com.ellaro.http.rs.GoddessNewsResultList;
import com.ellaro.model.GoddessPhoto;
import com.ellaro.model.GoddessStory;
import com.ellaro.view.GoddessAlbumView;
import com.ellaro.view.HeaderTitleView;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 女神爱搭理
 * 
 */
public class GoddessCommingActivity extends BaseActivity {

	private ImageView mIvBack;

	private RefreshableListView mListView;
	private GoddessCommingAdapter mAdapter;

	private TextView mNoTv;
	private GoddessAlbumView mGoddessAlbumView;
	private HeaderTitleView mHeaderTitleView;

	/**
	 * mPageIndex is reset to 0 on each pull-down.
	 */
	private int mPageIndex = 0, mPageSize = 5;

	/**
	 * 打开当前Activity
	 */
	public static void active(Context context) {
		Intent intent = new Intent(context, GoddessCommingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goddess_comming);
		initView();
		// Must run before lazyload, because a refresh calls initData, which passes these callback
		// fields to the requests; before this call they are still null.
		initCallBack();
		lazyload();
	}

	/**
	 * 初始化相关View对象的界面展示
	 */
	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		// The back arrow is routed to this activity's onClick, which finishes the screen.
		mIvBack.setOnClickListener(this);

		setBarTitle(getString(R.string.goddess_comming));

		mNoTv = (TextView) findViewById(R.id.tv_right_title);
		mNoTv.setVisibility(View.GONE);
		mGoddessAlbumView = new GoddessAlbumView(mContext);
		mHeaderTitleView = new HeaderTitleView(mContext);
		mHeaderTitleView.setTitle(R.string.anchor_story);
		mAdapter = new GoddessCommingAdapter(mContext);
		mListView = (RefreshableListView) findViewById(R.id.expandable_listview);
		mListView.getRefreshableView().setDivider(null);
		// The album is added first and the title header second, so list positions 0 and 1 are
		// always these two headers.
		mListView.addHeaderView(mGoddessAlbumView);
		mListView.addHeaderView(mHeaderTitleView);
		mListView.setup();
		mListView.setAdapter(mAdapter);
		// The album stays hidden until a successful index result reveals it.
		mGoddessAlbumView.setVisibility(View.GONE);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads both the album and the stories from the start.
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both headers count in position, the album header even while it is hidden.
				int headNum = mListView.getRefreshableView().getHeaderViewsCount();
				// For example, with the two headers, position 2 maps to adapter item 0. Taps on
				// either header are ignored.
				if(position >= headNum){
					GoddessStory story = mAdapter.getItem(position - headNum);
					WebViewActivity.active(mContext, getString(R.string.anchor_story), story);
				}
			}
		});
	}

	private ResultCallback<GoddessIndexResultList> mGoddessIndexCallback;
	private ResultCallback<GoddessNewsResultList> mGoddessNewsCallback;

	/**
	 * 初始化回调事件
	 */
	private void initCallBack() {
		mGoddessIndexCallback = new ResultCallback<GoddessIndexResultList>() {
			@Override
			public void onCallback(GoddessIndexResultList result) {
				// Called before the success check, so the refresh indicator ends on failure too.
				// Only this callback ends it; the news callback does not.
				loadFinished();
				if (result.isSuccess()) {
					ArrayList<GoddessPhoto> mList = (ArrayList<GoddessPhoto>) result.getResult_data();
					mGoddessAlbumView.setData(mList);
					// The album becomes visible only here, and only on success. On failure it
					// keeps its previous state.
					mGoddessAlbumView.setVisibility(View.VISIBLE);
				} else if (result.isNetworkErr()) {
				}
			}
		};

		mGoddessNewsCallback = new ResultCallback<GoddessNewsResultList>() {

			@Override
			public void onCallback(GoddessNewsResultList result) {
				if (result.isSuccess()) {
					ArrayList<GoddessStory> mList = (ArrayList<GoddessStory>) result.getResult_data();
					// Replaces the adapter's stories with this result. A failed or network-error
					// result leaves the current list unchanged.
					mAdapter.setGoddessStory(mList);
				} else if (result.isNetworkErr()) {
				}
			}
		};
	}

	/**
	 * 初始化网络加载数据
	 */
	private void initData() {
		mPageIndex = 0;
		// Fixed arguments 0 and 3 are sent on every refresh.
		mRequest.getGoddessIndex(0, 3, mGoddessIndexCallback);
		mRequest.getGoddessNews(0, 0, mGoddessNewsCallback);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled here. Every other view falls through to BaseActivity.
		if (v == mIvBack) {
			finish();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 末尾显示加载完成的布局
	 */
	private void loadFinished() {
		mListView.loadFinished();
	}

	/**
	 * 懒加载
	 */
	private void lazyload() {
		mListView.openHeader();
	}

}
