// Stand-in for JPush's internal logger cn.jpush.android.util.ae (JPush client SDK, not served by any registry here);
// only the two calls made by src/main/java/cn/jpush/android/a/d.java and e.java.
package cn.jpush.android.util;

public class ae {
	// The callers pass no message, so there is nothing to write.
	public static void b() {
	}

	public static void d() {
	}
}
