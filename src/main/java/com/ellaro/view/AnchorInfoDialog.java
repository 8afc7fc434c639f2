/*
 * Shows the loading layout until loadData fetches the user through Request; setData then fills in
 * the head image, nick, signature and counts. For anyone other than the logged-in user, setData
 * asks the server for the follow state, and changeFollow draws the button from focus_state.
 * Tapping the button either asks for confirmation and unfollows, or adds a follow. Both requests
 * share one callback, which stores the new state, redraws the button and calls onFollowed when the
 * state counts as followed. Reporting opens ReportActivity with the ID chosen by the type from
 * setReportType, so setReportType and setVid must run before a report tap.
 */
package com.ellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.http.Request;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.FocusStateResultList;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.FocusState;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.ReportActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Profile card for a user, with follow and report actions. Subclasses are told through onFollowed
 * when the user follows from the card.
 */
public abstract class AnchorInfoDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    /**
     * Button labels for the two states, read once in the constructor.
     */
    private final String follow;
    private final String followed;

    private RelativeLayout mInfoLayout;
    private LinearLayout mLoadingLayout;
    private CircleImageView mUserHeadImg;
    private FrameLayout framelayout;
    private View contentRL;
    private TextView mNickTv;
    private TextView mSignatureTv;
    private TextView mVideoCountTv, mFousCountTv, mFansCountTv;
    private TextView mReportTv;
    private TextView mFollowTV;
    private ImageView mCloseImg;

    /**
     * Set only by setData with a non-null user; the follow, unfollow and report paths all read it.
     */
    private User mUser;

    private String vid;

    /**
     * Compared with the ReportActivity.TypeEnum types to decide what reportId holds.
     */
    private int mType;

    /**
     * Every check here treats 1 and 4 as followed; any other value shows the follow label.
     */
    protected int focus_state;

    /**
     * mRequest is stored and every view is looked up before the constructor returns, so loadData
     * and setData can be called right away.
     */
    public AnchorInfoDialog(Context context, Request request) {
        super(context, R.style.dialog);
        this.mRequest = request;
        this.mContext = context;
        followed = mContext.getResources().getString(R.string.followed);
        follow = mContext.getResources().getString(R.string.followe);
        createView();
    }

    private void createView() {
        setContentView(R.layout.dialog_anchor_info_layout);
        mInfoLayout = (RelativeLayout) findViewById(R.id.rl_info);
        mLoadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        mUserHeadImg = (CircleImageView) findViewById(R.id.iv_anchor_user_head);
        framelayout = (FrameLayout) findViewById(R.id.fl);
        contentRL = findViewById(R.id.rl_content);
        mUserHeadImg.setBorderWidth(AndroidUtils.dip2px(mContext, 3));
        mUserHeadImg.setBorderColor(getContext().getResources().getColor(R.color.white));
        mUserHeadImg.setHaveBorder(true);
        mNickTv = (TextView) findViewById(R.id.tv_anchor_nick);
        mSignatureTv = (TextView) findViewById(R.id.tv_anchor_desc);
        mVideoCountTv = (TextView) findViewById(R.id.tv_video_count);
        mFousCountTv = (TextView) findViewById(R.id.tv_fous_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mReportTv = (TextView) findViewById(R.id.tv_report);
        mCloseImg = (ImageView) findViewById(R.id.iv_close);
        mFollowTV = (TextView) findViewById(R.id.tv_follow);

        mReportTv.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
        mFollowTV.setOnClickListener(this);
        // framelayout dismisses on click. contentRL gets a listener whose branch does nothing, so
        // clicks on contentRL are consumed there.
        framelayout.setOnClickListener(this);
        contentRL.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
    }

    private void focus() {
        // Follow and unfollow share this callback, so after either request the button shows the
        // state the server returns.
        final ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {

            @Override
            public void onCallback(FocusStateResultList result) {
                if(result.isSuccess()){
                    FocusState fousState = result.getResult_data();
                    // As in focusState, a success with no state leaves the button unchanged.
                    if(fousState != null){
                        focus_state = StringUtils.toInt(fousState.getFocus_state());
                        changeFollow();
                        // Called only when the returned state counts as followed; an unfollow
                        // result redraws the button without calling it.
                        if(focus_state == 1 || focus_state == 4){
                            onFollowed();
                        }
                    }
                }else{
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }

        };
        // Unfollowing needs the user to confirm in a YSXDialogFragment dialog; the request is sent
        // only from its confirm listener.
        if(this.focus_state == 1 || this.focus_state == 4){// cancle
            YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext).setCancelable(true)
                    .setTitle("提示").setContent("确定要取消关注么？")
                    .setConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mRequest.cancleFollow(mUser.getUid(),
                                    focusCallback);
                        }
                    }).create();
            Dialog confirmDialog = dialogFragment.createDialog(mContext, mFollowTV,
                    false);
            confirmDialog.show();
        }else{
            // Following needs a loaded user; without one the tap does nothing.
            if(mUser != null){
                mRequest.addFollow(mUser.getUid(), focusCallback);
            }
        }
    }

    public void fousSuccess(){

    }

    public void setData(User user) {
        // The loading layout is hidden even when user is null, which leaves the info layout with
        // whatever it already held.
        mInfoLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        if (user != null) {
            this.mUser = user;
            User loginUser = Controller.getInstance(mContext).getUser();
            // IDs are compared as ints through StringUtils.toInt. For the logged-in user, the
            // report and follow controls are hidden and no follow state is requested.
            if (StringUtils.toInt(user.getUid()) == StringUtils.toInt(loginUser.getUid())) {
                mReportTv.setVisibility(View.GONE);
                mFollowTV.setVisibility(View.GONE);
            } else {
                focusState();
            }

            ImageLoader.getInstance().displayImage(user.getHead_image_url(),
                    mUserHeadImg, ImageUtils.getAvatarOptions());
            mNickTv.setText(user.getNick());
            mSignatureTv.setText(TextUtils.isEmpty(user.getSignature()) ? getContext().getResources().
                    getString(R.string.str_empty_signature) : user.getSignature());
            // Empty counts show as "0" rather than as blank text.
            mVideoCountTv.setText(TextUtils.isEmpty(user.getV_count()) ? "0" : user.getV_count());
            mFousCountTv.setText(TextUtils.isEmpty(user.getW_count()) ? "0" : user.getW_count());
            mFansCountTv.setText(TextUtils.isEmpty(user.getF_count()) ? "0" : user.getF_count());
        }
    }

    public void setReportType(int type) {
        this.mType = type;
    }

    private Request mRequest;

    /**
     * On success, setData runs with the returned user. On failure, a long toast shows the message
     * and the loading layout stays up.
     */
    public void loadData(String uid) {
        mRequest.loadSimpleInfo(uid, new ResultCallback<UserResult>() {

            @Override
            public void onCallback(UserResult result) {
                if(result.isSuccess()){
                    User user = result.getResult_data();
                    setData(user);
                }else{
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }

        });
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    private String reportId;

    /**
     * Only reads the state and redraws the button; unlike focus, it never calls onFollowed.
     */
    private void focusState(){
        mRequest.loadFocusState(mUser.getUid(), new ResultCallback<FocusStateResultList>() {

            @Override
            public void onCallback(FocusStateResultList result) {
                if(result.isSuccess()){
                    FocusState fousState = result.getResult_data();
                    if(fousState != null){
                        focus_state =  StringUtils.toInt(fousState.getFocus_state());
                        changeFollow();
                    }
                }else{
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }

        });
    }

    private void changeFollow(){
        if(this.focus_state == 1 || this.focus_state == 4){
            mFollowTV.setText(followed);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.followed);
            // setCompoundDrawables draws a drawable only when its bounds are set, so the bounds
            // are taken from its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFollowTV.setCompoundDrawables(drawable, null, null, null);
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.add_follow);
            mFollowTV.setText(follow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFollowTV.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public abstract void onFollowed();

    @Override
    public void onClick(View v) {
        if (v == mCloseImg || v == framelayout) {
            dismiss();
        } else if (v == mReportTv) {
            if (mUser != null) {
                // If mType matches neither type, reportId keeps its earlier value, which starts as
                // null.
                if (mType == ReportActivity.TypeEnum.VIDEO.getType()) {
                    reportId = vid;
                } else if (mType == ReportActivity.TypeEnum.USER.getType()) {
                    reportId = mUser.getUid();
                }
                ReportActivity.active(mContext, reportId, mType);
            }
        } else if (v == mFollowTV) {
            focus();
        } else if (v == contentRL) {
            // Do nothing
        }
    }
}
