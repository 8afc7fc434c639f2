package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout an LLBaseAdapter is bound to with setLl. Nothing in the app binds one yet; the
 * adapter's notifyDataSetChange then lays the layout out again.
 */
public class ShareLinearlayout extends LinearLayout {

	public ShareLinearlayout(Context context) {
		super(context);
	}

	public ShareLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void notifyDataChange() {
		requestLayout();
	}
}
