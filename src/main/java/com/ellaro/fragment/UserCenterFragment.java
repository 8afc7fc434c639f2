/*
 * Shows the signed-in user's profile as a header above a pull-to-refresh list, and reloads it on
 * pull-down. A pull-down refresh first asks the server for the user's order page links and keeps
 * them in urls. It then fetches the full user details. The detail callback stores the fresh user
 * in Controller, redraws the header and passes both the user and urls to the adapter. The header
 * is opened once during setup, and again when an OK result with REQUEST_CODE_REFRESH_DATE comes
 * back.
 */
package com.ellaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.UserCenterAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.EllaRoUrl;
import com.ellaro.model.H5Url;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.view.ItemUserCenterView;
import com.ellaro.view.RefreshableListView;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.List;

public class UserCenterFragment extends BaseFragment{
	private View mRootView;
	private RefreshableListView mRefreshableListView;
	private ItemUserCenterView itemUserCenterView;
	private UserCenterAdapter mAdapter;
	public static int REQUEST_CODE_REFRESH_DATE = 0x12;
	private List<H5Url> urls;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view still attached to an old parent is detached so it can be returned again; a
		// cached view with no parent falls to the else branch, which inflates a new one and runs
		// initView again.
		if (mRootView != null && mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		} else {
			mRootView = inflater.inflate(R.layout.fragment_user_center, null);
			initView();
		}
		return mRootView;
	}
	private void initView() {
		mRefreshableListView = (RefreshableListView) mRootView.findViewById(R.id.listview);
		itemUserCenterView = new ItemUserCenterView(mContext,mRequest);
		// When hosted by MyUserCenterActivity the header gets setShowHide; any other host leaves
		// the header as built.
		if(getActivity() instanceof MyUserCenterActivity){
			itemUserCenterView.setShowHide();
		}
		User user = Controller.getInstance(mContext).getUser();
		// The header first shows the user already held by Controller, so it has content before any
		// request returns.
		itemUserCenterView.setData(user,true);
		mRefreshableListView.addHeaderView(itemUserCenterView);
		mRefreshableListView.isInterrupt(true);
		mRefreshableListView.setup2();
		mAdapter = new UserCenterAdapter(mContext, mRequest);
		mRefreshableListView.getRefreshableView().setAdapter(mAdapter);
		// Only pull-down loads data; pull-up does nothing because this list has no paging.
		mRefreshableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						initData();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						
					}
				});
		mRefreshableListView.openHeader();
	}
	
	private void initData() {
		getMyOrderH5();
	}
	
	private void getMyOrderH5() {
		User loginUser = Controller.getInstance(mContext).getUser();
		String uid = loginUser.getUid();
		String json = new Gson().toJson(new ParamModel(uid));
		mRequest.getMyOrder(json, new ResultCallback<EllaRoUrl>() {
			@Override
			public void onCallback(EllaRoUrl result) {
				// On failure urls keeps its previous value, which is null on the first load, and
				// the server message is shown as a toast.
				if(result.isSuccess()){
					urls = result.urls;
				}else{
					ToastUtil.showToast(mContext, result.message, Toast.LENGTH_LONG);
				}
				// Details are requested only after the order response, so urls is already set when
				// the detail callback hands it to the adapter.
				getDetailInfo();
			}
		});
	}
	
	/**
	 * Gson serialises the private field by name, so getMyOrder receives an object with a single
	 * userId field.
	 */
	class ParamModel{
		public ParamModel(String userId){
			this.userId = userId;
		}
		private String userId;
	}
	
	/**
	 * 获取用户详细信息
	 */
	private void getDetailInfo() {
		User loginUser = Controller.getInstance(mContext).getUser();
		String uid = loginUser.getUid();
		mRequest.loadDetailInfo(uid, callback);
	}
	

	private ResultCallback<UserResult> callback = new ResultCallback<UserResult>() {
		@Override
		public void onCallback(UserResult result) {
			// Stops the refresh indicator first, so it ends whatever the outcome.
			loadFinished();
			if (result.isSuccess()) {
				User user = result.getResult_data();
				// The fetched user replaces the one in Controller, and later getUser calls in this
				// fragment return it.
				Controller.getInstance(mContext).setUser(user);
				itemUserCenterView.setData(user,true);
				mAdapter.setData(user,urls);
			} else if(result.isNetworkErr()){
				loadFinished();
				ToastUtil.showToast(mContext,R.string.not_active_network, Toast.LENGTH_LONG);
			}else{
				ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
			}
		}
	};
	
	@Override
	protected void lazyload() {
		
	}
	
	private void loadFinished() {
		mRefreshableListView.loadFinished();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, or results other than OK, leave the list as it is.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REFRESH_DATE){
			mRefreshableListView.openHeader();
		}
	}
}
