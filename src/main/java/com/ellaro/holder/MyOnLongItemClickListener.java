package com.ellaro.holder;

import android.view.View;

/**
 * 长按事件的处理
 */
public interface MyOnLongItemClickListener {
    /** 长点击回调 */
    public boolean OnLongItemClick(View view, int position);
}
