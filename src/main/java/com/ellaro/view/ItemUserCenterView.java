/*
 * Profile header for a user center screen. createView inflates the layout and makes this view the
 * click listener of its buttons, and setData fills it from a User, switching to the other-user
 * layout when isMyself is false. onClick routes each tap to an activity, the sign-in request or
 * the more dialog. Several branches cast the context to Activity, so the view must be created with
 * an Activity context. The Request passed in is kept only to send the sign-in call.
 */
package com.ellaro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.fragment.UserCenterFragment;
import com.ellaro.http.Request;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.CheckinResult;
import com.ellaro.model.Checkin;
import com.ellaro.model.User;
import com.ellaro.tools.AddressUtils;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.MyMessageActivity;
import com.ellaro.ui.ReportActivity;
import com.ellaro.ui.UserDataActivity;
import com.ellaro.ui.UserFocusOrFansListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心
 */

public class ItemUserCenterView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private User mUser;
    private boolean mIsMyself;
    private CircleImageView mAvatar;
    private TextView mNickTv;
    private TextView mMsgCountTv;
    private TextView mSignInTv;

    private ImageView mSexImg;

    private TextView mFansTv;
    private TextView mFocusTv;

    private ImageView mBackImg;
    private ImageView mMoreImg;
    //编辑按钮
    private ImageView mEditIv;
    private LinearLayout mFansLayout;
    private LinearLayout mFousLayout;
    private LinearLayout mMsgLayout;
    //用于签到请求
    private Request mRequest;

    public ItemUserCenterView(Context context, Request request) {
        super(context);
        mContext = context;
        this.mRequest = request;
        createView();
    }

    /**
     * This is public, but the constructor already calls it; a second call would inflate the layout
     * again into this view.
     */
    public void createView() {
        LayoutInflater.from(mContext).inflate(R.layout.item_user_center, this, true);
        mAvatar = findViewById(R.id.ic_avatar);
        mNickTv = findViewById(R.id.tv_nick);
        mMsgCountTv = findViewById(R.id.tv_msg);
        mSignInTv = findViewById(R.id.tv_sign_in);
        mSexImg = findViewById(R.id.iv_sex);
        mFansTv = findViewById(R.id.tv_fans);
        mFocusTv = findViewById(R.id.tv_focus);
        mBackImg = findViewById(R.id.iv_back);
        mMoreImg = findViewById(R.id.iv_more);
        mEditIv = findViewById(R.id.iv_edit);

        mFansLayout = findViewById(R.id.ll_fans);
        mFousLayout = findViewById(R.id.ll_fous);
        mMsgLayout = findViewById(R.id.ll_msg);


        mFansLayout.setOnClickListener(this);
        mFousLayout.setOnClickListener(this);
        mMsgLayout.setOnClickListener(this);
        mEditIv.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mMoreImg.setOnClickListener(this);
        mFocusTv.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mSignInTv.setOnClickListener(this);
    }

    public void setData(User user, boolean isMyself) {
        mIsMyself = isMyself;
        mUser = user;

        String nick = user.getNick();
        user.getSignature();
        String avatar = user.getHead_image_url();
        mNickTv.setText(nick);

        ImageLoader.getInstance().displayImage(avatar, mAvatar, ImageUtils.getAvatarOptions());
        // The avatar gets a 2dp white border on every setData call.
        mAvatar.setBorderWidth(AndroidUtils.dip2px(mContext, 2));
        mAvatar.setBorderColor(Color.WHITE);
        mAvatar.setHaveBorder(true);

        // 性别
        String strSex = user.getSex();
        int sex = StringUtils.toInt(strSex);
        // A sex value of 1 shows the male icon; any other result of toInt shows the female one.
        mSexImg.setImageResource(sex == 1 ? R.drawable.icon_male : R.drawable.icon_female);

        //设置地域
        new AddressUtils();
        Controller.getInstance(mContext).getUserArea(mUser);

        // Counts that are null or empty show as "0".
        mFansTv.setText(TextUtils.isEmpty(user.getF_count())?"0":user.getF_count());
        mFocusTv.setText(TextUtils.isEmpty(user.getW_count())?"0":user.getW_count());

        mMsgCountTv.setText(TextUtils.isEmpty(user.getW_count())?"0":user.getW_count());


        //是否签到
        int checkin_state = StringUtils.toInt(user.getCheckin_state());
        // A checkin_state of 1 is shown as already signed in; any other value shows the plain
        // sign-in label.
        setCheckinStatus(checkin_state);

        // Only the other-user case changes visibility here; on one's own profile the back, more
        // and sign-in views keep their layout defaults or whatever earlier calls set.
        if (!isMyself) {
            mBackImg.setVisibility(View.VISIBLE);
            mMoreImg.setVisibility(View.VISIBLE);
            mSignInTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the back button and hides sign-in, leaving the more button as it is.
     */
    public void setShowHide(){
        mBackImg.setVisibility(View.VISIBLE);
        mSignInTv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        if (v == mEditIv)//调到编辑界面
        {
            Activity activity = (Activity) mContext;
            // The request code comes from UserCenterFragment, so the edited data returns as an
            // activity result under that code; a non-Activity context fails this cast.
            UserDataActivity.actives(activity, mUser, UserCenterFragment.REQUEST_CODE_REFRESH_DATE);
        } else if (v == mSignInTv)//签到操作
        {
            // On success the server's tip is toasted and the label switches to the signed state
            // through setCheckinStatus(1); on failure the result's message is toasted and the
            // label is left unchanged.
            mRequest.checkin(new ResultCallback<CheckinResult>() {
                @Override
                public void onCallback(CheckinResult result) {
                    if (result.isSuccess()) {
                        Checkin checkin = result.getResult_data();
                        String tip = checkin.getTip();
                        ToastUtil.showToast(mContext, tip, Toast.LENGTH_LONG);

                        setCheckinStatus(1);
                    } else {
                        String msg = result.getMsg(mContext);
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_LONG);
                    }
                }
            });

        } else if (v == mMsgLayout)//进入消息列表
        {
            MyMessageActivity.actives(mContext);
        }else if(v==mBackImg){
            Activity activity = (Activity) mContext;
            activity.finish();
        }else if(v==mMoreImg){
            showMoreDialog();
        }else if(v==mFansLayout){
            // The boolean picks the list shown: false from the fans layout and true from the focus
            // layout, both for the displayed user's uid.
            UserFocusOrFansListActivity.active(mContext,mUser.getUid(),false);
        }else if(v==mFousLayout){
            UserFocusOrFansListActivity.active(mContext,mUser.getUid(),true);
        }
    }

    private void setCheckinStatus(int checkin_state) {
        // getDrawable returns a drawable without bounds. Setting them to its minimum size is
        // needed because setCompoundDrawables draws with the bounds as given, and a drawable with
        // empty bounds would not show.
        Drawable drawable = getResources().getDrawable(checkin_state == 1 ? R.drawable.ic_already_sign : R.drawable.ic_nor_sign);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        mSignInTv.setCompoundDrawables(drawable, null, null, null);
        mSignInTv.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 5));
        mSignInTv.setText(checkin_state == 1 ? "已签到" : "签到");
    }

    /**
     * Opens a bottom GeneralDialog built from view_more, with report, go-home and cancel entries.
     * The cancel entry is colored up front, and each entry recolors itself when tapped, then acts
     * and dismisses the dialog.
     */
    private void showMoreDialog() {
        View view =  LayoutInflater.from(mContext).inflate(R.layout.view_more,null);
        final GeneralDialog dialog = new GeneralDialog(mContext,view);
        dialog.show();

        final TextView reportTv = view.findViewById(R.id.tv_report);
        final TextView goHomeTv = view.findViewById(R.id.tv_go_home);
        final TextView canelTv = view.findViewById(R.id.tv_canel);

        canelTv.setTextColor(getResources().getColor(R.color.theme_color));

        reportTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                reportTv.setTextColor(getResources().getColor(R.color.theme_color));
                // Reports the displayed user, tagged with the USER report type.
                ReportActivity.active(mContext,mUser.getUid(), ReportActivity.TypeEnum.USER.getType());
                dialog.dismiss();
            }
        });

        goHomeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goHomeTv.setTextColor(getResources().getColor(R.color.theme_color));
                Intent intent = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
                // this activity is also finished explicitly.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                dialog.dismiss();
            }
        });

        canelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                canelTv.setTextColor(getResources().getColor(R.color.theme_color));
                dialog.dismiss();
            }
        });

    }


}
