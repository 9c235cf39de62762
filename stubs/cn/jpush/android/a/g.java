// Stand-in for JPush's internal GPS reader cn.jpush.android.a.g (JPush client SDK, not served by any registry here);
// only the members used by src/main/java/cn/jpush/android/a/d.java.
package cn.jpush.android.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

final class g implements LocationListener {
	private final LocationManager manager;
	private String fix;
	private long fixTime;

	g(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	// GPS present and switched on
	boolean a() {
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// start listening (the last known fix counts until a new one comes)
	void b() {
		Location known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (known != null) {
			onLocationChanged(known);
		}
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
	}

	void c() {
		manager.removeUpdates(this);
	}

	// "latitude,longitude" of the latest fix, or null
	String d() {
		return fix;
	}

	long e() {
		return fixTime;
	}

	@Override
	public void onLocationChanged(Location location) {
		fix = location.getLatitude() + "," + location.getLongitude();
		fixTime = location.getTime();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
