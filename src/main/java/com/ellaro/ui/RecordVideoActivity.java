/*
 * The screen extends IPCameraActivity: it supplies its layout through getMainLayout, wires the
 * close, record, camera-switch and torch controls, and reacts to the recorder's callbacks. A tap
 * on record either stops a running recording or builds a new file path, prepares the camera for it
 * with setIpCamera and starts. onStarted shows the timer, onRecordTime updates its text, and
 * onStopped stores the file and hands it, with the event id, to the editor.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.ToastUtil;

import java.io.File;

/**
 * Records a video with the camera into the user's video folder, free or for an event. When the
 * recording stops it is added to the local video database and opened in VideoEditActivity.
 */
public class RecordVideoActivity extends IPCameraActivity implements CompoundButton.OnCheckedChangeListener {

	private static final String EXTRA_ACTIVITY_ID = "activity_id";

	/**
	 * Passed on unchanged to VideoEditActivity.
	 */
	private String mActivityId;
	/**
	 * Set on each start and read by onStopped, so it names the file of the recording that just
	 * ended.
	 */
	private String mRecordPath;
	private ImageView mCloseIv;
	private ImageView mRecordIv;
	private TextView mRecordTimeTv;
	private CheckBox mCameraSwitchCb;
	private CheckBox mFlashLightCb;

	/**
	 * activityId: the event the video is for, "" for a free recording.
	 */
	public static void actives(Context context, String activityId) {
		Intent intent = new Intent(context, RecordVideoActivity.class);
		intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
		context.startActivity(intent);
	}

	@Override
	protected int getMainLayout() {
		return R.layout.activity_record_video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
		mCloseIv = (ImageView) findViewById(R.id.iv_close_record);
		mRecordIv = (ImageView) findViewById(R.id.iv_record);
		mRecordTimeTv = (TextView) findViewById(R.id.tv_record_time);
		mCameraSwitchCb = (CheckBox) findViewById(R.id.checkbox_camera_switch);
		mFlashLightCb = (CheckBox) findViewById(R.id.checkbox_flash_light);
		mCloseIv.setOnClickListener(this);
		mRecordIv.setOnClickListener(this);
		mCameraSwitchCb.setOnCheckedChangeListener(this);
		mFlashLightCb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCameraSwitchCb) {
			// Every change of this checkbox switches camera, whichever state it now shows.
			rotateCamera();
		} else if (buttonView == mFlashLightCb) {
			// The torch follows the checkbox state directly.
			setCameraTorchOn(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mRecordIv) {
			if (isRecording()) {
				stop();
			} else {
				// One file per recording, named by its start time, e.g. 20240102153045.mp4.
				mRecordPath = Controller.getInstance(mContext).getVideoDir() + File.separator
						+ DateUtil.getDateFormat(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp4";
				setIpCamera(false, true, mRecordPath);
				start();
			}
		} else if (v == mCloseIv) {
			finish();
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();
		mRecordTimeTv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRecordTime(String time) {
		mRecordTimeTv.setText(time);
	}

	@Override
	public void onStopped() {
		super.onStopped();
		removeHandler();
		Controller.getInstance(mContext).addVideoToDb(new File(mRecordPath));
		VideoEditActivity.actives(mContext, mRecordPath, mActivityId);
		// This screen closes, so going back from the editor does not return to the camera.
		finish();
	}

	@Override
	public void onError() {
		super.onError();
		// The screen stays open after a failure, so another recording can be started.
		ToastUtil.showToast(mContext, "录制失败", Toast.LENGTH_SHORT);
	}
}
