/*
 * Step indicator of up to four numbered markers, each a circle view with a label, joined by three
 * connecting lines from the inflated layout. setStepCounts decides how many markers and lines are
 * visible. showStep colours markers up to the given step as passed (orange) and the rest as not
 * passed (divider colour). Both methods use the child references filled in onFinishInflate, so
 * they only work after inflation. From marker two onward, each marker's change method also
 * recolours the line to its left.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetia.car.R;

public class StepView extends LinearLayout{

    /**
     * Accepted counts for setStepCounts; any other value leaves current visibility untouched.
     */
    public static final int  COUNT_TWO = 2;
    public static final int  COUNT_THREE = 3;
    public static final int  COUNT_FOUR = 4;
    
    /**
     * One-based step numbers for showStep; each marks that step and every earlier step as passed.
     */
    public static final int  STEP_ONE = 1;
    public static final int  STEP_TWO = 2;
    public static final int  STEP_THREE = 3;
    public static final int  STEP_FOUR = 4;
    
    /**
     * Markers, labels and lines are numbered left to right; line n is always recoloured together
     * with marker n+1.
     */
    private View stepView1,stepView2,stepView3,stepView4;
    private TextView stepTextView1,stepTextView2,stepTextView3,stepTextView4;
    private View line1,line2,line3;
    
    public StepView(Context context) {
        super(context);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up all eleven children by id, so the layout must contain every one of them or the
     * later calls hit null references.
     */
    @Override
    protected void onFinishInflate() {
        stepView1 = findViewById(R.id.stepView1);
        stepView2 = findViewById(R.id.stepView2);
        stepView3 = findViewById(R.id.stepView3);
        stepView4 = findViewById(R.id.stepView4);
        stepTextView1 = (TextView) findViewById(R.id.stepTextView1);
        stepTextView2 = (TextView) findViewById(R.id.stepTextView2);
        stepTextView3 = (TextView) findViewById(R.id.stepTextView3);
        stepTextView4 = (TextView) findViewById(R.id.stepTextView4);
        
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
    }
    
    /**
     * Shows the first markers, labels and the lines between them and hides the rest with GONE so
     * they take no space. For example, 3 shows markers 1 to 3, line1 and line2, and hides line3
     * and marker 4.
     */
    public void setStepCounts(int step){
        if(step == COUNT_TWO){
            stepView1.setVisibility(View.VISIBLE);
            stepTextView1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            stepView2.setVisibility(View.VISIBLE);
            stepTextView2.setVisibility(View.VISIBLE);
            
            line2.setVisibility(View.GONE);
            stepView3.setVisibility(View.GONE);
            stepTextView3.setVisibility(View.GONE);

            line3.setVisibility(View.GONE);
            stepView4.setVisibility(View.GONE);
            stepTextView4.setVisibility(View.GONE);
            
        }else if(step == COUNT_THREE){
            stepView1.setVisibility(View.VISIBLE);
            stepTextView1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            stepView2.setVisibility(View.VISIBLE);
            stepTextView2.setVisibility(View.VISIBLE);
            
            line2.setVisibility(View.VISIBLE);
            stepView3.setVisibility(View.VISIBLE);
            stepTextView3.setVisibility(View.VISIBLE);

            line3.setVisibility(View.GONE);
            stepView4.setVisibility(View.GONE);
            stepTextView4.setVisibility(View.GONE);
        }else if(step == COUNT_FOUR){
            stepView1.setVisibility(View.VISIBLE);
            stepTextView1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            stepView2.setVisibility(View.VISIBLE);
            stepTextView2.setVisibility(View.VISIBLE);
            
            line2.setVisibility(View.VISIBLE);
            stepView3.setVisibility(View.VISIBLE);
            stepTextView3.setVisibility(View.VISIBLE);

            line3.setVisibility(View.VISIBLE);
            stepView4.setVisibility(View.VISIBLE);
            stepTextView4.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Only values 1 to 4 have an effect. All four markers are recoloured every time, even markers
     * hidden by setStepCounts.
     */
    public void showStep(int step){
        switch (step) {
        case STEP_ONE:
            stepOne();
            break;

        case STEP_TWO:
            stepTwo();
            break;
            
        case STEP_THREE:
            stepThree();
            break;
            
        case STEP_FOUR:
            stepFour();
            break;
            
        default:    // 其它参数不执行任何操作
            break;
        }
    }
    
    /**
     * Marker 1 is passed, while markers 2 to 4 and all three lines take the not-passed look.
     */
    private void stepOne(){
        changeOneToActive();
        
        changeTwoToUnable();
        changeThreeToUnable();
        changeFourToUnable();
    }
    
    private void stepTwo(){
        changeOneToActive();
        changeTwoToActive();
        
        changeThreeToUnable();
        changeFourToUnable();
    }
    
    private void stepThree(){
        changeOneToActive();
        changeTwoToActive();
        changeThreeToActive();
        
        changeFourToUnable();
    }
    
    /**
     * Final step: every marker, label and all three lines turn orange.
     */
    private void stepFour(){
        changeOneToActive();
        changeTwoToActive();
        changeThreeToActive();
        changeFourToActive();
    }
    
    /**
     * Marker 1 has no line to its left, so only its circle and label change.
     */
    private void changeOneToActive(){
        stepView1.setBackgroundResource(R.drawable.step_pass_view);
        stepTextView1.setTextColor(getResources().getColor(R.color.holo_orange));
    }
    
    /**
     * Passing marker 2 also turns line1 orange, visually joining it to marker 1.
     */
    private void changeTwoToActive(){
        line1.setBackgroundColor(getResources().getColor(R.color.holo_orange));
        stepView2.setBackgroundResource(R.drawable.step_pass_view);
        stepTextView2.setTextColor(getResources().getColor(R.color.holo_orange));
    }
    
    private void changeThreeToActive(){
        line2.setBackgroundColor(getResources().getColor(R.color.holo_orange));
        stepView3.setBackgroundResource(R.drawable.step_pass_view);
        stepTextView3.setTextColor(getResources().getColor(R.color.holo_orange));
    }
    
    private void changeFourToActive(){
        line3.setBackgroundColor(getResources().getColor(R.color.holo_orange));
        stepView4.setBackgroundResource(R.drawable.step_pass_view);
        stepTextView4.setTextColor(getResources().getColor(R.color.holo_orange));
    }
    
    private void changeOneToUnable(){
        stepView1.setBackgroundResource(R.drawable.step_unpass_view);
        stepTextView1.setTextColor(getResources().getColor(R.color.dividers));
    }
    
    /**
     * The not-passed look pairs the step_unpass_view background with the dividers colour on both
     * the label and the preceding line.
     */
    private void changeTwoToUnable(){
        line1.setBackgroundColor(getResources().getColor(R.color.dividers));
        stepView2.setBackgroundResource(R.drawable.step_unpass_view);
        stepTextView2.setTextColor(getResources().getColor(R.color.dividers));
    }
    
    private void changeThreeToUnable(){
        line2.setBackgroundColor(getResources().getColor(R.color.dividers));
        stepView3.setBackgroundResource(R.drawable.step_unpass_view);
        stepTextView3.setTextColor(getResources().getColor(R.color.dividers));
    }
    
    private void changeFourToUnable(){
        line3.setBackgroundColor(getResources().getColor(R.color.dividers));
        stepView4.setBackgroundResource(R.drawable.step_unpass_view);
        stepTextView4.setTextColor(getResources().getColor(R.color.dividers));
    }
}
