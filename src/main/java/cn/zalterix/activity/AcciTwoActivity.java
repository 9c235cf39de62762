/*
 * Lets the user choose how the accident is handled. Each of the three buttons writes ACCIKEYTYPE
 * as "0", "1" or "2" into ACCIINFO and opens AcciThreeActivity; that screen and AcciSixActivity
 * both read this value. The single-party button first checks the saved photo list and stays on
 * this screen with a toast if slot [3][0] is empty. The phone text opens a confirmation dialog
 * that places a call.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.SharedPreUtil;

public class AcciTwoActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView nextstep;
	private TextView aat_dianhua_tv;
	private Button aatYuanchengBt;
	private Button aatZixingBt;
	private Button aatDanfangBt;

	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		nextstep = (TextView) findViewById(R.id.nextstep);
		aat_dianhua_tv = (TextView) findViewById(R.id.aat_dianhua_tv);
		aatYuanchengBt = (Button) findViewById(R.id.aat_yuancheng_bt);
		aatZixingBt = (Button) findViewById(R.id.aat_zixing_bt);
		aatDanfangBt = (Button) findViewById(R.id.aat_danfang_bt);
		back.setOnClickListener(this);
		aatYuanchengBt.setOnClickListener(this);
		aatZixingBt.setOnClickListener(this);
		aatDanfangBt.setOnClickListener(this);
		aat_dianhua_tv.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acci_two);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;

		// The type is stored before the next screen starts because AcciThreeActivity parses it in
		// its onCreate.
		case R.id.aat_yuancheng_bt:// 远程定责
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYTYPE, "0");
			ActivityManager.getInstance().startNextActivity(this,
					AcciThreeActivity.class);
			break;

		case R.id.aat_zixing_bt:// 自行定责
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYTYPE, "1");
			ActivityManager.getInstance().startNextActivity(this,
					AcciThreeActivity.class);
			break;

		case R.id.aat_danfang_bt:// 单方事故
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYTYPE, "2");
			try {
				// Saved photo records are spread over a 4-by-5 grid. ACCIKEYPHOTOURL holds records
				// separated by ";", each made of comma fields. Field 3 is stored at [field
				// 0][field 1], so "3,0,x,a.jpg" puts a.jpg at [3][0]. Field 2 is not read.
				String[][] mPhotoServerNames = new String[4][5];

				String saveinfo = SharedPreUtil.getValue(this,
						SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYPHOTOURL);
				if (!TextUtils.isEmpty(saveinfo)) {
					String[] items = saveinfo.split(";");
					for (int i = 0; i < items.length; i++) {
						String[] detials = items[i].split(",");
						mPhotoServerNames[Integer.parseInt(detials[0])][Integer
								.parseInt(detials[1])] = detials[3];
					}
				}
				// The type was set to "2" just above, so in practice this check depends only on
				// whether slot [3][0] is empty.
				if (SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
						SharedPreUtil.ACCIKEYTYPE).equals("2")
						&& TextUtils.isEmpty(mPhotoServerNames[3][0])) {
					DialogUtil.showToast(this, "请返回上一步，上传单方事故碰撞物照片");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ActivityManager.getInstance().startNextActivity(this,
					AcciThreeActivity.class);
			break;

		case R.id.aat_dianhua_tv:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否拨打客服电话025-55550100\n");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent();
					// This is the same direct call as in AcciSixActivity, so it also depends on
					// the CALL_PHONE permission being granted.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + "025-55550100"));
					startActivity(intent);
				}
			});
			builder.setNegativeButton("否", null);
			builder.show();
			break;
		}

	}
}
