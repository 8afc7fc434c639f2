/*
 * Holds one activity video tile: a cover image and a title. The cover frame is given ratio 1f, as
 * other square tiles here are.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.RatioFrameLayout;

public class FindActiveItemHolder extends BaseViewHolder {

    public ImageView mVideoImg;
    public TextView mTitleTv;

    public FindActiveItemHolder(View itemView) {
        super(itemView);

        mVideoImg = (ImageView) itemView.findViewById(R.id.iv_video);
        mTitleTv = (TextView) itemView.findViewById(R.id.tv_titile);

        RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) itemView.findViewById(R.id.fl);
        // This is applied once at construction, so recycled holders keep the ratio.
        ratioFrameLayout.setRatio(1f);

    }
}
