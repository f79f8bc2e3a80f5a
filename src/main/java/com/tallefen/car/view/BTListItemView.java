/*
 * A list row view for a device. It binds its child views once inflation finishes and offers
 * setters for the serial or name, connection state, car name, status text and colour, attention
 * text and vendor logo. fillView and setActiveState both write the same state label, so whichever
 * runs later decides what shows.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.AppConfig;
import com.dalbetia.car.R;

public class BTListItemView extends RelativeLayout {
    TextView snText, state, carName, statusText;
    TextView attention;
    ImageView imageView1;
    View selected;

    public View getSelected() {
        return selected;
    }

    /**
     * An overload that takes a View: it replaces the stored selection-marker reference and does
     * not touch View's own boolean selected flag.
     */
    public void setSelected(View selected) {
        this.selected = selected;
    }

    public BTListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Child lookups happen here, so every setter must wait until the layout is inflated; before
     * that the fields are null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        snText = (TextView) findViewById(R.id.textView);
        state = (TextView) findViewById(R.id.textView2);
        attention = (TextView) findViewById(R.id.attention_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        carName = (TextView) findViewById(R.id.car_name);
        statusText = (TextView) findViewById(R.id.status_text);
        selected = findViewById(R.id.selected);
    }

    public void fillView(String name, int _state) {
        snText.setText(name);
        // States 2, 1 and 0 show the connected, connecting and lost labels, and any other value
        // clears the label. The colour is reset to cg_blue every time, undoing the disabled colour
        // that setActiveState may have set.
        if (_state == 2) {
            state.setText("[已连接]");
        } else if (_state == 1) {
            state.setText("[连接中]");
        } else if (_state == 0) {
            state.setText("[丢失]");
        } else {
            state.setText("");
        }
        state.setTextColor(getResources().getColor(R.color.cg_blue));
    }

    public void setActiveState(String name, int _activeState) {
        // Only 0 changes anything, showing the not-activated label in the disabled colour; other
        // values leave the label and colour as they were.
        if (_activeState == 0) {
            state.setText("[未激活]");
            state.setTextColor(getResources().getColor(R.color.disable_text));
        }
    }

    public void setVendor_logo(CGDevice mDevice) {
        // AppConfig chooses the logo resource from the device's firm id.
        imageView1.setImageResource(AppConfig.getDetailLogoByFirmId(mDevice.getFirmId()));
    }

    public void setTypeImage(int resID) {
    }

    public void setSN(String sn) {
        snText.setText(sn);
    }

    public void setCarName(CharSequence sn) {
        carName.setText(sn);
    }

    public void setState(CharSequence sn) {
        statusText.setText(sn);
    }

    public void setAttention(CharSequence str) {
        attention.setText(str);
    }

    public void setStateColor(int color) {
        statusText.setTextColor(color);
    }

    public ImageView getImageView1() {
        return imageView1;
    }
}
