/*
 * Shows a car picture with high-beam and low-beam icons and a radio group that picks none, low or
 * high by changing which icon is visible. When the view is created, the car container is sized to
 * the screen width at a fixed 1405:1084 width-to-height proportion, and the two icons get margins
 * computed as fractions of that size, so they keep the same place on any screen width. A helper
 * can make one view blink through a single shared alpha animator.
 */
package com.tallefen.car.activity.fragment.advancedtest;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dalbetia.car.R;

/**
 * 车灯测试
 */
public class AdvancedTestFragment1 extends Fragment implements CompoundButton.OnCheckedChangeListener{

    RelativeLayout car_layout;
    ImageView ic_high_beam;
    ImageView ic_low_beam;
    RadioGroup headlightRG;//前照灯
    ImageView ind_left;
    ImageView ind_right;

    public static Fragment newInstance(){
        return new AdvancedTestFragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced1, container, false);

        car_layout = (RelativeLayout)view.findViewById(R.id.img_car_layout);

        ic_high_beam = (ImageView)view.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView)view.findViewById(R.id.ic_low_beam);
        headlightRG = (RadioGroup)view.findViewById(R.id.rg_00);
        ind_left = (ImageView)view.findViewById(R.id.ind_left);
        ind_right = (ImageView)view.findViewById(R.id.ind_right);

        // Each case leaves at most one beam icon visible; an unmatched id changes nothing.
        headlightRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_01:
                        ic_high_beam.setVisibility(View.GONE);
                        ic_low_beam.setVisibility(View.GONE);
                        break;
                    case R.id.rb_02:
                        ic_low_beam.setVisibility(View.VISIBLE);
                        ic_high_beam.setVisibility(View.GONE);
                        break;
                    case R.id.rb_03:
                        ic_high_beam.setVisibility(View.VISIBLE);
                        ic_low_beam.setVisibility(View.GONE);
                        break;
                }
            }
        });

        WindowManager wm = getActivity().getWindowManager();
        Point sPoint = new Point();
        wm.getDefaultDisplay().getSize(sPoint);
        int sWidth = sPoint.x;
        int sHeight = sPoint.y;

        // Height follows width: a 1080 px wide screen gives 1080*1084/1405 = 833 px.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(sWidth,sWidth * 1084/1405);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();
        // Multiplying before dividing keeps integer precision; for 1080 x 833 this gives a left
        // margin of 722 and a top margin of 192.
        rl.leftMargin = ll.width*940/1405;
        rl.topMargin = ll.height*250/1084;
        ic_high_beam.setLayoutParams(rl);

        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();
        // Same top as the high beam; 1080*993/1405 = 763, which places the low beam 41 px to its
        // right.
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
     * Cancels any running blink first so only one view animates; alpha goes from 0 to 1 over 500
     * ms and back, repeating until stopAni.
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
     * Does nothing when no animator is held; clearing the field makes the next start build a new
     * one.
     */
    void stopAni(){
        if (oa != null) {
            oa.cancel();
            oa = null;
        }
    }
}
