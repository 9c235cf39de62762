/*
 * Draws a pill-shaped track with a round knob and toggles an on/off state on a tap or a horizontal
 * drag. mDragging decides whether onDraw places the knob under the finger or at the end that
 * matches the current state. changeStatus is the one path that notifies the listener, and only on
 * a real change; setStatus changes the state silently.
 */
package cn.zalterix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 开关：点击切换，或拖动滑块过中线。状态变化时回调 status：1 开，0 关。
 */
public class WiperSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(WiperSwitch wiperSwitch, int status);
	}

	private boolean mOn;
	private boolean mDragging;
	private float mDownX;
	/**
	 * Finger X during a drag; read only while mDragging is true.
	 */
	private float mKnobX;
	private final int mTouchSlop;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private OnSwitchChangedListener mListener;

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener l) {
		mListener = l;
	}

	/** 只设置显示状态，不回调 */
	public void setStatus(boolean on) {
		mOn = on;
		invalidate();
	}

	private void changeStatus(boolean on) {
		if (on == mOn) {
			// Same state means no redraw and no callback, so a drag that ends on the side it
			// started from reports nothing.
			return;
		}
		mOn = on;
		invalidate();
		if (mListener != null) {
			mListener.onSwitchChanged(this, on ? 1 : 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 52 by 30dp; resolveSize lets an exact or smaller at-most parent size win.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A radius of half the height makes the track's ends semicircles, and it is also the
		// knob's vertical centre.
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOn ? 0xFF1277C7 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// The clamp keeps the knob's centre between r and w - r, so the knob never leaves the
		// track.
		float cx = mDragging ? Math.max(r, Math.min(w - r, mKnobX)) : (mOn ? w - r : r);
		mPaint.setColor(0xFFFFFFFF);
		// The knob is 2dp smaller in radius than the track's ends, leaving a rim of track colour
		// around it.
		canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, mPaint);
	}

	@Override
	public boolean performClick() {
		// Toggles first, then calls super, so any OnClickListener sees the new state.
		changeStatus(!mOn);
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDragging = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over a horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mKnobX = event.getX();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				// Past the middle means on. Example: width 104 and knob at 60 > 52 give on.
				changeStatus(mKnobX > getWidth() / 2f);
				invalidate();
			} else {
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag is dropped, and the knob snaps back to the current state without a
			// callback.
			mDragging = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
