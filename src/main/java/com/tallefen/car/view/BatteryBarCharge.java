package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalbetia.car.R;

/**
 * A charge-bar image moved horizontally by a left margin given in dp.
 */
public class BatteryBarCharge extends ImageView {
    /**
     * This default is stored in dp and is not applied to the layout until setMarginLeft is called.
     */
    public int marginLeft = -240;
    private FrameLayout.LayoutParams lp;
    public float scale;

    /**
     * This constructor sets up lp and scale the same way as the attribute constructor.
     */
    public BatteryBarCharge(Context context) {
        this(context, null);
    }

    public BatteryBarCharge(Context context, AttributeSet attrs) {
        super(context, attrs);
        lp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.battery_bar_width), getResources()
                .getDimensionPixelSize(R.dimen.battery_bar_height));
        scale = context.getResources().getDisplayMetrics().density;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        // Converts dp to px and rounds to nearest. For example, -240 at density 2.0 gives
        // -480, for negative values as well as positive ones.
        lp.setMargins(Math.round(marginLeft * scale), 0, 0, 0);
        setLayoutParams(lp);
    }

    public int getMarginLeft() {
        return marginLeft;
    }
}
