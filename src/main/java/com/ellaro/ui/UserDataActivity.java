package com.ellaro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.http.rs.UserCompleteInfoResult;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.MD5Utils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;
import com.ellaro.view.AddressWheelView;
import com.ellaro.view.BottomDialog;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.DateWheelView;

import java.io.File;
import java.util.Calendar;

/**
 * Edits the logged-in user's profile: avatar, nickname, signature, sex, region and birthday. Save checks the
 * nickname, uploads a newly picked avatar, sends the changes with updateInfo and returns RESULT_OK
 * to the caller.
 */
public class UserDataActivity extends BaseActivity implements AddressWheelView.WhellViewScrollListener,
		DateWheelView.WhellViewScrollListener {
	private static final String EXTRA_USER = "user";

	private User mUser;
	private CircleImageView mHeadIv;
	private EditText mNickEt;
	private EditText mSignatureEt;
	private RadioButton mBoyRb;
	private RadioButton mGirlRb;
	private TextView mAddressTv;
	private TextView mBirthdayTv;
	private TextView mSaveTv;
	private AddressWheelView mAddressWheelView;
	private DateWheelView mDateWheelView;

	private String provinceId;
	private String cityId;
	/** Epoch seconds as a string, set only when a birthday is picked. */
	private String birthday;
	/** The local file of a newly picked avatar; null while the avatar is unchanged. */
	private String headFilePath;

	/**
	 * Started for a result: the caller reloads the profile when RESULT_OK comes back for
	 * requestCode.
	 */
	public static void actives(Activity activity, User user, int requestCode) {
		Intent intent = new Intent(activity, UserDataActivity.class);
		intent.putExtra(EXTRA_USER, user);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_data);
		mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);
		initView();
	}

	private void initView() {
		setBackClick();
		setBarTitle("编辑资料");
		mSaveTv = (TextView) findViewById(R.id.tv_right_title);
		mSaveTv.setText("保存");
		mSaveTv.setOnClickListener(this);

		mHeadIv = (CircleImageView) findViewById(R.id.iv_head);
		mNickEt = (EditText) findViewById(R.id.et_nick);
		mSignatureEt = (EditText) findViewById(R.id.et_signature);
		mBoyRb = (RadioButton) findViewById(R.id.rb_boy);
		mGirlRb = (RadioButton) findViewById(R.id.rb_girl);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
		mAddressWheelView = (AddressWheelView) findViewById(R.id.view_wheel_address);
		mDateWheelView = (DateWheelView) findViewById(R.id.view_wheel_date);

		mHeadIv.setOnClickListener(this);
		mAddressTv.setOnClickListener(this);
		mBirthdayTv.setOnClickListener(this);
		mAddressWheelView.setScrollListener(this);
		mDateWheelView.setScrollListener(this);

		ImageUtils.getImageLoader().displayImage(mUser.getHead_image_url(), mHeadIv, ImageUtils.getAvatarOptions());
		mNickEt.setText(mUser.getNick());
		mSignatureEt.setText(mUser.getSignature());
		// Sex "1" is male and anything else female, as in PerfectFirstStepActivity.
		if ("1".equals(mUser.getSex())) {
			mBoyRb.setChecked(true);
		} else {
			mGirlRb.setChecked(true);
		}
		provinceId = mUser.getProvince();
		cityId = mUser.getCity();
		mAddressTv.setText(Controller.getInstance(mContext).getUserArea(mUser));
		// The region wheel opens on the user's own province and city.
		mAddressWheelView.setUserData(provinceId, cityId);
		// The stored birthday (epoch seconds) is shown as the date wheel shows a picked one.
		long seconds = StringUtils.toLong(mUser.getBirthday());
		if (seconds > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(seconds * 1000);
			showBirthday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mHeadIv) {
			BottomDialog dialog = new BottomDialog(mContext);
			dialog.show();
		} else if (v == mAddressTv) {
			mAddressWheelView.setVisibility(View.VISIBLE);
			mDateWheelView.setVisibility(View.GONE);
		} else if (v == mBirthdayTv) {
			mDateWheelView.setVisibility(View.VISIBLE);
			mAddressWheelView.setVisibility(View.GONE);
		} else if (v == mSaveTv) {
			save();
		}
	}

	private void save() {
		final String nick = mNickEt.getText().toString().trim();
		if (TextUtils.isEmpty(nick)) {
			ToastUtil.showToast(mContext, "昵称不能为空", Toast.LENGTH_LONG);
			return;
		}
		mAddressWheelView.setVisibility(View.GONE);
		mDateWheelView.setVisibility(View.GONE);
		showWaitDialog();
		// Nickname check, then the avatar upload when a new one was picked, then the update. Any
		// failure hides the wait dialog and stays on this screen.
		mRequest.checkNickname(null, nick, new ResultCallback<SimpleResult>() {
			@Override
			public void onCallback(SimpleResult result) {
				if (result.isSuccess()) {
					if (headFilePath == null) {
						updateInfo(nick, null);
					} else {
						uploadHead(nick);
					}
				} else {
					hideWaitDialog();
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void uploadHead(final String nick) {
		// A new key for every upload, so the new avatar never shares the old one's URL.
		String key = MD5Utils.getMD5String(mUser.getUid() + "_head_" + System.currentTimeMillis());
		new ImageUploadManager(mContext, mRequest).upload(headFilePath, key, new ImageUploadManager.UploadCallBack() {
			@Override
			public void onFail() {
				hideWaitDialog();
				ToastUtil.showToast(mContext, "图片上传失败", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(String key, String imageUrl) {
				updateInfo(nick, imageUrl);
			}
		});
	}

	/**
	 * Sends only the profile fields; a null headImageUrl or birthday leaves that field unchanged.
	 */
	private void updateInfo(String nick, String headImageUrl) {
		User user = new User();
		user.setNick(nick);
		user.setSex(mBoyRb.isChecked() ? "1" : "0");
		user.setProvince(provinceId);
		user.setCity(cityId);
		user.setBirthday(birthday);
		user.setSignature(mSignatureEt.getText().toString().trim());
		user.setHead_image_url(headImageUrl);
		mRequest.updateInfo(user, new ResultCallback<UserCompleteInfoResult>() {
			@Override
			public void onCallback(UserCompleteInfoResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					ToastUtil.showToast(mContext, "保存成功", Toast.LENGTH_LONG);
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * The picked avatar is kept in one fixed file, so a later pick overwrites it.
	 */
	@Override
	protected void getBundleInfo(Bitmap bitmap) {
		ImageUtils.saveBitmap(getFilesDir(), "user_data_head.png", bitmap);
		headFilePath = getFilesDir() + File.separator + "user_data_head.png";
		mHeadIv.setImageBitmap(bitmap);
	}

	@Override
	public void onScrollResult(String province, String provinceName, String city, String cityName) {
		provinceId = province;
		cityId = city;
		mAddressTv.setText(provinceName + cityName);
	}

	/**
	 * Same birthday format as PerfectSecondStepActivity: epoch seconds sent, yyyy-MM-dd shown.
	 */
	@Override
	public void onScrollResult(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day);
		birthday = String.valueOf(calendar.getTime().getTime() / 1000);
		showBirthday(year, month, day);
	}

	private void showBirthday(int year, int month, int day) {
		mBirthdayTv.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
	}
}
