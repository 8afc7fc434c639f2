/*
 * Stand-in for android-wheel (kankan.wheel.widget): told each time a WheelView's current item
 * changes, by a drag or by setCurrentItem. See WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
