package com.ellaro.page;

import android.content.Context;

import com.ellaro.presenter.FindPresenter;

/**
 * The find page: banner, rank row and event list, loaded by FindPresenter through FindModel.
 */
public class FindPage extends BasePage {

	public FindPage(Context context) {
		super(context);
		mPresenter = new FindPresenter(this);
	}
}
