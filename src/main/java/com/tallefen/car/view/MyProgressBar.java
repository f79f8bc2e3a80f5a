/*
 * Progress bar that recolours its layers by value each time progress is set. setProgress takes the
 * stroked background and both clip layers from the layer-list progress drawable. It picks green at
 * 50 or more, orange from 20 to 49 and red below 20, then applies that colour to all three layers.
 * The enabled flag is checked last and replaces any band with a disabled colour. setEnable does
 * not redraw, so it must be called before setProgress for the change to show.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tallefen.car.util.PreferenceUtils;
import com.dalbetia.car.R;

public class MyProgressBar extends ProgressBar {
    /**
     * Starts false, so a new bar draws in the disabled colour until setEnable(true) comes before
     * the next setProgress call.
     */
    boolean isEnable = false;
    /**
     * @return the isEnable
     */
    public boolean isEnable() {
        return isEnable;
    }
    /**
     * @param isEnable the isEnable to set
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }
    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setProgress(int _progress) {
        super.setProgress(_progress);
        // The progress drawable must be a layer-list whose background layer is a GradientDrawable
        // and whose progress layers are ClipDrawables, or these casts throw ClassCastException.
        LayerDrawable  mDrawable = (LayerDrawable) getProgressDrawable();
        GradientDrawable background = (GradientDrawable) mDrawable.findDrawableByLayerId(android.R.id.background);
        ClipDrawable secondaryProgress =(ClipDrawable)mDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        ClipDrawable progress = (ClipDrawable)mDrawable.findDrawableByLayerId(android.R.id.progress);
        
        // Theme model defaults to 0 when the preference is unset; model and orientation affect the
        // colour only in landscape.
        int model = PreferenceUtils.getPrefInt(getContext(), "THEME_MODEL", 0);
        int orientation = getResources().getConfiguration().orientation;
        
        // For example, 75 lands here and gives cg_green in portrait; in landscape a non-zero theme
        // model gives holo_green_light instead.
        if(_progress >= 50){    // 绿色
            int color;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                if(model == 0){
                    color = getResources().getColor(R.color.cg_green);
                }else{
                    color = getResources().getColor(R.color.holo_green_light);
                }
            }else{
                color = getResources().getColor(R.color.cg_green);
            }
            background.setStroke(getResources().getDimensionPixelSize(R.dimen.dimen1),color);
            secondaryProgress.setColorFilter(color, PorterDuff.Mode.SRC);
            progress.setColorFilter(color, PorterDuff.Mode.SRC );
            
        }else if(_progress >= 20){ // 橙色
            // Covers 20 to 49; for example, 30 in landscape with model 1 gives holo_orange_light,
            // and every other case gives holo_orange_dark.
            int color;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                if(model == 0){
                    color = getResources().getColor(R.color.holo_orange_dark);
                }else{
                    color = getResources().getColor(R.color.holo_orange_light);
                }
            }else{
                color = getResources().getColor(R.color.holo_orange_dark);
            }
            background.setStroke(getResources().getDimensionPixelSize(R.dimen.dimen1),color);
            secondaryProgress.setColorFilter(color, PorterDuff.Mode.SRC);
            progress.setColorFilter(color, PorterDuff.Mode.SRC );
        }else{  // 红色
            // Below 20, negative values included, red is used whatever the orientation or theme.
            int color = getResources().getColor(R.color.holo_red_light);
            background.setStroke(getResources().getDimensionPixelSize(R.dimen.dimen1),color);
            secondaryProgress.setColorFilter(color, PorterDuff.Mode.SRC);
            progress.setColorFilter(color, PorterDuff.Mode.SRC );
        }
        // Runs after the band colour is set, so a disabled bar always ends in the disabled colour
        // at any progress.
        if(!isEnable){  // 未启用
                int color = getResources().getColor(R.color.disable_holo_red_light);
                background.setStroke(getResources().getDimensionPixelSize(R.dimen.dimen1),color);
                secondaryProgress.setColorFilter(color, PorterDuff.Mode.SRC);
                progress.setColorFilter(color, PorterDuff.Mode.SRC );
        }
    }
    
}
