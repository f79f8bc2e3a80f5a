/*
 * Shows the details of one alarm push message: its time, its alarm title, the device serial and a
 * map for that device. onCreate reads the PushMessage from the launching Intent, fills three text
 * views from it, adds a LocationMapFragment for the device once, and then calls addTipsView.
 * addTipsView adds explanatory tip rows that depend on the alarm type. The map fragment's saved
 * state is passed back to it by hand in onRestoreInstanceState.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.activity.fragment.LocationMapFragment;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.PushMessage;
import com.dalbetia.car.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AlarmDetailActivity extends BaseActivity  {
    /**
     * Intent extra key for the PushMessage parcelable. onCreate reads it and uses the message
     * right away, so callers must always supply it.
     */
    public static final String KEY_MESSAGE = "KEY_MESSAGE";

    private PushMessage mMessage;
    private TextView alarm_time;
    private TextView alarm_content;
    private TextView alarm_ue;
    private LinearLayout tips ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the up arrow in the action bar next to the home icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Every view filled below depends on this message, so it is read before the layout is
        // built.
        mMessage = getIntent().getParcelableExtra(KEY_MESSAGE);
        setContentView(R.layout.activity_alarm_detail);
        tips = (LinearLayout) findViewById(R.id.tips);

        alarm_time = (TextView)findViewById(R.id.alarm_time);
        alarm_content = (TextView)findViewById(R.id.alarm_content);
        alarm_ue = (TextView)findViewById(R.id.alarm_ue);
        // The 24-hour pattern, HH, writes year, month, day, hour, minute and second, each followed
        // by its Chinese unit character. It uses the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        alarm_time.setText(df.format(mMessage.getCreateTime()));
        // The shown title comes from the alarm type through PushMessage, not from any text carried
        // in the message.
        alarm_content.setText(PushMessage.createAlarmDefaultTitle(mMessage.getType()));
        alarm_ue.setText(mMessage.getUeSn());
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager has already put back the earlier map fragment, so
        // a second one is only added when none is attached to the container.
        if (fm.findFragmentById(R.id.location_map) == null) {
            LocationMapFragment fragment = new LocationMapFragment();
            Bundle bundle = new Bundle();
            // The map only receives a new CGDevice with just its spirit serial set from the
            // message's UE serial, sent under the "CarWizardMessageObj" key.
            CGDevice mDevice = new CGDevice();
            mDevice.setSpiritSn(mMessage.getUeSn());
            bundle.putSerializable("CarWizardMessageObj",mDevice);
            // Passes the fixed value 1 under "activitytype" to the fragment.
            bundle.putInt("activitytype",1);
            fragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.location_map, fragment).commit();
        }
        // Runs after setContentView, so on every creation the tips are added to a freshly
        // inflated, empty container.
        addTipsView(mMessage.getType());
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LocationMapFragment fragment = (LocationMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.location_map);
        if (fragment != null) {
            fragment.onRestoreInstanceState(savedInstanceState);
        }
    }



    /**
     * Picks tip text by alarm type: 5 power cut gives two rows, 7 low battery three, 6 movement
     * three, and 4 vibration two. Any other type adds nothing and leaves the tips container empty.
     */
    public void addTipsView(int type){
        if(type==5){ //断电
            // Inflating with the parent but attachToRoot false uses the container's layout params,
            // and the row is then attached by the explicit addView.
            LinearLayout tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            TextView text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("布防状态下车辆受到非法断电后，立即发送一条车辆被非法断电告警消息。");
            tips.addView(tip_item);
            tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            // Only rows after the first get a top padding of card_padding, which spaces them apart
            // while the first stays flush with the container.
            tip_item.setPadding(0,getResources().getDimensionPixelSize(R.dimen.card_padding),0,0);
            text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("一次车辆断电告警后，不会再次发送车辆断电告警消息。");
            tips.addView(tip_item);
        }else if(type==7){//低电量
            LinearLayout tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            TextView text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("和设防/撤防、电门锁状态无关。");
            tips.addView(tip_item);
            tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            tip_item.setPadding(0,getResources().getDimensionPixelSize(R.dimen.card_padding),0,0);
            text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("车辆电池不再给GPS定位器供电，直到GPS定位器内置电池达到低电状态（即电量低于设定的低电状态值），立即发送一条GPS定位器电池低电量告警消息到手机客户端。");
            tips.addView(tip_item);
            tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            tip_item.setPadding(0,getResources().getDimensionPixelSize(R.dimen.card_padding),0,0);
            text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("一次GPS定位器低电量告警后，不会再次发送GPS定位器电池低电量告警消息到手机客户端。");
            tips.addView(tip_item);
        }else if(type==6){//位移
            LinearLayout tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            TextView text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("仅在设防状态下产生车辆被非法移动发送告警消息到手机客户端。");
            tips.addView(tip_item);
            tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            tip_item.setPadding(0,getResources().getDimensionPixelSize(R.dimen.card_padding),0,0);
            text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("距离最后停车位置的位移超过300米。");
            tips.addView(tip_item);
            tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            tip_item.setPadding(0,getResources().getDimensionPixelSize(R.dimen.card_padding),0,0);
            text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("一次非法位移告警后，不会再次发送非法移动告警消息到手机客户端。");
            tips.addView(tip_item);
        }else if(type==4){//震动
            LinearLayout tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            TextView text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("设防状态下车辆受到非法持续震动后，立即发送一条车辆震动告警消息到手机客户端。");
            tips.addView(tip_item);
            tip_item = (LinearLayout) getLayoutInflater().inflate(R.layout.tip_item, tips, false);
            tip_item.setPadding(0,getResources().getDimensionPixelSize(R.dimen.card_padding),0,0);
            text_content = (TextView) tip_item.findViewById(R.id.text_content);
            text_content.setText("一次车辆震动警告后5分钟内不会再次发送车辆震动消息。");
            tips.addView(tip_item);
        }
    }

}
