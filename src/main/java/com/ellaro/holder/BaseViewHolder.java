/*
 * Plain ViewHolder base that several holders here extend, adding nothing to the parent.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
