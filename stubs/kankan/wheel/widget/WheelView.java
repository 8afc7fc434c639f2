/*
 * Stand-in for android-wheel (kankan.wheel.widget; no reachable registry serves it). A working
 * wheel: it draws visibleItems lines of its adapter's text around the current item, with the
 * foreground drawable over the centre line and, unless turned off, shaded ends. Dragging moves it
 * item by item (the current item changes each time the drag passes half an item; no fling), and
 * tapping a line above or below scrolls to it. A drag or tap reports onScrollingStarted, then
 * onChanged for each change, then onScrollingFinished; setCurrentItem reports onChanged only.
 * A cyclic wheel wraps around its ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private boolean drawShadows = true;
	private Drawable foreground;
	private boolean scrolling;
	private float lastY;
	private float downY;
	private float offset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The wheel does not watch its adapter, so a change to the adapter's data is not redrawn until
	 * setViewAdapter is called again, whereas android-wheel registers a data-set observer on the
	 * adapter here.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		currentItem = Math.max(0, Math.min(currentItem, count() - 1));
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setWheelForeground(int resource) {
		foreground = getResources().getDrawable(resource);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float textSizePx() {
		int sp = adapter == null ? 24 : adapter.getTextSize();
		return sp * getResources().getDisplayMetrics().scaledDensity;
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / visibleItems : textSizePx() * 2;
	}

	/**
	 * The height is twice the text size per visible item, plus padding, where android-wheel
	 * measures the item views its adapter builds.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (textSizePx() * 2 * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = itemHeight();
		float center = getHeight() / 2f;
		int count = count();
		paint.setTextSize(textSizePx());
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = adapter.getItemText(index);
			if (text == null) {
				continue;
			}
			paint.setColor(adapter.getTextColor());
			paint.setAlpha(i == 0 ? 255 : 150);
			float y = center + i * itemHeight - offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text.toString(), getWidth() / 2f, y, paint);
		}
		if (foreground != null) {
			foreground.setBounds(0, (int) (center - itemHeight / 2), getWidth(), (int) (center + itemHeight / 2));
			foreground.draw(canvas);
		}
		// The shaded ends are flat translucent bands one item high, where android-wheel draws
		// gradient shadows.
		if (drawShadows) {
			paint.setColor(0x88000000);
			canvas.drawRect(0, 0, getWidth(), itemHeight, paint);
			canvas.drawRect(0, getHeight() - itemHeight, getWidth(), getHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		float itemHeight = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				startScrolling();
			}
			offset += lastY - event.getY();
			lastY = event.getY();
			while (offset > itemHeight / 2 && (cyclic || currentItem < count() - 1)) {
				offset -= itemHeight;
				setCurrentItem(currentItem + 1);
			}
			while (offset < -itemHeight / 2 && (cyclic || currentItem > 0)) {
				offset += itemHeight;
				setCurrentItem(currentItem - 1);
			}
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!scrolling) {
				int items = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				if (items != 0 && Math.abs(event.getY() - downY) < itemHeight / 2) {
					startScrolling();
					setCurrentItem(currentItem + items);
				}
			}
			finishScrolling();
			return true;
		case MotionEvent.ACTION_CANCEL:
			finishScrolling();
			return true;
		default:
			return true;
		}
	}

	private void startScrolling() {
		scrolling = true;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		offset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
