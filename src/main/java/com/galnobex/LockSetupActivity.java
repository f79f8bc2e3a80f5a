/*
 * Walks the user through drawing a lock pattern twice, then sends the encoded pattern to the
 * server along a path chosen by the "FT" intent extra. Callbacks from LockPatternView move the
 * step field from STEP_1 to STEP_4, and updateView sets the buttons and the pattern input for the
 * current step. In STEP_4 the right button encodes choosePattern into lockVaule and picks a
 * request by flow type. "RA" and "BMN" register and then chain into a plain or third-party login
 * handler, "FA" sets the password, and "CGP" and "AGP" call changeGustPWD. Requests open a
 * progress dialog through dialog() and close it through cancelDialog(), and a successful login
 * replaces the locally stored user before MainActivity opens.
 */
package com.galnobex;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.UserLoginActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.GeneralAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.AccountBean;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.ThirdPlatformInfo;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pattern view and buttons; both buttons go through the single onClick switch
 * on the view ID.
 */
public class LockSetupActivity extends AppCompatActivity implements LockPatternView.OnPatternListener, View.OnClickListener
{
    private static final String TAG = LockSetupActivity.class.getSimpleName();
    /**
     * First accepted pattern, copied when it is first detected. Null means no pattern has been
     * accepted yet, which is how onPatternDetected tells a first drawing from a confirming one.
     */
    private List<LockPatternView.Cell> choosePattern;
    private LockPatternView lockPatternView;
    /**
     * rightButtonUnabled is a separate placeholder shown while the real right button is hidden;
     * updateView switches the two in opposite directions.
     */
    private Button leftButton, rightButtonUnabled, rightButton;
    /**
     * Current wizard step, one of the STEP_ constants. updateView reads it for display, and only
     * onPatternDetected and onClick change it.
     */
    private int step;
    /**
     * True only after the second drawing matched choosePattern; STEP_4 reads it to decide whether
     * to offer the confirm button.
     */
    private boolean confirm = false;
    private static final int STEP_1 = 1; // draw
    private static final int STEP_2 = 2; // continue
    private static final int STEP_3 = 3; // draw
    private static final int STEP_4 = 4; // confirm
    public static final int REQUEST_CODE = 111;
    /**
     * Result code set when the user navigates up from a screen opened with IS_REGISTER, so the
     * caller can tell that exit apart from RESULT_OK.
     */
    public static final int RESULT_BACK = 11;
    private TextView inputTips;
    private StepView stepView;
    /**
     * Value of the "FT" extra. It may be null, in which case the StepView stays hidden and the
     * STEP_4 confirm sends nothing.
     */
    private String flowType;
    /**
     * Encoded pattern built in onClick at STEP_4; every request here sends this value, so it must
     * be set before any of them runs.
     */
    private String lockVaule;
    private AccountBean accountBean;
    private ThirdPlatformInfo thirdPlatformInfo;
    /**
     * Most recently shown progress dialog; cancelDialog only reaches this one.
     */
    private MaterialDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_lock_setup);

        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);

        leftButton = (Button) findViewById(R.id.left_btn);
        rightButtonUnabled = (Button) findViewById(R.id.right_btn_enabled);
        rightButton = (Button) findViewById(R.id.right_btn);

        inputTips = (TextView) findViewById(R.id.inputTips);
        stepView = (StepView) findViewById(R.id.stepView);

        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly. The AccountBean supplies the phone number, password and getVeriCode value that
        // the register and set-password requests send.
        accountBean = (AccountBean) getIntent().getExtras().getSerializable("ACCBEAN");

        flowType = getIntent().getStringExtra("FT");
        // The step indicator is hidden by default and shown only for the flow types below: three
        // of three steps for "FA", "RA" and "BMN", and two of two for "CGP". "AGP", null or any
        // other value leaves it hidden and keeps the default title.
        stepView.setVisibility(View.GONE);
        setTitle("手势密码设置");
        if(flowType != null) {
            if (flowType.equals("FA") || flowType.equals("RA") || flowType.equals("BMN")) {
                if(flowType.equals("FA")) {
                    setTitle(getString(R.string.activity_find_psw));
                } else if(flowType.equals("RA")||flowType.equals("BMN")) {
                    setTitle(getString(R.string.register_bt));
                }
                stepView.setVisibility(View.VISIBLE);
                stepView.setStepCounts(3);
                stepView.showStep(3);
            } else if(flowType.equals("CGP")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setStepCounts(2);
                stepView.showStep(2);
            }
        }
        // Starting at STEP_1 makes updateView reset choosePattern and confirm and enable input, so
        // the screen always begins with an empty pattern.
        step = STEP_1;
        updateView();

        // Registered last and released in onDestroy, so onEvent can only fire between those two
        // calls.
        EventBus.getDefault().register(this);
    }
    /**
     * Reacts only to events whose type is 4 and action ID is 20 by rerunning the change request
     * with the current lockVaule. "CGP" sends the stored gesture lock as the old value and "AGP"
     * sends an empty old value; other flow types ignore the event.
     */
    public void onEvent(MyEvent event){
        if(event.getType() == 4){
            if(event.getActionID() == 20){
                if (flowType.equals("CGP")) {
                    String gesturePwd =  PreferenceUtils.getGestureLock(this);
                    changeGustPWD(gesturePwd, lockVaule);
                }else if(flowType.equals("AGP")) {
                    changeGustPWD("", lockVaule);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation from a screen opened with IS_REGISTER true sets RESULT_BACK before
        // finishing; without that flag no result is set here.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.getBoolean("IS_REGISTER")) { //进入注册的时候
                setResult(RESULT_BACK);
            }
        }
        finish();
        return true;
    }

    /**
     * Maps step to button labels, visibility and pattern input. STEP_1 and STEP_3 enable drawing
     * with the right button hidden, STEP_2 freezes the pattern and offers continue or try again,
     * and STEP_4 shows confirm only when confirm is true.
     */
    private void updateView()
    {
        switch (step)
        {
            case STEP_1:
                leftButton.setText(R.string.cancel);
                rightButton.setText("");
                rightButton.setEnabled(false);
                rightButton.setVisibility(View.GONE);
                rightButtonUnabled.setVisibility(View.VISIBLE);

                // Clearing choosePattern here makes the next detected pattern count as a first
                // drawing again after try again.
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                leftButton.setText(R.string.try_again);
                rightButtonUnabled.setVisibility(View.GONE);
                rightButton.setText(R.string.goon);
                rightButton.setEnabled(true);
                rightButton.setVisibility(View.VISIBLE);
                // Input is disabled so the shown pattern cannot be redrawn before the user picks
                // continue or try again.
                lockPatternView.disableInput();
                break;
            case STEP_3:
                inputTips.setText("请再次输入手势密码");
                leftButton.setText(R.string.cancel);
                rightButton.setVisibility(View.GONE);
                rightButtonUnabled.setVisibility(View.VISIBLE);
                rightButton.setText("");
                rightButton.setEnabled(false);
                // Clears the board but keeps choosePattern, so the next detection is compared
                // against it instead of replacing it.
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_4:
                leftButton.setText(R.string.cancel);
                if (confirm)
                {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButtonUnabled.setVisibility(View.GONE);
                    rightButton.setText(R.string.confirm);
                    rightButton.setEnabled(true);
                    lockPatternView.disableInput();
                }
                else
                {
                    rightButton.setText("");
                    // On a mismatch the screen stays in STEP_4 with input enabled, so a new
                    // drawing is compared against choosePattern again. rightButton is not made
                    // visible here, so it stays hidden as STEP_3 left it until a match arrives.
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.enableInput();
                    rightButton.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The right button moves STEP_2 to STEP_3 and submits in STEP_4; in STEP_1 and STEP_3 it
        // is hidden and a tap does nothing.
        switch (v.getId())
        {
            case R.id.right_btn:
                if (step == STEP_2)
                {
                    step = STEP_3;
                    updateView();
                } else if(step == STEP_4)
                {
                    // The pattern string's bytes, in the platform default charset, go through
                    // CHexConver.byte2HexStr with their full length. The result is the value sent
                    // to the server and saved locally.
                    String lockStr = LockPatternView.patternToString(choosePattern);
                    String ciphertext = CHexConver.byte2HexStr(lockStr.getBytes(), lockStr.getBytes().length);
                    lockVaule = ciphertext;
                    // Only "RA", "FA", "BMN", "CGP" and "AGP" start a request; a null or other
                    // flow type makes confirm do nothing.
                    if(flowType != null) {
                        if(flowType.equals("RA") ) {
                            registAccount(false);
                        } else if(flowType.equals("FA")) {
                            // Sends phone, password, encoded pattern and verification code. The
                            // progress dialog opens in onStart and is closed before any outcome is
                            // shown.
                            CGAppClient.setPassword(this, accountBean.getPhoneNum(), accountBean.getPassword(), lockVaule, accountBean.getVeriCode(), new HttpResponseHandler<ResponseJsonObj>() {
                                @Override
                                public void onStart() {
                                    dialog(getString(R.string.setting));
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj errorResponse) {
                                    cancelDialog();
                                    ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
                                    cancelDialog();
                                    if (response != null) {
                                        // State 0 counts as success: the pattern is saved locally
                                        // with type 0 and the user is sent to the login screen.
                                        // Any other state shows the server message, or the generic
                                        // network error when the message is null.
                                        if (response.getState() == 0) {
                                            PreferenceUtils.saveLockPSW(LockSetupActivity.this, 0, lockVaule);
                                            startToLogin();
                                            ToastUtil.showSuccessToast(LockSetupActivity.this, getString(R.string.set_success), ToastUtil.Position.TOP);
                                        } else {
                                            if (response.getMessage() != null) {
                                                ToastUtil.showInfoToast(LockSetupActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                                            } else {
                                                ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                    }
                                }
                            });
                        } else if(flowType.equals("BMN")) {
                            // The third-party account data comes from the "ThirdPlatformInfo"
                            // parcelable extra. It is kept in a field because thirdLoginCallback
                            // reads it after registration.
                            thirdPlatformInfo = getIntent().getParcelableExtra("ThirdPlatformInfo");
                            Log.d("dbg", "------bindMobileNum:"+thirdPlatformInfo.toString());
                            registAccount(true);
                        } else if(flowType.equals("CGP")) {
                            // The old pattern sent to the server is the one stored in preferences;
                            // the "AGP" branch below sends an empty string instead.
                            String gesturePwd =  PreferenceUtils.getGestureLock(this);
                            changeGustPWD(gesturePwd, lockVaule);
                        } else if(flowType.equals("AGP")) {
                            changeGustPWD("", lockVaule);
                        }
                    }
                }
                break;
            case R.id.left_btn:
                // The left button closes the screen in every step except STEP_2. There it acts as
                // try again and returns to STEP_1, which discards choosePattern.
                if (step == STEP_1 || step == STEP_3 || step == STEP_4)
                {
                    finish();
                }
                else if (step == STEP_2)
                {
                    step = STEP_1;
                    updateView();
                }
                break;
        }
    }

    /**
     * Opens the login screen, broadcasts an Intent with action "finish" to any receiver registered
     * for it, then closes this screen.
     */
    public void startToLogin() {
        Intent intent;
        intent = new Intent(this, UserLoginActivity.class);
        startActivity(intent);
        intent = new Intent("finish");
        sendBroadcast(intent);
        finish();
    }
    /**
     * isLoginBind picks the follow-up after a successful registration. True logs in through
     * thirdPartLogin with thirdPlatformInfo, and false logs in through newLogin with the entered
     * phone and password.
     */
    private void registAccount(final boolean isLoginBind) {
        CGAppClient.register(this, accountBean.getPhoneNum(), accountBean.getPassword(), lockVaule, accountBean.getVeriCode(), new HttpResponseHandler<ResponseJsonObj>() {
            @Override
            public void onStart() {
                dialog(getString(R.string.registering));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj errorResponse) {
                cancelDialog();
                ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
                // On state 0 the progress dialog is not cancelled here; the chained login callback
                // cancels it, so one spinner covers both requests. Every other branch cancels it
                // here.
                if (response != null) {
                    if (response.getState() == 0) {
                        if(isLoginBind) {
                            // thirdPlatformInfo must already be set, which the "BMN" branch of
                            // onClick does before calling registAccount(true).
                            CGAppClient.thirdPartLogin(LockSetupActivity.this, thirdPlatformInfo.getUid(), thirdPlatformInfo.getPlatform(), thirdPlatformInfo.getAccessToken(), accountBean.getPhoneNum(), accountBean.getPassword(), thirdLoginCallback);
                        } else {
                            CGAppClient.newLogin(LockSetupActivity.this, accountBean.getPhoneNum(), accountBean.getPassword(), loginCallback);
                        }
                    } else {
                        cancelDialog();
                        if (response.getMessage() != null) {
                            ToastUtil.showErrorToast(LockSetupActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                } else {
                    cancelDialog();
                    ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }
    /**
     * Empties the message, device and user info tables of the "CGApp-db" database through a new
     * greenDAO session. Exceptions are printed and swallowed, so a failed cleanup does not stop
     * the login flow that called it, and the database is closed in every case.
     */
    private void cleanDB() {
        DaoMaster.DevOpenHelper helpers = new DaoMaster.DevOpenHelper(this, "CGApp-db", null);
        SQLiteDatabase db = helpers.getWritableDatabase();
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession session = daoMaster.newSession();

            CGDeviceDao cgDeviceDao = session.getCgDeviceDao();
            UserInfoDao userInfoDao = session.getUserInfoDao();
            MessageDao messageDao = session.getMessageDao();
            messageDao.deleteAll();
            cgDeviceDao.deleteAll();
            userInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
    /**
     * Follow-up to a successful plain registration. A failure or a non-zero state still sends the
     * user to the login screen, because the registration before it already returned state 0.
     */
    HttpResponseHandler<ResponseJsonObj> loginCallback = new HttpResponseHandler<ResponseJsonObj>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj errorResponse) {
            cancelDialog();
            startToLogin();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
            cancelDialog();
            if(response != null) {
                if (response.getState() == 0) {
                    // Local tables are emptied and the previous stored user deleted before a new
                    // one is built from the response user ID and key plus the entered phone and
                    // password, then inserted.
                    cleanDB();
                    BaseActivity.ALLOW_ENTER = true;
                    CarWizardDBHelper.getInstance().delectCarWizardUser();
                    CarWizardUser mCarWizardUser = new CarWizardUser();
                    mCarWizardUser.setUserId(response.getData().getUserId());
                    mCarWizardUser.setmUserKey(response.getData().getUserKey());
                    mCarWizardUser.setmUserName(accountBean.getPhoneNum());
                    mCarWizardUser.setmPassword(accountBean.getPassword());
                    CarWizardDBHelper.getInstance().insertCarWizardUser(mCarWizardUser);
                    // Lock data from the server is saved only when lockpass is non-empty. locktype
                    // goes through Integer.parseInt, so a non-numeric value throws
                    // NumberFormatException here.
                    if(!TextUtils.isEmpty(response.getData().getLockpass())) {
                        PreferenceUtils.saveLockPSW(LockSetupActivity.this, Integer.parseInt(response.getData().getLocktype()), response.getData().getLockpass());
                    }
                    // Push binding uses the new user key and runs only when PushUtils reports an
                    // existing binding.
                    if (PushUtils.hasBind(LockSetupActivity.this)) {
                        CGAppClientPush mCGAppClientPush = new CGAppClientPush();
                        mCGAppClientPush.bindDevice(mCarWizardUser.getmUserKey(), PushUtils.getDeviceID(LockSetupActivity.this));
                    }
                    // The dialog cannot be cancelled, so OK is the only way on: it opens
                    // MainActivity, sends the "finish" broadcast and closes this screen.
                    new AlertDialogWrapper.Builder(LockSetupActivity.this)
                            .setTitle(R.string.please_note)
                            .setMessage(R.string.register_success_tips)
                            .setCancelable(false)
                            .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(LockSetupActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    intent = new Intent("finish");
                                    sendBroadcast(intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    startToLogin();
                    if (response.getMessage() != null) {
                        ToastUtil.showInfoToast(LockSetupActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showInfoToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                startToLogin();
                ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };
    /**
     * Follow-up to registAccount(true). Unlike loginCallback, a failure or non-zero state only
     * shows an error and leaves the user on this screen.
     */
    HttpResponseHandler<ResponseJsonObj> thirdLoginCallback = new HttpResponseHandler<ResponseJsonObj>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseJsonObj errorResponse) {
            cancelDialog();
            ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseJsonObj response) {
            cancelDialog();
            if (response != null) {
                // getData is checked for null here, so the later getData calls in this branch
                // cannot see null.
                if (response.getState() == 0 && response.getData() != null) {
                    // User info sync runs only when both the user key and user ID are non-empty;
                    // the rest of the branch runs either way.
                    if(response.getData() != null && !TextUtils.isEmpty(response.getData().getUserKey()) && !TextUtils.isEmpty(response.getData().getUserId())) {
                        String sessionId = response.getData().getUserKey();
                        String userId = response.getData().getUserId();
                        GeneralAppClient.syncUserInfo(LockSetupActivity.this, sessionId, userId, thirdPlatformInfo);
                    }
                    cleanDB();
                    BaseActivity.ALLOW_ENTER = true;
                    CarWizardDBHelper.getInstance().delectCarWizardUser();
                    CarWizardUser mCarWizardUser = new CarWizardUser();
                    mCarWizardUser.setUserId(response.getData().getUserId());
                    mCarWizardUser.setmUserKey(response.getData().getUserKey());
                    // The stored user gets only ID and key here, with no phone or password; the
                    // third-party UID, access token and platform go to preferences instead.
                    CarWizardDBHelper.getInstance().insertCarWizardUser(mCarWizardUser);

                    PreferenceUtils.setPrefString(LockSetupActivity.this, "UID", thirdPlatformInfo.getUid());
                    PreferenceUtils.setPrefString(LockSetupActivity.this, "ACCESS_TOKEN", thirdPlatformInfo.getAccessToken());
                    PreferenceUtils.setPrefString(LockSetupActivity.this, "THIRD_PLATFORM", thirdPlatformInfo.getPlatform());
                    if (PushUtils.hasBind(LockSetupActivity.this)) {
                        CGAppClientPush mCGAppClientPush = new CGAppClientPush();
                        mCGAppClientPush.bindDevice(mCarWizardUser.getmUserKey(), PushUtils.getDeviceID(LockSetupActivity.this));
                    }

                    if(!TextUtils.isEmpty(response.getData().getLockpass())) {
                        PreferenceUtils.saveLockPSW(LockSetupActivity.this, Integer.parseInt(response.getData().getLocktype()), response.getData().getLockpass());
                    }
                    // The platform code picks the label placed in the success message: "0" gives
                    // wb_label, "1" gives qq_label and "2" gives wx_label. Any other number leaves
                    // it empty, and a non-numeric code makes parseInt throw NumberFormatException.
                    String platform = "";
                    int third = Integer.parseInt(thirdPlatformInfo.getPlatform());
                    if(third == 0) {
                        platform = getString(R.string.wb_label);
                    } else if(1 == third) {
                        platform = getString(R.string.qq_label);
                    } else if(2 == third) {
                        platform = getString(R.string.wx_label);
                    }
                    new AlertDialogWrapper.Builder(LockSetupActivity.this)
                            .setTitle(R.string.please_note)
                            .setMessage(getString(R.string.register_third_bind_success_tips, platform))
                            .setCancelable(false)
                            .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(LockSetupActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    intent = new Intent("finish");
                                    sendBroadcast(intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    if (response.getMessage() != null) {
                        ToastUtil.showErrorToast(LockSetupActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };

    /**
     * Sends the stored user's key, the old and new patterns and the fixed string "1" to
     * changePassword. The save on success uses the lockVaule field rather than the lockValue
     * parameter; every call in this class passes lockVaule, so the two hold the same value.
     */
    public void changeGustPWD(String oldGesturePwd, final String lockValue) {
        // The stored user is dereferenced directly, so one must exist in CarWizardDBHelper before
        // any change request.
        final CarWizardUser mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        CGAppClient.changePassword(this, mUser.getmUserKey(), oldGesturePwd, lockValue, String.valueOf(1), new HttpResponseHandler<BaseResponse>() {
            @Override
            public void onStart() {
                dialog(getString(R.string.changing));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse errorResponse) {
                cancelDialog();
                ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse response) {
                cancelDialog();
                if(response != null) {
                    // On success the pattern is saved with type 0, RESULT_OK is returned and the
                    // screen closes. A SESSION_TIME_OUT state shows nothing and posts MyEvent(20,
                    // 3) on EventBus instead, and other states show the server message or the
                    // generic error.
                    if (response.getState() == 0) {
                        PreferenceUtils.saveLockPSW(LockSetupActivity.this, 0, lockVaule);
                        ToastUtil.showSuccessToast(LockSetupActivity.this,getString(R.string.changed_success), ToastUtil.Position.TOP);
                        setResult(RESULT_OK);
                        finish();
                    } else if(response.getState() == RespState.SESSION_TIME_OUT) {
                        EventBus.getDefault().post(new MyEvent(20, 3));
                    } else {
                        if(response.getMessage() != null) {
                            ToastUtil.showErrorToast(LockSetupActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                } else {
                    ToastUtil.showErrorToast(LockSetupActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }

    @Override
    public void onPatternStart()
    {
        Logger.d("onPatternStart");
    }

    @Override
    public void onPatternCleared()
    {
        Logger.d("onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
    {
        Logger.d("onPatternCellAdded");
    }

    /**
     * Patterns shorter than four cells are rejected and leave step unchanged; three cells, for
     * example, give the too-short toast and the Wrong display mode. With four or more, a null
     * choosePattern marks a first drawing, which is stored and moves to STEP_2. Otherwise the
     * drawing is compared with choosePattern and the step becomes STEP_4 either way.
     */
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern)
    {
        Logger.d("onPatternDetected");
        if (pattern.size() < 4)
        {
            ToastUtil.showInfoToast(this, getResources().getString(R.string.lockpattern_recording_incorrect_too_short), ToastUtil.Position.BTM);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
        else
        {
            if (choosePattern == null)
            {
                // The copy keeps the stored pattern apart from the list object the view passed in.
                choosePattern = new ArrayList<>(pattern);
                Logger.d("choosePattern size = " + choosePattern.size());
                step = STEP_2;
                updateView();
            }
            else
            {
                Logger.d("choosePattern size = " + choosePattern.size());
                Logger.d("pattern size = " + pattern.size());
                // List.equals compares size and each element in order, so the same cells drawn in
                // another order do not match; the result depends on how Cell defines equals.
                if (choosePattern.equals(pattern))
                {
                    Logger.d("pattern size = " + pattern.size());
                    confirm = true;
                }
                else
                {
                    confirm = false;
                    ToastUtil.showInfoToast(this, "密码不一致，请重新输入", ToastUtil.Position.BTM);
                    // The board is cleared, and updateView for STEP_4 then sets the Wrong display
                    // mode with input enabled for another try.
                    lockPatternView.clearPattern();
                }
                step = STEP_4;
                updateView();
            }
        }
    }
    /**
     * Each call builds and shows a new indeterminate dialog and overwrites mProgressDialog. It is
     * cancelable, so the user can dismiss it with back.
     */
    void dialog(String message) {
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(true)
                .show();
    }
    /**
     * Does nothing when no dialog has been shown yet.
     */
    void cancelDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A RESULT_OK for request code 1000 is passed on as this screen's result and the screen
     * closes; other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
