/*
 * Builds one horizontal row of count equal-width slots in code, each an avatar above a nick. The
 * caller places the row through getView and fills it with setData. The three lists are parallel:
 * index i in each of them refers to the same slot, and all three are filled once in the
 * constructor.
 */
package com.ellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rank row of the find page: a fixed number of slots, each the avatar and nick of one ranked
 * user in rank order. Slots without a user stay invisible.
 */
public class FindRankItem {

	private final LinearLayout mView;
	private final List<CircleImageView> mAvatars = new ArrayList<CircleImageView>();
	private final List<TextView> mNicks = new ArrayList<TextView>();
	private final List<View> mSlots = new ArrayList<View>();

	public FindRankItem(Context context, int count) {
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.HORIZONTAL);
		int padding = AndroidUtils.dip2px(context, 8);
		mView.setPadding(0, padding, 0, padding);
		// Avatars are 48dp squares.
		int size = AndroidUtils.dip2px(context, 48);
		for (int i = 0; i < count; i++) {
			LinearLayout slot = new LinearLayout(context);
			slot.setOrientation(LinearLayout.VERTICAL);
			slot.setGravity(Gravity.CENTER_HORIZONTAL);
			CircleImageView avatar = new CircleImageView(context);
			// A default picture shows until setData loads the user's avatar.
			avatar.setImageResource(R.drawable.icon_default);
			slot.addView(avatar, new LinearLayout.LayoutParams(size, size));
			TextView nick = new TextView(context);
			nick.setSingleLine(true);
			nick.setEllipsize(TextUtils.TruncateAt.END);
			nick.setGravity(Gravity.CENTER);
			nick.setTextSize(12);
			nick.setTextColor(context.getResources().getColor(R.color.color_1e1e1e));
			slot.addView(nick, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// INVISIBLE rather than GONE, so an empty slot still takes its share of the width and
			// filled slots keep their places.
			slot.setVisibility(View.INVISIBLE);
			// A width of 0 with weight 1 gives every slot an equal share of the row.
			mView.addView(slot, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mSlots.add(slot);
			mAvatars.add(avatar);
			mNicks.add(nick);
		}
	}

	public View getView() {
		return mView;
	}

	public void setData(List<User> users) {
		// The loop runs over the slots, not the users. With 3 slots and 5 users only the first
		// three show; with 3 slots and 2 users the third is hidden; an empty list hides all. A
		// null list throws as soon as there is one slot.
		for (int i = 0; i < mSlots.size(); i++) {
			if (i < users.size()) {
				User user = users.get(i);
				ImageUtils.getImageLoader().displayImage(user.getHead_image_url(), mAvatars.get(i),
						ImageUtils.getAvatarOptions());
				mNicks.get(i).setText(user.getNick());
				mSlots.get(i).setVisibility(View.VISIBLE);
			} else {
				mSlots.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
}
