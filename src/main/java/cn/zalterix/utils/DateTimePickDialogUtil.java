/*
 * Builds alert dialogs from a layout holding a DatePicker and a TimePicker, and keeps the
 * formatted dateTime string in step with every picker change. Pressing "设置" copies that string
 * into the given TextView. Each dialog method inflates fresh pickers, seeds them through init, and
 * then refreshes dateTime so that confirming without any change still writes the initial value.
 * The listener callbacks read the datePicker and timePicker fields, so a dialog method must run
 * before them. isSingleDate chooses between full date-time text and date-only text.
 */
package cn.zalterix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.zalterix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择控件。使用方法：
 * DateTimePickDialogUtil.getInstance(activity, initDateTime).dateTimePickDialog(inputDate, title);
 * initDateTime 的格式为 yyyy-MM-dd HH:mm，为空时取当前时间
 * 
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	/**
	 * Set by each dialog method and read by both change callbacks.
	 */
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Kept so the bounded variant can reopen the dialog after a rejected choice.
	 */
	private AlertDialog ad;
	private String initDateTime;
	private Activity activity;
	private boolean isSingleDate = false;// 是否只选择日期
	/**
	 * Shared by all instances, both for parsing initDateTime and for formatting dateTime.
	 */
	public static java.text.SimpleDateFormat SDF = new java.text.SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	// 只选择日期
	public static java.text.SimpleDateFormat SDF_DATE = new java.text.SimpleDateFormat(
			"yyyy-MM-dd");
	private DateTimePickDialogUtil instance;
	/**
	 * Latest formatted selection. It stays null until a dialog method performs its initial
	 * refresh.
	 */
	private String dateTime;

	/**
	 * 
	 * @param activity
	 * @param initDateTime
	 *            初始日期时间值，作为参数传进来
	 */
	private DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Returns a new instance on every call, with no caching.
	 */
	public static DateTimePickDialogUtil getInstance(Activity activity,
			String initDateTime) {
		return new DateTimePickDialogUtil(activity, initDateTime);
	}

	/**
	 * Seeds both pickers from initDateTime parsed with SDF, or from the current time when it is
	 * empty. An unparsable string also falls back to now inside getCalendarByInintData.
	 */
	private void init(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(initDateTime)) {
			calendar = getCalendarByInintData(initDateTime);
		} else {
			initDateTime = calendar.get(Calendar.YEAR) + "-"
					+ calendar.get(Calendar.MONTH) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "  "
					+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		}
		// DatePicker months are 0-based like Calendar's, so the value passes straight through.
		// Passing this registers onDateChanged for every date change.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * 弹出日期时间选择框方法
	 * 
	 * @param inputDate
	 *            :为需要设置的日期时间文本编辑框
	 * @param title
	 *            :日期时间选择框的标题
	 * @return
	 */
	public AlertDialog dateTimePickDialog(final TextView inputDate, String title) {
		// Reset because datePickDialog sets the flag to true, and otherwise a reused instance
		// would keep producing date-only text.
		isSingleDate = false;
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.date_time_picker_layout,
						null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.tpPicker);
		init(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		// The listener is attached after init, so the setCurrentHour and setCurrentMinute calls in
		// init do not trigger onTimeChanged.
		timePicker.setOnTimeChangedListener(this);

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
		mBuilder.setTitle(title).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.e("time", "dateTime------>" + dateTime);
						inputDate.setText(dateTime);

					}
				}).setNegativeButton("取消", null);
		ad = mBuilder.create();
		// After the dialog shows, the next call fills dateTime from the seeded pickers.
		ad.show();
		// 初始化
		onDateTimeChanged(null, 0, 0, 0);
		return ad;
	}

	// 只允许选择当前时间之前 timeDiff 分钟以内的时间
	public AlertDialog dateTimePickDialog(final TextView inputDate,
			String title, final int timeDiff) {
		isSingleDate = false;
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.date_time_picker_layout,
						null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.tpPicker);
		init(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);


		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
		mBuilder.setTitle(title).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Gives the minutes from the selection to now, positive when the selection
						// lies in the past. With now at 10:00, picking 09:30 gives 30 and is
						// accepted when timeDiff is 2880. Picking 10:05 gives -5 and is rejected.
						int time=DateUtils.timeInterval(dateTime, DateUtils.getCurrentDateMinTime());
						if(time>timeDiff||time<0){
							Toast.makeText(activity, "时间选择有误，不能超过当前时间前48小时，请重选！", Toast.LENGTH_SHORT).show();
							// Pressing the button has already dismissed the dialog, so this
							// reopens it with the same picker values so the user can choose again.
							ad.show();
						}else {
							inputDate.setText(dateTime);
						}

					}
				}).setNegativeButton("取消", null);
		ad = mBuilder.create();
		ad.show();
		// 初始化
		onDateTimeChanged(null, 0, 0, 0);
		return ad;
	}

	/**
	 * 弹出日期选择框方法
	 * 
	 * @param inputDate
	 *            :为需要设置的日期时间文本编辑框
	 * @param title
	 *            :日期时间选择框的标题
	 * @return
	 */
	public AlertDialog datePickDialog(final TextView inputDate, String title) {
		isSingleDate = true;
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.date_time_picker_layout,
						null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.dpPicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.tpPicker);
		// The hidden time picker is still read in onDateChanged, but its value does not appear in
		// the date-only format.
		timePicker.setVisibility(View.GONE);

		init(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);


		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
		mBuilder.setTitle(title).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);

					}
				}).setNegativeButton("取消", null);
		ad = mBuilder.create();
		// The refresh after showing goes through onDateChanged rather than onDateTimeChanged, so
		// the initial text respects isSingleDate.
		ad.show();
		// 初始化
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The hour and minute arguments are ignored, because onDateChanged reads both pickers
		// directly.
		onDateChanged(null, 0, 0, 0);

	}

	/**
	 * 根据当前选择的日期和时间更新 dateTime（格式 yyyy-MM-dd HH:mm）
	 */
	public void onDateTimeChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// This is not a listener override. It always uses the full SDF format, whatever
		// isSingleDate says, and ignores its parameters. Seconds left over from now are dropped by
		// the minute-level format.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		dateTime = SDF.format(calendar.getTime());
		Log.e("onDateTimeChanged", "dateTime------>" + dateTime);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		// For example, the same picker values give text like "yyyy-MM-dd" in date-only mode and
		// "yyyy-MM-dd HH:mm" otherwise.
		if (isSingleDate) {
			dateTime = SDF_DATE.format(calendar.getTime());
		} else {
			dateTime = SDF.format(calendar.getTime());
		}
	}

	/**
	 * 将 yyyy-MM-dd HH:mm 格式的初始日期时间解析后赋值给calendar，解析失败时取当前时间
	 * 
	 * @param initDateTime
	 *            初始日期时间值 字符串型
	 * @return Calendar
	 */
	private Calendar getCalendarByInintData(String initDateTime) {
		Date date;
		try {
			date = SDF.parse(initDateTime);// 初始日期
		} catch (ParseException e) {
			date = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);
		return mCalendar;
	}

	/**
	 * Cuts srcStr at the first match of pattern when indexOrLast is "index" (ignoring case), or at
	 * the last match otherwise. "front" returns the text before the match, and any other value
	 * returns the text after it. Only one character is skipped past the match, so ("a--b", "--",
	 * "index", "back") gives "-b", and ("a:b:c", ":", "index", "back") gives "b:c". No match gives
	 * "".
	 */
	public static String spliteString(String srcStr, String pattern,
			String indexOrLast, String frontOrBack) {
		String result = "";
		int loc = -1;
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
		} else {
			loc = srcStr.lastIndexOf(pattern); // 最后一个匹配项
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1) {
				result = srcStr.substring(0, loc); // 截取子串
			}
		} else {
			if (loc != -1) {
				result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
			}
		}
		return result;
	}

}
