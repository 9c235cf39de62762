/*
 * Lets the user file a reminder against a record passed in through the launching Intent. It
 * pre-fills the record's title, lets the user pick a plate prefix and a month from popup lists,
 * and reads the plate number and reminder text from edit fields. submit validates these fields and
 * posts them along with the session token and the record's mid. It closes the screen when the
 * server answers with code 0.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.SearchMaintanceList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class QiyetixingActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView aaFadongji1Tv;
	private EditText aqQiyenameEt;
	private TextView aqChepaihao1Tv;
	private TextView aqChepaihao2Tv;
	private EditText aqChepaihaoEt;
	private TextView aqWeixiushijianTv;
	private TextView aqWeixiushijianEt;
	private TextView aqTixingneirongTv;
	private EditText aqTixingneirongEt;
	private Button aqSubmitBt;
	private Context mContext;
	private SearchMaintanceList.ResultEntity mBeanData;

	/**
	 * The plate-prefix popup is built from this array, and sortListener reads back from it by
	 * position, so both must use the same array in the same order.
	 */
	private String[] areas = new String[] { "苏A", "苏B", "苏C", "苏D", "苏E", "苏F",
			"苏G", "苏H", "苏J", "苏K", "苏L", "苏M", "苏N" };// 车辆归属地
	private String[] months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月" };

	/**
	 * Runs when a plate prefix is picked. It closes the popup and copies the picked entry into
	 * aqChepaihao2Tv, whose text becomes the start of the plate sent by submit.
	 */
	AdapterView.OnItemClickListener sortListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogUtil.dismissPop();
			aqChepaihao2Tv.setText(areas[position]);
		}
	};
	/**
	 * Works like sortListener, but for months. The picked month text goes into aqWeixiushijianEt
	 * and is sent as wxdate.
	 */
	AdapterView.OnItemClickListener sortListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogUtil.dismissPop();
			aqWeixiushijianEt.setText(months[position]);
		}
	};

	/**
	 * Must run after setContentView, because every lookup depends on the inflated layout. It
	 * registers this activity as the click handler for the four views that onClick dispatches on.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		aaFadongji1Tv = (TextView) findViewById(R.id.aa_fadongji1_tv);
		aqQiyenameEt = (EditText) findViewById(R.id.aq_qiyename_et);
		aqChepaihao1Tv = (TextView) findViewById(R.id.aq_chepaihao1_tv);
		aqChepaihao2Tv = (TextView) findViewById(R.id.aq_chepaihao2_tv);
		aqChepaihaoEt = (EditText) findViewById(R.id.aq_chepaihao_et);
		aqWeixiushijianTv = (TextView) findViewById(R.id.aq_weixiushijian_tv);
		aqWeixiushijianEt = (TextView) findViewById(R.id.aq_weixiushijian_et);
		aqTixingneirongTv = (TextView) findViewById(R.id.aq_tixingneirong_tv);
		aqTixingneirongEt = (EditText) findViewById(R.id.aq_tixingneirong_et);
		aqSubmitBt = (Button) findViewById(R.id.aq_submit_bt);
		back.setOnClickListener(this);
		aqSubmitBt.setOnClickListener(this);
		aqChepaihao2Tv.setOnClickListener(this);
		aqWeixiushijianEt.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qiyetixing);
		ActivityManager.getInstance().addActivity(this);
		mContext = this;
		assignViews();
		// The Serializable extra under "list" supplies the mid and title sent with the reminder.
		// It and its title must be non-null here, because the title's length is read on the next
		// lines.
		mBeanData = (SearchMaintanceList.ResultEntity) getIntent().getSerializableExtra("list");
		aqQiyenameEt.setText(mBeanData.getTitle());
		// Places the cursor after the pre-filled title so any edit continues at its end.
		aqQiyenameEt.setSelection(mBeanData.getTitle().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		// Each popup is anchored to the view that was tapped, and DialogUtil is handed the
		// listener that writes the picked entry back.
		case R.id.aq_chepaihao2_tv:
			DialogUtil.popWindow(findViewById(R.id.aq_chepaihao2_tv), areas,
					null, sortListener);
			break;
		case R.id.aq_weixiushijian_et:
			DialogUtil.popWindow(findViewById(R.id.aq_weixiushijian_et), months,
					null, sortListener1);
			break;
		case R.id.aq_submit_bt:
			submit();
			break;

		default:
			break;
		}

	}

	/**
	 * Checks the plate number, month and content in that order, and stops at the first empty one
	 * with a toast. Only when all three are filled does it send the request.
	 */
	private void submit() {
		String cpcode = aqChepaihaoEt.getText().toString();
		String ttime = aqWeixiushijianEt.getText().toString();
		String tcontent = aqTixingneirongEt.getText().toString();
		if (TextUtils.isEmpty(cpcode)) {
			DialogUtil.showToast(mContext, "请填写正确车牌号");
			return;
		}
		if (TextUtils.isEmpty(ttime)) {
			DialogUtil.showToast(mContext, "请选择维修时间");
			return;
		}
		if (TextUtils.isEmpty(tcontent)) {
			DialogUtil.showToast(mContext, "提醒内容不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("fn", "submitWarn");
		params.put("token", MyApplication.getInstance(mContext).getToken());
		params.put("mid", mBeanData.getMid());
		params.put("mname", mBeanData.getTitle());
		// The plate is the prefix text followed by the typed number, for example "苏A" and "12345"
		// give "苏A12345". An empty typed number was already rejected above.
		params.put("cph", aqChepaihao2Tv.getText().toString() + cpcode);
		params.put("wxdate", ttime);
		params.put("content", tcontent);
		// The progress dialog opens in onStart, and both onSuccess and onFailure close it, so it
		// never stays up after the request ends.
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(mContext, "请稍等...", true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							// The response body is decoded as GBK before it is logged and parsed
							// as JSON into CommonBean.
							String result = new String(responseBody, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(mContext, "请求失败，请重试！");
							} else {
								Gson gson = new Gson();
								CommonBean mCommonBean = gson.fromJson(result,
										CommonBean.class);
								// Code 0 means success: the screen is removed through
								// ActivityManager. Any other code shows the server's msg, and the
								// form stays filled so the user can retry.
								if (mCommonBean.getCode() == 0) {
									DialogUtil.showToast(mContext, "提醒成功!");
									ActivityManager.getInstance()
											.removeActivity(QiyetixingActivity.this);
								} else {
									DialogUtil.showToast(mContext, "" + mCommonBean.getMsg());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(mContext, "请求失败，请重试！");
					}
				});
	}
}
