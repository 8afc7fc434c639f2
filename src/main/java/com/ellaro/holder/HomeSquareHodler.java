/*
 * Holds the views of one home square card, used both as a plain card and, going by the existing
 * note, in a waterfall layout. The constructor squares the media frame with ratio 1f, then looks
 * up the user info, video cover, status, count, time, address and delete views. The adapter reads
 * these public fields when binding and picks which ones to show.
 */
package com.ellaro.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.User;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.RatioFrameLayout;

public class HomeSquareHodler extends BaseViewHolder {

    public TextView mVideoStatusImg;
    public TextView mNickTv;
    public TextView mAddressTv;
    public TextView mDescTv;
    public TextView mCountTv;
    public TextView mLiveNumTV;
    public TextView mDatatimeTv;
    public CircleImageView mUserHeadImg;

    public ImageView mVideoImg;
    public ImageView mBackImg;
    public ImageView mSexIV;
    public ImageView mDeleteImg;
    public LinearLayout mShowCountLayout;
    public LinearLayout mRootLayout;
    public TextView mLiveStateTv;
    public RelativeLayout mUserInfoLayout;


    public RatioFrameLayout mRatioFrameLayout;
    /**
     * Unlike the view fields, context and mVideo are not set in the constructor and stay null
     * until other code assigns them.
     */
    public Context context;
    /**
     * Whoever binds the holder can store the shown User here, for example so click handlers can
     * reach it later.
     */
    public User mVideo;

    public HomeSquareHodler(View itemView) {
        super(itemView);

        mRatioFrameLayout = (RatioFrameLayout) itemView.findViewById(R.id.rf);
        // The ratio is set before any other lookup. Rebinding a recycled holder does not change
        // it.
        mRatioFrameLayout.setRatio(1f);
        mNickTv = (TextView) itemView.findViewById(R.id.tv_nick);
        mLiveStateTv = (TextView) itemView.findViewById(R.id.tv_live_state);
        mDescTv = (TextView) itemView.findViewById(R.id.tv_desc);
        mLiveNumTV = (TextView) itemView.findViewById(R.id.tv_live_num);
        mUserHeadImg = (CircleImageView) itemView.findViewById(R.id.iv_user_head);
        mVideoImg = (ImageView) itemView.findViewById(R.id.iv_video);
        mSexIV = (ImageView) itemView.findViewById(R.id.iv_sex);
        mRootLayout = (LinearLayout) itemView.findViewById(R.id.rl_root);
        mUserInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl);

         // 瀑布流
        mShowCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_show_count);
        mDatatimeTv = (TextView) itemView.findViewById(R.id.tv_datatime);
        mCountTv = (TextView) itemView.findViewById(R.id.tv_watch_count);
        mVideoStatusImg = (TextView) itemView.findViewById(R.id.tv_video_status);

        // The delete icon and address text are looked up like the rest. Whether they show is left
        // to the binding code.
        mDeleteImg = (ImageView) itemView.findViewById(R.id.iv_delete);
        mAddressTv = (TextView) itemView.findViewById(R.id.tv_address);
    }
}
