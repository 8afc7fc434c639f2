package com.ellaro.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "more" menu popped up above the main bar.
 */
public class MenuPopWindow extends PopupWindow {

	private final Activity mActivity;

	public MenuPopWindow(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void init() {
		TextView content = new TextView(mActivity);
		content.setText("更多");
		content.setGravity(Gravity.CENTER);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * Shows the menu at the bottom of the anchor's window, lifted by value pixels.
	 */
	public void showMoreWindow(View anchor, int value) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, value);
	}
}
