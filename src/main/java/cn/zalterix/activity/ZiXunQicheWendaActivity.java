/*
 * Shows a paged list of car questions and answers fetched from a servlet: pulling down replaces
 * the list with page 1, and pulling up appends the next page. The intent extras pick a search type
 * once in onCreate. "source" true gives type 1 and hides the tab bar. Otherwise the brand and
 * title extras are used: a missing brand, or one containing "全部", gives type 2; any other brand
 * gives type 3 and is shown on a tab. Each onResume, tab tap or refresh resets page and isLoadMore
 * and calls getData. getData parses the GBK JSON reply into mBodyDatas, which MyAdapter reads.
 * Tapping a row opens the detail screen with a bean built from that row.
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
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ZixunTiaoZhuanDetail;
import cn.zalterix.bean.ZixunTiwenSearchResultList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;
import cn.zalterix.view.PullToRefreshView.OnFooterLoadListener;
import cn.zalterix.view.PullToRefreshView.OnHeaderRefreshListener;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 汽车问答
 */
public class ZiXunQicheWendaActivity extends Activity implements
		OnHeaderRefreshListener, OnFooterLoadListener, OnClickListener {

	// xml控件数据初始化
	private ImageButton back;
	/**
	 * Tab bar holding the two search-type tabs; it is hidden in "my questions" mode and when no
	 * specific brand was passed in.
	 */
	private RelativeLayout titleSwitchBar;
	/**
	 * Tapping it switches to type 3; in brand mode onCreate replaces its text with the brand.
	 */
	private TextView amcPingjiaTv;// 投诉评价切换
	/**
	 * Tapping it switches to type 2.
	 */
	private TextView amcTousuTv;// 投诉评价切换
	/**
	 * Indicator image that animationBuleBotton slides under the tab just tapped.
	 */
	private ImageView imageView;
	private Button asmTiwenBt;
	/**
	 * X position of the tab the indicator last moved to, used as the start of the next slide; 0
	 * before any tab is tapped.
	 */
	private float lastX = 0;
	// 下拉刷新
	private PullToRefreshView mPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * 1-based page sent to the server. onFooterLoad increments it, refresh, tab taps and onResume
	 * reset it to 1, and a failed load-more decrements it again.
	 */
	private int page = 1;
	/**
	 * Read when the reply arrives, not when the request is sent. It chooses between appending and
	 * replacing, and which pull indicator to finish.
	 */
	private boolean isLoadMore = false;
	private MyAdapter adapter;
	/**
	 * Read from the "source" extra and passed on to the detail screen when a row is tapped.
	 */
	private boolean iswode = false;// 区分是否从我的提问跳转过来
	/**
	 * Sent as the brand request parameter; it stays "" in "my questions" mode.
	 */
	private String brand = "";
	/**
	 * Sent as the title filter; it stays "" in "my questions" mode.
	 */
	private String title = "";
	/**
	 * serachtype 表示搜索类型
	 */
	private int serachtype = 2;

	/**
	 * Must run after setContentView. The pull-to-refresh view is looked up separately in onCreate
	 * because it needs its own listeners.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		titleSwitchBar = (RelativeLayout) findViewById(R.id.title_switch_bar);
		amcPingjiaTv = (TextView) findViewById(R.id.amc_pingjia_tv);
		amcTousuTv = (TextView) findViewById(R.id.amc_tousu_tv);
		imageView = (ImageView) findViewById(R.id.message_title_src);
		mListView = (ListView) findViewById(R.id.lstv);
		asmTiwenBt = (Button) findViewById(R.id.asm_yijiantiwen_bt);
		back.setOnClickListener(this);
		amcPingjiaTv.setOnClickListener(this);
		amcTousuTv.setOnClickListener(this);
		asmTiwenBt.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zi_xun_qiche_wenda);
		ActivityManager.getInstance().addActivity(this);
		assignViews();

		// When true, brand and title keep their empty defaults, so the request filters only by
		// type 1.
		iswode = getIntent().getBooleanExtra("source", false);
		Log.e("123", "ZiXunQicheWendaActivity::" + iswode);
		if (iswode) {
			titleSwitchBar.setVisibility(View.GONE);
			serachtype = 1;
		} else {
			brand = getIntent().getStringExtra("brand");
			title = getIntent().getStringExtra("title");
			// A null or empty brand passes TextUtils.isEmpty and falls to type 2 with the tabs
			// hidden, as does any brand text containing "全部".
			if (TextUtils.isEmpty(brand) || brand.contains("全部")) {
				titleSwitchBar.setVisibility(View.GONE);
				serachtype = 2;
			} else {
				amcPingjiaTv.setText(brand);
				serachtype = 3;
			}
		}
		// 下拉刷新
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Both gestures end in getData: the header resets to page 1, and the footer moves to the
		// next page in append mode.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// mBodyDatas is still null here, so getCount returns 0 and the list stays empty until the
		// first successful reply.
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a detail or question screen reloads the list
		// from page 1 in replace mode.
		page = 1;
		isLoadMore = false;
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back goes through ActivityManager rather than finish, matching the addActivity call in
		// onCreate.
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.amc_pingjia_tv:
			// Switching tabs resets to page 1 in replace mode, so results of the new type are not
			// appended to the old ones.
			isLoadMore = false;
			page = 1;
			serachtype = 3;// 3、按评价
			getData();
			animationBuleBotton(v);
			break;
		case R.id.amc_tousu_tv:
			isLoadMore = false;
			page = 1;
			serachtype = 2; // 2、按投诉
			getData();
			animationBuleBotton(v);
			break;
		case R.id.asm_yijiantiwen_bt:// 一键提问
			// A logged-in user goes to the ask screen with jid 0. Otherwise the login screen
			// opens, and the list reloads in onResume on return.
			if (MyApplication.getInstance(this).isLogin()) {
				Intent intent = new Intent();
				intent.putExtra("jid", 0);
				ActivityManager.getInstance().startNextActivityWithParam(intent,
						this, ZixunTiwenActivity.class);
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class),
						1000);
			}
			break;
		}
	}

	/**
	 * 获取问答数据<br>
	 * serachtype 表示搜索类型
	 */
	private void getData() {
		Log.e("123", serachtype + "::::");
		// The search activity's history request uses this same fn, with type "0" and a fixed page
		// 1.
		RequestParams params = new RequestParams();
		params.put("fn", "queryFuzzyQue");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("title", title);
		params.put("type", serachtype);
		params.put("brand", brand);
		params.put("page", page);
		MyHttpUtil.getInstance()
				.getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletEr",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								// Shown for every request, including pull gestures; both onSuccess
								// and onFailure dismiss it.
								DialogUtil
										.showProgressDialog(
												ZiXunQicheWendaActivity.this,
												"请稍等...", true);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								DialogUtil.dismissProgressDialog();
								try {
									// The reply is decoded as GBK before Gson parses it; an empty
									// body only shows a failure toast.
									String result = new String(responseBody,
											"GBK");
									Log.e("result", result);
									if (TextUtils.isEmpty(result)) {
										DialogUtil
												.showToast(
														ZiXunQicheWendaActivity.this,
														"请求失败，请重试！");
									} else {
										Gson gson = new Gson();
										ZixunTiwenSearchResultList tempList = gson
												.fromJson(
														result,
														ZixunTiwenSearchResultList.class);
										// Code 0 means success. With isLoadMore true the new rows
										// are appended to the existing result list: 10 rows plus a
										// page-2 reply of 10 gives 20. Otherwise the whole object
										// is replaced.
										if (tempList.getCode() == 0) {
											if (ZiXunQicheWendaActivity.this.isLoadMore) {
												ZiXunQicheWendaActivity.this.mBodyDatas
														.getResult()
														.addAll(tempList
																.getResult());
											} else {
												ZiXunQicheWendaActivity.this.mBodyDatas = tempList;
											}
											ZiXunQicheWendaActivity.this.adapter
													.notifyDataSetChanged();
										} else {
											DialogUtil.showToast(
													ZiXunQicheWendaActivity.this,
													"" + tempList.getMsg());
										}
									}
								} catch (Exception e) {
									// Parse errors are only printed; the finally block still stops
									// the pull indicator.
									e.printStackTrace();
								} finally {
									// The indicator that matches isLoadMore is finished on every
									// path, so the pull view does not stay in its loading state
									// after an empty reply or a bad parse.
									if (ZiXunQicheWendaActivity.this.isLoadMore) {
										ZiXunQicheWendaActivity.this.mPullToRefreshView
												.onFooterLoadFinish();
									} else {
										ZiXunQicheWendaActivity.this.mPullToRefreshView
												.onHeaderRefreshFinish();
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Undoes the increment from onFooterLoad so the next pull-up asks
								// for the same page again: page 3 fails, page drops back to 2, and
								// the next pull requests 3 again.
								if (ZiXunQicheWendaActivity.this.isLoadMore) {
									ZiXunQicheWendaActivity.this.page--;
									ZiXunQicheWendaActivity.this.mPullToRefreshView
											.onFooterLoadFinish();
								} else {
									ZiXunQicheWendaActivity.this.mPullToRefreshView
											.onHeaderRefreshFinish();
								}
								DialogUtil.dismissProgressDialog();
								DialogUtil.showToast(
										ZiXunQicheWendaActivity.this, "请求失败，请重试！");
							}
						});
	}

	// 上拉加载的监听方法
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Incremented before the request; onFailure rolls it back if the request fails.
		page++;
		isLoadMore = true;
		getData();
	}

	// 下拉刷新的监听方法
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same reset as onResume and the tab taps.
		page = 1;
		isLoadMore = false;
		getData();
	}

	/**
	 * Slides the indicator along x from lastX to the tapped view's x over 100 ms, then stores that
	 * x so the next slide starts there. For example, a slide from 0 to 360 leaves lastX at 360,
	 * and tapping the first tab then slides 360 to 0. fillAfter keeps the image at the end offset.
	 */
	private void animationBuleBotton(View view) {
		AnimationSet mAnimationSet = new AnimationSet(true);
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(lastX,
				view.getX(), 0, 0);
		lastX = view.getX();
		mTranslateAnimation.setDuration(100);
		mAnimationSet.addAnimation(mTranslateAnimation);
		// 动画结束后图片停留在当前位置
		mAnimationSet.setFillAfter(true);
		imageView.startAnimation(mAnimationSet);
	}

	/**
	 * Latest merged reply, shared by getData and MyAdapter; null until the first successful reply.
	 */
	private ZixunTiwenSearchResultList mBodyDatas;

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while no reply has been parsed or its result list is null.
			return mBodyDatas != null && mBodyDatas.getResult() != null ? mBodyDatas
					.getResult().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null. Rows do not use getItem; each row's click is handled by its own
			// listener set in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the four text views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ZiXunQicheWendaActivity.this)
						.inflate(R.layout.item_zixun_qichewenda, null);
				holder.item_content_tv = (TextView) convertView
						.findViewById(R.id.item_content_tv);
				holder.item_chexinxi_tv = (TextView) convertView
						.findViewById(R.id.item_chexinxi_tv);
				holder.item_riqi_tv = (TextView) convertView
						.findViewById(R.id.item_riqi_tv);
				holder.item_jiejuestatus_tv = (TextView) convertView
						.findViewById(R.id.item_jiejuestatus_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_content_tv.setText(mBodyDatas.getResult()
					.get(position).getContent());
			holder.item_chexinxi_tv.setText(mBodyDatas.getResult()
					.get(position).getBrand());
			holder.item_riqi_tv.setText(mBodyDatas.getResult().get(position)
					.getDate());
			// The status is shown wrapped in square brackets.
			holder.item_jiejuestatus_tv.setText("["
					+ mBodyDatas.getResult().get(position).getStat() + "]");
			// Set on every bind, so a recycled row captures its current position, not the one it
			// was first inflated for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent();
					ZixunTiaoZhuanDetail bean = new ZixunTiaoZhuanDetail();
					bean.setQid(mBodyDatas.getResult().get(position).getQid());
					bean.setContent(mBodyDatas.getResult().get(position)
							.getContent());
					bean.setBrand(mBodyDatas.getResult().get(position)
							.getBrand());
					bean.setDate(mBodyDatas.getResult().get(position).getDate());
					// The entry's path is passed to the detail screen as the bean's photourl1.
					bean.setPhotourl1(mBodyDatas.getResult().get(position)
							.getPath());
					// Lets the detail screen know whether the list was opened from "my questions".
					it.putExtra("source", iswode);
					it.putExtra("data", bean);
					ActivityManager.getInstance().startNextActivityWithParam(it,
							ZiXunQicheWendaActivity.this,
							ZixunTiwenXiangqingActivity.class);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the four text views of a row so getView avoids repeated findViewById calls on recycled
	 * views.
	 */
	private class ViewHolder {
		private TextView item_content_tv;
		private TextView item_chexinxi_tv;
		private TextView item_riqi_tv;
		private TextView item_jiejuestatus_tv;
	}
}
