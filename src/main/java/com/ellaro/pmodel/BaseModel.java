/*
 * Holds an ordered list of request descriptors for one screen and turns their answers into
 * presenter calls. A subclass fills the list in initRequestInfo, which runs inside this
 * constructor, and refreshData then starts the list. Requests marked with synchroniz 1 are
 * chained, so each one's success starts the next one through loadSuccess. RCallback passes a
 * single answer on, while PagingRequestCallBack merges successive pages into the first result.
 * loadData asks every descriptor that still has data for more, and tells the presenter when none
 * does.
 */
package com.ellaro.pmodel;

import com.ellaro.http.MyRequest;
import com.ellaro.http.RequstInfo;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.Result;
import com.ellaro.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModel {
	protected List<RequstInfo> infos = new ArrayList<RequstInfo>();
	protected MyRequest mRequest;
	protected BasePresenter mPresenter;

	public BaseModel(BasePresenter presenter) {
		mPresenter = presenter;
		mRequest = new MyRequest();
		// This runs before any subclass constructor body, so subclass fields read in
		// initRequestInfo still hold their default values.
		initRequestInfo();
	}

	/**
	 * 初始化请求列表
	 */
	protected abstract void initRequestInfo();

	/**
	 * 添加请求
	 * @param info
	 */
	protected void addRequestInfo(RequstInfo info) {
		infos.add(info);
	}

	public void refreshData() {
		// Stops after the first descriptor with synchroniz 1. The descriptors after it start only
		// when it succeeds, through loadSuccess.
		for (RequstInfo info : infos) {
			info.refreshData();
			if (info.getSynchroniz() == 1) {
				break;
			}
		}
	}

	public void loadData() {
		boolean nomore = true;
		for (RequstInfo info : infos) {
			if (info.hasMoreData) {
				info.loadMoreData();
				nomore = false;
			}
		}
		if (nomore)
			mPresenter.noMoreData();
	}
	
	/**
	 * 失败回调
	 * @param methodName
	 * @param result
	 * @param userData
	 */
	protected void loadFail(String methodName, Result result, String userData) {}

	/**
	 * 成功回调
	 * @param methodName
	 * @param result
	 * @param userData
	 */
	protected <T extends Result> void loadSuccess(String methodName, T result, String userData) {
		if (methodName != null) {
			for (int i = 0; i < infos.size(); i++) {
				RequstInfo info = infos.get(i);
				if(methodName.equals(info.getmMethodName())){
					// RCallback clears hasMoreData before calling here, so a synchronised
					// single-shot request always passes this test. In FindModel, a banner success
					// refreshes the ranking, and a ranking success refreshes the activity list. A
					// failure goes to loadFail instead, so the chain stops there.
					if(info.getSynchroniz() == 1&&!info.hasMoreData){
						i++;
						if(i<infos.size()){
							infos.get(i).refreshData();
							break;
						}
					}
					break;
				}
			}
		}
	}

	public class RCallback<T extends Result> implements ResultCallback<T> {
		protected RequstInfo mInfo;
		protected String mMethodName;
		protected String mUserData;

		public String getmMethodName() {
			return mMethodName;
		}

		protected T mResult;

		public RCallback(String methodName, String userData) {
			mMethodName = methodName;
			mUserData = userData;
		}

		@Override
		public void onCallback(T result) {
			onCallback(mMethodName, result, mUserData);
		}

		protected void onCallback(String methodName, T result, String userData) {
			// This is set before the result is checked, so even a failed single-shot request is
			// skipped by loadData. setRequestInfo must have been called before any answer arrives.
			mInfo.hasMoreData = false;// 只刷新一次
			if (result.isSuccess()) {
				loadSuccess(methodName, result, userData);
				mPresenter.loadSuccess(methodName, result, userData);
			} else {
				loadFail(methodName, result, userData);
				mPresenter.loadFail(methodName, result, userData);
			}
		}

		public void setRequestInfo(RequstInfo info) {
			mInfo = info;
		}
	}

	@SuppressWarnings("hiding")
	public class PagingRequestCallBack<D, T extends Result<List<D>>> extends RCallback<T> {

		public PagingRequestCallBack(String methodName, String userData) {
			super(methodName, userData);
		}

		@Override
		protected void onCallback(String methodName, T result, String userData) {
			if (result.isSuccess()) {
				if (mResult == null || mInfo.mPageIndex == 0) {//首次加载或刷新
					mResult = result;
				}
				List<D> result_data = result.getResult_data();
				// Paging ends when a page is short, when paging is off (-1), or when the index has
				// reached a positive maximum. For example, an offset of 10 with 7 rows returned
				// means there are no more pages.
				if (result_data.size() < mInfo.mPageOffset || mInfo.mPageMaxIndex == -1||(mInfo.mPageMaxIndex>0&&mInfo.mPageIndex>=mInfo.mPageMaxIndex)) {
					mInfo.hasMoreData = false;
				}
				if (mInfo.mPageIndex > 0) {
					// mResult's list grows with each page, so the presenter always receives every
					// row loaded so far.
					mResult.getResult_data().addAll(result_data);
				}
				loadSuccess(methodName, mResult, userData);
				mPresenter.loadSuccess(methodName, mResult, userData);
			} else {
				if (mInfo.mPageIndex > 0) //获取更多状态下，如果失败，不增加pageIndex
					mInfo.mPageIndex--;
				loadFail(methodName, result, userData);
				mPresenter.loadFail(methodName, result, userData);
			}
		}

	}

	public void setrequestParams(int position, Object... params) {
		RequstInfo info = infos.get(position);
		info.setParamsValue(params);
	}
}
