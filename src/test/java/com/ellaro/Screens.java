package com.ellaro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: finds what a screen shows. */
public final class Screens {

	private Screens() {
	}

	/** The shown view under root (itself included) whose text contains text, or null. */
	public static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
