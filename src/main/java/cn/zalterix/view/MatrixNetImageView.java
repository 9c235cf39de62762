/*
 * Shows an image through an image matrix that starts at the fit-and-center scale and changes with
 * pinch, double-tap and drag gestures. Every change goes through zoom or a translation followed by
 * applyMatrix. applyMatrix re-clamps the position, so the image is centered when smaller than the
 * view and never leaves a gap when larger. A confirmed single tap runs performClick, which also
 * notifies the single-tap listener.
 */
package cn.zalterix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 全屏查看的网络图片：双指缩放、拖动、双击放大/还原，单击通知监听者。
 */
public class MatrixNetImageView extends NetworkImageView {

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	private static final float MAX_ZOOM = 4f;

	private Matrix mMatrix;
	/**
	 * The minimum zoom, and the base for the double-tap and MAX_ZOOM limits; fitImage recomputes
	 * it.
	 */
	private float mFitScale = 1f;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnSingleTapListener mOnSingleTapListener;

	public MatrixNetImageView(Context context) {
		this(context, null);
	}

	public MatrixNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes the detector keep receiving the rest of the
				// gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap waits out the double-tap timeout, so a double tap does
				// not also fire a click.
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% margin absorbs float rounding: at fit scale a double tap doubles the
				// zoom, and above it the tap returns to fit. The factor is relative to the current
				// scale and is applied about the tap point.
				float target = getScale() > mFitScale * 1.01f ? mFitScale : mFitScale * 2;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the distances since the previous scroll event, signed opposite to
				// the finger's motion, so negating them moves the image with the finger.
				mMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Pinch zoom is clamped between the fit scale and MAX_ZOOM times it; e.g. a fit
				// scale of 0.5 allows 0.5 to 2.0.
				float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
				zoom(target / scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnSingleTapListener(OnSingleTapListener l) {
		mOnSingleTapListener = l;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mOnSingleTapListener != null) {
			mOnSingleTapListener.onSingleTap();
			// With a listener set, the tap counts as handled whether or not other click listeners
			// exist.
			return true;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event first, and always returning true keeps every touch
		// inside this view.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new drawable resets the view to the fitted, centered position.
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change also refits, so zoom and pan are lost on resize.
		fitImage();
	}

	/** 图片按比例居中铺满控件，作为最小缩放 */
	private void fitImage() {
		Drawable d = getDrawable();
		// mMatrix can still be null when the superclass constructor sets a drawable. Zero view
		// sizes or unknown intrinsic sizes leave nothing to fit.
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Uses the smaller ratio so the whole image fits. For example, a 540x540 image in a
		// 1080x1920 view gets scale 2 and is shifted down by (1920 - 1080) / 2 = 420.
		mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only uniform scales and translations are ever applied, so the x scale equals the current
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float px, float py) {
		mMatrix.postScale(factor, factor, px, py);
		applyMatrix();
	}

	/** 限制平移：图片小于控件时居中，大于控件时不露出空白 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		// The bounds are the drawable's rectangle mapped through the current matrix, so the
		// corrections are in view pixels.
		mMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			// When the image fits within the view, the shift centers it. For example, an image
			// spanning 100 to 900 in a 1080 view moves by (1080 - 800) / 2 - 100 = 40.
			return (size - (end - start)) / 2 - start;
		}
		// A larger image is pulled back so neither edge leaves a gap: a left edge inside the view
		// moves to 0, and a right edge inside the view moves to size.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
