package com.ellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.ellaro.R;

/**
 * Modal "loading" dialog shown while a request runs.
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
