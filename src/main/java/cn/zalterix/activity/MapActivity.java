/*
 * Shows merchant locations as markers on a 2D AMap map with a location dot, and lets the user
 * filter them through two drop-down lists and a full-screen filter popup. When started with the
 * "target" extra, it instead shows one merchant passed in the intent and offers navigation to it.
 * onCreate sets up the map, then setAddress picks between the single-merchant path and
 * getMerchants, which posts the m-prefixed filter fields and redraws markers from the reply.
 * Tapping a marker refreshes the bottom panel, mTiaozhuanxiangqing and endLatlon, which the panel
 * click then uses. Location updates flow from AMapLocationClient through onLocationChanged to the
 * map's listener, between activate and deactivate.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.AreaBean;
import cn.zalterix.bean.MerchantDetialBean;
import cn.zalterix.bean.MerchantListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.ClearEditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own LocationSource, location callback, marker click handler and click handler for
 * the panel and the three filter bars, so the map and the views call back into this one instance.
 */
public class MapActivity extends Activity implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, View.OnClickListener {
	private RelativeLayout fmAreaRl;
	private RelativeLayout fmGradeRl;
	private RelativeLayout fmDistanceRl;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Finds the same R.id.map view as mapView; only mapView is passed the lifecycle calls and used
	 * to get the AMap.
	 */
	private MapView map;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * non-null.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private TextView mapMingchengTv;
	private ImageView mapZuijinIv;
	private TextView mapDizhiTv;
	private TextView mapJuliTv;
	private RelativeLayout mapAutonaciRl;
	private PopupWindow popupWindow;
	/**
	 * Navigation destination, set from the intent bean, from the first search result or from a
	 * tapped marker; stays null when coordinates are blank.
	 */
	private LatLng endLatlon;
	private boolean isFromSellerDetails = false;
	/**
	 * Type code sent as "type"; sortListener maps list positions onto these codes.
	 */
	private String mQiyeType = "0";
	/**
	 * Index of the chosen sort entry, sent as "smarttype".
	 */
	private String mQiyeSmartType = "1";
	private String mQiyeBrand = "";
	/**
	 * Used as an index into mZiZhiBtns when the popup opens, so it must hold "0" to "3".
	 */
	private String mQiyeLevel = "0";
	/**
	 * Used as an index into mXinyuBtns when the popup opens, so it must hold "0" to "3".
	 */
	private String mQiyeRatingLevel = "0";
	private String mQiyeCityId = "320100"; // 320100城市
	/**
	 * Reset values: area id "0" goes with the name "全市", and the reset button restores both
	 * together.
	 */
	private String mQiyeAreaId = "0";
	private String mQiyeAreaName = "全市";
	/**
	 * Brand label returned by CarBrandActivity; mQiyeBrand holds the matching code that is sent to
	 * the server.
	 */
	private String mQiyePinpai = "";
	private Button[] mZiZhiBtns = new Button[4];
	private Button[] mXinyuBtns = new Button[4];
	/**
	 * Index of the currently highlighted qualification button, so the next tap can turn it back to
	 * white.
	 */
	private int zizhiselected = 0;
	private int xinyuselected = 0;
	private MerchantListBean mListData;
	private TextView maintenanceMapTv;
	private TextView mCarSelectTV;
	private GridView cityGrid;
	private AreaAdapter areaAdapter;
	private TextView fm_diquming_tv;
	private TextView fm_qichepinpai_tv;
	private TextView fm_weixiuzizhi_tv;
	private TextView fm_intelligent_tv;
	private TextView fm_xinyudengji_tv;
	private TextView fm_type_tv;
	private TextView fm_selection_tv;
	private ClearEditText maintenancesearchEt;
	private ImageButton back;
	private AreaBean mAreadata;
	/**
	 * Last highlighted cell in the area grid, set by both the grid click and AreaAdapter.getView.
	 */
	View gridView;
	/**
	 * Set when the brand picker is launched; setAddress only fetches merchants when it is false.
	 */
	private boolean isQichepinpai = false;
	private String distance = "";
	/**
	 * Display order of the type list; sortListener translates each position into a type code that
	 * does not follow this order.
	 */
	private String[] mTiaojianQiyeType = { "全部", "快修连锁", "综合维修厂", "4S店" };
	private String[] mTiaojianZhinengSort = { "智能排序", "距离由近到远", "评价由高到低",
			"评价由低到高", "维修量由高到低", "维修量由低到高" };
	/**
	 * Selected merchant's id, type, rate and distance, in that order; the panel click passes them
	 * to SellerDetailActivity.
	 */
	private String[] mTiaozhuanxiangqing = new String[4];
	/**
	 * Becomes true after any filter action, so that getMerchants then centres the camera on the
	 * first result; the first load leaves the camera alone.
	 */
	private boolean isshaixuan=false;

	/**
	 * Maps the picked type position to a code, for example position 1 "快修连锁" sends type "3" and
	 * position 3 "4S店" sends "2". It then queries again at once.
	 */
	AdapterView.OnItemClickListener sortListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogUtil.dismissPop();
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
			default:
				break;
			}
			fm_type_tv.setText(mTiaojianQiyeType[position]);
			isshaixuan = true;
			getMerchants();
		}
	};
	/**
	 * The list position is sent as it is, for example picking "评价由高到低" at position 2 sends
	 * smarttype "2", then merchants are fetched again.
	 */
	AdapterView.OnItemClickListener sortListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogUtil.dismissPop();
			mQiyeSmartType = String.valueOf(position);
			fm_intelligent_tv.setText(mTiaojianZhinengSort[position]);
			isshaixuan = true;
			getMerchants();
		}
	};
	
	/**
	 * The tag set in initPopuptWindow is the button index. Example: with 0 selected, tapping
	 * button 2 turns button 2 orange and button 0 white, and sets mQiyeLevel "2". No request is
	 * made until submit.
	 */
	View.OnClickListener zizhiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			mZiZhiBtns[index].setBackgroundColor(Color.rgb(235, 163, 51));
			mZiZhiBtns[index].setTextColor(Color.WHITE);
			mQiyeLevel = String.valueOf(index);
			// Tapping the button that is already highlighted skips this block, otherwise it would
			// be whitened right after being highlighted.
			if (index != zizhiselected) {
				mZiZhiBtns[zizhiselected].setBackgroundColor(Color.WHITE);
				mZiZhiBtns[zizhiselected].setTextColor(Color.BLACK);
				zizhiselected = index;
			}
		}
	};

	/**
	 * Works like zizhiClickListener; the order of mXinyuBtns set in initPopuptWindow decides which
	 * index, and so which rating_level, each button sends.
	 */
	View.OnClickListener xinyuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(v.getTag().toString());
			mXinyuBtns[index].setBackgroundColor(Color.rgb(235, 163, 51));
			mXinyuBtns[index].setTextColor(Color.WHITE);
			mQiyeRatingLevel = String.valueOf(index);
			if (index != xinyuselected) {
				mXinyuBtns[xinyuselected].setBackgroundColor(Color.WHITE);
				mXinyuBtns[xinyuselected].setTextColor(Color.BLACK);
				xinyuselected = index;
			}
		}
	};

	private LinearLayout map_shaixuan_ll;

	/**
	 * Looks up the panel and filter-bar views. It must run before setAddress, which shows or hides
	 * map_shaixuan_ll and mapAutonaciRl.
	 */
	private void assignViews() {
		// 地图详情
		mapAutonaciRl = (RelativeLayout) findViewById(R.id.map_autonaci_rl);
		back = (ImageButton) findViewById(R.id.back);
		maintenancesearchEt = (ClearEditText) findViewById(R.id.maintenancesearchEt);
		maintenanceMapTv = (TextView) findViewById(R.id.maintenanceMapTv);
		map = (MapView) findViewById(R.id.map);
		mapMingchengTv = (TextView) findViewById(R.id.map_mingcheng_tv);
		mapZuijinIv = (ImageView) findViewById(R.id.map_zuijin_iv);
		mapDizhiTv = (TextView) findViewById(R.id.map_dizhi_tv);
		mapJuliTv = (TextView) findViewById(R.id.map_juli_tv);
		fm_type_tv = (TextView) findViewById(R.id.fm_type_tv);
		fm_intelligent_tv = ((TextView) findViewById(R.id.fm_intelligent_tv));
		fm_selection_tv = (TextView) findViewById(R.id.fm_selection_tv);
		map_shaixuan_ll = (LinearLayout) findViewById(R.id.map_shaixuan_ll);
		mapAutonaciRl.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves through ActivityManager rather than calling finish here.
				ActivityManager.getInstance().removeActivity(MapActivity.this);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		ActivityManager.getInstance().addActivity(this);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		// 筛选
		fmAreaRl = (RelativeLayout) findViewById(R.id.fm_type_rl);
		fmGradeRl = (RelativeLayout) findViewById(R.id.fm_intelligent_rl);
		fmDistanceRl = (RelativeLayout) findViewById(R.id.fm_selection_rl);
		fmAreaRl.setOnClickListener(this);
		fmGradeRl.setOnClickListener(this);
		fmDistanceRl.setOnClickListener(this);
		assignViews();

		// 获取缓存中的城市id
		mQiyeCityId = SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO,
				"id");
		// An empty stored value falls back to the same default city id the field starts with.
		if (TextUtils.isEmpty(mQiyeCityId)) {
			mQiyeCityId = "320100";
		}
		// 地图详情赋值
		setAddress(getIntent());
		// The zoom is applied right away, while getMerchants replies later and may move the camera
		// afterwards.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
	}

	/**
	 * Picks the mode from the "target" extra. In target mode the "bean" extra must hold a
	 * MerchantDetialBean.ResultEntity; its fields are copied into a list bean so that
	 * addFirstMarker can draw it like a search result. Otherwise the filter bar is shown and
	 * merchants are fetched.
	 */
	private void setAddress(Intent intent) {
		isFromSellerDetails = intent.getBooleanExtra("target", false);
		if (isFromSellerDetails) {
			map_shaixuan_ll.setVisibility(View.GONE);
			distance = intent.getStringExtra("distance");
			MerchantDetialBean.ResultEntity bean = (MerchantDetialBean.ResultEntity) intent
					.getSerializableExtra("bean");
			// A blank name hides the panel and draws no marker.
			if (TextUtils.isEmpty(bean.getName())) {
				mapAutonaciRl.setVisibility(View.GONE);
			} else {
				mapAutonaciRl.setVisibility(View.VISIBLE);
				mapMingchengTv.setText(bean.getName());
				mapDizhiTv.setText(bean.getAddress());
				// endLatlon is set only when both coordinates are present; otherwise it stays null
				// and the navigation tap shows "终点坐标不明确".
				if (!TextUtils.isEmpty(bean.getLatitude())
						&& !TextUtils.isEmpty(bean.getLongitude())) {
					endLatlon = new LatLng(Double.parseDouble(bean
							.getLatitude()), Double.parseDouble(bean
							.getLongitude()));
				}
				mapJuliTv.setText(distance);
				MerchantListBean.ResultEntity databean = new MerchantListBean.ResultEntity();
				databean.setTitle(bean.getName());
				databean.setAddress(bean.getAddress());
				databean.setDistance(distance);
				databean.setLatitude(bean.getLatitude());
				databean.setLongitude(bean.getLongitude());
				addFirstMarker(databean);
			}
		} else {
			if (!isQichepinpai) {
				map_shaixuan_ll.setVisibility(View.VISIBLE);
				getMerchants();
			}
		}
	}

	/**
	 * The null guard makes sure setUpMap runs only once, when the AMap is first obtained.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maintenanceMapTv:
			Intent intent = new Intent(MapActivity.this, MapActivity.class);
			startActivity(intent);
			break;
		// The panel tap has two meanings: in target mode it opens external navigation, and
		// otherwise it opens the detail screen of the selected merchant.
		case R.id.map_autonaci_rl:
			if (isFromSellerDetails) {
				try {
					// Navigation goes to the package checked here. Example: endLatlon (30.5,
					// 120.1) builds "...poiname=&lat=30.5&lon=120.1&dev=1&style=2", and poiname
					// stays empty.
					if (isInstallByread("com.autonavi.minimap")) {
						// A zero latitude or longitude is treated as an unknown destination.
						if (endLatlon != null && endLatlon.longitude != 0
								&& endLatlon.latitude != 0) {
							Intent intentgaode = new Intent();
							StringBuffer sb = new StringBuffer();
							sb.append("androidamap://navi?sourceApplication=交通在线&poiname=");
							sb.append("&lat=");
							sb.append(endLatlon.latitude);
							sb.append("&lon=");
							sb.append(endLatlon.longitude);
							sb.append("&dev=1&style=2");
							Uri uri = Uri.parse(sb.toString());
							intentgaode.setData(uri);
							intentgaode.setPackage("com.autonavi.minimap");
							startActivity(intentgaode);
						} else {
							DialogUtil.showToast(this, "终点坐标不明确");
						}
					} else {
						DialogUtil.showToast(this, "没有安装高德地图客户端");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Passes id, type, haopinglv and distance, in the order onMarkerClick and
				// getMerchants filled them in.
				if (mTiaozhuanxiangqing != null
						&& mTiaozhuanxiangqing.length > 3) {
					Intent it1 = new Intent();
					it1.putExtra("id", mTiaozhuanxiangqing[0]);
					it1.putExtra("type", mTiaozhuanxiangqing[1]);
					it1.putExtra("haopinglv", mTiaozhuanxiangqing[2]);
					it1.putExtra("distance", mTiaozhuanxiangqing[3]);
					ActivityManager.getInstance().startNextActivityWithParam(
							it1, this, SellerDetailActivity.class);
				}
			}
			break;
		case R.id.fm_intelligent_rl:
			DialogUtil.popWindow(findViewById(R.id.fm_intelligent_rl),
					mTiaojianZhinengSort, null, sortListener2);
			break;
		case R.id.fm_type_rl:
			// Only the type list gets icons, one per entry of mTiaojianQiyeType, in the same
			// order.
			DialogUtil.popWindow(findViewById(R.id.fm_type_rl),
					mTiaojianQiyeType, new int[] { R.drawable.weixiuicon00,
							R.drawable.weixiuicon02, R.drawable.weixiuicon03,
							R.drawable.weixiuicon01 }, sortListener);
			break;
		case R.id.fm_selection_rl:
			// Clearing the flag first records that the popup itself, not the brand picker, is now
			// the active step.
			isQichepinpai = false;
			getPopupWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Reports whether the package is installed: the lookup succeeds, or NameNotFoundException
	 * gives false.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// getMerchants calls this again after every aMap.clear(), so the style and listeners are
		// set again with each redraw.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this as the LocationSource is what makes the map call activate and
		// deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 是否显示定位按钮
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		aMap.setOnMarkerClickListener(this);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// deactivate stops and destroys the client and sets it to null, so a later activate builds
		// a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 设置第一个marker
	 * 
	 * @param bean
	 */
	private void addFirstMarker(MerchantListBean.ResultEntity bean) {
		try {
			MarkerOptions markerOptions = new MarkerOptions();

			markerOptions.anchor(0.05f, 0.5f)
					.position(
							new LatLng(Double.parseDouble(bean.getLatitude()),
									Double.parseDouble(bean.getLongitude())))
					.title(bean.getTitle())
					.snippet(
							bean.getAddress()
									+ ","
									+ bean.getDistance()
									+ ","
									+ bean.getId()
									+ ","
									+ bean.getType()
									+ ","
									+ bean.getRate())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker01))
					.draggable(true);
			aMap.addMarker(markerOptions);
		} catch (Exception e) {
		}
	}

	/**
	 * 往地图上添加marker
	 * 
	 * @param bean
	 */
	private void addMarker(MerchantListBean.ResultEntity bean) {
		try {
			MarkerOptions markerOptions = new MarkerOptions();

			markerOptions.anchor(0.05f, 0.5f)
					.position(
							new LatLng(Double.parseDouble(bean.getLatitude()),
									Double.parseDouble(bean.getLongitude())))
					.title(bean.getTitle())
					.snippet(
							bean.getAddress()
									+ ","
									+ bean.getDistance()
									+ ","
									+ bean.getId()
									+ ","
									+ bean.getType()
									+ ","
									+ bean.getRate())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker02))
					.draggable(true);
			aMap.addMarker(markerOptions);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!TextUtils.isEmpty(marker.getTitle())) {
			// Hides the badge that getMerchants shows when the first result is in the panel.
			mapZuijinIv.setVisibility(View.GONE);
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker01));
			mapAutonaciRl.setVisibility(View.VISIBLE);
			mapMingchengTv.setText(marker.getTitle().toString());
			String[] info = marker.getSnippet().toString().split(",");
			if (info != null) {
				if (info.length > 0) {
					mapDizhiTv.setText(info[0]);
				}
				if (info.length > 1) {
					mapJuliTv.setText(info[1]);
				}
				// All five snippet parts are needed before the detail array is updated; with
				// fewer, the previous selection stays in place.
				if (info.length > 4) {
					mTiaozhuanxiangqing[0] = info[2];
					mTiaozhuanxiangqing[1] = info[3];
					mTiaozhuanxiangqing[2] = info[4];
					mTiaozhuanxiangqing[3] = info[1];
					
					Log.e("222", mTiaozhuanxiangqing[0]+":::"+mTiaozhuanxiangqing[1]+":::"+
					mTiaozhuanxiangqing[2]+":::"+mTiaozhuanxiangqing[3]);
				}
			}
			endLatlon = new LatLng(marker.getPosition().latitude,
					marker.getPosition().longitude);
			// Only markers on screen are reset, and they are matched by title, so another marker
			// with the same title keeps its current icon.
			List<Marker> list = aMap.getMapScreenMarkers();
			for (Marker marker2 : list) {
				if (!TextUtils.isEmpty(marker2.getTitle())
						&& !marker2.getTitle().equals(marker.getTitle())) {
					marker2.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker02));
				}
			}
		}
		return true;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();

		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Builds a new popup on every open and dims the activity window to alpha 0.5; closePopupWindow
	 * sets it back. getArea is asynchronous, and its reply runs after this method has assigned
	 * cityGrid, which is why it can be called before the grid is looked up.
	 */
	protected void initPopuptWindow() {
		// 获取自定义布局的视图
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_drop_choice, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);

		// 设置可以获取集点
		popupWindow.setFocusable(true);
		// 设置点击其他区域是否让popwindow消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(fmDistanceRl, 0, 0);

		// Dismissals from an outside touch also go through closePopupWindow here, so the alpha is
		// always restored.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			/**
			 * 在dismiss中恢复透明度
			 */
			public void onDismiss() {
				closePopupWindow();
			}
		});
		getArea();

		mCarSelectTV = ((TextView) view.findViewById(R.id.fm_qichexuanze));
		fm_diquming_tv = (TextView) view.findViewById(R.id.fm_diquming_tv);
		fm_weixiuzizhi_tv = (TextView) view
				.findViewById(R.id.fm_weixiuzizhi_tv);
		fm_qichepinpai_tv = ((TextView) view.findViewById(R.id.fm_qichepinpai_tv));
		fm_xinyudengji_tv = ((TextView) view.findViewById(R.id.fm_xinyudengji_tv));
		cityGrid = (GridView) view.findViewById(R.id.city_grid_gd);

		// Highlights the tapped cell, turns the other visible cells white, and stores the area id
		// and name. No request is made until submit.
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Children are indexed from the first visible cell. For example, with first
				// visible 4 and position 6 tapped, child index 2 is the tapped cell.
				for (int i = parent.getFirstVisiblePosition(); i <= parent.getLastVisiblePosition(); i++) {
					View v = parent.getChildAt(i - parent.getFirstVisiblePosition());
					if (position == i) {
						gridView = view;
						fm_diquming_tv.setText(mAreadata.getResult().get(i)
								.getName());
						view.setBackgroundColor(Color.rgb(235, 163, 51));
					} else {
						v.setBackgroundColor(Color.WHITE);
					}

				}
				mQiyeAreaName = mAreadata.getResult().get(position).getName();
				mQiyeAreaId = mAreadata.getResult().get(position).getAreaid();
			}

		});

		final LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.pop_area_ll);
		final TableLayout tableLayout1 = (TableLayout) view
				.findViewById(R.id.pop_zizhi_tl);
		final TableLayout tableLayout2 = (TableLayout) view
				.findViewById(R.id.pop_xingyu_tl);
		// The array order sets each button's index, and so the level value it writes.
		mZiZhiBtns[0] = (Button) view.findViewById(R.id.pop_zizhiquan_bt);
		mZiZhiBtns[1] = (Button) view.findViewById(R.id.pop_zizhiyi_bt);
		mZiZhiBtns[2] = (Button) view.findViewById(R.id.pop_zizhier_bt);
		mZiZhiBtns[3] = (Button) view.findViewById(R.id.pop_zizhisan_bt);
		mXinyuBtns[0] = (Button) view.findViewById(R.id.pop_xinyuquan_bt);
		mXinyuBtns[1] = (Button) view.findViewById(R.id.pop_xinyusan_bt);
		mXinyuBtns[2] = (Button) view.findViewById(R.id.pop_xinyuer_bt);
		mXinyuBtns[3] = (Button) view.findViewById(R.id.pop_xinyuyi_bt);

		for (int i = 0; i < mZiZhiBtns.length; i++) {
			mZiZhiBtns[i].setTag(i);
			mZiZhiBtns[i].setOnClickListener(zizhiClickListener);
		}
		for (int i = 0; i < mXinyuBtns.length; i++) {
			mXinyuBtns[i].setTag(i);
			mXinyuBtns[i].setOnClickListener(xinyuClickListener);
		}

		view.findViewById(R.id.pop_area_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int isshow = linearLayout.getVisibility();
						if (isshow == View.VISIBLE) {
							linearLayout.setVisibility(View.GONE);
						} else {
							linearLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		view.findViewById(R.id.pop_pinpai_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chosen brand comes back in onActivityResult under request code 2001.
						isQichepinpai = true;
						startActivityForResult(new Intent(MapActivity.this,
								CarBrandActivity.class), 2001);
					}
				});

		view.findViewById(R.id.pop_zizhi_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int isshow = tableLayout1.getVisibility();
						if (isshow == View.VISIBLE) {
							tableLayout1.setVisibility(View.GONE);
						} else {
							tableLayout1.setVisibility(View.VISIBLE);
						}
					}
				});

		view.findViewById(R.id.pop_xingyu_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int isshow = tableLayout2.getVisibility();
						if (isshow == View.VISIBLE) {
							tableLayout2.setVisibility(View.GONE);
						} else {
							tableLayout2.setVisibility(View.VISIBLE);
						}
					}
				});

		view.findViewById(R.id.pop_back_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closePopupWindow();
					}
				});
		// Whitens the highlighted buttons and resets all filter fields and labels to their
		// defaults. It does not re-highlight button 0 or query the server.
		view.findViewById(R.id.pop_reset_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mZiZhiBtns[zizhiselected].setBackgroundColor(Color.WHITE);
						mZiZhiBtns[zizhiselected].setTextColor(Color.BLACK);
						zizhiselected = 0;
						mXinyuBtns[xinyuselected].setBackgroundColor(Color.WHITE);
						mXinyuBtns[xinyuselected].setTextColor(Color.BLACK);
						xinyuselected = 0;
						mCarSelectTV.setText("");
						mQiyeLevel =  "0";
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
		view.findViewById(R.id.pop_submit_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closePopupWindow();
						isshaixuan = true;
						getMerchants();
					}
				});
		// Restores the popup's labels and highlights from the current fields, so reopening it
		// shows the last choices.
		fm_diquming_tv.setText(mQiyeAreaName);
		if (!TextUtils.isEmpty(mQiyePinpai)) {
			mCarSelectTV.setText(mQiyePinpai);
			fm_qichepinpai_tv.setText("");
		}
		mZiZhiBtns[Integer.parseInt(mQiyeLevel)]
				.setBackgroundColor(Color.rgb(235, 163, 51));
		mZiZhiBtns[Integer.parseInt(mQiyeLevel)].setTextColor(Color.WHITE);
		fm_weixiuzizhi_tv
				.setText(mZiZhiBtns[Integer.parseInt(mQiyeLevel)].getText()
						.toString());
		mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)]
				.setBackgroundColor(Color.rgb(235, 163, 51));
		mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)].setTextColor(Color.WHITE);
		fm_xinyudengji_tv
				.setText(mXinyuBtns[Integer.parseInt(mQiyeRatingLevel)]
						.getText().toString());
	}

	/**
	 * 显示或关闭筛选popWindow
	 */
	private void getPopupWindow() {
		// A non-null popupWindow means it is showing, so this call toggles it; closePopupWindow
		// sets it back to null.
		if (null != popupWindow) {
			closePopupWindow();
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * 关闭popDialog
	 */
	private void closePopupWindow() {
		// Restores full window opacity before dismissing, then drops the reference so
		// getPopupWindow builds a new popup next time.
		if (popupWindow != null) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);

			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Posts every filter field together with the GPSUtil coordinates. On code 0 it clears and
	 * redraws the map: the first result gets marker01 and fills the panel, mTiaozhuanxiangqing and
	 * endLatlon, and each later result gets marker02. Any other code clears the map, the panel and
	 * the list.
	 */
	private void getMerchants() {
		RequestParams params = new RequestParams();

		params.put("fn", "getMerchants");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("latitude", GPSUtil.getInstance().getLatLon().latitude);
		params.put("longitude", GPSUtil.getInstance().getLatLon().longitude);
		// page is always -1 in this request.
		params.put("page", -1);
		params.put("type", mQiyeType);
		params.put("smarttype", mQiyeSmartType); // 1距离由近到远，2评价由高到低，3评价由低到高，4维修量由高到低，5维修量由低到高
		params.put("brand", mQiyeBrand); // 汽车品牌id
		params.put("level", mQiyeLevel); // 维修资质
		params.put("rating_level", mQiyeRatingLevel); // 信用等级
		params.put("cityid", mQiyeCityId); // 用户切换城市，需重新传入城市id
		params.put("areaid", mQiyeAreaId); // 用户切换区域，需重新传入区域id
		Log.e("123", "mQiyeType:" + mQiyeType + " mQiyeSmartType:"
				+ mQiyeSmartType + "mQiyeBrand:" + mQiyeBrand + "mQiyeLevel:"
				+ mQiyeLevel + "mQiyeRatingLevel:" + mQiyeRatingLevel
				+ "mQiyeAreaId" + mQiyeAreaId);
		MyHttpUtil
				.getInstance()
				.getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							DialogUtil.showProgressDialog(MapActivity.this,
									"请稍等...", true);
	
						}
	
						@Override
						public void onSuccess(int i, Header[] headers, byte[] responsebody) {
							DialogUtil.dismissProgressDialog();
							// 请求成功
							try {
								// The reply body is decoded as GBK before it is parsed with Gson.
								String result = new String(responsebody, "GBK");
								Log.e("result", result);
								if (TextUtils.isEmpty(result))
									DialogUtil
											.showToast(MapActivity.this, "暂无数据！");
								else {
									Gson gson = new Gson();
									mListData = gson.fromJson(result, MerchantListBean.class);
									if (mListData.getCode() == 0) {
										// Clearing removes the old markers, and setUpMap then sets
										// the location style and listeners again.
										aMap.clear();
										setUpMap();
										
										if(mListData.getResult().size()>0){
											mapZuijinIv.setVisibility(View.VISIBLE);
											MerchantListBean.ResultEntity firbean = mListData.getResult().get(0);
											addFirstMarker(firbean);
											mapMingchengTv.setText(firbean.getTitle());
											mapDizhiTv.setText(firbean.getAddress());
											mapJuliTv.setText(firbean.getDistance());
											mTiaozhuanxiangqing[0] = firbean.getId();
											mTiaozhuanxiangqing[1] = firbean.getType();
											mTiaozhuanxiangqing[2] = firbean.getRate();
											mTiaozhuanxiangqing[3] = firbean.getDistance();
											
											if (!TextUtils.isEmpty(firbean.getLatitude())
													&& !TextUtils.isEmpty(firbean.getLongitude())) {
												endLatlon = new LatLng(Double.parseDouble(firbean.getLatitude()),Double.parseDouble(firbean.getLongitude()));
												// The camera moves to the first result only after a
												// filter action, never on the first load.
												if(isshaixuan){
													aMap.moveCamera(CameraUpdateFactory
															.changeLatLng(endLatlon));
												}
											}
											// The loop starts at 1 because the first result
											// already has its marker from addFirstMarker.
											if(mListData.getResult().size()>1){
												for(int j = 1;j<mListData.getResult().size();j++){
													MerchantListBean.ResultEntity bean1 = mListData.getResult().get(j);
													addMarker(bean1);
												}
											}
										}
									}
									else{
										aMap.clear();
										setUpMap();
										mapMingchengTv.setText("");
										mapDizhiTv.setText("");
										mapJuliTv.setText("");
										if(mListData != null && mListData.getResult() != null){
											mListData.getResult().clear();
										}
										DialogUtil.showToast(MapActivity.this,"暂无数据！");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						}
	
						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes,
								Throwable throwable) {
							// On a network failure the map and panel keep their previous contents.
							DialogUtil.dismissProgressDialog();
							DialogUtil.showToast(MapActivity.this,
									"获取数据失败，请重试！");
	
						}
					});
	}

	/**
	 * Handles only RESULT_OK for request 2001. A "code" extra of 0, or a missing one, becomes ""
	 * to mean no brand filter; for example 37 sends brand "37". Labels change only if the popup
	 * views have been built.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2001: {
				mQiyeBrand = String
						.valueOf(data.getIntExtra("code", 0));
				if (mQiyeBrand.equals("0"))
					mQiyeBrand = "";
				Log.e("123", "汽车品牌：" + mQiyeBrand);
				if (mCarSelectTV != null) {
					mQiyePinpai = data.getStringExtra("pinpai");
					mCarSelectTV.setText(mQiyePinpai);
					fm_qichepinpai_tv.setText("");
				}

			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the area list for the city id read straight from preferences, without the default
	 * used in onCreate. On code 0 it attaches a new AreaAdapter to the popup grid.
	 */
	private void getArea() {
		RequestParams params = new RequestParams();

		params.put("fn", "queryArea");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("cityid", SharedPreUtil.getValue(this,
				SharedPreUtil.CITYINFO, "id"));
		MyHttpUtil
				.getInstance()
				.getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							DialogUtil.showProgressDialog(MapActivity.this, "请稍等...", true);
						}
	
						@Override
						public void onSuccess(int i, Header[] headers, byte[] responsebody) {
							DialogUtil.dismissProgressDialog();
							// 请求成功
							try {
								String result = new String(responsebody, "GBK");
								Log.e("result", result);
								if (TextUtils.isEmpty(result)) {
									DialogUtil.showToast(MapActivity.this, "暂无数据！");
									return;
								} else {
									Gson gson = new Gson();
									mAreadata = gson.fromJson(result,AreaBean.class);
									if (mAreadata.getCode() == 0) {
										areaAdapter = new AreaAdapter();
										cityGrid.setAdapter(areaAdapter);
									}else{
										DialogUtil.showToast(MapActivity.this,"暂无数据！");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						}
	
						@Override
						public void onFailure(int i, Header[] headers,byte[] bytes, Throwable throwable) {
							DialogUtil.dismissProgressDialog();
							DialogUtil.showToast(MapActivity.this,"暂无数据！");
	
						}
					});
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// Stops the location client if onPause did not already remove it, then passes onDestroy to
		// the map view.
		super.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient = null;
		}
		mapView.onDestroy();
		mListener = null;
		mLocationOption = null;
	}

	/**
	 * Shows the area names from mAreadata and reports zero items until a reply has been parsed. A
	 * cell whose area id equals mQiyeAreaId is highlighted, and its name is copied to the area
	 * label.
	 */
	class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			if (mAreadata != null && mAreadata.getResult() != null && mAreadata.getResult().size() != 0)
				return mAreadata.getResult().size();

			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the recycled cell's holder, so findViewById runs only once for each inflated
			// cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_city_select, null);
				holder = new ViewHolder();
				holder.cityName = (TextView) convertView.findViewById(R.id.cityname_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityName.setText(mAreadata.getResult().get(position).getName());
			if (mQiyeAreaId.equals(mAreadata.getResult().get(position)
					.getAreaid())) {
				convertView.setBackgroundColor(Color.rgb(235, 163, 51));
				fm_diquming_tv.setText(mAreadata.getResult().get(position).getName());
				gridView = convertView;
			} 
			return convertView;
		}

		private class ViewHolder {
			TextView cityName;
		}
	}
	/**
	 * Back finishes the activity and returns false; every other key returns true and is not passed
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			isTrue=false;
		}
		return isTrue;
	};
	
}
