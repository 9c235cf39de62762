/*
 * Lets the user pick one of 14 vehicle types and returns the choice to AddCarActivity. Each
 * button's tag is its index, and that index selects both the label in leixing and the code in
 * leixingType, so the button array and both lists must stay aligned. Tapping a type highlights it,
 * returns "name" and "id", and closes the dialog at once. The close button returns no data. The OK
 * button returns "fenlei" and "aid" but no "id", which the caller treats as no change.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.bean.ZiXunTypeBean;
import cn.zalterix.utils.ActivityManager;

@SuppressWarnings("deprecation")
public class AddcarFenleiDialog extends Activity implements
		View.OnClickListener {
	private ImageButton tiwenFenleiClose, tiwenFenleiOk;
	private String fenlei;
	private int aid;

	private ZiXunTypeBean mBodyData;
	/**
	 * Button i corresponds to leixing[i] and leixingType[i]; all three must have 14 entries in the
	 * same order.
	 */
	private Button[] mZixunBtns = new Button[14];
	/**
	 * Each button's original text colors, captured before any selection. Unselected buttons are
	 * restored to these colors.
	 */
	private ColorStateList colorses[] = new ColorStateList[14];

	private RelativeLayout aaf_gengduo_rl;
	private TextView azh_gengduo_tv;
	private LinearLayout aaf_showmore_ll;

	private String[] leixing = { "小型汽车", "大型汽车", "临时行驶车", "教练汽车", "公安警车",
			"公安民用", "武警号牌", "军队号牌", "挂车号牌", "使馆汽车", "领馆汽车", "境外汽车", "外籍汽车",
			"临时入境汽车" };
	private String[] leixingType = { "02", "01", "22", "16", "23", "24", "31",
			"32", "15", "03", "04", "05", "06", "20" };

	/**
	 * 初始化
	 */
	private void assignViews() {
		tiwenFenleiClose = (ImageButton) findViewById(R.id.tiwen_fenlei_close);
		tiwenFenleiOk = (ImageButton) findViewById(R.id.tiwen_fenlei_ok);
		mZixunBtns[0] = (Button) findViewById(R.id.test_button01);
		mZixunBtns[1] = (Button) findViewById(R.id.test_button02);
		mZixunBtns[2] = (Button) findViewById(R.id.test_button03);
		mZixunBtns[3] = (Button) findViewById(R.id.test_button04);
		mZixunBtns[4] = (Button) findViewById(R.id.test_button05);
		mZixunBtns[5] = (Button) findViewById(R.id.test_button06);
		mZixunBtns[6] = (Button) findViewById(R.id.test_button07);
		mZixunBtns[7] = (Button) findViewById(R.id.test_button08);
		mZixunBtns[8] = (Button) findViewById(R.id.test_button09);
		mZixunBtns[9] = (Button) findViewById(R.id.test_button10);
		mZixunBtns[10] = (Button) findViewById(R.id.test_button11);
		mZixunBtns[11] = (Button) findViewById(R.id.test_button12);
		mZixunBtns[12] = (Button) findViewById(R.id.test_button13);
		mZixunBtns[13] = (Button) findViewById(R.id.test_button14);

		aaf_gengduo_rl = (RelativeLayout) findViewById(R.id.aaf_gengduo_rl);
		azh_gengduo_tv = (TextView) findViewById(R.id.azh_gengduo_tv);
		aaf_showmore_ll = (LinearLayout) findViewById(R.id.aaf_showmore_ll);

		for (int i = 0; i < mZixunBtns.length; i++) {
			// The tag holds the index i, which the category listener parses back to find the label
			// and code.
			mZixunBtns[i].setTag(i);
			colorses[i] = mZixunBtns[i].getTextColors();
			mZixunBtns[i].setOnClickListener(categoryClickListener);
		}
		tiwenFenleiClose.setOnClickListener(this);
		tiwenFenleiOk.setOnClickListener(this);
		azh_gengduo_tv.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addcar_fenlei_dialog);
		// Registered here so that removeActivity can close the dialog later.
		ActivityManager.getInstance().addActivity(this);
		assignViews();
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.tiwen_fenlei_close:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.tiwen_fenlei_ok:
			intent = new Intent();
			intent.putExtra("fenlei", fenlei);
			intent.putExtra("aid", aid);
			setResult(RESULT_OK, intent);
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.azh_gengduo_tv:
			// Reveals the hidden extra rows.
			aaf_showmore_ll.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * 分类的点击事件
	 */
	View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("123", "view.getTag():" + v.getTag());
			// Highlights only the tapped button in white and restores every other button to its
			// captured colors.
			for (int i = 0; i < mZixunBtns.length; i++) {

				if (i == Integer.parseInt(v.getTag().toString())) {
					mZixunBtns[i].setFocusable(true);
					mZixunBtns[i].setSelected(true);
					mZixunBtns[i].setTextColor(Color.WHITE);
					fenlei = mZixunBtns[i].getText().toString();
				} else {
					mZixunBtns[i].setFocusable(false);
					mZixunBtns[i].setSelected(false);
					mZixunBtns[i].setTextColor(colorses[i]);
				}
			}

			Intent it = new Intent();
			// The tag picks the pair by index. For example, the button tagged 2 returns name
			// "临时行驶车" and id "22".
			it.putExtra("name", leixing[Integer.parseInt(v.getTag().toString())]);
			it.putExtra("id",
					leixingType[Integer.parseInt(v.getTag().toString())]);
			setResult(RESULT_OK, it);
			ActivityManager.getInstance().removeActivity(AddcarFenleiDialog.this);

		}
	};


}
