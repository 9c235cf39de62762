/*
 * Holds one shared location client that updates the last known position and address every
 * INTERVAL. Both values start from fixed defaults, so the getters return something usable before
 * the first fix. init starts the client, onLocationChanged overwrites the two values, and the
 * getters only read them.
 */
package cn.zalterix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;

/**
 * 定位工具：应用启动时开始持续定位，保存最新的经纬度和地址
 */
public class GPSUtil implements AMapLocationListener {

	/** 第一次定位成功前使用的默认位置（南京） */
	private static final LatLng DEFAULT_LATLON = new LatLng(32.060255, 118.796877);
	private static final String DEFAULT_ADDRESS = "江苏省南京市";
	/** 定位间隔（毫秒） */
	private static final long INTERVAL = 10 * 1000;

	private static GPSUtil instance;

	private Context appContext;
	private AMapLocationClient locationClient;
	/**
	 * volatile so that readers on other threads see each new LatLng reference written by the
	 * location callback.
	 */
	private volatile LatLng latLon = DEFAULT_LATLON;
	private volatile String address = DEFAULT_ADDRESS;

	public static synchronized GPSUtil getInstance() {
		if (instance == null) {
			instance = new GPSUtil();
		}
		return instance;
	}

	/**
	 * 开始定位（同一应用内只启动一次）
	 */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		// A repeat call with the same application context does nothing. A different context
		// destroys the previous client before a new one starts.
		if (app == appContext) {
			return;
		}
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		appContext = app;
		locationClient = new AMapLocationClient(app);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Address lookup is requested so that fixes can carry the text stored in address.
		option.setNeedAddress(true);
		option.setInterval(INTERVAL);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Failed fixes are ignored, keeping the previous or default values.
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		latLon = new LatLng(location.getLatitude(), location.getLongitude());
		// A fix without an address updates the coordinates but keeps the older address, so the two
		// values can come from different fixes.
		if (!TextUtils.isEmpty(location.getAddress())) {
			address = location.getAddress();
		}
	}

	/**
	 * 最新地址，定位成功前为默认地址
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 最新经纬度，定位成功前为默认位置，不会返回 null
	 */
	public LatLng getLatLon() {
		return latLon;
	}
}
