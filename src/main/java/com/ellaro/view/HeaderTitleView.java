/*
 * Builds a vertically centred row in code with 10dp padding: an ImageView for the icon, then the
 * title. The icon starts GONE, so only the title shows until setLeftDrawable is called.
 */
package com.ellaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.tools.AndroidUtils;

/**
 * A section header: an optional icon on the left and a title.
 */
public class HeaderTitleView extends LinearLayout {

	private ImageView mLeftIv;
	private TextView mTitleTv;

	public HeaderTitleView(Context context) {
		this(context, null);
	}

	public HeaderTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = AndroidUtils.dip2px(context, 10);
		setPadding(padding, padding, padding, padding);
		mLeftIv = new ImageView(context);
		// GONE rather than INVISIBLE, so the hidden icon takes no space.
		mLeftIv.setVisibility(View.GONE);
		addView(mLeftIv);
		mTitleTv = new TextView(context);
		// Half the padding (5dp) separates the title from the icon.
		mTitleTv.setPadding(padding / 2, 0, 0, 0);
		mTitleTv.setTextColor(getResources().getColor(R.color.color_1e1e1e));
		addView(mTitleTv);
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	public void setTitle(int resId) {
		// resId is a string resource id.
		mTitleTv.setText(resId);
	}

	public void setLeftDrawable(Drawable drawable) {
		mLeftIv.setImageDrawable(drawable);
		mLeftIv.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the title with no icon.
	 */
	public void setEmptyDrawable() {
		mLeftIv.setImageDrawable(null);
		mLeftIv.setVisibility(View.GONE);
	}
}
