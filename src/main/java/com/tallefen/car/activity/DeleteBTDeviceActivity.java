/*
 * Removes a paired Bluetooth car unit, first from the unit itself, then from the server and
 * finally from the local device database. The flow runs as a chain of callbacks. onStart triggers
 * startUEDelete, which reconnects and either opens the activation screen or auto-connects.
 * onDeviceConnected then requests authorization, authOK sends time sync and unlock, and parseMCU
 * reacts to a 0x95 0x00 frame by wiping the unit's white-list slots and calling deleteUe. Every
 * failure path calls resumeUI so the next-step button can restart the chain, and connection or
 * activation failures also offer a forced, server-only delete.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.FlatButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGGeniusHttpResponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.model.WhiteListBean;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DeleteBTDeviceActivity extends BTBaseActivity {

    ImageView ueImageView;
    ImageView imageView;
    TextView textView;
    TextView carSnTxt;
    FlatButton nextStep;
    FlatButton nextStepEnabled;
    DisplayImageOptions options;
    /**
     * Shared listener that fades an image in only the first time its URI is displayed in this
     * process.
     */
    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    CircularProgressBar progressBar;
    /**
     * Set only in queryWhite, from the first entry the server returns for this unit's serial.
     */
    WhiteListBean whiteListBean;
    CarWizardUser mCarWizardUser;
    private CGDevice mDevice;
    /**
     * Always holds exactly mDevice. deleteUe sends its first entry's serial to the server and
     * deletes the whole list from the local database.
     */
    private List<CGDevice> delDevices;
    /**
     * Guards onStart so the delete chain is started automatically only once per activity instance.
     */
    private boolean deleteStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device comes from the extra "CarWizardMessageObj", and the one-element delete list
        // is built from it before the base class runs its onCreate.
        delDevices = new ArrayList<>();
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        delDevices.add(mDevice);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_bt);
        ueImageView = (CircleImageView) findViewById(R.id.ue_imageview);
        imageView = (ImageView) findViewById(R.id.state_ind);
        textView = (TextView) findViewById(R.id.state_text);
        carSnTxt = (TextView) findViewById(R.id.carSn);
        nextStep = (FlatButton) findViewById(R.id.next_step);
        nextStepEnabled = (FlatButton) findViewById(R.id.next_step_enabled);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        carSnTxt.setText(mDevice.getSpiritSn());
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual retry: resumeUI makes this button visible and enabled again after any
                // failure.
                startUEDelete();
            }
        });
        setStatus("等待连接...");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // 加载UE头像
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_head)
                .showImageForEmptyUri(R.drawable.ic_head)
                .showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        // An empty or missing photo URL keeps the placeholder set by the layout; the options also
        // show ic_head while loading or on failure.
        if (!TextUtils.isEmpty(mDevice.getPhotoUrl())) {
            ImageLoader.getInstance().displayImage(mDevice.getPhotoUrl(),
                    ueImageView, options, animateFirstListener);
        }
    }

    /**
     * Any existing link is dropped first, and the reconnect waits 300 ms so the disconnect can
     * finish. onStart also calls this the first time the screen becomes visible.
     */
    private void startUEDelete() {
        // Swaps the idle button for its busy twin and shows the spinner; resumeUI performs the
        // exact reverse swap.
        progressBar.setVisibility(View.VISIBLE);
        nextStep.setEnabled(false);
        nextStep.setVisibility(View.GONE);
        nextStepEnabled.setVisibility(View.VISIBLE);
        BluetoothProxy.getInstance().disConnect();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 300);
    }

    @Override
    public void bluetoothUnAvailable() {
        needEnableBT();
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        // Only the status text is reset here; reconnection is left to the base class and to the
        // other callbacks.
        setStatus("等待连接...");
    }

    /**
     * The delete flow starts only the first time the activity becomes visible, not on each
     * return to the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!deleteStarted) {
            deleteStarted = true;
            startUEDelete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Server-side path for a unit whose getIsBind() is not 0. It looks up the unit's white list,
     * deletes one slot over Bluetooth and then chains into deleteUe.
     */
    public void queryWhite() {
        CarWizardUser mUser = CarWizardDBHelper.getInstance()
                .getCarWizardUserFromTable();
       CGAppClient.queryWhiteLists(this, mUser
                        .getmUserKey(), mDevice.getSpiritSn(),
                new CGGeniusHttpResponse<WhiteList>(this) {
                    @Override
                    public void onStart() {
                        setStatus("获取钥匙信息中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String responseString,
                                          WhiteList errorResponse) {
                        // Every failure branch of this request restores the idle button and shows
                        // a toast. The server's message is preferred when present, otherwise a
                        // generic network error.
                        resumeUI();
                        ToastUtil.showErrorToast(getApplicationContext(),
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString, WhiteList response) {
                        super.onSuccess(statusCode, headers, responseString, response);
                        if (response != null) {
                            if (response.getState() == 0) {
                                List<WhiteListBean> webWhiteLists = response.getData();
                                if (webWhiteLists != null && webWhiteLists.size() >= 1) {
                                    whiteListBean = webWhiteLists.get(0);
                                    setStatus("删除钥匙中...");
                                    // Only the first white-list entry is used. Its server index
                                    // goes through server2ue to become the unit's slot byte. If
                                    // the list is empty or null, the UI is restored and an error
                                    // is shown.
                                    BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), (byte) WhiteListBean.server2ue(whiteListBean.getIndex()));
                                    deleteUe();
                                } else {
                                    resumeUI();
                                    ToastUtil.showErrorToast(getApplicationContext(),
                                            getString(R.string.delect_error), ToastUtil.Position.TOP);
                                }
                            } else {
                                resumeUI();
                                if (response.getMessage() != null) {
                                    ToastUtil.showErrorToast(getApplicationContext(),
                                            response.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showErrorToast(getApplicationContext(),
                                            getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        } else {
                            resumeUI();
                            ToastUtil.showErrorToast(getApplicationContext(),
                                    getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public String tipMsg() {
                        return "查询钥匙中";
                    }
                }
        );
    }

    /**
     * Final step for every path, including the forced delete, which skips Bluetooth entirely. The
     * server call uses the first entry of delDevices, and only state 0 removes the device locally
     * and closes the screen.
     */
    public void deleteUe() {
        CarWizardUser carWizardUser = CarWizardDBHelper.getInstance()
                .getCarWizardUserFromTable();
        CGAppClient.deleteUe(DeleteBTDeviceActivity.this, carWizardUser
                        .getmUserKey(), delDevices.get(0).getSpiritSn(),
                new HttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onStart() {
                        setStatus("删除设备中...");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String responseString,
                                          BaseResponse errorResponse) {
                        resumeUI();
                        ToastUtil.showErrorToast(getApplicationContext(),
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString, BaseResponse response) {
                        if (response != null) {
                            if (response.getState() == 0) {
                                // A fresh helper and database handle are opened for this one
                                // transaction and closed in finally. An exception in deleteInTx is
                                // printed but does not stop the success path below.
                                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "CGApp-db", null);
                                SQLiteDatabase db = helper.getWritableDatabase();
                                try {
                                    DaoMaster daoMaster = new DaoMaster(db);
                                    DaoSession daoSession = daoMaster.newSession();
                                    CGDeviceDao cgDeviceDao = daoSession.getCgDeviceDao();
                                    cgDeviceDao.deleteInTx(delDevices);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }finally {
                                    if (db != null) {
                                        db.close();
                                    }
                                }
                                // Order matters: the event and RESULT_OK are set before finish,
                                // and the toast uses the application context so it still shows
                                // after the activity is gone.
                                EventBus.getDefault().post(new MyEvent(5));
                                setResult(RESULT_OK);
                                finish();
                                ToastUtil.showSuccessToast(getApplicationContext(),
                                        getString(R.string.delect_seccess), ToastUtil.Position.TOP);
                            } else if(response.getState() == RespState.SESSION_TIME_OUT){
                                 // On a session timeout only the event MyEvent(15, 3) is posted.
                                 // The UI is not restored here, unlike the other error branch.
                                 EventBus.getDefault().post(new MyEvent(15, 3));
                            }else {
                                resumeUI();
                                if (response.getMessage() != null) {
                                    ToastUtil.showErrorToast(getApplicationContext(),
                                            response.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showErrorToast(getApplicationContext(),
                                            getString(R.string.delect_error), ToastUtil.Position.TOP);
                                }
                            }
                        } else {
                            resumeUI();
                            ToastUtil.showErrorToast(getApplicationContext(),
                                    getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                });
    }

    /**
     * Local-unit path for a device whose getIsBind() is 0. It deletes white-list slots 1 through
     * 13 one by one, then calls deleteUe.
     */
    private void clearUEWhiteLists() {
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Thirteen rounds 100 ms apart, so the last slot is sent about 1.3 s after start.
                // The sleep runs on the background thread, and each slot number is handed to the
                // UI thread through publishProgress.
                for (int i = 1; i <= 13; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // The slot number becomes the protocol's index byte directly, e.g. progress value
                // 13 becomes byte 13.
                byte index = values[0].byteValue();
                BTProtocol.deleteWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), index);
            }

            // Runs on the UI thread after all 13 slot deletions have been queued, so the server
            // delete always follows the local wipe.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                deleteUe();
            }
        }.execute();
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] data) {

    }

    @Override
    protected void parseMCU(byte[] data) {
        byte[] ctlData = data;
        // Bytes 18 and 19 of the frame carry the two-byte command code. The payload starts at byte
        // 20 and the last two bytes are excluded, e.g. a 26-byte frame yields a 4-byte payload
        // from bytes 20 to 23.
        byte[] command = Arrays.copyOfRange(ctlData, 18, 20);
        if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x0C) {
            byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
            byte status = org[0];
            if (status == 0) {

                byte autoLockStatus = org[1];
                if (mDevice != null && mDevice.getIsBind() == 0) {
                }
            }
        } else if ((command[0] & 0xFF) == 0x95 && (command[1] & 0xFF) == 0x00) {
            byte[] org = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
            // Payload status 0 or 3 lets the delete proceed; any other value ends the attempt with
            // the idle button and a warning toast.
            if (org[0] == 0 || org[0] == 3) {
                // getIsBind() == 0 selects the fixed 13-slot wipe; any other value asks the server
                // which slot to delete.
                if (mDevice != null && mDevice.getIsBind() == 0) {
                    setStatus("安全删除中...");
                    clearUEWhiteLists();
                } else {
                    queryWhite();
                }
            } else {
                resumeUI();
                ToastUtil.showWarnToast(this, getString(R.string.lock_ue_fail),
                        ToastUtil.Position.TOP);
            }
        }
    }

    @Override
    protected void authOK() {

        // Runs after authorization succeeds: time sync is sent before the unlock request. The flow
        // resumes in parseMCU once a 0x95 0x00 frame arrives.
        BTProtocol.syncCurrentTime(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());

        BTProtocol.requestUnlock(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        // Only the event with type 4 and action ID 15 triggers another connection attempt; all
        // other events are left to the base class.
        if (event.getType() == 4 && event.getActionID() == 15) {
            connect();
        }
    }

    @Override
    protected String createUploadData() {
        // No upload payload is produced by this screen.
        return null;
    }

    @Override
    protected void setStatus(CharSequence subTitle) {
        textView.setText(subTitle);
    }

    @Override
    protected void connect() {
        // An authStatus of 0 sends the user to the activation screen first. A RESULT_OK return
        // sets authStatus to 1 in onActivityResult and calls connect again, which then takes the
        // autoConnect branch.
        if (mDevice.getAuthStatus() == 0) {
            Intent intent = new Intent(DeleteBTDeviceActivity.this, ActivatesBluetoothDevice.class);
            // Forwards the original extras unchanged, so the activation screen receives the same
            // "CarWizardMessageObj" device.
            intent.putExtras(getIntent().getExtras());
            startActivityForResult(intent, 1);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // Both MAC addresses stored on the device are passed, and this activity acts as the
            // callback for connection events.
            BluetoothProxy.getInstance().autoConnect(DeleteBTDeviceActivity.this, DeleteBTDeviceActivity.this, mDevice.getMac(), mDevice.getMac2());
        }
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        imageView.setImageResource(R.drawable.ic_list_item_bt_connected);
        // The base class keeps its own mDevice field, which this private field hides. The device
        // is copied there so base-class handling sees the same unit.
        super.mDevice = mDevice;
        // Authorization is requested 200 ms after the connect callback rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BTProtocol.requestAuthorization(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            }
        }, 200);
    }

    @Override
    protected void authFailure() {
        // After a 300 ms delay the device is marked unauthorized and the activation screen is
        // opened with request code 1. Its result goes through onActivityResult like a first-time
        // activation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DeleteBTDeviceActivity.this, ActivatesBluetoothDevice.class);
                Bundle bundle = new Bundle();
                mDevice.setAuthStatus(0);
                bundle.putSerializable("CarWizardMessageObj", mDevice);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 300);
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        /**
         * Static and synchronized, so the set of already-faded URIs is shared by every instance of
         * the listener and survives across activity instances.
         */
        final static List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap skips the fade and does not record the URI, so a later successful load
            // can still fade in.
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

    /**
     * Returns the screen to its idle state so the user can restart the delete with the next-step
     * button.
     */
    public void resumeUI() {
        nextStep.setEnabled(true);
        nextStep.setVisibility(View.VISIBLE);
        nextStepEnabled.setEnabled(false);
        nextStepEnabled.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Offers a server-only delete used when Bluetooth cannot complete. Confirming calls deleteUe
     * without wiping any white-list slots on the unit, and cancelling just closes the dialog.
     */
    public void forceDeleteUe() {
        new AlertDialogWrapper.Builder(this)
                .setTitle(R.string.please_note)
                .setMessage(R.string.force_delete_ue_note)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteUe();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onDeviceConnectionFailed() {
        // A failed connection restores the button, then offers the forced server delete and resets
        // the status.
        resumeUI();
        forceDeleteUe();
        setStatus("等待连接...");
        ToastUtil.showErrorToast(this, "连接失败", ToastUtil.Position.TOP);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDeviceDisconnectedForTimeOut() {
        // A disconnect caused by timeout closes the screen without setting a result.
        super.onDeviceDisconnectedForTimeOut();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles the result of the activation screen started from connect or authFailure.
            // Success marks the device authorized and reconnects; anything else restores the UI
            // and offers the forced delete.
            case REQUEST_DELETE_BT:
                if (resultCode == RESULT_OK) {
                    mDevice.setAuthStatus(1);
                    connect();
                } else {
                    resumeUI();
                    forceDeleteUe();
                    setStatus("等待连接...");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the auto-connect started in connect so it no longer calls back into this destroyed
        // activity.
        BluetoothProxy.getInstance().stopAutoConnect(this);
    }

    /**
     * Same value as the literal request code 1 passed to startActivityForResult in connect and
     * authFailure.
     */
    public static final int REQUEST_DELETE_BT = 1;
}
