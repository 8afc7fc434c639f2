/*
 * Callback for a click on a list item, given its view and position.
 */
package com.ellaro.holder;

import android.view.View;

/**
 * 点击事件的处理
 */
public interface MyOnItemClickListener {
        public void OnItemClick(View view, int position);
}
