/*
 * Shows a clear icon in the right compound-drawable slot only while the field is focused and
 * non-empty. Visibility is recomputed on every text or focus change, and a tap released over the
 * icon clears the text.
 */
package cn.zalterix.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带清除图标的输入框：有内容且获得焦点时显示，点一下清空。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// Passing editTextStyle keeps instances inflated from XML styled like a normal EditText.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A right drawable set in the layout is reused as the icon. Otherwise a system icon is
		// sized at 1.5 times the text size, e.g. 48 px for 32 px text.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) (getTextSize() * 1.5f);
			mClearDrawable.setBounds(0, 0, size, size);
		}
		updateClearIcon();
	}

	private void updateClearIcon() {
		// onTextChanged can run from the superclass constructor before mClearDrawable is assigned,
		// so this check avoids using it then.
		if (mClearDrawable == null) {
			return;
		}
		boolean show = isFocused() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// The drawables are reset only when visibility actually changes, which avoids repeated
		// layout requests on every keystroke.
		if ((d[2] != null) != show) {
			setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit zone runs from where the right drawable area begins to the right padding. An
		// ACTION_UP there is consumed and clears the text, which in turn hides the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
