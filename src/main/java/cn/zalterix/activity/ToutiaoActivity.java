/*
 * Shows a paged list of headline items fetched by posting a queryHeadline request with the stored
 * token and the current page number. Pulling down reloads from page 1, and pulling up fetches the
 * next page. The pull callbacks only set page and isLoadMore before calling getData. The response
 * handler then reads isLoadMore to decide whether to append to or replace mBodyDatas, so both
 * fields must be set before each request. MyAdapter reads mBodyDatas directly on every bind, which
 * is why the handler calls notifyDataSetChanged after changing it, and tapping a row opens
 * ShowWebActivity with that item's url.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ToutiaoBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ToutiaoActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	private ImageButton back;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	/**
	 * Sent with every request; starts at 1, is reset to 1 by a pull-down and is incremented by a
	 * pull-up.
	 */
	private int page = 1;// 上拉加载更多
	/**
	 * True while the pending request is a pull-up; the response handler uses it both to choose
	 * append versus replace and to choose which pull indicator to close.
	 */
	private boolean isLoadMore = false;
	private MyAdapter adapter;
	/**
	 * Null until the first successful response. It is replaced on a page-1 response and appended
	 * to on later pages.
	 */
	private ToutiaoBean mBodyDatas;// lsitview的数据源

	/**
	 * Must run after setContentView, because each lookup resolves ids in the inflated layout.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.lstv);
		back.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_toutiao);

		ActivityManager.getInstance().addActivity(this);
		assignViews();

		// 上拉/下拉刷新
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// The first load uses the field defaults, page 1 and isLoadMore false, so its response
		// replaces mBodyDatas rather than appending.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is routed here; any other id falls through to default and does
		// nothing.
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;

		default:
			break;
		}
	}

	// 上拉加载
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Page is bumped before the request, e.g. from 1 to 2, so getData asks for the following
		// page.
		page++;
		isLoadMore = true;
		getData();
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		isLoadMore = false;
		getData();
	}

	/**
	 * The post is asynchronous, so this returns before any data arrives, and the anonymous handler
	 * applies the result later using whatever page and isLoadMore held when the call was made.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryHeadline");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("page", page);
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(ToutiaoActivity.this, "请稍等...", true);
					}

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						DialogUtil.dismissProgressDialog();
						try {
							// The body is decoded as GBK before Gson parses it; an empty body only
							// shows a toast and leaves the list unchanged.
							String result = new String(bytes, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(ToutiaoActivity.this, "暂无信息！",
										Toast.LENGTH_SHORT).show();
							} else {
								Gson gson = new Gson();
								ToutiaoBean tempList = gson.fromJson(result,
										ToutiaoBean.class);
								// A code of 0 is the only result that changes the list; any other
								// code shows the server's msg. For example, with page 2 and
								// isLoadMore true, the page-2 results are added after the page-1
								// rows already shown.
								if (tempList.getCode() == 0) {
									if (isLoadMore) {// 加载更多
										mBodyDatas.getResult().addAll(
												tempList.getResult());
									} else {// 下拉刷新
										mBodyDatas = tempList;
									}
									adapter.notifyDataSetChanged();
								} else {
									DialogUtil.showToast(ToutiaoActivity.this, ""+ tempList.getMsg());
								}
							}
						} catch (Exception e) {
							// Any decoding or parsing exception lands here and shows the same
							// toast as an empty body.
							Toast.makeText(ToutiaoActivity.this, "暂无信息！",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							// Runs on every success path, including parse errors, so the header or
							// footer indicator that started this request is closed.
							if (isLoadMore) {
								mPullToRefreshView.onFooterLoadFinish();
							} else {
								mPullToRefreshView.onHeaderRefreshFinish();
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,
							Throwable throwable) {
						// The failure path closes the same indicator the success path would, then
						// dismisses the progress dialog.
						if (isLoadMore) {
							mPullToRefreshView.onFooterLoadFinish();
						} else {
							mPullToRefreshView.onHeaderRefreshFinish();
						}
						DialogUtil.dismissProgressDialog();
						Toast.makeText(ToutiaoActivity.this, "暂无信息！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Caches the three child views of one row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		NetworkImageView item_head_cv;
		TextView item_neirong_tv;
		TextView item_data_tv;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while mBodyDatas or its result list is null, so the list stays empty
			// before the first successful response.
			return mBodyDatas != null && mBodyDatas.getResult() != null ? mBodyDatas
					.getResult().size() : 0;
		}

		@Override
		public Object getItem(int i) {
			// Rows are not looked up through getItem or getItemId; getView indexes mBodyDatas
			// directly.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(ToutiaoActivity.this).inflate(
						R.layout.item_toutiao, null);
				holder = new ViewHolder();
				holder.item_head_cv = (NetworkImageView) view
						.findViewById(R.id.item_head_cv);
				holder.item_neirong_tv = (TextView) view
						.findViewById(R.id.item_neirong_tv);
				holder.item_data_tv = (TextView) view
						.findViewById(R.id.item_data_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The image is hidden first and shown again only when the item's image string is
			// non-empty and contains "http". Otherwise an empty url is set, so a recycled row
			// stops showing the picture of its previous position.
			holder.item_head_cv.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position)
					.getImage())
					&& mBodyDatas.getResult().get(position).getImage()
							.contains("http")) {
				holder.item_head_cv.setVisibility(View.VISIBLE);
				holder.item_head_cv.setImageUrl(
						mBodyDatas.getResult().get(position).getImage(),
						BitmapCache.getImageloader(ToutiaoActivity.this));
			} else {
				holder.item_head_cv.setVisibility(View.GONE);
				holder.item_head_cv.setImageUrl("",
						BitmapCache.getImageloader(ToutiaoActivity.this));
			}

			holder.item_neirong_tv.setText(mBodyDatas.getResult().get(position)
					.getTitle());
			holder.item_data_tv.setText(mBodyDatas.getResult().get(position)
					.getDate());

			// A new listener is attached on every bind, so the captured position matches the row
			// currently displayed.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					it.putExtra(
							"url",
							mBodyDatas.getResult().get(position).getUrl());
					ActivityManager.getInstance()
							.startNextActivityWithParam(it,
									ToutiaoActivity.this, ShowWebActivity.class);
				}
			});
			return view;
		}
	}

}
