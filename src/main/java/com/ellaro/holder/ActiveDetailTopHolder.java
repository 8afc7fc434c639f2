/*
 * Holds the header views of an activity's detail list: the activity image, its description, work
 * and join counts, and a radio group of two sort buttons. Each view is looked up once in the
 * constructor and exposed as a public field for the adapter to fill.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.RatioFrameLayout;

public class ActiveDetailTopHolder extends RecyclerView.ViewHolder {

    public ImageView activeImgTv;
    public TextView descTv;
    public TextView workNumTv;
    public TextView joinNumTv;

    /**
     * The group and both buttons are exposed so the adapter can set which sort option is checked
     * and react to changes.
     */
    public RadioGroup videoSortRg;
    public RadioButton videoHotRb;
    public RadioButton videoNewRb;

    public ActiveDetailTopHolder(View itemView) {
        super(itemView);
        RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) itemView.findViewById(R.id.rfl);
        activeImgTv = (ImageView) itemView.findViewById(R.id.iv_active_img);
        descTv = (TextView) itemView.findViewById(R.id.tv_active_desc);
        workNumTv = (TextView) itemView.findViewById(R.id.tv_active_work_num);
        joinNumTv = (TextView) itemView.findViewById(R.id.tv_active_join_num);

        videoSortRg = (RadioGroup) itemView.findViewById(R.id.rg_video_sort);
        videoHotRb = (RadioButton) itemView.findViewById(R.id.rb_video_sort_hot);
        videoNewRb = (RadioButton) itemView.findViewById(R.id.rb_video_sort_new);
    }
}
