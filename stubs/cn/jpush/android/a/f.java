// Stand-in for JPush's internal handler cn.jpush.android.a.f (JPush client SDK, not served by any registry here);
// d.java only sends and removes messages on it, which Handler provides.
package cn.jpush.android.a;

import android.os.Handler;

final class f extends Handler {
}
