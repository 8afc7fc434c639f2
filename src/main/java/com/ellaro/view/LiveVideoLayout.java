package com.ellaro.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A holder for a live/video card; HomeFindAdapter declares a field of this type and never uses
 * it.
 */
public class LiveVideoLayout extends FrameLayout {

	public LiveVideoLayout(Context context) {
		super(context);
	}
}
