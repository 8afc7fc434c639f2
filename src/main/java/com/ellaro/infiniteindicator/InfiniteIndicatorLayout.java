package com.ellaro.infiniteindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaro.R;
import com.ellaro.tools.UnitFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Endlessly looping, auto-scrolling pager of slides with a row of dots. With two or more slides
 * the pager pretends to hold Integer.MAX_VALUE pages and starts in the middle on the first slide,
 * so it can be swiped either way; a single slide neither loops nor scrolls.
 */
public class InfiniteIndicatorLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {

	public enum IndicatorPosition {
		Center_Bottom
	}

	private static final long SCROLL_DELAY = 3000;

	private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private final ViewPager mViewPager;
	private final LinearLayout mIndicator;
	private final SliderAdapter mAdapter = new SliderAdapter();
	private ImageView mSelectedDot;

	private final Runnable mScrollNext = new Runnable() {
		@Override
		public void run() {
			if (mSliders.size() > 1) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			postDelayed(this, SCROLL_DELAY);
		}
	};

	public InfiniteIndicatorLayout(Context context) {
		this(context, null);
	}

	public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		mIndicator = new LinearLayout(context);
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		addView(mIndicator);
	}

	/**
	 * Removes every slide and dot.
	 */
	public void clearAll() {
		mSliders.clear();
		mIndicator.removeAllViews();
		mSelectedDot = null;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends a slide and its dot, and shows the first slide again.
	 */
	public void addSlider(BaseSliderView slider) {
		mSliders.add(slider);
		ImageView dot = new ImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UnitFormatter.dp2px(5), UnitFormatter.dp2px(5));
		lp.leftMargin = UnitFormatter.dp2px(5);
		dot.setLayoutParams(lp);
		dot.setBackgroundResource(R.drawable.selector_indicator_bg);
		mIndicator.addView(dot);
		mAdapter.notifyDataSetChanged();
		int size = mSliders.size();
		// A multiple of size, so the middle page shows slide 0.
		int start = size > 1 ? Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % size : 0;
		mViewPager.setCurrentItem(start, false);
		selectDot(start);
	}

	public void setIndicatorPosition(IndicatorPosition position) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (position == IndicatorPosition.Center_Bottom) {
			lp.addRule(CENTER_HORIZONTAL);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.bottomMargin = UnitFormatter.dp2px(8);
		}
		mIndicator.setLayoutParams(lp);
	}

	public void startAutoScroll() {
		removeCallbacks(mScrollNext);
		postDelayed(mScrollNext, SCROLL_DELAY);
	}

	public void stopAutoScroll() {
		removeCallbacks(mScrollNext);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAutoScroll();
	}

	private BaseSliderView sliderAt(int position) {
		return mSliders.get(position % mSliders.size());
	}

	private void selectDot(int position) {
		if (mSliders.isEmpty()) {
			return;
		}
		ImageView dot = (ImageView) mIndicator.getChildAt(sliderAt(position).getIndex());
		if (mSelectedDot != null) {
			mSelectedDot.setSelected(false);
		}
		if (dot != null) {
			dot.setSelected(true);
		}
		mSelectedDot = dot;
	}

	@Override
	public void onPageSelected(int position) {
		selectDot(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A drag pauses the auto scroll; it resumes once the pager settles.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			stopAutoScroll();
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			startAutoScroll();
		}
	}

	private class SliderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mSliders.size() > 1 ? Integer.MAX_VALUE : mSliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = sliderAt(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Slides may have been replaced, so every page is rebuilt on a data change.
			return POSITION_NONE;
		}
	}
}
