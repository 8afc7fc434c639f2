/*
 * Feeds a list with anchor stories. setGoddessStory keeps the caller's list itself and refreshes
 * the rows, and getView reuses a recycled GoddessStoryView or builds a new one, then binds the
 * story at that position. Until a list is set, or after null is set, the count is 0.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ellaro.model.GoddessStory;
import com.ellaro.view.GoddessStoryView;

import java.util.ArrayList;

/**
 * Rows of anchor stories, each a GoddessStoryView.
 */
public class GoddessCommingAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GoddessStory> mList;

	public GoddessCommingAdapter(Context context) {
		mContext = context;
	}

	public void setGoddessStory(ArrayList<GoddessStory> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GoddessStory getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be cast straight to GoddessStoryView because this adapter makes no
		// other row type.
		GoddessStoryView storyView = convertView == null ? new GoddessStoryView(mContext) : (GoddessStoryView) convertView;
		storyView.setData(getItem(position));
		return storyView;
	}
}
