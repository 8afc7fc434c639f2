/*
 * Shows the shop home: a title bar and a two-column grid whose EllaRoShopAdapter holds banner
 * images, home categories and paged hot products. A refresh runs three requests in a fixed chain:
 * header images, then categories, then hot products. Each request is started from the previous
 * callback whether it succeeded or not, so a failure shows a toast without stopping the rest.
 * Load-more fetches only further hot-product pages. pageIndex and pageSize are sent as JSON
 * through PageModel, and mCount decides whether another page is asked for.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.Classifies;
import com.ellaro.model.HeaderImages;
import com.ellaro.model.PageModel;
import com.ellaro.model.Product;
import com.ellaro.model.Products;
import com.ellaro.model.ShopClassifies;
import com.ellaro.model.ShopHeaderImage;
import com.ellaro.recycleradapter.EllaRoShopAdapter;
import com.ellaro.recycleradapter.MyGridLayoutManager;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * 商城
 */
public class ShopFragment extends BaseFragment implements RefreshLayout.RefreshListener{

	private View mRootView;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	private RecyclerView recyclerView;
	private EllaRoShopAdapter mAdapter;
	private RefreshLayout refreshLayout;

	/**
	 * Zero-based hot-product page; onRefresh resets it to 0.
	 */
	private int pageIndex= 0;
	private int pageSize = 10;
	/**
	 * Size of the last hot-product page that had items.
	 */
	private int mCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView==null){
			mRootView=inflater.inflate(R.layout.shop_fragmnet,null);
			initView(mRootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		isPrepared=true;
		lazyload();
		return mRootView;
	}



	private void initView(View view) {
		((TextView)view.findViewById(R.id.tv_mid_title)).setText("商城");
		view.findViewById(R.id.iv_back).setVisibility(View.GONE);
		view.findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		refreshLayout=(RefreshLayout) view.findViewById(R.id.refreshlayout);
		recyclerView=(RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new MyGridLayoutManager(getActivity(),2));
		refreshLayout.setOnRefreshListener(this);
		mAdapter = new EllaRoShopAdapter();
		recyclerView.setAdapter(mAdapter);
		// Runs once, when the root view is first built; later onCreateView calls reuse the view
		// and do not refresh again.
		refreshLayout.openRefresh();
	}

	@Override
	protected void lazyload() {

	}

	/**
	 * 初始化数据
	 */
	private void initData()  {
		getHeaderImages();
	}

	/**
	 * 获取商店首页滚动图片
	 */
	private void getHeaderImages() {
		mRequest.getHeaderImages(new ResultCallback<ShopHeaderImage>() {
			@Override
			public void onCallback(ShopHeaderImage result) {
				if (result.isSuccess()) {
					List<HeaderImages> data=result.images;
					if (data != null && data.size() > 0) {
						// An empty or missing image list keeps the banners from the previous load.
						mAdapter.refreshBannerDatas(data);
					}

				} else {
					ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
				}
				//继续获取顶部分类数据
				getShowOnHomeClassifies();
			}
		});
	}

	/**
	 * 获取顶部分类数据
	 */
	private void getShowOnHomeClassifies() {
		mRequest.getShowOnHomeClassifies(new ResultCallback<ShopClassifies>() {
			@Override
			public void onCallback(ShopClassifies result) {
				if (result.isSuccess()) {
					List<Classifies> data= result.classifies;
					if (data != null && data.size() > 0) {
						// Categories are replaced only when the list has items.
						mAdapter.setClassityData(data);
					}

				} else {
					ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
				}
				//请求热销商品数据
				getHotProducts();
			}
		});
	}

	/**
	 * 获取热销商品数据
	 */
	private void getHotProducts() {
		// The same request serves page 0 at the end of a refresh and each later load-more page.
		String json = new Gson().toJson(new PageModel(pageIndex, pageSize));
		mRequest.getHotProducts(json,new ResultCallback<Product>() {
			@Override
			public void onCallback(Product result) {
				// The hot-product request ends both a refresh and a load-more, so the indicators
				// close here.
				endRefresh();
				if (result.isSuccess()) {
					List<Products> data=result.products;
					if (data!=null) {
						if(data.size()>0){
							// mCount is updated only for a page with items.
							mCount=data.size();
							// Page 0 replaces the products; later pages append to them.
							if(pageIndex == 0){
								mAdapter.setProductsData(data);
							}else{
								mAdapter.addData(data);
							}

						}
					}

					if(data==null||data.size()==0){
						LogUtils.d("xx","product list is null");
					}
				} else {
					ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
				}
			}
		});
	}


	@Override
	public void onRefresh() {
		pageIndex=0;
		initData();
	}

	@Override
	public void onloading() {
		// With pageSize 10, a page of 10 allows another request, and a page of 6 stops paging.
		boolean hasMoreData=hasMoreData();
		if (hasMoreData) {
			pageIndex++;
			getHotProducts();
		}else{
			// No request is sent, so both indicators are closed here.
			endRefresh();
		}
	}
	private boolean hasMoreData(){
		if (mCount==pageSize) {
			return true;
		}else{
			return false;
		}
	}

	public void endRefresh() {
		refreshLayout.endRefresh();
		refreshLayout.endLoading();
	}
}
