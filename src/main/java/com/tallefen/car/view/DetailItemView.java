/*
 * A detail row with an icon, a title and a value. One of the two init overloads chooses between a
 * plain image view for a Drawable and a circular image view for a resource id, hides the other
 * one, and attaches the listener to the inner detail_item child. The setData overloads change only
 * the text afterwards. Every method needs onFinishInflate to have run, because the child views are
 * looked up there.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetia.car.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DetailItemView extends LinearLayout {
    private ImageView mImageView;
    private CircleImageView circleImageView;
    TextView title;
    TextView value;

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.icon);
        circleImageView = (CircleImageView) findViewById(R.id.circleIcon);
        title = (TextView) findViewById(R.id.title);
        value = (TextView) findViewById(R.id.value);
    }

    /**
     * The Drawable form shows the plain icon and hides the circular one.
     */
    public void init(Drawable _icon, CharSequence _title, CharSequence _value, OnClickListener listener) {
        mImageView.setVisibility(VISIBLE);
        circleImageView.setVisibility(GONE);
        mImageView.setImageDrawable(_icon);
        title.setText(_title);
        value.setText(_value);
        findViewById(R.id.detail_item).setOnClickListener(listener);
    }
    /**
     * The resource-id form shows the circular icon and hides the plain one.
     */
    public void init(int _icon, CharSequence _title, CharSequence _value, OnClickListener listener) {
        mImageView.setVisibility(GONE);
        circleImageView.setVisibility(VISIBLE);
        circleImageView.setImageResource(_icon);
        title.setText(_title);
        value.setText(_value);
        findViewById(R.id.detail_item).setOnClickListener(listener);
    }
    public void setData(CharSequence _title, CharSequence _value) {
        title.setText(_title);
        value.setText(_value);
    }
    /**
     * Colours the first _timeLength characters of the title, and _timeLength must not exceed the
     * title's length. With EXCLUSIVE_INCLUSIVE, text inserted at the span's end also takes the
     * colour. The value view is left unchanged.
     */
    public void setData(CharSequence _title, int _timeLength){
        SpannableStringBuilder style = new SpannableStringBuilder(_title);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.achieve_level_yellow)), 0, _timeLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        title.setText(style);
    }
}
