/*
 * Holds a recommend header with four slots, each made of a background image, a description text
 * and a status text. The constructor fills three parallel lists with the four slots in order 1 to
 * 4, so the same index in bgIvs, descTvs and statusTvs refers to the same slot. The adapter can
 * then loop over the slots by index.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopHolder extends BaseViewHolder{
    /**
     * Ids of the four background images. The constructor loop follows this order, so bgIvs index i
     * is slot i+1.
     */
    public static final int[] bgIvRes = {R.id.recommend_top_bg_1, R.id.recommend_top_bg_2, R.id.recommend_top_bg_3, R.id.recommend_top_bg_4};
    /**
     * Each list holds exactly four views after construction. The lists are per holder, while the
     * id array is shared.
     */
    public List<ImageView> bgIvs = new ArrayList<ImageView>();
    public List<TextView> descTvs = new ArrayList<TextView>();
    public List<TextView> statusTvs = new ArrayList<TextView>();

    public RecommendTopHolder(View itemView) {
        super(itemView);
        bgIvs.clear();
        for(int res : bgIvRes){
            ImageView bgIv = (ImageView)itemView.findViewById(res);
            bgIvs.add(bgIv);
        }
        // The description and status views are gathered in the same 1 to 4 order as the
        // backgrounds, keeping the three lists aligned by index.
        TextView descTv1 = (TextView)itemView.findViewById(R.id.recommend_top_desc_1);
        TextView descTv2 = (TextView)itemView.findViewById(R.id.recommend_top_desc_2);
        TextView descTv3 = (TextView)itemView.findViewById(R.id.recommend_top_desc_3);
        TextView descTv4 = (TextView)itemView.findViewById(R.id.recommend_top_desc_4);
        descTvs.clear();
        descTvs.add(descTv1);
        descTvs.add(descTv2);
        descTvs.add(descTv3);
        descTvs.add(descTv4);
        TextView statusTv1 = (TextView)itemView.findViewById(R.id.recommend_top_status_1);
        TextView statusTv2 = (TextView)itemView.findViewById(R.id.recommend_top_status_2);
        TextView statusTv3 = (TextView)itemView.findViewById(R.id.recommend_top_status_3);
        TextView statusTv4 = (TextView)itemView.findViewById(R.id.recommend_top_status_4);
        statusTvs.clear();
        statusTvs.add(statusTv1);
        statusTvs.add(statusTv2);
        statusTvs.add(statusTv3);
        statusTvs.add(statusTv4);
    }
}
