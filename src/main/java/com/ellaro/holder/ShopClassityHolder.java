/*
 * Holds one shop category item: a round image, a title and an oval view drawn over them with a
 * see-through background.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;

public class ShopClassityHolder extends RecyclerView.ViewHolder {

    public CircleImageView mCircleImageView;
    public TextView mTextView;

    public View ovalView;

    public ShopClassityHolder(View itemView) {
        super(itemView);
        mCircleImageView = (CircleImageView) itemView.findViewById(R.id.iv_shop_classity);
        mTextView = (TextView) itemView.findViewById(R.id.tv_title);
        ovalView = itemView.findViewById(R.id.view);

        // Alpha 120 out of 255 leaves the oval's background about 47% opaque. It is set once at
        // construction.
        ovalView.getBackground().setAlpha(120);

    }

}
