/*
 * ViewHolder with no view lookups; it only wraps the item view.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ShopHolder extends RecyclerView.ViewHolder{

    public ShopHolder(View itemView) {
        super(itemView);
    }
}
