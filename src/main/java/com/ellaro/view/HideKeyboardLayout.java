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
	 * Hides the keyboard on every touch event before normal dispatch, so children still get the
	 * event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		reset();
		return super.dispatchTouchEvent(ev);
	}

	/** Gets the down of a touch no child takes: a tap on empty space fires the callback once. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mCallBack != null)
			mCallBack.onCallBack();
		return super.onTouchEvent(ev);
	}

	public void reset() {
		AndroidUtils.hideKeyboard(this);
	}

	public interface CallBack {
		void onCallBack();
	}
	
}
