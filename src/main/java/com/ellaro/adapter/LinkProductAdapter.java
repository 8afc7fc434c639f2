/*
 * Binds a list of Products to a RecyclerView with a checkbox on each row, keeping each row's
 * checked state on its Products item. Tapping a row opens ForumActivity on the item's linkurl, and
 * getProducts gathers the checked items for the caller. mDatas and setOnclick come from
 * BaseRecyclerAdapter.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ellaro.R;
import com.ellaro.holder.LinkProductHolder;
import com.ellaro.model.Products;
import com.ellaro.recycleradapter.BaseRecyclerAdapter;
import com.ellaro.tools.ImageUtils;
import com.ellaro.ui.ForumActivity;

import java.util.ArrayList;

public class LinkProductAdapter extends BaseRecyclerAdapter<Products, LinkProductHolder> {

    private Context mContext;

    public LinkProductAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the list reference; addData later appends to this same list object.
     */
    public void chageData(ArrayList<Products> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Products> data) {
        // Appends to the list installed by chageData, so the caller's list grows as well.
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final LinkProductHolder holder, int position) {
        // onClick below reads the row position back from the view's R.id.item_click tag.
        setOnclick(holder.itemView, position);
        final Products item = mDatas.get(position);
        holder.nameTv.setText(item.name);
        holder.priceTv.setText("¥  " + item.price);
        ImageUtils.getImageLoader().displayImage(item.img, holder.productIv);
        // The new listener is attached before setChecked so that on a recycled holder the old
        // listener cannot write this row's state into the previous item; setChecked then only
        // writes the item's own value back to it.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isChecked = isChecked;
            }
        });
        holder.cb.setChecked(item.isChecked);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public LinkProductHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_link_product, null);
        return new LinkProductHolder(itemView);
    }

    /**
     * Returns a new list of the checked items in list order, or an empty list when none is
     * checked.
     */
    public ArrayList<Products> getProducts() {
        ArrayList<Products> data = new ArrayList<>();
        for (Products product : mDatas) {
            if (product.isChecked) {
                data.add(product);
            }
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.item_click);
        Products products = mDatas.get(position);
        String h5Url = products.linkurl;

        Intent intent = new Intent(mContext, ForumActivity.class);
        intent.putExtra("url", h5Url);
        intent.putExtra("title", "商品详情");
        mContext.startActivity(intent);
    }
}
