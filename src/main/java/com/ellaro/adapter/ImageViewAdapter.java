/*
 * Builds one round avatar per occupant. getView reuses a recycled CircleImageView, or makes a 36
 * dp square one with 3 dp padding on each side, then loads the occupant's head image with the
 * avatar display options.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ds.xmpp.extend.node.Extend;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.view.CircleImageView;

import java.util.List;

/**
 * Avatars of the chat room's occupants for the horizontal strip. The list is the caller's own,
 * changed in place, so notifyDataSetChanged shows its current content.
 */
public class ImageViewAdapter extends BaseAdapter {

	private final List<Extend> mOccupants;

	public ImageViewAdapter(List<Extend> occupants) {
		mOccupants = occupants;
	}

	@Override
	public int getCount() {
		return mOccupants == null ? 0 : mOccupants.size();
	}

	@Override
	public Extend getItem(int position) {
		return mOccupants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast comes before the null check because a recycled view is always a CircleImageView
		// made below.
		CircleImageView avatar = (CircleImageView) convertView;
		if (avatar == null) {
			// The parent's context is used because the adapter keeps no context of its own.
			Context context = parent.getContext();
			avatar = new CircleImageView(context);
			int size = AndroidUtils.dip2px(context, 36);
			avatar.setLayoutParams(new AbsListView.LayoutParams(size, size));
			int gap = AndroidUtils.dip2px(context, 3);
			avatar.setPadding(gap, 0, gap, 0);
		}
		// Each Extend must carry a user, since getUser() is dereferenced without a check.
		ImageUtils.getImageLoader().displayImage(getItem(position).getUser().getHeadimg(), avatar,
				ImageUtils.getAvatarOptions());
		return avatar;
	}
}
