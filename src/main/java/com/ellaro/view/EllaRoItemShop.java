/*
 * Inflates the card layout into itself, keeps references to its five views and makes the card its
 * own click listener. bindData stores the product and fills the views from it. onClick reads that
 * stored product, so a tap before the first bindData opens nothing.
 */
package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.Products;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.ui.ForumActivity;

/**
 * Product card built in code: picture with a "热卖" tag, name, price and sales count. Tapping the
 * card opens the product's page (linkurl) in ForumActivity.
 */
public class EllaRoItemShop extends LinearLayout implements View.OnClickListener {

	private ImageView mProductIv;
	private TextView mHotTv;
	private TextView mNameTv;
	private TextView mPriceTv;
	private TextView mSaleTv;
	private Products mProducts;

	public EllaRoItemShop(Context context) {
		this(context, null);
	}

	public EllaRoItemShop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int padding = AndroidUtils.dip2px(context, 5);
		setPadding(padding, padding, padding, padding);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// With this card as root the layout's views are attached straight to it, which is why
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.view_ellaro_item_shop, this);
		mProductIv = (ImageView) findViewById(R.id.iv_product);
		mHotTv = (TextView) findViewById(R.id.tv_hot);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mPriceTv = (TextView) findViewById(R.id.tv_price);
		mSaleTv = (TextView) findViewById(R.id.tv_sale);
		// The whole card, not just the picture, is the tap target.
		setOnClickListener(this);
	}

	/**
	 * Shows or hides the "热卖" tag, not the card.
	 */
	public void isVisibility(int visibility) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE.
		mHotTv.setVisibility(visibility);
	}

	public void bindData(Products products) {
		mProducts = products;
		mNameTv.setText(products.name);
		// The price follows the yuan sign and two spaces, so a price of 99 shows "¥  99".
		mPriceTv.setText("¥  " + products.price);
		// The count follows "已售" with no space, so 30 sales show "已售30".
		mSaleTv.setText("已售" + products.sales);
		ImageUtils.getImageLoader().displayImage(products.img, mProductIv);
	}

	@Override
	public void onClick(View v) {
		// The product is null until bindData runs.
		if (mProducts != null) {
			ForumActivity.actives(getContext(), mProducts.linkurl, "商品详情");
		}
	}
}
