/*
 * Lists the logged-in user's uploaded accident records by posting an UploadStateList request with
 * the user name and page number, and shows the server's total count above the list. A pull-down
 * resets to page 1 and a pull-up moves to the next page. Both go through getHaveUploadAcci, whose
 * response handler reads isLoadMore to choose between building a fresh UploadStatusQueryAdapter
 * and passing the new page to the existing one. Nothing is requested on start unless the
 * application reports a logged-in user.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.adapter.UploadStatusQueryAdapter;
import cn.zalterix.bean.UploadHttpBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class UploadedAccidentActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener{
	private PullToRefreshView mPullToRefreshView = null;
	private ListView updataList;
	/**
	 * Created anew on each page-1 response and set on the list; later pages reach it through its
	 * two-argument notifyDataSetChanged.
	 */
	private UploadStatusQueryAdapter adapter = null;
	/**
	 * Reset to 1 by refreshTask and incremented by loadMoreTask before each request.
	 */
	private int page = 1;//上拉加载更多
	private boolean isLoadMore = false;
	private TextView uploadCountTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaded_accident);
		ActivityManager.getInstance().addActivity(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		updataList = (ListView) findViewById(R.id.updata_list);
		uploadCountTxt = (TextView) findViewById(R.id.uploadacci_num);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().removeActivity(UploadedAccidentActivity.this);
			}
		});
		if (MyApplication.getInstance(this).isLogin()) {
			getHaveUploadAcci();
		}
	}
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		loadMoreTask();
		// The footer indicator is closed as soon as the request has been started, not when its
		// response arrives; onHeaderRefresh does the same for the header.
		mPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshTask();
		mPullToRefreshView.onHeaderRefreshFinish();
	}
	/**
	 * Both fields are set before the request because the asynchronous handler reads isLoadMore
	 * only when the response arrives.
	 */
	private void loadMoreTask() {
		isLoadMore = true ;
		page++;
		getHaveUploadAcci();
	}

	private void refreshTask() {
		page = 1;
		isLoadMore=false;
		getHaveUploadAcci();
	}
	/**
	 * Sends the stored user name as the phone parameter together with the current page.
	 */
	private void getHaveUploadAcci() {
		RequestParams params = new RequestParams();
		params.put("fn", "UploadStateList");
		params.put("phone", MyApplication.getInstance(this).getUserName());
		params.put("page", page);
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletAcci", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(UploadedAccidentActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				DialogUtil.dismissProgressDialog();
				try {
					// The body is decoded as GBK; an empty string only shows a toast and leaves
					// the list as it is.
					String result = new String(bytes, "GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						DialogUtil.showToast(UploadedAccidentActivity.this, "暂无数据！");
					} else if (!TextUtils.isEmpty(result)) {
						Gson gson = new Gson();
						UploadHttpBean listdata = gson.fromJson(result, UploadHttpBean.class);
						if (listdata.getCode() == 0) {
							// The total count is wrapped in a font tag and rendered through
							// Html.fromHtml, so a totalcount of 3 appears as a red 3 between the
							// two plain text fragments.
							Spanned message = Html.fromHtml("共有" + "<font color=#ff0000>" + listdata.getTotalcount() + "</font>" + "起事故");
							uploadCountTxt.setText(message);
							// For a pull-up, e.g. page 2, the new results go to the existing
							// adapter with isLoadMore true. Otherwise a new adapter replaces the
							// old one, dropping any earlier pages.
							if (isLoadMore) {
								adapter.notifyDataSetChanged(listdata.getResult(),isLoadMore);
							} else {
								adapter = new UploadStatusQueryAdapter(UploadedAccidentActivity.this, listdata.getResult(), isLoadMore);
								updataList.setAdapter(adapter);
							}
						}else {
							DialogUtil.showToast(UploadedAccidentActivity.this, listdata.getMsg());
						}
					}else {
						DialogUtil.showToast(UploadedAccidentActivity.this, "申请失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Any network failure dismisses the dialog and shows a toast, leaving page and the
				// list unchanged.
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(UploadedAccidentActivity.this, "申请失败！");

			}
		});
	}
}
