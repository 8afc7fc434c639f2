package com.ellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.tools.AndroidUtils;
import com.lee.pullrefresh.ui.PullToRefreshListView;

/**
 * The app's pull-to-refresh list. setup turns on loading more at the end of the list, setup2 keeps
 * only the pull-down; openHeader starts a pull-down refresh as if the user had pulled; noData and
 * networkErr put an empty-state line in place of an empty list.
 */
public class RefreshableListView extends PullToRefreshListView {

	private final TextView mEmptyView;
	private boolean mInterrupt = true;

	public RefreshableListView(Context context) {
		this(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEmptyView = new TextView(context);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(Color.GRAY);
		mEmptyView.setVisibility(View.GONE);
		addView(mEmptyView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void setup() {
		setScrollLoadEnabled(true);
	}

	public void setup2() {
		setScrollLoadEnabled(false);
	}

	public void openHeader() {
		doPullRefreshing(true, 0);
	}

	public void loadFinished() {
		onPullDownRefreshComplete();
		onPullUpRefreshComplete();
	}

	public void noData() {
		showEmpty(getResources().getString(R.string.default_no_data));
	}

	public void networkErr() {
		showEmpty(getResources().getString(R.string.not_active_network));
	}

	private void showEmpty(String text) {
		mEmptyView.setText(text);
		getRefreshableView().setEmptyView(mEmptyView);
	}

	/** A thin line between rows. */
	public void setListViewDivider() {
		getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_bg));
		getRefreshableView().setDividerHeight(1);
	}

	/** A clear gap between rows. */
	public void setListViewDividerHeight() {
		getRefreshableView().setDivider(null);
		getRefreshableView().setDividerHeight(AndroidUtils.dip2px(getContext(), 8));
	}

	/**
	 * Whether a pull that starts on the rows is taken by this view; with false the rows keep their
	 * touches and the list only refreshes through openHeader.
	 */
	public void isInterrupt(boolean interrupt) {
		mInterrupt = interrupt;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mInterrupt && super.onInterceptTouchEvent(event);
	}

	public void addHeaderView(View view) {
		getRefreshableView().addHeaderView(view);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public boolean isEmpty() {
		ListAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || adapter.isEmpty();
	}
}
