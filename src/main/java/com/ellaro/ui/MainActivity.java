/*
 * Hosts a bottom-navigation shell. onCreate creates five fragments, and a custom navigation bar
 * built in initView reports tab selections to onSelected, which passes them to switchFragment.
 * switchFragment adds or shows the chosen fragment and hides the current one. onCreate also starts
 * three server requests: a user detail refresh, a version check that may open an update dialog,
 * and a start-screen background image fetch. Each is handled in its own callback. The more buttons
 * toggle an animated pop-out menu. Its upload and live buttons check camera and microphone
 * permission before opening their screens. Back presses go through exit(), which closes the app
 * only on a second press within two seconds.
 */
package com.ellaro.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.fragment.ActivityFragment;
import com.ellaro.fragment.BaseFragment;
import com.ellaro.fragment.EmptyFragment;
import com.ellaro.fragment.FousFragment;
import com.ellaro.fragment.HomeFragment;
import com.ellaro.fragment.ShopFragment;
import com.ellaro.fragment.UserCenterFragment;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.BgImageResult;
import com.ellaro.http.rs.UpdateVersionResult;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.BgImage;
import com.ellaro.model.User;
import com.ellaro.model.VersionInfo;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.DownloadUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.SpUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.CustomNavigationBar;
import com.ellaro.view.MenuPopWindow;
import com.kuplay.ipcamera.IPCamera;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        CustomNavigationBar.OnSelectedChangeListener {

    private HomeFragment mHomeFragment;
    private ActivityFragment mExerciseFragment;
    private ShopFragment mShopFragment;
    private UserCenterFragment mUserCenterFragment;
    private FrameLayout mMenuLayout;
    private ImageView mUploadIv;
    private ImageView mLiveIv;
    private boolean mIsOpen;
    private ImageView mMoreIv;
    private List<BaseFragment> fragments;
    /**
     * Index into fragments of the fragment currently shown; starts at 0, and switchFragment
     * updates it after each commit.
     */
    private int currentFragmentPage;
    private MenuPopWindow mMoreWindow;
    private View mAlphaView;
    private ImageView mShowMoreIv;

    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    /**
     * Parallel to strs by index. Slot 2 holds 0 and "" because initView gives the middle tab no
     * icon or text.
     */
    private int[] nbRes = {R.drawable.selector_bottom_nav_home,
            R.drawable.selector_bottom_nav_video, 0,
            R.drawable.selector_bottom_nav_discover,
            R.drawable.selector_bottom_nav_user_center};
    private String[] strs = {"首页", "关注", "", "商城", "我的"};

    /**
     * A color state list resource, so tab text color follows each tab's state.
     */
    private int rb_text_color = R.color.bottom_nav_font;

    public static void actives(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // List order matches navigation positions 0 to 4, so onSelected indexes it directly, and
        // onActivityResult relies on the user-center fragment being last.
        fragments = new ArrayList<>();

        fragments.add(new HomeFragment());
        fragments.add(new FousFragment());
        fragments.add(new EmptyFragment());
        fragments.add(new ShopFragment());
        fragments.add(new UserCenterFragment());

        // Runs after the list is filled, so any selection callback fired while the bar is set up
        // finds the fragments.
        initView();

        // The controller is initialized before getUserDetailInfo and updateVersion read its user
        // and flags.
        Controller.getInstance(mContext).initialize();

        getUserDetailInfo();
        updateVersion();
        getBgImage();

        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);


    }

    private void getBgImage() {
        // On success, the image URL, duration and link are saved through SpUtils first, then the
        // image is downloaded and written to local storage. A failed download is ignored, so the
        // saved config can exist without a local image file.
        mRequest.getBgImages(1, new ResultCallback<BgImageResult>() {
            @Override
            public void onCallback(BgImageResult result) {
                if (result.isSuccess()) {
                    BgImage data = result.getResult_data();
                    if (data != null) {
                        String image_url = data.image_url;
                        String duration = data.duration;
                        String image_href = data.image_href;
                        SpUtils.setStartBgConfig(image_url, duration, image_href);

                        ImageUtils.getImageLoader().loadImage(image_url, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // The bitmap goes into the app's private files directory under the
                                // name "welcome".
                                ImageUtils.saveBitmap(getFilesDir(), "welcome", loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                    }
                } else {
                    LogUtils.e("error", "get bg image fail");
                }
            }
        });
    }

    private void initView() {
        CustomNavigationBar nb = (CustomNavigationBar) findViewById(R.id.main_nb);
        mAlphaView = findViewById(R.id.view_alpha);
        mLiveIv = (ImageView) findViewById(R.id.iv_live);
        mUploadIv = (ImageView) findViewById(R.id.iv_upload);
        mMenuLayout = (FrameLayout) findViewById(R.id.fl_menu);
        // The menu starts invisible, so the first tap on a more button finds isShown() false and
        // opens it.
        mMenuLayout.setVisibility(View.INVISIBLE);
        mShowMoreIv = (ImageView) findViewById(R.id.iv_show_more);
        mMoreIv = (ImageView) findViewById(R.id.iv_more);
        mMoreIv.setOnClickListener(this);
        mAlphaView.setOnClickListener(this);
        mLiveIv.setOnClickListener(this);
        mUploadIv.setOnClickListener(this);

        List<View> childs = new ArrayList<>();
        for (int i = 0; i < nbRes.length; i++) {
            TextView textView = new TextView(mContext);
            // With five entries, nbRes.length / 2 is 2, so the third tab is an invisible
            // placeholder that keeps a gap in the middle of the bar.
            if (i != nbRes.length / 2) {
                Drawable drawable = getResources().getDrawable(
                        nbRes[i]);
                // setCompoundDrawables draws using the drawable's bounds, so they must be set
                // first, here to the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
                textView.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 2));
                textView.setText(strs[i]);
                textView.setTextColor(mContext.getResources().getColorStateList(rb_text_color));
                int size = (int) mContext.getResources().getDimension(R.dimen.dimen_11);
                // getDimension returns pixels while setTextSize(float) expects sp, hence the
                // conversion.
                textView.setTextSize(AndroidUtils.px2sp(mContext, size));
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            childs.add(textView);
        }
        nb.setChlid(childs);
        nb.setOnSelectedChangeListener(this);
        // Selects the tab at currentFragmentPage, which is 0 at startup.
        nb.setSelectedPosition(currentFragmentPage);
        mShowMoreIv.setOnClickListener(this);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("xx", "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the last fragment in the list, cast to
        // UserCenterFragment, before the default handling.
        mUserCenterFragment = (UserCenterFragment) fragments.get(fragments.size() - 1);
        if (mUserCenterFragment != null) {
            mUserCenterFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mMoreIv || v == mShowMoreIv) {
            // isShown() is true only when the layout and all its ancestors are visible, so each
            // tap flips the menu between open and closed.
            showBottomMenuList(!mMenuLayout.isShown());
        } else if (v == mAlphaView) {
            showBottomMenuList(false);
        } else if (v == mLiveIv) {
            showBottomMenuList(false);
            User loginUser = Controller.getInstance(mContext).getUser();
            // A verified_anchor value of "9" leads to VerifiedAnchorActivity and skips the
            // permission check; other values go to the live screen only if checkAuthorization
            // passes.
            if (loginUser.getVerified_anchor().equals("9")) {
                VerifiedAnchorActivity.actives(mContext);
                return;
            } else if (checkAuthorization()) {
                LiveInfoActivity.active(mContext);
            }

        } else if (v == mUploadIv) {
            showBottomMenuList(false);
            if (checkAuthorization()) {
                RecordVideoActivity.actives(mContext, "");
            }

        }
    }

    /**
     * Returns true only when the camera singleton exists and both camera and audio are granted. A
     * null instance shows the camera message. When both are denied, one combined message is shown
     * instead of two. Otherwise the message names the one that is missing.
     */
    private boolean checkAuthorization() {
        IPCamera ipCamera = IPCamera.getInstance();
        if (null == ipCamera) {
            ToastUtil.showToast(mContext, R.string.str_camera_disabled_tip, Toast.LENGTH_LONG);
            return false;
        }

        boolean audioEnabled = ipCamera.checkAudioAuthorization();
        boolean cameraEnabled = IPCamera.checkCameraAuthorization();
        if (!cameraEnabled && !audioEnabled) {
            ToastUtil.showToast(mContext, R.string.str_audio_camera_disabled_tip, Toast.LENGTH_LONG);
            return false;
        }
        if (!cameraEnabled) {
            ToastUtil.showToast(mContext, R.string.str_camera_disabled_tip, Toast.LENGTH_LONG);
            return false;
        }
        if (!audioEnabled) {
            ToastUtil.showToast(mContext, R.string.str_audio_disabled_tip, Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    private void showMoreWindow(View view) {
        if (mMoreWindow == null) {
            mMoreWindow = new MenuPopWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.showMoreWindow(view, 100);
    }

    private void showBottomMenuList(final boolean isShown) {
        // Offsets are pixel values of 60dp and 70dp; at density 2 they are 120 and 140 px. Opening
        // moves upload left by x and live right by x, both up by y, and scales both to 1. Closing
        // moves them back to 0 and scales them to 0.
        float x = AndroidUtils.dip2px(mContext, 60);
        float y = AndroidUtils.dip2px(this, 70);

        Animator uploadScaleX = null;
        Animator uploadScaleY = null;
        if (isShown) {
            uploadScaleX = ObjectAnimator.ofFloat(mUploadIv, "scaleX", 1.0f);
            uploadScaleY = ObjectAnimator.ofFloat(mUploadIv, "scaleY", 1.0f);
        } else {
            uploadScaleX = ObjectAnimator.ofFloat(mUploadIv, "scaleX", 0.0f);
            uploadScaleY = ObjectAnimator.ofFloat(mUploadIv, "scaleY", 0.0f);
        }
        AnimatorSet menuSet = new AnimatorSet();
        // Repeated playTogether calls on menuSet add each pair with no ordering between pairs, so
        // all eight animators start together.
        menuSet.playTogether(uploadScaleX, uploadScaleY);

        Animator uploadTranslateX = null;
        Animator uploadTranslateY = null;
        if (isShown) {
            uploadTranslateX = ObjectAnimator.ofFloat(mUploadIv, "translationX", -x);
            uploadTranslateY = ObjectAnimator.ofFloat(mUploadIv, "translationY", -y);
        } else {
            uploadTranslateX = ObjectAnimator.ofFloat(mUploadIv, "translationX", 0);
            uploadTranslateY = ObjectAnimator.ofFloat(mUploadIv, "translationY", -0);
        }
        menuSet.playTogether(uploadTranslateX, uploadTranslateY);

        Animator liveScaleX = null;
        Animator liveScaleY = null;
        if (isShown) {
            liveScaleX = ObjectAnimator.ofFloat(mLiveIv, "scaleX", 1.0f);
            liveScaleY = ObjectAnimator.ofFloat(mLiveIv, "scaleY", 1.0f);
        } else {
            liveScaleX = ObjectAnimator.ofFloat(mLiveIv, "scaleX", 0.0f);
            liveScaleY = ObjectAnimator.ofFloat(mLiveIv, "scaleY", 0.0f);
        }
        menuSet.playTogether(liveScaleX, liveScaleY);

        Animator liveTranslateX = null;
        Animator liveTranslateY = null;
        if (isShown) {
            liveTranslateX = ObjectAnimator.ofFloat(mLiveIv, "translationX", x);
            liveTranslateY = ObjectAnimator.ofFloat(mLiveIv, "translationY", -y);
        } else {
            liveTranslateX = ObjectAnimator.ofFloat(mLiveIv, "translationX", 0);
            liveTranslateY = ObjectAnimator.ofFloat(mLiveIv, "translationY", 0);
        }
        menuSet.playTogether(liveTranslateX, liveTranslateY);

        menuSet.setInterpolator(new OvershootInterpolator());

        AnimatorSet outerSet = new AnimatorSet();
        Interpolator inter = AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator);
        outerSet.setInterpolator(inter);

        outerSet.playTogether(menuSet);
        // An AnimatorSet's duration is passed to its child animations, so the whole menu
        // transition takes 250 ms.
        outerSet.setDuration(250);

        outerSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The layout and dim overlay become visible when an opening animation starts, so
                // the growing buttons can be seen. The overlay background alpha is set to 70 of
                // 255.
                if (isShown) {
                    mMenuLayout.setVisibility(View.VISIBLE);
                    mAlphaView.setVisibility(View.VISIBLE);
                    mAlphaView.getBackground().setAlpha(70);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing hides the layout only after the shrink finishes, so the buttons stay
                // visible while they animate out.
                if (!isShown) {
                    mMenuLayout.setVisibility(View.GONE);
                    mAlphaView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        outerSet.start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    private void switchFragment(int position) {
        BaseFragment newFragment = null;
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();
        // onCreate fills all five slots and nothing removes them, so positions 0 to 4 take the
        // else branch.
        if (fragments.size() <= position || fragments.get(position) == null) {
            switch (position) {
                case 0:
                    newFragment = new HomeFragment();
                    fragments.add(newFragment);
                    break;
                case 1:
                    newFragment = new UserCenterFragment();
                    fragments.add(newFragment);
                    break;
                default:
                    break;
            }
        } else {
            newFragment = fragments.get(position);
        }
        // Each fragment is added once, tagged with its position; later switches only show or hide
        // it, so its state is kept.
        if (newFragment.isAdded()) {
            ft.show(newFragment);
        } else {
            ft.add(R.id.flContent, newFragment, "" + position);
        }
        // The fragment at the old index is hidden in the same transaction, so only one is visible
        // after commit.
        BaseFragment currentFragment = fragments.get(currentFragmentPage);
        if (currentFragment.isAdded()) {
            ft.hide(currentFragment);
        }
        ft.commit();
        // Updated last so the next switch hides the fragment shown now.
        currentFragmentPage = position;
    }

    private void getUserDetailInfo() {

        final Controller controller = Controller.getInstance(mContext);
        final User loginUser = controller.getUser();
        // Uses the uid of the controller's current user. A successful reply replaces the user in
        // both the application and the controller, keeping the two in step.
        String uid = loginUser.getUid();
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {

            @Override
            public void onCallback(UserResult result) {
                if (result.isSuccess()) {
                    LogUtils.d("xx", "getUserDetailInfo onCallback is success");
                    User user = result.getResult_data();
                    DamiTVAPP.getInstance().setUser(user);
                    controller.setUser(user);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void updateVersion() {
        final Controller mController = Controller.getInstance(mContext);
        String versionCode = String.valueOf(AndroidUtils.getAppVersionCode(mContext));

        // Once the close button has cleared the controller's flag, later checks return here
        // without any request.
        if (!mController.isShowVersionDialog()) {
            return;
        }

        mRequest.updateVersion(versionCode, 1, new ResultCallback<UpdateVersionResult>() {

            @SuppressLint("NewApi")
            @Override
            public void onCallback(UpdateVersionResult result) {
                if (result.isSuccess()) {
                    if (!result.isEmpty()) {
                        VersionInfo info = result.getResult_data();
                        // Only a result whose isUpload() is true marks the controller as upgrading
                        // and shows the dialog.
                        if (info.isUpload()) {
                            mController.setUpgrade(true);
                            showVersionUpdataDialog(info);
                        }
                    }
                }
            }
        });

    }

    private void showVersionUpdataDialog(final VersionInfo info) {
        final Controller mController = Controller.getInstance(mContext);
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_version_updata_layout);
        // The dialog's child views are looked up after show().
        dialog.show();

        TextView updateInfoTv = (TextView) dialog.findViewById(R.id.tv_update_info);
        ImageView closeIv = (ImageView) dialog.findViewById(R.id.iv_close);
        Button updateBtn = (Button) dialog.findViewById(R.id.btn_update);

        updateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the download starts. An IllegalArgumentException from
                // starting it, such as from a bad update URL, is logged and shown as a toast.
                dialog.cancel();
                try {
                    DownloadUtils.startDownloadApk(
                            MainActivity.this,
                            new DownloadUtils.DownloadInfo(
                                    "正在更新",
                                    "大米新版本...",
                                    info.getUpdate_url()
                            )
                    );
                } catch (IllegalArgumentException e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                    ToastUtil.showToast(MainActivity.this, "链接错误", Toast.LENGTH_SHORT);
                }
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing this flag makes updateVersion skip the check while the controller keeps
                // the value.
                mController.setShowVersionDialog(false);
                dialog.cancel();

            }
        });

        // A mandatory update offers no close button and cannot be cancelled by back or a tap
        // outside, so setShowVersionDialog(false) is never reached for it.
        if (info.isMandatory()) {
            closeIv.setVisibility(View.GONE);
            dialog.setCancelable(false);
        } else {
            closeIv.setVisibility(View.VISIBLE);
        }

        updateInfoTv.setText(info.getUpdate_info());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the default handler, so the activity closes only when exit() decides
        // to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Example: a press at 10000 ms shows the toast and records it. A press at 11500 ms is 1500
        // ms later, within 2000, so the app reports the kill to analytics, finishes and ends the
        // process. A press at 12500 ms is 2500 ms later, so the toast is shown again instead.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出服饰TV",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(mContext);
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onSelected(int position) {
        // Navigation positions map one-to-one onto fragment indexes.
        switchFragment(position);
    }

    @Override
    public void onUnSelected(int position) {

    }
}
