package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellaro.R;
import com.ellaro.fragment.UserCenterFragment;

/**
 * The logged-in user's own profile opened from a list (a tap on oneself): the 我的 page in a screen
 * of its own. UserCenterFragment shows its back button here and the header's back finishes this
 * screen.
 */
public class MyUserCenterActivity extends BaseActivity {

	private UserCenterFragment mUserCenterFragment;

	public static void actives(Context context) {
		context.startActivity(new Intent(context, MyUserCenterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user_center);
		if (savedInstanceState == null) {
			mUserCenterFragment = new UserCenterFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mUserCenterFragment).commit();
		} else {
			mUserCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
		}
	}

	/**
	 * The header starts UserDataActivity through this activity, so its result arrives here. Like
	 * MainActivity, it is forwarded to the fragment before super runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUserCenterFragment != null) {
			mUserCenterFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
