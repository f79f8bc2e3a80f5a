/*
 * A vertical button with an image above a label. The image size, text size, text and image come
 * from MyButton styleable attributes read in the constructor and are applied in onFinishInflate. A
 * missing size falls back to the my_btn_img_width dimension.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetia.car.R;

public class MyButton extends LinearLayout {

    private int btnImgSrc;
    private int btnImgWidth;
    private int btnImgHeight;
    private float btnTextSize;
    private String btnText;

    private ImageView imageView;
    private TextView textView;

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_button, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
        // Indices 0 to 4 are positions in the MyButton styleable array. Width, height and text
        // size all share the same fallback dimension.
        btnImgWidth = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.my_btn_img_width));
        btnImgHeight = typedArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.my_btn_img_width));
        btnTextSize = typedArray.getDimension(3, getResources().getDimensionPixelSize(R.dimen.my_btn_img_width));
        btnText = typedArray.getString(4);
        btnImgSrc = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        imageView = (ImageView) findViewById(R.id.btnImg);
        textView = (TextView) findViewById(R.id.btnTxt);
        imageView.setBackgroundResource(btnImgSrc);
        // Replaces the image's layout parameters with an exact pixel width and height.
        LinearLayout.LayoutParams lp = new LayoutParams(btnImgWidth, btnImgHeight);
        imageView.setLayoutParams(lp);
        textView.setText(btnText);
        // getDimension returned pixels, so the size is passed to setTextSize in px units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
    }

    /**
     * Works only after onFinishInflate has looked up textView.
     */
    public void setText(String txt) {
        textView.setText(txt);
    }
}
