/*
 * Drives a self-check screen for a device read from the host activity's intent, acting as delegate
 * for a score view and a fault list view. A check either shows a stored ElectricCar result or
 * sends a Bluetooth self-test request. isLock holds checks back until the lock state is known and
 * the car is unlocked. When a check finishes, the fault count picks which MyEvent type is posted,
 * and done or done100 reset both views.
 */
package com.tallefen.car.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallefen.car.activity.FaultActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.CheckScoreLayout;
import com.tallefen.car.view.FaultListLayout;
import com.dalbetia.car.R;

import de.greenrobot.event.EventBus;

public class FaultFragment extends Fragment implements CheckScoreLayout.CheckScoreLayoutDelegate, FaultListLayout.FaultListLayoutDelegate {
    CheckScoreLayout mCheckScoreLayout;
    FaultListLayout mFaultListLayout;

    CGDevice mDevice;
    /**
     * Written by CheckScoreLayoutOnClick and read by sendCheckCommand(true); volatile makes the
     * latest write visible to whichever thread reads it.
     */
    volatile ElectricCar mElectricCar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity's intent carries a CGDevice under "CarWizardMessageObj"; its
        // serial number addresses each Bluetooth request.
        mDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fault_layout, container, false);
        mCheckScoreLayout = (CheckScoreLayout) view.findViewById(R.id.check_frame_layout);
        mCheckScoreLayout.setDelegate(this);

        mFaultListLayout = (FaultListLayout) view.findViewById(R.id.mFaultListLayout);
        mFaultListLayout.setDelegate(this);

        // Posting with zero delay runs setScore after onCreateView has returned, once the main
        // message queue reaches it, instead of during inflation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCheckScoreLayout.setScore(100, 0);
            }
        }, 0);

        return view;
    }

    @Override
    public void sendCheckCommand(boolean animal) {
        // true shows the stored mElectricCar result directly; false asks the device for a
        // self-test over Bluetooth when connected, or only shows a connecting toast.
        if (animal) {
            mFaultListLayout.showCheckResult(mElectricCar, 0);
        } else {
            if (BluetoothProxy.getInstance().isConnected()) {
                BTProtocol.requestSelfTest(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            } else {
                ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.TOP);
            }
        }
    }

    @Override
    public boolean isLock() {
        boolean result = false;
        if (!((FaultActivity) getActivity()).getLockStatus) {
            ToastUtil.showInfoToast(getActivity(), "正在获取锁车状态，请稍等", ToastUtil.Position.TOP);
            BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            result = true;
        } else {
            if (((FaultActivity) getActivity()).isLock) {
                ToastUtil.showInfoToast(getActivity(), "请先解锁后再进行自检", ToastUtil.Position.TOP);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setScore(int score) {
        mCheckScoreLayout.setScore(score, 500);
    }

    @Override
    public void finishCheck(int faultCount) {
        mCheckScoreLayout.finishCheck();
        // Type 6 is posted for a zero fault count and type 7 for any other count.
        if (faultCount == 0) {
            EventBus.getDefault().post(new MyEvent(6));
        } else {
            EventBus.getDefault().post(new MyEvent(7));
        }
    }

    public void showCheckResult(final ElectricCar electricCar, final int fixedMinusScore) {
        mFaultListLayout.showCheckResult(electricCar, 500);
    }

    /**
     * Stores the car before calling the score layout's click handler with a null view.
     */
    public void CheckScoreLayoutOnClick(ElectricCar electricCar) {
        mElectricCar = electricCar;
        mCheckScoreLayout.onClick(null);
    }

    /**
     * Sets the score to 100 with the same 500 argument used by setScore, then resets both views
     * through done.
     */
    public void done100() {
        setScore(100);
        done();
    }

    public void done() {
        mCheckScoreLayout.reset();
        mFaultListLayout.hideFaultListLayout();
    }
}
