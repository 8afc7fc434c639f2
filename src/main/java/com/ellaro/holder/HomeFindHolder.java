/*
 * BaseViewHolder subtype with no view lookups of its own.
 */
package com.ellaro.holder;

import android.view.View;

public class HomeFindHolder extends BaseViewHolder{

    public HomeFindHolder(View itemView) {
        super(itemView);
    }
}
