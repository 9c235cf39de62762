/*
 * Lets the user toggle any of nine fixed buttons and returns the texts of the selected ones,
 * joined by commas, to the calling activity. assignViews fills mZixunBtns in layout order, stores
 * each button's index as its tag and saves its original text colors. buttonClickListener uses that
 * tag to flip the matching selected flag and the button's look. The ok button reads the selected
 * flags to build the result, while the close button just removes this activity through
 * ActivityManager.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;

public class ZixunZhuanjiaFenleiDuoxuanDialog extends Activity implements
		OnClickListener {
	private ImageButton tiwenFenleiClose;
	private ImageButton tiwenFenleiOk;
	/**
	 * Three parallel arrays indexed 0 to 8, one slot per button; that index is also each button's
	 * tag.
	 */
	private Button[] mZixunBtns = new Button[9];
	private ColorStateList[] colorses = new ColorStateList[9]; // 按钮前景色数组
	private boolean[] selected = new boolean[9]; // 按钮选择状态数组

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
		for (int i = 0; i < mZixunBtns.length; i++) {//循环设置点击和初始化布尔值
			mZixunBtns[i].setTag(i);
			// Saved so that deselecting can restore the button's own colors after the white
			// selected text.
			colorses[i] = mZixunBtns[i].getTextColors();
			mZixunBtns[i].setOnClickListener(buttonClickListener);
			selected[i] = false;
		}
		tiwenFenleiClose.setOnClickListener(this);
		tiwenFenleiOk.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tiwen_fenlei);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
	}
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			for (int i = 0; i < mZixunBtns.length; i++) {
				  // Only the button whose tag equals i changes, so each tap flips exactly one
				  // button between selected and unselected.
				  if (i == Integer.parseInt(v.getTag().toString())) {
					  if(selected[i]){
					   mZixunBtns[i].setFocusable(false);
					   mZixunBtns[i].setSelected(false);  //设置按钮的选择状态
					   mZixunBtns[i].setTextColor(colorses[i]); //恢复按钮的前景色
					   selected[i]=false;
					  }else{
					   mZixunBtns[i].setFocusable(true);
					   mZixunBtns[i].setSelected(true);  //设置按钮的选择状态
					   mZixunBtns[i].setTextColor(Color.WHITE); // 设置新选按钮的前景色
					   selected[i]=true;
					  }
				   }

			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tiwen_fenlei_close:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.tiwen_fenlei_ok:
			            // Collects selected button texts in button order, each followed by a
			            // comma: selected buttons showing A and B give A,B, once the final comma
			            // is dropped.
			            StringBuffer sb=new StringBuffer();
						for(int i=0;i<mZixunBtns.length;i++){
							if(selected[i]){
								sb.append(mZixunBtns[i].getText().toString()).append(",");
							}
						}
						
						// With no button selected the buffer is empty, so a toast asks for a
						// choice and nothing is returned.
						if(sb.toString().length()>=2){
					     String result=sb.toString().substring(0, sb.toString().length()-1);
					     Intent it = new Intent();
					     it.putExtra("result", result);
					     setResult(RESULT_OK, it);
					     ActivityManager.getInstance().removeActivity(this);
						}else{
							DialogUtil.showToast(this, "请选择擅长领域");
						}
			break;
		}

	}
}
