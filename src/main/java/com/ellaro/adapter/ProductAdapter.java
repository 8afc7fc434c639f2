/*
 * Binds a product list given at construction to a ListView, with the name, price and image on each
 * row. When isClient is false the shop-cart button is hidden; otherwise tapping it calls
 * hideDialog and then opens ForumActivity on the product's linkurl. hideDialog does nothing here,
 * and a subclass can override it to run a step before the page opens.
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
import com.ellaro.ui.ForumActivity;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
    private ArrayList<Products> mList;
    /**
     * Fixed at construction and read only when a row is inflated.
     */
    private boolean isClient;

    public ProductAdapter(ArrayList<Products> list, boolean isClient) {
        mList = list;
        this.isClient = isClient;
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
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, null);
            holder.productIv = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
            holder.shopCartTv = (TextView) convertView.findViewById(R.id.tv_shop_cart);
            // The button is hidden only at inflation; recycled views keep that state, which
            // matches because isClient never changes.
            if (!isClient) {
                holder.shopCartTv.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Products item = getItem(position);
        holder.nameTv.setText(item.name);
        // The price is shown as "¥  " followed by the raw price field.
        holder.priceTv.setText("¥  " + item.price);
        ImageUtils.getImageLoader().displayImage(item.img, holder.productIv);
        // The listener is rebound on every call, so it always points at the current row's item.
        holder.shopCartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linkurl = item.linkurl;
                // Runs before navigation so that an overriding subclass acts before the page
                // opens.
                hideDialog();
                ForumActivity.actives(parent.getContext(), linkurl, "商品详情");
            }
        });
        return convertView;
    }

    /**
     * Empty hook here, called from every shop-cart tap.
     */
    protected void hideDialog() {
    }

    static class ViewHolder {
        private ImageView productIv;
        private TextView nameTv;
        private TextView priceTv;
        private TextView shopCartTv;
    }
}
