/*
 * Shows a three-column grid of photos loaded from the server and opens GoddessAlbumInfoActivity
 * for a tapped photo. Loading runs only through the pull-down refresh listener: onCreate starts a
 * refresh, the listener calls initData, and mGoddessIndexCallback stops the refresh indicator and
 * hands a successful result to the adapter.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.adapter.GoddessPhotoAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.GoddessIndexResultList;
import com.ellaro.model.GoddessPhoto;
import com.ellaro.tools.AndroidUtils;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;

import java.util.ArrayList;

public class GoddessAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static void active(Context context) {
		Intent intent = new Intent(context, GoddessAlbumActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Set to this in onCreate; it hides the inherited mContext that the other activities use.
	 */
	private Context mContext;

	/**
	 * Paging values sent with each request; nothing here changes them, so every refresh asks for
	 * page 0 with offset 20.
	 */
	private int pageIndex = 0;
	private int offset = 20;

	private ImageView mIvBack;
	private PullToRefreshGridView mGvAlbum;
	private TextView mNoTv;
	private GoddessPhotoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goddess_album);
		mContext = this;
		initView();
		// Starts a pull-down refresh when the screen is created; the refresh listener below then
		// calls initData.
		mGvAlbum.doPullRefreshing(true, 200);
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		// Passing this works because BaseActivity provides the click listener; onClick below
		// finishes the screen on a tap.
		mIvBack.setOnClickListener(this);
		setBarTitle(getString(R.string.goddess_album));
		mNoTv = (TextView) findViewById(R.id.tv_right_title);
		mNoTv.setVisibility(View.GONE);
		mGvAlbum = (PullToRefreshGridView) findViewById(R.id.gv_goddess_album);
		mAdapter = new GoddessPhotoAdapter(mContext);
		mGvAlbum.getRefreshableView().setAdapter(mAdapter);
		mGvAlbum.getRefreshableView().setNumColumns(3);
		mGvAlbum.getRefreshableView().setHorizontalSpacing(
				AndroidUtils.dip2px(mContext, 10));
		mGvAlbum.getRefreshableView().setVerticalSpacing(
				AndroidUtils.dip2px(mContext, 10));
		mGvAlbum.getRefreshableView().setPadding(0,
				AndroidUtils.dip2px(mContext, 10), 0, 0);
		mGvAlbum.getRefreshableView().setOnItemClickListener(this);
		mGvAlbum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});
	}

	private void initData() {
		mRequest.getGoddessIndex(pageIndex, offset, mGoddessIndexCallback);
	}

	private ResultCallback<GoddessIndexResultList> mGoddessIndexCallback = new ResultCallback<GoddessIndexResultList>() {

		@Override
		public void onCallback(GoddessIndexResultList result) {
			// The refresh indicator is stopped before the result is checked, so it ends on success
			// and on failure alike.
			loadFinished();
			if (result.isSuccess()) {
				// getResult_data must hand back an ArrayList here, or the cast throws.
				ArrayList<GoddessPhoto> mList = (ArrayList<GoddessPhoto>) result
						.getResult_data();
				mAdapter.setData(mList);
			} else if (result.isNetworkErr()) {

			}
		}
	};

	@Override
	public void onClick(View v) {
		// BaseActivity handles its own clicks first.
		super.onClick(v);
		if (v == mIvBack) {
			finish();
		}
	}

	private void loadFinished() {
		mGvAlbum.onPullDownRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped photo is passed whole to the detail screen as an intent extra.
		GoddessPhoto goddessPhoto = mAdapter.getItem(position);
		GoddessAlbumInfoActivity.actives(mContext, goddessPhoto);
	}
}
