/*
 * End-to-end Robolectric tests of the account flows against a loopback backend. Each test drives
 * real activities by typing and clicking, then checks the toasts, the next started activity, the
 * stored user and the backend's store. Tests that need a logged-in user first call Backend.signIn
 * with a seed uid. fill and logIn wrap the taps that the register, reset and login forms share.
 */
package com.ellaro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ellaro.Backend;
import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.TestLooper;
import com.ellaro.fragment.UserCenterFragment;
import com.ellaro.model.User;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.ui.LoginActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.MyInterestActivity;
import com.ellaro.ui.PerfectFirstStepActivity;
import com.ellaro.ui.PerfectSecondStepActivity;
import com.ellaro.ui.RecommendFousActivity;
import com.ellaro.ui.RegisteSMSCodeActivity;
import com.ellaro.ui.RegisterActivity;
import com.ellaro.ui.RegisterSuccessActivity;
import com.ellaro.ui.ResetPasswordActivity;
import com.ellaro.ui.SettingActivity;
import com.ellaro.ui.UserDataActivity;
import com.ellaro.ui.WelcomeActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/** Issue 6: register, reset the password, complete and edit the profile, settings, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AcctBase {

	/**
	 * This phone belongs to no seed user, so registration can create it and a reset for it is
	 * refused as unregistered.
	 */
	private static final String PHONE = "13900001111";

	/** J2: the form's messages, the SMS code and its resend countdown, a refused code, then the account. */
	@Test
	public void register() throws Exception {
		// is_reg 1 opens the form for registration; the reset tests use 2, the value that 修改密码 in
		// the settings passes.
		RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("is_reg", 1));
		// Each row holds a phone, a password and the toast expected for them: empty phone,
		// too-short phone, empty password, five characters (below 6-30) and an underscore (not a
		// letter or digit).
		String[][] bad = {{"", "abc123", "手机号不能为空"}, {"12345", "abc123", "请输入正确的手机号"},
				{PHONE, "", "密码不能为空"}, {PHONE, "abc12", "密码长度必须为6-30个字符"}, {PHONE, "abc_123", "密码只能由字母和数字组成"}};
		for (String[] b : bad) {
			fill(reg, b[0], b[1]);
			awaitToast(b[2]);
		}
		fill(reg, PHONE, "abc123");
		RegisteSMSCodeActivity sms = next(RegisteSMSCodeActivity.class);
		String code = BackendServer.lastSmsCode(PHONE);
		// The backend's code for this phone has four characters, matching the 4-digit rule that
		// formRules checks.
		assertEquals(4, code.length());
		TextView resend = (TextView) sms.findViewById(R.id.btn_sms_code);
		// Right after the code is sent, the resend button is disabled and shows a countdown ending
		// in 后重新获取验证码.
		assertFalse(resend.isEnabled());
		assertTrue(resend.getText().toString().endsWith("后重新获取验证码"));
		// Advancing the looper clock by 61 seconds runs the countdown out, which enables the
		// button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		// Clearing the stored codes lets the await below see the resend create a fresh entry,
		// keyed as "1:" plus the phone.
		server.store().smsCodes.clear();
		resend.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(resend.isEnabled());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.store().smsCodes.containsKey("1:" + PHONE);
			}
		});
		code = BackendServer.lastSmsCode(PHONE);
		// This picks a code that surely differs from the real one: 1111 if the real code is 0000,
		// otherwise 0000.
		type(sms, R.id.et_sms_code, code.equals("0000") ? "1111" : "0000");
		click(sms, R.id.tv_right_title);
		awaitToast("验证码错误");
		// A refused code must not create an account.
		assertNull(server.store().byLogin(PHONE));
		type(sms, R.id.et_sms_code, code);
		click(sms, R.id.tv_right_title);
		RecommendFousActivity rec = next(RecommendFousActivity.class);
		// Registration ends with the reward toast, and the stored user takes the new uid and the
		// password that was typed.
		assertEquals(sms.getString(R.string.reward_tips), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Store.UserRec made = server.store().byLogin(PHONE);
		assertEquals(made.uid, DamiTVAPP.getInstance().getStoredUser().getUid());
		assertEquals("abc123", DamiTVAPP.getInstance().getStoredUser().getUserpwd());
		// The recommended anchors arrive asynchronously, so the list is awaited before the tap
		// that moves on.
		final ListView anchors = (ListView) rec.findViewById(R.id.listview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return anchors.getAdapter() != null && anchors.getAdapter().getCount() > 0;
			}
		});
		click(rec, R.id.tv_right_title);
		started(MainActivity.class);
		assertEquals(made.uid, Controller.getInstance(rec).getUser().getUid());
	}

	/** J3: 忘记密码 (login) and 修改密码 (settings) reset by SMS; the new password logs in, the old one gets 1029. */
	@Test
	public void resetPassword() throws Exception {
		// Seed user 4 has the phone 13800000004 and the password 123456, which logIn and the
		// old-password check below rely on.
		Backend.signIn(server, "4");
		start(SettingActivity.class, new Intent()).findViewById(R.id.tv_modify_password).performClick();
		// 修改密码 reuses RegisterActivity in reset mode, with is_reg 2.
		assertEquals(2, started(RegisterActivity.class).getIntExtra("is_reg", 0));
		// This login screen is built directly; its 忘记密码 link leads into the same reset flow.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget_password);
		RegisterActivity reg = next(RegisterActivity.class);
		fill(reg, "13800000004", null);
		RegisteSMSCodeActivity sms = next(RegisteSMSCodeActivity.class);
		type(sms, R.id.et_sms_code, BackendServer.lastSmsCode("13800000004"));
		click(sms, R.id.tv_right_title);
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		// the new password is typed into the phone field, masked as a password
		assertTrue(((TextView) reset.findViewById(R.id.et_phone)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		// Mismatched entries are refused. Matching ones finish the reset and restart the app at
		// WelcomeActivity.
		fill(reset, "newpw1", "newpw2");
		awaitToast("两次密码必须一致");
		fill(reset, "newpw1", "newpw1");
		started(WelcomeActivity.class);
		assertEquals("重置密码成功!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The old password is now refused with account_and_pw_not_exist; the new one logs in,
		// which finishes the login screen.
		logIn(login, "123456");
		awaitToast(login.getString(R.string.account_and_pw_not_exist));
		logIn(login, "newpw1");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** J3 from 设置 修改密码: the stored login takes the new password, so the next calls are answered. */
	@Test
	public void resetFromSettingsKeepsTheLogin() throws Exception {
		Backend.signIn(server, "4");
		click(start(SettingActivity.class, new Intent()), R.id.tv_modify_password);
		fill(next(RegisterActivity.class), "13800000004", null);
		RegisteSMSCodeActivity sms = next(RegisteSMSCodeActivity.class);
		type(sms, R.id.et_sms_code, BackendServer.lastSmsCode("13800000004"));
		click(sms, R.id.tv_right_title);
		fill(next(ResetPasswordActivity.class), "newpw1", "newpw1");
		started(WelcomeActivity.class);
		// The push switch is filled from the server's reply, so seeing it checked shows that a
		// call with the updated login succeeded.
		final CheckBox push = (CheckBox) start(SettingActivity.class, new Intent()).findViewById(R.id.cb_msg);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return push.isChecked();
			}
		});
	}

	/** J4: avatar, nickname and sex, then region (located by default, or picked) and birthday, saved by the last step. */
	@Test
	public void completeProfile() throws Exception {
		Backend.signIn(server, "5");
		// A network location of 广东省深圳市 sets the app's region, which the second step shows as its
		// default and which is saved as 440000/440200.
		DamiTVAPP.getInstance().onReceiveLocation(new BDLocation("广东省", "深圳市", BDLocation.TypeNetWorkLocation));
		start(RegisterSuccessActivity.class, new Intent()).findViewById(R.id.tv_start).performClick();
		PerfectFirstStepActivity first = next(PerfectFirstStepActivity.class);
		// The first step starts from the signed-in user's nickname.
		assertEquals("穷学生", text(first.getWindow().getDecorView(), R.id.et_nick));
		// The avatar picked here is checked at the end through head_image_url pointing into the
		// backend's /files/ and through the store's files list.
		pickPhoto(first, first.findViewById(R.id.iv_head));
		click(first, R.id.rb_boy);
		type(first, R.id.et_nick, "观众小王");
		// 观众小王 is user 4's nickname, so the backend refuses it as taken.
		click(first, R.id.tv_next);
		awaitToast("昵称已被使用");
		type(first, R.id.et_nick, "新朋友");
		click(first, R.id.tv_next);
		PerfectSecondStepActivity second = next(PerfectSecondStepActivity.class);
		assertEquals("广东省深圳市", text(second.getWindow().getDecorView(), R.id.tv_address));
		// Without a birthday the second step refuses to go on.
		click(second, R.id.tv_next);
		awaitToast("你忘了填写生日，大米就不能给你生日祝福了哦~");
		click(second, R.id.tv_birthday);
		// Tapping the first wheel of the date picker sets a birthday ending in 01-01; the test
		// leaves the year open.
		tapWheel(second.findViewById(R.id.view_wheel_date).findViewById(R.id.wheelview1));
		String birthday = text(second.getWindow().getDecorView(), R.id.tv_birthday);
		assertTrue(birthday, birthday.matches("\\d{4}-01-01"));
		click(second, R.id.tv_next);
		Intent i = started(MyInterestActivity.class);
		User u = (User) i.getSerializableExtra("user");
		// The user passed to the last step carries the uid, the new nick, sex 1 from rb_boy and
		// the located codes.
		assertEquals("5|新朋友|1|440000|440200", u.getUid() + "|" + u.getNick() + "|" + u.getSex() + "|" + u.getProvince() + "|" + u.getCity());
		MyInterestActivity last = start(MyInterestActivity.class, i);
		click(last, R.id.tv_finish);
		started(MainActivity.class);
		Store.UserRec saved = server.store().user("5");
		// Nothing is saved until the interest step finishes; then the store holds every field from
		// the earlier steps.
		assertEquals("新朋友|1|440000|440200|" + u.getBirthday(), saved.nick + "|" + saved.sex + "|" + saved.province + "|" + saved.city + "|" + saved.birthday);
		assertTrue(saved.head_image_url, saved.head_image_url.startsWith(server.getBase() + "/files/"));
		assertTrue(server.store().files.size() > 0);
	}

	/** J7: the 我的 header's edit opens the profile; saved changes show in the header on return. */
	@Test
	public void editProfile() throws Exception {
		Backend.signIn(server, "4");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_nb)).getChildAt(4).performClick();
		TestLooper.idleFor(300);
		final View root = main.getSupportFragmentManager().findFragmentByTag("4").getView();
		root.findViewById(R.id.iv_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		// The edit screen is started for a result, so that the header can refresh when it returns
		// RESULT_OK.
		assertEquals(UserCenterFragment.REQUEST_CODE_REFRESH_DATE, edit.requestCode);
		UserDataActivity data = start(UserDataActivity.class, edit.intent);
		// Seed user 4's birthday is shown as 1990-01-01.
		assertEquals("1990-01-01", text(data.getWindow().getDecorView(), R.id.tv_birthday));
		type(data, R.id.et_nick, "王小观");
		type(data, R.id.et_signature, "爱看直播");
		click(data, R.id.rb_girl);
		click(data, R.id.tv_address);
		tapWheel(data.findViewById(R.id.view_wheel_address).findViewById(R.id.wheelview1));
		click(data, R.id.tv_right_title);
		awaitToast("保存成功");
		assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
		Store.UserRec saved = server.store().user("4");
		// rb_girl saves sex 0; the birthday was not touched.
		assertEquals("王小观|爱看直播|0|631152000", saved.nick + "|" + saved.signature + "|" + saved.sex + "|" + saved.birthday);
		// Tapping the region wheel moves the saved province off the seed value 440000.
		assertNotEquals("440000", saved.province);
		// Handing RESULT_OK back to main makes the header reload, which the await below watches
		// for.
		shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "王小观".equals(text(root, R.id.tv_nick));
			}
		});
	}

	/** J5: 切换账号 clears the user and restarts the launcher, which asks for a login. */
	@Test
	public void switchAccount() throws Exception {
		Backend.signIn(server, "4");
		SettingActivity set = start(SettingActivity.class, new Intent());
		click(set, R.id.tv_switch_account);
		Intent welcome = started(WelcomeActivity.class);
		// With CLEAR_TASK, the launcher starts on a fresh task with nothing of the old account
		// behind it.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(set.isFinishing());
		// The stored user is reset to an empty uid, and Controller no longer holds a user.
		assertEquals("", DamiTVAPP.getInstance().getStoredUser().getUid());
		assertNull(Controller.getInstance(set).getUser());
		WelcomeActivity w = start(WelcomeActivity.class, welcome);
		// Five seconds of looper time lets WelcomeActivity finish starting up; with no user, it
		// then asks for a login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** J64 push on/off kept by the server, J65 mobile-data playback, J66 invite friends through the share panel. */
	@Test
	public void settings() throws Exception {
		Backend.signIn(server, "4");
		SettingActivity set = start(SettingActivity.class, new Intent());
		final CheckBox push = (CheckBox) set.findViewById(R.id.cb_msg);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return push.isChecked();
			}
		});
		// Unchecking push makes the server store get_notice "0".
		push.performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(server.store().user("4").get_notice);
			}
		});

		CheckBox g3 = (CheckBox) set.findViewById(R.id.can_play_by_3g);
		// Mobile-data playback starts off, and checking it stores 3gcanplayvideo as true.
		assertFalse(g3.isChecked());
		g3.performClick();
		assertTrue(GPreferencesUtils.getBoolean(set, "3gcanplayvideo", false));
		// With visible3GTips cleared, unchecking turns playback off and sets visible3GTips back to
		// true.
		GPreferencesUtils.setVisible3GTips(set, false);
		g3.performClick();
		assertFalse(GPreferencesUtils.getBoolean(set, "3gcanplayvideo", true));
		assertTrue(GPreferencesUtils.getBoolean(set, "visible3GTips", false));

		click(set, R.id.tv_invite_friends);
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the share panel shares the invitation; the recorded share has the invite title
		// and points at the server's /page address.
		shadowOf(panel).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(set.getString(R.string.invite_share_info_title), UMSocialService.lastShared().getTitle());
		assertEquals(server.getBase() + "/page", UMSocialService.lastShared().getTargetUrl());
	}

	/** Rules: the registration SMS screen's code checks; an empty profile nickname or region; an empty nickname on edit. */
	@Test
	public void formRules() throws Exception {
		// The SMS screen is started directly with phone, password and registration extras, so its
		// code checks run without the form.
		RegisteSMSCodeActivity sms = start(RegisteSMSCodeActivity.class,
				new Intent().putExtra("phone", PHONE).putExtra("passwrod", "abc123").putExtra("is_reg", 1));
		click(sms, R.id.tv_right_title);
		awaitToast("验证码不能为空!");
		type(sms, R.id.et_sms_code, "123");
		click(sms, R.id.tv_right_title);
		// Three digits break the 4-digit rule.
		awaitToast("验证码必须是4位数字!");

		Backend.signIn(server, "5");
		PerfectFirstStepActivity first = start(PerfectFirstStepActivity.class, new Intent());
		// A nickname of only spaces counts as empty.
		type(first, R.id.et_nick, "  ");
		click(first, R.id.tv_next);
		awaitToast("给自己起一个拉轰的昵称吧~");
		// Clearing the located address leaves the second step with no region, so it refuses to go
		// on.
		DamiTVAPP.getInstance().address = "";
		PerfectSecondStepActivity second = start(PerfectSecondStepActivity.class, new Intent().putExtra("user", new User()));
		click(second, R.id.tv_next);
		awaitToast("你忘了填写地区，大米猜你来自火星~对吧");

		// The edit screen is given the signed-in user that Controller holds.
		UserDataActivity data = start(UserDataActivity.class, new Intent().putExtra("user", Controller.getInstance(first).getUser()));
		type(data, R.id.et_nick, "");
		click(data, R.id.tv_right_title);
		awaitToast("昵称不能为空");
	}

	/** The stand-in's refusals shown as they come: a registered phone, an unknown one for a reset, a taken nickname. */
	@Test
	public void refusals() throws Exception {
		// User 4's phone is already registered.
		fill(start(RegisterActivity.class, new Intent().putExtra("is_reg", 1)), "13800000004", "abc123");
		awaitToast("该手机号已注册");
		fill(start(RegisterActivity.class, new Intent().putExtra("is_reg", 2)), PHONE, null);
		awaitToast("该手机号未注册");
		// A refused reset starts no next screen.
		assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		User me = Backend.signIn(server, "4");
		UserDataActivity data = start(UserDataActivity.class, new Intent().putExtra("user", me));
		type(data, R.id.et_nick, "小美");
		click(data, R.id.tv_right_title);
		awaitToast("昵称已被使用");
		// A taken nickname keeps the edit screen open and leaves the stored nick unchanged.
		assertFalse(data.isFinishing());
		assertEquals("观众小王", server.store().user("4").nick);
	}

	/** Fills the two fields of the register/reset form (null leaves one alone) and taps its button. */
	private static void fill(Activity a, String first, String second) {
		type(a, R.id.et_phone, first);
		// A null second value skips the password field, as in reset mode, where only the phone is
		// typed.
		if (second != null) {
			type(a, R.id.et_password, second);
		}
		click(a, R.id.btn_Next);
	}

	/**
	 * Types user 4's phone with the given password and taps the login button.
	 */
	private static void logIn(LoginActivity login, String password) {
		type(login, R.id.et_login_username, "13800000004");
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login);
	}
}
