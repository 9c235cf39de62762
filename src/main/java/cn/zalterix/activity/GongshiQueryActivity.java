/*
 * Shows a paged list of work-hour records fetched from the server, filtered by keyword, area id,
 * type and the city id stored in SharedPreUtil. Pulling the header reloads page 1 and replaces the
 * list. Pulling the footer requests the next page and appends it. The filter screen is opened with
 * request code 2016, and its result replaces the filters and reloads from page 1. page, isLoadMore
 * and mBodyDatas are shared by the pull callbacks, the request callbacks and the adapter. The
 * adapter draws rows straight from mBodyDatas and turns each level code into a label.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.GongshiBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.PullToRefreshView;
import cn.zalterix.view.PullToRefreshView.OnFooterLoadListener;
import cn.zalterix.view.PullToRefreshView.OnHeaderRefreshListener;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 工时查询
 *
 */
public class GongshiQueryActivity extends Activity implements OnHeaderRefreshListener, OnFooterLoadListener,OnClickListener{

	private ImageButton back;
	private TextView nextstep;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * The last response in use. A refresh replaces it, a load-more grows its result list, and the
	 * adapter reads it directly.
	 */
	private GongshiBean mBodyDatas;
	/**
	 * One-based page number sent with every request.
	 */
	private int page=1;
	/**
	 * Tells the response callbacks whether to append or replace, and which pull indicator to
	 * finish.
	 */
	private boolean isLoadMore = false;
	/**
	 * Filters sent as wxcname, area and level. They start as an empty keyword, an empty area and
	 * type "0", and only the filter screen's result changes them.
	 */
	private String mGuanjianzi="",mQiyeAreaId="",mQiyeType="0";
	
	private void assignViews(){
	       back = (ImageButton)findViewById(R.id.back);
	       nextstep= (TextView)findViewById(R.id.nextstep);
	       
	       mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
	       mListView = (ListView) findViewById(R.id.lstv);
	       
	      back.setOnClickListener(this);
	      nextstep.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gongshi_query);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		adapter=new MyAdapter();
		mListView.setAdapter(adapter);
		
		// The first load is page 1 with the default filters.
		getData();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
			case R.id.nextstep:
				// Passes the current area and type to the filter screen. Its answer comes back in
				// onActivityResult under request code 2016.
				Intent it=new Intent();
		        it.putExtra("areaid", mQiyeAreaId);
		        it.putExtra("type", mQiyeType);
		        it.setClass(this, GongshiShaixuanActivity.class);
		        startActivityForResult(it,2016);
				break;
		}
	}
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// For example, after page 1 is shown a footer pull requests page 2, and its rows are added
		// after page 1's.
		page = page + 1;
		isLoadMore=true;
		getData();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull starts over at page 1 and replaces whatever is shown.
		page=1;
		isLoadMore=false;
		getData();
	}
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryHoursInfo");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("wxcname", mGuanjianzi);//关键词
		params.put("area", mQiyeAreaId);//企业区域编号
		params.put("level", mQiyeType);//企业类型
		// The city id is read from the stored CITYINFO entry under the key "id".
		params.put("city", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "id"));
		params.put("page", page);
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(GongshiQueryActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				DialogUtil.dismissProgressDialog();
				try {
					String result = new String(bytes, "GBK"); // 转码
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(GongshiQueryActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						GongshiBean tempList = gson.fromJson(result, GongshiBean.class);
						if (tempList.getCode() == 0) {// 请求成功
							// On load-more the new rows go after the shown ones. Otherwise the
							// whole bean is swapped in, dropping the old list.
							if (isLoadMore) {
								mBodyDatas.getResult().addAll(tempList.getResult());
							} else {
								mBodyDatas = tempList;
							}
							adapter.notifyDataSetChanged();
						} else {
							// A non-zero code during load-more keeps the rows already shown. In
							// both cases the server's msg is toasted.
							if (!isLoadMore) { // 不是加载更多的情况下清空数据
								if (mBodyDatas != null && mBodyDatas.getResult() != null) {
									mBodyDatas.getResult().clear();
									adapter.notifyDataSetChanged();
								}
							}
							DialogUtil.showToast(GongshiQueryActivity.this, "" + tempList.getMsg());
						}
					}
				} catch (Exception e) {
					Toast.makeText(GongshiQueryActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					if (isLoadMore) {
						mPullToRefreshView.onFooterLoadFinish();
					} else {
						mPullToRefreshView.onHeaderRefreshFinish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// The failure path also ends the matching pull animation before dismissing the
				// dialog.
				if (isLoadMore) {
					mPullToRefreshView.onFooterLoadFinish();
				} else {
					mPullToRefreshView.onHeaderRefreshFinish();
				}
				DialogUtil.dismissProgressDialog();
				Toast.makeText(GongshiQueryActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Only an OK result changes anything. Cancelling the filter screen keeps the previous
		// filters and list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2016:// 筛选
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = mIntent.getExtras();
					// The keyword comes back under "result". Together with area and type it
					// replaces the filters, and the list reloads from page 1.
					mGuanjianzi = bundle.getString("result");
					mQiyeAreaId = bundle.getString("areaid");
					mQiyeType = bundle.getString("type");
					page = 1;
					isLoadMore = false;
					getData();
				}
				break;
			}
		}
	}
	/**
	 * Holds one row's three TextViews, kept as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView item_qiyeming_tv,item_leixing_tv,item_danjia_tv;
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 until a response has been stored, so the list shows no rows instead of
			// reading a missing list.
			return (mBodyDatas != null && mBodyDatas.getResult() != null) ? mBodyDatas.getResult().size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches views only for a new row. A recycled row reuses its holder and
			// only gets new text.
			if(convertView==null){
				convertView=LayoutInflater.from(GongshiQueryActivity.this).inflate(R.layout.item_gongshi, null);
				holder=new ViewHolder();
				holder.item_qiyeming_tv=(TextView) convertView.findViewById(R.id.item_qiyeming_tv);
				holder.item_leixing_tv=(TextView) convertView.findViewById(R.id.item_leixing_tv);
				holder.item_danjia_tv=(TextView) convertView.findViewById(R.id.item_danjia_tv);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The "" + prefix makes a string of any value, so a null name shows as the text null.
			holder.item_qiyeming_tv.setText(""+mBodyDatas.getResult().get(position).getWxcname());
			String typetemp=mBodyDatas.getResult().get(position).getLevel();
			// Level "1", "2" and "3" map to 一类, 二类 and 三类. Any other value, such as "4", and an
			// empty or null level show 其他.
			if(!TextUtils.isEmpty(typetemp)){
			if(typetemp.equals("1")){
				holder.item_leixing_tv.setText("一类");	
			}else if(typetemp.equals("2")){
				holder.item_leixing_tv.setText("二类");	
			}else if(typetemp.equals("3")){
				holder.item_leixing_tv.setText("三类");	
			}else{
				holder.item_leixing_tv.setText("其他");	
			}
			}else{
			holder.item_leixing_tv.setText("其他");	
			}
			holder.item_danjia_tv.setText(""+mBodyDatas.getResult().get(position).getGsdj());
			return convertView;
		}}
	
}
