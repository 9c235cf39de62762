// Stand-in for JPush's internal cell-tower reader cn.jpush.android.a.b (JPush client SDK, not served by any registry here);
// only the members used by src/main/java/cn/jpush/android/a/d.java.
package cn.jpush.android.a;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class b {
	private final TelephonyManager telephony;
	private JSONArray last;

	b(Context context) {
		telephony = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	// whether a reading is at hand
	boolean e() {
		return last != null && last.length() > 0;
	}

	JSONArray b() {
		return last;
	}

	// reads the visible cells now: [{type, registered, dbm}]
	JSONArray c() {
		List<CellInfo> cells = telephony == null ? null : telephony.getAllCellInfo();
		JSONArray array = new JSONArray();
		if (cells != null) {
			try {
				for (CellInfo cell : cells) {
					JSONObject o = new JSONObject();
					o.put("type", cell.getClass().getSimpleName());
					o.put("registered", cell.isRegistered());
					o.put("dbm", cell.getCellSignalStrength().getDbm());
					array.put(o);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		last = array;
		return array;
	}
}
