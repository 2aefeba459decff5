/*
 * Shows a date-picking dialog and reports the chosen date to a listener. showDialog builds a
 * DatePickerView and seeds its picker from defaultDate, or from today when that is empty. It then
 * shows an AlertDialog. Each date or time change rereads the picker into selectedDate as
 * yyyy-MM-dd and puts it in the dialog title. Confirm passes selectedDate and the originating view
 * to the SearchListener, so setListener must be called before the user confirms. cutString is an
 * independent static helper.
 */
package app.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.ui2.DatePickerView;

public class DatePickerHelper implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	private Activity activity;
	private DatePicker datePicker;
	private String defaultDate;
	private AlertDialog dialog;
	private String selectedDate;

	public DatePickerHelper(Activity activity, String defaultDate) {
		super();
		this.activity = activity;
		this.defaultDate = defaultDate;
	}

	public void setDefaultDate(String date) {
		this.defaultDate = date;
	}

	/**
	 * 日期控件初始化
	 */
	public void initDatePicker(DatePicker datePicker) {
		Calendar c = Calendar.getInstance();
		// A null or empty default becomes today's date without zero padding: month field 2 is
		// written as 3, not 03.
		if (defaultDate == null || "".equals(defaultDate)) {
			defaultDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
					+ "-" + c.get(Calendar.DATE);
		} else {
			// parseDate needs at least two '-' separators; with none, indexOf returns -1 and
			// substring throws.
			c = parseDate(defaultDate);
		}

		// Registering this as the listener routes every later picker change to onDateChanged.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE), this);
	}

	/**
	 * 日期选择对话框
	 */
	public AlertDialog showDialog(final TextView view) {

		DatePickerView dv = new DatePickerView(activity);
		datePicker=dv.datePicker;
		// The datePicker field must be assigned before initDatePicker, and it is what
		// onDateChanged reads afterwards.
		initDatePicker(datePicker);

		dialog = new AlertDialog.Builder(activity).setTitle(defaultDate).setView(dv)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						listener.gotosearch(view,selectedDate);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

		// This runs after show() because onDateChanged writes to the dialog title, and dialog is
		// only non-null once show() has returned. It also seeds selectedDate, so confirming
		// without touching the picker still sends a date.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}
	public AlertDialog showDialog(final CheckBox view) {

		DatePickerView dv = new DatePickerView(activity);
		datePicker=dv.datePicker;
		initDatePicker(datePicker);

		dialog = new AlertDialog.Builder(activity).setTitle(defaultDate).setView(dv)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The box is ticked before the listener fires. A CheckBox is a TextView,
						// so it fits the gotosearch signature.
						view.setChecked(true);
						listener.gotosearch(view,selectedDate);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

		onDateChanged(null, 0, 0, 0);
		return dialog;
	}
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Time values are ignored; the call only refreshes selectedDate and the title from the
		// date picker.
		onDateChanged(null, 0, 0, 0);
	}

	/**
	 * 日期改变的事件处理
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The date comes from the datePicker field, not from the arguments, which is why callers
		// can pass null and zeros.
		Calendar cal = Calendar.getInstance();
		cal.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		selectedDate = sdf.format(cal.getTime());
		dialog.setTitle(selectedDate);
	}

	/**
	 * 解析输入的日期字符串
	 */
	private Calendar parseDate(String date) {
		Calendar c = Calendar.getInstance();
		// The year is the text before the first '-', the month lies between the first and last
		// '-', and the day follows the last. The month is reduced by one because Calendar months
		// start at zero, so "Y-3-D" sets month index 2.
		String year = date.substring(0, date.indexOf("-"));
		String month = date.substring(date.indexOf("-") + 1,
				date.lastIndexOf("-"));
		String day = date.substring(date.lastIndexOf("-") + 1, date.length());
		c.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
				Integer.parseInt(day));
		return c;
	}

	/**
	 * 截取从字符串开始到指定字符串或指定字符串结尾的字符串
	 * 
	 * @param str
	 *            目标字符串
	 * @param cutStr
	 *            指定字符串
	 * @param startOrEnd
	 *            字符串截取点位置，index 表示从字符串开头截取第一个，lastIndex表示从字符串结尾处截取第一个
	 * @param frontOrBack
	 *            front 表示截取开头到指定字符串的字符串,back 表示截取指定字符串到结尾的字符串
	 */
	public static String cutString(String str, String cutStr, String startOrEnd,
			String frontOrBack) {
		String returnStr = "";
		int index = 0;
		// Any value other than "index" (case-insensitive) uses the last match. Likewise, any
		// frontOrBack other than "front" takes the part after the match.
		if (startOrEnd.equalsIgnoreCase("index")) {
			index = str.indexOf(cutStr);
		} else {
			index = str.lastIndexOf(cutStr);
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			// If cutStr is not found, the result stays "". For example,
			// cutString("a-b-c","-","index","front") gives "a", and
			// cutString("a-b-c","-","lastIndex","back") gives "c".
			if (index != -1) {
				returnStr = str.substring(0, index);
			}
		} else {
			if (index != -1) {
				// Only one character after the match start is skipped, so the back part assumes
				// cutStr is a single character.
				returnStr = str.substring(index + 1, str.length());
			}
		}
		return returnStr;
	}
	/**
	 * This is package-private and set through setListener; both confirm handlers dereference it.
	 */
	SearchListener listener;
	
	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
	public interface SearchListener {
		public void gotosearch( TextView v , String date);
	}
}
