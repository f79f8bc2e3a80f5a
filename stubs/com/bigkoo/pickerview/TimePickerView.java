/*
 * Stand-in for Android-PickerView 2.x's TimePickerView, hours-and-minutes type. show() opens a
 * TimePickerDialog (24-hour) at the time set; on OK the listener gets the date set with the hour
 * and minute chosen (seconds cleared), and that becomes the time shown next.
 */
package com.bigkoo.pickerview;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	public enum Type {
		HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Context context;
	private final Type type;
	private Date time = new Date();
	private boolean cancelable = true;
	private String title;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		this.context = context;
		this.type = type;
	}

	public void setTime(Date date) {
		time = date != null ? date : new Date();
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				time = calendar.getTime();
				if (listener != null) {
					listener.onTimeSelect(time);
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
