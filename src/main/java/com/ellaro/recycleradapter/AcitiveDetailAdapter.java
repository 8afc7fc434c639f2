/*
 * Recycler adapter for an activity detail screen. Row 0 is a header that describes the activity
 * and holds the sort buttons, and every later row is one video from mActiveVideoList. Videos are
 * fetched 12 at a time. onRefresh restarts at page 0, Onload moves to the next page while more are
 * expected, and choosing a sort resets to page 0 and fetches again. Each answer replaces or
 * extends the list and then calls the subclass's refreshFinish or loadFinish. Tapping a video
 * opens the live screen or the playback screen.
 */
package com.ellaro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.holder.ActiveDetailHolder;
import com.ellaro.holder.ActiveDetailTopHolder;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.LiveVideoResultList;
import com.ellaro.model.ActiveInfo;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.BaseActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.PlayVideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class AcitiveDetailAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> implements RadioGroup.OnCheckedChangeListener {

	private ActiveInfo info;
	private BaseActivity mActivity;

	private int pageIndex;
	private boolean hasMoreData;
	private static final int type_top = -1;
	private static final int type_list = 1;
	private RadioGroup.OnCheckedChangeListener listener;

	/**
	 * Only this constructor sets info and mActivity, which header binding and fetching both need.
	 * Field initializers such as curSort and the list have already run when the first fetch starts
	 * here.
	 */
	public AcitiveDetailAdapter(BaseActivity activity, ActiveInfo info) {
		this.info = info;
		mActivity = activity;

		mActivity.showWaitDialog();
		getActiveVideoList();
	}
	
	public AcitiveDetailAdapter(List<User> datas) {
		super(datas);
	}

	private static final int offset = 12;

	private List<User> mActiveVideoList = new ArrayList<User>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position == 0) {
			ActiveDetailTopHolder mTopHolder = (ActiveDetailTopHolder) holder;
			mTopHolder.videoSortRg.setOnCheckedChangeListener(this);
			//头部数据
			ImageLoader.getInstance().displayImage(info.image, mTopHolder.activeImgTv);// 活动图片
			mTopHolder.descTv.setText(info.content);//活动描述
			mTopHolder.workNumTv.setText("" + info.activity_v_count);//活动视频总数
			// The shown join count is the sum of videos and clicks; for example, 12 videos and 30
			// clicks show 42.
			int joinNum = info.activity_v_count + info.activity_v_click_num;
			mTopHolder.joinNumTv.setText("" + joinNum);

		} else {
			// Row positions are shifted by one for the header, so row 1 is list index 0. The tag
			// stores that list index.
			setOnclick(holder.itemView, position - 1);
			User video = mActiveVideoList.get(position - 1);
			ActiveDetailHolder videoHolder = (ActiveDetailHolder) holder;
			if (video != null) {
				videoHolder.mLikeNum.setText(video.getUp_count());
				videoHolder.mTitleTv.setText(video.getTitle());
				videoHolder.mUserNickTv.setText(video.getNick());
				ImageLoader.getInstance().displayImage(video.getHead_image_url(), videoHolder.mUserHeadImg, ImageUtils.getAvatarOptions());
				ImageLoader.getInstance().displayImage(video.getImage_url(), videoHolder.mVideoImg);
			}
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The tag already holds the list index, so no header shift is needed here.
		int position = (int) view.getTag(R.id.item_click);
		User item = mActiveVideoList.get(position);
		if (item.isLive()) {
			LiveClientActivity.actives(mActivity, item);
		} else {
			PlayVideoActivity.actives(mActivity, item);
		}
	}

	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// getItemViewType only returns these two types, so the holder is never left null in
		// practice.
		if (type_list == viewType) {
			View convertView = View.inflate(parent.getContext(), R.layout.live_video_view2, null);
			holder = new ActiveDetailHolder(convertView);
		} else if (type_top == viewType) {
			View convertView = View.inflate(parent.getContext(), R.layout.activity_active_detail_top, null);
			holder = new ActiveDetailTopHolder(convertView);
		}
		return holder;
	}

	@Override
	public int getItemCount() {
		// The header is always counted; for example, 3 videos give 4 rows, and a null list gives
		// the header alone.
		return mActiveVideoList == null ? 1 : mActiveVideoList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? type_top : type_list;
	}

	public void onRefresh() {
		pageIndex = 0;
		getActiveVideoList();
	}

	public void Onload() {
		// hasMoreData only turns false when a page comes back empty, so a short page still allows
		// one more load.
		if (hasMoreData) {
			pageIndex++;
			getActiveVideoList();
		} else {
			loadFinish();
			ToastUtil.showToast(mActivity, R.string.no_more_data, Toast.LENGTH_SHORT);
		}
	}

	protected void getActiveVideoList() {
		mActivity.mRequest.loadVideoList(offset, pageIndex, curSort, desc,"",info.activity_id, 0, 0, new ResultCallback<LiveVideoResultList>() {

			@Override
			public void onCallback(LiveVideoResultList result) {
				mActivity.hideWaitDialog();
				if (result.isSuccess()) {
					// An empty page ends paging and closes both indicators, whether the request
					// was a refresh or a load.
					if (result.isEmpty()) {// 没有数据
						hasMoreData = false;
						refreshFinish();
						loadFinish();
						ToastUtil.showToast(mActivity, R.string.no_more_data, Toast.LENGTH_SHORT);
					} else {
						hasMoreData = true;
						ArrayList<User> result_data = (ArrayList<User>) result.getResult_data();
						// Later pages append to the list. Page 0 clears it first, so a refresh or
						// a new sort replaces the old rows.
						if (pageIndex > 0) {// 获取更多
							hasMoreData = true;
							mActiveVideoList.addAll(result_data);
							loadFinish();
						}else{
							mActiveVideoList.clear();
							mActiveVideoList.addAll(result_data);
							refreshFinish();
						}
						notifyDataSetChanged();
					}
				} else {
					// A failed page is asked for again by the next load.
					if (pageIndex > 0) {
						pageIndex--;
					}
					refreshFinish();
					loadFinish();
					ToastUtil.showToast(mActivity, result.getMsg(mActivity), Toast.LENGTH_LONG);
				}

			}
		});
	}

	public abstract void loadFinish();

	public abstract void refreshFinish();
	
	// 视频筛选
	private int curSort = 5;// 0关注时间最新 1发布时间最新 2下载量 3观看数 4评论 5点赞
	private int desc = 1;// 1倒序 2正序

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both sort buttons restart at page 0 with descending order. Any other id leaves the sort
		// and page as they were, but still fetches again below.
		switch (checkedId) {
		case R.id.rb_video_sort_hot:
			pageIndex = 0;
			curSort = 5;// 0关注时间最新 1发布时间最新 2下载量 3观看数 4评论 5点赞
			desc = 1;
			break;
		case R.id.rb_video_sort_new:
			pageIndex = 0;
			curSort = 1;// 0关注时间最新 1发布时间最新 2下载量 3观看数 4评论 5点赞
			desc = 1;
			break;
		}
		LogUtils.e("aa", curSort + "::" + pageIndex);
		mActivity.showWaitDialog();
		getActiveVideoList();

		if (listener != null)
			listener.onCheckedChanged(group, checkedId);

	}
}
