/*
 * RadioButton subclass that only forwards the XML inflation constructor and adds no behaviour of
 * its own.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs); 
    }
}
