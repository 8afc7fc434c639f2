/*
 * Lists recommended anchors. Each row shows the avatar, nick and signature, opens a profile on tap
 * and offers a follow button. The follow state is stored on each User object in the caller's list,
 * so a state set from the server reply is also shown on later binds of that row. The follow call
 * goes through the shared Request, and the host activity's wait dialog covers it.
 */
package com.ellaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.FocusStateResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.BaseActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.view.CircleImageView;

import java.util.ArrayList;

/**
 * Recommended anchors for a user who follows nobody yet, each with a follow button; a row tap opens
 * the anchor's profile.
 */
public class RecommendAnchorAdapter extends BaseAdapter {

	private final BaseActivity mActivity;
	private final Request mRequest;
	private final ArrayList<User> mUsers;

	public RecommendAnchorAdapter(BaseActivity activity, Request request, ArrayList<User> users) {
		mActivity = activity;
		mRequest = request;
		mUsers = users;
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

	/**
	 * Listeners are set again on every bind; otherwise a recycled row would keep the previous
	 * user's listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_recommend_anchor, parent, false);
		}
		final User user = getItem(position);
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
		ImageUtils.getImageLoader().displayImage(user.getHead_image_url(), avatar, ImageUtils.getAvatarOptions());
		((TextView) convertView.findViewById(R.id.tv_nick)).setText(user.getNick());
		((TextView) convertView.findViewById(R.id.tv_signature)).setText(user.getSignature());
		// A tap on the row opens the anchor's profile, as the other user lists do.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logged-in user's own entry opens their own profile screen instead of another
				// user's.
				if (Controller.getInstance(mActivity).isMySelf(user.getUid())) {
					MyUserCenterActivity.actives(mActivity);
				} else {
					AnotherUserCenterActivity.actives(mActivity, user);
				}
			}
		});
		final TextView follow = (TextView) convertView.findViewById(R.id.tv_follow);
		// The button shows the stored focus state at bind time. For example, state "4" shows as
		// followed and a null state shows as not followed.
		showFollowed(follow, isFollowed(user));
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an anchor who is already followed does nothing, so no second follow
				// request is sent.
				if (isFollowed(user)) {
					return;
				}
				mActivity.showWaitDialog();
				mRequest.addFollow(user.getUid(), new ResultCallback<FocusStateResultList>() {
					@Override
					public void onCallback(FocusStateResultList result) {
						mActivity.hideWaitDialog();
						if (result.isSuccess()) {
							// The state from the reply is written back to the user object, so it
							// survives recycling and scrolling.
							user.setFocus_state(result.getResult_data().getFocus_state());
							showFollowed(follow, isFollowed(user));
						} else {
							// On failure the stored state stays as it was, and the server's
							// message is shown as a short toast.
							ToastUtil.showToast(mActivity, result.getMsg(mActivity), Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
		return convertView;
	}

	/** Focus states 1 and 4 count as followed. */
	private static boolean isFollowed(User user) {
		return "1".equals(user.getFocus_state()) || "4".equals(user.getFocus_state());
	}

	private void showFollowed(TextView follow, boolean followed) {
		// The label and the selected state change together, so a state-based look on the button
		// matches its text.
		follow.setText(followed ? "已关注" : "关注");
		follow.setSelected(followed);
	}
}
