package com.ellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Message text. In the overview it is one ellipsized line. In a message list it shows up to
 * three lines, and a tap stretches it to the whole text or folds it back.
 */
public class TextViewStretch extends TextView implements View.OnClickListener {

	private static final int FOLDED_LINES = 3;
	private boolean mStretched;

	public TextViewStretch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextViewAttribute(boolean isMessageList) {
		setEllipsize(TextUtils.TruncateAt.END);
		if (isMessageList) {
			setSingleLine(false);
			setMaxLines(FOLDED_LINES);
			setOnClickListener(this);
		} else {
			setSingleLine(true);
		}
	}

	@Override
	public void onClick(View v) {
		mStretched = !mStretched;
		setMaxLines(mStretched ? Integer.MAX_VALUE : FOLDED_LINES);
	}
}
