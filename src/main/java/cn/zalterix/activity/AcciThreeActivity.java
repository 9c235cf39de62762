/*
 * Step screen that collects the accident time, the place, a liability choice (type 1 only) and a
 * free-text statement, saving each into ACCIINFO before starting AcciFourActivity. onCreate reads
 * the type written by AcciTwoActivity and shows the liability section only for type 1. onResume
 * refills the fields from ACCIINFO, so values saved on an earlier pass reappear when the user
 * returns. onClick validates liability, then time, then address. At the first failing check it
 * shows a toast and stops; otherwise it also stores coordinates and the statement.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DateTimePickDialogUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.SharedPreUtil;

public class AcciThreeActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView nextstep;
	private TextView title;

	private RelativeLayout aatZingxingRl;
	private LinearLayout aatZixingxieshangLl;
	private TextView aaChexi2Tv;
	private TextView aaChexi1Tv;

	private RelativeLayout aatShijianRl;
	private TextView aatShijianTv;
	private TextView aatShijian2Tv;

	private RelativeLayout aatDidianRl;
	private TextView aatDidianTv;
	private EditText aatDidian2Tv;

	private EditText aatJiaojingshuoEt;

	/**
	 * The saved ACCIKEYZERENINDEX is a position in this array, so reordering it changes what
	 * previously stored indices mean.
	 */
	final String[] dutys = { "全责", "主责", "同等责任", "次责", "无责" };
	private int dutyindex = 0;
	/**
	 * Holds 0, 1 or 2 as written by AcciTwoActivity. Any value other than 1 or 2 is handled like
	 * 0.
	 */
	private int mAcciType = 0;

	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		nextstep = (TextView) findViewById(R.id.nextstep);

		aatZingxingRl = (RelativeLayout) findViewById(R.id.aat_zingxing_rl);
		aatZixingxieshangLl = (LinearLayout) findViewById(R.id.aat_zixingxieshang_ll);
		aaChexi1Tv = (TextView) findViewById(R.id.aa_chexi1_tv);
		aaChexi2Tv = (TextView) findViewById(R.id.aa_chexi2_tv);

		aatShijianRl = (RelativeLayout) findViewById(R.id.aat_shijian_rl);
		aatShijianTv = (TextView) findViewById(R.id.aat_shijian_tv);
		aatShijian2Tv = (TextView) findViewById(R.id.aat_shijian2_tv);

		aatDidianRl = (RelativeLayout) findViewById(R.id.aat_didian_rl);
		aatDidianTv = (TextView) findViewById(R.id.aat_didian_tv);
		aatDidian2Tv = (EditText) findViewById(R.id.aat_didian2_tv);

		aatJiaojingshuoEt = (EditText) findViewById(R.id.aat_jiaojingshuo_et);

		back.setOnClickListener(this);
		nextstep.setOnClickListener(this);
		aatShijianRl.setOnClickListener(this);
		aatZingxingRl.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acci_three);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		// Unlike AcciSixActivity, nothing catches here, so a non-numeric type throws
		// NumberFormatException out of onCreate.
		mAcciType = Integer.parseInt(SharedPreUtil.getValue(this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYTYPE));
		if (mAcciType == 1) {
			title.setText("自行确定责任");
			aatZixingxieshangLl.setVisibility(View.VISIBLE);
		} else if (mAcciType == 2) {
			title.setText("单方事故");
			aatZixingxieshangLl.setVisibility(View.GONE);
		} else {
			title.setText("远程交警定责");
			aatZixingxieshangLl.setVisibility(View.GONE);
		}
		// The place starts as the current GPS address. onResume replaces it if an address was
		// already saved.
		aatDidian2Tv.setText(GPSUtil.getInstance().getAddress());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only type 1 restores the liability. The saved index is parsed as well, so dutyindex
		// matches the restored text and nextstep saves the same choice again.
		if (mAcciType == 1
				&& !TextUtils.isEmpty(SharedPreUtil.getValue(this,
						SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYZEREN))) {
			aaChexi2Tv.setText(SharedPreUtil.getValue(this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYZEREN));

			dutyindex = Integer.parseInt(SharedPreUtil.getValue(this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYZERENINDEX));
		}

		String accitime = SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
				SharedPreUtil.ACCIKEYTIME);
		if (!TextUtils.isEmpty(accitime)) {
			aatShijian2Tv.setText(accitime);
		}

		String acciaddress = SharedPreUtil.getValue(this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYADDRESS);
		if (!TextUtils.isEmpty(acciaddress)) {
			aatDidian2Tv.setText(acciaddress);
		}

		String saycontent = SharedPreUtil.getValue(this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYSAYCONTENT);
		if (!TextUtils.isEmpty(saycontent)) {
			aatJiaojingshuoEt.setText(saycontent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Closes only this screen and returns to the type choice. Values already saved in
			// ACCIINFO stay there.
			ActivityManager.getInstance().removeActivity(this);
			break;

		case R.id.nextstep:
			if (mAcciType == 1) {
				// Until an item is picked, the layout's placeholder text still contains 请选择. That
				// is how an unchosen liability is detected.
				if (aaChexi2Tv.getText().toString().contains("请选择")) {
					DialogUtil.showToast(this, "请选择责任");
					break;
				}
				SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
						SharedPreUtil.ACCIKEYZEREN, dutys[dutyindex]);
				SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
						SharedPreUtil.ACCIKEYZERENINDEX, String.valueOf(dutyindex));
			}
			String accitime = aatShijian2Tv.getText().toString();
			// The time uses the same placeholder test. Picking a time in the dialog replaces the
			// placeholder text.
			if (accitime.contains("选择")) {
				DialogUtil.showToast(this, "请选择事故时间");
				break;
			}
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYTIME, accitime);

			// The address may come from GPS or be typed by the user. Only an empty field is
			// rejected.
			String acciaddress = aatDidian2Tv.getText().toString();
			if (TextUtils.isEmpty(acciaddress)) {
				DialogUtil.showToast(this, "请打开GPS或者输入事故地点");
				break;
			}
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYADDRESS, acciaddress);
			// The coordinates come from GPSUtil at the moment of the tap, not from the typed
			// address. They are joined with a comma, so 1.5 and 2.25 are saved as "1.5,2.25".
			String lat = String.valueOf(GPSUtil.getInstance().getLatLon().latitude);
			String lon = String.valueOf(GPSUtil.getInstance().getLatLon().longitude);
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYLATLON, lat + "," + lon);

			// The statement is optional, so it is saved even when empty.
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYSAYCONTENT, aatJiaojingshuoEt.getText()
							.toString());
			ActivityManager.getInstance().startNextActivity(this,
					AcciFourActivity.class);
			break;

		case R.id.aat_zingxing_rl:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择责任");
			builder.setItems(dutys, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped position in dutys, so the shown text and dutyindex
					// always refer to the same entry.
					aaChexi2Tv.setText(dutys[which]);
					dutyindex = which;
				}
			});
			builder.show();
			break;

		case R.id.aat_shijian_rl:
			// The picker receives aatShijian2Tv itself, so the chosen time appears in that view.
			// It is written to ACCIINFO only when nextstep passes its checks.
			DateTimePickDialogUtil mDateTimePickDialogUtil = DateTimePickDialogUtil.getInstance(this, aatShijian2Tv
					.getText().toString());
			// 2880 minutes = 48 hours
			mDateTimePickDialogUtil.dateTimePickDialog(aatShijian2Tv, "事故时间(不得超过48小时)",
					2880);
			break;

		default:
			break;
		}
	}
}
