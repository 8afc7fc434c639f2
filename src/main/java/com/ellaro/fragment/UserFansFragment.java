/*
 * Lists the fans of the user whose uid is passed in the fragment arguments, in pages of 20 in a
 * pull-to-refresh list. Pull-down resets pageIndex to 0 and reloads. Pull-up asks for the next
 * page only when the last page came back full. The callback replaces the adapter data for page 0
 * and appends for any later page. Tapping a row opens the own user center or another user's
 * center.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.FocusOrFansAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.UserResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.view.RefreshableListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;

public class UserFansFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View mRootView;
	private RefreshableListView mListView ;
	/**
	 * Holds only the most recent page returned, not every row shown; hasMoreData judges from its
	 * size.
	 */
	public ArrayList<User> mList;     
	private int pageIndex;                   
	/**
	 * Sent with each request as the page size, and also used by hasMoreData as the size of a full
	 * page.
	 */
	private int offset = 20;  
	private FocusOrFansAdapter mFocusOrFansAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates and sets up the view only once; later calls reuse it after detaching it from
		// any old parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_user_fans_or_fous, null);
			initView(mRootView);
		}
		
		if (mRootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView(View view) {
		mListView = (RefreshableListView) view.findViewById(R.id.expandable_listview);
		mListView.setOnItemClickListener(this);
		mListView.setListViewDivider();
		mListView.setup();
		mFocusOrFansAdapter = new FocusOrFansAdapter(mContext, mRequest,false);
		mListView.setAdapter(mFocusOrFansAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				initData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, a last page of 20 rows means another request is made; 13 rows means
				// the end, so a toast is shown and pull-up is turned off through
				// setHasMoreData(false).
				boolean hasMoreData = hasMoreData();
				if(hasMoreData){
					// The index is raised before initData, so the request asks for the next page.
					pageIndex++;
					initData();
				}else{
					loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_LONG);
				}
				mListView.setHasMoreData(hasMoreData);
			}
		});
		mListView.openHeader();
	}

	private void initData() {
		// Requires the fragment arguments to hold the profile owner's uid under "uid".
		String uid = getArguments().getString("uid");
		mRequest.loadFanSiList(uid, pageIndex, offset, new UserResultCallBack());
	}
	
	private class UserResultCallBack implements ResultCallback<UserResultList>{
		@Override
		public void onCallback(UserResultList result) {
			loadFinished();
			if(result.isSuccess()){
				// An empty page shows the no-data state and leaves mList and the adapter as they
				// were.
				if(result.isEmpty()){
					mListView.noData();
				}else{
					mList = (ArrayList<User>) result.getResult_data();
					// Page 0 replaces the rows, so a pull-down never duplicates them; later pages
					// are appended.
					if(pageIndex == 0){
						mFocusOrFansAdapter.setData(mList);
					}else{
						mFocusOrFansAdapter.addData(mList);
					}
				}
			}else{
				ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		User user = mFocusOrFansAdapter.getItem(position);
		String uid = user.getUid();
		// Tapping your own entry opens your own center; any other user opens that user's center.
		if(Controller.getInstance(mContext).isMySelf(uid)){
			MyUserCenterActivity.actives(mContext);
		}else{
			AnotherUserCenterActivity.actives(mContext, user);
		}
	}
	
	private void loadFinished() {
		mListView.loadFinished();
	}
	
	private boolean hasMoreData() {
		return mList != null && mList.size() == offset;
	}

	@Override
	protected void lazyload() {
		
	}

}
