/*
 * Downloads an update package on a new thread to a fixed file under Common.CHE_PATH_APK. It
 * reports to the caller's handler in a fixed order: a start message, progress messages, then one
 * success or failure message. loadApk hands that same file to the system installer, so it expects
 * a finished download.
 */
package cn.zalterix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.zalterix.Common;

/**
 * 新版本安装包下载
 * 消息：what=3 开始，what=2 进度(arg1 为百分比)，what=1 完成，what=0 失败
 */
public class DownLoadUtil {

	private static final String APK_NAME = "update.apk";

	private static File getApkFile() {
		return new File(Common.CHE_PATH_APK, APK_NAME);
	}

	/**
	 * 在后台线程下载 url 到 Common.CHE_PATH_APK
	 */
	public static void createThread(final Handler handler, final String url) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
				// download runs on this worker thread, so the messages reach the handler's thread
				// in the order they were sent.
				handler.sendEmptyMessage(download(handler, url) ? 1 : 0);
			}
		}.start();
	}

	private static boolean download(Handler handler, String url) {
		HttpURLConnection conn = null;
		File file = getApkFile();
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A non-200 response fails before the file is opened, leaving any earlier file
			// untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length; progress then stays at 0 until the
			// download finishes.
			long total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Integer percent of the bytes received, e.g. 20480 of 2000000 bytes gives 1.
					// A message is sent only when the value changes, not on every 8 KB read.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendMessage(handler.obtainMessage(2, percent, 0));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception deletes the partial file, so a truncated package is not left behind
			// for loadApk.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 打开系统安装界面安装下载好的安装包
	 */
	public static void loadApk(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
		// NEW_TASK allows this to start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
