/*
 * Shows the car picture with the beam icons and a switch whose changes are delivered to this
 * fragment's onCheckedChanged. When the view is created, the container is sized to the screen
 * width at a fixed 1405:1084 proportion, and the high-beam and low-beam icons get margins as
 * fractions of that size, so their place on the picture does not depend on screen width. A helper
 * blinks one view at a time through a single shared alpha animator.
 */
package com.tallefen.car.activity.fragment.advancedtest;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dalbetia.car.R;

public class AdvancedTestFragment3 extends Fragment implements CompoundButton.OnCheckedChangeListener{

    RelativeLayout car_layout;
    ImageView ic_high_beam;
    ImageView ic_low_beam;
    SwitchCompat switch5;
    ImageView ind_left;
    ImageView ind_right;

    public static Fragment newInstance(){
        return new AdvancedTestFragment3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced3, container, false);

        car_layout = (RelativeLayout)view.findViewById(R.id.img_car_layout);

        ic_high_beam = (ImageView)view.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView)view.findViewById(R.id.ic_low_beam);
        switch5 = (SwitchCompat)view.findViewById(R.id.switch5);
        ind_left = (ImageView)view.findViewById(R.id.ind_left);
        ind_right = (ImageView)view.findViewById(R.id.ind_right);

        // The fragment itself is the listener, so toggling the switch calls onCheckedChanged
        // below.
        switch5.setOnCheckedChangeListener(this);

        WindowManager wm = getActivity().getWindowManager();
        Point sPoint = new Point();
        wm.getDefaultDisplay().getSize(sPoint);
        int sWidth = sPoint.x;
        int sHeight = sPoint.y;

        // A 720 px wide screen gives a container height of 720*1084/1405 = 555 px.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(sWidth,sWidth * 1084/1405);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();
        // For 720 x 555 this gives a high-beam left margin of 481 and a top margin of 127
        // (138750/1084 rounded down).
        rl.leftMargin = ll.width*940/1405;
        rl.topMargin = ll.height*250/1084;
        ic_high_beam.setLayoutParams(rl);

        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();
        // 720*993/1405 = 508, so the low beam sits 27 px right of the high beam at the same top.
        rl1.leftMargin = ll.width*993/1405;
        rl1.topMargin = ll.height*250/1084;
        ic_low_beam.setLayoutParams(rl1);

        car_layout.setLayoutParams(ll);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    ObjectAnimator oa;
    /**
     * Cancels any earlier blink, then fades alpha 0 to 1 over 500 ms and back, repeating until
     * stopAni.
     */
    void startAni(View view){

        stopAni();
        oa = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        oa.setDuration(500);
        oa.setRepeatMode(ObjectAnimator.REVERSE);
        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.start();
    }
    /**
     * Safe to call repeatedly; with no animator held it does nothing.
     */
    void stopAni(){
        if (oa != null) {
            oa.cancel();
            oa = null;
        }
    }
}
