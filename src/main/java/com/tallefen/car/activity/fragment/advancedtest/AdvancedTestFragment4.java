/*
 * Inflates the car-image layout and, from the display width, sizes the car image to a fixed
 * 1405:1084 width-to-height proportion and places the high-beam and low-beam icons at margins
 * scaled by the same ratios. One ObjectAnimator field is shared by startAni and stopAni, so at
 * most one blinking animation is held at a time.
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
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dalbetia.car.R;

public class AdvancedTestFragment4 extends Fragment implements CompoundButton.OnCheckedChangeListener {
    RelativeLayout car_layout;
    ImageView ic_high_beam, ic_low_beam, ind_left, ind_right;

    ObjectAnimator oa;

    public static Fragment newInstance() {
        return new AdvancedTestFragment4();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced4, container, false);

        car_layout = (RelativeLayout) view.findViewById(R.id.img_car_layout);
        ic_high_beam = (ImageView) view.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView) view.findViewById(R.id.ic_low_beam);
        ind_left = (ImageView) view.findViewById(R.id.ind_left);
        ind_right = (ImageView) view.findViewById(R.id.ind_right);

        //Get Screen Size
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        //Change the LayoutParamers
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width * 1084 / 1405);

        // The cast requires the beam icon's parent to be a RelativeLayout, since its layout params
        // come from that parent.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();
        // Margins scale the icon's point in the 1405x1084 frame to the sized image: for width 1080
        // and height 833, left = 1080*940/1405 = 722 and top = 833*250/1084 = 192.
        rl.leftMargin = ll.width * 940 / 1405;
        rl.topMargin = ll.height * 250 / 1084;
        ic_high_beam.setLayoutParams(rl);

        //Low Beam X:993 Y:250
        rl = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();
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
     * Cancels any running animation first, then fades alpha from 0 to 1 over 500 ms and back
     * without end, so the view blinks with a one-second cycle until stopAni is called.
     */
    void startAni(View view) {
        stopAni();

        oa = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        oa.setDuration(500);
        oa.setRepeatMode(Animation.REVERSE);
        oa.setRepeatCount(Animation.INFINITE);
        oa.start();
    }

    /**
     * Does nothing when no animator is held; clearing the field lets the next startAni begin from
     * a fresh animator.
     */
    void stopAni() {
        if (null != oa) {
            oa.cancel();
            oa = null;
        }
    }
}
