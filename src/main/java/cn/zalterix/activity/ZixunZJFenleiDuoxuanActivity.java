/*
 * Shows a list of consultation categories from the server, lets the user tick several of them, and
 * returns the ticked names to the calling activity. onCreate wires the pull-to-refresh list and
 * starts getData, which posts a queryAskType request and parses the GBK-encoded JSON reply into
 * mBodyData. The adapter draws rows from mBodyData and shows a row as ticked when its name is in
 * mLingyu, which row taps add to or remove from. Pulling down or up calls getData again, and
 * isLoadMore decides which refresh indicator is closed when the reply ends.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ZiXunTypeBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;
import cn.zalterix.view.PullToRefreshView.OnFooterLoadListener;
import cn.zalterix.view.PullToRefreshView.OnHeaderRefreshListener;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ZixunZJFenleiDuoxuanActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterLoadListener, OnClickListener {

	private PullToRefreshView mPullToRefreshView = null;
	private ListView mListView = null;
	private MyAdapter adapter;
	/**
	 * Reset to 1 on a pull-down refresh and raised by one on each pull-up load.
	 */
	private int page = 1;
	/**
	 * Set by the two refresh callbacks before getData, so the response handlers know whether to
	 * finish the footer or the header indicator.
	 */
	private boolean isLoadMore = false;
	private TextView azh_queding;
	/**
	 * Parsed reply of the last request that returned a non-empty body; it stays null until one
	 * arrives, which keeps getCount at zero.
	 */
	private ZiXunTypeBean mBodyData;
	/**
	 * Ticked names in tick order; the contains checks keep each name in it at most once, and this
	 * order becomes the order of the returned string.
	 */
	private List<String> mLingyu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zixun_zjfenlei_duoxuan);
		ActivityManager.getInstance().addActivity(this);
		azh_queding = (TextView) findViewById(R.id.azh_queding);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// Created before the adapter is attached, since getView reads it for every row.
		mLingyu = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.lstv);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
		azh_queding.setOnClickListener(this);
		getData();
	}

	/**
	 * Posts queryAskType with the stored token; the handler shows a progress dialog on start and
	 * dismisses it on both success and failure.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryAskType");
		params.put("token", MyApplication.getInstance(this).getToken());
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {

					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(
								ZixunZJFenleiDuoxuanActivity.this, "请稍等...",
								true);
					};

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						DialogUtil.dismissProgressDialog();
						try {
							// The body is decoded as GBK before JSON parsing; an empty body only
							// shows a retry toast and keeps the previous mBodyData.
							String result = new String(arg2, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(
										ZixunZJFenleiDuoxuanActivity.this,
										"请求失败，请重试！", Toast.LENGTH_SHORT)
										.show();
							} else {
								Gson gson = new Gson();
								mBodyData = gson.fromJson(result,
										ZiXunTypeBean.class);
								// Code 0 means success and the newly parsed list is shown by
								// redrawing; any other code shows the server's message instead.
								if (mBodyData.getCode() == 0) {
									adapter.notifyDataSetChanged();
								} else {
									DialogUtil.showToast(
											ZixunZJFenleiDuoxuanActivity.this,
											"" + mBodyData.getMsg());
								}
							}
						} catch (Exception e) {
							// A decoding or parse error is only printed, and the finally block
							// still closes whichever refresh indicator is running.
							e.printStackTrace();
						} finally {
							if (isLoadMore)
								mPullToRefreshView.onFooterLoadFinish();
							else
								mPullToRefreshView.onHeaderRefreshFinish();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(ZixunZJFenleiDuoxuanActivity.this,
								"请求失败，请重试！");
						// Same indicator choice as on success, so a failed request does not leave
						// a spinner running.
						if (isLoadMore)
							mPullToRefreshView.onFooterLoadFinish();
						else
							mPullToRefreshView.onHeaderRefreshFinish();
					}
				});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// No rows until a reply has been parsed, so the list stays empty until getData
			// succeeds.
			if (mBodyData != null && mBodyData.getResult().size() > 0) {
				return mBodyData.getResult().size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			TextView tvTitle;
			ImageView item_moren_tv;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is offered for reuse; reused views get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						ZixunZJFenleiDuoxuanActivity.this).inflate(
						R.layout.item_zixunlingyuduoxuan_select, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.item_moren_tv=(ImageView) convertView.findViewById(R.id.item_moren_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle
					.setText(mBodyData.getResult().get(position).getName());
			// The tick icon is recomputed from mLingyu on every bind, so a reused row never shows
			// the previous row's state.
			holder.item_moren_tv.setBackgroundResource(mLingyu.contains(mBodyData.getResult().get(position).getName())
					? R.drawable.chekumorenstatus : R.drawable.chekuzcstatus);
			final ViewHolder f_holder = holder;
			// Each bind sets a fresh listener for this position; a tap toggles the name in mLingyu
			// and swaps the icon directly without redrawing the list.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(!mLingyu.contains(mBodyData.getResult().get(position).getName())){
					mLingyu.add(mBodyData.getResult().get(position).getName());
					f_holder.item_moren_tv.setBackgroundResource(R.drawable.chekumorenstatus);
					}else{
						mLingyu.remove(mBodyData.getResult().get(position).getName());
						f_holder.item_moren_tv.setBackgroundResource(R.drawable.chekuzcstatus);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.azh_queding:
			  // Joins the ticked names, each followed by a comma, then drops the last comma:
			  // ticking AB and then CD returns AB,CD under result with RESULT_OK.
			  StringBuffer sb=new StringBuffer();
			  for(int i=0;i<mLingyu.size();i++){
			    sb.append(mLingyu.get(i)).append(",");
			  }
			 // With nothing ticked the buffer is empty, so only a toast is shown and the screen
			 // stays open.
			 if(sb.toString().length()>2){
			  String result=sb.toString().substring(0, sb.toString().length()-1);
			  Intent it = new Intent();
			  it.putExtra("result", result);
			  setResult(RESULT_OK, it);
			  ActivityManager.getInstance().removeActivity(this);
			 }else{
				 DialogUtil.showToast(this, "您还未选择分类");
			 }
			break;
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// A pull-up raises the page and marks the reload as load-more before requesting again.
		page += 1;
		isLoadMore = true;
		getData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down resets the page and marks the reload as a header refresh.
		page = 1;
		isLoadMore = false;
		getData();
	}
}
