/*
 * Product list adapter whose items are EllaRoItemShop views built in code; each bind hands one
 * Products entry to the view's bindData. The list can be replaced with changeData or appended to
 * with addData, and both refresh the whole list.
 */
package com.ellaro.recycleradapter;

import android.view.View;
import android.view.ViewGroup;

import com.ellaro.holder.ShopHolder;
import com.ellaro.model.Products;
import com.ellaro.view.EllaRoItemShop;

import java.util.List;

public class ShopAdapter extends BaseRecyclerAdapter<Products,ShopHolder> {

    public void changeData(List<Products> datas){
        // Keeps the caller's list reference, so the caller's later edits to that list show up
        // here.
        mDatas=datas;
        notifyDataSetChanged();
    }
    public void addData(List<Products> datas){
        // Appends to the current list, so mDatas must already be non-null and modifiable.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(ShopHolder holder, int position) {
        Products products = mDatas.get(position);
        EllaRoItemShop itemView=(EllaRoItemShop) holder.itemView;
        itemView.bindData(products);
    }

    @Override
    public int getItemCount() {
        return mDatas==null?0:mDatas.size();
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items are built in code rather than inflated, and onBindViewHolder depends on itemView
        // being a EllaRoItemShop.
        EllaRoItemShop itemShop =new EllaRoItemShop(parent.getContext());
        itemShop.isVisibility(View.GONE);
        return new ShopHolder(itemShop);
    }
}
