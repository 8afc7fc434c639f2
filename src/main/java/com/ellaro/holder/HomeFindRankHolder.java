/*
 * Holds a rank block in the home find list: a frame for content, a "more" text and a forward row.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.FindRankItem;

public class HomeFindRankHolder extends BaseViewHolder {
    public final FrameLayout frameLayout;
    public final TextView moreTv;
    public final RelativeLayout forwardRl;
    public final FindRankItem ll;

    public HomeFindRankHolder(View itemView) {
        super(itemView);
        frameLayout = (FrameLayout)itemView.findViewById(R.id.child_layout_one);
        moreTv = (TextView) itemView.findViewById(R.id.find_rank_more);
        forwardRl = (RelativeLayout) itemView.findViewById(R.id.rl_forward);
        // A FindRankItem is built with the item's context and the value 5. Its view is added to
        // the frame only here, once per holder, so rebinding a recycled holder never adds it
        // twice.
        ll = new FindRankItem(itemView.getContext(), 5);
        frameLayout.addView(ll.getView());
    }
}
