package com.ellaro;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Test helper: finds what a screen shows, and drags over it. */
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

	/** The first view of type under root (itself included), or null. */
	public static <T> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger dragged up over pull from y 300 to 150 (at x 10), as at the end of a list to load more. */
	public static void dragUp(View pull) {
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int y = 250; y > 100; y -= 50) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
	}

	/**
	 * A wait condition: taps giftButton and holds once the gift panel shows gifts. The panel takes
	 * the gift list as it opens, so while the list is on its way the panel is closed again.
	 */
	public static Callable<Boolean> giftsShown(final View giftButton) {
		return new Callable<Boolean>() {
			public Boolean call() {
				giftButton.performClick();
				Dialog panel = ShadowDialog.getLatestDialog();
				if (((GridView) panel.findViewById(R.id.gv_gift)).getCount() > 0) {
					return true;
				}
				panel.dismiss();
				return false;
			}
		};
	}
}
