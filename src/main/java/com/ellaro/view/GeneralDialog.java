/*
 * Shows a caller-supplied view as a dialog pinned to the bottom of the screen, at the default
 * display's width and 80% window opacity. It closes on a touch outside, or when its own onClick
 * runs, so it can be passed as the click listener of views that should close it.
 */
package com.ellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ellaro.R;

public class GeneralDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View.OnClickListener mClickListener;
    private View.OnClickListener mCancelListener;

    public GeneralDialog(Context context, View view) {
        super(context, R.style.MyDialogStyleBottom);
        mContext = context;

        setCanceledOnTouchOutside(true);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.gravity = Gravity.BOTTOM;
        lp.alpha = 0.8f;

        // Width is the full default display width in pixels, so the content spans edge to edge.
        lp.width = wm.getDefaultDisplay().getWidth(); // 宽度

        dialogWindow.setAttributes(lp);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
