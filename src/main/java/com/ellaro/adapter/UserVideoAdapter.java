/*
 * Shows a list of cloud videos, each carried in a User object with its image, play count, title,
 * time, owner uid and vid. setData replaces the list and addData appends to it, both refreshing
 * the view. The delete button appears only on rows whose owner uid matches the logged-in user,
 * compared through isOtherUser. Delete calls Request.deleteVideo; on success the item is removed
 * and the list redrawn, otherwise the server message is shown as a toast.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.model.User;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.RatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频 
 * 
 */
public class UserVideoAdapter extends BaseAdapter {

	private Context mContext;
	private Request mRequest;
	/**
	 * Starts empty so getCount works before any data arrives.
	 */
	private List<User> mVideos = new ArrayList<User>();

	public UserVideoAdapter(Context context, Request request) {
		this.mContext = context;
		this.mRequest = request;
	}

	public void setData(List<User> datas) {
		// A null list is only logged, and the current list is kept.
		if (datas == null) {
			LogUtils.d("test", "set videos is null");
		} else {
			this.mVideos = datas;
			notifyDataSetChanged();
		}
	}

	public void addData(List<User> datas) {
		// Appends into whatever list is held, which after setData is the caller's own list.
		this.mVideos.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public User getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_video, null);
			RatioFrameLayout ratioFrameLayout = (RatioFrameLayout)convertView.findViewById(R.id.ll_video_layout);
			ratioFrameLayout.setRatio(1);
			viewHolder.mIvVideoIcon = (ImageView)convertView.findViewById(R.id.iv_video_icon);
			viewHolder.mTvPlayNum = (TextView)convertView.findViewById(R.id.tv_paly_num);
			viewHolder.mIbtnVideoDelete = (ImageButton)convertView.findViewById(R.id.btn_video_delete);
			viewHolder.mTvVideoTitle = (TextView)convertView.findViewById(R.id.tv_video_title);
			viewHolder.mTvVideoTime = (TextView)convertView.findViewById(R.id.tv_video_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final User cloudVideo = mVideos.get(position);
		if (cloudVideo != null) {
			ImageLoader.getInstance().displayImage(cloudVideo.getImage_url(), viewHolder.mIvVideoIcon);
			viewHolder.mTvPlayNum.setText(cloudVideo.getClick_num());
			viewHolder.mTvVideoTitle.setText(cloudVideo.getTitle());
			// add_time is converted with StringUtils.toLong before formatting.
			viewHolder.mTvVideoTime.setText(DateUtil.formatDate(StringUtils.toLong(cloudVideo.getAdd_time()), "yyyy-MM-dd HH:mm:ss"));
		}

		// 不是自己视频不显示删除
		String uid = cloudVideo.getUid();
		// Visibility is set in both branches because a reused row may carry the other state from a
		// previous item.
		if(isOtherUser(uid)) {
			viewHolder.mIbtnVideoDelete.setVisibility(View.GONE);
		} else {
			viewHolder.mIbtnVideoDelete.setVisibility(View.VISIBLE);
		}

		viewHolder.mIbtnVideoDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String vid = cloudVideo.getVid();
				mRequest.deleteVideo(vid, new ResultCallback<SimpleResult>() {

					@Override
					public void onCallback(SimpleResult result) {
						if (result.isSuccess()) {
							// Removes the item, then passes the same list to setData, which simply
							// triggers a redraw.
							mVideos.remove(cloudVideo);
							setData(mVideos);
						} else {
							// A failed delete leaves the list unchanged and shows the result's
							// message for a long toast.
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
			}
		});

		return convertView;
	}

	static final class ViewHolder {
		ImageView mIvVideoIcon;
		TextView mTvPlayNum, mTvVideoTitle, mTvVideoTime;
		ImageButton mIbtnVideoDelete;
	}
	
	/**
	 *  判断是不是登陆的用户
	 */
	private boolean isOtherUser(String uid){
		User loginUser = Controller.getInstance(mContext).getUser();
		String loginUid = loginUser.getUid();
		// Both uids go through StringUtils.toInt, so values converting to the same int count as
		// the same user.
		return StringUtils.toInt(uid) != StringUtils.toInt(loginUid);
	}
}
