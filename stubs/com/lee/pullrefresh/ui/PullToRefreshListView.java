/*
 * Stand-in for the com.lee.pullrefresh widgets: pull-to-refresh around a ListView. See
 * PullToRefreshBase.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}
}
