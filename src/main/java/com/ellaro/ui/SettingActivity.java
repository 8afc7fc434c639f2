/*
 * Runs the settings screen: it shows the bound phone, keeps the push-notice checkbox in step with
 * the server, stores a local choice about playing video on 3G, and offers invite sharing, password
 * change and account switching. initData fills the notice box from a server request and the 3G box
 * from GPreferencesUtils. Clicks on the notice box send the new value back, while the 3G box is
 * saved locally through onCheckedChanged. Switching account wipes the user objects and two
 * preference files before restarting at WelcomeActivity in a fresh task.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.GetNoticeResult;
import com.ellaro.http.rs.UserCompleteInfoResult;
import com.ellaro.model.NoticeStatus;
import com.ellaro.model.User;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.ShareUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private ImageView mIvBack;
	private TextView mNoTv, mTvInviteFriends, mTvBoundPhone, mTvEmptyCache, mTvModifyPwd, mTvSwitchAccont;// 邀请好友，已绑定手机号，清除缓存，修改密码，切换账号;
	private LinearLayout mLlBoundPhone;
	private CheckBox mCheckBox;
	private CheckBox mCanPlayVideoBy3G;

	public static void active(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
		setBarTitle(getString(R.string.setting));
		mNoTv = (TextView) findViewById(R.id.tv_right_title);
		mNoTv.setVisibility(View.GONE);

		mTvInviteFriends = (TextView) findViewById(R.id.tv_invite_friends);
		mTvEmptyCache = (TextView) findViewById(R.id.tv_empty_cache);
		mLlBoundPhone = (LinearLayout) findViewById(R.id.ll_bound_phone);
		mTvBoundPhone = (TextView) findViewById(R.id.tv_bound_phone);
		mTvModifyPwd = (TextView) findViewById(R.id.tv_modify_password);
		mTvSwitchAccont = (TextView) findViewById(R.id.tv_switch_account);
		mCheckBox = (CheckBox) findViewById(R.id.cb_msg);
		mCanPlayVideoBy3G = (CheckBox) findViewById(R.id.can_play_by_3g);

		mTvInviteFriends.setOnClickListener(this);
		mTvEmptyCache.setOnClickListener(this);
		mLlBoundPhone.setOnClickListener(this);
		mTvModifyPwd.setOnClickListener(this);
		mTvSwitchAccont.setOnClickListener(this);
		// The notice box uses a click listener rather than a checked-change listener, so the
		// setChecked calls in initData update its state without sending an update request.
		mCheckBox.setOnClickListener(this);
		// Registered before initData sets the box, so restoring a stored true value fires
		// onCheckedChanged and writes that same value back.
		mCanPlayVideoBy3G.setOnCheckedChangeListener(this);
	}

	private void initData() {
		User user = DamiTVAPP.getInstance().getStoredUser();
		// The bound-phone label gets the number appended only when a stored user with a mobile
		// exists, otherwise it keeps its layout text.
		if (user != null && user.getMobile() != null) {
			mTvBoundPhone.setText(getString(R.string.bound_phone) + " (" + user.getMobile() + ")");
		}

		// 设置推送消息：0 不获取，1 获取
		mRequest.getNoticeStatus(new ResultCallback<GetNoticeResult>() {
			@Override
			public void onCallback(GetNoticeResult result) {
				if (result.isSuccess()) {
					NoticeStatus noticeStatus = result.getResult_data();
					// The server value is a string converted to int; only 1 checks the box, and 0
					// or any other value leaves it unchecked.
					int get_notice = StringUtils.toInt(noticeStatus.getGet_notice());
					if (get_notice == 1) {
						mCheckBox.setChecked(true);
					} else {
						mCheckBox.setChecked(false);
					}
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
		
		mCanPlayVideoBy3G.setChecked(GPreferencesUtils.getBoolean(this, "3gcanplayvideo", false));
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity in turn; anything not listed falls through to the base
		// class click handling.
		if (v == mIvBack) {
			finish();
		} else if (v == mTvInviteFriends) {
			String shareTitle = getResources().getString(R.string.invite_share_info_title);
			String shareContent = getResources().getString(R.string.invite_share_info_content);
			ShareUtils.inviteFriend(this, shareTitle, shareContent);
		} else if (v == mTvEmptyCache) {

		} else if (v == mLlBoundPhone) {

		} else if (v == mTvModifyPwd) {
			RegisterActivity.actives(mContext, RegisterActivity.TYPE_FORGOT_PASSWORD);
		} else if (v == mTvSwitchAccont) {
			// State is cleared before WelcomeActivity starts, so the next screen finds no
			// logged-in user.
			this.clear();
			Intent intent = new Intent(mContext, WelcomeActivity.class);
			// NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
			// screens opened under the old account.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else if (v == mCheckBox) {
			// 设置推送消息：0 不获取，1 获取
			User user = new User();
			user.setGet_notice((mCheckBox.isChecked() ? "1" : "0"));
			mRequest.updateInfo(user, new ResultCallback<UserCompleteInfoResult>() {

				@Override
				public void onCallback(UserCompleteInfoResult result) {
					if (!result.isSuccess()) {
						// On failure only a toast is shown; the checkbox keeps the value the user
						// chose.
						ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
					}

				}
			});
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 切换用户时需要重新登陆，所以把用户信息和全局配置清空
	 */
	private void clear() {
		// isFirst is set back to true alongside wiping the user; Controller and the application
		// both drop their user object.
		GPreferencesUtils.putBoolean(mContext, "isFirst", true);
		Controller.getInstance(mContext).setUser(null);
		DamiTVAPP.getInstance().setUser(null);
		SharedPreferences sp = getSharedPreferences("user_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		// commit writes synchronously, so both preference files are empty before clear returns and
		// the welcome screen starts.
		editor.commit();
		
		SharedPreferences globalConfigSp = getSharedPreferences("globalConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor globalEditor = globalConfigSp.edit();
		globalEditor.clear();
		globalEditor.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == mCanPlayVideoBy3G){
			GPreferencesUtils.putBoolean(this, "3gcanplayvideo", isChecked);
			// 关闭3G播放时，重新显示3G提示
			if(!isChecked){
				GPreferencesUtils.setVisible3GTips(mContext, true);
			}
			
		}
	}
}
