/*
 * Draws 27 labels spaced evenly down its height and maps the Y position of a touch to one of them.
 * While pressed, it tints its background, highlights the chosen label, reports each change of
 * label to the listener and shows the label in the optional TextView. Release or cancel clears all
 * three.
 */
package cn.zalterix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 字母索引条：按住时报告触到的字母，并在 setTextView 给出的 TextView 中显示。
 */
public class SideBarView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Fixed order: a touch's index into this array is what gets reported and highlighted.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * -1 means no label is pressed.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBarView(Context context) {
		this(context, null);
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		mTextDialog = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float single = getHeight() / (float) LETTERS.length;
		// The text fills 80% of a slot, capped at 13sp. Example: a height of 540 gives 20px slots,
		// so 16px unless 13sp is smaller.
		mPaint.setTextSize(Math.min(single * 0.8f, 13 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF1277C7 : 0xFF666666);
			mPaint.setFakeBoldText(i == mChoose);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			float y = single * i + (single + mPaint.getTextSize()) / 2 - mPaint.descent() / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fraction of the height times 27. Example: height 540 and y 100 give 5, label F. The cast
		// truncates toward zero, so a point slightly above the top still maps to 0.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// Only a change of label notifies and redraws; indexes past the end, from dragging
			// below the bar, are ignored.
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Always true, so the whole gesture, including the UP that clears the state, comes here.
		return true;
	}
}
