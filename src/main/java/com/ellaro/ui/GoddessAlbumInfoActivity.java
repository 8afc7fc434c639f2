/*
 * Shows one photo from the album grid with its like count and the follow state of the photo's
 * anchor. onCreate reads the photo from the intent, initView fills the image and like label, and
 * initData fetches the follow state into focus_state. A tap on the follow label uses that state to
 * pick confirmed unfollow or direct follow, and both replies update focus_state and the label
 * through one shared callback. The like label posts a like, and the photo label opens
 * CloudAlbumActivity for the anchor.
 */
package com.ellaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AddUpResult;
import com.ellaro.http.rs.FocusStateResultList;
import com.ellaro.model.AddUp;
import com.ellaro.model.FocusState;
import com.ellaro.model.GoddessPhoto;
import com.ellaro.model.User;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoddessAlbumInfoActivity extends BaseActivity {

	private static final String EXTRA_GODDESS_PHOTO = "goddessPhoto";

	public static void actives(Context context, GoddessPhoto goddessPhoto) {
		Intent intent = new Intent(context, GoddessAlbumInfoActivity.class);
		intent.putExtra(EXTRA_GODDESS_PHOTO, goddessPhoto);
		context.startActivity(intent);
	}

	/**
	 * Must be present in the intent; initView and initData read it without a null check.
	 */
	private GoddessPhoto goddessPhoto;

	private ImageView imageView;
	private TextView mFousTv;
	private TextView mPhotoTv;
	private TextView mUpTv;

	// 关注状态，1 与 4 视为已关注
	protected int focus_state;
	// 达人编号
	private String anchor_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goddess_album_info);
		goddessPhoto = (GoddessPhoto) getIntent().getSerializableExtra(
				EXTRA_GODDESS_PHOTO);
		initView();
		initData();
	}

	private void initView() {
		setBackClick();
		setBarTitle("");
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);

		imageView = (ImageView) findViewById(R.id.iv_album);
		mFousTv = (TextView) findViewById(R.id.tv_fous);
		mPhotoTv = (TextView) findViewById(R.id.tv_photo);
		mUpTv = (TextView) findViewById(R.id.tv_up);

		// Universal Image Loader fetches and sets the image asynchronously.
		ImageLoader.getInstance().displayImage(goddessPhoto.getImage_url(),
				imageView);
		mUpTv.setText("赞" + goddessPhoto.getUp_count());

		mPhotoTv.setOnClickListener(this);
		mFousTv.setOnClickListener(this);
		mUpTv.setOnClickListener(this);

	}

	private void initData() {
		// anchor_id is set only here and is read later by onClick and focus, so initData must run
		// before any tap.
		anchor_id = goddessPhoto.getAnchor_id();
		mRequest.loadFocusState(anchor_id,
				new ResultCallback<FocusStateResultList>() {

					@Override
					public void onCallback(FocusStateResultList result) {
						if (result.isSuccess()) {
							FocusState focusState = result.getResult_data();
							if (focusState != null) {
								// The state arrives as a string and goes through
								// StringUtils.toInt; until this reply arrives focus_state keeps
								// its default 0, which counts as not followed.
								focus_state = StringUtils.toInt(focusState
										.getFocus_state());
								if (focus_state == 1 || focus_state == 4) {
									mFousTv.setText("已关注");
								} else {
									mFousTv.setText("+关注");
								}
							}
						} else {
							// On failure the follow label is left unchanged and focus_state stays
							// 0.
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_LONG);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mPhotoTv) {
			// Opens the anchor's cloud album, using the anchor_id set in initData.
			CloudAlbumActivity.actives(mContext, anchor_id);
		} else if (v == mFousTv) {
			focus(mFousTv);
		} else if (v == mUpTv) {
			addUp();
		}
	}

	private void addUp() {
		// Sends a like for this photo's id; on success the label shows the count returned by the
		// server rather than adding one locally.
		mRequest.addUp(7, goddessPhoto.getId(), new ResultCallback<AddUpResult>() {

			@Override
			public void onCallback(AddUpResult result) {
				if (result.isSuccess()) {
					AddUp result_data = result.getResult_data();
					String upCount = result_data.getUp_count();
					mUpTv.setText("赞" + upCount);
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Nothing happens when no user is logged in.
	 */
	private void focus(final TextView fousTv) {
		User mLoginUser = Controller.getInstance(mContext).getUser();
		if (mLoginUser != null) {
			// Shared by follow and unfollow: the server returns the new state, which replaces
			// focus_state and the label; a failed reply changes neither.
			final ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {

				@Override
				public void onCallback(FocusStateResultList result) {
					if (result.isSuccess()) {
						FocusState focusState = result.getResult_data();
						focus_state = StringUtils.toInt(focusState
								.getFocus_state());
						if (focus_state == 1 || focus_state == 4) {
							fousTv.setText("已关注");
						} else {
							fousTv.setText("关注");
						}
					}
				}
			};
			// When already following, a confirmation dialog is shown and only its confirm button
			// sends cancleFollow; otherwise addFollow is sent right away.
			if (focus_state == 1 || focus_state == 4) {
				YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(
						mContext)
						.setCancelable(true)
						.setTitle("提示")
						.setContent("确定要取消关注么？")
						.setConfirmListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								mRequest.cancleFollow(anchor_id, focusCallback);
							}
						}).create();
				Dialog confirmDialog = dialogFragment.createDialog(mContext, fousTv,
						false);
				confirmDialog.show();
			} else {
				mRequest.addFollow(anchor_id, focusCallback);
			}

		}
	}
}
