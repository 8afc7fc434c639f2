/*
 * Base adapter for ShareLinearlayout. Subclasses build the item views, getView tags each one with
 * its position and makes this adapter its click listener, and onClick hands the tapped view and
 * its position to the registered item listener. notifyDataSetChange does nothing until setLl has
 * attached the layout.
 */
package com.ellaro.view;

import android.view.View;

import com.ellaro.R;
import com.ellaro.holder.MyOnItemClickListener;

import java.util.List;

/**
 * 自定义ll的adapter。
 * @param <T>
 */
public abstract class LLBaseAdapter<T> implements View.OnClickListener {
    protected List<T> mDatas;
    private MyOnItemClickListener mListener;
    private ShareLinearlayout ll;

    public LLBaseAdapter(List<T> mDatas) {
        this.mDatas = mDatas;
    }

    public abstract int getCount();

    /**
     * 返回对应的item视图对象，由各个adapter自己进行实现
     *
     * @param convertView
     * @param position
     * @return
     */
    protected abstract View getItemView(View convertView, int position);

    /**
     * 集成到ViewHolder的时候，兼容需要设置getTag
     *
     * @param convertView
     * @param position
     * @return
     */
    public View getView(View convertView, int position) {
        View view = getItemView(convertView, position);
        // Tagging here replaces any click listener the subclass set on the item's root view.
        setOnclick(view, position);
        return view;
    }

    public void setOnclick(View view, int position) {
        view.setTag(R.id.item_click, position);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads back the position stored under R.id.item_click; clicks are dropped silently when
        // no item listener is set.
        int position = (int) v.getTag(R.id.item_click);
        if (mListener != null) {
            mListener.OnItemClick(v, position);
        }
    }

    public void setOnItemClickListener(MyOnItemClickListener listener) {
        this.mListener = listener;
    }

    public void notifyDataSetChange() {
        if (ll != null) {
            ll.notifyDataChange();
        }
    }

    public void setLl(ShareLinearlayout ll) {
        this.ll = ll;
    }
}
