/*
 * Speed gauge layout whose needle image is rotated from -15 degrees at value 0 to 195 at value 1.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dalbetia.car.R;

public class SpeedMeterView extends RelativeLayout {

    private ImageView speedValuePoint;

    public SpeedMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The needle is null until inflation finishes, so setSpeedValue must not be called before
        // this runs.
        speedValuePoint = (ImageView) findViewById(R.id.speed_point);
        speedValuePoint.setRotation(-15);
    }
    private ProgressBar mProgressBar;

    public void setSpeedValue(double value){
        // For example, 0.5 gives (int)105.0 - 15 = 90 degrees, and the one-second animation starts
        // from the needle's current rotation.
        int rotation = (int) (210*value)-15;
        ObjectAnimator oa = ObjectAnimator.ofFloat(speedValuePoint, "rotation", rotation);
        oa.setDuration(1000);
        oa.start();
    }
}
