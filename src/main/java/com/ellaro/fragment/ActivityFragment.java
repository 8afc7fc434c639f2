/*
 * Shows hot activities in a pull-to-refresh expandable list, grouped under three fixed headings.
 * onCreateView inflates the layout once and starts a refresh. A pull-down clears the shared map
 * and calls initData, whose callback ends the refresh, refills the map with the non-empty groups,
 * hands it to the adapter and expands every group. Group clicks are consumed so the groups stay
 * open, and a child click shows that activity's URL in a toast.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.HotActivityAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.HotActivityChildNodeResultList;
import com.ellaro.http.rs.HotActivityResult;
import com.ellaro.model.HotActivity;
import com.ellaro.tools.ToastUtil;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ActivityFragment extends BaseFragment {

	private View mRootView;
	private PullToRefreshExpandableListView mExpandableListView;
	private HotActivityAdapter mAdapter;
	private ExpandableListView refreshableView;
	/**
	 * Shared with the adapter through changeData; a LinkedHashMap keeps groups in the order they
	 * are put.
	 */
	private LinkedHashMap<String, ArrayList<HotActivity>> map = new LinkedHashMap<String, ArrayList<HotActivity>>();
	public static final String TYPE_NOTICE = "活动预告";
	public static final String TYPE_STARTED = "正在进行";
	public static final String TYPE_END = "活动结束";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view still attached to an old parent is detached and returned without
		// reloading; a cached view with no parent takes the else branch and is inflated and loaded
		// again.
		if (mRootView != null && mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		} else {
			mRootView = inflater.inflate(R.layout.fragment_hot_activity, null);
			initView(mRootView);
			mExpandableListView.doPullRefreshing(true, 200);
		}
		return mRootView;
	}

	private void initView(View view) {
		TextView titleTv = (TextView) view.findViewById(R.id.tv_mid_title);
		titleTv.setText("活动");
		ImageView backIv = (ImageView) view.findViewById(R.id.iv_back);
		backIv.setVisibility(View.GONE);
		TextView rightTv = (TextView) view.findViewById(R.id.tv_right_title);
		rightTv.setVisibility(View.GONE);
		mExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.expandable_listview);
		refreshableView = mExpandableListView.getRefreshableView();
		refreshableView.setDivider(null);
		refreshableView.setGroupIndicator(null);
		refreshableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Returning true marks the click as handled, so tapping a heading does not collapse or
			// expand its group.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		refreshableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				HotActivity hotActivity = mAdapter.getChild(groupPosition, childPosition);
				ToastUtil.showToast(mContext, hotActivity.getUrl(), Toast.LENGTH_LONG);
				return false;
			}
		});
		mAdapter = new HotActivityAdapter(mContext);
		refreshableView.setAdapter(mAdapter);
		mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Clearing before the reload means a group that comes back empty is not left over
				// from the previous load.
				if(map != null) {
					map.clear();
				}
				initData();
			}
		});
	}

	@Override
	protected void lazyload() {
	}
	
	private void initData() {
		mRequest.loadHotActivity(new ResultCallback<HotActivityResult>() {

			@Override
			public void onCallback(HotActivityResult result) {
				// Runs before the result check so the refresh indicator stops on both success and
				// failure.
				loadFinished();
				if(result.isSuccess()) {
					HotActivityChildNodeResultList result_data = result.getResult_data();
					if(result_data != null) {
						ArrayList<HotActivity> notices = result_data.getNotice();
						ArrayList<HotActivity> starteds = result_data.getStarted();
						ArrayList<HotActivity> ends = result_data.getEnd();
						// Each group is added only when its list is non-null and non-empty, and
						// the puts run in notice, started, end order, which sets the on-screen
						// group order.
						if(notices != null && notices.size() > 0) {
							map.put(TYPE_NOTICE, notices);
						}
						if(starteds != null && starteds.size() > 0) {
							map.put(TYPE_STARTED, starteds);
						}
						if(ends != null && ends.size() > 0) {
							map.put(TYPE_END, ends);
						}
						mAdapter.changeData(map);
						int groupCount = mAdapter.getGroupCount();
						// Every group is opened after the data is set, since heading clicks cannot
						// open them.
						for (int i = 0; i < groupCount; i++) {
							mExpandableListView.getRefreshableView().expandGroup(i);
						}
					}
				} else {
					// A failed request leaves the map as it was after the pull-down cleared it.
					ToastUtil.showToast(mContext,result.getMsg(mContext),Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void loadFinished() {
		mExpandableListView.onPullDownRefreshComplete();
		mExpandableListView.onPullUpRefreshComplete();
	}
}
