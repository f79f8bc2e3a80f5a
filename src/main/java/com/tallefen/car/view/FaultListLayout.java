/*
 * Shows check results as a list that grows one entry at a time. showCheckResult turns each failure
 * into a line of text, resets the counters and posts the first message. The handler then adds the
 * OK entries followed by the fault entries at the top of the list, one per animationTime delay,
 * and reports a falling score to the delegate as each fault appears. After the last entry it
 * reveals the done button's container and reports the fault count. index, FAULT_SIZE, OK_SIZE and
 * faultList are state shared between showCheckResult and the handler.
 */
package com.tallefen.car.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.Failure;
import com.dalbetia.car.R;

import java.util.ArrayList;

public class FaultListLayout extends LinearLayout {
    Button btn_send_fault,btn_done;
    LinearLayout layout_fault_item_parent;
    ElectricCar mElectricCar;
    int animationTime;
    FaultListLayoutDelegate delegate;

    public FaultListLayoutDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(FaultListLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public interface FaultListLayoutDelegate {
        void setScore(int score);
        void finishCheck(int faultSize);
    }

    public FaultListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout_fault_item_parent = (LinearLayout) findViewById(R.id.layout_fault_item_parent);
        btn_send_fault = (Button) findViewById(R.id.btn_send_fault);
        btn_done = (Button) findViewById(R.id.btn_done);
        // The layout starts transparent and GONE, with both button containers hidden until a check
        // finishes.
        setAlpha(0);
        setVisibility(GONE);
        ((ViewGroup)btn_send_fault.getParent()).setVisibility(GONE);
        ((ViewGroup)btn_done.getParent()).setVisibility(GONE);
    }

    /**
     * Appears instantly, with no fade-in.
     */
    public void showFaultListLayout() {
        setVisibility(VISIBLE);
        setAlpha(1);
    }

    public void hideFaultListLayout() {
        animate()
                .alpha(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The entries are cleared only after the fade-out, so they stay visible
                        // while it plays.
                        setVisibility(GONE);
                        layout_fault_item_parent.removeAllViews();
                        ((ViewGroup)btn_send_fault.getParent()).setVisibility(GONE);
                        ((ViewGroup)btn_done.getParent()).setVisibility(GONE);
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
     * index counts the entries posted so far. Positions below OK_SIZE are OK entries, and the next
     * FAULT_SIZE positions are faults.
     */
    int index = 0,FAULT_SIZE = 0,OK_SIZE = 0;
    ArrayList<String> faultList;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * view, so every step runs on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (index < OK_SIZE) {
                FaultItemView fault_item = (FaultItemView) LayoutInflater.from(getContext()).inflate(R.layout.fault_item, layout_fault_item_parent, false);
                fault_item.setFault(true, mElectricCar.getOkList().get(index));
                // Inserting at position 0 puts the newest entry on top.
                layout_fault_item_parent.addView(fault_item, 0);
                mHandler.sendEmptyMessageDelayed(0, animationTime);
                ++index;
            }else if (index < FAULT_SIZE + OK_SIZE) {//todo 这里索引注意
                if(delegate != null){
                    if(animationTime == 0){
                        // Without animation, the final score is reported straight away. For
                        // example, 2 faults give (6-2)*100/6 = 66 with integer division.
                        delegate.setScore((6-FAULT_SIZE)*100/6);
                    }else{
                        // With animation, the score drops as each fault appears. For example, the
                        // first fault gives (6-1)*100/6 = 83 and the second gives 66.
                        delegate.setScore((6-(index-OK_SIZE+1))*100/6);
                    }
                }
                final FaultItemView fault_item = (FaultItemView) LayoutInflater.from(getContext()).inflate(R.layout.fault_item, layout_fault_item_parent, false);

                fault_item.setFault(false, faultList.get(index-OK_SIZE));
                layout_fault_item_parent.addView(fault_item, 0);
                mHandler.sendEmptyMessageDelayed(0, animationTime);
                ++index;
            }else if(index == FAULT_SIZE + OK_SIZE){
                if(delegate != null){
                    if(FAULT_SIZE == 0){
                        // A full score is sent only when there are no faults. Otherwise, the last
                        // fault message has already set the score.
                        delegate.setScore(100);
                    }
                }
                finishCheck();
                ++index;
            }
        }
    };
    /**
     * Reveals the done button's container and passes the fault count to the delegate.
     */
    private void finishCheck(){

        if (mElectricCar != null && mElectricCar.getFailureList() != null && mElectricCar.getFailureList().size() > 0) {
            ((ViewGroup)btn_send_fault.getParent()).setVisibility(GONE);
        }else{
            ((ViewGroup)btn_send_fault.getParent()).setVisibility(GONE);
        }
        ((ViewGroup)btn_done.getParent()).setVisibility(VISIBLE);
        if(delegate != null){
            delegate.finishCheck(FAULT_SIZE);
        }
    }
    public void showCheckResult(ElectricCar _ElectricCar,int animationTime) {
        mElectricCar = _ElectricCar;
        this.animationTime = animationTime;
        showFaultListLayout();
        // Drops any step still pending from an earlier run, so it cannot act on the counters that
        // are reset below.
        mHandler.removeMessages(0);
        index = 0;
        FAULT_SIZE = 0;
        OK_SIZE = 0;
        // faultList is rebuilt only when there is a failure list. Otherwise FAULT_SIZE stays 0,
        // and the handler never reads the old list.
        if (mElectricCar.getFailureList() != null) {
            faultList = new ArrayList<String>();
            FAULT_SIZE = mElectricCar.getFailureList().size();
            for (Failure item : mElectricCar.getFailureList()) {
                StringBuilder sb = new StringBuilder();
                // Issues are joined inside brackets, so issues a and b become "[a,b]". A failure
                // with no issues gets no brackets at all.
                if(item.getIssuesList() != null && item.getIssuesList().size() > 0){
                    sb.append("[");
                    int i = 0;
                    for (String faultStr : item.getIssuesList()) {
                        if(i != 0){
                            sb.append(",");
                        }
                        sb.append(faultStr);
                        i++;
                    }
                    sb.append("]");
                }
                faultList.add(item.getCategory() + "故障" + sb);
            }
        }
        // OK entries are listed only when animating. With animationTime 0, only the faults appear.
        if (mElectricCar.getOkList() != null && animationTime != 0) {
            OK_SIZE = mElectricCar.getOkList().size();
        }
        // 注意时机
        layout_fault_item_parent.removeAllViews();
        // 从后面向前面添加视图
        mHandler.sendEmptyMessageDelayed(0, this.animationTime);
    }


}
