/*
 * Category picker opened for a result. On creation it fetches the question types from the server
 * and shows one of its nine fixed buttons per type, in list order. Tapping a button highlights it,
 * restores the other buttons' original text colors and records the tapped type's name and aid from
 * the fetched list. The OK button returns those two values as fenlei and aid with RESULT_OK, while
 * the close button leaves without setting a result.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ZiXunTypeBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ZixunTiwenFenleiDialog extends Activity implements View.OnClickListener {

	private ImageButton tiwenFenleiClose, tiwenFenleiOk;
	private String fenlei;
	private int aid;
	/**
	 * Nine button slots from the layout; slot i matches entry i of the fetched type list.
	 */
	private Button[] mZixunBtns = new Button[9];
	private ZiXunTypeBean mBodyData;
	/**
	 * The original text colors, saved in assignViews, so that deselected buttons return to their
	 * initial look.
	 */
	private ColorStateList[] colorses = new ColorStateList[9];

	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each button's tag is its slot index, set in assignViews, so one shared listener can
			// tell the buttons apart.
			Log.e("123", "view.getTag():" + v.getTag());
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
			// The name and aid are taken from the fetched list at the tapped index, so they depend
			// on mBodyData having loaded; buttons only get their text from initTypeView after a
			// successful reply.
			fenlei = mBodyData.getResult().get(Integer.parseInt(v.getTag().toString())).getName();
			aid = mBodyData.getResult().get(Integer.parseInt(v.getTag().toString())).getAid();
		}
	};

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
		for (int i = 0; i < mZixunBtns.length; i++) {
			// The tag must be an Integer index, because the listener parses it back with parseInt.
			mZixunBtns[i].setTag(i);
			colorses[i] = mZixunBtns[i].getTextColors();
			mZixunBtns[i].setOnClickListener(btnListener);
		}

		tiwenFenleiClose.setOnClickListener(this);
		tiwenFenleiOk.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuanjiaduoxuan_fenlei);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		// getData runs after assignViews, because a successful reply writes type names into the
		// already bound buttons.
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryAskType");
		params.put("token", MyApplication.getInstance(this).getToken());
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(ZixunTiwenFenleiDialog.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgressDialog();
				try {
					// The reply is decoded as GBK and parsed into ZiXunTypeBean. Code 0 fills the
					// buttons; any other code shows the server's message.
					String result = new String(responseBody, "GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(ZixunTiwenFenleiDialog.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						mBodyData = gson.fromJson(result, ZiXunTypeBean.class);
						if (mBodyData.getCode() == 0) {
							initTypeView();
						} else {
							DialogUtil.showToast(ZixunTiwenFenleiDialog.this, "" + mBodyData.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(ZixunTiwenFenleiDialog.this, "请求失败，请重试！");
			}
		});
	}

	private void initTypeView() {
		// Makes button j visible and labels it with type j, keeping the button index, its tag and
		// the list index aligned.
		for (int j = 0; j < mBodyData.getResult().size(); j++) {
			mZixunBtns[j].setVisibility(View.VISIBLE);
			mZixunBtns[j].setText(mBodyData.getResult().get(j).getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tiwen_fenlei_close:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.tiwen_fenlei_ok:
			// If no button was tapped, fenlei is returned as null and aid as 0.
			Intent it = new Intent();
			it.putExtra("fenlei", fenlei);
			it.putExtra("aid", aid);
			setResult(RESULT_OK, it);
			ActivityManager.getInstance().removeActivity(this);
			break;
		}
	}
}
