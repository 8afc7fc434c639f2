/*
 * Holds one selectable product row: product image, name, price and a check box. The four views are
 * assigned once from itemView.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;

public class LinkProductHolder extends BaseViewHolder {

    /**
     * The check box is public so the adapter can set and read each row's checked state.
     */
    public CheckBox cb;
    public ImageView productIv;
    public TextView nameTv;
    public TextView priceTv;

    public LinkProductHolder(View itemView) {
        super(itemView);
        this.productIv = (ImageView)itemView.findViewById(R.id.iv_product);
        this.nameTv = (TextView)itemView.findViewById(R.id.tv_name);
        this.priceTv = (TextView)itemView.findViewById(R.id.tv_price);
        this.cb = (CheckBox)itemView.findViewById(R.id.cb);
    }
}
