/*
 * Builds a title-less dialog entirely in code. It shows a horizontal row with a spinner and a
 * message, on a rounded, semi-transparent dark box sized in density-independent units.
 */
package cn.zalterix.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 模态等待框：转圈加提示文字
 */
public class CustomeProgressDialog extends Dialog {

	public CustomeProgressDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16dp converted to pixels, e.g. 32 px on a density-2 screen; it is used for the box
		// padding and for the gap before the text.
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText(text);
		message.setTextColor(Color.WHITE);
		message.setTextSize(16);
		message.setPadding(pad, 0, 0, 0);
		layout.addView(message);

		setContentView(layout);
		// A transparent window background leaves only the rounded box visible, instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked; the back key can still cancel the dialog unless the
		// caller changes that.
		setCanceledOnTouchOutside(false);
	}
}
