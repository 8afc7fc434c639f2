/*
 * BaseViewHolder subtype for the top item of the home square list, with no view lookups.
 */
package com.ellaro.holder;

import android.view.View;

public class HomeSquareTopHolder extends BaseViewHolder {

        public HomeSquareTopHolder(View itemView) {
            super(itemView);

        }
    }
