package com.ellaro.http;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * One pageable API call that pmodel's BaseModel drives: the method name, its arguments, the
 * result class and the paging state. refreshData sends page 0, loadMoreData the next page; each
 * page goes out as the call's fields plus pageIndex and offset (= mPageOffset, the page size).
 * The callback is handed this info (its setRequestInfo(RequstInfo), when it has one) before any
 * answer arrives.
 */
public class RequstInfo<T> {

	/** Cleared by the callback once paging has ended; refreshData sets it again. */
	public boolean hasMoreData = true;
	/** Page of the call in flight, 0 after refreshData. */
	public int mPageIndex;
	/** Page size, sent as offset. */
	public int mPageOffset;
	/** -1: a single page; > 0: the last page index; 0: no cap. */
	public int mPageMaxIndex;

	private int mSynchroniz;
	private final MyRequest mOwner;
	private final String mMethodName;
	private final Class<T> mResultClass;
	private final ResultCallback<T> mCallback;
	private final String[] mParamNames;
	private final Object[] mParamValues;

	RequstInfo(MyRequest owner, String methodName, Class<T> resultClass, int pageOffset,
			ResultCallback<T> callback, String[] paramNames, Object... paramValues) {
		mOwner = owner;
		mMethodName = methodName;
		mResultClass = resultClass;
		mPageOffset = pageOffset;
		mCallback = callback;
		mParamNames = paramNames;
		mParamValues = paramValues.clone();
		handToCallback();
	}

	/** BaseModel.RCallback reads its info from the first answer on, so it gets it now. */
	private void handToCallback() {
		if (mCallback == null) {
			return;
		}
		try {
			Method m = mCallback.getClass().getMethod("setRequestInfo", RequstInfo.class);
			m.setAccessible(true);
			m.invoke(mCallback, this);
		} catch (NoSuchMethodException e) {
			// a plain ResultCallback: nothing to hand over
		} catch (Exception e) {
			throw new IllegalStateException("setRequestInfo failed on " + mCallback, e);
		}
	}

	/** The MyRequest method this info calls (loadAdList, loadRankingIndex, getActiveList). */
	public String getmMethodName() {
		return mMethodName;
	}

	/** 1: BaseModel starts the next request only after this one has finished. */
	public int getSynchroniz() {
		return mSynchroniz;
	}

	public void setSynchroniz(int synchroniz) {
		mSynchroniz = synchroniz;
	}

	public void setmPageMaxIndex(int pageMaxIndex) {
		mPageMaxIndex = pageMaxIndex;
	}

	/**
	 * Replaces the call's arguments in the order of the MyRequest method, from the first one after
	 * pageOffset (e.g. type and cycle of loadRankingIndex). Fewer values keep the rest.
	 */
	public void setParamsValue(Object... params) {
		if (params.length > mParamValues.length) {
			throw new IllegalArgumentException(mMethodName + " takes " + mParamValues.length
					+ " parameters, got " + params.length);
		}
		System.arraycopy(params, 0, mParamValues, 0, params.length);
	}

	/** Restarts at page 0. */
	public void refreshData() {
		mPageIndex = 0;
		hasMoreData = true;
		send();
	}

	/** Asks for the next page. */
	public void loadMoreData() {
		mPageIndex++;
		send();
	}

	private void send() {
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		for (int i = 0; i < mParamNames.length; i++) {
			if (mParamValues[i] != null) {
				fields.put(mParamNames[i], String.valueOf(mParamValues[i]));
			}
		}
		fields.put("pageIndex", String.valueOf(mPageIndex));
		fields.put("offset", String.valueOf(mPageOffset));
		mOwner.request().post(mMethodName, fields, mResultClass, mCallback);
	}
}
