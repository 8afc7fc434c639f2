/*
 * Shows the products of another user's live room in a two-column grid, with pull-to-refresh only.
 * initView builds the grid and one reusable ShopAdapter, switches load-more off and opens the
 * refresh. onRefresh calls initData, which wraps the "uid" argument in a Bean, serialises it with
 * Gson and posts it to getProductListByIdOnLive. The callback shows a one-column NoDataAdapter for
 * an empty list, or the two-column ShopAdapter for results.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.ProductList;
import com.ellaro.model.Products;
import com.ellaro.recycleradapter.MyGridLayoutManager;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.recycleradapter.ShopAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 他人直播间的商城界面
 */
public class OthersShopFragment extends BaseFragment implements RefreshLayout.RefreshListener{
	/**
	 * Inflated once and kept, so the grid and adapter survive view recreation.
	 */
	private View mRootView;
	private RecyclerView recyclerView;
	private ShopAdapter mAdapter;
	private RefreshLayout refreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragmnet_other_shop, null);
			initView(mRootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		lazyload();
		return mRootView;

	}

	@Override
	protected void lazyload() {

	}

	private void initView(View view) {
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshlayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new MyGridLayoutManager(getActivity(),2));
		refreshLayout.setOnRefreshListener(this);
		mAdapter = new ShopAdapter();
		recyclerView.setAdapter(mAdapter);
		// With load-more off, only pull-to-refresh sends requests here.
		refreshLayout.setLoadingEnable(false);
		// Runs only when the root view is first built, not on every onCreateView.
		refreshLayout.openRefresh();

	}

	/**
	 * 初始化数据
	 */
	private void initData()  {
		// Requires the fragment to be created with arguments; Gson writes the uid under the Bean
		// field name "id".
		String uid  = getArguments().getString("uid");
		String json = new Gson().toJson(new Bean(uid));
		mRequest.getProductListByIdOnLive(json, new ResultCallback<ProductList>() {
			@Override
			public void onCallback(ProductList result) {
				endRefresh();
				// Status 0 counts as success. Any other status shows a fixed toast and leaves the
				// list as it was.
				if (result.status== 0) {
					ArrayList<Products> data = result.products;
					if (data == null || data.size() == 0) {
						// An empty result uses a one-column grid for the no-data view; the branch
						// below restores two columns for products.
						recyclerView.setLayoutManager(new GridLayoutManager(mContext,1));
						recyclerView.setAdapter(new NoDataAdapter(mContext,0));
					} else {
						recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
						// The adapter created in initView is reused. An empty result replaces it
						// only for that load, so it is set back here.
						mAdapter.changeData(data);
						recyclerView.setAdapter(mAdapter);
					}

				} else {
					ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
				}

			}
		});
	}





	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onloading() {

	}
	/**
	 * Request body for the product query; Gson takes the JSON key from the field name.
	 */
	class Bean{
		private String id;

		public Bean(String id) {
			this.id = id;
		}
	}



	/**
	 * Closes both indicators; the callback calls it first, whatever the result.
	 */
	public void endRefresh() {
		refreshLayout.endRefresh();
		refreshLayout.endLoading();
	}
}
