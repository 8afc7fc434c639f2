/*
 * Stand-in for android-wheel (kankan.wheel.widget): what a WheelView shows, the text of each item
 * in one colour and size. See AbstractWheelTextAdapter.
 */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);

	int getTextColor();

	/** In sp. */
	int getTextSize();
}
