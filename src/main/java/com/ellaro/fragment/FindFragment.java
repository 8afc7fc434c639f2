/*
 * Builds a screen titled "发现" with the back icon and right title hidden, and puts a FindPage's
 * view inside the content frame. Each onCreateView builds a new layout and a new FindPage and
 * refreshes it right away, so no view or data is kept between calls.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.page.FindPage;

public class FindFragment extends BaseFragment {

	private FrameLayout contentFl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_content, null);
		View backIv = view.findViewById(R.id.iv_back);
		backIv.setVisibility(View.GONE);
		TextView titleTv = (TextView) view.findViewById(R.id.tv_mid_title);
		View rightTv = view.findViewById(R.id.tv_right_title);
		rightTv.setVisibility(View.GONE);
		titleTv.setText("发现");
		contentFl = (FrameLayout) view.findViewById(R.id.fl_content);

		FindPage findPage = new FindPage(mContext);
		contentFl.addView(findPage.getView());

		findPage.refresh();
		return view;
	}

	@Override
	protected void lazyload() {
	}
}
