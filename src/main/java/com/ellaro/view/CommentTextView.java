package com.ellaro.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ellaro.http.Request;

/**
 * Comment text. A leading "回复@nick:" is drawn in the highlight colour of AtClickSpan; a tap
 * anywhere on the text goes to the view's click listener.
 */
public class CommentTextView extends TextView {

	private static final String REPLY = "回复@";

	private Request mRequest;

	public CommentTextView(Context context) {
		super(context);
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request of the screen that shows the comment.
	 */
	public void setRequest(Request request) {
		mRequest = request;
	}

	public void setCommentText(String text) {
		int end = text.indexOf(':');
		if (text.startsWith(REPLY) && end > REPLY.length()) {
			SpannableString span = new SpannableString(text);
			span.setSpan(new AtClickSpan(text.substring(REPLY.length() - 1, end), null), REPLY.length() - 1, end + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(span);
		} else {
			setText(text);
		}
	}
}
