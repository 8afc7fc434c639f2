/*
 * Holds one new-live card: video cover, a status icon over it, the host's round head image, a
 * name, and a HeaderTitleView. Each view is looked up once from itemView, and the adapter sets
 * their content at bind time.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.HeaderTitleView;

public class HomeNewLiveHolder extends RecyclerView.ViewHolder {

    public ImageView mVideoIv;
    public ImageView mVideoStatusIv;
    public CircleImageView mUserHeaderIv;
    public TextView mNameTv;
    /**
     * The HeaderTitleView is exposed so the adapter can show or hide it per position.
     */
    public HeaderTitleView mHeaderTitleView;

    public HomeNewLiveHolder(View itemView) {
        super(itemView);
        mVideoIv = (ImageView) itemView.findViewById(R.id.iv_video);
        mVideoStatusIv = (ImageView) itemView.findViewById(R.id.iv_video_status);
        mUserHeaderIv = (CircleImageView) itemView.findViewById(R.id.iv_user_header);
        mNameTv = (TextView) itemView.findViewById(R.id.tv_name);
        mHeaderTitleView = (HeaderTitleView) itemView.findViewById(R.id.title_view);
    }
}
