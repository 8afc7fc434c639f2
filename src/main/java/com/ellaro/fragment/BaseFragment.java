package com.ellaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ellaro.http.Request;
import com.ellaro.ui.BaseActivity;

/**
 * Base of the app's fragments. isVisible follows the pager's visible hint and show/hide, and
 * lazyload runs each time the fragment becomes visible; subclasses load only once their view is
 * prepared.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext;
	protected Activity mActivity;
	protected Request mRequest;
	protected boolean isVisible = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
		mRequest = Request.getInstance(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisible) {
			lazyload();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isVisible = !hidden;
		if (isVisible) {
			lazyload();
		}
	}

	protected abstract void lazyload();

	@Override
	public void onClick(View v) {
	}

	protected void showWaitDialog() {
		((BaseActivity) getActivity()).showWaitDialog();
	}
}
