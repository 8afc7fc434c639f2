/*
 * Sets up three requests for the discover screen: a banner ad list, a ranking preview and a paged
 * activity list. The banner and ranking requests are synchronised single-shot requests, so
 * refreshData loads the banner, then the ranking, then the activities.
 */
package com.ellaro.pmodel;

import com.ellaro.http.RequstInfo;
import com.ellaro.http.rs.ActiveInfoResultList;
import com.ellaro.http.rs.AdResultList;
import com.ellaro.http.rs.RankResultList;
import com.ellaro.presenter.BasePresenter;

public class FindModel extends BaseModel {
	public static final String GETACTIVELIST = "getActiveList";
	public static final String LOADRANKINGINDEX = "loadRankingIndex";
	public static final String LOADADLIST = "loadAdList";
	
	private static final String activeType = "2";//活动
	private static final int activePageOffset = 10;
	
	private static final int bannerOffset = 5;
	private static final int rankOffset = 5;
	
	private static final String TYPE_BANNER_AD_POSITION_SIGN = "discover_banner";

	public FindModel(BasePresenter presenter) {
		super(presenter);
	}

	@Override
	protected void initRequestInfo() {
		RCallback<AdResultList> bannerCallback = new RCallback<AdResultList>(LOADADLIST, null);
		RequstInfo<AdResultList> bannerInfo = mRequest.loadAdList(bannerOffset, TYPE_BANNER_AD_POSITION_SIGN, bannerCallback);
		// -1 marks this request as having no further pages.
		bannerInfo.setmPageMaxIndex(-1);
		bannerInfo.setSynchroniz(1);
		
		RCallback<RankResultList> rankCallback = new RCallback<RankResultList>(LOADRANKINGINDEX, null);
		RequstInfo<RankResultList> rankInfo = mRequest.loadRankingIndex(rankOffset, 1, 1, rankCallback);
		rankInfo.setmPageMaxIndex(-1);
		rankInfo.setSynchroniz(1);
		
		// Uses the paging callback with 10 per page, so later activity pages append to the first
		// one.
		RCallback<ActiveInfoResultList> activeCallback = new PagingRequestCallBack<>(GETACTIVELIST,"");
		RequstInfo<ActiveInfoResultList> activeinfo = mRequest.getActiveList(activePageOffset, activeType, 5, activeCallback);
		
		// The order of these calls matters, because BaseModel chains each synchronised request to
		// the one added after it.
		addRequestInfo(bannerInfo);
		addRequestInfo(rankInfo);
		addRequestInfo(activeinfo);
	}
}
