/*
 * An ImageView that acts as a follow toggle. Its integer state drives both its drawable level and
 * how it handles clicks. setOnClickListener registers the button itself as the real listener and
 * keeps the caller's listener. onClick then either asks for confirmation first (states 1 and 4) or
 * passes the click straight through (states 2 and 3). Clicks never change mCurrentState here, so
 * the caller must call changeState, using getNextState to find the state to set after a toggle.
 */
package com.ellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ellaro.fragment.YSXDialogFragment;

/**
 * 关注按钮
 */
public class WithFousButton extends ImageView implements View.OnClickListener{
	/**
	 * 当前状态
	 */
	private int mCurrentState = 5;
	private Dialog mConfirmDialog;
	/**
	 * The caller's listener; the framework only ever sees this view as the listener, so every
	 * click is intercepted first.
	 */
	private OnClickListener mClickListener;
	private boolean isShow;
	private int pullImageViewState;

	public WithFousButton(Context context) {
		super(context);
	}

	public WithFousButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WithFousButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Registering this rather than l routes every click through onClick, which decides whether
		// l runs at once or through the dialog.
		super.setOnClickListener(this);
		mClickListener = l;	
	}
	
	@Override
	public void onClick(View v) {
		// 状态1和4点击时先弹出取消关注确认框
		if(mCurrentState==1 ||
				mCurrentState==4){
			// The caller's listener is handed to the dialog as its confirm listener, so in states
			// 1 and 4 it is not called directly from here.
			final YSXDialogFragment createDialog = new YSXDialogFragment.Builder(getContext())
			.setCancelable(true)
			.setTitle("提示")
			.setContent("确定要取消关注么？")
			.setConfirmListener(mClickListener)
			.create();
			mConfirmDialog = createDialog.createDialog(getContext(), this,false);
			mConfirmDialog.show();
		}else{
			// Only states 2 and 3 can pass this check, since 1 and 4 were handled above; the
			// initial 5, or any value outside 1 to 4, ignores the click.
			if(mCurrentState<=4 && mCurrentState>=1){
				if(mClickListener !=null){
					mClickListener.onClick(v);
				}
			}
		}
	}
	
	/**
	 * 获取当前状态
	 * @return int 
	 */	
	public int getCurrentState(){
		return mCurrentState;
	}
	
	/**
	 * 获取下一个状态
	 */
	public int getNextState(){
		// Pairs the states 1 and 3, and 2 and 4; for example state 2 yields 4, and any other
		// value, including the initial 5, yields 5.
		return mCurrentState==1?
				3:
					mCurrentState==3?
							1:
								mCurrentState==2?
										4:
											mCurrentState==4?
													2:
														5;
	}
	
	/**
	 * 改变按钮的状态
	 */
	public void changeState(int status){
		mCurrentState = status;
		// The state number is also used as the drawable level, so a level-list drawable can show a
		// different image for each state.
		setImageLevel(status);
	}
	
	/**
	 * 设置是否需要显示这个按钮
	 * @param isShow
	 */
	public void setShowWithFousBtn(boolean isShow){
		this.isShow = isShow;
	}
	
	/**
	 * 关注状态
	 */
	public void setPullImageViewState(int state){
		pullImageViewState = state;
	}
}
