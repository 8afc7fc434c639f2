/*
 * Holds the views of one row in an affiliation list: round head image, sex icon, name, and a
 * relieve button. Every field is final and is looked up once from itemView.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;

public class AffiliationHolder extends RecyclerView.ViewHolder {

    public final CircleImageView headCiv;
    public final ImageView sexIv;
    public final TextView nameTv;
    /**
     * The button is exposed so the adapter can attach the row's click handling.
     */
    public final Button relieveBtn;

    public AffiliationHolder(View itemView) {
        super(itemView);
        headCiv = (CircleImageView)itemView.findViewById(R.id.affiliation_civ_head);
        sexIv = (ImageView)itemView.findViewById(R.id.affiliation_iv_sex);
        nameTv = (TextView)itemView.findViewById(R.id.affiliation_tv_name);
        relieveBtn = (Button)itemView.findViewById(R.id.affiliation_btn_relieve);
    }

}
