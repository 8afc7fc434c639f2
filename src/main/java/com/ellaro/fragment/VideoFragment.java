/*
 * Hosts two child fragments, hot videos and new videos, in a ViewPager beneath a two-button
 * navigation bar, and keeps the two in step. Clicking a button moves the pager. Selecting a page
 * checks the matching button. Page position i always pairs with ids[i] and resources[i].
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellaro.R;
import com.ellaro.adapter.TabAdapter;
import com.ellaro.view.SyncNavigationBar;

import java.util.ArrayList;

public class VideoFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
	
	/**
	 * This array and ids run in parallel: entry i gives the label and the view id of the button
	 * for page i.
	 */
	private int[] resources = {R.string.str_video_hot,R.string.str_video_new};
	
	private final int[] ids = {R.id.navigation_bar_1,R.id.navigation_bar_2};
	private LinearLayout mNavigationLayout;
	private SyncNavigationBar mNavigationBar;
	private int resId = R.drawable.selector_home_navigation_bar_btn;
	private int rb_text_color = R.drawable.selector_navigation_tv_color;
	private ViewPager mViewPager;
	private ArrayList<Fragment> list;
	private TabAdapter mAdapter;
	private boolean mHasLoadedOnce;
	private boolean isPrepared;
	private View mRootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the inflated view across view recreation, detaching it from an old parent first.
		if (mRootView != null && mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		} else {
			mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_home, null);
			initView(mRootView);
		}
		// Marks the view as ready for lazyload on every onCreateView.
		isPrepared = true;
		return mRootView;
	}
	
	private void initView(View view) {
		mNavigationLayout = (LinearLayout) view.findViewById(R.id.ll_navigation);
		mNavigationBar = new SyncNavigationBar(mContext, resId, rb_text_color, resources,ids);
		// The bar sends its button clicks to this fragment's onClick, which turns them into page
		// changes.
		mNavigationBar.setOnClickListener(this);
		LinearLayout navigationBar = mNavigationBar.getNavigationBar();
		navigationBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mNavigationLayout.addView(navigationBar);
		
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		list = new ArrayList<Fragment>();
		list.add(new HotVideoFragment());
		list.add(new NewVideoFragment());
		mViewPager.setCurrentItem(0);
		// Uses the child fragment manager because the pages are fragments nested inside this one.
		mAdapter = new TabAdapter(getChildFragmentManager(), list);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		// Checks the first button to match page 0, which the pager shows first.
		mNavigationBar.check(ids[0]);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Maps the clicked button id back to its page index; other ids are passed only to the
		// superclass.
		if(ids[0] == v.getId()){
			mViewPager.setCurrentItem(0);
		}else if(ids[1] == v.getId()){
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void lazyload() {
		if(isPrepared && isVisible && mHasLoadedOnce){
		
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With two pages, position is 0 or 1, which indexes ids directly.
		mNavigationBar.check(ids[position]);
	}
}
