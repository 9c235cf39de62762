/*
 * Lets the user look up an accident by plate number and accident number. The search button checks
 * that both fields are non-empty and opens ShowWebActivity with a query URL in the "url" extra.
 * submit offers a second route: it posts a fastQuery request and, when the result list is
 * non-empty, opens ViewAccidentActivity with the first record in the "data" extra.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.FastQueryAcci;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 快速查询
 * 
 */
public class FastQueryActivity extends Activity implements OnClickListener {

	// 快速查询相关
	private ImageButton back;
	private EditText edtCarNo; // 车牌号
	private EditText fastCardno; // 事故编号
	private Button btnSearch;
	/**
	 * Holds the last parsed fastQuery reply; it is replaced by each response that is not empty.
	 */
	private FastQueryAcci mAcciData;

	private void assignViews() {
		back = (ImageButton)findViewById(R.id.back);
		edtCarNo = (EditText) findViewById(R.id.edtCarNo);
		fastCardno = (EditText) findViewById(R.id.fast_cardno);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		back.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fast_query);
		assignViews();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * The back button hands this activity to ActivityManager.removeActivity, and the search button
	 * goes to showResultInWebPage.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.btnSearch:
			showResultInWebPage();
			break;
		}
	}

	// 在网页中显示查询结果
	private void showResultInWebPage(){
		String strCarNo = edtCarNo.getText().toString();
		String accID = fastCardno.getText().toString();

		// The plate number is checked first, so when both fields are empty only the plate message
		// appears.
		if (TextUtils.isEmpty(strCarNo)) {
			DialogUtil.showToast(FastQueryActivity.this, "车牌号不能为空！");
		}else if (TextUtils.isEmpty(accID)) {
			DialogUtil.showToast(FastQueryActivity.this, "事故编号不能为空！");
		}else {
			StringBuffer url = new StringBuffer();
			url.append("http://query.example:8080/CXFDemo/action/custAction?");
			// Each value is URL-encoded twice; for example, "a b" becomes "a+b" and then "a%2Bb",
			// so a single decode on the receiving side yields the once-encoded form.
			url.append("carNo="+URLEncoder.encode(URLEncoder.encode(strCarNo)));
			url.append("&acciNo="+URLEncoder.encode(URLEncoder.encode(accID)));
			Intent i = new Intent();
	        i.putExtra("url", url.toString());
	        ActivityManager.getInstance().startNextActivityWithParam(i, FastQueryActivity.this, ShowWebActivity.class);
		}
	}

	/**
	 * Uses the same validation as showResultInWebPage, but fetches the record with an HTTP POST
	 * and shows it in ViewAccidentActivity instead of a web page.
	 */
	private void submit() {
		String carNo = edtCarNo.getText().toString();
		String acciId = fastCardno.getText().toString();

		if (TextUtils.isEmpty(carNo)) {
			DialogUtil.showToast(FastQueryActivity.this, "车牌号不能为空！");
		} else if (TextUtils.isEmpty(acciId)) {
			DialogUtil.showToast(FastQueryActivity.this, "事故编号不能为空！");
		} else {
			RequestParams params = new RequestParams();
			params.put("fn", "fastQuery");
			params.put("token", MyApplication.getInstance(FastQueryActivity.this).getToken());
			params.put("carNo", carNo);
			params.put("acciId", acciId);

			MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletAcci", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					DialogUtil.showProgressDialog(FastQueryActivity.this, "请稍等...", true);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					DialogUtil.dismissProgressDialog();
					try {
						// The reply is decoded as GBK; an empty body and an empty or null result
						// list both show the same no-data toast, while parse errors are only
						// printed.
						String result = new String(responseBody, "GBK");
						Log.e("result", result);
						if (TextUtils.isEmpty(result)) {
							DialogUtil.showToast(FastQueryActivity.this, "暂无数据！");
						} else {
							Gson gson = new Gson();
							mAcciData = gson.fromJson(result, FastQueryAcci.class);
							if (mAcciData.getCode() == 0) {
								if (mAcciData.getResult() != null && mAcciData.getResult().size() > 0) {
									Intent i = new Intent();
									i.putExtra("data", mAcciData.getResult().get(0));
									ActivityManager.getInstance().startNextActivityWithParam(i, FastQueryActivity.this, ViewAccidentActivity.class);
								} else {
									DialogUtil.showToast(FastQueryActivity.this, "暂无数据！");
								}
							} else {
								// A non-zero code shows the server's msg, with "" + turning a null
								// msg into the text "null".
								DialogUtil.showToast(FastQueryActivity.this, mAcciData.getMsg() + "");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Failures show the no-data toast as well, so a network error looks the same
					// as a query with no match.
					DialogUtil.dismissProgressDialog();
					DialogUtil.showToast(FastQueryActivity.this, "暂无数据！");
				}
			});
		}
	}
}
