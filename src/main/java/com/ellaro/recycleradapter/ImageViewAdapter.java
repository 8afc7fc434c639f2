/*
 * Shows product images as small square thumbnails and opens a product-detail web page when one is
 * tapped. The adapter registers itself as its own item click listener. Each bind passes the row
 * position through setOnclick, so OnItemClick can look up the same Products entry and send its
 * linkurl to ForumActivity.
 */
package com.ellaro.recycleradapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaro.holder.CloudAlbumHolder;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.model.Products;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.UnitFormatter;
import com.ellaro.ui.ForumActivity;

import java.util.List;

public class ImageViewAdapter extends BaseRecyclerAdapter<Products, CloudAlbumHolder> implements MyOnItemClickListener {

    public ImageViewAdapter(List<Products> datas) {
        super(datas);
        setOnItemClickListener(this);
    }

    public void changeData(List<Products> datas) {
        // Replaces the list by reference and rebinds every row.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CloudAlbumHolder holder, int position) {
        ImageView itemView = (ImageView) holder.itemView;
        // Center crop fills the square without stretching the image, cutting off whatever
        // overflows.
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setOnclick(itemView,position);
        Products products = mDatas.get(position);
        String url = products.img;
        ImageUtils.getImageLoader().displayImage(url, itemView);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public CloudAlbumHolder onCreateViewHolder(ViewGroup parent, int type) {
        ImageView iv = new ImageView(parent.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width and height are both 50dp, overriding the WRAP_CONTENT values given to the
        // constructor, with 4dp margins on every side.
        layoutParams.width = AndroidUtils.dip2px(parent.getContext(), 50);
        layoutParams.height = layoutParams.width;
        layoutParams.setMargins(UnitFormatter.dp2px(4),UnitFormatter.dp2px(4),UnitFormatter.dp2px(4),UnitFormatter.dp2px(4));
        iv.setLayoutParams(layoutParams);
        return new CloudAlbumHolder(iv);
    }

    @Override
    public void OnItemClick(View view, int position) {
        Intent intent = new Intent(view.getContext(), ForumActivity.class);
        Products products = mDatas.get(position);
        // The detail screen receives its title and the product's link as the "title" and "url"
        // extras.
        intent.putExtra("title", "商品详情");
        intent.putExtra("url", products.linkurl);
        view.getContext().startActivity(intent);
    }

}
