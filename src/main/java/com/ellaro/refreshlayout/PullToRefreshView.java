/*
 * A pull-to-refresh header that inflates its layout into itself and maps a pull progress from 0 to
 * max onto a rotation of the circle image, a hint text and the current time. RefreshLayout calls
 * setProgress while the user drags, onRefresh(true) when a refresh starts, and onFinish,
 * onRefresh(false) and setProgress(0) when it ends. mIsOnRefresh is shared by these paths so that
 * drag hints do not overwrite the loading text while a refresh runs.
 */
package com.ellaro.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.tools.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshView extends FrameLayout {
    private ImageView circleIv;
    private TextView hintTv, timeTv;
    /**
     * Progress value at which the header counts as fully pulled; setProgress maps it to 180
     * degrees of rotation and switches to the release hint.
     */
    private static final int max = 100;
    private boolean mIsOnRefresh = false;
    private Animation mRotateAnimation;

    public PullToRefreshView(Context context) {
        super(context);
        initView();
    }

    public PullToRefreshView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public PullToRefreshView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        initView();
    }


    private void initView() {
        View view = inflate(getContext(), R.layout.refresh_header, this);
        hintTv = (TextView) view.findViewById(R.id.pull_to_refresh_header_hint_textview);
        timeTv = (TextView) view.findViewById(R.id.pull_to_refresh_header_time);
        circleIv = (ImageView) view.findViewById(R.id.iv_refresh_circle);
        loadAnimation= AnimationUtils.loadAnimation(getContext(),R.anim.refresh_rotate);
        // Two full turns around the image centre per cycle, at constant speed over 1200 ms,
        // repeated until clearAnimation stops it.
        mRotateAnimation = new RotateAnimation(0, 720 , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);

    }

    public void setProgress(final int progress) {

        // Posted, so the updates run later from the view's message queue and read mIsOnRefresh as
        // it is at that time, not when setProgress was called.
        post(new Runnable() {
            @Override
            public void run() {
                // Integer math: progress 50 gives 50 * 180 / 100 = 90 degrees, and progress 100
                // gives 180.
                circleIv.setRotation(progress * 180 / max);
                timeTv.setText(getTime());
                if (!mIsOnRefresh) {
                    // At or past max the hint asks the user to release, and below it the hint asks
                    // them to keep pulling.
                    if (progress >= max) {
                        hintTv.setText("松开后刷新");
                    } else {
                        hintTv.setText("下拉可以刷新");
                    }
                }

            }
        });

    }


    private Animation loadAnimation;
    public void onRefresh(boolean isRefresh) {

        // Set before the text changes so that setProgress runnables that run afterwards leave the
        // loading hint in place.
        mIsOnRefresh = isRefresh;
        if (isRefresh) {
            hintTv.setText("正在加载中...");
            timeTv.setText(getTime());
            // Clearing first makes the spin restart from 0 even if it was already running.
            circleIv.clearAnimation();
            LogUtils.e("aa", loadAnimation.toString());
            circleIv.startAnimation(mRotateAnimation);
        } else {
            circleIv.clearAnimation();
        }
    }


    public String getTime() {
        // Formats month, day, hour and minute in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }


    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    static final int ROTATION_ANIMATION_DURATION = 1200;

    public void onFinish() {
        // Posted like setProgress, so it runs after any update already queued.
        post(new Runnable() {
            @Override
            public void run() {
                circleIv.clearAnimation();
            }
        });
    }
}
