/*
 * Shows a paged list of repair merchants that the user can filter, and lets them refresh the list,
 * load more pages and open a merchant's detail screen. getMerchants posts the current filter
 * fields, the page number and the GPS position to the server, parses the GBK-encoded JSON reply
 * into mListData, and MyAdapter draws from that data. Two drop-down menus set the type and sort
 * fields and refetch at once. A third control opens a popup that loads areas through getArea and
 * sets level, rating, area and brand, and its submit button refetches. onResume resets the popup
 * filters and reloads unless isQichepinpai is set; opening the brand picker or a detail screen
 * sets it, and only onDestroy clears it.
 */
package cn.zalterix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.CarBrandActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MapActivity;
import cn.zalterix.activity.SearchMaintenceActivity;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.bean.AreaBean;
import cn.zalterix.bean.MerchantListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CustomListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * 维修
 */
public class FragmentMaintenance extends Fragment implements View.OnClickListener {

	private TextView fm_type_tv;
	private TextView fm_intelligent_tv;
	private TextView fm_selection_tv;
	private ImageView fm_arraw01_iv;
	private ImageView fm_arraw02_iv;
	private ImageView fm_arraw03_iv;
	private TextView mSearchEditText;
	private MyAdapter adapter;
	private CustomListView mListView;
	private TextView maintenanceMapTv;
	private RelativeLayout fmAreaRl;
	private RelativeLayout fmGradeRl;
	private RelativeLayout fmDistanceRl;

	/**
	 * Page number sent to the server, starting at 1; refresh and filter changes set it back to 1,
	 * load-more raises it before the request, and a failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Tells the response handler whether to append the reply to mListData or replace mListData
	 * with it; every response and failure sets it back to false.
	 */
	private boolean isLoadMore = false;
	/**
	 * When true, onResume keeps the current filters and list instead of resetting and reloading;
	 * once set, it stays true until onDestroy.
	 */
	private boolean isQichepinpai = false;
	/**
	 * Server type code; menu positions do not map one-to-one, since position 1 sends "3", position
	 * 2 sends "1" and position 3 sends "2".
	 */
	private String mQiyeType = "0";
	/**
	 * Sort menu position as a string, sent unchanged.
	 */
	private String mQiyeSmartType = "1";;
	/**
	 * Brand code from CarBrandActivity, kept as a string; empty means no brand filter. mQiyePinpai
	 * holds the brand text shown in the popup.
	 */
	private String mQiyeBrand = "";
	private String mQiyePinpai = "";
	/**
	 * Index 0..3 of the selected level button as a string; initPopuptWindow parses it back into an
	 * array index, so it must stay in that range. mQiyeRatingLevel follows the same rule for the
	 * rating buttons.
	 */
	private String mQiyeLevel = "0";
	private String mQiyeRatingLevel = "0";
	/**
	 * Overwritten from SharedPreUtil on every onResume.
	 */
	private String mQiyeCityId = "320100";
	/**
	 * "0" and the default name are the no-area state used by onResume, reset and onDestroy.
	 */
	private String mQiyeAreaId = "0";
	private String mQiyeAreaName = "全市";

	private boolean istypeclick = false;
	private boolean isintelligentclick = false;
	/**
	 * Four buttons each, filled in initPopuptWindow; each button's tag holds its index into the
	 * array.
	 */
	private Button mZiZhiBtns[] = new Button[4];
	private Button mXinyuBtns[] = new Button[4];
	private TextView mCarSelectTV;
	private TextView fm_diquming_tv;
	private TextView fm_weixiuzizhi_tv;
	private TextView fm_qichepinpai_tv;
	private TextView fm_xinyudengji_tv;
	// 每个button的指向，哪个button被选中了
	private int zizhiselected = 0;
	private int xinyuselected = 0;
	/**
	 * Null until the first successful reply; MyAdapter and load-more appends read it.
	 */
	private MerchantListBean mListData;
	/**
	 * Non-null only while the filter popup is open; getPopupWindow uses this to toggle the popup.
	 */
	private PopupWindow popupWindow;
	private GridView cityGrid;
	private AreaAdapter areaAdapter;
	/**
	 * Area list from getArea, read by AreaAdapter and by the grid click handler.
	 */
	private AreaBean mAreadata;
	private List<String> cityList;

	// 下拉菜单初始化
	private String[] mTiaojianQiyeType = { "全部", "快修连锁", "综合维修厂", "4S店" };
	/**
	 * The position in this array becomes mQiyeSmartType directly, so the order here fixes which
	 * sort code each label sends.
	 */
	private String[] mTiaojianZhinengSort = { "智能排序", "距离由近到远", "评价由高到低",
			"评价由低到高", "维修量由高到低", "维修量由低到高" };

	/**
	 * Closes the drop-down, turns the chosen position into a server type code, shows the label and
	 * fetches; onClick has already set page to 1.
	 */
	AdapterView.OnItemClickListener sortListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogUtil.dismissPop();
			// Example: choosing position 3 sets the type to "2" and shows the fourth label.
			switch (position) {
			case 0:
				mQiyeType = "0";
				break;
			case 1:
				mQiyeType = "3";
				break;
			case 2:
				mQiyeType = "1";
				break;
			case 3:
				mQiyeType = "2";
				break;
			}

			fm_type_tv.setText(mTiaojianQiyeType[position]);
			getMerchants();
		}
	};

	/**
	 * Sort menu handler: unlike the type menu, the position is sent as the code, so position 2
	 * sends "2".
	 */
	AdapterView.OnItemClickListener sortListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogUtil.dismissPop();
			mQiyeSmartType = String.valueOf(position);
			fm_intelligent_tv.setText(mTiaojianZhinengSort[position]);
			getMerchants();
		}
	};

	/**
	 * Highlights the tapped level button and stores its index. If the tapped button differs from
	 * the current one, it clears the old highlight and updates the summary label. It does not
	 * fetch; the popup's submit does that.
	 */
	OnClickListener zizhiClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in initPopuptWindow, so toString and parseInt give back
			// the array index.
			int index = Integer.parseInt(v.getTag().toString());
			mZiZhiBtns[index].setBackgroundColor(Color.rgb(235, 163, 51));
			mZiZhiBtns[index].setTextColor(Color.WHITE);

			mQiyeLevel = String.valueOf(index);

			// Tapping the button that is already selected only highlights it again, so the label
			// is left as it is.
			if (index != zizhiselected) {
				mZiZhiBtns[zizhiselected].setBackgroundColor(Color.WHITE);
				mZiZhiBtns[zizhiselected].setTextColor(Color.rgb(121, 121, 121));
				zizhiselected = index;
				fm_weixiuzizhi_tv
						.setText(mZiZhiBtns[Integer.parseInt(mQiyeLevel)]
								.getText().toString());
			}

		}
	};

	/**
	 * Same logic as zizhiClickListener, applied to the rating buttons, mQiyeRatingLevel and
	 * xinyuselected.
	 */
	OnClickListener xinyuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			mXinyuBtns[index].setBackgroundColor(Color.rgb(235, 163, 51));
			mXinyuBtns[index].setTextColor(Color.WHITE);

			mQiyeRatingLevel = String.valueOf(index);

			if (index != xinyuselected) {
				mXinyuBtns[xinyuselected].setBackgroundColor(Color.WHITE);
				mXinyuBtns[xinyuselected].setTextColor(Color.rgb(121, 121, 121));
				xinyuselected = index;

				fm_xinyudengji_tv
						.setText(mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)]
								.getText().toString());

			}
		}
	};

	/**
	 * Inflates the layout and wires search, back, the three filter headers, the map link and the
	 * list's refresh and load-more callbacks. It makes no request itself; the first fetch comes
	 * from onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_maintenance, container,
				false);
		fm_type_tv = (TextView) view.findViewById(R.id.fm_type_tv);
		fm_intelligent_tv = (TextView) view.findViewById(R.id.fm_intelligent_tv);
		fm_selection_tv = (TextView) view.findViewById(R.id.fm_selection_tv);
		fm_arraw01_iv = (ImageView) view.findViewById(R.id.fm_arraw01_iv);
		fm_arraw02_iv = (ImageView) view.findViewById(R.id.fm_arraw02_iv);
		fm_arraw03_iv = (ImageView) view.findViewById(R.id.fm_arraw03_iv);
		mSearchEditText = (TextView) view.findViewById(R.id.maintenancesearchEt);
		mListView = (CustomListView) view.findViewById(R.id.mListView);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		maintenanceMapTv = (TextView) view.findViewById(R.id.maintenanceMapTv);
		mSearchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent();
				intent0.putExtra("type", 1);
				ActivityManager.getInstance().startNextActivityWithParam(intent0,
						getActivity(), SearchMaintenceActivity.class);
			}
		});

		// Casts the host to MainActivity, so this fragment must be hosted there or the back button
		// throws.
		ImageButton backIb = (ImageButton) view.findViewById(R.id.back);
		backIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).clickHomeBtn();
			}
		});

		fmAreaRl = (RelativeLayout) view.findViewById(R.id.fm_type_rl);
		fmGradeRl = (RelativeLayout) view.findViewById(R.id.fm_intelligent_rl);
		fmDistanceRl = (RelativeLayout) view.findViewById(R.id.fm_selection_rl);

		fmAreaRl.setOnClickListener(this);
		fmGradeRl.setOnClickListener(this);
		fmDistanceRl.setOnClickListener(this);

		maintenanceMapTv.setOnClickListener(this);
		// Pull-to-refresh returns to page 1 and replaces the list.
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e("222", "onRefresh");
				page = 1;
				isLoadMore = false;
				getMerchants();
			}
		});

		// page is raised before the request so getMerchants asks for the next page; onFailure
		// lowers it again.
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				isLoadMore = true;
				getMerchants();
				Log.e("222", "onLoad");
			}
		});
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);

		return view;
	}

	/**
	 * Reads the city id each time the fragment resumes. Unless isQichepinpai is set, it resets
	 * brand, level, rating and area to their defaults and reloads page 1. The type and sort
	 * choices survive this reset.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mQiyeCityId = SharedPreUtil.getValue(getActivity(),
				SharedPreUtil.CITYINFO, "id");
		if(!isQichepinpai){
			mQiyeBrand = "";
			mQiyePinpai = "";
			mQiyeLevel = "0";
			mQiyeRatingLevel = "0";
			mQiyeAreaId = "0";
			mQiyeAreaName = "全市";
			page = 1;
			getMerchants();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maintenanceMapTv:
			Intent it = new Intent();
			it.putExtra("target", false);
			ActivityManager.getInstance().startNextActivityWithParam(it,
					getActivity(), MapActivity.class);
			break;
		// page is reset before the menu opens, but a request is only sent when an item is picked.
		case R.id.fm_intelligent_rl:
			page = 1;
			DialogUtil.popWindow(getActivity().findViewById(R.id.fm_intelligent_rl),
					mTiaojianZhinengSort, null, sortListener2);
			break;
		case R.id.fm_type_rl:
			page = 1;
			// Icons are listed in label order; they match the icons MyAdapter shows for the server
			// type code each position sends.
			DialogUtil.popWindow(
					getActivity().findViewById(R.id.fm_type_rl),
					mTiaojianQiyeType,
					new int[] { R.drawable.weixiuicon00,
							R.drawable.weixiuicon02,
							R.drawable.weixiuicon03,
							R.drawable.weixiuicon01,}, sortListener);
			break;
		// Opens the filter popup, or closes it if it is already open; resetting page means a later
		// submit loads the first page.
		case R.id.fm_selection_rl:
			getPopupWindow();
			page = 1;
			break;
		}
	}

	/**
	 * Builds one request from the token, the current GPS position, page and every filter field,
	 * and posts it. Each call shows a progress dialog. The handler then replaces or appends rows
	 * according to isLoadMore and ends the list's refresh or load-more state.
	 */
	private void getMerchants() {
		RequestParams params = new RequestParams();
		params.put("fn", "getMerchants");
		params.put("token",
				MyApplication.getInstance(getActivity()).getToken());
		params.put("latitude", GPSUtil.getInstance().getLatLon().latitude);
		params.put("longitude", GPSUtil.getInstance().getLatLon().longitude);
		params.put("page", page);
		params.put("type", mQiyeType);
		params.put("smarttype", mQiyeSmartType);
		params.put("brand", mQiyeBrand);
		params.put("level", mQiyeLevel);
		params.put("rating_level", mQiyeRatingLevel);
		params.put("cityid", mQiyeCityId);
		params.put("areaid", mQiyeAreaId);
		Log.e("123", "企业类型:" + mQiyeType + " 只能排序:" + mQiyeSmartType
				+ "汽车品牌:" + mQiyeBrand + "维修资质:" + mQiyeLevel + "信誉等级:"
				+ mQiyeRatingLevel + "区域ID：" + mQiyeAreaId);
		MyHttpUtil
				.getInstance()
				.getClient()
				.post("http://203.0.113.10:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(getActivity(), "请稍等...",
								true);
					}

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						DialogUtil.dismissProgressDialog();
						try {
							// The server body is decoded as GBK before Gson parses it.
							String result = new String(bytes, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(getActivity(), "暂无数据！");
								return;
							}
							Gson gson = new Gson();
							MerchantListBean temp = gson.fromJson(result,
									MerchantListBean.class);
							if (temp.getCode() == 0) {
								// Appending needs mListData from an earlier successful load; a
								// load-more always follows a first page in the list's flow.
								if (isLoadMore) {
									mListData.getResult().addAll(
											temp.getResult());
								} else {
									mListData = temp;
								}
								adapter.notifyDataSetChanged();
							} else {
								// Clearing on a refresh stops results for old filters from staying
								// on screen when the new query returns nothing.
								if (!isLoadMore) {
									if (mListData != null
											&& mListData.getResult() != null) {
										mListData.getResult().clear();
										adapter.notifyDataSetChanged();
									}
								}
								
								DialogUtil.showToast(getActivity(), "暂无数据！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.showToast(getActivity(), "暂无数据！");
							return;
						} finally {
							if (isLoadMore) {
								mListView.onLoadMoreComplete();
							} else {
								mListView.onRefreshComplete();
							}
							isLoadMore = false;
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(getActivity(), "暂无数据！");
						// Lowering page means the next load-more asks for the same page again; for
						// example, a failed request for page 3 leaves page at 2.
						if (isLoadMore) {
							page--;
							mListView.onLoadMoreComplete();
						} else {
							mListView.onRefreshComplete();
						}
						isLoadMore = false;
					}
				});
	}

	/**
	 * Builds and shows the full-size filter popup below the third header and dims the activity
	 * window to half alpha. It starts the area request, binds the level and rating buttons and the
	 * section toggles, reset and submit. At the end it copies the current filter fields back into
	 * the popup so an earlier choice shows again.
	 */
	protected void initPopuptWindow() {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_drop_choice, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		WindowManager.LayoutParams params = getActivity().getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		getActivity().getWindow().setAttributes(params);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(fmDistanceRl, 0, 0);
		// Outside taps and the back key go through closePopupWindow, which restores the window
		// alpha and nulls popupWindow just like the popup's own back button.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				closePopupWindow();
			}
		});

		// The area response sets its adapter on cityGrid, which is assigned a few lines below.
		getArea();

		mCarSelectTV = (TextView) view.findViewById(R.id.fm_qichexuanze);
		fm_diquming_tv = (TextView) view.findViewById(R.id.fm_diquming_tv);
		fm_weixiuzizhi_tv = (TextView) view
				.findViewById(R.id.fm_weixiuzizhi_tv);
		fm_qichepinpai_tv = (TextView) view
				.findViewById(R.id.fm_qichepinpai_tv);
		fm_xinyudengji_tv = (TextView) view
				.findViewById(R.id.fm_xinyudengji_tv);
		cityGrid = (GridView) view.findViewById(R.id.city_grid_gd);

		// Walks the visible cells, highlights the tapped cell and whitens the others. It keeps the
		// tapped cell in gridView for reset and stores the area id and name. The new area is only
		// sent when submit is pressed.
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				for (int i = adapterView.getFirstVisiblePosition(); i <= adapterView.getLastVisiblePosition(); i++) {
					// Child indexes start at the first visible cell; for example, with the first
					// visible cell at 4, position 6 is child 2.
					View v = adapterView.getChildAt(i - adapterView.getFirstVisiblePosition());
					if (position == i) {
						gridView = view;
						fm_diquming_tv.setText(mAreadata.getResult().get(i)
								.getName());
						view.setBackgroundColor(Color.rgb(235, 163, 51));
					} else {
						v.setBackgroundColor(Color.WHITE);
					}
				}
				mQiyeAreaId = mAreadata.getResult().get(position).getAreaid();
				mQiyeAreaName = mAreadata.getResult().get(position).getName();
			}
		});

		// 获取id
		final LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.pop_area_ll);
		final TableLayout tableLayout1 = (TableLayout) view
				.findViewById(R.id.pop_zizhi_tl);
		final TableLayout tableLayout2 = (TableLayout) view
				.findViewById(R.id.pop_xingyu_tl);
		// Index 0 of each array is the all option, and the index, not the view id, is what gets
		// sent; the rating buttons are bound in their own id order.
		mZiZhiBtns[0] = (Button) view.findViewById(R.id.pop_zizhiquan_bt);
		mZiZhiBtns[1] = (Button) view.findViewById(R.id.pop_zizhiyi_bt);
		mZiZhiBtns[2] = (Button) view.findViewById(R.id.pop_zizhier_bt);
		mZiZhiBtns[3] = (Button) view.findViewById(R.id.pop_zizhisan_bt);

		mXinyuBtns[0] = (Button) view.findViewById(R.id.pop_xinyuquan_bt);
		mXinyuBtns[1] = (Button) view.findViewById(R.id.pop_xinyusan_bt);
		mXinyuBtns[2] = (Button) view.findViewById(R.id.pop_xinyuer_bt);
		mXinyuBtns[3] = (Button) view.findViewById(R.id.pop_xinyuyi_bt);

		// Tags carry the index that zizhiClickListener and xinyuClickListener parse.
		for (int i = 0; i < mZiZhiBtns.length; i++) {
			mZiZhiBtns[i].setTag(i);
			mZiZhiBtns[i].setOnClickListener(zizhiClickListener);
		}
		for (int i = 0; i < mXinyuBtns.length; i++) {
			mXinyuBtns[i].setTag(i);
			mXinyuBtns[i].setOnClickListener(xinyuClickListener);
		}

		// Tapping a section header shows or hides that section's area grid; the level and rating
		// headers below do the same for their tables.
		view.findViewById(R.id.pop_area_rl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int show = linearLayout.getVisibility();
						if (show == View.VISIBLE) {
							linearLayout.setVisibility(View.GONE);
						} else {
							linearLayout.setVisibility(View.VISIBLE);
						}
					}
				});

		// isQichepinpai is set so the onResume that follows the brand picker keeps the filters;
		// request code 2001 is handled in onActivityResult.
		view.findViewById(R.id.pop_pinpai_rl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						isQichepinpai = true;
						startActivityForResult(new Intent(getActivity(),
								CarBrandActivity.class), 2001);
					}
				});

		view.findViewById(R.id.pop_zizhi_rl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int show = tableLayout1.getVisibility();
						if (show == View.VISIBLE) {
							tableLayout1.setVisibility(View.GONE);
						} else {
							tableLayout1.setVisibility(View.VISIBLE);
						}
					}
				});

		view.findViewById(R.id.pop_xingyu_rl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int show = tableLayout2.getVisibility();
						if (show == View.VISIBLE) {
							tableLayout2.setVisibility(View.GONE);
						} else {
							tableLayout2.setVisibility(View.VISIBLE);
						}
					}
				});

		view.findViewById(R.id.pop_back_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopupWindow();
					}
				});

		// Clears the area, level and rating highlights, returns the selected indexes to 0,
		// restores the default filter fields and resets the summary labels. It sends no request
		// and does not highlight the index 0 buttons.
		view.findViewById(R.id.pop_reset_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (gridView != null) {
							gridView.setBackgroundColor(Color.WHITE);
						}
						mZiZhiBtns[zizhiselected]
								.setBackgroundColor(Color.WHITE);
						mZiZhiBtns[zizhiselected].setTextColor(Color.rgb(121,
								121, 121));
						zizhiselected = 0;

						mXinyuBtns[xinyuselected]
								.setBackgroundColor(Color.WHITE);
						mXinyuBtns[xinyuselected]
								.setTextColor(Color.rgb(121, 121, 121));
						mCarSelectTV.setText("");
						xinyuselected = 0;

						mQiyeLevel = "0";
						mQiyeRatingLevel = "0";
						mQiyeBrand = "";
						mQiyePinpai = "";
						mQiyeAreaId = "0";
						mQiyeAreaName = "全市";
						fm_diquming_tv.setText("全市");
						fm_weixiuzizhi_tv.setText("全部");
						fm_qichepinpai_tv.setText("全部");
						fm_xinyudengji_tv.setText("全部");

					}
				});

		// The popup is closed before fetching so the window alpha is restored while the request's
		// progress dialog shows.
		view.findViewById(R.id.pop_submit_tv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopupWindow();
						getMerchants();
					}
				});

		// Copies the current area name and brand into the popup.
		fm_diquming_tv.setText(mQiyeAreaName);

		if (!TextUtils.isEmpty(mQiyePinpai)) {
			mCarSelectTV.setText(mQiyePinpai);
			fm_qichepinpai_tv.setText("");
		}

		// Highlights the buttons for the current level and rating; for example, a mQiyeLevel of
		// "2" highlights mZiZhiBtns[2] and copies its text into the label.
		mZiZhiBtns[Integer.parseInt(mQiyeLevel)].setBackgroundColor(Color
				.rgb(235, 163, 51));
		mZiZhiBtns[Integer.parseInt(mQiyeLevel)].setTextColor(Color.WHITE);
		fm_weixiuzizhi_tv.setText(mZiZhiBtns[Integer.parseInt(mQiyeLevel)]
				.getText().toString());
		mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)]
				.setBackgroundColor(Color.rgb(235, 163, 51));
		mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)]
				.setTextColor(Color.WHITE);
		fm_xinyudengji_tv.setText(mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)]
				.getText().toString());
	}

	/**
	 * Toggles the popup: closes it when it is open, otherwise builds and shows a new one.
	 */
	private void getPopupWindow() {

		if (null != popupWindow) {
			closePopupWindow();
		} else {
			initPopuptWindow();
		}

	}

	/**
	 * Restores full window alpha, dismisses the popup and nulls the field. Any exception is only
	 * printed, and if it is thrown before the last step the field stays set.
	 */
	private void closePopupWindow() {
		if (null != popupWindow) {
			try {
				WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);

				popupWindow.dismiss();
				popupWindow = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a RESULT_OK reply to request 2001 changes state; the brand code goes into mQiyeBrand,
	 * and the brand text is shown only if the popup's views exist.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2001:
				// The int extra defaults to 0 when missing, and a code of 0 becomes an empty
				// brand; for example, 15 becomes "15".
				mQiyeBrand = String.valueOf(data.getIntExtra("code", 0));
				if (mQiyeBrand.equals("0")) {
					mQiyeBrand = "";
				}
				Log.e("123", "汽车品牌：" + mQiyeBrand);
				// mCarSelectTV stays null until the popup has been built once, so the brand text
				// is only stored when the popup has been shown before.
				if (mCarSelectTV != null) {
					mQiyePinpai = data.getStringExtra("pinpai");
					mCarSelectTV.setText(mQiyePinpai);
					fm_qichepinpai_tv.setText("");
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Count is 0 until mListData holds a result list; getItem and getItemId are placeholders, and
	 * getView reads rows straight from mListData.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListData != null && mListData.getResult() != null ? mListData
					.getResult().size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_maintenance, null);
				holder = new ViewHolder();
				holder.headpic = (NetworkImageView) view
						.findViewById(R.id.item_head_Iv);
				holder.name = (TextView) view.findViewById(R.id.item_name_Tv);
				holder.weixiucount = (TextView) view
						.findViewById(R.id.item_attention_Tv);
				holder.pingjiacount = (TextView) view
						.findViewById(R.id.item_evaluation_Tv);
				holder.haopinglv = (TextView) view
						.findViewById(R.id.item_praise_Tv);
				holder.zizhi = (TextView) view
						.findViewById(R.id.item_qualification_Tv);
				holder.xinyu = (TextView) view
						.findViewById(R.id.item_credibility_Tv);
				holder.pinpai = (TextView) view
						.findViewById(R.id.item_qichepinpai_Tv);
				holder.quyu = (TextView) view.findViewById(R.id.item_area_Tv);
				holder.juli = (TextView) view
						.findViewById(R.id.item_distance_Tv);
				holder.item_type_Iv = (ImageView) view
						.findViewById(R.id.item_type_Iv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Stub images are set on every bind because rows are reused for other merchants.
			holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
			holder.headpic.setErrorImageResId(R.drawable.ic_stub);
			if (!(mListData.getResult().get(i).getMerchant_photo().isEmpty())
					&& mListData.getResult().get(i).getMerchant_photo()
							.contains("http:")) {
				holder.headpic.setImageUrl(mListData.getResult().get(i)
						.getMerchant_photo(), BitmapCache
						.getImageloader(getActivity()));
			} else {
				holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
				holder.headpic.setErrorImageResId(R.drawable.ic_stub);
				// Setting an empty URL shows the default image, so a reused row does not keep the
				// previous merchant's photo.
				holder.headpic.setImageUrl("",
						BitmapCache.getImageloader(getActivity()));

			}

			holder.name.setText(mListData.getResult().get(i).getTitle());
			holder.weixiucount.setText(String.valueOf(mListData.getResult()
					.get(i).getCount()));
			holder.pingjiacount.setText(String.valueOf(mListData.getResult()
					.get(i).getNum()));
			holder.haopinglv
					.setText(mListData.getResult().get(i).getRate());
			holder.pinpai.setText("品牌：" + mListData.getResult().get(i).getBrade());
			holder.quyu.setText(mListData.getResult().get(i).getRegion());
			holder.juli.setText(mListData.getResult().get(i).getDistance());
			holder.xinyu.setText("信誉：" + mListData.getResult().get(i).getGrade());
			holder.zizhi.setText("资质："
					+ mListData.getResult().get(i).getQuality());
			// Maps the type code to an icon: "1" to weixiuicon03, "2" to weixiuicon01, "3" to
			// weixiuicon02, and any other code to weixiuicon03, the same pairing the type menu
			// uses.
			if (mListData.getResult().get(i).getType().equals("1")) {
				holder.item_type_Iv.setImageResource(R.drawable.weixiuicon03);
			} else if (mListData.getResult().get(i).getType().equals("2")) {
				holder.item_type_Iv.setImageResource(R.drawable.weixiuicon01);
			} else if (mListData.getResult().get(i).getType().equals("3")) {
				holder.item_type_Iv.setImageResource(R.drawable.weixiuicon02);
			} else {
				holder.item_type_Iv.setImageResource(R.drawable.weixiuicon03);
			}
			holder.pinpai.setVisibility(View.GONE);

			// A new listener is made on each bind so it captures this row's position i.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set so returning from the detail screen keeps the current list and filters
					// instead of reloading.
					isQichepinpai = true;
					Intent it = new Intent();
					it.putExtra("id", String.valueOf(mListData.getResult()
							.get(i).getId()));
					it.putExtra("type", mListData.getResult().get(i).getType());
					it.putExtra("haopinglv", mListData.getResult().get(i).getRate());
					it.putExtra("distance", mListData.getResult().get(i).getDistance());
					ActivityManager.getInstance().startNextActivityWithParam(it,
							getActivity(), SellerDetailActivity.class);
				}
			});
			return view;
		}

	}

	class ViewHolder {
		NetworkImageView headpic;
		TextView name;
		TextView weixiucount;
		TextView pingjiacount;
		TextView haopinglv;
		TextView zizhi;
		TextView xinyu;
		TextView pinpai;
		TextView quyu;
		ImageView item_type_Iv;
		TextView juli;
	}

	/**
	 * The area cell that is currently highlighted; grid clicks and AreaAdapter set it, and reset
	 * whitens it.
	 */
	View gridView;

	/**
	 * One grid cell per area. When the cell whose areaid equals mQiyeAreaId is bound, it is
	 * highlighted, copied to the area label and remembered in gridView, so a reopened popup shows
	 * the earlier choice.
	 */
	class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAreadata != null && mAreadata.getResult() != null
					&& mAreadata.getResult().size() != 0 ? mAreadata
					.getResult().size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_city_select, null);
				holder = new ViewHolder();
				holder.cityName = (TextView) convertView
						.findViewById(R.id.cityname_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityName.setText(mAreadata.getResult().get(i).getName());

			if (mQiyeAreaId.equals(mAreadata.getResult().get(i).getAreaid())) {
				convertView.setBackgroundColor(Color.rgb(235, 163, 51));
				fm_diquming_tv.setText(mAreadata.getResult().get(i).getName());
				gridView = convertView;
			}
			return convertView;
		}

		/**
		 * Area cells use this one-field holder, which shadows the outer merchant ViewHolder.
		 */
		private class ViewHolder {
			TextView cityName;
		}

	}

	/**
	 * Posts an area query for the city id read fresh from SharedPreUtil. On code 0 it puts a new
	 * AreaAdapter on cityGrid; an empty body, another code or a failure shows a toast and leaves
	 * the grid empty.
	 */
	private void getArea() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryArea");
		params.put("token", MyApplication.getInstance(getActivity()).getToken());
		params.put("cityid", SharedPreUtil.getValue(getActivity(),
				SharedPreUtil.CITYINFO, "id"));
		MyHttpUtil
				.getInstance()
				.getClient()
				.post("http://203.0.113.10:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(getActivity(), "请稍等...",
								true);
					}

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						DialogUtil.dismissProgressDialog();
						try {
							String result = new String(bytes, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								DialogUtil.showToast(getActivity(), "暂无数据！");
								return;
							}
							Gson gson = new Gson();
							// mAreadata is replaced before its code is checked, so a failed reply
							// still overwrites the previous area list.
							mAreadata = gson.fromJson(result, AreaBean.class);
							if (mAreadata.getCode() == 0) {
								areaAdapter = new AreaAdapter();
								cityGrid.setAdapter(areaAdapter);
							} else {
								DialogUtil.showToast(getActivity(), "暂无数据！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						DialogUtil.dismissProgressDialog();
						DialogUtil.showToast(getActivity(), "暂无数据！");
					}
				});
	}

	/**
	 * Resets the popup filters and clears isQichepinpai so the next instance starts with defaults
	 * and reloads on resume; the type and sort choices are not reset here.
	 */
	@Override
	public void onDestroy() {
		mQiyeLevel = "0";
		mQiyeRatingLevel = "0";
		mQiyeBrand = "";
		mQiyePinpai = "";
		mQiyeAreaId = "0";
		mQiyeAreaName = "全市";
		isQichepinpai = false;
		super.onDestroy();
	}

}
