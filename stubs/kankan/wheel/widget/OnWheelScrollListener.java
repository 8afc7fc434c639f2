/*
 * Stand-in for android-wheel (kankan.wheel.widget; no reachable registry serves it): told when a
 * drag on a WheelView starts and when it ends. See WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
