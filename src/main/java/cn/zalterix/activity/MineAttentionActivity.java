/*
 * Shows two lists of the user's collected items in one ListView, fetched with the same
 * "querycollects" request using type 1 or type 2, and switched by two title tabs. The ispingjia
 * flag picks the active list, and page and tousupage keep a separate page counter for each. Tab
 * clicks, onResume and header refreshes reload the active list from page 1, while footer loads ask
 * for the next page. isLoadMore tells each response handler whether to append to the held data or
 * replace it. A sliding indicator image moves under the chosen tab.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.adapter.MyAttentionJishiAdapter;
import cn.zalterix.adapter.MyAttentionMerchantsAdapter;
import cn.zalterix.bean.MerchantListBean;
import cn.zalterix.bean.ZixunZhuanjiaList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class MineAttentionActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {
	private ImageButton back;
	private RelativeLayout titleSwitchBar;
	private TextView amcPingjiaTv;
	private TextView amcTousuTv;
	private ImageView imageView;
	/**
	 * X position the tab indicator was last moved to. It is the start point of the next slide.
	 */
	private float lastX = 0;
	// 显示刷新view
	private PullToRefreshView mPullToRefreshView = null;
	// 显示内容listview
	private ListView mListView = null;
	private MerchantListBean mListData;
	private MyAttentionMerchantsAdapter merchantAdapter;
	/**
	 * Page number for the type 1 list. tousupage is the matching counter for the type 2 list; the
	 * two advance independently.
	 */
	private int page = 1;
	private int tousupage = 1;
	/**
	 * True while the type 1 list is shown. It selects the request and the counter used by the
	 * refresh and load callbacks.
	 */
	private boolean ispingjia = true;
	/**
	 * Set just before a footer load so that the response appends to the current data instead of
	 * replacing it.
	 */
	private boolean isLoadMore = false;
	private MyAttentionJishiAdapter jishiAdapter;
	private ZixunZhuanjiaList mBodyDatas;

	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		titleSwitchBar = (RelativeLayout) findViewById(R.id.title_switch_bar);
		amcPingjiaTv = (TextView) findViewById(R.id.amc_pingjia_tv);
		amcTousuTv = (TextView) findViewById(R.id.amc_tousu_tv);
		imageView = (ImageView) findViewById(R.id.message_title_src);
		mListView = (ListView) findViewById(R.id.lstv);
		back.setOnClickListener(this);
		amcPingjiaTv.setOnClickListener(this);
		amcTousuTv.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_attention);
		// Registered with ActivityManager so that the back button can remove this screen through
		// the same manager.
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		
		// 改变刷新view的样式
		mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		// Both adapters are built while their data fields are still null. Data reaches them later
		// through notifyDataSetChanged(...) in the response handlers.
		merchantAdapter = new MyAttentionMerchantsAdapter(this, mListData);
		jishiAdapter = new MyAttentionJishiAdapter(this, mBodyDatas);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, the active tab reloads from page 1. Coming back to the
		// screen therefore shows fresh data.
		if (ispingjia) {
			ispingjia = true;
			isLoadMore = false;
			page = 1;
			tousupage = 1;
			getMerchants();
			mListView.setAdapter(merchantAdapter);
			animationBuleBotton(amcPingjiaTv);
		} else {
			page = 1;
			tousupage = 1;
			ispingjia = false;
			isLoadMore = false;
			getDatas();
			mListView.setAdapter(jishiAdapter);
			animationBuleBotton(amcTousuTv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.amc_pingjia_tv:
				ispingjia = true;
				isLoadMore = false;
				page = 1;
				tousupage = 1;
				getMerchants();
				mListView.setAdapter(merchantAdapter);
				animationBuleBotton(v);
			break;
		case R.id.amc_tousu_tv:

				page = 1;
				tousupage = 1;
				ispingjia = false;
				isLoadMore = false;
				getDatas();
				mListView.setAdapter(jishiAdapter);
				animationBuleBotton(v);
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		if (ispingjia) {
			// The counter moves forward before the request, so the request asks for the next page.
			// The handler steps it back if that page fails or returns a non-zero code.
			page++;
			isLoadMore = true;
			getMerchants();
		} else {
			tousupage++;
			isLoadMore = true;
			getDatas();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (ispingjia) {
			page = 1;
			isLoadMore = false;
			getMerchants();
		} else {
			tousupage = 1;
			isLoadMore = false;
			getDatas();
		}
	}

	/**
	 * 请求网络获取商户列表数据
	 */
	private void getMerchants() {

		RequestParams params = new RequestParams();
		// The two list requests differ only in the page counter and the type value; every other
		// parameter is the same.
		params.put("fn", "querycollects");
		params.put("token", MyApplication.getInstance(MineAttentionActivity.this).getToken());
		params.put("latitude", GPSUtil.getInstance().getLatLon().latitude);
		params.put("longitude", GPSUtil.getInstance().getLatLon().longitude);
		params.put("page", page);
		params.put("type", 1);

		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(MineAttentionActivity.this, "请稍等...", true);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				DialogUtil.dismissProgressDialog();

				try {
					// The response body is decoded as GBK before it is logged and parsed.
					String result = new String(responseBody, "GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						DialogUtil.showToast(MineAttentionActivity.this, "暂无数据！");
					} else {
						Gson gson = new Gson();
						MerchantListBean temp = gson.fromJson(result, MerchantListBean.class);
						// A code of 0 counts as success. On a footer load the new results are
						// appended to the list already held; otherwise the parsed object replaces
						// it.
						if (temp.getCode() == 0) {
							if (isLoadMore) {
								mPullToRefreshView.onFooterLoadFinish();
								mListData.getResult().addAll(temp.getResult());
							} else {
								mPullToRefreshView.onHeaderRefreshFinish();
								mListData = temp;
							}
							merchantAdapter.notifyDataSetChanged(mListData);
						} else {
							// On a refresh with a non-zero code, the list already shown is cleared
							// so that stale rows do not remain. On a footer load the rows are kept
							// and page is rolled back instead.
							if (!isLoadMore) {
								if (mListData != null) {
									if (mListData.getResult() != null) {
										mListData.getResult().clear();
										merchantAdapter.notifyDataSetChanged(mListData);
									}
								}
							} else {
								// For example, if page was 2 and 3 was requested, it returns to 2,
								// so the next pull asks for 3 again.
								page--;
							}
							DialogUtil.showToast(MineAttentionActivity.this, "" + temp.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(MineAttentionActivity.this, "暂无数据！");
				} finally {
					// 判断是否刷新完毕
					if (isLoadMore) {
						mPullToRefreshView.onFooterLoadFinish();
					} else {
						mPullToRefreshView.onHeaderRefreshFinish();
					}
					// Resetting the flag here makes a later header refresh replace the data rather
					// than append to it.
					isLoadMore = false;
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isLoadMore) {
					// A failed footer load rolls the counter back, so the same page is requested
					// again on the next pull.
					page--;
					mPullToRefreshView.onFooterLoadFinish();
				} else {
					mPullToRefreshView.onHeaderRefreshFinish();
				}
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(MineAttentionActivity.this, "获取数据失败，请重试！");
			}
		});

	}

	/**
	 * 请求网络获取关注的技师列表数据
	 */
	private void getDatas() {

		RequestParams params = new RequestParams();
		params.put("fn", "querycollects");
		params.put("token", MyApplication.getInstance(MineAttentionActivity.this).getToken());
		params.put("latitude", GPSUtil.getInstance().getLatLon().latitude);
		params.put("longitude", GPSUtil.getInstance().getLatLon().longitude);
		params.put("page", tousupage);
		params.put("type", 2);

		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(MineAttentionActivity.this, "请稍等...", true);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				DialogUtil.dismissProgressDialog();

				try {
					String result = new String(responseBody, "GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(MineAttentionActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						ZixunZhuanjiaList tempList = gson.fromJson(result, ZixunZhuanjiaList.class);
						// Mirrors the type 1 handler. Code 0 appends or replaces depending on
						// isLoadMore, and any other code clears the list on a refresh or rolls
						// tousupage back on a footer load.
						if (tempList.getCode() == 0) {
							if (isLoadMore) {
								mBodyDatas.getResult().addAll(tempList.getResult());
							} else {
								mBodyDatas = tempList;
							}
							jishiAdapter.notifyDataSetChanged(mBodyDatas);
						} else {
							if (!isLoadMore) {
								if (mBodyDatas != null) {
									if (mBodyDatas.getResult() != null) {
										mBodyDatas.getResult().clear();
										jishiAdapter.notifyDataSetChanged(mBodyDatas);
									}
								}
							} else {
								tousupage--;
							}
							DialogUtil.showToast(MineAttentionActivity.this, "" + tempList.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 判断是否刷新完毕
					if (isLoadMore) {
						mPullToRefreshView.onFooterLoadFinish();
					} else {
						mPullToRefreshView.onHeaderRefreshFinish();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isLoadMore) {
					tousupage--;
					mPullToRefreshView.onFooterLoadFinish();
				} else {
					mPullToRefreshView.onHeaderRefreshFinish();
				}
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(MineAttentionActivity.this, "暂无数据！");
			}
		});

	}

	private void animationBuleBotton(View v) {
		AnimationSet as = new AnimationSet(true);
		// The indicator slides horizontally from lastX to the tapped view's x in 100 ms, and
		// setFillAfter keeps it at the end point. For example, with lastX at 0 and the tab at
		// x=200, it moves from 0 to 200, and lastX becomes 200 for the next slide.
		Animation tran = new TranslateAnimation(lastX, v.getX(), 0, 0);
		lastX = v.getX();
		tran.setDuration(100);
		as.addAnimation(tran);
		as.setFillAfter(true);
		imageView.startAnimation(as);
	}
}
