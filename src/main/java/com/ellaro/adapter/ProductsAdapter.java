/*
 * Binds Products to a ListView as rows of image, name, price and sales count. The list is replaced
 * by changeData or extended by addData, each followed by notifyDataSetChanged, and getCount
 * reports 0 until a list is set.
 */
package com.ellaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.Products;
import com.ellaro.tools.ImageUtils;

import java.util.ArrayList;

public class ProductsAdapter extends BaseAdapter {
    private ArrayList<Products> mList;

    public ProductsAdapter() {
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Products getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    public void changeData(ArrayList<Products> data) {
        // Keeps the caller's list reference, and later addData calls append to it.
        mList = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Products> data) {
        // Creates an empty list first so that addData also works before any changeData.
        if (mList == null) mList = new ArrayList<>();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_products, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_price);
            holder.mSaleTv = (TextView) convertView.findViewById(R.id.tv_sale);
            // The holder is cached on the row so recycled views skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Products products = getItem(position);
        holder.mNameTv.setText(products.name);
        holder.mPriceTv.setText("¥  " + products.price);
        // The sales count follows "已售" with no space.
        holder.mSaleTv.setText("已售" + products.sales);
        ImageUtils.getImageLoader().displayImage(products.img, holder.mImageView);
        return convertView;
    }

    static class ViewHolder {
        private ImageView mImageView;
        private TextView mNameTv;
        private TextView mPriceTv;
        private TextView mSaleTv;
    }
}
