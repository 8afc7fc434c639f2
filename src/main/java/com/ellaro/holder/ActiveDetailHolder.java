/*
 * Holds the views of one video card in an activity's detail list: cover image, round head image,
 * like icon and count, nickname, title and a bottom bar. The constructor looks each view up once
 * and also fixes the card's shape and the bar's look, so the adapter only fills in data.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.RatioFrameLayout;

public class ActiveDetailHolder extends RecyclerView.ViewHolder {


    public ImageView mVideoImg;
    public CircleImageView mUserHeadImg;
    public ImageView mLikeIv;
    public TextView mLikeNum;
    public TextView mUserNickTv;
    public TextView mTitleTv;
    public LinearLayout mBottomLL;

    public ActiveDetailHolder(View itemView) {
        super(itemView);

        mVideoImg = (ImageView) itemView.findViewById(R.id.iv_video);
        mUserHeadImg = (CircleImageView) itemView.findViewById(R.id.iv_user_head);
        mLikeIv = (ImageView) itemView.findViewById(R.id.iv_like);
        mLikeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
        mUserNickTv = (TextView) itemView.findViewById(R.id.tv_user_nick);
        mTitleTv = (TextView) itemView.findViewById(R.id.tv_titile);

        mBottomLL = (LinearLayout) itemView.findViewById(R.id.ll_bottom);

        // The bottom bar is set visible on every new holder, whatever visibility the layout gives
        // it.
        mBottomLL.setVisibility(View.VISIBLE);

        RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) itemView.findViewById(R.id.fl);
        // The cover frame gets ratio 1f, the same value the other square video cards in this
        // package pass.
        ratioFrameLayout.setRatio(1f);

        // Alpha 150 out of 255 leaves the bottom bar's background about 59% opaque. This looks up
        // ll_bottom again instead of reusing mBottomLL.
        itemView.findViewById(R.id.ll_bottom).getBackground().setAlpha(150);

    }
}
