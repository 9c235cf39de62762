/*
 * Final screen of the accident report flow. It reads the accident type that earlier screens saved
 * in the ACCIINFO preferences, sets the title and up to three notice lines to match, and then
 * clears all of ACCIINFO. The next button, the back button and the hardware back key all call
 * removeOtherActivity with MainActivity. A call button opens a confirmation dialog before placing
 * a phone call. Because ACCIINFO is cleared in onCreate, the type has to be read before that clear
 * call.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.SharedPreUtil;

public class AcciSixActivity extends Activity {
	private ImageButton back;
	private TextView nextstep;
	private TextView aacChenggongTv;
	private ImageView aacYesIv;
	private TextView aas_text1_tv;
	private TextView aas_text2_tv;
	private TextView aas_text3_tv;
	private Button aa_dianhua_bt;
	private TextView title;

	/**
	 * Both nextstep and back use this listener, so both leave the flow the same way. onKeyDown
	 * repeats the same call for the hardware back key.
	 */
	View.OnClickListener returnToMainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityManager.getInstance().removeOtherActivity(MainActivity.class);
		}
	};

	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		nextstep = (TextView) findViewById(R.id.nextstep);
		title = (TextView) findViewById(R.id.title);
		aacChenggongTv = (TextView) findViewById(R.id.aac_chenggong_tv);
		aacYesIv = (ImageView) findViewById(R.id.aac_yes_iv);
		aas_text1_tv = (TextView) findViewById(R.id.aas_text1_tv);
		aas_text2_tv = (TextView) findViewById(R.id.aas_text2_tv);
		aas_text3_tv = (TextView) findViewById(R.id.aas_text3_tv);
		aa_dianhua_bt = (Button) findViewById(R.id.aa_dianhua_bt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acci_six);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		// Type 1 fills all three lines. Type 2 fills one line and hides the other two. Any other
		// number takes the last branch. If the stored value is not a number, parseInt throws and
		// the catch leaves the layout's own texts in place.
		try {
			int mAcciType = Integer.parseInt(SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYTYPE));
			if (mAcciType == 1) {
				title.setText("自行确定责任");
				aas_text1_tv.setText("1、您的事故信息已经提交成功，请注意接收南京交警025110123短信；");
				aas_text2_tv.setText("2、请提醒对方车主也使用APP或微信尽快提交事故信息，否则该事故无法远程处理；");
				aas_text3_tv.setText("3、如系多次回复，我们将以第一次的短信回复为准。");
			} else if (mAcciType == 2) {
				title.setText("单方事故");
				aas_text1_tv.setText("您的事故信息已经提交成功，请注意接收南京交警025110123短信；");
				aas_text2_tv.setVisibility(View.GONE);
				aas_text3_tv.setVisibility(View.GONE);
			} else {
				title.setText("远程交警定责");
				aas_text1_tv.setText("1、您的事故信息已经提交成功，请注意接收南京交警025110123短信；");
				aas_text2_tv.setText("2、请提醒对方车主也使用APP或微信尽快提交事故信息，否则该事故无法远程定责；");
				aas_text3_tv.setText("3、如系多次回复，我们将以第一次的短信回复为准。");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		nextstep.setOnClickListener(returnToMainListener);
		back.setOnClickListener(returnToMainListener);
		// This has to come after the type read above, because that read depends on ACCIKEYTYPE
		// still being stored. It removes every ACCIINFO key saved during the report.
		SharedPreUtil.clear(this, SharedPreUtil.ACCIINFO);

		aa_dianhua_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AcciSixActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否拨打客服电话025-55550100\n");
				builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly instead of opening the dialer.
						// Android requires the CALL_PHONE permission for it, and without that
						// permission startActivity throws a SecurityException.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + "025-55550100"));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("否", null);
				builder.show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("222", "Six onPause");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed on ACTION_DOWN and the method returns true, so the default back
		// handling never runs. The user cannot step back to the previous report screen from here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager.getInstance().removeOtherActivity(MainActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
