/*
 * A circular score dial that also starts a vehicle check. When the delegate is not locked and
 * Bluetooth is connected, tapping the wheel shrinks the whole layout and lifts it upward,
 * cross-fades the static progress ring into a spinning ring, and asks the delegate to send the
 * check command. setScore animates the ring's progress, the score text and the colour of the ring
 * and the label background together, and picks the colour from three score bands. reset moves the
 * layout back to the vertical centre of its parent and brings back the static ring, while
 * finishCheck only swaps the rings back. A delegate must be set before any click, because onClick
 * calls isLock() on it without a null check.
 */
package com.tallefen.car.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class CheckScoreLayout extends FrameLayout implements View.OnClickListener {
    public CheckScoreLayoutDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(CheckScoreLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Decides whether taps are accepted and receives the check command. It may be null inside the
     * animation callback, but not when onClick starts.
     */
    CheckScoreLayoutDelegate delegate;

    /**
     * sendCheckCommand gets hold=true when onClick was invoked with a null view, which means a
     * programmatic start, and false for a real tap.
     */
    public interface CheckScoreLayoutDelegate {
        void sendCheckCommand(boolean hold);

        boolean isLock();
    }

    ImageView mCircularProgressBar;
    HoloCircularProgressBar mHoloCircularProgressBar;
    TextView check_score;
    LinearLayout check_score_parent;
    TextView check_text;
    LinearLayout check_score_wheel;
    private Vibrator mVibrator01;

    public CheckScoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Used for a 50 ms vibration on each accepted tap.
        mVibrator01 = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
        mCircularProgressBar = (ImageView) findViewById(R.id.mCircularProgressBar);
        check_score_wheel = (LinearLayout) findViewById(R.id.check_score_wheel);
        check_score_parent = (LinearLayout) findViewById(R.id.check_score_parent);
        check_score = (TextView) findViewById(R.id.check_score);
        check_text = (TextView) findViewById(R.id.check_text);
        check_score_wheel.setOnClickListener(this);
        // Brings the text and colours in line with whatever progress the ring was inflated with,
        // using duration 0 so the values apply at once. For example, a progress of 0.75 becomes
        // setScore(75, 0).
        setScore((int) (mHoloCircularProgressBar.getProgress() * 100), 0);
    }

    @Override
    public void onClick(final View v) {
        // A locked delegate swallows the click completely, vibration included.
        if (!delegate.isLock()) {
            mVibrator01.vibrate(50);
            // If the static ring is visible, no check is running yet. Otherwise the spinner is
            // already showing.
            if (mHoloCircularProgressBar.getVisibility() == VISIBLE) {
                if(!BluetoothProxy.getInstance().isConnected()){
                    ToastUtil.showWarnToast(getContext(), "蓝牙连接中...", ToastUtil.Position.TOP);
                }else{
                    // Blocks further taps while the check animation runs. Only reset() enables the
                    // wheel again.
                    check_score_wheel.setEnabled(false);
                    // Moves the layout up by an eighth of its own height and halves its size. For
                    // example, a height of 800 gives y = -100.
                    animate()
                            .y(-getHeight() / 8)
                            .scaleX(0.5f)
                            .scaleY(0.5f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The spinner copies the static ring's current colour and
                                    // stroke width, so the swap looks continuous.
                                    CircularProgressDrawable mCircularProgressDrawable = new CircularProgressDrawable.Builder(getContext())
                                            .color(mHoloCircularProgressBar.getProgressColor())
                                            .colors(new int[]{mHoloCircularProgressBar.getProgressColor()})
                                            .sweepSpeed(1)
                                            .strokeWidth(mHoloCircularProgressBar.getCircleStrokeWidth())
                                            .style(CircularProgressDrawable.STYLE_ROUNDED)
                                            .build();
                                    mCircularProgressBar.setImageDrawable(mCircularProgressDrawable);
                                    mCircularProgressDrawable.start();

                                    // The spinner starts transparent and fades in while the static
                                    // ring fades out, which gives a cross-fade.
                                    mCircularProgressBar.setAlpha(0);
                                    mCircularProgressBar.setVisibility(View.VISIBLE);
                                    mHoloCircularProgressBar.animate().alpha(0);
                                    mCircularProgressBar.animate().alpha(1);
                                    if (delegate != null) {
                                        // A null view means the check was started by code rather
                                        // than a tap, so hold is true.
                                        delegate.sendCheckCommand(v == null ? true : false);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The static ring is removed from layout only after the shrink
                                    // ends, so its fade-out can play first.
                                    mHoloCircularProgressBar.setVisibility(GONE);
                                    // Re-positions the score row relative to the label's height,
                                    // and the label itself fades away.
                                    check_score_parent.animate().y(check_text.getHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.dimen10) / 2);
                                    check_text.animate().alpha(0);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                }
            } else {
                // While a check is running, real taps do nothing. Only a programmatic call with a
                // null view sends the command again, with hold=true.
                if (v == null && delegate != null) {
                    delegate.sendCheckCommand(true);
                }
            }
        }
    }

    /**
     * Reverses the click animation and re-enables the wheel. It needs the view to be attached to a
     * ViewGroup parent.
     */
    public void reset() {
        check_score_wheel.setEnabled(true);
        // Centres the layout vertically in its parent. For example, with a parent of 1200 and a
        // view of 800, y = 600 - 400 = 200.
        animate()
                .y(((ViewGroup) getParent()).getHeight() / 2 - getHeight() / 2)
                .scaleX(1f)
                .scaleY(1f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The static ring is made visible again at the start, because the click
                        // left its alpha at 0 and its visibility GONE.
                        mHoloCircularProgressBar.animate().alpha(1);
                        mCircularProgressBar.animate().alpha(0);
                        mHoloCircularProgressBar.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The spinner drawable is dropped only after the spinner has faded out.
                        mCircularProgressBar.setImageDrawable(null);
                        mCircularProgressBar.setVisibility(GONE);
                        check_score_parent.animate().y(0);
                        check_text.animate().alpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }
    /**
     * Swaps the spinner back to the static ring immediately, without moving the layout or the
     * score row.
     */
    public void finishCheck(){
        mHoloCircularProgressBar.animate().alpha(1);
        mHoloCircularProgressBar.setVisibility(VISIBLE);
        mCircularProgressBar.animate().alpha(0);
        mCircularProgressBar.setImageDrawable(null);
        mCircularProgressBar.setVisibility(GONE);
    }
    /**
     * Score is a percentage, and progress is animated from its current value to score/100 over
     * animatorDuration milliseconds.
     */
    public void setScore(int score, int animatorDuration) {

        final ValueAnimator animation = ValueAnimator.ofFloat(mHoloCircularProgressBar.getProgress(), score / 100.0f);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float currentValue = (Float) animation.getAnimatedValue();
                // The text shows the truncated whole percentage. For example, a value of 0.875
                // shows "87".
                check_score.setText((int) (currentValue * 100) + "");
                mHoloCircularProgressBar.setProgress(currentValue);
            }
        });
        // Colour bands: 100 or more uses fault_color1, 61 to 99 uses fault_color2, and 60 or less
        // uses fault_color3.
        int targetColor = getResources().getColor(R.color.fault_color1);
        if (score < 100 && score > 60) {
            targetColor = getResources().getColor(R.color.fault_color2);
        } else if (score <= 60) {
            targetColor = getResources().getColor(R.color.fault_color3);
        }
        // If the spinner is showing, it is rebuilt in the target colour immediately instead of
        // being faded.
        if(mCircularProgressBar.getVisibility() == VISIBLE){
            CircularProgressDrawable mCircularProgressDrawable = new CircularProgressDrawable.Builder(getContext())
                    .color(targetColor)
                    .colors(new int[]{targetColor})
                    .sweepSpeed(1)
                    .strokeWidth(mHoloCircularProgressBar.getCircleStrokeWidth())
                    .style(CircularProgressDrawable.STYLE_ROUNDED)
                    .build();
            mCircularProgressBar.setImageDrawable(mCircularProgressDrawable);
            mCircularProgressDrawable.start();
        }
        // ArgbEvaluator blends each colour channel separately. Plain int interpolation would blend
        // the packed value and pass through unrelated colours.
        ValueAnimator colorAnim = ValueAnimator.ofInt(mHoloCircularProgressBar.getProgressColor(), targetColor);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHoloCircularProgressBar.setProgressColor((int) animation.getAnimatedValue());
                // The label background must be a GradientDrawable, or this cast throws on every
                // frame.
                GradientDrawable mGradientDrawable = (GradientDrawable) check_text.getBackground();
                mGradientDrawable.setColor((int) animation.getAnimatedValue());
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // Progress and colour run together with the same duration. A duration of 0 jumps straight
        // to the final values.
        animatorSet.play(colorAnim).with(animation);
        animatorSet.setDuration(animatorDuration);
        animatorSet.start();
    }

}
