/*
 * Runs a firmware update of a Bluetooth device from this screen. The device reports its firmware
 * and hardware versions, a server is asked whether a newer build exists, and the image is either
 * downloaded and MD5-checked or picked as a local .bin file. The image is then streamed in
 * 800-byte packets while the device's status replies are handled. The main path is onResume →
 * connect → onDeviceConnected → authOK, then a version reply into parseMCU → checkVersion, then
 * start or localStart → an update-request reply → doUpdate → executeUpdate on a worker thread.
 * mButton's text doubles as state and decides what checkVersion, note and onSupportNavigateUp do.
 * mTimer, rebootTime, exception and updateFile are shared between the UI thread and timer or
 * worker threads.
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
import android.widget.LinearLayout;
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
import com.tallefen.car.util.PreferenceUtils;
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
 * 410设备升级界面
 */
public class DeviceUpdateActivity410 extends BTBaseActivity {
    /**
     * Keeps the screen bright while the activity is in the foreground; a new lock is acquired in
     * each onResume and released in onPause.
     */
    PowerManager.WakeLock mWakeLock;
    PowerManager pManager;
    MyProgressWheel mProgressWheel;
    LinearLayout parasConfigLayout;
    View parasDevider;
    View newVer;
    View newVerDevider;
    TextView newVerText;
    TextView version;
    Button mButton, localUpdateBtn;
    /**
     * Server version record, from the cached database row or from the check response; its MD5 and
     * download address drive checkVersion, and it is null until one of those sets it.
     */
    Version mVersion;
    /**
     * Taken from the launching intent in initView; supplies both MAC addresses for connecting and
     * the serial number sent with each request.
     */
    CGDevice mDevice;
    /**
     * Seconds left on the countdown shown in the progress wheel; decremented only on the UI thread
     * by the timer ticks.
     */
    int rebootTime;
    private static final int EX_FILE_PICKER_RESULT = 0;
    /**
     * Packet size in bytes; the progress total in executeUpdate is also derived from it.
     */
    private int DEVIDER_SIZE = 800;
    /**
     * Pause in milliseconds between packets in the send loop.
     */
    private int SEND_INTERVAL = 80;
    private static final String IS_ACT_PARAS_CONFIG = "IS_ACT_PARAS_CONFIG";
    /**
     * Image to send: the download target or cached file set in checkVersion, or the file picked in
     * onActivityResult; read by executeUpdate.
     */
    File updateFile;
    /**
     * Volatile because doUpdate sets it on the UI thread when the device reports an error, while
     * the send loop reads it on a worker thread and stops at its next packet.
     */
    volatile boolean exception;
    /**
     * Holds the current countdown timer; it is cancelled before sending starts, on completion, and
     * in onDestroy.
     */
    Timer mTimer;

    /**
     * Firmware version as "NNNN.NN" and hardware version as four characters, both parsed from the
     * device's version reply; checkVersion needs both before it queries the server.
     */
    String sVersion, hVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads any cached unread update record so mVersion can be set before the device answers.
        checkUEUpdateFromDB();
    }


    /**
     * Opens the "messages-db" greenDAO database, fetches the record returned by
     * queryUnread_Verson(0) off the UI thread, copies its version fields into the activity and
     * writes it back with isRead set to 1.
     */
    public void checkUEUpdateFromDB() {
        AsyncTask<Void, Void, UEUpdateData> task = new AsyncTask<Void, Void, UEUpdateData>() {
            DaoMaster.DevOpenHelper helper;
            SQLiteDatabase db;
            DaoMaster daoMaster;
            DaoSession daoSession;
            UEUpdateDao ueUpdateDao;

            {
                // This instance initializer runs when the task is created, so the database is
                // opened on the calling thread; only the query runs in doInBackground.
                helper = new DaoMaster.DevOpenHelper(DeviceUpdateActivity410.this, "messages-db", null);
                db = helper.getWritableDatabase();
                daoMaster = new DaoMaster(db);
                daoSession = daoMaster.newSession();
                ueUpdateDao = daoSession.getUeUpdateDao();
            }

            @Override
            protected UEUpdateData doInBackground(Void... params) {
                UEUpdateData ueUpdate = ueUpdateDao.queryUnread_Verson(0);
                return ueUpdate;
            }

            @Override
            protected void onPostExecute(UEUpdateData ueUpdate) {
                // Runs on the UI thread; the helper is closed whether or not a record was found.
                if (ueUpdate != null) {
                    mVersion = ueUpdate.getVersion();
                    sVersion = ueUpdate.getsVersion();
                    hVersion = ueUpdate.gethVersion();
                    ueUpdate.setIsRead(1);
                    ueUpdateDao.update(ueUpdate);
                }
                if (helper != null)
                    helper.close();
            }
        };
        task.execute();
    }

    /**
     * Shows the new-version row and switches the button to "start upgrade", so the next
     * checkVersion call downloads; mVersion must be set first.
     */
    public void hasNewVersionUI() {
        mProgressWheel.setText("发现新版本");
        mButton.setText("开始升级");
        newVer.setVisibility(View.VISIBLE);
        newVerDevider.setVisibility(View.VISIBLE);
        newVerText.setText(mVersion.getUpgradeVersion());
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        super.onDeviceConnected(name, address);
        // The subclass declares its own mDevice, which hides the base class field, so it is copied
        // into the base field before the version request.
        super.mDevice = mDevice;
        authOK();
    }

    @Override
    protected void parseMCU(byte[] ctlData) {
        // Bytes 18 and 19 of the frame hold the command; the payload used below runs from byte 20
        // up to, but not including, the last two bytes. Commands other than the three handled here
        // are ignored.
        byte[] command = Arrays.copyOfRange(ctlData, 18, 20);
        //请求升级返回信息
        if ((command[0] & 0xFF) == 0xA1 && (command[1] & 0xFF) == 0x00) {
            try {
                // Reply to the update request; the first payload byte is the status that doUpdate
                // switches on.
                byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                doUpdate(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x91 && (command[1] & 0xFF) == 0x01) {
            try {
                // Reply to the restart request: the link is dropped and event type 8 is posted.
                ToastUtil.showSuccessToast(DeviceUpdateActivity410.this, "发送重启指令成功", ToastUtil.Position.BTM);
                BluetoothProxy.getInstance().disConnect();
                EventBus.getDefault().post(new MyEvent(8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((command[0] & 0xFF) == 0x82 && (command[1] & 0xFF) == 0x30) {
            try {
                byte[] value = Arrays.copyOfRange(ctlData, 20, ctlData.length - 2);
                // Payload bytes 1 to 3 become two-digit fields; for example bytes 1, 2, 3 give
                // "0102.03". Byte 0 is not used.
                sVersion = String.format("%02d", Byte.valueOf(value[1])) + String.format("%02d", Byte.valueOf(value[2])) + "." + String.format("%02d", Byte.valueOf(value[3]));
                StringBuffer mStringBuffer = new StringBuffer();
                // Bytes 4 to 7 are taken one character each, so ASCII bytes such as
                // 'A','1','0','2' give "A102".
                mStringBuffer.append((char) value[4]);
                mStringBuffer.append((char) value[5]);
                mStringBuffer.append((char) value[6]);
                mStringBuffer.append((char) value[7]);
                hVersion = mStringBuffer.toString();
                // checkVersion acts on mButton's current text, so this either queries the server
                // or, when a new version is already shown, starts the download.
                checkVersion(mButton);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle extend, byte[] ctlData) {
        // Both extras are read and discarded; no BLE data is acted on here.
        extend.getString("uuid");
        extend.getString("dataFrom");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // While either button shows the upgrading text, leaving needs confirmation; on confirm the
        // link is dropped and result 1111 is returned. Back presses also land here, and the method
        // always returns true.
        if (mButton.getText().equals("升级中") || localUpdateBtn.getText().equals("升级中")) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage("是否确认停止升级，离开当前界面？")
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BluetoothProxy.getInstance().disConnect();
                            ToastUtil.showInfoToast(DeviceUpdateActivity410.this, "升级被中断，请重启设备", ToastUtil.Position.BTM);
                            setResult(1111);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
    }

    /**
     * Handles the status byte of the update-request reply: 0 means the device is clearing data, 1
     * means ready to receive, 2 means finished, 0x81 and above mean an error, and anything else
     * means the device refused.
     */
    private void doUpdate(byte[] resp) {
        if (resp[0] == 0) {//清除数据
            mProgressWheel.setText("清除数据");
            mProgressWheel.setProgress(0);
            mProgressWheel.spin();
            // 15-second countdown while the device clears data. The timer keeps ticking after zero
            // with the text frozen, until executeUpdate or status 2 cancels it.
            rebootTime = 15;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, so the text change and the decrement of
                    // rebootTime are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rebootTime >= 0) {
                                mProgressWheel.setText("清除数据" + "(" + rebootTime-- + "秒)");
                            }
                        }
                    });
                }
            }, 0, 1000);
        } else if (resp[0] == 1) {//开始发送数据
            // executeUpdate reads the file and sleeps between packets, so it runs on a worker
            // thread.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    executeUpdate();
                    return null;
                }
            };
            task.execute();
        } else if (resp[0] == 2) {//升级完成
            if (mTimer != null) {
                mTimer.cancel();
            }
            mProgressWheel.setText("请求重启设备");
            BTProtocol.requestRestart(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
        } else if ((resp[0] & 0xFF) >= 129) {//有错误
            // Set before anything else so that a send loop still running stops at its next packet.
            exception = true;
            mProgressWheel.setText("请求重启设备");
            BTProtocol.requestRestart(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
            String errorTip = "未知错误";
            switch (resp[0] & 0xFF) {
                case 0x81:
                    errorTip = "文件错误";
                    break;
                case 0x82:
                    errorTip = "传输包头错误";
                    break;
                case 0x83:
                    errorTip = "CRC错误";
                    break;
                case 0x84:
                    errorTip = "写FLASH错误";
                    break;
                case 0x85:
                    errorTip = "写标识位错误";
                    break;
                case 0x86:
                    errorTip = "写入文件大小异常";
                    break;
                default:
                    errorTip = "未知错误";
                    break;
            }
            // Both buttons only dismiss; the restart is already requested and the disconnect
            // happens regardless of the choice.
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.please_note))
                    .setMessage(errorTip + "升级失败，即将重启设备")
                    .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Disconnects 500 ms after the restart request was written, on the UI thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothProxy.getInstance().disConnect();
                }
            }, 500);
        } else {//设备当前不允许升级
            // Statuses 3 to 128.
            ToastUtil.showWarnToast(DeviceUpdateActivity410.this, "设备不允许进入升级模式", ToastUtil.Position.BTM);
        }
    }

    /**
     * Runs on a worker thread; every UI change goes through runOnUiThread.
     */
    private void executeUpdate() {
        new FileUtils();
        // File.length() returns 0 for a missing file too, so a missing image and an empty one both
        // end in the "no update file" reset.
        long fileLength = updateFile.length();
        if (fileLength == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showErrorToast(DeviceUpdateActivity410.this, "没有找到升级文件", ToastUtil.Position.BTM);
                    mProgressWheel.stopSpinning();
                    mProgressWheel.setText("车精灵中控");
                    mButton.setText("检查更新");
                    mButton.setEnabled(true);
                }
            });
        } else {
            // Stops the clear-data countdown started by status 0.
            if (mTimer != null)
                mTimer.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressWheel.stopSpinning();
                    mProgressWheel.setText("已完成0%");
                    mProgressWheel.setProgress(0);
                }
            });
            exception = false;
            // Announces the total length to the device, then waits 100 ms before the first packet.
            BTProtocol.startUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), (int) fileLength);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                FileInputStream fis = new FileInputStream(updateFile);
                byte[] b = new byte[DEVIDER_SIZE];
                int i = 0;
                int index = 0;
                while ((i = fis.read(b)) != -1) {
                    if (exception) {
                        fis.close();
                        return;
                    }
                    // A short read trims the buffer so only the bytes read are sent; a 2,001-byte
                    // file is read as 800, 800 and 401.
                    if (i < DEVIDER_SIZE) {
                        b = Arrays.copyOfRange(b, 0, i);
                    }
                    // odd-sized chunks are padded with a trailing zero byte
                    if ((i % 2) != 0) {
                        // data1 only supplies the length: data holds the i bytes read plus one
                        // zero, so 401 bytes become 402, while midUpdate1 is still given the
                        // original count i.
                        byte[] data1 = new byte[i];
                        byte[] data = new byte[data1.length + 1];
                        for (int k = 0; k < data.length; k++) {
                            if (k == data1.length) {
                                data[k] = 0;
                                continue;
                            }
                            data[k] = b[k];
                        }
                        // A false result from a send stops the transfer with no endUpdate and no
                        // UI reset.
                        if (BTProtocol.midUpdate1(BluetoothProxy.getInstance().getBluetoothSPP(), data, i))
                            index++;
                        else {
                            fis.close();
                            return;
                        }
                    } else if (BTProtocol.midUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), b))
                        index++;
                    else {
                        fis.close();
                        return;
                    }
                    // Copied into a final local so the posted Runnable sees this packet's count.
                    final int tempindex = index;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Packet count rounded up: 2,001 bytes gives 2 + 1 = 3, so after
                            // packet 1 the text shows 33% and the wheel 120 of 360 degrees.
                            float total = fileLength / DEVIDER_SIZE + (fileLength % DEVIDER_SIZE != 0 ? 1 : 0);
                            mProgressWheel.setText("已完成" + (int) (tempindex * 100 / total) + "%");
                            mProgressWheel.setProgress((int) (360 * tempindex / total));
                        }
                    });
                    try {
                        // Paces packets at SEND_INTERVAL; an interrupt only skips the remaining
                        // pause.
                        Thread.sleep(SEND_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // endUpdate is sent only after the loop ends normally, not after a read error or an
            // early return.
            BTProtocol.endUpdate(BluetoothProxy.getInstance().getBluetoothSPP());

            // Puts the wheel back into spinning mode for the reboot wait.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressWheel.setText("等待重启");
                    mProgressWheel.setProgress(0);
                    mProgressWheel.spin();
                }
            });
            // After the data has been sent, a 60-second countdown runs while the device reboots;
            // it stops at zero.
            rebootTime = 60;
            // mTimer was already cancelled above, so a fresh timer is needed for the reboot
            // countdown.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rebootTime >= 0) {
                                mProgressWheel.setText("等待重启" + "(" + rebootTime-- + "秒)");
                            } else {
                                // Inside the Runnable this resolves to the enclosing TimerTask's
                                // cancel, which stops further ticks; the text reached 0 on the
                                // previous tick, so 61 values are shown.
                                cancel();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Calls getBluetoothSPP without using its result, then reconnects.
     */
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    protected void connect() {
        // Passes this activity as both context and delegate; onDestroy removes the delegate again.
        BluetoothProxy.getInstance().autoConnect(DeviceUpdateActivity410.this, DeviceUpdateActivity410.this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected String createUploadData() {
        return null;
    }

    /**
     * Asks for the firmware and hardware versions; the answer arrives in parseMCU as command 0x82
     * 0x30.
     */
    protected void authOK() {
        BTProtocol.requestVersionRK410(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects every time the screen returns to the foreground, then takes a new wake lock.
        onRefresh();
        pManager = ((PowerManager) getSystemService(POWER_SERVICE));
        mWakeLock = this.pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE,
                "MyTag");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null)
            mWakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothProxy.getInstance().removeDelegate(DeviceUpdateActivity410.this);
        // Stops any countdown so no ticks reach the destroyed views.
        if (mTimer != null)
            mTimer.cancel();
    }

    @SuppressWarnings("deprecation")
    protected void initView() {
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        setContentView(R.layout.activity_update_1_410);
        parasConfigLayout = (LinearLayout) findViewById(R.id.parasConfigLayout);
        parasDevider = findViewById(R.id.devider2);
        version = (TextView) findViewById(R.id.version);
        mProgressWheel = (MyProgressWheel) findViewById(R.id.pw_spinner);
        mButton = (Button) findViewById(R.id.btn_check);
        localUpdateBtn = (Button) findViewById(R.id.local_update);
        newVer = findViewById(R.id.new_ver);
        newVerDevider = findViewById(R.id.devider);
        newVerText = (TextView) findViewById(R.id.new_version);
        newVer.setVisibility(View.GONE);
        newVerDevider.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        localUpdateBtn.setVisibility(View.VISIBLE);
        isActParasConfig();
    }

    /**
     * Only ever shows the parameter-config row; nothing here hides it again.
     */
    public void isActParasConfig() {
        boolean isAct = PreferenceUtils.getPrefBoolean(DeviceUpdateActivity410.this, IS_ACT_PARAS_CONFIG, false);
        if (isAct) {
            parasConfigLayout.setVisibility(View.VISIBLE);
            parasDevider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The upgrading text set here is what onSupportNavigateUp and note check. The device's reply
     * reaches doUpdate, and updateFile must already point at the image.
     */
    public void start(View view) {
        mButton.setText("升级中");
        mButton.setEnabled(false);
        localUpdateBtn.setClickable(false);
        mProgressWheel.setText("请求升级");
        BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    /**
     * Same request as start, but for a picked local file; hiding mButton keeps the server flow out
     * of the way.
     */
    public void localStart(View view) {
        mButton.setVisibility(View.GONE);
        localUpdateBtn.setText("升级中");
        localUpdateBtn.setEnabled(false);
        mButton.setClickable(false);
        mProgressWheel.setText("请求升级");
        BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
    }

    /**
     * Release notes open only while neither button shows the upgrading text; mVersion is passed as
     * is and can still be null if no version was found.
     */
    public void note(View view) {
        if ((mButton.getText().equals("检查更新") || mButton.getText().equals("开始升级"))
                && !localUpdateBtn.getText().equals("升级中")) {
            Intent intent = new Intent(this, ReleaseNoteActivity.class);
            intent.putExtra("Version", mVersion);
            startActivity(intent);
        } else {
            ToastUtil.showInfoToast(this, "升级中，不能查看更新日志", ToastUtil.Position.BTM);
        }
    }

    public void parasConfig(View view) {
        Intent i = new Intent(this, RK410ParamsConfigActivity.class);
        i.putExtra("CarWizardMessageObj", mDevice);
        // Request code 1000 is not handled in onActivityResult, which reacts only to the file
        // picker.
        startActivityForResult(i, 1000);
    }

    /**
     * Time of the first tap in the current burst and the number of taps counted since then.
     */
    long firstTime = 0;
    int clickCount = 0;

    // 连续点击事件
    public void onCurVersion(View view) {
        // The 2-second window is measured from the first tap of a burst, not from the previous
        // tap; taps at 0, 300, 600, 900, 1200 and 1500 ms enable the parameter config, and a
        // seventh tap does nothing extra.
        long currentTime = System.currentTimeMillis();
        if (currentTime - firstTime > 2000) {
            firstTime = currentTime;
            clickCount = 1;
        } else {
            clickCount++;
            if (clickCount == 6) {
                ToastUtil.showInfoToast(DeviceUpdateActivity410.this, "已经开启参数配置",
                        ToastUtil.Position.TOP);
                PreferenceUtils.setPrefBoolean(DeviceUpdateActivity410.this,
                        IS_ACT_PARAS_CONFIG, true);
                isActParasConfig();
            }
        }
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        // Event type 4 with action ID 14 re-runs checkVersion with the current button state.
        if (event.getType() == 4 && event.getActionID() == 14) {
            checkVersion(mButton);
        }
    }

    public void localUpdate(View view) {
        // Opens the picker for a single item, filtered to "bin" files; the choice comes back in
        // onActivityResult.
        Intent intent = new Intent(getApplicationContext(), ExFilePickerActivity.class);
        intent.putExtra("OnlyOneItem", true);
        intent.putExtra("FilterListed", new String[]{"bin"});
        startActivityForResult(intent, EX_FILE_PICKER_RESULT);
    }

    /**
     * Two modes chosen by mButton's text: "start upgrade" gets the image and begins, and "check
     * update" asks the server. Any other text does nothing.
     */
    public void checkVersion(View view) {
        if (mButton.getText().equals("开始升级")) {
            localUpdateBtn.setVisibility(View.GONE);
            FileUtils mFileUtils = new FileUtils();
            try {
                // A cached image whose MD5 matches the server's value is reused and no download is
                // made.
                if (mFileUtils.isFileExist("cjl_update.bin")) {
                    updateFile = new File(mFileUtils.getSDPATH() + "cjl_update.bin");
                    String fileMd5 = FileUtils.getFileMD5(updateFile);
                    if (fileMd5 != null && fileMd5.equalsIgnoreCase(mVersion.getMd5())) {
                        start(null);
                        return;
                    }
                } else {
                    // Otherwise an empty file is created as the download target; an existing file
                    // with a wrong MD5 is downloaded over.
                    updateFile = mFileUtils.creatSDFile("cjl_update.bin");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorToast(this, "创建升级文件失败", ToastUtil.Position.TOP);
                return;
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(mVersion.getUpgradeAddress(), new FileAsyncHttpResponseHandler(updateFile) {
                @Override
                public void onStart() {
                    super.onStart();
                    mButton.setText("下载升级文件");
                    mButton.setEnabled(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    mProgressWheel.setProgress(0);
                    mProgressWheel.setText("发现新版本");
                    mButton.setText("开始升级");
                    mButton.setEnabled(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    // The downloaded file must match the server's MD5; on a mismatch the UI
                    // returns to "start upgrade" so the user can retry.
                    String fileMd5 = FileUtils.getFileMD5(updateFile);
                    if (fileMd5 != null && fileMd5.equalsIgnoreCase(mVersion.getMd5())) {
                        start(null);
                    } else {
                        mProgressWheel.setProgress(0);
                        mProgressWheel.setText("发现新版本");
                        mButton.setText("开始升级");
                        mButton.setEnabled(true);
                        ToastUtil.showInfoToast(DeviceUpdateActivity410.this, "不是合法文件", ToastUtil.Position.TOP);
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Maps bytes to 360 degrees: 50,000 of 200,000 bytes gives 90 degrees and 25%.
                    mProgressWheel.setProgress((int) (360 * bytesWritten / totalSize));
                    mProgressWheel.setText("已下载" + (100 * bytesWritten / totalSize) + "%");
                    mButton.setEnabled(false);
                }
            });

        } else if (mButton.getText().equals("检查更新")) {
            // Both versions come from the device's reply, so the server check waits until parseMCU
            // has filled them.
            if (TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(hVersion)) {
                ToastUtil.showInfoToast(DeviceUpdateActivity410.this, "正在获取当前版本，请稍后...", ToastUtil.Position.TOP);
            } else {
                // The server call is signed with the user key stored in the local user table.
                CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                BTCGAppClient.getVersion(DeviceUpdateActivity410.this, carWizardUser.getmUserKey(), mDevice.getSpiritSn(), sVersion, hVersion, new HttpResponseHandler<VersionResponse>() {
                    @Override
                    public void onStart() {
                        mProgressWheel.spin();
                        mProgressWheel.setText("检查更新...");
                        mButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                                          VersionResponse errorResponse) {
                        mProgressWheel.stopSpinning();
                        mProgressWheel.setText("车精灵中控");
                        mButton.setEnabled(true);
                        ToastUtil.showErrorToast(DeviceUpdateActivity410.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        setCurVersion(null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                                          VersionResponse versionResponse) {
                        mProgressWheel.stopSpinning();
                        mButton.setEnabled(true);
                        // State 0 with data means a newer build exists; a non-empty display
                        // version replaces the upgrade version in the row. State 0 without data
                        // means the device is current, and the button is disabled.
                        if (versionResponse.getState() == 0) {
                            if (versionResponse.getData() != null) {
                                mVersion = versionResponse.getData();
                                mProgressWheel.setText("发现新版本");
                                mButton.setText("开始升级");
                                newVer.setVisibility(View.VISIBLE);
                                newVerDevider.setVisibility(View.VISIBLE);
                                newVerText.setText(mVersion.getUpgradeVersion());
                                String displayVersion = mVersion.getDisplayVersion();
                                if (!TextUtils.isEmpty(displayVersion)) {
                                    newVerText.setText(displayVersion);
                                }
                                Version curVersion = versionResponse.getCurrent();
                                setCurVersion(curVersion);
                            } else {
                                mButton.setEnabled(false);
                                mProgressWheel.setText("车精灵中控");
                                mButton.setText("最新版本");
                                newVer.setVisibility(View.GONE);
                                newVerDevider.setVisibility(View.GONE);
                                Version curVersion = versionResponse.getCurrent();
                                setCurVersion(curVersion);
                            }
                        } else if (versionResponse.getState() == RespState.SESSION_TIME_OUT) {
                            // A session timeout is passed on as MyEvent(14, 3) instead of updating
                            // the UI.
                            EventBus.getDefault().post(new MyEvent(14, 3));
                        } else {
                            Version curVersion = versionResponse.getCurrent();
                            setCurVersion(curVersion);
                            mProgressWheel.setText("车精灵中控");
                            ToastUtil.showErrorToast(DeviceUpdateActivity410.this, TextUtils.isEmpty(versionResponse.getMessage()) ? "检查失败" : versionResponse.getMessage(),
                                    ToastUtil.Position.TOP);
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses the label in order: the server's display version, then "W" plus the device's version
     * such as "W0102.03", then the failure text.
     */
    private void setCurVersion(Version curVersion) {
        if (curVersion != null && !TextUtils.isEmpty(curVersion.getDisplayVersion())) {
            version.setText(curVersion.getDisplayVersion());
        } else if (!TextUtils.isEmpty(sVersion)) {
            version.setText("W" + sVersion);
        } else {
            version.setText("获取失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the file picker's result is handled; a null intent, as on cancel, is ignored.
        if (requestCode == EX_FILE_PICKER_RESULT && data != null) {
            ExFilePickerParcelObject object = data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
            if (object.count > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < object.count; i++) {
                    // Names are joined with ", ", so the path is usable only when a single item
                    // comes back, as the picker was asked for; path and name are concatenated
                    // directly.
                    buffer.append(object.names.get(i));
                    if (i < object.count - 1) {
                        buffer.append(", ");
                    }
                }
                updateFile = new File(object.path + buffer.toString());
                // Sending begins only after the user confirms the shown path and file name.
                new AlertDialogWrapper.Builder(this)
                        .setTitle(getString(R.string.please_note))
                        .setMessage(getString(R.string.gujian_shengji_tips, object.path, buffer.toString()))
                        .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                localStart(null);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

}
