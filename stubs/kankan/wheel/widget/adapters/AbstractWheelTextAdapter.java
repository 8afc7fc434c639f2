/*
 * Stand-in for android-wheel (kankan.wheel.widget): a text adapter, with android-wheel's default
 * colour (0xFF585858) and size (24 sp).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected final Context context;
	private int textColor = 0xFF585858;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	@Override
	public int getTextSize() {
		return textSize;
	}
}
