/*
 * Builds a confirm dialog with a title, a message, an optional checkbox and an optional cancel
 * button, configured through a Builder. create goes through newInstance, which fills each empty
 * string with a resource default and each null listener with a logging no-op, then attaches the
 * builder to a new fragment. onCreateDialog uses that builder to build the Dialog through
 * createDialog. createDialog can also be called directly with isDialogFragment false to get a
 * standalone dialog that closes itself. Both show overrides log exceptions instead of throwing
 * them.
 */
package com.ellaro.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.LogUtils;

public class YSXDialogFragment extends DialogFragment{
	/**
	 * Supplied only through setBuilder; createDialog reads every text, flag and listener from it.
	 */
	private Builder builder;
	/**
	 * Collects the dialog settings. The defaults leave the dialog cancelable and the cancel button
	 * shown, with the checkbox hidden until setCheckboxVisible(true).
	 */
	public static class Builder {
		/**
		 * 默认true,返回键和点击外部可关闭
		 */
		protected boolean cancelable = true;
		protected Context mContext;
		protected CompoundButton.OnCheckedChangeListener checkboxListener;
		protected View.OnClickListener confirmListener;
		protected View.OnClickListener cancelListener;
		protected String title;
		protected String content;
		protected String checkBoxStr;
		protected String confirmStr;
		protected String cancelStr;
		protected boolean isShowCheckbox;
		protected boolean isShowCancel = true;
		
		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		/**
		 * 确定
		 * @param confirmListener 若createDialog传入的clickView不为null，则回调参数为clickView
		 */
		public Builder setConfirmListener(View.OnClickListener confirmListener) {
			this.confirmListener = confirmListener;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setCheckboxListener(CompoundButton.OnCheckedChangeListener checkboxListener) {
			this.checkboxListener = checkboxListener;
			return this;
		}

		public Builder setCancelListener(View.OnClickListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		/**
		 * Goes through newInstance, so defaults are filled before the fragment exists.
		 */
		public YSXDialogFragment create() {
			return YSXDialogFragment.newInstance(this);
		}
		
		public Builder setConfirmStr(String confirmStr){
			this.confirmStr = confirmStr;
			return this;
		}
		
		public Builder setCancelStr(String cancelStr){
			this.cancelStr = cancelStr;
			return this;
		}
		
		public Builder setCheckBoxStr(String checkBoxStr){
			this.checkBoxStr = checkBoxStr;
			return this;
		}
		
		public Builder setCheckboxVisible(boolean isShow){
			this.isShowCheckbox = isShow;
			return this;
		}
		/**
		 * 默认true,显示取消按钮
		 */
		public Builder setCancelVisible(boolean isShow){
			this.isShowCancel = isShow;
			return this;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setBuilder must have been called before the dialog is created; newInstance does this. A
		// fragment the system rebuilds (rotation, process restart) has no builder, so it closes.
		if (builder == null) {
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		Context context = builder.mContext;
		// With clickView null, the confirm listener receives the confirm button itself.
		return createDialog(context, null, true);
	}
	
	/**
	 * The listeners are called without null checks, so the builder must have passed through
	 * newInstance first. If clickView is given, the confirm listener receives it instead of the
	 * button. isDialogFragment picks whether a click dismisses the fragment or only the Dialog.
	 */
	public Dialog createDialog(Context context,final View clickView,final boolean isDialogFragment){
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.luyou_dialog, null, false);
		TextView titletTextView = (TextView) view.findViewById(R.id.title);
		TextView contentTextView = (TextView) view.findViewById(R.id.content);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		TextView confirmBtn = (TextView) view.findViewById(R.id.confirm);
		
		titletTextView.setText(builder.title);
		contentTextView.setText(builder.content);
		checkBox.setText(builder.checkBoxStr);
		confirmBtn.setText(builder.confirmStr);
		// Without a cancel button, confirm drops its layout weight and takes a centred fixed width
		// of 120dp instead of filling the row.
		if(!builder.isShowCancel){
			cancelBtn.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) confirmBtn.getLayoutParams();
			lp.weight = 0;
			lp.gravity = Gravity.CENTER;
			lp.width = AndroidUtils.dip2px(context, 120);
			confirmBtn.setLayoutParams(lp);
		}else{
			cancelBtn.setVisibility(View.VISIBLE);
		}
		
		// The cancel text is set even when the button is hidden, so showing it later needs no
		// further setup.
		cancelBtn.setText(builder.cancelStr);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before the dialog closes.
				builder.cancelListener.onClick(v);
				if(isDialogFragment){
					dismiss();
				}else{
					dialog.dismiss();
				}
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, createDialog(ctx, rowView, false) makes the confirm listener
				// receive rowView rather than the confirm button.
				builder.confirmListener.onClick(clickView != null ? clickView :v);
				if(isDialogFragment){
					dismiss();
				}else{
					dialog.dismiss();
				}
			}
		});
		checkBox.setOnCheckedChangeListener(builder.checkboxListener);
		if(builder.isShowCheckbox){
			checkBox.setVisibility(View.VISIBLE);
		}else{
			checkBox.setVisibility(View.GONE);
		}
		// Controls whether the back key and touches outside close this Dialog.
		dialog.setCancelable(builder.cancelable);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Window window = dialog.getWindow();
		// Fixes the width at 280dp converted to pixels; the height follows the content.
		window.setLayout(AndroidUtils.dip2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		return dialog; 
	}
	
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Exceptions from the framework's show, such as committing after state is saved, are
		// logged and the dialog simply does not appear.
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Returns 0 when showing fails, and otherwise the value from the framework's show.
		int show = 0;
		try {
			 show = super.show(transaction, tag);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return show;
	}
	
	public void setBuilder(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Mutates the given builder in place, so its defaults stay set if it is reused.
	 */
	public static YSXDialogFragment newInstance(Builder builder){
		if (TextUtils.isEmpty(builder.title)) {
			builder.title = builder.mContext.getResources().getString(R.string.dialog_title);
		}
		if(TextUtils.isEmpty(builder.content)){
			builder.content = builder.mContext.getResources().getString(R.string.dialog_content);
		}
		
		if(TextUtils.isEmpty(builder.confirmStr)){
			builder.confirmStr = builder.mContext.getResources().getString(R.string.dialog_confirm);
		}
		
		if(TextUtils.isEmpty(builder.cancelStr)){
			builder.cancelStr = builder.mContext.getResources().getString(R.string.dialog_cancel);
		}
		
		// A no-op listener lets the click handlers in createDialog call it without a null check.
		if(builder.confirmListener == null){
			builder.confirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("confirmListener is empty");
				}
			};
		}
		
		if(builder.cancelListener == null){
			builder.cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("cancelListener is empty");
				}
			};
		}
		
		if(TextUtils.isEmpty(builder.checkBoxStr)){
			builder.checkBoxStr = builder.mContext.getResources().getString(R.string.dialog_checkbox_str);
		}
		
		if(builder.checkboxListener == null){
			builder.checkboxListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					LogUtils.e("checkboxListener is empty");
				}
			};
		}
		YSXDialogFragment dialogFragment = new YSXDialogFragment();
		dialogFragment.setBuilder(builder);
		// Copies the flag to the fragment, whose own cancelable setting governs the dialog it
		// shows.
		dialogFragment.setCancelable(builder.cancelable);
		return dialogFragment;
	}
}
