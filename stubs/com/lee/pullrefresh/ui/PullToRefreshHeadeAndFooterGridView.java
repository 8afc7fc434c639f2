/*
 * Stand-in for the com.lee.pullrefresh widgets: pull-to-refresh around a GridViewWithHeaderAndFooter. See
 * PullToRefreshBase.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.ellaro.view.GridViewWithHeaderAndFooter;

public class PullToRefreshHeadeAndFooterGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshHeadeAndFooterGridView(Context context) {
		super(context);
	}

	public PullToRefreshHeadeAndFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeaderAndFooter(context);
	}
}
