/*
 * Writes each uncaught exception's stack to a timestamped file, then hands the exception to
 * whatever default handler was installed before. There is one shared instance. init records the
 * previous default handler and installs this one, and uncaughtException first logs the exception,
 * then delegates to that previous handler.
 */
package cn.zalterix.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.zalterix.Common;

/**
 * 全局异常捕获：把异常堆栈写入 Common.CHE_PATH_CRASH，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This guard stops a second init from recording this instance as its own previous handler,
		// which would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			// Delegating lets the previous handler carry on after logging. With none recorded,
			// nothing more happens here after the file is written.
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		File dir = new File(Common.CHE_PATH_CRASH);
		dir.mkdirs();
		// Names have one-second resolution and FileWriter opens without append, so a second crash
		// within the same second overwrites that file.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(now) + ".log");
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now) + " thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
