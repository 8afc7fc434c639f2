/*
 * Hosts the home screen as a two-page ViewPager with a navigation bar kept in step with it: bar
 * clicks move the pager, and page changes check the matching bar button. Index i of resources, ids
 * and the fragment list must refer to the same tab, since both directions look up by position. The
 * message icon opens the message screen.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaro.R;
import com.ellaro.adapter.TabAdapter;
import com.ellaro.ui.MyMessageActivity;
import com.ellaro.view.SyncNavigationBar;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
	private final String mPageName = "HomeFragment";
	private View mRootView;
	private ViewPager mViewPager;
	private TabAdapter mAdapter;
	private ArrayList<Fragment> list;
	private SyncNavigationBar mNavigationBar;
	private LinearLayout mNavigationLayout;
	private ImageView iv_msg;
	
    /**
     * Parallel arrays: index 0 is the recommend tab and index 1 the new-live tab, matching the
     * fragment order in initView.
     */
    private int[] resources = new int[] {R.string.str_main_recommended, R.string.str_video_new};	//精选,动态
    private final int[] ids = new int[] {R.id.navigation_bar_1, R.id.navigation_bar_2};
	private int resId = R.drawable.selector_home_navigation_bar_btn;//tab的背景
	private int rb_text_color = R.drawable.selector_navigation_tv_color;//字体颜色

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view is reused only while it still has a parent; a cached view without a parent
		// falls into the else branch and is inflated and initialised again, with new page
		// fragments.
		if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        } else {
        	mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_home, null);
			initView(mRootView);
        }
		
		return mRootView;
	}

	private void initView(View view) {
		iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
		iv_msg.setOnClickListener(this);
		
		mNavigationLayout = (LinearLayout) view.findViewById(R.id.ll_navigation);
		mNavigationBar = new SyncNavigationBar(mContext, resId, rb_text_color, resources, ids);
		mNavigationBar.setOnClickListener(this);
		LinearLayout navigationBar = mNavigationBar.getNavigationBar();
		navigationBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		mNavigationLayout.addView(navigationBar);
		
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
		
		list = new ArrayList<Fragment>();
		
		// Page 0 is the recommend fragment and page 1 the new-live fragment, in the same order as
		// ids.
		list.add(new EllaRoRecommendFragment());
		list.add(new HomeNewLiveFragment());
		
		mViewPager.setCurrentItem(1);

		mAdapter = new TabAdapter(getActivity().getSupportFragmentManager(), list);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		mNavigationBar.check(ids[0]);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Base click handling runs first, then the view is matched against the two tab buttons and
		// the message icon.
		super.onClick(v);
		if(ids[0] == v.getId()) {
			mViewPager.setCurrentItem(0);
		} else if (ids[1] == v.getId()) {
			mViewPager.setCurrentItem(1);
		} else if(iv_msg == v){
			MyMessageActivity.actives(mContext);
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
		// position indexes ids directly, so the pager must never hold more pages than ids has
		// entries.
		mNavigationBar.check(ids[position]);
	}

	@Override
	protected void lazyload() {
		
	}
}
