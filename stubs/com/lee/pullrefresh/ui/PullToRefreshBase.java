/*
 * Stand-in for the com.lee.pullrefresh pull-to-refresh widgets (published only as blog source, no
 * registry serves them). A vertical LinearLayout: a header line, the refreshable view the subclass
 * creates, a footer line. Pulling down while the view is at its top shows the header; let go past
 * the header's height and it refreshes, calling onPullDownToRefresh, as does doPullRefreshing after
 * its delay. With scroll loading on, a list that stops scrolling at its last item while more data
 * is said to exist shows the footer and calls onPullUpToRefresh; at the end with no more data the
 * footer says so. onPullDownRefreshComplete / onPullUpRefreshComplete end each state. No
 * animation: the header follows the finger and snaps back.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * The header and footer are plain gray text lines whose height is set directly. The library's
 * loading layouts instead show an arrow or a progress spinner and are scrolled into place.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private boolean loading;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;
	private boolean dragging;
	private float lastY;
	private float pull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = line(context, "下拉可以刷新");
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = line(context, "正在加载...");
		footer.setVisibility(GONE);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(scrollListener);
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView line(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setText(text);
		return view;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (hasMoreData && !loading) {
			footer.setVisibility(GONE);
		}
	}

	/**
	 * smoothScroll is ignored here, so the header jumps to full height. The library's
	 * doPullRefreshing scrolls the header into view, with animation when smoothScroll is true.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	/**
	 * The header collapses at once here, while the library scrolls it back with an animation
	 * before it resets the header state.
	 */
	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setText("下拉可以刷新");
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footer.setVisibility(GONE);
	}

	private void startRefreshing() {
		if (refreshing || loading) {
			return;
		}
		refreshing = true;
		header.setText("正在刷新...");
		setHeaderHeight(headerHeight);
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		if (refreshing || loading) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		footer.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	/** The refreshable view shows its first line from the top. */
	protected boolean isReadyForPullDown() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return !refreshableView.canScrollVertically(-1);
	}

	/** The refreshable view shows its last line in full. */
	protected boolean isReadyForPullUp() {
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			ListAdapter adapter = list.getAdapter();
			if (adapter == null || adapter.isEmpty()) {
				return true;
			}
			int last = list.getLastVisiblePosition();
			View child = list.getChildAt(last - list.getFirstVisiblePosition());
			return last >= adapter.getCount() - 1 && child != null
					&& child.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return !refreshableView.canScrollVertically(1);
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (!scrollLoadEnabled || scrollState == SCROLL_STATE_TOUCH_SCROLL || !isReadyForPullUp()) {
				return;
			}
			if (hasMoreData) {
				startLoading();
			} else if (!loading) {
				footer.setText("没有更多数据了");
				footer.setVisibility(VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!loading && footer.getVisibility() == VISIBLE && firstVisibleItem + visibleItemCount < totalItemCount) {
				footer.setVisibility(GONE);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !refreshing && !loading && event.getY() - lastY > touchSlop && isReadyForPullDown()) {
				dragging = true;
				pull = 0;
				lastY = event.getY();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return !refreshing && isReadyForPullDown();
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				if (refreshing || loading || event.getY() - lastY <= touchSlop) {
					return true;
				}
				dragging = true;
				pull = 0;
				lastY = event.getY();
			}
			pull = Math.max(0, pull + (event.getY() - lastY) / 2);
			lastY = event.getY();
			header.setText(pull >= headerHeight ? "松开后刷新" : "下拉可以刷新");
			setHeaderHeight((int) pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (pull >= headerHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
