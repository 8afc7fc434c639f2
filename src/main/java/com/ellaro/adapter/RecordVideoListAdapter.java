/*
 * Shows locally recorded videos as rows, each with a creation time, thumbnail, title,
 * upload-status label and delete button. getView reads each row's status code from DbManager
 * through getVideoStatus, picks the label text from that code, and the label's click handler uses
 * the same code to change the upload state in the database or to open the editor. Delete goes
 * through a confirmation dialog that removes the video and thumbnail files, the database record
 * and the list entry, then redraws. Tapping the thumbnail frame opens the file in an external
 * player through playVideo.
 */
package com.ellaro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.db.DbManager;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.http.Request;
import com.ellaro.model.Video;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.FileUtil;
import com.ellaro.ui.VideoEditActivity;
import com.ellaro.upload.UploadType;
import com.ellaro.view.RatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 录像列表
 * 
 */
public class RecordVideoListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference from the constructor, so deletions in showDialog also shrink the caller's
	 * list.
	 */
	private List<Video> mList;
	private Request mRequest;
	private DbManager mDbManager;
	/**
	 * Gets an empty message with what 0 after a row is paused, so its owner can react.
	 */
	private Handler mHandler;

	public RecordVideoListAdapter(Context context, List<Video> datas, Request request, Handler handler) {
		super();
		mContext = context;
		this.mRequest = request;
		this.mList = datas;
		mDbManager = DbManager.getInstance();
		mHandler = handler;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Video getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids carry no identity here.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are built and looked up only on first inflation; reused rows get their holder back
		// from the tag set further down.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_video_list, null);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mRecordStateTv = (TextView) convertView.findViewById(R.id.tv_upload_state);
			holder.mVideoThumbImg = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
			holder.mVideoTitleTv = (TextView) convertView.findViewById(R.id.tv_video_title);
			holder.mIbtnVideoDelete = (ImageButton) convertView.findViewById(R.id.btn_video_delete);

			RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) convertView.findViewById(R.id.fl);
			ratioFrameLayout.setRatio(1f);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// 点击缩略图播放当前条目的视频（复用的条目也需更新位置）
		convertView.findViewById(R.id.fl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo(position);
			}
		});

		final Video video = getItem(position);
		// Status is fetched from the database on every bind, so the label reflects the current
		// stored state whenever the list redraws.
		final int status = getVideoStatus(video.getVideoId());
		switch (status) {
		case -1: // 未完成
			holder.mRecordStateTv.setText("编辑");
			break;
		case 2: // 准备上传
			holder.mRecordStateTv.setText("等待上传");
			break;
		case 3: // 下载或推流
			// Shows the stored progress value followed by a percent sign, for example 42 becomes
			// "42%".
			holder.mRecordStateTv.setText(video.getUploadProgress() + "%");
			break;
		case 5: // 上传完成
			holder.mRecordStateTv.setText("上传完成");
			break;
		case 7: // 暂停
			holder.mRecordStateTv.setText("继续上传");
			break;
		case 8: // 开始
			holder.mRecordStateTv.setText("开始上传");
			break;
		// Codes without a case, such as 0, 1, 4 or 6, leave the label empty, which also clears
		// text left over from a reused row.
		default:
			holder.mRecordStateTv.setText("");
			break;
		}

		// 时间
		String time = DateUtil.getDateFormat(video.getVideoCreateTime(), "yyyy-MM-dd HH:mm:ss");
		holder.mTimeTv.setText(time);

		String url = video.getVideoIconUrl();
		if (!TextUtils.isEmpty(url) && url.startsWith("http"))
			ImageLoader.getInstance().displayImage(url, holder.mVideoThumbImg);
		else
			ImageLoader.getInstance().displayImage("file://" + url, holder.mVideoThumbImg);

		// 视频标题
		holder.mVideoTitleTv.setText(video.getVideoTitle());

		// Set on every bind, including fresh views, which is what lets the reuse branch above read
		// the holder back.
		convertView.setTag(holder);
		// 状态改变事件
		holder.mRecordStateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the status captured at bind time, so a click acts on that value even if the
				// database has changed since the row was drawn.
				switch (status) {
				case 3: // 暂停
					mDbManager.updataVideoStatus(video.getVideoId(), UploadType.PAUSE.value());
					// Only the pause path notifies the handler; the resume and start paths below
					// write PREPARED without sending a message or refreshing.
					mHandler.sendEmptyMessage(0);
					break;
				case 7: // 继续上传
				case 8: // 开始上传
					mDbManager.updataVideoStatus(video.getVideoId(), UploadType.PREPARED.value());
					break;
				case -1: // 编辑
					// Opens the editor with the video's file path and its activityID.
					VideoEditActivity.actives(mContext, video.getVideoUrl(), video.activityID);
					break;
				default:
					break;
				}
			}
		});

		holder.mIbtnVideoDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(video);
			}
		});

		return convertView;
	}

	static class ViewHolder {

		private TextView mTimeTv, mRecordStateTv, mVideoTitleTv;
		private ImageView mVideoThumbImg;
		public ImageButton mIbtnVideoDelete;
	}

	/**
	 * 删除提示
	 */
	private void showDialog(final Video video) {
		// The confirm listener deletes files first, then the database row found by the same path,
		// then the list entry, and only then redraws; the cancel listener does nothing.
		YSXDialogFragment mMyDialog = new YSXDialogFragment.Builder(mContext).setContent(mContext.getString(R.string.str_delete_video)).setTitle(mContext.getString(R.string.str_video_delete_dialog_tips)).setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileUtil.removeFile(video.getVideoUrl());
				FileUtil.removeFile(video.getVideoIconUrl());

				mDbManager.deleteAndUpdateDbByPath(video.getVideoUrl());
				// Removal goes through List.remove(Object), so it drops the first element equal to
				// this video.
				mList.remove(video);
				notifyDataSetChanged();
			}
		}).setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}).create();
		Dialog dialog = mMyDialog.createDialog(mContext, null, false);
		dialog.show();
	}

	/**
	 * 获取视频状态
	 */
	private int getVideoStatus(String md5) {
		// Returns UploadType.UNKNOW when there is no DbManager or no stored record for the id.
		int result = UploadType.UNKNOW.value();
		if (mDbManager == null)
			return result;

		Video video = mDbManager.getVideoInfo(md5);
		// The stored upload status is the status code used by the switches in getView.
		if (video != null)
			result = video.getUploadStatus();

		return result;
	}

	/**
	 * 播放视频
	 */
	private void playVideo(int position) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File file = new File(mList.get(position).getVideoUrl());
		// Starts a viewer only when the file exists; a missing file makes the tap do nothing.
		if (file.exists()) {
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			mContext.startActivity(intent);
		}

	}
}
