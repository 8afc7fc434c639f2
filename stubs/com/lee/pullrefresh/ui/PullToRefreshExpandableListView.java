/*
 * Stand-in for the com.lee.pullrefresh widgets: pull-to-refresh around a ExpandableListView. See
 * PullToRefreshBase.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context);
	}
}
