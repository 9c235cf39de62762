/*
 * A full-screen activity shows the image named by the "path" extra. It registers with
 * ActivityManager on create and deregisters on a single tap or the back key, which it consumes
 * itself.
 */
package cn.zalterix.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;

/**
 * 展示大图片
 * 
 */
public class ShowFullImageActivity extends Activity implements MatrixNetImageView.OnSingleTapListener{

	private MatrixNetImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_full_image);
		ActivityManager.getInstance().addActivity(this);
		imageView = (MatrixNetImageView) findViewById(R.id.full_imageview_iv);
		String path = getIntent().getStringExtra("path");
		imageView.setDefaultImageResId(R.drawable.fulljiazaizhong);
		imageView.setErrorImageResId(R.drawable.fulljiazaishibai);
		// Only paths containing "http" are loaded through the shared image loader; any other path
		// leaves the default placeholder showing. A missing extra makes path null and throws here.
		if(path.contains("http")){
			imageView.setImageUrl(path, BitmapCache.getImageloader(this));
		}
		imageView.setOnSingleTapListener(this);
	}
	
	@Override
	public void onSingleTap() {
		imageView.destroyDrawingCache();
		ActivityManager.getInstance().removeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isWasDown = false;
		// A back key-down is consumed without calling super, so the exit goes through
		// ActivityManager.removeActivity, the same as a single tap.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager.getInstance().removeActivity(this);
			isWasDown = true;
		} else {
			isWasDown = super.onKeyDown(keyCode, event);
		}
		return isWasDown;
	}
}
