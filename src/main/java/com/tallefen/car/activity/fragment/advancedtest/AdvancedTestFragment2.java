/*
 * Shows the car picture with left and right turn indicators and a radio group choosing left, off
 * or right. The chosen side blinks by fading its alpha up and down without end through one shared
 * animator, and the other side is hidden. Because there is only one animator, changing sides
 * cancels the old blink before the new one starts, and onDestroyView stops it. The container and
 * beam icons are sized from the screen width on the same 1405:1084 grid used by the headlight
 * test.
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
 * 转向灯
 */
public class AdvancedTestFragment2 extends Fragment implements CompoundButton.OnCheckedChangeListener{

    RelativeLayout car_layout;
    ImageView ic_high_beam;
    ImageView ic_low_beam;
    RadioGroup turn_light;//转向灯
    ImageView ind_left;
    ImageView ind_right;

    public static Fragment newInstance(){
        return new AdvancedTestFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced2, container, false);

        car_layout = (RelativeLayout)view.findViewById(R.id.img_car_layout);

        ic_high_beam = (ImageView)view.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView)view.findViewById(R.id.ic_low_beam);
        turn_light = (RadioGroup)view.findViewById(R.id.rg_01);
        ind_left = (ImageView)view.findViewById(R.id.ind_left);
        ind_right = (ImageView)view.findViewById(R.id.ind_right);

        turn_light.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // rb_11 blinks the left indicator, rb_12 turns both off, rb_13 blinks the right
                // one; any other id changes nothing.
                switch (i){
                    case R.id.rb_11:

                        // Starting at zero alpha matches the animator's first value, so the icon
                        // does not flash fully lit before the fade begins.
                        ind_left.setAlpha(0.0f);
                        ind_left.setVisibility(View.VISIBLE);
                        ind_right.setVisibility(View.GONE);
                        // startAni cancels a running right blink before animating the left
                        // indicator.
                        startAni(ind_left);
                        break;
                    case R.id.rb_12:
                        // Stops the animator before hiding both indicators so no blink keeps
                        // running on a hidden view.
                        stopAni();
                        ind_left.setVisibility(View.GONE);
                        ind_right.setVisibility(View.GONE);
                        break;
                    case R.id.rb_13:
                        ind_right.setAlpha(0.0f);
                        ind_right.setVisibility(View.VISIBLE);
                        ind_left.setVisibility(View.GONE);
                        startAni(ind_right);
                        break;
                }

            }
        });

        WindowManager wm = getActivity().getWindowManager();
        Point sPoint = new Point();
        wm.getDefaultDisplay().getSize(sPoint);
        int sWidth = sPoint.x;
        int sHeight = sPoint.y;

        // For a 1080 px wide screen the container becomes 1080 x 833, and the beam margins below
        // come to 722/192 and 763/192.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(sWidth,sWidth * 1084/1405);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();
        rl.leftMargin = ll.width*940/1405;
        rl.topMargin = ll.height*250/1084;
        ic_high_beam.setLayoutParams(rl);

        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();
        rl1.leftMargin = ll.width*993/1405;
        rl1.topMargin = ll.height*250/1084;
        ic_low_beam.setLayoutParams(rl1);

        car_layout.setLayoutParams(ll);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view is torn down, because an infinite animator would otherwise
        // keep changing the detached indicator.
        stopAni();
        super.onDestroyView();
    }

    ObjectAnimator oa;
    /**
     * Only one animator exists at a time; each call replaces it, fading alpha 0 to 1 over 500 ms
     * and back, forever.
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
     * Does nothing when idle; nulling the field lets the next start create a fresh animator.
     */
    void stopAni(){
        if (oa != null) {
            oa.cancel();
            oa = null;
        }
    }
}
