/*
 * Holds the empty-state row, exposing the text view that shows the no-data message.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaro.R;

public class NoDataHolder extends RecyclerView.ViewHolder {
    public TextView tvNoData;
    public NoDataHolder(View itemView) {
        super(itemView);
        tvNoData = (TextView) itemView.findViewById(R.id.tv_no_data);
    }
}
