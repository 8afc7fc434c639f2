/*
 * Category adapter in which each item shows a category name and image. Tapping an item's oval view
 * dims that view's background and opens the product list for the category's id and name. The
 * tapped position travels from onBindViewHolder to onClick through the item_click tag set by
 * setOnclick.
 */
package com.ellaro.recycleradapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.R;
import com.ellaro.holder.ShopClassityHolder;
import com.ellaro.model.Classifies;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.ui.ProductClassityActivity;

import java.util.List;

public class ShopClassityAdapter extends BaseRecyclerAdapter<Classifies,ShopClassityHolder>  {

    public ShopClassityAdapter(List<Classifies> classifies){
        // Stores the caller's list reference directly as the adapter's data.
        mDatas=classifies;
    }

    @Override
    public void onBindViewHolder(ShopClassityHolder holder, int position) {
        Classifies classifies = mDatas.get(position);
        String url=classifies.imgurl;
        String name=classifies.name;

        holder.mTextView.setText(name);
        // The click is registered on the oval view, not the whole item, so only that view opens
        // the category.
        setOnclick(holder.ovalView,position);
        ImageUtils.getImageLoader().displayImage(url,holder.mCircleImageView);

    }

    @Override
    public int getItemCount() {
        return  mDatas==null?0:mDatas.size();
    }

    @Override
    public ShopClassityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root layout attributes from item_shop_classity are not applied
        // against the list.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_classity, null);
        return new ShopClassityHolder(view);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Drawable background = v.getBackground();
        if(background!=null){
            // An alpha of 60 out of 255 leaves the background about 24 percent opaque, as tap
            // feedback.
            background.setAlpha(60);
        }

        // Reads the position stored under R.id.item_click by setOnclick in onBindViewHolder.
        int position=(int)v.getTag(R.id.item_click);
        Classifies classifies = mDatas.get(position);

        LogUtils.d("xx","classifies name:"+classifies.name);

        if(classifies!=null){
            String classifyId=classifies.id;
            String className=classifies.name;
            // Opens the product listing for this category, passing its id and display name.
            ProductClassityActivity.actives(v.getContext(),classifyId,className);
        }
    }

}
