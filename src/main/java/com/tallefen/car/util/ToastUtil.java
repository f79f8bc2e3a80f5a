/*
 * Shows SuperToast messages in four styles that differ only in their background drawable. Each
 * call first cancels every pending SuperToast, so only the newest one is visible. It then places
 * the toast by Position, sets text size 16 and a 2000 ms duration. TOP uses a vertical offset from
 * a dimension resource, MID centres the toast, and BTM sets no gravity, so the library's default
 * placement is kept.
 */
package com.tallefen.car.util;

import android.content.Context;
import android.view.Gravity;

import com.github.johnpersano.supertoasts.SuperToast;
import com.dalbetia.car.R;

public class ToastUtil {
	/**
	 * Only TOP and MID change gravity; BTM leaves the toast wherever SuperToast puts it by
	 * default.
	 */
	public enum Position{
		TOP,MID,BTM
	}
	
	public static void showSuccessToast(Context c,String tip,Position position){
		// Cancelling first stops back-to-back calls from stacking up, so a new message replaces
		// the old one at once.
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(c);
		superToast.setBackground(R.drawable.background_cg_green);
		
		if(position == Position.TOP){
			// toast_padding_top is converted to pixels and pushes the toast down from the top edge
			// by that amount.
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, c.getResources().getDimensionPixelSize(R.dimen.toast_padding_top));
		} else if(position == Position.MID){
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		
		superToast.setText(tip);
		superToast.setTextSize(16);
		// The duration is in milliseconds, so each toast stays for two seconds.
		superToast.setDuration(2000);
		superToast.show();
	}
	
	public static void showInfoToast(Context c,String tip,Position position){
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(c);
		superToast.setBackground(R.drawable.background_cg_blue);
		if(position == Position.TOP){
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, c.getResources().getDimensionPixelSize(R.dimen.toast_padding_top));
		} else if(position == Position.MID){
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		superToast.setText(tip);
		superToast.setTextSize(16);
		superToast.setDuration(2000);
		superToast.show();
	} 
	
	public static void showWarnToast(Context c,String tip,Position position){
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(c);
		superToast.setBackground(R.drawable.background_cg_yellow);
		if(position == Position.TOP){
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, c.getResources().getDimensionPixelSize(R.dimen.toast_padding_top));
		} else if(position == Position.MID){
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		superToast.setText(tip);
		superToast.setTextSize(16);
		superToast.setDuration(2000);
		superToast.show();
	}
	
	public static void showErrorToast(Context c,String tip,Position position){
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(c);
		superToast.setBackground(R.drawable.background_cg_red);
		if(position == Position.TOP){
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, c.getResources().getDimensionPixelSize(R.dimen.toast_padding_top));
		} else if(position == Position.MID){
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		superToast.setText(tip);
		superToast.setTextSize(16);
		superToast.setDuration(2000);
		superToast.show();
	}
}
