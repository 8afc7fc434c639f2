/*
 * Keeps a flat list in which each position binds directly to the same index in mDatas. changeData
 * replaces the list and addData appends to it, each followed by a full rebind.
 */
package com.ellaro.recycleradapter;

import android.view.ViewGroup;

import com.ellaro.holder.BaseViewHolder;
import com.ellaro.model.User;
import com.ellaro.view.EllaRoLiveVideoView;

import java.util.List;

/**
 * Each row is a EllaRoLiveVideoView that binds one User from mDatas.
 */
public class HotLiveAdapter extends BaseRecyclerAdapter<User,BaseViewHolder> {


    public void changeData(List<User> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    public void addData(List<User> list) {
        // Appends to the current list in place, so a list given to changeData grows as well;
        // mDatas must be non-null here.
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        EllaRoLiveVideoView ellaRoLiveVideoView = (EllaRoLiveVideoView) holder.itemView;
        User user = mDatas.get(position);
        ellaRoLiveVideoView.bindData(user);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Creates a fresh view per holder; recycling then reuses that view for other users through
        // bindData.
        EllaRoLiveVideoView ellaRoLiveVideoView = new EllaRoLiveVideoView(parent.getContext());
        return new BaseViewHolder(ellaRoLiveVideoView);
    }
}
