/*
 * Draws the loaded image as usual, then clears everything outside the largest centered circle, so
 * the view shows a round image.
 */
package cn.zalterix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形显示的网络图片（头像）。
 */
public class CircleNetImageView extends NetworkImageView {
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutside = new Path();

	public CircleNetImageView(Context context) {
		this(context, null);
	}

	public CircleNetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleNetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// The offscreen layer makes CLEAR erase only this view's own pixels, rather than whatever
		// has already been drawn beneath it.
		int saved = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// 清掉圆以外的部分
		mOutside.reset();
		// The radius is half the shorter side, e.g. a 100x80 view gets a circle of radius 40
		// centered at (50, 40).
		mOutside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Inverse winding fills the area outside the circle, which the CLEAR paint then erases.
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(saved);
	}
}
