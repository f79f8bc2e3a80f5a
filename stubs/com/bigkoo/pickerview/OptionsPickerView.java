/*
 * Stand-in for Android-PickerView 2.x's OptionsPickerView (one column of options). show() opens a
 * dialog listing the items (each item's getPickerViewText() if its class has one, else its
 * toString()), read from the list at that moment, with the selection checked; tapping an item
 * selects it and "确定" calls the listener with the selected index (0, 0 for the unused columns).
 * The selection is kept for the next show(), as the wheel kept its position. There is no wheel,
 * so the cyclic flag is only kept.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<T> items = new ArrayList<T>();
	private String title;
	private boolean cyclic;
	private boolean cancelable = true;
	private int selected;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<T> items) {
		this.items = items;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setSelectOptions(int option1) {
		selected = option1;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = label(items.get(i));
		}
		int checked = selected >= 0 && selected < labels.length ? selected : -1;
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setCancelable(cancelable)
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selected = which;
					}
				})
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null && selected >= 0 && selected < items.size()) {
							listener.onOptionsSelect(selected, 0, 0);
						}
					}
				})
				.show();
	}

	private static String label(Object item) {
		if (item == null) {
			return "";
		}
		try {
			Method m = item.getClass().getMethod("getPickerViewText");
			return String.valueOf(m.invoke(item));
		} catch (ReflectiveOperationException e) {
			return item.toString();
		}
	}
}
