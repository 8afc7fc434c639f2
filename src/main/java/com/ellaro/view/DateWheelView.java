/*
 * Inflates the three wheels into this layout, then initWheel gives each the same look, a white
 * NumericWheelAdapter and the shared scroll listener. Year and month are wheel positions offset by
 * MIN_YEAR and by 1, and the year wheel runs up to the current year. When the year or month wheel
 * stops, updateDays rebuilds the day adapter for that month before the date reaches the listener,
 * so the reported day always exists in the reported month.
 */
package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ellaro.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Birthday picker: year, month and day wheels from the shared wheel_date_picker layout, styled like
 * AddressWheelView (white text). When any wheel stops, the date shown is reported with a 1-based
 * month.
 */
public class DateWheelView extends LinearLayout {

	private static final int MIN_YEAR = 1950;

	private WheelView mYearWheelView, mMonthWheelView, mDayWheelView;
	/**
	 * The current year when the view is made; it is the last item of the year wheel.
	 */
	private int mMaxYear;
	private WhellViewScrollListener mScrollListener;

	public DateWheelView(Context context) {
		this(context, null);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView();
	}

	public void setScrollListener(WhellViewScrollListener l) {
		mScrollListener = l;
	}

	private void createView() {
		LayoutInflater.from(getContext()).inflate(R.layout.wheel_date_picker, this, true);
		mMaxYear = Calendar.getInstance().get(Calendar.YEAR);

		mYearWheelView = initWheel(R.id.wheelview1, MIN_YEAR, mMaxYear, "%d年");
		mMonthWheelView = initWheel(R.id.wheelview2, 1, 12, "%d月");
		mDayWheelView = initWheel(R.id.wheelview3, 1, 31, "%d日");
		// Starts at 1 January twenty years back.
		mYearWheelView.setCurrentItem(mMaxYear - 20 - MIN_YEAR);
		// Sizes the day wheel for the starting month so that it matches from the first draw.
		updateDays();
	}

	private WheelView initWheel(int id, int min, int max, String format) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setWheelForeground(R.drawable.ic_wheelview);
		wheel.setDrawShadows(false);
		wheel.setCyclic(false);
		wheel.setVisibleItems(7);
		wheel.setViewAdapter(createAdapter(min, max, format));
		wheel.addScrollingListener(scrollListener);
		return wheel;
	}

	private NumericWheelAdapter createAdapter(int min, int max, String format) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), min, max, format);
		adapter.setTextColor(getContext().getResources().getColor(R.color.white));
		return adapter;
	}

	/**
	 * The day wheel holds as many days as the chosen month has; a day past the end moves to the
	 * last day.
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() drops the time fields, and Calendar months are 0-based, hence getMonth() - 1.
		calendar.set(getYear(), getMonth() - 1, 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The item index is the day minus 1. Day 31 (item 30) moved into a 28-day month clamps to
		// item 27, which is day 28.
		int dayItem = Math.min(mDayWheelView.getCurrentItem(), days - 1);
		// Replacing the adapter comes first, and the clamped item is set on the new one.
		mDayWheelView.setViewAdapter(createAdapter(1, days, "%d日"));
		mDayWheelView.setCurrentItem(dayItem);
	}

	private int getYear() {
		// Item 0 is 1950, so item n is year 1950 + n.
		return MIN_YEAR + mYearWheelView.getCurrentItem();
	}

	private int getMonth() {
		return mMonthWheelView.getCurrentItem() + 1;
	}

	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// A new day cannot change the month's length, so only a year or month stop rebuilds
			// the days.
			if (wheel != mDayWheelView) {
				updateDays();
			}
			if (mScrollListener != null) {
				// The day is the item plus 1, read after updateDays has clamped it.
				mScrollListener.onScrollResult(getYear(), getMonth(), mDayWheelView.getCurrentItem() + 1);
			}
		}
	};

	/**
	 * month is 1-based.
	 */
	public interface WhellViewScrollListener {
		void onScrollResult(int year, int month, int day);
	}
}
