/*
 * Dialog-styled screen with a title, a success message and two image buttons. It registers with
 * ActivityManager in onCreate, and both the close and OK buttons only remove it again through
 * ActivityManager, so it does no other work.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;

public class ZixunCainaSucDialog extends Activity implements
		OnClickListener {
	private TextView alertTitleTv;
	private ImageButton tiwenFenleiClose;
	private ImageButton tiwenFenleiOk;
	private TextView alertSuccesstv;
	/**
	 * Only the two buttons get click listeners; the two text views are looked up but not changed
	 * here.
	 */
	private void assignViews() {
		alertTitleTv = (TextView) findViewById(R.id.alert_title_tv);
		tiwenFenleiClose = (ImageButton) findViewById(R.id.tiwen_fenlei_close);
		tiwenFenleiOk = (ImageButton) findViewById(R.id.tiwen_fenlei_ok);
		alertSuccesstv = (TextView) findViewById(R.id.alert_successtv);
		tiwenFenleiClose.setOnClickListener(this);
		tiwenFenleiOk.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zixun_caina_suc_dialog);
		ActivityManager.getInstance().addActivity(this);
		assignViews();

	}
	@Override
	public void onClick(View v) {
		// Both cases do the same thing: either button simply closes this screen.
		switch (v.getId()) {
		case R.id.tiwen_fenlei_close:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.tiwen_fenlei_ok:
			ActivityManager.getInstance().removeActivity(this);
			break;
		}
	}
}
