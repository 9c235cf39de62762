/*
 * Static helpers that parse and format date strings in fixed patterns, compute differences in
 * days, minutes or seconds, and render the current time. Each method builds its own
 * SimpleDateFormat with Locale.CHINA, so no formatter state is shared between calls. Parse
 * failures return 0 from the interval methods, and ChangeDataToString returns the current time
 * instead.
 */
package cn.zalterix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * 获取两个日期间相隔的天数
	 * 
	 * @param nowDate
	 * @param createDate
	 * @param format
	 *            一般是 yyyy-MM-dd
	 * @return
	 */
	public static int interval(String nowDate, String createDate, String format) {
		// The format applies to both strings. A string that does not fit the pattern makes the
		// method return 0.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date d1 = null;
		Date d2 = null;
		// 86,400,000 milliseconds per day fits in int arithmetic before it is widened to long.
		long day = 1000 * 60 * 60 * 24;
		try {
			d1 = sdf.parse(nowDate);
			d2 = sdf.parse(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// Division truncates toward zero, so a gap of 3 days and 5 hours gives 3. The result is
		// negative when nowDate comes before createDate.
		return (int) ((d1.getTime() - d2.getTime()) / day);
	}

	/**
	 * 获取两个时间的间隔 分钟
	 * 
	 * @param startDate
	 *            yyyy-MM-dd HH:mm
	 * @param endDate
	 *            yyyy-MM-dd HH:mm
	 * @return
	 */
	public static int timeInterval(String startDate, String endDate) {
		int n = 0;
		// Empty strings skip parsing and return 0, so a result of 0 cannot tell "same minute"
		// apart from "no input".
		if (!("".equals(startDate)) && !("".equals(endDate))) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			Date d1 = null;
			Date d2 = null;
			long minute = 1000 * 60;
			try {
				d1 = sdf.parse(startDate);
				d2 = sdf.parse(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return 0;
			}

			// End minus start. For example, 09:30 to 10:00 on the same day gives 30, and swapping
			// the arguments gives -30.
			n = (int) ((d2.getTime() - d1.getTime()) / minute);
		}
		return n;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换为 yyyyMMddHHmmss 格式
	 * 
	 * @param dataString
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String ChangeDataToString(String dataString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		// Starts as the current time, so an unparsable input yields now in compact form instead of
		// throwing.
		Date d1 = new Date();
		try {
			d1 = sdf.parse(dataString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);

		// For example, "yyyy-MM-dd HH:mm:ss" text becomes the same 14 digits with the separators
		// removed.
		return sdf1.format(d1);
	}

	/**
	 * 获取两个时间的间隔 秒
	 * 
	 * @param startDate
	 *            yyyy-MM-dd HH:mm:ss
	 * @param endDate
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static int timeIntervalSS(String startDate, String endDate) {
		int n = 0;
		if (!("".equals(startDate)) && !("".equals(endDate))) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			Date d1 = null;
			Date d2 = null;
			long second = 1000;
			try {
				d1 = sdf.parse(startDate);
				d2 = sdf.parse(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return 0;
			}

			// Int seconds cover gaps of about 68 years before the cast overflows.
			n = (int) ((d2.getTime() - d1.getTime()) / second);
		}
		return n;
	}

	/**
	 * 获取当前时间 [格式"yyyy-MM-dd"]
	 * 
	 * @return String
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

	/**
	 * 获取当前时间 [格式"yyyy-MM-dd HH:mm:ss"]
	 * 
	 * @return String
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

	/**
	 * 获取当前时间 [格式"yyyy-MM-dd HH:mm"]
	 * 
	 * @return String
	 */
	public static String getCurrentDateMinTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

	/**
	 * 按指定格式获取当前时间
	 * 
	 * @return String
	 */
	public static String getCurrentDateTime(String _format) {
		// The pattern is used as given. An invalid pattern makes the SimpleDateFormat constructor
		// throw IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(_format, Locale.CHINA);
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

	/**
	 * 获取当前时间 [格式"HH:mm:ss"]
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		Date currentTime = new Date();
		return sdf.format(currentTime);
	}

	/**
	 * 获取当前时间的标示DateTimeId [格式“yyyyMMddHHmmss”]
	 * 
	 * @return
	 */
	public static String getDateTimeId() {
		// Resolution is one second, so two calls within the same second return the same id.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

	public static String getDateTimeNow() {
		// Adds milliseconds to the getDateTimeId pattern, giving 17 digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.CHINA);
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

}
