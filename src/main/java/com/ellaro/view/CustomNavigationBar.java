package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A bar of equal tabs, text labels centred in theirs. The selected tab is marked selected, and a
 * tap on another tab reports onUnSelected for the old one and onSelected for the new one.
 */
public class CustomNavigationBar extends LinearLayout implements View.OnClickListener {

	public interface OnSelectedChangeListener {
		void onSelected(int position);

		void onUnSelected(int position);
	}

	private OnSelectedChangeListener mListener;
	private int mSelectedPosition = -1;

	public CustomNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setChlid(List<View> children) {
		removeAllViews();
		for (View child : children) {
			if (child instanceof TextView) {
				// A label under its icon, centred like the icon; its vertical gravity stays.
				TextView label = (TextView) child;
				label.setGravity((label.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL);
			}
			child.setOnClickListener(this);
			addView(child, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Selects the tab at position and reports it at once, also when it is selected already.
	 */
	public void setSelectedPosition(int position) {
		if (mSelectedPosition >= 0 && mSelectedPosition != position) {
			getChildAt(mSelectedPosition).setSelected(false);
			if (mListener != null) {
				mListener.onUnSelected(mSelectedPosition);
			}
		}
		mSelectedPosition = position;
		getChildAt(position).setSelected(true);
		if (mListener != null) {
			mListener.onSelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		int position = indexOfChild(v);
		if (position != mSelectedPosition) {
			setSelectedPosition(position);
		}
	}
}
