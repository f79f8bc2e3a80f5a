/*
 * Gates a screen behind the saved gesture pattern. Each resume reloads the stored pattern from
 * preferences, hex-decoded, and closes the screen if nothing decodes. When the user finishes
 * drawing, a match returns RESULT_OK and finishes. A mismatch marks the drawing wrong, shows a
 * toast and clears it after 2000 ms. An "FT" extra of "CGP" turns on a two-step header and hides
 * the reset link, and two button handlers hand off to password recovery or login.
 */
package com.galnobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.activity.FindPSWActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import java.util.List;

public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener {

  private static final String TAG = "LockActivity";
  public  static final int    REQUEST_CHANGE_GUST_PWD = 666;

  private LockPatternView        lockPatternView;
  private List<LockPatternView.Cell> lockPattern;
  Handler mHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);

    // A missing extra, or any value other than "CGP", falls through to the else branch and its
    // default title.
    final String flowType = getIntent().getStringExtra("FT");
    setContentView(R.layout.activity_lock);
    lockPatternView= (LockPatternView) findViewById(R.id.lock_pattern);
    lockPatternView.setOnPatternListener(this);

    StepView stepView= (StepView)findViewById(R.id.stepView);
    // Hidden by default; only the "CGP" branch shows it, as step 1 of a 2-step count.
    stepView.setVisibility(View.GONE);
    if(!TextUtils.isEmpty(flowType) && flowType.equals("CGP")){
      setTitle("验证当前手势解锁密码");
      findViewById(R.id.resetpsw).setVisibility(View.GONE);
      stepView.setVisibility(View.VISIBLE);
      stepView.setStepCounts(2);
      stepView.showStep(1);
    }
    else {
      setTitle("手势解锁");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Read on every resume rather than once in onCreate, so a pattern saved while this screen was
    // paused is used on return. A null decode finishes without setting a result.
    String password= CHexConver.hexStr2Str(PreferenceUtils.getGestureLock(this));
    if(password==null)
    {
      finish();
    }
    else {
      lockPattern= LockPatternView.stringToPattern(password);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  @Override
  public void onPatternStart() {
    Logger.d("onPatternStart");
  }

  @Override
  public void onPatternCleared() {
    Logger.d("onPatternCleared");
  }

  @Override
  public void onPatternCellAdded(List<LockPatternView.Cell> pattern){
    Logger.d("onPatternCellAdded");
    Log.e(TAG, "onPatternCellAdded: " + pattern.size());
  }

  @Override
  public void onPatternDetected(List<LockPatternView.Cell> pattern) {
    Logger.d("onPatternDetected");
    // List equality compares cells pairwise in drawing order, so the same cells traced in another
    // order fail. If lockPattern was never assigned, it is null and the comparison is false.
    if( pattern.equals(lockPattern)){
      setResult(RESULT_OK);
      finish();
    }
    else {
      lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
      ToastUtil.showInfoToast(this, getResources().getString(R.string.lockpattern_error), ToastUtil.Position.BTM);
      // Drops any clear still pending from an earlier wrong attempt, so only the newest 2000 ms
      // timer empties the view.
      if (mHandler != null) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
      }
      mHandler = new Handler();
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          lockPatternView.clearPattern();
        }
      }, 2000);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any RESULT_OK closes this screen; requestCode is not looked at.
    if(resultCode== Activity.RESULT_OK){
      finish();
    }
  }

  /**
   * Started with startActivity, so the recovery screen's outcome never reaches onActivityResult,
   * and this screen stays underneath it.
   */
  public void findPSW(View view){
    Intent intent= new Intent(this,FindPSWActivity.class);
    intent.putExtra("PJC","FA");
    intent.putExtra("KEY_PSW_TYPE", 1);
    startActivity(intent);
  }

  /**
   * Finishing right after the launch takes the lock screen off the back stack, so Back from login
   * does not return here.
   */
  public void switchUser(View view){
    Intent intent= new Intent();
    intent.setClass(this, UserLoginActivity.class);
    startActivity(intent);
    finish();
  }
}
