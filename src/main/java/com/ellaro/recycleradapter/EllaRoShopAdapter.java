/*
 * Lays out the shop home as three fixed header rows (banner pager, four-column category grid,
 * "热门商品" title) followed by one row per product. Header images and categories are held by
 * reference. Products are copied into this adapter's own list, so setProductsData replaces them
 * and addData appends them.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.autoviewpager.AutoViewPager;
import com.ellaro.holder.BaseViewHolder;
import com.ellaro.model.Classifies;
import com.ellaro.model.HeaderImages;
import com.ellaro.model.Products;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.view.EllaRoItemShop;
import com.ellaro.view.HeaderTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop home for a MyGridLayoutManager of two columns: the header images, the categories and
 * the hot products title take a full row each, then the products fill two to a row.
 */
public class EllaRoShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_BANNER = 0;
	private static final int TYPE_CLASSIFIES = 1;
	private static final int TYPE_TITLE = 2;
	private static final int TYPE_PRODUCT = 3;
	/**
	 * The first three positions are the header rows. Their view types equal their positions, so
	 * TYPE_BANNER, TYPE_CLASSIFIES and TYPE_TITLE must stay 0, 1 and 2.
	 */
	private static final int HEADER_COUNT = 3;

	private List<HeaderImages> mImages;
	private List<Classifies> mClassifies = new ArrayList<Classifies>();
	/**
	 * Final and owned here: callers' lists are copied in, never kept.
	 */
	private final List<Products> mProducts = new ArrayList<Products>();

	public void refreshBannerDatas(List<HeaderImages> images) {
		mImages = images;
		notifyDataSetChanged();
	}

	public void setClassityData(List<Classifies> classifies) {
		// Stores the caller's list itself; a null is passed on to ShopClassityAdapter as given.
		mClassifies = classifies;
		notifyDataSetChanged();
	}

	public void setProductsData(List<Products> products) {
		mProducts.clear();
		// A null products list makes addAll throw after the old products are already cleared.
		mProducts.addAll(products);
		notifyDataSetChanged();
	}

	public void addData(List<Products> products) {
		mProducts.addAll(products);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// For example, 10 products give 13 positions; position 5 shows mProducts.get(2).
		return HEADER_COUNT + mProducts.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 2 return their own index as the view type; everything after them is a
		// product.
		return position < HEADER_COUNT ? position : TYPE_PRODUCT;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view;
		int height = RecyclerView.LayoutParams.WRAP_CONTENT;
		if (viewType == TYPE_BANNER) {
			view = new AutoViewPager<HeaderImages>(context);
			// The banner gets a fixed height of 160dp converted to pixels; every other row wraps
			// its content.
			height = AndroidUtils.dip2px(context, 160);
		} else if (viewType == TYPE_CLASSIFIES) {
			RecyclerView classifies = new RecyclerView(context);
			classifies.setLayoutManager(new GridLayoutManager(context, 4));
			view = classifies;
		} else if (viewType == TYPE_TITLE) {
			HeaderTitleView title = new HeaderTitleView(context);
			title.setTitle("热门商品");
			view = title;
		} else {
			EllaRoItemShop item = new EllaRoItemShop(context);
			item.isVisibility(View.GONE);
			view = item;
		}
		// Every row spans the full width of its cell; this call replaces any layout params the
		// view had.
		view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
		return new BaseViewHolder(view);
	}

	/**
	 * The cast to AutoViewPager<HeaderImages> is unchecked because generics are erased at runtime.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		// The title row is fully set up when it is created, so only the banner, categories and
		// products need binding. Each bind creates a fresh ShopClassityAdapter for the category
		// grid.
		if (type == TYPE_BANNER) {
			((AutoViewPager<HeaderImages>) holder.itemView).bindData(mImages);
		} else if (type == TYPE_CLASSIFIES) {
			((RecyclerView) holder.itemView).setAdapter(new ShopClassityAdapter(mClassifies));
		} else if (type == TYPE_PRODUCT) {
			((EllaRoItemShop) holder.itemView).bindData(mProducts.get(position - HEADER_COUNT));
		}
	}
}
