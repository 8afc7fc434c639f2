package com.ellaro.infiniteindicator;

import android.content.Context;
import android.view.View;

/**
 * One slide of an InfiniteIndicatorLayout: what it shows, its tag and index, and who hears its
 * clicks. getView builds a new page view on every call, so the endless pager may show the same
 * slide at several positions.
 */
public abstract class BaseSliderView {

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	public enum ScaleType {
		CenterCrop
	}

	protected final Context mContext;
	private Object mTag;
	private int mIndex;
	private ScaleType mScaleType;
	private OnSliderClickListener mListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/**
	 * The slide's place in its list; the indicator marks this dot while the slide shows.
	 */
	public void setIndex(int index) {
		mIndex = index;
	}

	int getIndex() {
		return mIndex;
	}

	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
	}

	protected ScaleType getScaleType() {
		return mScaleType;
	}

	public void setOnSliderClickListener(OnSliderClickListener listener) {
		mListener = listener;
	}

	/**
	 * A tap on the page view reports this slide to the listener, when there is one.
	 */
	protected void bindClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}

	/**
	 * A new view showing this slide.
	 */
	public abstract View getView();
}
