/*
 * Lazily builds one shared instance and, on the first getClient call, one AsyncHttpClient that
 * every later call returns.
 */
package cn.zalterix.utils;

import com.loopj.android.http.AsyncHttpClient;

public class MyHttpUtil {
	
	private static MyHttpUtil instance;
	private AsyncHttpClient client;

	public static MyHttpUtil getInstance() {
		if (instance == null) {
			instance = new MyHttpUtil();
		}
		return instance;
	}

	public AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			// A proxy is set only when both properties exist and the port parses as an integer.
			if (System.getProperty("http.proxyHost") != null && Integer.getInteger("http.proxyPort") != null)
				client.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort"));
		}
		return client;
	}
}
