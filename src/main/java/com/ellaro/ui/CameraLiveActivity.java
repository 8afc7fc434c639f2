/*
 * Plays a live camera stream in a two-page pager whose first page is a LiveFragment and second is
 * an empty page. The launcher passes the stream URL as an intent extra, onCreate stores it, and
 * the fragment reads it back through getLiveUrl from the CameraHandleCallBack interface. Stream
 * callbacks mostly log; those that touch the UI post their work with runOnUiThread. Torch and
 * rotate requests from the fragment go straight to the inherited camera methods.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.TabAdapter;
import com.ellaro.fragment.EmptyFragment;
import com.ellaro.fragment.LiveFragment;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.MyViewPager;

import java.util.ArrayList;

public class CameraLiveActivity extends IPCameraActivity implements LiveFragment.CameraHandleCallBack{
	protected static final String TAG = "IPCamera";
	private static final String EXTRA_LIVE_URL = "live_url";
	public MyViewPager mViewPager;
	private LiveFragment mLiveFragment;
	private String mLiveUrl;

	/**
	 * Only way the URL reaches this screen; without the extra, getLiveUrl returns null.
	 */
	public static void active(Context context,String live_url){
		Intent intent = new Intent(context,CameraLiveActivity.class);
		intent.putExtra(EXTRA_LIVE_URL, live_url);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mLiveUrl = getIntent().getStringExtra(EXTRA_LIVE_URL);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		// ViewPager raises any limit below 1 to 1, so the page next to the current one stays
		// loaded anyway.
		mViewPager.setOffscreenPageLimit(0);
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		mLiveFragment = new LiveFragment();
		list.add(mLiveFragment);// 视频直播
		list.add(new EmptyFragment());
		mViewPager.setCurrentItem(1);
		mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), list));
		setIpCamera(true, false, "");
	}

	
	@Override
	protected int getMainLayout() {
		return R.layout.activity_camera_living;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the fragment's dialog and is consumed, so the default back handling does not
		// finish the activity under it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mLiveFragment.showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Clearing the field lets the null checks in onStreaming and onRecordTime skip callbacks
		// that arrive after destruction.
		if (mLiveFragment != null) {
			mLiveFragment=null;
		}
		super.onDestroy();
	}
	@Override
	public String getLiveUrl() {
		return mLiveUrl;
	}
	@Override
	public void onStopped() {
		super.onStopped();
		LogUtils.d(TAG, "onStoped");
	}

	@Override
	public void onConnected() {
		LogUtils.d(TAG, "onConnected");
	}

	@Override
	public void onDisconnected() {
		LogUtils.d(TAG, "onDisconnected");
		// Shows the toast only when AndroidUtils.isConnect reports no connection, so a stream drop
		// on a working network is only logged.
		if (!AndroidUtils.isConnect(mContext)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(mContext, "网络中断", Toast.LENGTH_LONG);
				}
			});
		}
	}

	@Override
	public void onError() {
		LogUtils.d(TAG, "onError");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(mContext, "播放错误",Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void onStreaming() {
		LogUtils.d(TAG, "onStreaming");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The posted runnable may run after onDestroy cleared the field, hence the check.
				if (mLiveFragment != null) {
					mLiveFragment.checkNetworkState();
				}

			}
		});
	}

	@Override
	public void onRecordOrLiveTime() {
		super.onRecordOrLiveTime();
	}
	@Override
	public void onRecordTime(String time) {
		// Relays the elapsed time text to the fragment, or drops it once the activity is
		// destroyed.
		if (mLiveFragment != null) {
			mLiveFragment.setDuration(time);
		}
	}
	@Override
	public void onCameraTorchOn(boolean isTurnOn) {
		setCameraTorchOn(isTurnOn);
	}
	@Override
	public void onRotateCamera() {
		rotateCamera();
	}
	
	
}
