// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush client SDK, not served by any registry here).
// No push service behind it: it keeps the debug and stopped switches and answers alias/tag requests with success.
// Like the SDK, it remembers stopPush across restarts (init does not resume it; only resumePush does).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static boolean debugMode;
	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		stopped = prefs(context).getBoolean("stopped", false);
		log("init " + context.getPackageName());
	}

	public static void resumePush(Context context) {
		stopped = false;
		prefs(context).edit().putBoolean("stopped", false).commit();
		log("resumePush");
	}

	public static void stopPush(Context context) {
		stopped = true;
		prefs(context).edit().putBoolean("stopped", true).commit();
		log("stopPush");
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		log("setAliasAndTags alias=" + alias + " tags=" + tags + " stopped=" + stopped);
		if (callback == null) {
			return;
		}
		// Every request reports 0 here, stopped or not, with no server. The JPush SDK sends
		// aliases and tags to its server and can report failure codes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
