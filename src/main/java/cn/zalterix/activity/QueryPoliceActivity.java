/*
 * Shows two kinds of points on an AMap 2D map. The first comes from a "lipei" request into `data`
 * as ServiceCustomer objects, and the second from a "baoguang" request into `policeList` as
 * PoliceInfo objects. The `type` field (0 or 1, first read from the intent) picks which set is
 * drawn and which nearest point is shown. Both lists are fetched asynchronously in onCreate.
 * Location fixes arrive through activate/onLocationChanged, which sort the active list by
 * straight-line distance and store the nearest point in `nearestsettle` and `nearend`. Marker info
 * windows, the nearest row and the list dialogs offer either an in-map driving route
 * (onDriveRouteSearched draws it) or a launch of the external map app by URI.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.PoliceInfo;
import cn.zalterix.bean.ServiceCustomer;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 理赔点
 *
 */
public class QueryPoliceActivity extends Activity implements AMap.OnMarkerClickListener,
		AMapLocationListener, AMap.OnInfoWindowClickListener, LocationSource, AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener {
	
	
	
	/**
	 * Its lifecycle is forwarded from onCreate (through initMap), onResume, onPause, onDestroy and
	 * onSaveInstanceState.
	 */
	private MapView mapView;
	/**
	 * Obtained once in initMap. onClick, the dialogs and the route callback use it without a null
	 * check, so they depend on initMap having run in onCreate.
	 */
	private AMap aMap;
	/**
	 * Created in activate and destroyed and nulled in deactivate. Null means no location updates
	 * are running, which lets the next activate build a fresh client.
	 */
	private AMapLocationClient mlocationClient;
	/**
	 * Map callback for the blue dot. onLocationChanged ignores fixes while this is null, so fixes
	 * delivered after deactivate change nothing.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Last accepted fix. It stays null until the first fix, and the distance methods and route
	 * choices check it before use.
	 */
	private AMapLocation aLocation;
	private ProgressDialog progressDialog;
	private LatLng mLalo;
	private AMapLocationClientOption mLocationOption;
	private ImageButton imageButton1, imageButton2;
	private TextView nearestsettle, zuijinlipei, currentaddress,title;
	/**
	 * Destination for the nearest row's route and navigation choices. It is null when no nearest
	 * point is known, and then the row click does nothing.
	 */
	LatLonPoint nearend;
	private RouteSearch routeSearch;
	/**
	 * Last successful driving route. While it is non-null, the back key clears the map and
	 * finishes instead of taking the default path.
	 */
	private DriveRouteResult result;
    private Spinner daduiSpinner;
    /**
     * Points of the first kind. getServerData replaces it with a new empty list, and getDistance
     * sorts it in place, so an index can point to a different entry after a sort.
     */
    List<ServiceCustomer> data;
    /**
     * Points of the second kind. getPoliceData replaces it with a new empty list, and
     * getPoliceDistance sorts it in place.
     */
    List<PoliceInfo> policeList;
    List<PoliceInfo> tempPoliceList;
	/**
	 * Choice labels where index 0 means in-map route planning and index 1 means the external
	 * navigation app. walkChoice uses this field, while the other choice dialogs build their own
	 * copy.
	 */
	final String[] items = { "路径规划", "高德导航" };
	/**
	 * Two decimals with no required integer digit. For example, 3.456 km shows as "3.46" and 0.456
	 * km as ".46".
	 */
	DecimalFormat decimalFormat = new DecimalFormat(".00");
	/**
	 * Lets the spinner's first selection callback pass without clearing the map, since a Spinner
	 * reports its initial selection after layout.
	 */
	private boolean isFirst = true;
	/**
	 * True until the first location fix, which triggers one full redraw of the active type's
	 * markers and centers the camera on the user.
	 */
	private boolean isMapFirst = true;

	/**
	 * The list dialog currently open, kept so that a row click inside it can dismiss it.
	 * showDialog and showPoliceDialog each overwrite it.
	 */
	AlertDialog alertDialog = null;
	//理赔点还是交警队 0 理赔点 1交警队
	int type = 0;

	/**
	 * Sets up the views and the titles for the requested type, starts both fetches, then builds
	 * the map. The fetch callbacks arrive later through the async handler, and addMark and
	 * addPoliceMark still guard against a null map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_police);
		
		// Registers this activity with ActivityManager. The back branch of onClick calls
		// removeActivity on the same instance.
		ActivityManager.getInstance().addActivity(this);
		
		nearestsettle = (TextView) findViewById(R.id.nearestsettle);
		zuijinlipei = (TextView) findViewById(R.id.zuijinlipei_text);
		currentaddress = (TextView) findViewById(R.id.currentaddress);
		title = (TextView) findViewById(R.id.title);
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
        daduiSpinner =(Spinner) findViewById(R.id.dadui_spinner);
		// A missing extra gives 0. Any value other than 1 gets the first set's titles, but the
		// fetch callbacks draw markers only when type is exactly 0 or exactly 1.
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			title.setText("违章处理点");
			zuijinlipei.setText("最近处理点:");
		}else{
			title.setText("理赔中心");
			zuijinlipei.setText("最近理赔点:");
		}
		
		// Both lists are requested whatever the type, so imageButton1 and imageButton2 can switch
		// sets later without a new request.
		getServerData();
		getPoliceData();
		initMap(savedInstanceState);
		// The selected position is used directly as an index into policeList as it stands at that
		// moment. getPoliceDistance may have re-sorted that list since it was filled.
		daduiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, View view,
									   final int position, long id) {
				if(isFirst){
					isFirst = false;
				}else{
					// Stops location updates so a later fix neither re-centers the camera on the
					// user nor redraws the full list over the chosen point.
					deactivate();
					aMap.clear();
					aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
					addPoliceMark(policeList.get(position));
					// Coordinates are kept as strings and parsed here. A non-numeric value throws
					// NumberFormatException inside this callback.
					mLalo = new LatLng(Double.valueOf(policeList.get(position).getLatitude()), Double.valueOf(policeList.get(position).getLongtitude()));
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLalo));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Initial address label, taken from GPSUtil. onActivityResult can replace it with an
		// address returned from another screen.
		currentaddress.setText(GPSUtil.getInstance().getAddress());

	}



	/**
	 * mapView.onCreate must receive the saved state before getMap is called. The aMap null check
	 * makes listener and route-search setup happen only once.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			// Setting this activity as the location source and enabling the location layer is what
			// leads the map to call activate and start location updates.
			initBluePoint();

			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);

			// Route results come back asynchronously to onDriveRouteSearched on this activity.
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		}
		// Starts the camera at a fixed coordinate and zoom 12 until the first fix re-centers it.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(32.060255, 118.796877)));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
	}

	/**
	 * Draws one first-kind point. The snippet is built as "address,lat:lng,phone", the layout
	 * render parses, so the order of those parts must stay the same.
	 */
	private void addMark(ServiceCustomer sc) {
		if (aMap != null) {
			LatLng lalo = new LatLng(Double.valueOf(sc.getLatitude()), Double.valueOf(sc.getLongtitude()));
			BitmapDescriptor bitmapDescriptor = new BitmapDescriptorFactory().fromResource(R.drawable.lipei_marker_lipeidian);
			MarkerOptions marker = new MarkerOptions();
			// An anchor of 0.5,0.5 centers the icon on the coordinate instead of placing its
			// bottom edge there.
			marker.anchor(0.5f, 0.5f).position(lalo)
					.icon(bitmapDescriptor)
					.title(sc.getName())
					.snippet(sc.getAddress() + "," + sc.getLatitude() + ":"
							+ sc.getLongtitude() + "," + sc.getPhoneNumber()).draggable(true);
			aMap.addMarker(marker);
		}
	}

	/**
	 * Same as addMark but for the second kind and with its own icon. The snippet keeps the
	 * identical "address,lat:lng,phone" layout because render parses markers of both kinds.
	 */
	private void addPoliceMark(PoliceInfo po) {
		if (aMap != null) {
			LatLng lalo = new LatLng(Double.valueOf(po.getLatitude()), Double.valueOf(po.getLongtitude()));
			BitmapDescriptor bitmapDescriptor = new BitmapDescriptorFactory().fromResource(R.drawable.lipei_marker_jiaojing);
			MarkerOptions marker = new MarkerOptions();
			marker.anchor(0.5f, 0.5f).position(lalo).title(po.getName())
					.icon(bitmapDescriptor)
					.snippet(po.getAddress() + "," + po.getLatitude() + ":"
							+ po.getLongtitude() + "," + po.getPhoneNumber()).draggable(true);
			aMap.addMarker(marker);
		}
	}
	/**
	 * Applies the blue-dot style and sets this activity as location source. onClick and
	 * onLocationChanged call it again after clearing the map so these settings are set once more.
	 */
	private void initBluePoint() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	/**
	 * POSTs fn=getpois, the app token, type=lipei and the saved city name, then fills `data` from
	 * the "result" array. Markers and "no data" toasts appear only while type is 0, so failures of
	 * the hidden list stay silent.
	 */
	private void getServerData() {

		// Assigned before the request, so `data` is never null afterwards; it only stays empty
		// until a response fills it.
		data = new ArrayList<ServiceCustomer>();
		RequestParams params = new RequestParams();
		params.put("fn", "getpois");
		params.put("token", MyApplication.getInstance(QueryPoliceActivity.this).getToken());
		params.put("type", "lipei");
		params.put("region", SharedPreUtil.getValue(QueryPoliceActivity.this, SharedPreUtil.CITYINFO, "name"));
		MyHttpUtil.getInstance().getClient().post("http://poi-api.example/appapi/misc", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Both fetches show this progress dialog, and each success or failure callback
				// dismisses it.
				DialogUtil.showProgressDialog(QueryPoliceActivity.this, "请稍等...", true);
			}
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgressDialog();
				try {
					// The JSON text is decoded as GBK. The emptiness check below decodes with the
					// platform charset, but an empty body gives an empty string either way.
					String result = new String(responseBody,"GBK");
					Log.e("123", "result:"+result);
					if(TextUtils.isEmpty(new String(responseBody))){
						DialogUtil.showToast(QueryPoliceActivity.this, "数据加载失败，请重试！");
					}else{
						JSONObject jsonObject = new JSONObject(result);
						// Only code 0 is read as success with a "result" array. Any other code is
						// treated as having no points.
						int id = jsonObject.getInt("code");
						if (id == 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for (int j = 0; j < jsonArray.length(); j++) {
								// A missing key makes getString throw, and a non-object element
								// fails the cast. Both are caught below, and the entries parsed
								// before the failure stay in `data` and on the map.
								JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(j);
								ServiceCustomer serviceCustomer = new ServiceCustomer(jsonObjectSon.getString("title"), R.drawable.fast_cliam);
								serviceCustomer.setAddress(jsonObjectSon.getString("address"));
								serviceCustomer.setPhoneNumber(jsonObjectSon.getString("tel"));
								serviceCustomer.setLatitude(jsonObjectSon.getString("lat"));
								serviceCustomer.setLongtitude(jsonObjectSon.getString("lng"));
								data.add(serviceCustomer);
								if(type == 0) addMark(serviceCustomer);

							}
							// Reached with an empty "result" array, which gives the same toast as
							// a failed request.
							if(type == 0 && (data == null || data.size() == 0)){
								Toast.makeText(QueryPoliceActivity.this, "当前城市暂无数据！", Toast.LENGTH_SHORT).show();
							}
						}else{
							if(type == 0){
								DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
							}
						}
					}
				} catch (Exception e) {
					if(type == 0){
						DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgressDialog();
				if(type == 0){
					DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
				}
			}
		});
	}

	/**
	 * Same request and parsing as getServerData, but with type=baoguang, PoliceInfo objects, and
	 * drawing and toasts only while type is 1. The returned list is still empty when this method
	 * returns and is filled later by the callback.
	 */
	private List<PoliceInfo> getPoliceData() {
		policeList = new ArrayList<>();
		RequestParams params = new RequestParams();
		params.put("fn", "getpois");
		params.put("token", MyApplication.getInstance(QueryPoliceActivity.this).getToken());
		params.put("type", "baoguang");
		params.put("region", SharedPreUtil.getValue(QueryPoliceActivity.this, SharedPreUtil.CITYINFO, "name"));
		MyHttpUtil.getInstance().getClient().post("http://poi-api.example/appapi/misc", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(QueryPoliceActivity.this, "请稍等...", true);
			}
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgressDialog();
				try {
					String result = new String(responseBody,"GBK");
					Log.e("123", "result:"+result);
					if(TextUtils.isEmpty(new String(responseBody))){
						DialogUtil.showToast(QueryPoliceActivity.this, "数据加载失败，请重试！");
					}else{
						JSONObject jsonObject = new JSONObject(result);
						int id = jsonObject.getInt("code");
						if (id == 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(j);
								PoliceInfo policeInfo = new PoliceInfo();
								policeInfo.setName(jsonObjectSon.getString("title"));
								policeInfo.setAddress(jsonObjectSon.getString("address"));
								// Area name is filled from the same "address" value as the
								// address.
								policeInfo.setAreaName(jsonObjectSon.getString("address"));
								policeInfo.setId(R.drawable.fast_cliam);
								policeInfo.setLatitude(jsonObjectSon.getString("lat"));
								policeInfo.setLongtitude(jsonObjectSon.getString("lng"));
								policeInfo.setPhoneNumber(jsonObjectSon.getString("tel"));
								policeList.add(policeInfo);
								// Markers appear only while the second kind is the active type.
								if(type == 1) addPoliceMark(policeInfo);
							}
							if(type == 1 && (policeList == null || policeList.size() == 0)){
								DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
							}
						}else{
							// A non-zero code shows the empty-city toast, but only while type is
							// 1.
							if(type == 1){
								DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(type == 1){
						DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgressDialog();
				if(type == 1){
					DialogUtil.showToast(QueryPoliceActivity.this, "当前城市暂无数据！");
				}
			}
		});
		return policeList;
	}

	/**
	 * Sets each point's straight-line distance from the last fix in km (calculateLineDistance
	 * gives meters), sorts `data` ascending in place, and returns its head. For example, 2350 m
	 * becomes 2.35 km. Returns null when there is no fix or the list is empty. Calls made before
	 * aLocation changes give the same element.
	 */
	private ServiceCustomer getDistance() {
		ServiceCustomer scInfo = null;
		if (aLocation != null && data.size() > 0) {
			for (ServiceCustomer sc : data) {

				LatLng currentLat = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				LatLng targetLat = new LatLng(Double.valueOf(sc.getLatitude()), Double.valueOf(sc.getLongtitude()));
				float distancef = AMapUtils.calculateLineDistance(currentLat, targetLat) / 1000;
				sc.setDistance(distancef);
			}
			Collections.sort(data, new CompareDistance());
			scInfo = data.get(0);
		}
		return scInfo;
	}
	/**
	 * Works like getDistance for policeList but has no emptiness check. Callers must make sure the
	 * list is non-empty, since get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	private PoliceInfo getPoliceDistance() {
		PoliceInfo scInfo = null;
		if (aLocation != null) {
			for (PoliceInfo sc : policeList) {

				LatLng currentLat = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				LatLng targetLat = new LatLng(Double.valueOf(sc.getLatitude()), Double.valueOf(sc.getLongtitude()));
				float distancef = AMapUtils.calculateLineDistance(currentLat, targetLat) / 1000;
				sc.setDistance(distancef);
			}
			Collections.sort(policeList, new ComparePoliceDistance());
			scInfo = policeList.get(0);
		}
		return scInfo;
	}
	/**
	 * Orders first-kind points by ascending distance for getDistance.
	 */
	private class CompareDistance implements Comparator<ServiceCustomer> {

		@Override
		public int compare(ServiceCustomer lhs, ServiceCustomer rhs) {
			return (lhs.getDistance() < rhs.getDistance()) ? -1 : 1;
		}

	}

	/**
	 * Orders second-kind points by ascending distance for getPoliceDistance.
	 */
	private class ComparePoliceDistance implements Comparator<PoliceInfo> {

		@Override
		public int compare(PoliceInfo lhs, PoliceInfo rhs) {
			return (lhs.getDistance() < rhs.getDistance()) ? -1 : 1;
		}

	}

	/**
	 * Handles the back button, the nearest row and the two tab buttons, dispatched by view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		// Clears the drawn markers or route and drops the stored route before removing this
		// activity through ActivityManager.
		case R.id.back:
			aMap.clear();
			result = null;

			ActivityManager.getInstance().removeActivity(this);
			break;
		// Opens the route or navigation choice only when a destination exists and the nearest
		// label is not blank.
		case R.id.linearlayoutout3:
			if (nearend != null) {
				if (!TextUtils.isEmpty(nearestsettle.getText().toString().trim())) {
					goToPosition();
				}
			}
			break;
		// Switches to the first kind: redraws every point in `data`, re-centers on the fix if
		// there is one, and recomputes the nearest label and nearend. Without a fix or data, the
		// label is blanked and nearend is nulled.
		case R.id.imageButton1:
			aMap.clear();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
			imageButton1.setBackgroundResource(R.drawable.lipei_lipeidian);
			imageButton2.setBackgroundResource(R.drawable.lipei_jiaojingdui_no);

			for (ServiceCustomer sc : data) {
				addMark(sc);
			}
			// Reapplies the location layer settings after the clear.
			initBluePoint();
			if (aLocation != null) {
				mLalo = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLalo));
			}
			// Set before the nearest point is computed. Later location fixes read this value to
			// decide which list to update.
			type = 0;
			title.setText("理赔中心");
			zuijinlipei.setText("最近理赔点:");
			if(aLocation != null && data != null && data.size() > 0){
				nearestsettle.setText(getDistance().getName() + "(" + decimalFormat.format(getDistance().getDistance()) + " km)");
				nearend = new LatLonPoint(Double.parseDouble(getDistance().getLatitude()), Double.parseDouble(getDistance().getLongtitude()));
			} else {
				nearestsettle.setText("");
				nearend = null;
			}
			
			break;
		// Mirror of the imageButton1 branch for policeList with type 1. The size check guards
		// getPoliceDistance, which has no emptiness check of its own.
		case R.id.imageButton2:
			aMap.clear();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
			imageButton1.setBackgroundResource(R.drawable.lipei_lipeidian_no);
			imageButton2.setBackgroundResource(R.drawable.lipei_jiaojingdui);

			for (PoliceInfo po : policeList) {
				addPoliceMark(po);
			}
			initBluePoint();
			if (aLocation != null) {
				mLalo = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLalo));
			}
			type = 1;
			title.setText("违章处理点");
			zuijinlipei.setText("最近处理点:");
			if(aLocation != null && policeList != null && policeList.size() >0){
				nearestsettle.setText(getPoliceDistance().getName() + "(" + decimalFormat.format(getPoliceDistance().getDistance()) + " km)");
				nearend = new LatLonPoint(Double.parseDouble(getPoliceDistance().getLatitude()), Double.parseDouble(getPoliceDistance().getLongtitude()));
			} else {
				nearestsettle.setText("");
				nearend = null;
			}
			
			break;
		}
	}

	/**
	 * Offers a route from the current fix to nearend, or the external map app with nearend's
	 * coordinates. The POI name comes from the nearest point of the current type, recomputed and
	 * re-sorted at click time.
	 */
	private void goToPosition() {
		final String[] items = { "路径规划", "高德导航" };
		new AlertDialog.Builder(this).setTitle("请选择出行方式").setItems(items, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				switch (which) {
				case 0:
					if (aLocation != null) {

						RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()), nearend);
						searchRoute(fromAndTo);
					} else {
						Toast.makeText(QueryPoliceActivity.this, "路径规划失败", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					try {
						// Launches navigation only if the external map app's package is installed.
						// Any failure while building or starting the intent is caught and printed.
						if (isInstallByread("com.autonavi.minimap")) {
							Intent intent = new Intent();
							StringBuffer sb = new StringBuffer();
							sb.append("androidamap://navi?sourceApplication=交通在线&poiname=").append(type == 1 ? getPoliceDistance().getName() : getDistance().getName())
									.append("&lat=").append(nearend.getLatitude()).append("&lon=").append(nearend.getLongitude())
									.append("&dev=1&style=2");
							Uri uri = Uri.parse(sb.toString());
							intent.setData(uri);
							intent.setPackage("com.autonavi.minimap");
							startActivity(intent);
						} else {
							Toast.makeText(QueryPoliceActivity.this, "没有安装高德地图客户端", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}).show();
	}

	protected void onResume() {
		super.onResume();
		// Forwards resume to the MapView, as the map requires.
		mapView.onResume();
	}

	/**
	 * Shows `data` as a nearest-first list in a translucent dialog. The getDistance call refreshes
	 * distances and order first; without a fix, the list keeps its previous order and distances.
	 */
	private void showDialog() {
		getDistance();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_lipeidian, null);
		builder.setView(view);
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(QueryPoliceActivity.this).inflate(R.layout.dialog_lipeidian_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.dialog_item_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Row label such as "Name(2.35KM)", using decimalFormat's two decimals.
				holder.title.setText(data.get(position).getName() + "(" + decimalFormat.format(data.get(position).getDistance()) + "KM)");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stops location updates so the camera stays on the picked point, then
						// shows only that point's marker.
						deactivate();
						aMap.clear();
						aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
						addMark(data.get(position));
						mLalo = new LatLng(Double.valueOf(data.get(position).getLatitude()), Double.valueOf(data.get(position).getLongtitude()));
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLalo));
						// Takes the first on-screen marker, expecting the clear just before to
						// leave the newly added marker there, and opens its info window.
						Marker lipeiMarker = aMap.getMapScreenMarkers().get(0);
						lipeiMarker.showInfoWindow();
						nearestsettle.setText(data.get(position).getName() + "(" + decimalFormat.format(data.get(position).getDistance()) + "KM)");
						// Refers to this dialog because alertDialog is assigned before show().
						alertDialog.dismiss();
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return data.size();
			}
		});
		// A y value of 120 shifts the dialog from its default position, and an alpha of 0.8 makes
		// the whole window slightly translucent.
		alertDialog = builder.create();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.y = 120;
		params.alpha = 0.8f;
		win.setAttributes(params);
		alertDialog.show();
	}
	/**
	 * Same as showDialog for policeList, refreshed by getPoliceDistance. It therefore also
	 * requires a non-empty list whenever a fix exists.
	 */
	private void showPoliceDialog() {
		getPoliceDistance();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_lipeidian, null);
		builder.setView(view);
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(QueryPoliceActivity.this).inflate(R.layout.dialog_lipeidian_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.dialog_item_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(policeList.get(position).getName() + "(" + decimalFormat.format(policeList.get(position).getDistance()) + "KM)");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deactivate();
						aMap.clear();
						aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
						addPoliceMark(policeList.get(position));
						mLalo = new LatLng(Double.valueOf(policeList.get(position).getLatitude()), Double.valueOf(policeList.get(position).getLongtitude()));
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLalo));
						Marker lipeiMarker = aMap.getMapScreenMarkers().get(0);
						lipeiMarker.showInfoWindow();
						// Shows the picked point in the nearest label. nearend is not changed
						// here.
						nearestsettle.setText(policeList.get(position).getName() + "(" + decimalFormat.format(policeList.get(position).getDistance()) + "KM)");
						alertDialog.dismiss();
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return policeList.size();
			}
		});
		alertDialog = builder.create();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.y = 120;
		params.alpha = 0.8f;
		win.setAttributes(params);
		alertDialog.show();
	}


	/**
	 * Caches the row's title view on recycled rows so getView skips findViewById.
	 */
	class ViewHolder {
		TextView title;
	}

	/**
	 * Same two choices as goToPosition, but for a name and coordinates supplied by the caller.
	 */
	private void walkChoice(final String _name, final double _lat, final double _lon) {
		new AlertDialog.Builder(this).setTitle("请选择出行方式").setItems(items, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				

				switch (which) {
				case 0:

					if (aLocation != null) {

						RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()), new LatLonPoint(_lat, _lon));
						searchRoute(fromAndTo);
					} else {
						Toast.makeText(QueryPoliceActivity.this, "路径规划失败", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					try {
						if (isInstallByread("com.autonavi.minimap")) {
							Intent intent = new Intent();
							StringBuffer sb = new StringBuffer();
							sb.append("androidamap://navi?sourceApplication=交通在线&poiname=").append(_name)
									.append("&lat=").append(_lat).append("&lon=").append(_lon)
									.append("&dev=1&style=2");

							Uri uri = Uri.parse(sb.toString());
							intent.setData(uri);
							intent.setPackage("com.autonavi.minimap");
							startActivity(intent);
						} else {
							Toast.makeText(QueryPoliceActivity.this, "没有安装高德地图客户端", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}).show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Forwards destruction to the MapView so it releases its resources with the activity.
		mapView.onDestroy();
	}

	/**
	 * Location stops while paused. A new client is built only when the map calls activate again.
	 */
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	/**
	 * Request code 0 with RESULT_OK is expected to carry "lat", "lon" and "add" extras. It
	 * overwrites the stored fix and the address label and recomputes the first list's nearest
	 * point, so it requires a non-null fix and a non-empty `data`.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			aLocation.setLatitude(bundle.getDouble("lat"));
			aLocation.setLongitude(bundle.getDouble("lon"));
			currentaddress.setText(bundle.getString("add"));
			nearestsettle.setText(getDistance().getName() + "(" + decimalFormat.format(getDistance().getDistance()) + " km)");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returning false leaves the event unconsumed, so the map's default marker handling runs as
	 * well.
	 */
	public boolean onMarkerClick(final Marker marker) {
		marker.showInfoWindow();
		return false;
	}

	
	public void onInfoWindowClick(final Marker marker) {

	}

	
	/**
	 * Keeps the map's listener and starts a high-accuracy client only if none is running. A
	 * repeated call while running only replaces the listener.
	 */
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	
	/**
	 * Drops the listener first so stray fixes are ignored, then stops and destroys the client.
	 * Nulling it lets activate start over.
	 */
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	
	/**
	 * Returning null here is fine, because getInfoWindow supplies a full custom window.
	 */
	public View getInfoContents(Marker marker) {
		return null;
	}

	
	/**
	 * Inflates a fresh info-window view for each marker and fills it through render.
	 */
	public View getInfoWindow(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.lipei_custom_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 把LatLng对象转化为LatLonPoint对象
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, which becomes
	 * false here.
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
	 * Starts an asynchronous driving query. It draws nothing itself; onDriveRouteSearched handles
	 * the result.
	 */
	private void searchRoute(RouteSearch.FromAndTo fromAndTo) {

		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

	}

	/**
	 * Fills the info window from the marker's title and its "address,lat:lng,phone" snippet. Its
	 * button opens the route or navigation choice for the marker's own position and title.
	 */
	public void render(Marker marker, View view) {
		final LatLonPoint end = convertToLatLonPoint(marker.getPosition());
		final String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		Button closeBtn = (Button) view.findViewById(R.id.custom_close);
		// An empty title leaves the layout's default text.
		if (!TextUtils.isEmpty(title)) {
			titleUi.setText(title);

		}
		final String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		// Shows the whole snippet first; it is replaced by the address part once the split
		// succeeds.
		snippetUi.setText("地址：" + snippet);
		if (!TextUtils.isEmpty(snippet)) {

			// Splits only at a comma followed by "lat:lng,", so commas inside the address survive.
			// For example, "Rd 1, Bldg 2,32.06:118.79,12345" gives "Rd 1, Bldg 2" and
			// "32.06:118.79,12345".
			String[] spts = snippet.split(",(?=[-.0-9]+:[-.0-9]+,)");
			if (spts.length >= 2) {
				snippetUi.setText("地址：" + spts[0]);
				if (!TextUtils.isEmpty(spts[0])) {
					if (aLocation != null) {
						// Splitting "32.06:118.79,12345" on colon or comma gives latitude,
						// longitude and phone, in that order.
						String[] lats = spts[1].split("[:,]");
						LatLng currentLat = new LatLng(Double.valueOf(lats[0]), Double.valueOf(lats[1]));
						LatLng targetLat = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
						float distancef = AMapUtils.calculateLineDistance(currentLat, targetLat) / 1000;

						decimalFormat.format(distancef);
					}
				}

				// The listener is attached only when the snippet split into at least two parts;
				// otherwise the button has no action set here.
				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
                        final String[] items = { "路径规划", "高德导航" };
                        new AlertDialog.Builder(QueryPoliceActivity.this).setTitle("请选择出行方式").setItems(items, new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (aLocation != null) {

                                            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()), end);
                                            searchRoute(fromAndTo);
                                        } else {
                                            Toast.makeText(QueryPoliceActivity.this, "路径规划失败", Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case 1:
                                        try {
                                            if (isInstallByread("com.autonavi.minimap")) {
                                                Intent intent = new Intent();
                                                StringBuffer sb = new StringBuffer();
                                                sb.append("androidamap://navi?sourceApplication=交通在线&poiname=").append(title)
                                                        .append("&lat=").append(end.getLatitude()).append("&lon=").append(end.getLongitude())
                                                        .append("&dev=1&style=2");
                                                Uri uri = Uri.parse(sb.toString());
                                                intent.setData(uri);
                                                intent.setPackage("com.autonavi.minimap");
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(QueryPoliceActivity.this, "没有安装高德地图客户端", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }).show();

					}
				});

			}
		} else {
			// Clears the snippet line when the marker has no snippet.
			snippetUi.setText("");
		}

	}

	
	/**
	 * Ignores fixes after deactivate or null fixes, and forwards the rest to the map's blue dot.
	 * The nearest label is updated only when the fix carries a non-empty address.
	 */
	public void onLocationChanged(AMapLocation location) {
		if (mListener != null && location != null) {
			aLocation = location;
			mListener.onLocationChanged(aLocation);
			if (!TextUtils.isEmpty(aLocation.getAddress())) {
				// getDistance also sorts `data`. Its null result depends only on the first list
				// and the fix, so an empty first list shows the failure label even while type is
				// 1.
				if (getDistance() == null) {
					nearestsettle.setText("定位失败");
				} else {
					if (type == 1) {
					    if(policeList != null && policeList.size() > 0){
	                        nearestsettle.setText(getPoliceDistance().getName() + "(" + decimalFormat.format(getPoliceDistance().getDistance()) + " km)");
	                        nearend = new LatLonPoint(Double.parseDouble(getPoliceDistance().getLatitude()), Double.parseDouble(getPoliceDistance().getLongtitude()));
					    }
					} else {
						if(data != null && data.size() > 0){
							nearestsettle.setText(getDistance().getName() + "(" + decimalFormat.format(getDistance().getDistance()) + " km)");
							nearend = new LatLonPoint(Double.parseDouble(getDistance().getLatitude()), Double.parseDouble(getDistance().getLongtitude()));
						}
					}
				}
			}
			// Reapplies the location layer settings on every accepted fix.
			initBluePoint();
			// The first fix clears the markers the fetch callbacks drew and redraws the active
			// list with matching tab icons. A fetch that finishes later still adds its own markers
			// through the callback.
			if (isMapFirst) {
				isMapFirst = false;
				aMap.clear();
				aMap.moveCamera(CameraUpdateFactory.zoomTo(12));

				if(type == 1){
					imageButton1.setBackgroundResource(R.drawable.lipei_lipeidian_no);
					imageButton2.setBackgroundResource(R.drawable.lipei_jiaojingdui);
					for (PoliceInfo po : policeList) {
						addPoliceMark(po);
					}
				}else{
					imageButton1.setBackgroundResource(R.drawable.lipei_lipeidian);
					imageButton2.setBackgroundResource(R.drawable.lipei_jiaojingdui_no);
					for (ServiceCustomer sc : data) {
						addMark(sc);
					}
				}

				initBluePoint();
				if (aLocation != null) {
					mLalo = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLalo));
				}
			}
		}
	}

	
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	
	/**
	 * On success with at least one path, keeps the result, clears the map, draws the first driving
	 * path without node icons and zooms to fit it. rCode values 27 and 32 get their own toasts,
	 * and every other failure gets a general one.
	 */
	public void onDriveRouteSearched(DriveRouteResult arg0, int rCode) {

		try {
			if (rCode == AMapException.CODE_AMAP_SUCCESS) {
				if (arg0 != null && arg0.getPaths() != null && arg0.getPaths().size() > 0) {
					// Storing the route makes the next back key press clear the map and finish.
					result = arg0;
					DrivePath drivePath = arg0.getPaths().get(0);

					aMap.clear();
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, arg0.getStartPos(), arg0.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.setNodeIconVisibility(false);
					drivingRouteOverlay.zoomToSpan();
				} else {
					Toast.makeText(QueryPoliceActivity.this, "暂无结果", Toast.LENGTH_LONG).show();
				}
			} else if (rCode == 27) {
				Toast.makeText(QueryPoliceActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			} else if (rCode == 32) {
				Toast.makeText(QueryPoliceActivity.this, "Key值错误", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(QueryPoliceActivity.this, "其它错误", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView store its state, which initMap passes back through mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * With a route shown, back clears the map, drops the route, finishes and returns false without
	 * calling super. Every other key, or back with no route, goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (result != null) {
				aMap.clear();
				result = null;
				finish();
				isBack = false;
			}
		}
		if (isBack) {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;

	}

	

}
