/*
 * Feeds a list of User items into rows, each a FrameLayout wrapping the holder's LiveVideoItem,
 * and opens PlayVideoActivity for the tapped row. The list can be swapped wholesale or appended
 * to; either way the whole list is redrawn.
 */
package com.ellaro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ellaro.R;
import com.ellaro.holder.VideoGeneralHolder;
import com.ellaro.model.User;
import com.ellaro.ui.PlayVideoActivity;

import java.util.ArrayList;

/**
 * Feed of videos ("dynamics"), one LiveVideoItem a row. A tap on a row plays that video.
 */
public class DynamicsAdapter extends BaseRecyclerAdapter<User, VideoGeneralHolder> {

	/**
	 * May leave the list unset; getItemCount and addData both test for null.
	 */
	public DynamicsAdapter() {
	}

	public DynamicsAdapter(ArrayList<User> datas) {
		super(datas);
	}

	/**
	 * Replaces the rows with the given list itself.
	 */
	public void chageData(ArrayList<User> datas) {
		// Keeps the caller's list itself, so a later addData appends into that same list.
		mDatas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Appends the rows; works before any list was set too.
	 */
	public void addData(ArrayList<User> datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<User>();
		}
		mDatas.addAll(datas);
		// A null datas argument makes addAll throw.
		notifyDataSetChanged();
	}

	@Override
	public VideoGeneralHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout itemView = new FrameLayout(parent.getContext());
		itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		VideoGeneralHolder holder = new VideoGeneralHolder(itemView, parent.getContext());
		// The holder creates the LiveVideoItem but not its parent, so it must be added to the
		// frame here or the row stays empty.
		itemView.addView(holder.mLiveVideoItem);
		return holder;
	}

	@Override
	public void onBindViewHolder(VideoGeneralHolder holder, int position) {
		holder.mLiveVideoItem.setVideoData(mDatas.get(position));
		setOnclick(holder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Reads the row's position from its R.id.item_click tag; unboxing throws if that tag was
		// never set.
		int position = (int) view.getTag(R.id.item_click);
		PlayVideoActivity.actives(view.getContext(), mDatas.get(position));
	}
}
