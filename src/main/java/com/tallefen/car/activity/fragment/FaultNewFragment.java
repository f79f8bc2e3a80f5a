/*
 * Hosts a CheckFaultLayout and acts as its delegate, linking the self-test animation to Bluetooth
 * commands, stored results and follow-up screens. onCreate reads the device from the host
 * activity's intent, and its serial number is part of every preference key, so mDevice must be set
 * before any callback runs. The layout is initialised on a zero-delay post, and an automatic check
 * starts 500 ms later. Results arrive through finishCheck and saveCurFaultData, which store time,
 * score and fault map for this device. startFaultList and showFaultByWeb then open the fault list
 * or a web detail page; isLock needs the host to be a FaultNewActivity, since it casts to it.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallefen.car.activity.FaultListActivity;
import com.tallefen.car.activity.FaultNewActivity;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.FaultItemState;
import com.tallefen.car.model.FaultState;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.StatusBarCompat;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.CheckFaultLayout;
import com.dalbetia.car.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class FaultNewFragment extends Fragment implements CheckFaultLayout.CheckFaultLayoutDelegate {
    public static final String LAST_FAULT_STATE_MAP = "LAST_FAULT_STATE_MAP";
    public static final String LAST_CHECK_TIME = "LAST_CHECK_TIME";
    public static final String LAST_SCORE = "LAST_SCORE";
    CheckFaultLayout checkFaultLayout;
    CGDevice mDevice;
    /**
     * Written by CheckScoreLayoutOnClick and read by the replay path of sendCheckCommand; volatile
     * makes a write from another thread visible to readers.
     */
    volatile Map<Integer, FaultState> faultStateMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same extra key is used in startFaultList, which passes this device on to
        // FaultListActivity.
        mDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fault_new_layout,container,false);
        checkFaultLayout = (CheckFaultLayout) view.findViewById(R.id.checkFaultLayout);
        checkFaultLayout.setDelegate(this);
        // A zero delay still defers init to a later pass of the main looper, after onCreateView
        // has returned the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkFaultLayout.init();
            }
        }, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 500 ms wait, so the automatic
                // check is skipped then.
                if (getActivity() != null) {
                    checkFaultLayout.startCheckFault(null, false);
                }
            }
        }, 500);
        return view;
    }

    @Override
    public void sendCheckCommand(boolean animal) {
        // When animal is true, the stored faultStateMap is replayed with a 0 argument and nothing
        // is sent to the device.
        if (animal) {
            checkFaultLayout.showCheckResult(faultStateMap, 0);
            return;
        }
        if (BluetoothProxy.getInstance().isConnected()) {
            BTProtocol.requestSelfTest(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        } else {
            ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.TOP);
        }
    }
    @Override
    public boolean isLock() {
        boolean isShow = false;
        if (!((FaultNewActivity) getActivity()).getLockStatus) {
            ToastUtil.showInfoToast(getActivity(), "正在获取锁车状态，请稍等", ToastUtil.Position.TOP);
            isShow = true;
            BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        } else if (((FaultNewActivity) getActivity()).isLock) {
            ToastUtil.showInfoToast(getActivity(), "请先解锁后再进行自检", ToastUtil.Position.TOP);
            isShow = true;
        }
        return isShow;
    }
    @Override
    public void setScore(int score) {
        checkFaultLayout.setScore(score, 500);
    }
    @Override
    public void finishCheck(int faultSize, String score, Map<Integer, FaultState>
            faultStateMap) {
        // Posts event code 6 when there are no faults and 7 otherwise, then passes score and map
        // on so they are stored.
        if (faultSize == 0) {
            EventBus.getDefault().post(new MyEvent(6));// 无故障
        } else {
            EventBus.getDefault().post(new MyEvent(7));
        }
        startFaultList(score, faultStateMap);
    }
    @Override
    public void startFaultList(String score, Map<Integer, FaultState> faultStateMap) {
        if(getActivity() != null){
            if(faultStateMap != null){
                PreferenceUtils.setObject(getActivity(),getFaultKey(),faultStateMap);
            }
            if (score != null) {
                PreferenceUtils.setPrefString(getActivity(), getScoreKey(),score);
                if ("100".equals(score)) {
                    // 评分100 无故障，不打开故障列表
                    return ;
                }
            } else {
                if("100".equals(PreferenceUtils.getPrefString(getActivity(), getScoreKey(),""))){
                    ToastUtil.showInfoToast(getActivity(),"该车无故障", ToastUtil.Position.TOP);
                    return;
                }
            }
            Intent intent = new Intent(getActivity(), FaultListActivity.class);
            intent.putExtra("CarWizardMessageObj", mDevice);
            startActivity(intent);
        }
    }
    @Override
    public void updateStatusBarColor(int colorValue) {
        if(getActivity() != null) {
            StatusBarCompat.compat(getActivity(), colorValue);
        }
    }
    /**
     * Passes 500 to the layout as its second argument, the same value setScore uses; the score
     * argument is not read.
     */
    public void showCheckResult(Map<Integer, FaultState> faultStateMap, int score) {
        // 显示结果
        checkFaultLayout.showCheckResult(faultStateMap, 500);
    }
    public void CheckScoreLayoutOnClick(Map<Integer, FaultState> faultStateMap) {
        // Must be stored before the click, because sendCheckCommand(true) reads this field.
        this.faultStateMap = faultStateMap;
        checkFaultLayout.onClick(null);
    }
    public void done100() {
        // The 0 argument applies the score at once, where setScore uses 500, before the layout is
        // reset.
        checkFaultLayout.setScore(100, 0);
        // 复位动画
        done();
    }
    public void done() {
        checkFaultLayout.reset();
    }
    @Override
    public void showFaultByWeb(FaultState faultState) {
        Intent intents = new Intent();
        intents.setClass(getActivity(), WebContentActivity.class);

        // Title defaults to the nickname string plus the serial in brackets; a non-empty device
        // nickname replaces it.
        String faultTitle = getString(R.string.spirit_nickname)+"[" + mDevice.getSpiritSn() + "]";
        if (!TextUtils.isEmpty(mDevice.getNickName())) {
            faultTitle = mDevice.getNickName();
        }

        String items = "";
        // Items become the comma-joined ids of entries whose isFault is 1, or "0" when the state
        // has no fault; e.g. faulty ids 3 and 7 give items=3,7 in the URL.
        if (faultState.isHaveFault()) {
            List<FaultItemState> faultItemStateList = faultState.getFaultItemList();
            for (FaultItemState state : faultItemStateList) {
                if (state.getIsFault() == 1) {
                    items += state.getItemId() + ",";
                }
            }
            // Drops the trailing separator, turning "3,7," into "3,7".
            items = items.substring(0, items.lastIndexOf(","));
        } else {
            items = "0";
        }
        Log.d("cyy", "fault item:" + items);

        intents.putExtra("TAG_TITLE", faultTitle);
        intents.putExtra("TAG_URL", AppConfig.WEB_PAGE_URL + "ueFault.html?category=" + faultState.getFaultTypeId() + "&items=" + items);
        startActivity(intents);
    }
    @Override
    public void saveCurFaultData(String timeStr, String scoreStr, Map<Integer, FaultState> faultStateMap) {
        // Skipped when detached; all three values go under this device's keys so the next run can
        // restore them.
        if(getActivity() != null) {
            PreferenceUtils.setPrefString(getActivity(),getTimeKey(), timeStr);
            PreferenceUtils.setPrefString(getActivity(),getScoreKey(), scoreStr);
            PreferenceUtils.setObject(getActivity(), getFaultKey(), faultStateMap);
        }
    }
    /**
     * Appending the serial keeps one result set per device, e.g. LAST_SCORE_ followed by the
     * serial.
     */
    public String getFaultKey() {
        return LAST_FAULT_STATE_MAP + "_" + mDevice.getSpiritSn();
    }
    public String getTimeKey() {
        return LAST_CHECK_TIME + "_" + mDevice.getSpiritSn();
    }
    public String getScoreKey() {
        return LAST_SCORE + "_" + mDevice.getSpiritSn();
    }
}
