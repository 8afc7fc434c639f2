/*
 * A frame holding one image that plays a frame-by-frame drawable while a refresh runs:
 * onRefresh(true) sets and starts the animation, and onRefresh(false) stops it, leaving the
 * current frame shown.
 */
package com.ellaro.refreshlayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellaro.R;

public class RefreshView extends FrameLayout {
    private ImageView refreshView;
    private AnimationDrawable drawable;


    public RefreshView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        initView();
    }

    public RefreshView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public RefreshView(Context context) {
        super(context);
        initView();
    }


    private void initView(){
        // Inflated with attachToRoot false so the image itself is returned, then added as the child.
        refreshView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.refresh_view, this, false);
        addView(refreshView);
    }

    public void onRefresh(boolean isRefresh){
        if(isRefresh){
            // The image is set again on each start, and the cast below requires this resource to
            // be an AnimationDrawable.
            refreshView.setImageResource(R.drawable.anim_refresh_view);
            drawable = (AnimationDrawable) refreshView.getDrawable();
            drawable.start();
        }else{
            // drawable stays null until the first start, so stopping before any start does
            // nothing.
            if(drawable != null){
                drawable.stop();
            }
        }
    }
}
