/*
 * Takes or picks a photo and hands it on for publishing. CameraManager drives the preview on the
 * SurfaceView: it is opened in onResume and released in onPause, and the shutter and camera-switch
 * controls go through it. A captured picture arrives as a URI, is scaled, saved as temp_.png in
 * the app files directory and passed to PublishImageActivity. getBundleInfo does the same save and
 * hand-off for a Bitmap it receives. The flash box is disabled whenever isFonrt is true.
 */
package com.ellaro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ellaro.R;
import com.ellaro.camera.CameraManager;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;

import java.io.File;

/**
 * 拍照发布
 */
public class TakePictureUploadActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private ImageView mCloseRecordIv;// 关闭页面
	private CheckBox mCameraSwitchCb;// 切换前后摄像
	private CheckBox mFlashLightCb;// 闪光灯
	private ImageView mTakePicIv;// 拍照
	private ImageView mSelectPicIv;// 从相册选择
	private SurfaceView mSurfaceView;// 摄像区

	/**
	 * SELECT_IMG is the request code used when opening the system gallery picker.
	 */
	public static final int SELECT_IMG = 0x002;
	public static final int CUT_IMAGE = 0x003;

	private CameraManager mCameraManager;

	/**
	 * Starts true, matching an unchecked switch box; checking the switch sets it false in
	 * onCheckedChanged.
	 */
	private boolean isFonrt = true;

	public static void actives(Context context) {
		Intent intent = new Intent(context, TakePictureUploadActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_picture_upload);
		initView();
	}

	@Override
	protected boolean hasNeedCut() {
		return false;
	}
	
	private void initView() {
		// The bottom bar background is set to alpha 80 out of 255, so the preview shows through
		// it.
		findViewById(R.id.rl_bottom).getBackground().setAlpha(80);
		mCloseRecordIv = (ImageView) findViewById(R.id.iv_close_record);
		mCameraSwitchCb = (CheckBox) findViewById(R.id.checkbox_camera_switch);
		mFlashLightCb = (CheckBox) findViewById(R.id.checkbox_flash_light);
		mTakePicIv = (ImageView) findViewById(R.id.iv_take_pic);
		mSelectPicIv = (ImageView) findViewById(R.id.iv_select_pic);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);

		mCloseRecordIv.setOnClickListener(this);
		mTakePicIv.setOnClickListener(this);
		mSelectPicIv.setOnClickListener(this);
		mCameraSwitchCb.setOnCheckedChangeListener(this);
		mFlashLightCb.setOnCheckedChangeListener(this);

		// Runs before the camera manager exists; with isFonrt true it disables the flash box from
		// the start.
		isDisabledFlashLsight();

		mCameraManager = new CameraManager(mContext, mSurfaceView, new CameraManager.CallBack() {

			@Override
			public void getUri(Uri uri) {
				try {
					// Any failure in scaling or saving is only logged, and the user stays on this
					// screen.
					Bitmap bitmap = ImageUtils.scaleBitmapSize(TakePictureUploadActivity.this, uri);
					// The file name is fixed, so each capture overwrites the previous temp_.png
					// before its path is handed on.
					ImageUtils.saveBitmap(getFilesDir(), "temp_.png", bitmap);
					String uploadFilePath = getFilesDir() + File.separator + "temp_.png";
					PublishImageActivity.actives(mContext, uploadFilePath);
				} catch (Exception e) {
					LogUtils.e("xx", "获取图片失败");
				}
			}
		});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCameraSwitchCb) {
			// The flag is updated and the flash box adjusted before switchCamera, so the box
			// already reflects the camera being switched to.
			isFonrt = !isChecked;
			isDisabledFlashLsight();
			mCameraManager.switchCamera();
		} else if (buttonView == mFlashLightCb) {
			mCameraManager.setTorchOn(isChecked);
		}
	}

	@SuppressLint("NewApi")
	private void isDisabledFlashLsight() {
		if (isFonrt) {
			// If the box was checked, setChecked(false) fires onCheckedChanged, which calls
			// setTorchOn(false) and so turns the torch off for the front camera.
			mFlashLightCb.setChecked(false);
			mFlashLightCb.setEnabled(false);
			mFlashLightCb.setFocusable(false);
			mFlashLightCb.setAlpha(0.5f);
		} else {
			mFlashLightCb.setEnabled(true);
			mFlashLightCb.setFocusable(true);
			mFlashLightCb.setAlpha(1f);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume and released on every pause, so each open is paired
		// with a release.
		mCameraManager.openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCameraManager.releaseCamera();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mSelectPicIv) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, SELECT_IMG);
		} else if (v == mTakePicIv) {
			mCameraManager.takePicture();
		} else if (v == mCloseRecordIv) {
			finish();
		}
	}

	@Override
	protected void getBundleInfo(Bitmap bitmap) {
		// Uses the same temp file and target screen as the camera callback, so both paths publish
		// from one location.
		ImageUtils.saveBitmap(getFilesDir(), "temp_.png", bitmap);
		String uploadFilePath = getFilesDir() + File.separator + "temp_.png";
		PublishImageActivity.actives(mContext, uploadFilePath);
	}
}
