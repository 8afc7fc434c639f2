package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.UserCompleteInfoResult;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.MD5Utils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;
import com.ellaro.view.CircleImageView;

/**
 * Last profile step. It shows the avatar and nickname collected by the two steps before it and, on
 * 完成, saves the whole User with updateInfo, then opens the main screen.
 */
public class MyInterestActivity extends BaseActivity {
	private static final String EXTRA_USER = "user";

	private User user;
	private TextView mFinishTv;

	/**
	 * user carries uid, sex, nick, head_image_url (a local file path or a URL), province, city and
	 * birthday.
	 */
	public static void actives(Context context, User user) {
		Intent intent = new Intent(context, MyInterestActivity.class);
		intent.putExtra(EXTRA_USER, user);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_interest);
		user = (User) getIntent().getSerializableExtra(EXTRA_USER);
		setBackClick();
		setBarTitle("完善资料");
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		CircleImageView headIv = (CircleImageView) findViewById(R.id.iv_head);
		String head = user.getHead_image_url();
		// A local path is shown through a file URI until it is uploaded.
		if (head != null) {
			ImageUtils.getImageLoader().displayImage(head.startsWith("http") ? head : "file://" + head, headIv,
					ImageUtils.getAvatarOptions());
		}
		((TextView) findViewById(R.id.tv_nick)).setText(user.getNick());
		mFinishTv = (TextView) findViewById(R.id.tv_finish);
		mFinishTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mFinishTv) {
			showWaitDialog();
			String head = user.getHead_image_url();
			// A URL is already hosted and is saved as it is; a local file is uploaded first so the
			// update gets a remote URL. No avatar leaves the field out.
			if (head == null || head.startsWith("http")) {
				updateInfo();
			} else {
				String key = MD5Utils.getMD5String(user.getUid() + "_head_" + System.currentTimeMillis());
				new ImageUploadManager(mContext, mRequest).upload(head, key, new ImageUploadManager.UploadCallBack() {
					@Override
					public void onFail() {
						hideWaitDialog();
						ToastUtil.showToast(mContext, "图片上传失败", Toast.LENGTH_LONG);
					}

					@Override
					public void onComplete(String key, String imageUrl) {
						user.setHead_image_url(imageUrl);
						updateInfo();
					}
				});
			}
		}
	}

	private void updateInfo() {
		mRequest.updateInfo(user, new ResultCallback<UserCompleteInfoResult>() {
			@Override
			public void onCallback(UserCompleteInfoResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					goMain();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * MainActivity reloads the user's details when it starts.
	 */
	private void goMain() {
		MainActivity.actives(mContext);
		finish();
	}
}
