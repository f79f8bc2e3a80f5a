/*
 * Builds its dialog in one call: dateTimePicKDialog parses the stored initial text, seeds a
 * vertical layout of the two pickers from it, shows the dialog at once and returns it. Only the OK
 * button writes to the EditText; cancel leaves the field as it was.
 */
package com.tallefen.car.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker and a time picker that writes the chosen moment into an EditText
 * as "yyyy-MM-dd HH:mm". It starts at the given text, or at now when that cannot be parsed.
 */
public class DateTimePickDialogUtil {
	/**
	 * Same pattern Common.afterCurrentDate parses, so the text written here can be checked there
	 * or passed back in as initDateTime.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		// A null or unparseable initial text yields null here, so the calendar stays at now.
		Date initDate = Common.parseStringToDate(initDateTime, DATE_TIME_FORMAT);
		if (initDate != null) {
			calendar.setTime(initDate);
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds are zeroed; leftover milliseconds from now do not matter because
						// the format stops at minutes.
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						inputDate.setText(Common.formatDateToString(chosen.getTime(), DATE_TIME_FORMAT));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		// Already showing; the caller can use it to dismiss.
		return dialog;
	}
}
