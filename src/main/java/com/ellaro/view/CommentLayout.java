/*
 * Builds its two children in code rather than from a layout: a weighted EditText that takes the
 * free width, and a send TextView that starts disabled. A TextWatcher keeps the button in step
 * with the text through setCommentBtnEnabled, which also swaps its colour. The reply target is
 * only held here. cacheComment stores it, getCacheComment hands it back to the code that sends,
 * and clear() resets the text, the target and the hint together.
 */
package com.ellaro.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.Comment;
import com.ellaro.tools.AndroidUtils;

/**
 * Comment input bar: a text field and a send button. setOnClickListener sets the send button's
 * listener. The button is enabled while the field holds text other than blanks; a comment cached
 * with cacheComment is the one being replied to until clear().
 */
public class CommentLayout extends LinearLayout {

	/**
	 * setHint replaces this hint only until clear() puts it back.
	 */
	private static final String DEFAULT_HINT = "说点什么吧...";

	private EditText mCommentEdit;
	private TextView mSendBtn;
	private Comment mCacheComment;

	public CommentLayout(Context context) {
		this(context, null);
	}

	public CommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.white));
		int padding = AndroidUtils.dip2px(context, 8);
		setPadding(padding, padding, padding, padding);

		mCommentEdit = new EditText(context);
		mCommentEdit.setHint(DEFAULT_HINT);
		mCommentEdit.setTextSize(14);
		mCommentEdit.setMaxLines(3);
		// A width of 0 with weight 1 lets the field take all the width the button leaves.
		addView(mCommentEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		mSendBtn = new TextView(context);
		mSendBtn.setText("发送");
		mSendBtn.setTextSize(15);
		mSendBtn.setTextColor(getResources().getColor(R.color.theme_color));
		mSendBtn.setPadding(padding * 2, padding, padding, padding);
		// Stays disabled until the text watcher sees text other than blanks.
		mSendBtn.setEnabled(false);
		addView(mSendBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mCommentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes a field of only spaces count as empty: "  " disables the button,
				// " a " enables it.
				setCommentBtnEnabled(!TextUtils.isEmpty(s.toString().trim()));
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Overridden, so a listener given to the bar lands on the send button and not on the whole
		// layout.
		mSendBtn.setOnClickListener(l);
	}

	/**
	 * Focuses the text field and opens the keyboard.
	 */
	public void select() {
		// Focus comes first, so that the keyboard opened next is bound to this field.
		mCommentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	public void cacheComment(Comment comment) {
		mCacheComment = comment;
	}

	public Comment getCacheComment() {
		return mCacheComment;
	}

	public void setHint(String hint) {
		mCommentEdit.setHint(hint);
	}

	public Editable getText() {
		return mCommentEdit.getText();
	}

	public EditText getCommentEdit() {
		return mCommentEdit;
	}

	/**
	 * Empties the field, drops the reply target and restores the default hint.
	 */
	public void clear() {
		// Setting empty text fires afterTextChanged, which disables the send button again.
		mCommentEdit.setText("");
		mCacheComment = null;
		mCommentEdit.setHint(DEFAULT_HINT);
	}

	public void setCommentBtnEnabled(boolean enabled) {
		mSendBtn.setEnabled(enabled);
		// Colour and enabled state change together, so a disabled button always looks dimmed after
		// any call.
		mSendBtn.setTextColor(getResources().getColor(enabled ? R.color.theme_color : R.color.color_forget_password));
	}
}
