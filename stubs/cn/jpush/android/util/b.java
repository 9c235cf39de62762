// Stand-in for JPush's internal helper cn.jpush.android.util.b (JPush client SDK, not served by any registry here);
// only the two checks used by src/main/java/cn/jpush/android/a/d.java.
package cn.jpush.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class b {
	public static boolean c(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	// true when the active network is wifi
	public static boolean w(Context context) {
		if (!c(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
