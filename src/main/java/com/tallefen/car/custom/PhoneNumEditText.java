/*
 * A phone-number field that shows up to 11 digits as groups of 3, 4 and the rest, joined by "-",
 * and reformats while drawing. mText holds the digits without delimiters and buffer holds the
 * formatted text. Once the digits exceed 11, the field is reset to the last formatted buffer, so
 * the extra input is dropped.
 */
package com.tallefen.car.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 号码分组输入框
 */
public class PhoneNumEditText extends MaterialEditText {

    private int group1 = 3;
    private int group2 = 4;
    private String mText = "";
    private String delimiter = "-";

    private StringBuffer buffer = new StringBuffer();

    public PhoneNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strips the delimiters to get the raw digits and reformats only when they or the shown
        // grouping change, so the setText call does not reformat in a loop.
        String text = getText().toString().replace(delimiter, "");
        if(text.length() <= 11) {
            if (!mText.equals(text) || !buffer.toString().equals(getText().toString())) {
                mText = text;
                buffer.delete(0, buffer.length());
                buffer.append(text);

                if (text.length() > group1) {
                    buffer.insert(group1, delimiter);
                }

                if (text.length() > group1 + group2) {
                    // Offset 8 is 3+4 plus the dash already inserted. Example: 01234567890 becomes
                    // 012-34567890 and then 012-3456-7890.
                    buffer.insert(group1 + group2 + 1, delimiter);
                }

                setText(buffer);
                // Keeps the cursor at the end, since setText would otherwise move it.
                setSelection(buffer.length());
            }
        }else{
            setText(buffer);
            setSelection(buffer.length());
        }

        super.onDraw(canvas);
    }



    /**
     * Returns the digits without delimiters as of the last reformat, not the shown text.
     */
    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }
}
