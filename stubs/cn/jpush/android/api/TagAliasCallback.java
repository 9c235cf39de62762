// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (JPush client SDK, not served by any registry here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
