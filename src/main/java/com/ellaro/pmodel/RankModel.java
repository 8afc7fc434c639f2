/*
 * Loads a single ranking list of up to 20 entries in one request, with no further pages.
 */
package com.ellaro.pmodel;

import com.ellaro.http.RequstInfo;
import com.ellaro.http.rs.RankResultList;
import com.ellaro.presenter.BasePresenter;

public class RankModel extends BaseModel {
	private static final int rankOffset = 20;
	public static final String LOADRANKINGINDEX = "loadRankingIndex";
	private int type;
	private int cycle;

	public RankModel(BasePresenter presenter) {
		super(presenter);
	}

	@Override
	protected void initRequestInfo() {
		RCallback<RankResultList> rankCallback = new RCallback<RankResultList>(LOADRANKINGINDEX, null);
		// This is called from the BaseModel constructor, so type and cycle are still 0 here.
		RequstInfo<RankResultList> rankInfo = mRequest.loadRankingIndex(rankOffset, type, cycle, rankCallback);
		rankInfo.setmPageMaxIndex(-1);
		addRequestInfo(rankInfo);
	}
}
