/*
 * Feeds the discover screen's adapter from FindModel's three requests, keyed by method name.
 * Banner ads and rankings go into their own adapter slots, and the activity list replaces the
 * adapter's rows. It also opens the ranking screen when the ranking "more" view is clicked.
 */
package com.ellaro.presenter;

import android.view.View;

import com.ellaro.R;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.http.rs.ActiveInfoResultList;
import com.ellaro.http.rs.AdResultList;
import com.ellaro.http.rs.RankResultList;
import com.ellaro.http.rs.Result;
import com.ellaro.model.ActiveInfo;
import com.ellaro.model.User;
import com.ellaro.page.FindPage;
import com.ellaro.pmodel.FindModel;
import com.ellaro.recycleradapter.HomeFindAdapter;
import com.ellaro.ui.RankActivity;

import java.util.ArrayList;
import java.util.List;

public class FindPresenter extends BasePresenter<FindPage> implements
		MyOnItemClickListener {
	
	private List<ActiveInfo> mActiveDatas;
	private List<User> mBannerAdList = new ArrayList<User>();
	private List<User> rankList = new ArrayList<>();
	
	private HomeFindAdapter mAdapter;

	public FindPresenter(FindPage page) {
		super(page);
	}

	@Override
	public void onLoadData(String methodName, Result result, String userData) {
		// The adapter is made on the first result, whichever request it comes from, while
		// mActiveDatas is still unset. Later results reuse the same adapter.
		if (mAdapter == null) {
			mAdapter = new HomeFindAdapter(mActiveDatas);
			mAdapter.setOnItemClickListener(this);
			mPage.recyclerView.setAdapter(mAdapter);
		}
		if (FindModel.LOADADLIST.equals(methodName)) {
			AdResultList data = (AdResultList) result;
			mBannerAdList = data.getResult_data();
			mAdapter.setmBannerAdList(mBannerAdList);
		} else if (FindModel.LOADRANKINGINDEX.equals(methodName)) {
			RankResultList data = (RankResultList) result;
			rankList = data.getResult_data();
			mAdapter.setRankList(rankList);
		} else if(FindModel.GETACTIVELIST.equals(methodName)){
			ActiveInfoResultList data = (ActiveInfoResultList) result;
			mActiveDatas = data.getResult_data();
			mAdapter.refreshData(mActiveDatas);
		}
	}

	@Override
	public FindModel initModel() {
		return new FindModel(this);
	}

	@Override
	public void OnItemClick(View view, int position) {
		// Only the ranking "more" view leads to an action; other clicked views do nothing.
		if(view.getId() == R.id.find_rank_more) {
			RankActivity.actives(mContext);
		}
	}
}
