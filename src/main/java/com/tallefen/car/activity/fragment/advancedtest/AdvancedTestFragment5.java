/*
 * Builds a test screen where two radio groups drive a car picture. One group chooses no headlight,
 * low beam or high beam by toggling icon visibility. The other chooses a left indicator, none or a
 * right indicator and makes the chosen one blink. Layout sizing scales the car image and beam
 * icons from the display width. Blinking relies on one shared ObjectAnimator field: startAni
 * replaces any running animator, and both the rb_12 choice and onDestroyView cancel it.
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
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dalbetia.car.R;

public class AdvancedTestFragment5 extends Fragment implements SwitchCompat.OnCheckedChangeListener {
    RelativeLayout car_layout;
    ImageView ic_high_beam, ic_low_beam, ind_left, ind_right;
    RadioGroup headlightRG, turn_light;
    SwitchCompat switch5;
    ObjectAnimator oa;

    public static Fragment newInstance() {
        return new AdvancedTestFragment5();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced, container, false);

        car_layout = (RelativeLayout) view.findViewById(R.id.img_car_layout);
        ic_high_beam = (ImageView) view.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView) view.findViewById(R.id.ic_low_beam);
        switch5 = (SwitchCompat) view.findViewById(R.id.switch5);
        headlightRG = (RadioGroup) view.findViewById(R.id.rg_00);
        turn_light = (RadioGroup) view.findViewById(R.id.rg_01);

        ind_left = (ImageView) view.findViewById(R.id.ind_left);
        ind_right = (ImageView) view.findViewById(R.id.ind_right);

        // rb_01 hides both beam icons, rb_02 shows only the low beam, rb_03 only the high beam;
        // any other id, such as -1 when the group is cleared, leaves visibility unchanged.
        headlightRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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

        turn_light.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_11:
                        // Alpha is zeroed before the icon becomes visible so it appears from
                        // transparent, matching the animator's start value; showing the left
                        // indicator hides the right one.
                        ind_left.setAlpha(0f);
                        ind_left.setVisibility(View.VISIBLE);
                        ind_right.setVisibility(View.GONE);

                        // startAni cancels the previous blink first, so switching from right to
                        // left leaves only one animator running.
                        startAni(ind_left);
                        break;
                    case R.id.rb_12:
                        // The animator is cancelled before hiding; otherwise the infinite
                        // animation would keep updating a hidden view.
                        stopAni();
                        ind_left.setVisibility(View.GONE);
                        ind_right.setVisibility(View.GONE);
                        break;
                    case R.id.rb_13:
                        ind_right.setAlpha(0f);
                        ind_right.setVisibility(View.VISIBLE);
                        ind_left.setVisibility(View.GONE);

                        startAni(ind_right);
                        break;
                }
            }
        });

        // Switch changes are delivered to this fragment's onCheckedChanged below.
        switch5.setOnCheckedChangeListener(this);

        //Get Screen Size
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        //Change the LayoutParamers
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width * 1084 / 1405);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();
        rl.leftMargin = ll.width * 940 / 1405;
        rl.topMargin = ll.height * 250 / 1084;
        ic_high_beam.setLayoutParams(rl);

        //Low Beam X:993 Y:250
        rl = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();
        // The low beam sits 53 units right of the high beam in the same frame; for width 1080 that
        // is 1080*993/1405 = 763 against 722.
        rl.leftMargin = ll.width * 993 / 1405;
        rl.topMargin = ll.height * 250 / 1084;
        ic_low_beam.setLayoutParams(rl);

        //Set the Layout to Image Car
        car_layout.setLayoutParams(ll);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


    }

    /**
     * Blinks the view: alpha 0 to 1 over 500 ms, reversed and repeated without end, giving a
     * one-second cycle.
     */
    void startAni(View view) {
        stopAni();

        oa = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        oa.setDuration(500);
        oa.setRepeatMode(Animation.REVERSE);
        oa.setRepeatCount(Animation.INFINITE);
        oa.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the infinite animator before the view hierarchy is torn down, so it does not go on
        // animating a detached indicator.
        stopAni();
        super.onDestroyView();
    }

    void stopAni() {
        if (null != oa) {
            oa.cancel();
            oa = null;
        }
    }
}
