/*
 * Counts down on a Handler tied to the constructing thread's Looper. start fires the first tick at
 * once, then onTick gets 59 down to 1, one second apart, and onFinish follows. The count then
 * resets to 60, so the timer can be started again.
 */
package com.tallefen.car.custom;

import android.os.Handler;

public abstract class CountDownTimer {


    private int countDownTime = 60;
    Handler countDownHandler = new Handler();
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownTime--;
            if (countDownTime > 0) {
                CountDownTimer.this.onTick(countDownTime);
                countDownHandler.postDelayed(this, 1000);
            } else {
                CountDownTimer.this.onFinish();
                countDownTime = 60;
            }
        }
    };

    public void start() {
        countDownHandler.post(countDownRunnable);
    }

    public abstract void onTick(long countDownTime);

    public abstract void onFinish();

}
