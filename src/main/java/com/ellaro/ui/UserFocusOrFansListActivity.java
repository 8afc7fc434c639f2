package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellaro.R;
import com.ellaro.fragment.BaseFragment;
import com.ellaro.fragment.UserFansFragment;
import com.ellaro.fragment.UserFousFragment;

/**
 * One user's fans or followed users: hosts UserFansFragment or UserFousFragment with the "uid"
 * argument they read.
 */
public class UserFocusOrFansListActivity extends BaseActivity {
	private static final String EXTRA_UID = "uid";
	private static final String EXTRA_IS_FOCUS = "is_focus";

	/**
	 * isFocus false opens the fans, true the followed users.
	 */
	public static void active(Context context, String uid, boolean isFocus) {
		Intent intent = new Intent(context, UserFocusOrFansListActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		intent.putExtra(EXTRA_IS_FOCUS, isFocus);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_focus_or_fans_list);
		boolean isFocus = getIntent().getBooleanExtra(EXTRA_IS_FOCUS, false);
		setBackClick();
		setBarTitle(isFocus ? "关注" : "粉丝");
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);

		// On a re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			BaseFragment fragment = isFocus ? new UserFousFragment() : new UserFansFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", getIntent().getStringExtra(EXTRA_UID));
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
		}
	}
}
