package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ellaro.tools.AndroidUtils;

/**
 * 点击隐藏键盘的布局
 */
public class HideKeyboardLayout extends RelativeLayout {

	private CallBack mCallBack;

	public HideKeyboardLayout(Context context) {
		super(context);
	}
	
	public HideKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Runs on every touch event, including down, move and up. It hides the keyboard and fires the
	 * callback before normal dispatch, so children still get the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		reset();
		if (mCallBack != null)
			mCallBack.onCallBack();
		return super.dispatchTouchEvent(ev);
	}

	public void reset() {
		AndroidUtils.hideKeyboard(this);
	}

	public interface CallBack {
		void onCallBack();
	}
	
}
