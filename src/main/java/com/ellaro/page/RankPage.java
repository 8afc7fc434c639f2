package com.ellaro.page;

import android.content.Context;

import com.ellaro.presenter.RankPresenter;

/**
 * One leaderboard, loaded by RankPresenter through RankModel.
 */
public class RankPage extends BasePage {

	public RankPage(Context context) {
		super(context);
		mPresenter = new RankPresenter(this);
	}

	/**
	 * Sets the ranking type and cycle of the request at position (in RankModel's add order) for
	 * the next refresh.
	 */
	public void setParam(int position, int rankType, int cycle) {
		mPresenter.getModel().setrequestParams(position, rankType, cycle);
	}
}
