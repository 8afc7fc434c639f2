package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows one child per item of its LLBaseAdapter. notifyDataChange rebuilds the
 * children, handing each old child back to the adapter as its convert view.
 */
public class ShareLinearlayout extends LinearLayout {

	private LLBaseAdapter<?> mAdapter;

	public ShareLinearlayout(Context context) {
		super(context);
	}

	public ShareLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the adapter both ways, so the adapter's notifyDataSetChange reaches this layout.
	 */
	public void setAdapter(LLBaseAdapter<?> adapter) {
		mAdapter = adapter;
		adapter.setLl(this);
		notifyDataChange();
	}

	public void notifyDataChange() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < getChildCount() ? getChildAt(i) : null;
			View view = mAdapter.getView(convertView, i);
			if (view != convertView) {
				if (convertView != null) {
					removeViewAt(i);
				}
				addView(view, i);
			}
		}
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
	}
}
