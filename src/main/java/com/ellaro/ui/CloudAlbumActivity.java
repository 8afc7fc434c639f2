/*
 * Shows one user's photo album as a three-column grid, loaded from the server page by page into
 * the shared albumInfos list. Pull-to-refresh resets pageIndex to 0, load-more raises it, and both
 * call initData, whose callback replaces the list for page 0 and appends for later pages. For the
 * logged-in user's own album, a tap on the position just past the last photo starts adding a
 * photo, and a long press on a photo asks to delete it. An added photo arrives as a bitmap in
 * getBundleInfo, is saved to a fixed file, uploaded, registered with saveAlbumData and then
 * appended locally.
 */
package com.ellaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.holder.MyOnLongItemClickListener;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AlbumListResult;
import com.ellaro.http.rs.AlbumResult;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.model.AlbumInfo;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.CloudAlbumAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;
import com.ellaro.view.BottomDialog;
import com.ellaro.view.ShowBigAvatarDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudAlbumActivity extends BaseActivity implements RefreshLayout.RefreshListener,
		MyOnItemClickListener, MyOnLongItemClickListener{
	private boolean isLongClick;
	private static final String EXTRA_UID = "uid";
	private RecyclerView recyclerView;
	private CloudAlbumAdapter mAdapter;
	private RefreshLayout refreshLayout;
	/**
	 * Sent unchanged with every list request together with pageIndex.
	 */
	private int offset = 20;
	/**
	 * True after any non-empty page and false after an empty one, so load-more stops only once a
	 * request comes back empty.
	 */
	private boolean hasMoreData;
	/**
	 * Zero-based; onloading raises it before the request and a failed request lowers it again.
	 */
	private int pageIndex;
	private GridView mGridView;
	/**
	 * The same list object is handed to the adapter, so changes here followed by
	 * notifyDataSetChanged refresh the grid.
	 */
	private List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
	private User mLoginUser;
	private String uid;
	private String uploadFilePath;
	private TextView mRightTitleTv;
	private boolean isSelfUser;

	public static void actives(Context context, String uid) {
		Intent intent = new Intent(context, CloudAlbumActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		LogUtils.e("gg", "oncreate");
		setContentView(R.layout.activity_cloud_album);
		mLoginUser = Controller.getInstance(mContext).getUser();
		uid = getIntent().getStringExtra(EXTRA_UID);
		initView();
	}

	private void initView() {
		setBarTitle("相册");
		setBackClick();
		mRightTitleTv = (TextView) findViewById(R.id.tv_right_title);
		mRightTitleTv.setVisibility(View.GONE);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
		recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
		// Fixed once here; the adapter gets it when it is built and it decides whether long-press
		// is wired.
		isSelfUser = !isOtherUser();
		refreshLayout.setOnRefreshListener(this);
		// Every initData callback hides this dialog first, whatever the result.
		showWaitDialog();
		initData();
	}

	private boolean isOtherUser() {
		// Compares the numbers StringUtils.toInt gives for both uids rather than the raw strings.
		return StringUtils.toInt(uid) != StringUtils.toInt(mLoginUser.getUid());
	}

	private void initData() {
		mRequest.loadAlbumList(uid, pageIndex, offset,
				new ResultCallback<AlbumListResult>() {
					@Override
					public void onCallback(AlbumListResult result) {
						hideWaitDialog();
						// Built on the first response of any kind, so even a failed first load
						// gives the grid an adapter.
						if (mAdapter == null) {
							mAdapter = new CloudAlbumAdapter(isSelfUser,
									albumInfos);
							mAdapter.setOnItemClickListener(CloudAlbumActivity.this);
							recyclerView.setAdapter(mAdapter);
							if (isSelfUser) {
								mAdapter.setOnItemLongClickListener(CloudAlbumActivity.this);
							}
						}
						if (result.isSuccess()) {
							if (result.isEmpty()) {
								hasMoreData = false;
								ToastUtil.showToast(mContext,
										R.string.no_more_data,
										Toast.LENGTH_SHORT);
								refreshLayout.endLoading();
								// An empty first page (a refresh after every photo was removed)
								// empties the grid.
								if (pageIndex == 0) {
									albumInfos.clear();
									mAdapter.notifyDataSetChanged();
									refreshLayout.endRefresh();
								}
								if (pageIndex == 0 && isOtherUser()) {
									
								}
							} else {
								hasMoreData = true;
								List<AlbumInfo> mAlbumList = result
										.getResult_data();
								// Later pages append; page 0 replaces, so a refresh after loading
								// pages 0 to 2 leaves only the new first page.
								if (pageIndex > 0) {
									albumInfos.addAll(mAlbumList);
									mAdapter.notifyDataSetChanged();
									LogUtils.e(mTag, albumInfos.size() + "");
									refreshLayout.endLoading();
								} else {
									albumInfos.clear();
									albumInfos.addAll(mAlbumList);
									mAdapter.notifyDataSetChanged();
									refreshLayout.endRefresh();
								}

							}
						} else {
							// Either indicator ends, and the next load-more asks for the same page
							// again. Network errors show no toast here.
							if (pageIndex > 0) {
								pageIndex--;
							}
							refreshLayout.endRefresh();
							refreshLayout.endLoading();
							if (!result.isNetworkErr()) {
								ToastUtil.showToast(mContext,
										result.getMsg(mContext),
										Toast.LENGTH_LONG);
							}
						}
					}
				});
	}

	public void toAddPhoto(boolean isLongClick) {
		this.isLongClick = isLongClick;
		BottomDialog dialog = new BottomDialog(mContext);
		dialog.show();
	}

	@Override
	protected boolean hasNeedCut() {
		return false;
	}

	@Override
	protected void getBundleInfo(Bitmap bitmap) {
		// Always the same file name, so each new photo overwrites the previous one before upload.
		ImageUtils.saveBitmap(Environment.getExternalStorageDirectory(),
				"user_album_.jpeg", bitmap);
		/** 上传相册 **/
		uploadFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "user_album_.jpeg";
		showWaitDialog();
		ImageUploadManager imageUploadManager = new ImageUploadManager(mContext, mRequest);
		String key = imageUploadManager.getVideoThumbnailMd5Key(uid);
		imageUploadManager.upload(uploadFilePath, key, new ImageUploadManager.UploadCallBack() {
			@Override
			public void onFail() {
				// A failed upload only hides the dialog; no message is shown.
				hideWaitDialog();
			}

			@Override
			public void onComplete(String key, String imageUrl) {
				// The wait dialog stays up until the saveAlbumData callback hides it.
				saveAlbumData(key, imageUrl);
			}
		});
	}

	/**
	 * The new entry takes its URL from the upload and its id from the server reply, and is
	 * appended after the photos already loaded.
	 */
	private void saveAlbumData(String key, final String imageUrl) {
		final AlbumInfo albumInfo = new AlbumInfo();
		albumInfo.setImage_url(imageUrl);
		mRequest.saveAlbumData(key, "", "", new ResultCallback<AlbumResult>() {
			@Override
			public void onCallback(AlbumResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					AlbumInfo result_data = result.getResult_data();
					String album_id = result_data.getAlbum_id();
					albumInfo.setAlbum_id(album_id);
					albumInfos.add(albumInfo);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),
							Toast.LENGTH_LONG);
				}
			}
		});
	}
	/**
	 * Asks for confirmation first; cancel only closes the dialog.
	 */
	private void toDelPhoto(final AlbumInfo item) {
		YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext)
				.setContent("确定要删除吗?").setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePhoto(item);
					}
				}).setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).create();
		Dialog dialog = dialogFragment.createDialog(mContext, null, false);
		dialog.show();
	}
	private void deletePhoto(final AlbumInfo item) {
		showWaitDialog();
		mRequest.delUserAlbum(item.getAlbum_id(),new ResultCallback<SimpleResult>(){

			@Override
			public void onCallback(SimpleResult result) {
				hideWaitDialog();
				if(result.isSuccess()){
					// The grid changes only after the server confirms the deletion.
					mAdapter.removeAlbum(item);
				}else{
					ToastUtil.showToast(mContext,result.getMsg(mContext),Toast.LENGTH_LONG);
				}
			}
			
		});
	}
	@Override
	public void onRefresh() {
		// Page 0 makes the callback replace the whole list.
		pageIndex = 0;
		initData();
	}

	@Override
	public void onloading() {
		if (hasMoreData) {
			pageIndex++;
			initData();
		} else {
			// With no more data the load indicator is closed without a request.
			refreshLayout.endLoading();
			ToastUtil.showToast(mContext, R.string.no_more_data,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void OnItemClick(View view, int position) {
		// For the own album the position equal to the list size is the add cell; any other
		// position indexes albumInfos.
		if (!isOtherUser() && position == albumInfos.size()) {
			toAddPhoto(false);
		} else {
			AlbumInfo item = albumInfos.get(position);
			ShowBigAvatarDialog showBigAvatarDialog = new ShowBigAvatarDialog(
					mContext);
			showBigAvatarDialog.showDialog(item.getImage_url());
		}
	}

	@Override
	public boolean OnLongItemClick(View view, int position) {
		// Long presses are consumed without action in another user's album and on the add cell.
		if (isOtherUser()) {
			return true;
		}
		if (position == albumInfos.size()) {
			return true;
		} else {
			AlbumInfo item = albumInfos.get(position);
			// Skips entries whose album id converts to 0, so only photos with a server id can be
			// deleted.
			if (item != null && StringUtils.toInt(item.getAlbum_id()) != 0) {
				toDelPhoto(item);
			}
		}
		return true;
	}

}
