/*
 * Holds one ranking row: a round head image, nickname, rank text, signature and sex icon. All five
 * fields are final and are looked up once in the constructor.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;

public class RankHolder extends BaseViewHolder{
    public final CircleImageView iconCiv;
    public final TextView nickTv;
    /**
     * The rank text is set by the adapter, so the shown order depends on its data, not on this
     * holder.
     */
    public final TextView mSortTv;
    public final TextView mSignTv;
    public final ImageView mSexIv;

    public RankHolder(View itemView) {
        super(itemView);

        iconCiv = (CircleImageView)itemView.findViewById(R.id.civ_user_head);
        nickTv = (TextView)itemView.findViewById(R.id.tv_name);
        mSortTv = (TextView)itemView.findViewById(R.id.tv_top_sort);
        mSignTv = (TextView)itemView.findViewById(R.id.tv_signature);
        mSexIv = (ImageView)itemView.findViewById(R.id.iv_sex);
    }
}
