package com.ellaro.http;

import com.ellaro.DamiTVAPP;
import com.ellaro.http.rs.ActiveInfoResultList;
import com.ellaro.http.rs.AdResultList;
import com.ellaro.http.rs.RankResultList;

/**
 * The calls of pmodel's models. Each method only builds the RequstInfo; BaseModel sends it with
 * refreshData or loadMoreData, through Request's transport (README, "Wire format").
 */
public class MyRequest {

	private Request mRequest;

	public MyRequest() {
	}

	/** Same wire call as Request.loadAdList: sign, pageIndex, offset. */
	public RequstInfo<AdResultList> loadAdList(int pageOffset, String sign,
			ResultCallback<AdResultList> callback) {
		return new RequstInfo<AdResultList>(this, "loadAdList", AdResultList.class, pageOffset,
				callback, new String[] { "sign" }, sign);
	}

	/** type: 1 or 4 (tab); cycle: 1 daily, 3 monthly, 4 all-time. */
	public RequstInfo<RankResultList> loadRankingIndex(int pageOffset, int type, int cycle,
			ResultCallback<RankResultList> callback) {
		return new RequstInfo<RankResultList>(this, "loadRankingIndex", RankResultList.class,
				pageOffset, callback, new String[] { "type", "cycle" }, type, cycle);
	}

	/** activeType "2" lists activities; state is passed as given (FindModel: 5). */
	public RequstInfo<ActiveInfoResultList> getActiveList(int pageOffset, String activeType,
			int state, ResultCallback<ActiveInfoResultList> callback) {
		return new RequstInfo<ActiveInfoResultList>(this, "getActiveList",
				ActiveInfoResultList.class, pageOffset, callback,
				new String[] { "activeType", "state" }, activeType, state);
	}

	/** Made at the first send, from the application context. */
	synchronized Request request() {
		if (mRequest == null) {
			mRequest = Request.getInstance(DamiTVAPP.getContext());
		}
		return mRequest;
	}
}
