/*
 * Stand-in for android-wheel (kankan.wheel.widget): shows an array's items by their toString().
 * getItem(index) gives the item itself (the app's patched copy had it; upstream has only the text).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	public T getItem(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = getItem(index);
		return item == null ? null : item.toString();
	}
}
