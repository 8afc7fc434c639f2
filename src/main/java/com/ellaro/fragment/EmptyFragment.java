package com.ellaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty, transparent page: the spacer tab of the main bar, and the page beside the live camera
 * view that leaves the preview clear.
 */
public class EmptyFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(mContext);
	}

	@Override
	protected void lazyload() {
	}
}
