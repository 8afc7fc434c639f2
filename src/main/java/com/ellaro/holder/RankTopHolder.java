/*
 * Holds the top three of a ranking in one item. Each place gets a round head image and a name
 * text.
 */
package com.ellaro.holder;

import android.view.View;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;

public class RankTopHolder extends BaseViewHolder {
    /**
     * The six finals are fixed pairs. First, second and third each keep their own icon and name,
     * so the adapter binds entries 0, 1 and 2 of its data to these pairs by hand.
     */
    public final CircleImageView iconFirstCiv;
    public final TextView nameFirstTv;
    public final CircleImageView iconSecondCiv;
    public final TextView nameSecondTv;
    public final CircleImageView iconThirdCiv;
    public final TextView nameThirdTv;

    public RankTopHolder(View itemView) {
        super(itemView);
        iconFirstCiv = (CircleImageView)itemView.findViewById(R.id.rank_top_first_icon);
        nameFirstTv = (TextView)itemView.findViewById(R.id.rank_top_first_name);
        iconSecondCiv = (CircleImageView)itemView.findViewById(R.id.rank_top_second_icon);
        nameSecondTv = (TextView)itemView.findViewById(R.id.rank_top_second_name);
        iconThirdCiv = (CircleImageView)itemView.findViewById(R.id.rank_top_third_icon);
        nameThirdTv = (TextView)itemView.findViewById(R.id.rank_top_third_name);
    }
}
