/*
 * Draws one small dot per page and marks the dot for the current page as selected, leaving the
 * look of each state to a drawable selector. setLength rebuilds the dots and resets the remembered
 * position, then setCurrentItem maps any page position onto a dot by modulo, selecting it and
 * deselecting the previous one.
 */
package com.ellaro.autoviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaro.R;
import com.ellaro.tools.UnitFormatter;

public class IndicatorLayout extends LinearLayout {
	private int mCurrentPosition = -1;

	public IndicatorLayout(Context context) {
		super(context);
	}

	public IndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLength(int length) {
		removeAllViews();
		// All dots share one LayoutParams, 5 dp square with a 5 dp left gap.
		LayoutParams layoutParams = new LayoutParams(UnitFormatter.dp2px(5), UnitFormatter.dp2px(5));
		layoutParams.leftMargin = UnitFormatter.dp2px(5);
		for (int i = 0; i < length; i++) {
			ImageView view = new ImageView(getContext());
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.selector_indicator_bg);
			addView(view);
		}
		// Forgets the last position so the next setCurrentItem selects a dot even if the position
		// number has not changed.
		mCurrentPosition = -1;
	}

	private ImageView mCurrentItem;

	public void setCurrentItem(int position) {
		if (mCurrentPosition != position) {
			// Needs at least one dot, since modulo by zero children throws; position 7 with 3 dots
			// selects dot 1.
			int index = position % getChildCount();
			ImageView currentItem = (ImageView) getChildAt(index);
			if (currentItem != null) {
				currentItem.setSelected(true);
				if (mCurrentItem != null)
					mCurrentItem.setSelected(false);
				mCurrentItem = currentItem;
			}
			mCurrentPosition = position;
		}
	}

}
