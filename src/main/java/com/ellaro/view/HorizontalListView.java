/*
 * Every layout pass rebuilds the children. onLayout moves the current children into the recycle
 * list, asks the adapter for every position, measures each one, clamps mScrollX and places the
 * items side by side, shifted left by mScrollX. The gesture detector turns drags into changes of
 * mScrollX plus requestLayout, and turns taps into performItemClick. All items are created on each
 * pass, not only the visible ones.
 */
package com.ellaro.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right and scrolled by horizontal drags. Each item is as tall as the
 * view and as wide as it measures; a tap on an item reaches the OnItemClickListener. The view
 * follows its adapter's notifyDataSetChanged.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the left edge; onLayout clamps it to between 0 and the items' total
	 * width minus the view's width.
	 */
	private int mScrollX;
	private boolean mInterceptTouchEvent;
	/**
	 * The previous pass's children, offered to the adapter as convertView and emptied after each
	 * pass.
	 */
	private final List<View> mRecycled = new ArrayList<View>();
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data starts again at the left edge; onChanged keeps the scroll, which
			// the next layout clamps.
			mScrollX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector following the gesture, so it can
				// report scrolls and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the scroll and
				// brings later items into view.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested, since every child spans the full height.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Children are laid out in adapter order, so the index is the position.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * With true, a touch that starts here keeps the parents (a ViewPager) from taking the drag.
	 */
	public void isInterceptTouchEvent(boolean intercept) {
		mInterceptTouchEvent = intercept;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered so its changes no longer relayout this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		// Children and recycled views from the old adapter are dropped and are not offered to the
		// new one.
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		int count = mAdapter.getCount();
		int[] widths = new int[count];
		View[] views = new View[count];
		int total = 0;
		for (int i = 0; i < count; i++) {
			// Old children are reused in order, so position i gets the previous child i when the
			// count is unchanged.
			View convert = mRecycled.isEmpty() ? null : mRecycled.remove(0);
			View child = mAdapter.getView(i, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A positive layout width is kept exactly; otherwise the child picks its own width.
			// The height is always forced to the view's height.
			int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			views[i] = child;
			widths[i] = child.getMeasuredWidth();
			total += widths[i];
		}
		mRecycled.clear();
		// Three items of 400 in a view 1000 wide total 1200, so maxScroll is 200 and a scroll of
		// 350 becomes 200. If the items fit, maxScroll is 0.
		int maxScroll = Math.max(0, total - (right - left));
		mScrollX = Math.max(0, Math.min(mScrollX, maxScroll));
		int x = -mScrollX;
		for (int i = 0; i < count; i++) {
			// addViewInLayout with preventRequestLayout true adds the child without starting yet
			// another layout pass from inside this one.
			addViewInLayout(views[i], -1, views[i].getLayoutParams() != null ? views[i].getLayoutParams()
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			views[i].layout(x, 0, x + widths[i], height);
			x += widths[i];
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mInterceptTouchEvent && ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The non-short-circuit | makes sure both the detector and the children receive every
		// event.
		return mGestureDetector.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}
}
