package cn.zalterix.camera.imageloaderdisplay;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

	/**
	 * Displays bitmap in {@link ImageView}
	 * 
	 * @param bitmap
	 *            {@link Bitmap} which should be displayed
	 * @param imageView
	 *            {@link ImageView} which should display image
	 */
	void display(Bitmap bitmap, ImageView imageView);
	/**
	 * Shows a drawable resource by id instead of an already decoded bitmap.
	 */
	void display(int resid, ImageView imageView);
}
