package com.ellaro.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.config.Constants;
import com.ellaro.tools.SpUtils;
import com.ellaro.tools.StringUtils;

import java.io.File;

/**
 * Launcher. Shows the start image that MainActivity saved last time for the seconds of its config,
 * then goes on to the main screen, through LoginActivity when no user is stored.
 */
public class WelcomeActivity extends BaseActivity {

	private static final int REQUEST_LOGIN = 1;
	/** LoginActivity's result after a successful login. */
	private static final int RESULT_LOGGED_IN = 10;

	private final Handler mHandler = new Handler();
	private final Runnable mGoOn = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(application.getStoredUser().getUid())) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), REQUEST_LOGIN);
			} else {
				goMain();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		File image = new File(getFilesDir(), Constants.WELCOME);
		if (image.exists()) {
			((ImageView) findViewById(R.id.iv_welcome)).setImageBitmap(
					BitmapFactory.decodeFile(image.getAbsolutePath()));
		}
		mHandler.postDelayed(mGoOn, StringUtils.toInt(SpUtils.getStartBgDuration()) * 1000L);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_LOGGED_IN) {
				goMain();
			} else {
				finish();
			}
		}
	}

	/** The main screen reads the user from Controller, so it gets the one stored now. */
	private void goMain() {
		Controller.getInstance(mContext).setUser(application.getStoredUser());
		MainActivity.actives(mContext);
		finish();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mGoOn);
		super.onDestroy();
	}
}
