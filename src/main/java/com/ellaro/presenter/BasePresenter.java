/*
 * Links a page to its model. The model reports success, failure and end of data here, and these
 * methods show toasts and update the page. After a success, subclasses handle the data in
 * onLoadData.
 */
package com.ellaro.presenter;

import android.content.Context;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.rs.Result;
import com.ellaro.page.BasePage;
import com.ellaro.pmodel.BaseModel;
import com.ellaro.tools.ToastUtil;

public  abstract class BasePresenter<P extends BasePage>{
	
	protected BaseModel mModel;
	protected P mPage;
	protected Context mContext;
	
	public BasePresenter(P page) {
		mPage= page;
		// The model, and its request list, are built before mContext is assigned, so model setup
		// cannot use mContext.
		mModel = initModel();
		mContext= mPage.getmContext();
	}
	
	public void loadSuccess(String methodName,Result res,String userdata){
		mPage.loadSuccess();
		onLoadData(methodName, res, userdata);	
	}
	
	public void loadFail(String methodName,Result res,String userdata){
		ToastUtil.showToast(mContext,res.getMsg(mContext),Toast.LENGTH_SHORT);
		mPage.loadFail();
	}
	
	public void noMoreData() {
		ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
		mPage.stopRefreshOrLoad();//停止刷新
		mPage.setRefreshOrLoad(BasePage.MODE_REFRESH_ONLY);
	}
	
	public abstract void onLoadData(String methodName,Result result,String userData);

	protected abstract BaseModel initModel();

	public BaseModel getModel() {
		return mModel;
	}

	public BasePage getPage() {
		return mPage;
	}
}
