package com.ellaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.view.CircleImageView;

import java.util.ArrayList;

/**
 * Rows of users (fans or followed users): avatar, nick, sex and signature. Taps are handled by the
 * list's item click listener.
 */
public class FocusOrFansAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<User> mUsers;

	/**
	 * Both callers pass their screen's Request and false; the rows make no request and nothing shows
	 * what the flag would change, so neither is kept.
	 */
	public FocusOrFansAdapter(Context context, Request request, boolean flag) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list, so later addData calls append to that same list.
	 */
	public void setData(ArrayList<User> users) {
		mUsers = users;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<User> users) {
		if (mUsers == null) {
			mUsers = new ArrayList<User>();
		}
		mUsers.addAll(users);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers == null ? 0 : mUsers.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_focus_or_fans, parent, false);
			holder = new ViewHolder();
			holder.headIv = (CircleImageView) convertView.findViewById(R.id.iv_head);
			holder.nickTv = (TextView) convertView.findViewById(R.id.tv_nick);
			holder.sexIv = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.signatureTv = (TextView) convertView.findViewById(R.id.tv_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = getItem(position);
		ImageUtils.getImageLoader().displayImage(user.getHead_image_url(), holder.headIv,
				ImageUtils.getAvatarOptions());
		holder.nickTv.setText(user.getNick());
		// Sex "1" is male, anything else female, as PerfectFirstStepActivity stores it.
		holder.sexIv.setImageResource("1".equals(user.getSex()) ? R.drawable.sex_man : R.drawable.sex_women);
		holder.signatureTv.setText(user.getSignature());
		return convertView;
	}

	static class ViewHolder {
		CircleImageView headIv;
		TextView nickTv;
		ImageView sexIv;
		TextView signatureTv;
	}
}
