/*
 * Shows a paged list fetched by posting a query with the current filters to a servlet. The
 * response is decoded as GBK and parsed with Gson. Pulling down reloads page 1 and replaces the
 * list, pulling up requests the next page and appends it, and a result from the filter screen
 * resets to page 1 and reloads. The fields page, isLoadMore and mBodyDatas are shared between the
 * request callbacks and the adapter. isLoadMore must be set before each getData call, because the
 * callbacks read it to choose between appending and replacing and to decide which refresh
 * indicator to stop.
 */
package cn.zalterix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.GongshiShaixuanActivity;
import cn.zalterix.activity.NewGongshiActivity;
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

/*************************************************
 * {Project name} Car_MedicalRecord
 *
 * {Packagr name} cn.zalterix.fragment;
 * {File name}    FragmentGongshiChaxun.java
 * {Descriptions} 工时查询
 *
 *************************************************/

@SuppressLint("InflateParams")
public class FragmentGongshiChaxun extends Fragment implements OnHeaderRefreshListener, OnFooterLoadListener, OnClickListener {


	private TextView amc_pingjia_tv;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	private MyAdapter adapter;
	/**
	 * 1-based page number sent with each request. It is raised before a footer load and lowered
	 * again if that load fails, so the same page is requested next time.
	 */
	private int page = 1;
	/**
	 * True while a footer (append) load is in progress and false for a refresh or a filter reload.
	 */
	private boolean isLoadMore = false;
	/**
	 * Stays null until the first successful reply; the adapter reports zero rows while it or its
	 * result list is null.
	 */
	private GongshiBean mBodyDatas;
	private ImageButton back;
	private TextView nextstep;

	/**
	 * Filter values sent with every request. They start as an empty keyword, an empty area and
	 * type "0", and are replaced by the filter screen's result.
	 */
	private String mGuanjianzi = "";
	private String mQiyeAreaId = "";
	private String mQiyeType = "0";

	private void assignViews(View v) {
		back = (ImageButton) v.findViewById(R.id.back);
		nextstep = (TextView) v.findViewById(R.id.nextstep);
		amc_pingjia_tv = (TextView) v.findViewById(R.id.amc_pingjia_tv);
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) v.findViewById(R.id.lstv);

		back.setOnClickListener(this);
		nextstep.setOnClickListener(this);
		amc_pingjia_tv.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gongshi_chaxun, container, false);
		assignViews(view);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		// The first load runs with the defaults page 1 and isLoadMore false, so its reply replaces
		// the list.
		getData();
		return view;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(getActivity());
			break;
		case R.id.nextstep:{
			// open the filter screen with the current filter values
			Intent it = new Intent();
			it.putExtra("areaid", mQiyeAreaId);
			it.putExtra("type", mQiyeType);
			it.setClass(getActivity(), GongshiShaixuanActivity.class);
			// Request code 2016 is matched again in onActivityResult.
			startActivityForResult(it, 2016);
		}
		break;
		case R.id.amc_pingjia_tv:
			((NewGongshiActivity)getActivity()).clickHomeBtn();
			break;
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// For example, with page 3 loaded this asks for page 4; if that load fails, page goes back
		// to 3.
		page++;
		isLoadMore = true;
		getData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		isLoadMore = false;
		getData();
	}

	/**
	 * Sends the query asynchronously; the results arrive later in the handler callbacks below,
	 * which update mBodyDatas and the list.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryHoursInfo");
		params.put("token", MyApplication.getInstance(getActivity()).getToken());
		params.put("wxcname", mGuanjianzi);
		params.put("area", mQiyeAreaId);
		params.put("level", mQiyeType);
		params.put("city", SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "id"));
		params.put("page", page);
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				DialogUtil.dismissProgressDialog();
				try {
					try {
						// The reply bytes are read as GBK text before JSON parsing.
						String result = (new String(arg2, "GBK"));
						Log.e("result", result);
						if(!TextUtils.isEmpty(result)){
							Gson gson = new Gson();
							GongshiBean tempList = gson.fromJson(result, GongshiBean.class);
							// A code of 0 means success; any other code leaves the current rows in
							// place except on a refresh.
							if(tempList.getCode() == 0){
								if(isLoadMore){
									// Appends the new page to the rows kept from earlier loads
									// instead of replacing them.
									mBodyDatas.getResult().addAll(tempList.getResult());
								}else{
									mBodyDatas = tempList;
								}
								adapter.notifyDataSetChanged();
							}else{
								if(isLoadMore) page--;
								// On a refresh with a non-zero code, the old rows are cleared so
								// the list does not show results from the previous query.
								if(!isLoadMore && (mBodyDatas != null) && (mBodyDatas.getResult() != null)){
									mBodyDatas.getResult().clear();
									adapter.notifyDataSetChanged();
								}
								DialogUtil.showToast(getActivity(), tempList.getMsg() + "");
							}
						}else{
							DialogUtil.showToast(getActivity(), "暂无信息！");
						}
					} catch (Exception e){
						DialogUtil.showToast(getActivity(), "暂无信息！");
						e.printStackTrace();
					}
				} finally{
					if(isLoadMore){
						mPullToRefreshView.onFooterLoadFinish();
					}else{
						mPullToRefreshView.onHeaderRefreshFinish();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A network or HTTP failure rolls back the page only for footer loads, because a
				// refresh already targets page 1.
				if(isLoadMore){
					page--;
					mPullToRefreshView.onFooterLoadFinish();
				}else{
					mPullToRefreshView.onHeaderRefreshFinish();
				}
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(getActivity(), "暂无信息！");
			}
		});
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Results other than RESULT_OK are ignored; the inner check repeats the same test.
		if (resultCode == Activity.RESULT_OK) {  
			switch (requestCode) {  
			case 2016:  
				if (resultCode == Activity.RESULT_OK) { 
					Bundle bundle = mIntent.getExtras();  
					// Reads the keyword, area and type that the filter screen returned under these
					// keys.
					mGuanjianzi = bundle.getString("result");  
					mQiyeAreaId = bundle.getString("areaid");
					mQiyeType = bundle.getString("type");
					// A new filter always starts again from page 1 in replace mode.
					page = 1;
					isLoadMore = false;
					Log.e("123", mGuanjianzi+mQiyeAreaId);
					getData();
				}
				break;  
			default:  
				break;  
			}  
		} 
	}


	/**
	 * Adapter over mBodyDatas' result list; each row shows the name, a level label and the value
	 * from getGsdj.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mBodyDatas != null ? (mBodyDatas.getResult() != null ? mBodyDatas.getResult().size() : 0) : 0;
		}

		@Override
		public Object getItem(int position) {
			// Placeholders; getView reads rows directly from mBodyDatas by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Inflates a row only when there is no recycled view; the holder is stored in the
				// view's tag so lookups happen once per row view.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gongshi, null);
				holder = new ViewHolder();
				holder.item_qiyeming_tv = (TextView) convertView.findViewById(R.id.item_qiyeming_tv);
				holder.item_leixing_tv = (TextView) convertView.findViewById(R.id.item_leixing_tv);
				holder.item_danjia_tv = (TextView) convertView.findViewById(R.id.item_danjia_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_qiyeming_tv.setText(mBodyDatas.getResult().get(position).getWxcname() + "");
			String typetemp = mBodyDatas.getResult().get(position).getLevel();
			// Level "1", "2" and "3" map to three fixed labels; an empty level or any other value
			// gets the fallback label.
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

			holder.item_danjia_tv.setText(mBodyDatas.getResult().get(position).getGsdj() + "");

			return convertView;
		}
	}

	/**
	 * Caches the three text views of one row so they are not looked up again on reuse.
	 */
	class ViewHolder{
		TextView item_qiyeming_tv;
		TextView item_leixing_tv;
		TextView item_danjia_tv;
	}
}
