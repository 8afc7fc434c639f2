package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;

/**
 * Recommended anchor item: avatar, nickname and sex icon, each looked up once per holder.
 */
public class RecommendAnchorItemHolder extends RecyclerView.ViewHolder {

    public CircleImageView mCircleImageView;
    public TextView mNickTv;
    public ImageView mIvSex;

    public RecommendAnchorItemHolder(View itemView) {
        super(itemView);

        mCircleImageView = (CircleImageView) itemView.findViewById(R.id.civ_user_head);
        mNickTv = (TextView) itemView.findViewById(R.id.tv_user_name);
        mIvSex = (ImageView) itemView.findViewById(R.id.iv_user_sex);
    }

}
