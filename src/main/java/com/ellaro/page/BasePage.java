package com.ellaro.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ellaro.R;
import com.ellaro.presenter.BasePresenter;
import com.ellaro.recycleradapter.MyLinearLayoutManager;
import com.ellaro.refreshlayout.RefreshLayout;

/**
 * A screen part of the page/presenter/model kind: a pull-to-refresh list whose pulls go to the
 * presenter's model (refresh: refreshData, pull-up: loadData), and which the presenter tells when
 * loading ends. Subclasses create their presenter in their constructor.
 */
public abstract class BasePage implements RefreshLayout.RefreshListener {

	/**
	 * setRefreshOrLoad mode once every request has run out of pages: pull-down refresh stays,
	 * pull-up loading is off until the next refresh.
	 */
	public static final int MODE_REFRESH_ONLY = 0x10000000;
	/** setRefreshOrLoad mode with both pull-down refresh and pull-up loading. */
	public static final int MODE_REFRESH_AND_LOAD = 0;

	protected final Context mContext;
	private final View mView;
	private final RefreshLayout mRefreshLayout;
	public final RecyclerView recyclerView;
	protected BasePresenter mPresenter;

	public BasePage(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh, null);
		mRefreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshlayout);
		recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		mRefreshLayout.setOnRefreshListener(this);
	}

	public Context getmContext() {
		return mContext;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Opens the refresh header; its listener then reloads every request from page 0.
	 */
	public void refresh() {
		mRefreshLayout.openRefresh();
	}

	@Override
	public void onRefresh() {
		setRefreshOrLoad(MODE_REFRESH_AND_LOAD);
		mPresenter.getModel().refreshData();
	}

	@Override
	public void onloading() {
		mPresenter.getModel().loadData();
	}

	public void loadSuccess() {
		stopRefreshOrLoad();
	}

	public void loadFail() {
		stopRefreshOrLoad();
	}

	public void stopRefreshOrLoad() {
		mRefreshLayout.endRefresh();
		mRefreshLayout.endLoading();
	}

	/**
	 * MODE_REFRESH_ONLY turns pull-up loading off; any other mode turns it on.
	 */
	public void setRefreshOrLoad(int mode) {
		mRefreshLayout.setLoadingEnable(mode != MODE_REFRESH_ONLY);
	}
}
