// Stand-in for JPush's internal wifi scanner cn.jpush.android.a.j (JPush client SDK, not served by any registry here);
// only the members used by src/main/java/cn/jpush/android/a/d.java and e.java.
package cn.jpush.android.a;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class j {
	private final WifiManager manager;

	j(Context context) {
		manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	boolean a() {
		return manager != null && manager.isWifiEnabled();
	}

	WifiManager b() {
		return manager;
	}

	// last scan results: [{bssid, ssid, level}]
	JSONArray c() {
		if (manager == null) {
			return null;
		}
		List<ScanResult> results = manager.getScanResults();
		JSONArray array = new JSONArray();
		if (results == null) {
			return array;
		}
		try {
			for (ScanResult r : results) {
				JSONObject o = new JSONObject();
				o.put("bssid", r.BSSID);
				o.put("ssid", r.SSID);
				o.put("level", r.level);
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
}
