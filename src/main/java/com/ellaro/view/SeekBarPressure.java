package com.ellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range seek bar with two handles, low (start) and high (end), between min and max. The handles
 * always stay at least the duration apart (when the range is long enough). Dragging a handle
 * reports both values to the listener; the setters move the handles without reporting.
 */
public class SeekBarPressure extends View {

	public interface OnSeekBarChangeListener {
		/**
		 * pDraggedProgress is 0 for the low handle and 1 for the high one, pProgress the dragged
		 * handle's value; length is the track length and endPadding the space at each end of it,
		 * in pixels.
		 */
		void onProgressChanged(SeekBarPressure bar, double progressLow, double progressHigh, int pDraggedProgress,
				int pProgress, double length, double endPadding);
	}

	private static final int THUMB_LOW = 0;
	private static final int THUMB_HIGH = 1;

	private double mMin;
	private double mMax;
	private double mLow;
	private double mHigh;
	private double mDuration;
	private int mDragged = -1;
	private OnSeekBarChangeListener mListener;

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mThumbRadius;

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mThumbRadius = 10 * density;
		mTrackPaint.setColor(Color.rgb(0xe5, 0xe5, 0xe5));
		mTrackPaint.setStrokeWidth(4 * density);
		mRangePaint.setColor(Color.rgb(255, 73, 124));
		mRangePaint.setStrokeWidth(4 * density);
		mThumbPaint.setColor(Color.rgb(255, 73, 124));
	}

	public void setMin(double min) {
		mMin = min;
		invalidate();
	}

	public void setMax(double max) {
		mMax = max;
		invalidate();
	}

	public void setProgressLow(double low) {
		mLow = low;
		invalidate();
	}

	public void setProgressHigh(double high) {
		mHigh = high;
		invalidate();
	}

	/**
	 * The smallest distance between the two handles.
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float endPadding() {
		return mThumbRadius + getPaddingLeft();
	}

	private float length() {
		return getWidth() - 2 * endPadding();
	}

	private float toX(double value) {
		double range = mMax - mMin;
		return (float) (endPadding() + (range <= 0 ? 0 : (value - mMin) / range * length()));
	}

	private double toValue(float x) {
		double ratio = length() <= 0 ? 0 : (x - endPadding()) / length();
		ratio = Math.max(0, Math.min(1, ratio));
		return mMin + ratio * (mMax - mMin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		canvas.drawLine(endPadding(), cy, endPadding() + length(), cy, mTrackPaint);
		canvas.drawLine(toX(mLow), cy, toX(mHigh), cy, mRangePaint);
		canvas.drawCircle(toX(mLow), cy, mThumbRadius, mThumbPaint);
		canvas.drawCircle(toX(mHigh), cy, mThumbRadius, mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer handle is dragged; on a tie the one toward the touch.
			float dLow = Math.abs(x - toX(mLow));
			float dHigh = Math.abs(x - toX(mHigh));
			mDragged = dLow < dHigh || (dLow == dHigh && x < toX(mLow)) ? THUMB_LOW : THUMB_HIGH;
			getParent().requestDisallowInterceptTouchEvent(true);
			moveTo(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragged >= 0) {
				moveTo(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragged = -1;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void moveTo(float x) {
		double value = toValue(x);
		if (mDragged == THUMB_LOW) {
			mLow = Math.max(mMin, Math.min(value, mHigh - mDuration));
		} else {
			mHigh = Math.min(mMax, Math.max(value, mLow + mDuration));
		}
		invalidate();
		if (mListener != null) {
			double progress = mDragged == THUMB_LOW ? mLow : mHigh;
			mListener.onProgressChanged(this, mLow, mHigh, mDragged, (int) progress, length(), endPadding());
		}
	}
}
