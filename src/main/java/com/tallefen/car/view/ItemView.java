/*
 * A list row inflated from car_friend_item. Its icon and title come from XML attributes read in
 * the constructor and applied in onFinishInflate, while the message text and time are set later by
 * the caller. Times arrive as "yyyy-MM-dd HH:mm" and are shortened relative to the current date.
 * The one-argument constructor inflates nothing and reads no attributes.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallefen.car.util.Common;
import com.dalbetia.car.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemView extends LinearLayout {
	RelativeLayout itemImgLayout;
	private TextView msgInstruction;
	private TextView msgTime;
	private int itemImg;
	private String itemtitle;

	public ItemView(Context context) {
		super(context);
	}
	
	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.car_friend_item, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        // Indices 0 and 1 are positions in the ItemView styleable array. A missing attribute
        // yields 0 or null.
        itemImg = typedArray.getResourceId(0, 0);
        itemtitle = typedArray.getString(1);
        typedArray.recycle();
	}

	public RelativeLayout getItemImgLayout() {
		return itemImgLayout;
	}

	/**
	 * A null or empty argument is ignored, and the previous text stays.
	 */
	public void setMsgInstruction(String msgInstruction) {
		if(!TextUtils.isEmpty(msgInstruction)) {
			this.msgInstruction.setText(msgInstruction);
		}
	}

	public void setMsgTime(String msgTimeStr) {
		if(!TextUtils.isEmpty(msgTimeStr)) {
			msgTime.setText(format(msgTimeStr));
		}
	}

	public String getMsgInstruction() {
		return msgInstruction != null ? msgInstruction.getText().toString() : "";
	}

	public String getMsgTime() {
		return msgTime != null ? msgTime.getText().toString() : "";
	}

	/**
	 * Today becomes a fixed prefix plus HH:mm, and the current month or year becomes MM-dd HH:mm.
	 * Anything older is re-formatted with the original pattern. An input that cannot be parsed
	 * gives an empty string.
	 */
	private String format(String time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String s;
		try {
			Date date =  df.parse(time);
			if(Common.isCurrentDay(date)) {
				df = new SimpleDateFormat("HH:mm");
				s = "今天" + " " + df.format(date);
			}else if(Common.isCurrentMonth(date)) {
				df = new SimpleDateFormat("MM-dd HH:mm");
				s = df.format(date);
			}else if(Common.isCurrentYear(date)) {
				df = new SimpleDateFormat("MM-dd HH:mm");
				s = df.format(date);
			}else {
				s = df.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	@Override
    protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(HORIZONTAL);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		// The attributes read in the constructor are applied here. The child views exist only
		// because the constructor already inflated them into this layout.
		findViewById(R.id.itemImg).setBackgroundResource(itemImg);
		((TextView)findViewById(R.id.itemtitle)).setText(itemtitle);
		
		msgInstruction = (TextView) findViewById(R.id.msg_instruction);
		msgTime = (TextView) findViewById(R.id.msg_time);
		itemImgLayout = (RelativeLayout) findViewById(R.id.itemImgLayout);
	}
	
}
