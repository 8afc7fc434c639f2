/*
 * Grid layout manager whose span lookup makes adapter positions 0, 1 and 2 each fill a whole row,
 * while every later position takes one span. Both constructors install the same lookup right after
 * the parent constructor, so the behaviour does not depend on which one is used.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.ellaro.tools.LogUtils;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount, int orientation,
    boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        GridLayoutManager.SpanSizeLookup spanSizeLookup=new MySpanSizeLookup();
         setSpanSizeLookup(spanSizeLookup);
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        GridLayoutManager.SpanSizeLookup spanSizeLookup=new MySpanSizeLookup();
        setSpanSizeLookup(spanSizeLookup);
    }
    public class MySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Default of one span: with a span count of 4, positions from 3 on sit four to a row.
            int span = 1;
            if (position == 0)  {
                span = getSpanCount();
            } else if (position == 1) {
                span = getSpanCount();
            } else if (position == 2) {
                span = getSpanCount();
            } else {
                // Only logs the position and span count; the span returned stays 1.
                LogUtils.e("myManager",position+"::"+getSpanCount());
            }
            return span;
        }
    }
}
