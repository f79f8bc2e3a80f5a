/*
 * Drives a firmware upgrade of a Bluetooth-connected device. It loads any stored unread upgrade
 * record, reads the device's version over Bluetooth, and asks the server for a newer version. The
 * new image comes either from a download checked by MD5 or from a local .bin file picked by the
 * user. start or localStart sends an upgrade request, and each device reply reaches parseMCU and
 * then doUpdate; status 0x01 runs executeUpdate on a background thread, which sends startUpdate,
 * the file in chunks and endUpdate, then shows a reboot countdown. The button labels double as
 * state, and mVersion, sVersion/hVersion, updateFile, mTimer, rebootTime and the exception flag
 * are shared between these steps.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.Version;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.FileUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.MyProgressWheel;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * 设备更新
 */
public class DeviceUpdateActivity extends BTBaseActivity {
    /**
     * Number of file bytes sent in each update packet; executeUpdate also uses it to compute the
     * progress total.
     */
    private int DEVIDER_SIZE = 800;
    /**
     * Pause in milliseconds after each packet is accepted, which paces the transfer.
     */
    private int SEND_INTERVAL = 80;
    /**
     * Taken from the launching intent in initView; connect, authOK and the upgrade requests all
     * read it, so it must be set before any of them run.
     */
    CGDevice mDevice;
    /**
     * Filled from the stored upgrade record or the server reply; its MD5 and download address are
     * used by checkVersion.
     */
    Version mVersion;
    MyProgressWheel mProgressWheel;
    TextView version;
    Timer mTimer;
    /**
     * Countdown in seconds shown on the progress wheel; only the timer's UI-thread runnables
     * decrement it.
     */
    int rebootTime;
    Button mButton, localUpdateBtn;
    PowerManager pManager;
    /**
     * Acquired in every onResume and released in onPause, so the screen stays bright while the
     * activity is in front.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * 发现新版本的组图
     */
    View newVer;
    View newVerDevider;
    TextView newVerText;
    /**
     * Set by the device's version reply; checkVersion does not query the server until both are
     * non-empty.
     */
    String sVersion, hVersion;
    /**
     * Written on the UI thread by doUpdate's error branch and read by the sender loop on a
     * background thread, hence volatile.
     */
    volatile boolean exception;
    private static final int EX_FILE_PICKER_RESULT = 0;
    /**
     * Set by checkVersion (download target) or onActivityResult (picked file); executeUpdate reads
     * it when the device signals it is ready.
     */
    File updateFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query finishes asynchronously, and onPostExecute touches views, so the views must be
        // bound by the time it returns.
        checkUEUpdateFromDB();
    }

    /**
     * 从消息数据库中查找远程升级消息
     */
    public void checkUEUpdateFromDB() {
        new AsyncTask<Void, Void, UEUpdateData>() {
            // These fields start when the task is created on the calling thread, so the database
            // is opened there; only the query runs in the background.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(DeviceUpdateActivity.this,
                    "messages-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

            @Override
            protected UEUpdateData doInBackground(Void... voids) {
                return ueUpdateDao.queryUnread_Verson(0);
            }

            @Override
            protected void onPostExecute(UEUpdateData ueUpdate) {
                // A null result leaves the screen untouched; a found record fills the version
                // fields, switches the UI to "new version", and is marked read and written back.
                if (ueUpdate != null) {
                    mVersion = ueUpdate.getVersion();
                    sVersion = ueUpdate.getsVersion();
                    hVersion = ueUpdate.gethVersion();
                    hasNewVersionUI();
                    ueUpdate.setIsRead(1);
                    ueUpdateDao.update(ueUpdate);
                }
                // The helper is closed whether or not a record was found.
                if (helper != null) {
                    helper.close();
                }
            }
        }.execute();
    }

    /**
     * 发现新版本的UI
     */
    public void hasNewVersionUI() {
        // These exact labels are compared in checkVersion, note and onSupportNavigateUp, so
        // changing the strings here changes how those methods behave.
        mProgressWheel.setText("发现新版本");
        mButton.setText("开始升级");
        newVer.setVisibility(View.VISIBLE);
        newVerDevider.setVisibility(View.VISIBLE);
        newVerText.setText(mVersion.getUpgradeVersion());
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // Hands this activity's device to the base class before authOK asks the device for its
        // version.
        super.mDevice = mDevice;
        authOK();
    }

    /**
     * 解析接收到的数据
     *
     * @param ctlData
     */
    @Override
    protected void parseMCU(byte[] ctlData) {
        // Frames shorter than 20 bytes are ignored. The command sits in bytes 18–19, and the
        // payload runs from byte 20 up to, but not including, the last two bytes.
        if (ctlData == null || ctlData.length < 20) {
            return;
        }
        byte[] command = Arrays.copyOfRange(ctlData, 18, 20);
        if ((command[0] & 0xFF) == 0xA1 && (command[1] & 0xFF) == 0x00) {// 升级返回
            try {
                // For a 25-byte frame, the payload is bytes 20–22, which is three bytes.
                byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                doUpdate(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x01) {// 重启返回
            try {
                // After the restart acknowledgement, the link is dropped and event 8 is posted.
                ToastUtil.showSuccessToast(this, "发送重启指令成功", ToastUtil.Position.BTM);
                BluetoothProxy.getInstance().disConnect();
                EventBus.getDefault().post(new MyEvent(8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x82 && (command[1] & 0xFF) == 0x30) {// 获取硬件固件版本
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                // Each of the first three bytes is printed as two digits. Payload 1,2,3,1,0,5
                // gives sVersion "0102.03" and hVersion "1.0.5". A payload shorter than six bytes
                // throws; the exception is caught and logged, and the old values are kept.
                sVersion = String.format("%02d", value[0]) +
                        String.format("%02d", value[1]) + "." +
                        String.format("%02d", value[2]);
                hVersion = ((int) value[3]) + "." + ((int) value[4]) + "." + ((int) value[5]);
                version.setText("W" + sVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析接收到的数据
     *
     * @param extend
     * @param ctlData
     */
    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] ctlData) {
        extend.getString("uuid");
        extend.getString("dataFrom");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // An upgrade counts as running when either button reads "升级中". Confirming disconnects,
        // returns result code 1111 and closes the screen; declining keeps the upgrade going.
        if (mButton.getText().equals("升级中") || localUpdateBtn.getText().equals("升级中")) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("是否确认停止升级，离开当前界面？")
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            BluetoothProxy.getInstance().disConnect();
                            ToastUtil.showInfoToast(DeviceUpdateActivity.this, "升级被中断，请重启设备",
                                    ToastUtil.Position.BTM);
                            setResult(1111);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the up button.
        onSupportNavigateUp();
    }

    /**
     * 执行更新
     *
     * @param data
     */
    private void doUpdate(byte[] data) {
        // The first payload byte is the device's status. 0x00 starts a 15-second "clearing data"
        // countdown on a Timer thread, and each tick posts its text update to the UI thread.
        if (data[0] == 0x00) {
            mProgressWheel.setText("清除数据");
            mProgressWheel.setProgress(0);
            mProgressWheel.spin();
            rebootTime = 15;
            // Cancelling any earlier timer keeps two countdowns from writing to the wheel at once.
            if (mTimer != null) mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the count drops below zero, the text stops changing, but this
                            // task keeps running until executeUpdate, status 0x02 or onDestroy
                            // cancels mTimer.
                            if (rebootTime >= 0) {
                                mProgressWheel.setText("清除数据(" + rebootTime-- + "秒)");
                            }
                        }
                    });
                }
            }, 0, 1000);
        } else if (data[0] == 0x01) {
            // Status 0x01 starts the transfer off the UI thread, because executeUpdate blocks on
            // reads and sleeps.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    executeUpdate();
                    return null;
                }
            }.execute();
        } else if (data[0] == 0x02){
            // Status 0x02 stops the countdown and asks the device to restart.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mProgressWheel.setText("请求重启设备");
            BTProtocol.requestRestart(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        } else if ((data[0] & 0xFF) >= 0x81){
            exception = true;
            mProgressWheel.setText("请求重启设备");
            BTProtocol.requestRestart(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            String errorTip = "未知错误";
            // The switch compares signed bytes, so each case is cast to byte. Codes above 0x86
            // keep the generic message.
            switch (data[0]){
                case (byte) 0x81:
                    errorTip = "文件错误";
                    break;
                case (byte) 0x82:
                    errorTip = "传输包头错误";
                    break;
                case (byte) 0x83:
                    errorTip = "CRC错误";
                    break;
                case (byte) 0x84:
                    errorTip = "写FLASH错误";
                    break;
                case (byte) 0x85:
                    errorTip = "写标识位错误";
                    break;
                case (byte) 0x86:
                    errorTip = "写入文件大小异常";
                    break;
            }

            // Both dialog buttons only dismiss it; the restart request has already been sent
            // either way.
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage(errorTip + "升级失败，即将重启设备")
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
            // The link is dropped 500 ms after the restart request rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothProxy.getInstance().disConnect();
                }
            }, 500);
        } else {
            // Any other status, from 0x03 to 0x80, only shows a warning; no upgrade step follows.
            ToastUtil.showWarnToast(this, "设备不允许进入升级模式", ToastUtil.Position.BTM);
        }
    }

    /**
     * 远程升级
     */
    private void executeUpdate() {
        new FileUtils();
        // File.length returns 0 for a missing file as well as an empty one, so both cases reset
        // the UI with the "file not found" toast.
        final long fileLength = updateFile.length();
        if (fileLength == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showErrorToast(DeviceUpdateActivity.this, "没有找到升级文件", ToastUtil.Position.BTM);
                    mProgressWheel.stopSpinning();
                    mProgressWheel.setText("车精灵中控");
                    mButton.setText("检查更新");
                    mButton.setEnabled(true);
                }
            });
        } else {
            // Stops the clearing countdown before the percentage display takes over the wheel.
            if (mTimer != null) mTimer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressWheel.stopSpinning();
                    mProgressWheel.setText("已完成0%");
                    mProgressWheel.setProgress(0);
                }
            });
            // Cleared before the new transfer, so a failure from an earlier attempt does not stop
            // this one.
            exception = false;
            // Announces the total byte count; the 100 ms sleep that follows gives the device a gap
            // before the first chunk.
            BTProtocol.startUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), (int) fileLength);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            FileInputStream in = null;
            try {
                in = new FileInputStream(updateFile);
                byte[] buffer = new byte[DEVIDER_SIZE];
                int len = -1;
                int index = 0;
                // Each read fills at most DEVIDER_SIZE bytes. A 2000-byte file is sent as 800, 800
                // and 400 bytes.
                while ((len = in.read(buffer)) != -1) {
                    if(exception){
                        return;
                    }
                    // A short read is trimmed so the even-length path sends exactly len bytes.
                    if (len < DEVIDER_SIZE) {
                        buffer = Arrays.copyOfRange(buffer, 0, len);
                    }
                    /**
                     * 长度为奇数发送末尾补0
                     */
                    boolean result = false;
                    // An odd-length chunk gets one trailing zero byte, and its real length goes to
                    // midUpdate1. For a 1601-byte file, the last chunk of 1 byte is sent as 2
                    // bytes with length 1.
                    if (len % 2 != 0) {
                        byte[] b = new byte[len];
                        byte[] tempArray = new byte[b.length + 1];
                        for (int j = 0; j < (b.length + 1); j++) {
                            if (j == b.length) {
                                tempArray[j] = (byte) 0x0;
                            } else {
                                tempArray[j] = buffer[j];
                            }
                        }
                        result = BTProtocol.midUpdate1(BluetoothProxy.getInstance().getBluetoothSPP(), tempArray, len);
                    } else {
                        result = BTProtocol.midUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), buffer);
                    }
                    // A rejected packet ends the transfer without endUpdate or the reboot
                    // countdown.
                    if (result) {
                        index++;
                        final int tempindex = index;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Total packets is the file length divided by DEVIDER_SIZE,
                                // rounded up. For 2000 bytes, 2000/800 = 2 with a remainder, so
                                // total is 3, and packet 1 shows 33% and 120 degrees.
                                float total = (fileLength / DEVIDER_SIZE) + ((fileLength % DEVIDER_SIZE == 0) ? 0 : 1);
                                mProgressWheel.setText("已完成" + ((int) (tempindex * 100 / total)) + "%");
                                mProgressWheel.setProgress((int) (tempindex * 360 / total));
                            }
                        });
                        try {
                            Thread.sleep(SEND_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }

                }
            } catch (IOException e) {
                // A read error aborts the same way as a rejected packet; the finally block still
                // closes the stream.
                e.printStackTrace();
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when every chunk was accepted and no error status arrived.
            BTProtocol.endUpdate(BluetoothProxy.getInstance().getBluetoothSPP());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressWheel.setText("等待重启");
                    mProgressWheel.setProgress(0);
                    mProgressWheel.spin();
                }
            });
            // A 60-second reboot countdown. The earlier timer was cancelled above, so only this
            // one runs.
            rebootTime = 60;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rebootTime >= 0) {
                                mProgressWheel.setText("等待重启(" + rebootTime-- + "秒)");
                            } else {
                                // The Runnable has no cancel method, so this call resolves to the
                                // enclosing TimerTask's cancel and stops the ticks once the count
                                // passes zero.
                                cancel();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * 下拉刷新触发此方法获取中控的版本信息
     */
    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        // Reconnecting leads to onDeviceConnected, then authOK, so every refresh asks the device
        // for its version again.
        connect();
    }

    /**
     * 连接蓝牙
     */
    @Override
    protected void connect() {
        // Passes both MAC addresses stored on the device record.
        BluetoothProxy.getInstance().autoConnect(this, this,
                mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    @Override
    protected void authOK() {
        // The reply arrives in parseMCU under command 0x82 0x30 and fills sVersion and hVersion.
        BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reconnects and requests the device version again.
        onRefresh();
        pManager = ((PowerManager) getSystemService(POWER_SERVICE));
        // A new wake lock is created on each resume; the matching release happens in onPause.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyTag");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any countdown so it cannot post UI updates after the activity is gone, and
        // detaches this activity from the Bluetooth proxy.
        if (mTimer != null) {
            mTimer.cancel();
        }
        BluetoothProxy.getInstance().removeDelegate(this);
    }

    @Override
    protected void initView() {
        // The device record comes from the "CarWizardMessageObj" extra; connect and every protocol
        // call dereference it.
        mDevice = (CGDevice) getIntent().getSerializableExtra(
                "CarWizardMessageObj");
        setContentView(R.layout.activity_update_1);
        version = (TextView) findViewById(R.id.version);
        mProgressWheel = (MyProgressWheel) findViewById(R.id.pw_spinner);
        mButton = (Button) findViewById(R.id.btn_check);
        localUpdateBtn = (Button) findViewById(R.id.local_update);
        newVer = findViewById(R.id.new_ver);
        newVerDevider = findViewById(R.id.devider);
        newVerText = ((TextView) findViewById(R.id.new_version));
        // The new-version row stays hidden until a newer version is found.
        newVer.setVisibility(View.GONE);
        newVerDevider.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        localUpdateBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 启动升级
     *
     * @param view
     */
    public void start(View view) {
        // Locks both buttons. The device's reply comes back through parseMCU to doUpdate, which
        // drives the rest of the transfer from updateFile.
        mButton.setText("升级中");
        mButton.setEnabled(false);
        localUpdateBtn.setClickable(false);
        mProgressWheel.setText("请求升级");
        BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    /**
     * 本地固件更新后开始升级
     * @param view
     */
    public void localStart(View view){
        // The local path hides the online button instead of relabelling it, so the check in note
        // relies on localUpdateBtn's label.
        mButton.setVisibility(View.GONE);
        localUpdateBtn.setText("升级中");
        localUpdateBtn.setEnabled(false);
        mButton.setClickable(false);
        mProgressWheel.setText("请求升级");
        BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    /**
     * 升级日志
     *
     * @param view
     */
    public void note(View view) {
        // Release notes open only while neither button shows an upgrade in progress.
        if ((mButton.getText().equals("检查更新")
                || mButton.getText().equals("开始升级"))
                && !localUpdateBtn.getText().equals("升级中")) {
            Intent intent = new Intent(this, ReleaseNoteActivity.class);
            intent.putExtra("Version", mVersion);
            startActivity(intent);
        } else {
            ToastUtil.showInfoToast(this, "升级中，不能查看更新日志",
                    ToastUtil.Position.BTM);
        }
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        // Event type 4 with action 14 re-runs checkVersion, which picks its branch from the
        // current button label.
        if (event.getType() == 4 && event.getActionID() == 14) {
            checkVersion(mButton);
        }
    }

    /**
     * 本地更新
     * @param view
     */
    public void localUpdate(View view) {
        Intent i = new Intent(getApplicationContext(), ExFilePickerActivity.class);

        // Limits the picker to a single .bin file; the result comes back in onActivityResult.
        i.putExtra("OnlyOneItem", true);
        i.putExtra("FilterListed", new String[]{"bin"});
        startActivityForResult(i, EX_FILE_PICKER_RESULT);
    }

    /**
     * 在线检查更新
     *
     * @param view
     */
    public void checkVersion(View view) {
        // The button label selects the step: "开始升级" gets the image, and "检查更新" asks the server.
        // Any other label does nothing.
        if (mButton.getText().equals("开始升级")) {
            localUpdateBtn.setVisibility(View.GONE);
            FileUtils mFileUtils = new FileUtils();
            try {
                // A cached file whose MD5 matches mVersion is used directly without downloading;
                // otherwise it is downloaded into cjl_update.bin, replacing a stale copy.
                if (mFileUtils.isFileExist("cjl_update.bin")) {
                    updateFile = new File(mFileUtils.getSDPATH() + "cjl_update.bin");
                    String fileMd5 = FileUtils.getFileMD5(updateFile);
                    if(fileMd5 != null && fileMd5.equalsIgnoreCase(mVersion.getMd5())){
                        start(null);
                        return;
                    }
                } else {
                    updateFile = mFileUtils.creatSDFile("cjl_update.bin");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorToast(this, "创建升级文件失败", ToastUtil.Position.TOP);
                return;
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // The handler writes the response body into updateFile, so onSuccess checks the same
            // file.
            client.get(mVersion.getUpgradeAddress(), new FileAsyncHttpResponseHandler(updateFile) {
                @Override
                public void onStart() {
                    super.onStart();
                    mButton.setText("下载升级文件");
                    mButton.setEnabled(false);
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    mProgressWheel.setProgress(0);
                    mProgressWheel.setText("发现新版本");
                    mButton.setText("开始升级");
                    mButton.setEnabled(true);
                }

                @Override
                public void onSuccess(int i, Header[] headers, File file) {
                    // The download is checked against the expected MD5 again; a mismatch resets
                    // the UI to "new version" so the user can retry.
                    String fileMd5 = FileUtils.getFileMD5(updateFile);
                    if(fileMd5 != null && fileMd5.equalsIgnoreCase(mVersion.getMd5())){
                        start(null);
                    } else {
                        mProgressWheel.setProgress(0);
                        mProgressWheel.setText("发现新版本");
                        mButton.setText("开始升级");
                        mButton.setEnabled(true);
                        ToastUtil.showInfoToast(DeviceUpdateActivity.this, "不是合法文件", ToastUtil.Position.TOP);
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // The download is mapped to 360 degrees: 400 of 800 bytes gives 180 degrees
                    // and 50%.
                    mProgressWheel.setProgress((int) (360 * bytesWritten / totalSize));
                    mProgressWheel.setText("已下载" + (100 * bytesWritten / totalSize) + "%");
                    mButton.setEnabled(false);
                }
            });
        } else if (mButton.getText().equals("检查更新")) {
            // The server query needs the device version first; until the device has replied, only
            // a "please wait" toast appears.
            if(!TextUtils.isEmpty(sVersion) && !TextUtils.isEmpty(hVersion)){
                CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                BTCGAppClient.getVersion(this, carWizardUser.getmUserKey(), mDevice.getSpiritSn(), sVersion, hVersion, new HttpResponseHandler<VersionResponse>() {
                    @Override
                    public void onStart() {
                        mProgressWheel.spin();
                        mProgressWheel.setText("检查更新...");
                        mButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, String s, VersionResponse versionResponse) {
                        mProgressWheel.stopSpinning();
                        mProgressWheel.setText("车精灵中控");
                        mButton.setEnabled(true);
                        ToastUtil.showErrorToast(DeviceUpdateActivity.this, "连接失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s, VersionResponse versionResponse) {
                        mProgressWheel.stopSpinning();
                        mButton.setEnabled(true);
                        // State 0 with data means a newer version, and the label switches to
                        // "开始升级". State 0 without data means up to date, and the button is
                        // disabled.
                        if (versionResponse.getState() == 0) {//成功
                            if (versionResponse.getData() != null) {
                                mVersion = versionResponse.getData();
                                mProgressWheel.setText("发现新版本");
                                mButton.setText("开始升级");
                                newVer.setVisibility(View.VISIBLE);
                                newVerDevider.setVisibility(View.VISIBLE);
                                newVerText.setText(mVersion.getUpgradeVersion());
                            } else {
                                mButton.setEnabled(false);
                                mProgressWheel.setText("车精灵中控");
                                mButton.setText("最新版本");
                                newVer.setVisibility(View.GONE);
                                newVerDevider.setVisibility(View.GONE);
                            }
                        } else if (versionResponse.getState() == RespState.SESSION_TIME_OUT) {
                            // On session timeout, event (14, 3) is posted and the screen is left
                            // as it was.
                            EventBus.getDefault().post(new MyEvent(14, 3));
                        } else {
                            mProgressWheel.setText("车精灵中控");
                            ToastUtil.showErrorToast(DeviceUpdateActivity.this, TextUtils.isEmpty(versionResponse.getMessage()) ? "检查失败" : versionResponse.getMessage(), ToastUtil.Position.TOP);
                        }
                    }
                });
            } else {
                ToastUtil.showInfoToast(this, "正在获取当前版本，请稍后...", ToastUtil.Position.TOP);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the picker's request code is handled; a cancelled pick, with null data, is ignored.
        if ((requestCode == EX_FILE_PICKER_RESULT) && (data != null)) {
            ExFilePickerParcelObject object = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
            if (object.count > 0) {

                // The selected names are joined with ", ". With a single selection there is no
                // separator, so the result is just the file name.
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < object.count; i++) {
                    buffer.append(object.names.get(i));
                    if (i < object.count - 1) {
                        buffer.append(", ");
                    }
                }
                // The path and name are joined with no separator added, so object.path must
                // already end with one.
                updateFile = new File(object.path + buffer.toString());
                new AlertDialogWrapper.Builder(this)
                        .setTitle(getString(R.string.please_note))
                        .setMessage(getString(R.string.gujian_shengji_tips, object.path, buffer.toString()))
                        .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Confirming starts the upgrade with the picked file already
                                // stored in updateFile.
                                localStart(null);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        }
    }
}
