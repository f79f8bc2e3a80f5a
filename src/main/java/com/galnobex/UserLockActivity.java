/*
 * Runs the same gesture check as LockActivity and also shows the signed-in user's avatar above the
 * pattern. On each start it reads the single stored user from a local database on a background
 * thread and hands that user's avatar URL to Universal Image Loader. On each resume it reloads the
 * saved pattern from preferences, and finishes if nothing decodes. A matching drawing returns
 * RESULT_OK and a wrong one is flagged, toasted and cleared after 2000 ms. The action bar gets a
 * drawable background set to full transparency.
 */
package com.galnobex;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.activity.FindPSWActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.model.UserInfoData;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserLockActivity extends BaseActivity implements LockPatternView.OnPatternListener {

  private static final String TAG = "LockActivity";
  public  static final int    REQUEST_CHANGE_GUST_PWD = 666;
  public  static final int    REQUEST_LOCK = 2000;

  private LockPatternView        lockPatternView;
  private List<LockPatternView.Cell> lockPattern;
  Handler mHandler;
  CircleImageView headImageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_lock);
    lockPatternView= (LockPatternView) findViewById(R.id.lock_pattern);
    lockPatternView.setOnPatternListener(this);
    headImageView=(CircleImageView)findViewById(R.id.head_image_view);
    initActionBar(this);
    // A placeholder avatar covers the loading, empty-URL and failure cases. Results are cached in
    // memory and on disk, and EXIF data is read when decoding.
    options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.avatar_placeholder) // resource or drawable
            .showImageForEmptyUri(R.drawable.avatar_placeholder) // resource or drawable
            .showImageOnFail(R.drawable.avatar_placeholder) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Runs every time the activity becomes visible, so the avatar is reloaded from the database
    // after returning from any other screen.
    refreshUserInfo();
  }

  public void initActionBar(Activity context){
    // The drawable is created once per activity instance; later calls reuse it.
    if (mActionBarBackgroundDrawable == null) {
      mActionBarBackgroundDrawable = context.getResources().getDrawable(R.drawable.ab_solid_light_bule);
    }
    setActionBarBackgroundDrawable(mActionBarBackgroundDrawable);
    // On API 16 and below, the callback re-sets the drawable on the action bar at each
    // invalidation, such as the alpha change below, so the bar redraws.
    if (Build.VERSION.SDK_INT <= 16) {
      mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
    }
    // Alpha 0 leaves the action bar background fully transparent.
    mActionBarBackgroundDrawable.setAlpha(0);
  }

  /**
   * Fades an image in over 100 ms only the first time its URI finishes loading. The static list is
   * shared by every instance and gains one entry per distinct URI, so later loads of that URI
   * appear without animation.
   */
  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      if (loadedImage != null) {
        ImageView imageView = (ImageView) view;
        boolean firstDisplay = !displayedImages.contains(imageUri);
        if (firstDisplay) {
          FadeInBitmapDisplayer.animate(imageView, 100);
          displayedImages.add(imageUri);
        }
      }
    }
  }

  DisplayImageOptions options;
  ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
  Drawable mActionBarBackgroundDrawable;
  /**
   * Only invalidateDrawable acts; scheduling requests are ignored.
   */
  private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
    @Override
    public void invalidateDrawable(Drawable who) {
      setActionBarBackgroundDrawable(who);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
  };

  protected void setActionBarBackgroundDrawable(Drawable drawable) {
    getSupportActionBar().setBackgroundDrawable(drawable);
  }

  /**
   * Loads every UserInfoData row and keeps one only when exactly one row exists. Zero rows,
   * several rows or an exception all produce null, and then no image is requested.
   */
  private void refreshUserInfo(){
    new AsyncTask<Void,Void,UserInfoData>(){
      @Override
      protected UserInfoData doInBackground(Void... params) {
        UserInfoData userInfoData = null;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(UserLockActivity.this, "CGApp-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
          DaoMaster daoMaster = new DaoMaster(db);
          DaoSession daoSession = daoMaster.newSession();
          UserInfoDao uinfoDao = daoSession.getUserInfoDao();
          List<UserInfoData> userList = uinfoDao.loadAll();
          if (userList != null && userList.size() == 1)
          {
            userInfoData = userList.get(0);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // The database is closed in finally, so it is released whether the query succeeds or
          // throws.
          if (db != null)
          {
            db.close();
          }
        }
        return userInfoData;
      }

      @Override
      protected void onPostExecute(UserInfoData userInfoData)
      {
        super.onPostExecute(userInfoData);
        // onPostExecute runs on the UI thread. A null result skips the image request and leaves
        // headImageView as the layout set it.
        if (userInfoData!=null)
        {
          ImageLoader.getInstance().displayImage(userInfoData.getHeadImgUrl(), headImageView,options,animateFirstListener);
        }
      }
    }.execute();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloaded on each resume, so a pattern changed while this screen was paused takes effect. A
    // null decode finishes with no result set.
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
    // Cells are compared pairwise in drawing order, so the same cells in another order do not
    // match. A never-assigned null lockPattern never matches.
    if( pattern.equals(lockPattern)){
      setResult(RESULT_OK);
      finish();
    }
    else {
      lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
      ToastUtil.showInfoToast(this, getResources().getString(R.string.lockpattern_error), ToastUtil.Position.BTM);
      // Cancels the previous attempt's pending clear, so only the latest 2000 ms timer resets the
      // drawing.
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
    // Any RESULT_OK closes this screen, whatever requestCode came back.
    if(resultCode== Activity.RESULT_OK){
      finish();
    }
  }

  /**
   * The recovery screen is started without asking for a result, so this screen stays open beneath
   * it.
   */
  public void findPSW(View view){
    Intent intent= new Intent(this,FindPSWActivity.class);
    intent.putExtra("PJC","FA");
    intent.putExtra("KEY_PSW_TYPE", 1);
    startActivity(intent);
  }

  /**
   * Finishing after the launch removes this screen, so Back from login does not come back to the
   * lock.
   */
  public void switchUser(View view){
    Intent intent= new Intent();
    intent.setClass(this, UserLoginActivity.class);
    startActivity(intent);
    finish();
  }
}
