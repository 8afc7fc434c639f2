/*
 * Backs a list of user cards. changeData copies the users into the adapter's own list in place of
 * the old ones, and addData appends a further page to that list; each call then refreshes the
 * rows. getView reuses or builds an ItemFuShiView and hands it the user at that position.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ellaro.model.User;
import com.ellaro.view.ItemFuShiView;

import java.util.ArrayList;

/**
 * Rows of lives and videos, one card each; a card opens the live room or the video.
 */
public class HomeFocusAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<User> mUsers = new ArrayList<User>();

	public HomeFocusAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The users are copied, not kept, so later changes to the caller's list don't reach the rows
	 * until the next call.
	 */
	public void changeData(ArrayList<User> users) {
		mUsers.clear();
		mUsers.addAll(users);
		notifyDataSetChanged();
	}

	public void addData(ArrayList<User> users) {
		mUsers.addAll(users);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public User getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemFuShiView item = convertView == null ? new ItemFuShiView(mContext) : (ItemFuShiView) convertView;
		item.setData(getItem(position));
		return item;
	}
}
