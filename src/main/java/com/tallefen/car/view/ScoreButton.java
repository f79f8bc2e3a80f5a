/*
 * Button whose background fill colour can be changed at runtime; the colour starts as
 * holo_green_light and is applied from the constructor.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalbetia.car.R;

public class ScoreButton extends Button{
    
    /**
     * Field initialisers run before the constructor body, so the constructor can pass this default
     * straight to the setter.
     */
    private int scoreBGColor = getResources().getColor(R.color.holo_green_light);
    
    /**
     * @return the scoreBGColor
     */
    public int getScoreBGColor() {
        return scoreBGColor;
    }

    /**
     * @param scoreBGColor the scoreBGColor to set
     */
    public void setScoreBGColor(int scoreBGColor) {
        this.scoreBGColor = scoreBGColor;
        // Requires a selector background whose current state drawable is a shape; only the
        // drawable for the current state is recoloured.
        StateListDrawable bgShape = (StateListDrawable) getBackground();
        GradientDrawable currentShap = (GradientDrawable) bgShape.getCurrent();
        currentShap.setColor(scoreBGColor);
    }

    public ScoreButton(Context context, AttributeSet attrs) {
        super(context, attrs); 
        setScoreBGColor(scoreBGColor);
    }
}
