/*
 * Shows the ranking list: each result from RankModel gives the recycler a new adapter filled with
 * the returned users.
 */
package com.ellaro.presenter;

import com.ellaro.http.rs.RankResultList;
import com.ellaro.http.rs.Result;
import com.ellaro.model.User;
import com.ellaro.page.RankPage;
import com.ellaro.pmodel.BaseModel;
import com.ellaro.pmodel.RankModel;
import com.ellaro.recycleradapter.RankAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankPresenter extends BasePresenter<RankPage> {
	
	private List<User> rankList = new ArrayList<>();
	
	private RankAdapter mAdapter;

	public RankPresenter(RankPage page) {
		super(page);
	}

	@Override
	public void onLoadData(String methodName, Result result, String userData) {
		// A fresh adapter is built on every result over the previous list, and only then given the
		// new list.
		mAdapter = new RankAdapter(rankList);
		mPage.recyclerView.setAdapter(mAdapter);
		RankResultList data = (RankResultList) result;
		rankList = data.getResult_data();
		mAdapter.refreshData(rankList);
	}

	@Override
	protected BaseModel initModel() {
		return new RankModel(this);
	}

}
