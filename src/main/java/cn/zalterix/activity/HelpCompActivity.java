/*
 * Shows a pull-to-refresh list of road-rescue records fetched page by page from a server, and lets
 * the user phone either a city-wide number or a per-row number. onCreate wires the views and loads
 * page 1. A header pull resets to page 1 and replaces the data, while a footer pull moves to the
 * next page and appends to it. The fields page, isLoadMore and mBodyDatas carry state between the
 * pull callbacks, the HTTP response handler and the adapter, which reads mBodyDatas directly. The
 * response handler also decides from the first record whether the city-wide call bar is shown.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.HelpCompBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.PullToRefreshView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 道路救援界面
 */
public class HelpCompActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener, View.OnClickListener{

	private ImageButton back;
	private TextView nextstep;
	private RelativeLayout quanshidianhua_rl;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Whole parsed response, null until the first response with code 0; the adapter and both call
	 * dialogs read its result list at the time they run.
	 */
	private HelpCompBean mBodyDatas;
	/**
	 * 1-based page number sent with each request; header refresh resets it to 1 and footer load
	 * increments it before requesting.
	 */
	private int page=1;
	/**
	 * Set by whichever pull started the request; the response uses it to choose between appending
	 * and replacing, and to pick which refresh indicator to stop.
	 */
	private boolean isLoadMore=false;

	/**
	 * Must run after setContentView, or findViewById finds nothing. nextstep gets no listener
	 * because it only holds the city-wide number that the call bar's click reads back.
	 */
	private void assignViews(){
		back = (ImageButton) findViewById(R.id.back);
		nextstep = (TextView) findViewById(R.id.nextstep);
		quanshidianhua_rl = (RelativeLayout) findViewById(R.id.quanshidianhua_rl);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.lstv);
		back.setOnClickListener(this);
		quanshidianhua_rl.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_comp);
		ActivityManager.getInstance().addActivity(this);
		assignViews();

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// Initial load runs with page 1 and isLoadMore false, so its response replaces the data
		// and finishes the header indicator.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				ActivityManager.getInstance().removeActivity(this);
				break;
			case R.id.quanshidianhua_rl:
				// The bar offers a call only when nextstep has text, which the response handler
				// sets only when the first record carries a non-blank number.
				if(!TextUtils.isEmpty(nextstep.getText().toString())){
					AlertDialog.Builder builder=new AlertDialog.Builder(HelpCompActivity.this);
					builder.setTitle("提示");
					builder.setMessage("是否拨打全市统一救援电话\n"+nextstep.getText().toString());
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent();
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which Android allows only with the CALL_PHONE permission.
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+nextstep.getText().toString()));
							startActivity(intent);
						}
					});
					builder.setNegativeButton("否", null);
					builder.show();
				}
				break;
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Advances before requesting: after the first load (page 1), a footer pull asks for page
		// 2.
		page++;
		isLoadMore=true;
		getData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page=1;
		isLoadMore=false;
		getData();
	}
	/**
	 * Posts the function name, session token, current GPS latitude and longitude, the saved city
	 * id and the page number as form parameters. The response is handled asynchronously and its
	 * callbacks update views and fields directly.
	 */
	private void getData(){
		RequestParams params = new RequestParams();
		params.put("fn", "queryRescueErecord");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("latitude", GPSUtil.getInstance().getLatLon().latitude);
		params.put("longitude", GPSUtil.getInstance().getLatLon().longitude);
		params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "id"));
		params.put("page", page);

		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Every request shows a progress dialog; both onSuccess and onFailure dismiss it.
				DialogUtil.showProgressDialog(HelpCompActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				DialogUtil.dismissProgressDialog();
				try {
					// The body is decoded as GBK before it is handed to Gson.
					String result = new String(arg2, "GBK");
					Log.e("result", result);
					if(TextUtils.isEmpty(result)){
						Toast.makeText(HelpCompActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
					}else{
						Gson gson = new Gson();
						HelpCompBean tempList = gson.fromJson(result, HelpCompBean.class);
						// Code 0 means success. On load-more the new rows are appended to the
						// existing list, so 10 rows from page 1 plus 5 from page 2 give 15 adapter
						// rows; otherwise the whole bean is replaced.
						if(tempList.getCode() == 0){
							if(isLoadMore){
								mBodyDatas.getResult().addAll(tempList.getResult());
							}else{
								mBodyDatas = tempList;
							}
							adapter.notifyDataSetChanged();
							// The city-wide number comes from the first record of the merged list;
							// if the list is empty or that number is blank after trimming, the
							// call bar is hidden.
							if(mBodyDatas != null && mBodyDatas.getResult() != null && mBodyDatas.getResult().size() > 0){
								if(TextUtils.isEmpty(mBodyDatas.getResult().get(0).getQsjyfwdh().trim())){
									quanshidianhua_rl.setVisibility(View.GONE);
								}else{
									nextstep.setText(mBodyDatas.getResult().get(0).getQsjyfwdh().trim());
									quanshidianhua_rl.setVisibility(View.VISIBLE);
								}
							}else{
								quanshidianhua_rl.setVisibility(View.GONE);
							}
						}else{
							// A non-zero code on a refresh clears the old rows so stale data is
							// not shown, while on load-more the rows already loaded are kept; the
							// server message is shown in both cases.
							if(!isLoadMore && mBodyDatas != null && mBodyDatas.getResult() != null){
								mBodyDatas.getResult().clear();
								adapter.notifyDataSetChanged();
							}
							DialogUtil.showToast(HelpCompActivity.this, "" + tempList.getMsg());
						}
					}
				} catch (Exception e) {
					// Any exception during decoding, parsing or binding ends in the same
					// no-information toast.
					Toast.makeText(HelpCompActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}finally {
					// Runs even after an exception, so the pull indicator that started this
					// request always stops.
					if(isLoadMore){
						mPullToRefreshView.onFooterLoadFinish();
					}else{
						mPullToRefreshView.onHeaderRefreshFinish();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On failure the indicator is stopped the same way, chosen by isLoadMore.
				if(isLoadMore){
					mPullToRefreshView.onFooterLoadFinish();
				}else{
					mPullToRefreshView.onHeaderRefreshFinish();
				}
				DialogUtil.dismissProgressDialog();
				Toast.makeText(HelpCompActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Binds rows straight from mBodyDatas at call time. getItem and getItemId return placeholders,
	 * so only getCount and getView drive the list.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports 0 rows while no data has loaded or the result list is null.
			return mBodyDatas != null && mBodyDatas.getResult() != null ? mBodyDatas.getResult().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its TextViews only when no recycled view is supplied;
			// recycled rows reuse the holder stored in their tag.
			if(convertView == null){
				convertView = LayoutInflater.from(HelpCompActivity.this).inflate(R.layout.item_daolujiuyuan,null);
				holder = new ViewHolder();
				holder.item_qiyeming_tv = (TextView)convertView.findViewById(R.id.item_qiyeming_tv);
				holder.item_dizhi_tv = (TextView)convertView.findViewById(R.id.item_dizhi_tv);
				holder.item_dianhua_tv = (TextView)convertView.findViewById(R.id.item_dianhua_tv);
				holder.item_shuliang_tv = (TextView)convertView.findViewById(R.id.item_shuliang_tv);
				holder.item_juli_tv = (TextView)convertView.findViewById(R.id.item_juli_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.item_qiyeming_tv.setText(mBodyDatas.getResult().get(position).getTitle());
			holder.item_dizhi_tv.setText("地址："+mBodyDatas.getResult().get(position).getAddress());
			// A missing or empty service number shows as empty text; otherwise it is trimmed.
			holder.item_dianhua_tv.setText(TextUtils.isEmpty(mBodyDatas.getResult().get(position).getSjfwrx()) ? "" : mBodyDatas.getResult().get(position).getSjfwrx().trim());
			holder.item_shuliang_tv.setText(mBodyDatas.getResult().get(position).getJycls());
			holder.item_juli_tv.setText(mBodyDatas.getResult().get(position).getDistance());
			// The listener is set or cleared on every bind because recycled rows keep the old one.
			// Without clearing it, a row with no number would dial the previous row's number.
			if(!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getSjfwrx())){
				holder.item_dianhua_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder=new AlertDialog.Builder(HelpCompActivity.this);
						builder.setTitle("提示");
						// position is final so the click and dialog callbacks can read the same
						// record from the list when they run.
						builder.setMessage("是否拨打客服电话\n"+mBodyDatas.getResult().get(position).getSjfwrx());
						builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"+mBodyDatas.getResult().get(position).getSjfwrx().trim()));
								startActivity(intent);
							}
						});
						builder.setNegativeButton("否", null);
						builder.show();
					}
				});
			}else{
				holder.item_dianhua_tv.setOnClickListener(null);
			}

			return convertView;
		}
		
	}
	/**
	 * Caches the five text views of one row layout so getView avoids repeated findViewById calls.
	 */
	class ViewHolder{
		TextView item_qiyeming_tv;
		TextView item_dizhi_tv;
		TextView item_dianhua_tv;
		TextView item_shuliang_tv;
		TextView item_juli_tv;
	}
}
