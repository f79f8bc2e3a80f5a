/*
 * Signs a user in with a phone number and password or through a third-party platform (QQ, WeChat
 * or Sina), stores the session and then opens the main screen. A phone login takes two requests.
 * login() checks the fields and asks the server whether the account exists, and
 * checkAccountListener sends the real login on state 0, whose reply goes to loginListener. That
 * path and thirdPlatformLogin both end in loginSuccess, which replaces the stored user row and
 * then either fetches the bound device list (getUEListListener, then MainActivity) or opens lock
 * setup when the server sends no lock password. When started after a session timeout, the screen
 * replays the stored credentials by itself and reports back through EventBus instead of opening
 * MainActivity.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.FlatButton;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.GeneralAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.ThirdPlatformInfo;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ThirdPartyLandUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class UserLoginActivity extends BaseActivity implements
        ThirdPartyLandUtils.ThirdPartyCallBack {
    private static final String TAG = "UserLoginActivity";
    public static final String KEY_LOCK_FROM_LOGIN = "KEY_LOCK_FROM_LOGIN";
    /**
     * Request code for the lock setup screen opened by loginSuccess; a RESULT_OK for it in
     * onActivityResult opens MainActivity, the same as a finished registration.
     */
    public static final int CODE_LOGIN = 1001;
    /**
     * Request code for registration, used both by the register button and by the dialog shown when
     * the account is not found.
     */
    public static final int CODE_REGISTER = 1000;

    private ThirdPartyLandUtils thirdPartyLandUtils;
    private FlatButton btnSignIn;
    private EditText phoneNumEditTxt;
    private EditText pwdTxt;
    /**
     * Value of the "FT" extra. "BMN" marks the phone-binding flow, which hides the third-party
     * buttons, locks the phone field and sends a passed account check into thirdPlatformLogin with
     * the typed credentials.
     */
    private String flowType;

    /**
     * Called from elsewhere when a session has expired. It shows a timeout toast and opens this
     * screen with the "sessionTimeOut" flag and the event's action id, which loginSuccess later
     * posts back as MyEvent(ActionID, 4). FLAG_ACTIVITY_NEW_TASK is set because context need not
     * be an Activity.
     */
    public static void sessionTimeOut(Context context, MyEvent myEvent) {
        ToastUtil.showInfoToast(context,
                "登录超时，请重新登录", ToastUtil.Position.TOP);

        Intent newIntent = new Intent(context, UserLoginActivity.class);
        newIntent.putExtra("sessionTimeOut", true);
        newIntent.putExtra("ActionID", myEvent.getActionID());
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();// 去掉标题
        actionBar.hide();
        setContentView(R.layout.activity_login_step_one);
        // init must run before the timeout branch below, because that branch writes into the
        // fields that init looks up and may call login(), which reads them.
        init();
        addSpan();
        thirdPartyLandUtils = new ThirdPartyLandUtils(this);
        thirdPartyLandUtils.setThirdPartyCallBack(this);
        // Automatic re-login after a timeout. If no stored user has a user name, the last uid,
        // token and platform saved by a successful thirdPlatformLogin are replayed. Otherwise the
        // stored phone and password are filled in and login() runs as if the button were pressed.
        if (getIntent().getBooleanExtra("sessionTimeOut", false)) {
            CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance()
                    .getCarWizardUserFromTable();
            if (mCarWizardUser == null
                    || TextUtils.isEmpty(mCarWizardUser.getmUserName())) {
                String uid = PreferenceUtils.getPrefString(this, "UID", "");
                String accessToken = PreferenceUtils.getPrefString(this,
                        "ACCESS_TOKEN", "");
                String platform = PreferenceUtils.getPrefString(this,
                        "THIRD_PLATFORM", "");
                ThirdPlatformInfo thirdPlatformInfo = new ThirdPlatformInfo();
                thirdPlatformInfo.setUid(uid);
                thirdPlatformInfo.setAccessToken(accessToken);
                thirdPlatformInfo.setPlatform(platform);
                // Null user name and password make this a plain third-party login, not a binding.
                // Unlike thirdPartyLogin, no progress dialog is opened on this path.
                thirdPlatformLogin(thirdPlatformInfo, null, null);
            } else {
                phoneNumEditTxt.setText(mCarWizardUser.getmUserName());
                pwdTxt.setText(mCarWizardUser.getmPassword());
                login();
            }
        }

        flowType = getIntent().getStringExtra("FT");
        // The phone number comes from the caller, and the field is disabled so that the account
        // check and the later thirdPlatformLogin use exactly that number. The dialog only informs;
        // its single button just dismisses it.
        if (flowType != null && flowType.equals("BMN")) {// 绑定手机号流程，隐藏第三方登录入口
            ((LinearLayout) findViewById(R.id.thirdLayout))
                    .setVisibility(View.INVISIBLE);
            String phoneNum = getIntent().getStringExtra("phoneNum");
            phoneNumEditTxt.setEnabled(false);
            phoneNumEditTxt.setText(phoneNum);
            new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.please_note)
                    .setMessage(
                            R.string.bind_login_mobile_note)
                    .setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Each of these three click handlers starts authorization for one platform. The outcome
     * arrives in thirdPartyLogin, and activity results are passed on to thirdPartyLandUtils in
     * onActivityResult.
     */
    public void qqLogin(View view) {
        thirdPartyLandUtils.login(SHARE_MEDIA.QQ);
    }

    public void wxLogin(View view) {
        thirdPartyLandUtils.login(SHARE_MEDIA.WEIXIN);
    }

    public void sinaLogin(View view) {
        thirdPartyLandUtils.login(SHARE_MEDIA.SINA);
    }

    @Override
    public void thirdPartyLogin(ThirdPlatformInfo thirdPlatformInfo) {
        if (thirdPlatformInfo != null) {
            if (!isFinishing()) {
                showProgressDialog("登录中");
                Log.d("cyy", thirdPlatformInfo.toString());
                thirdPlatformLogin(thirdPlatformInfo, null, null);
            }
        } else {
            ToastUtil.showErrorToast(this,
                    "授权失败", ToastUtil.Position.TOP);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Both the framework home id and the layout's own home id close the screen.
            case android.R.id.home:
            case R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Started for a result, so a RESULT_OK under CODE_REGISTER in onActivityResult goes straight
     * to MainActivity.
     */
    public void register(View view) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterStepOneActivity.class);
        startActivityForResult(intent, CODE_REGISTER);
    }

    /**
     * Opens password recovery with "PJC"="FA" and "KEY_PSW_TYPE"=0; no result is awaited, so the
     * user returns to this screen unchanged.
     */
    public void findPSW(View view) {
        Intent intent = new Intent(this, FindPSWActivity.class);
        intent.putExtra("PJC", "FA");
        intent.putExtra("KEY_PSW_TYPE", 0);
        startActivity(intent);
    }

    /**
     * Looks up the views once and wires the sign-in, quick-register and forgot-password clicks.
     * The fields it sets are read by nearly every later method, so it has to run before them.
     */
    public void init() {
        phoneNumEditTxt = (EditText) findViewById(R.id.phoneNum);
        pwdTxt = (EditText) findViewById(R.id.password);
        btnSignIn = (FlatButton) findViewById(R.id.next_step);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.fastRegister).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        register(view);
                    }
                });
        findViewById(R.id.forgotPwd).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findPSW(view);
                    }
                });
    }

    public void addSpan() {
        SpannableString spanString = new SpannableString(
                getString(R.string.please_input_phone_num));
        ForegroundColorSpan foreGroundSpan = new ForegroundColorSpan(
                Color.parseColor("#A051AC"));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
        spanString.setSpan(foreGroundSpan, 5, 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(styleSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sizeSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void cleanDB() {
        SQLiteDatabase db = null;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "CGApp-db",
                null);
        db = helper.getWritableDatabase();
        try {
            DaoMaster mDaoMaster = new DaoMaster(db);
            DaoSession mDaoSession = mDaoMaster.newSession();
            CGDeviceDao cgDeviceDao = mDaoSession.getCgDeviceDao();
            UserInfoDao userInfoDao = mDaoSession.getUserInfoDao();
            cgDeviceDao.deleteAll();// 删除之前的数据
            userInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 登陆
     */
    HttpResponseHandler<ResponseJsonObj> checkAccountListener = new HttpResponseHandler<ResponseJsonObj>() {

        // The dialog opened here stays up during the follow-up login request and is closed by that
        // request's handler, or by the branches below that stop the flow.
        @Override
        public void onStart() {
            showProgressDialog("登陆中...");
        }

        // A message from the server in the error body is shown in place of the generic network
        // error.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseString,
                              ResponseJsonObj response) {
            cancelProgressDialog();
            if (response != null && response.getMessage() != null) {
                ToastUtil.showInfoToast(UserLoginActivity.this,
                        response.getMessage(), ToastUtil.Position.TOP);
            } else {
                ToastUtil.showErrorToast(UserLoginActivity.this,
                        getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString, ResponseJsonObj response) {
            // State 0 means the account exists, and the real login is sent. State 1 means it does
            // not, and the user is offered registration. Any other state shows the server's
            // message or a network error.
            if (response != null) {
                if (response.getState() == 0) {
                    // The network is checked again because the account check took time. On failure
                    // the dialog is closed here, since no later request would close it.
                    if (AndroidTool.checkNetWork(UserLoginActivity.this)) {
                        // The password is trimmed before sending, and loginListener stores the
                        // same trimmed value, so leading or trailing spaces never become part of
                        // it.
                        String password = pwdTxt.getText().toString().trim();
                        // Binding flow: after the phone account is confirmed, the third-party info
                        // passed by the caller is sent with the phone credentials, and the normal
                        // phone login is skipped.
                        if (flowType != null && flowType.equals("BMN")) {
                            ThirdPlatformInfo thirdPlatformInfo = getIntent()
                                    .getParcelableExtra("ThirdPlatformInfo");
                            thirdPlatformLogin(thirdPlatformInfo,
                                    phoneNumEditTxt.getText().toString(),
                                    password);
                            return;
                        }
                        CGAppClient.newLogin(UserLoginActivity.this,
                                phoneNumEditTxt.getText().toString(), password,
                                loginListener);
                    } else {
                        cancelProgressDialog();
                        ToastUtil.showErrorToast(UserLoginActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                } else if (response.getState() == 1) {
                    cancelProgressDialog();
                    // Declining only closes the dialog. Accepting opens registration with the
                    // typed number under CODE_REGISTER, so a finished registration leads to
                    // MainActivity.
                    new AlertDialogWrapper.Builder(UserLoginActivity.this)
                            .setTitle(getString(R.string.please_note))
                            .setMessage(
                                    "手机号码(+86)"
                                            + phoneNumEditTxt.getText().toString()
                                            .trim() + "不存在，是否需要注册?")
                            .setPositiveButton(R.string.determine,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("phoneNum",
                                                    phoneNumEditTxt.getText()
                                                            .toString());
                                            intent.putExtras(bundle);
                                            intent.setClass(
                                                    UserLoginActivity.this,
                                                    RegisterStepOneActivity.class);
                                            startActivityForResult(intent,
                                                    CODE_REGISTER);
                                        }
                                    })
                            .setNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    cancelProgressDialog();
                    if (response.getMessage() != null) {
                        ToastUtil.showInfoToast(UserLoginActivity.this,
                                response.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showErrorToast(UserLoginActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                cancelProgressDialog();
                ToastUtil.showErrorToast(UserLoginActivity.this,
                        getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };

    /**
     * Checks the input in order: empty phone, phone format through Common.isPhoneNumberValid, then
     * empty password. The first failure shows a toast and stops. Only with a network does it start
     * the account check; the login itself is sent later from checkAccountListener.
     */
    public void login() {
        String phoneNum = phoneNumEditTxt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showInfoToast(this,
                    getString(R.string.please_input_phone_num), ToastUtil.Position.TOP);
            return;
        }

        if (!Common.isPhoneNumberValid(phoneNum)) {
            ToastUtil.showInfoToast(this, getString(R.string.invalid_phone_num), ToastUtil.Position.TOP);
            return;
        }

        String pwd = pwdTxt.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showInfoToast(this,
                    getString(R.string.please_input_password_hint), ToastUtil.Position.TOP);
            return;
        }
        if (AndroidTool.checkNetWork(this)) {
            CGAppClient.checkAccount(this, phoneNum, checkAccountListener);
        } else {
            ToastUtil.showErrorToast(this, getString(R.string.net_error), ToastUtil.Position.TOP);
        }
    }

    /**
     * Sends the third-party uid, platform and token. userName and password are null for a plain
     * third-party login and filled in during the binding flow. thirdPlatformInfo must not be null,
     * since its getters are called at once.
     */
    public void thirdPlatformLogin(
            final ThirdPlatformInfo thirdPlatformInfo, String userName,
            String password) {

        CGAppClient.thirdPartLogin(this, thirdPlatformInfo.getUid(),
                thirdPlatformInfo.getPlatform(),
                thirdPlatformInfo.getAccessToken(), userName, password,
                new HttpResponseHandler<ResponseJsonObj>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String responseString,
                                          ResponseJsonObj response) {
                        cancelProgressDialog();
                        setWidgetState(true);
                        ToastUtil.showErrorToast(UserLoginActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString, ResponseJsonObj response) {
                        // The dialog is closed and the inputs are enabled again before the result
                        // is read, so every outcome leaves the form usable.
                        cancelProgressDialog();
                        setWidgetState(true);
                        if (response != null) {
                            // On state 0 with data, the profile is synced through GeneralAppClient
                            // only when both user key and user id are present. loginSuccess then
                            // runs without a user name or password. The uid, token and platform
                            // are saved so that the timeout path in onCreate can replay them.
                            if (response.getState() == 0
                                    && response.getData() != null) {
                                if (response.getData() != null
                                        && !TextUtils.isEmpty(response.getData()
                                        .getUserKey())
                                        && !TextUtils.isEmpty(response.getData()
                                        .getUserId())) {
                                    String sessionId = response.getData()
                                            .getUserKey();
                                    String userId = response.getData()
                                            .getUserId();
                                    GeneralAppClient
                                            .syncUserInfo(UserLoginActivity.this,
                                                    sessionId, userId,
                                                    thirdPlatformInfo);
                                }

                                loginSuccess(response, null, null);
                                PreferenceUtils.setPrefString(
                                        UserLoginActivity.this, "UID",
                                        thirdPlatformInfo.getUid());
                                PreferenceUtils.setPrefString(
                                        UserLoginActivity.this, "ACCESS_TOKEN",
                                        thirdPlatformInfo.getAccessToken());
                                PreferenceUtils.setPrefString(
                                        UserLoginActivity.this,
                                        "THIRD_PLATFORM",
                                        thirdPlatformInfo.getPlatform());
                                return;
                            } else if (response.getState() == 6) {
                                Intent intent = new Intent(
                                        UserLoginActivity.this,
                                        BindMobileNumActivity.class);
                                intent.putExtra("ThirdPlatformInfo",
                                        thirdPlatformInfo);
                                startActivityForResult(intent, BindMobileNumActivity.REQUEST_BIND_MOBILE_CODE);
                                return;
                            } else {
                                if (response.getMessage() != null) {
                                    ToastUtil.showInfoToast(
                                            UserLoginActivity.this,
                                            response.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showErrorToast(
                                            UserLoginActivity.this,
                                            getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }

                        } else {
                            ToastUtil.showErrorToast(UserLoginActivity.this,
                                    getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                    }
                });
    }

    /**
     * 登陆状态改变监听
     */
    HttpResponseHandler<ResponseJsonObj> loginListener = new HttpResponseHandler<ResponseJsonObj>() {
        // Nothing is needed on start, because the dialog is already showing from
        // checkAccountListener.onStart.
        @Override
        public void onStart() {
        }

        // A failed login request only closes the dialog and enables the form again; no toast is
        // shown.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseString,
                              ResponseJsonObj response) {
            cancelProgressDialog();
            setWidgetState(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString, ResponseJsonObj response) {
            // On state 0 the typed phone and the trimmed password go to loginSuccess, which stores
            // them for the automatic re-login in onCreate.
            cancelProgressDialog();
            if (response != null) {
                String password = pwdTxt.getText().toString().trim();
                String username = phoneNumEditTxt.getText().toString();
                if (response.getState() == 0) {
                    loginSuccess(response, username, password);
                } else {
                    setWidgetState(true);
                    if (response.getMessage() != null) {
                        ToastUtil.showInfoToast(UserLoginActivity.this,
                                response.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showInfoToast(UserLoginActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                setWidgetState(true);
                ToastUtil.showErrorToast(UserLoginActivity.this,
                        getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };

    /**
     * Shared end of phone and third-party logins; response.getData() must not be null. It sets
     * ALLOW_ENTER and replaces any stored user with one holding the new user key and id. The phone
     * and password are stored only when not null, so third-party users are stored without a user
     * name, which is how onCreate later tells the two kinds apart.
     */
    public void loginSuccess(ResponseJsonObj response, String username,
                             String password) {
        ALLOW_ENTER = true;
        CarWizardDBHelper.getInstance().delectCarWizardUser();
        CarWizardUser mCarWizardUser = new CarWizardUser();
        mCarWizardUser.setmUserKey(response.getData().getUserKey());
        mCarWizardUser.setUserId(response.getData().getUserId());
        if (username != null) {
            mCarWizardUser.setmUserName(username);
        }
        if (password != null) {
            mCarWizardUser.setmPassword(password);
        }

        CarWizardDBHelper.getInstance().insertCarWizardUser(mCarWizardUser);
        // A non-empty lock password is saved with its type; the type is parsed with
        // Integer.parseInt, so a non-numeric type throws. A timeout re-login then posts
        // MyEvent(ActionID, 4) and closes. A normal login fetches the device list, which leads on
        // to MainActivity.
        if (!TextUtils.isEmpty(response.getData().getLockpass())) {
            PreferenceUtils.saveLockPSW(this,
                    Integer.parseInt(response.getData().getLocktype()), response.getData().getLockpass());
            if (getIntent().getBooleanExtra("sessionTimeOut", false)) {
                // -1 is posted when the starting intent carried no action id.
                int ActionID = getIntent().getIntExtra("ActionID", -1);
                EventBus.getDefault().post(new MyEvent(ActionID, 4));
                finish();
            } else {
                CGAppClient.getUEList(this, mCarWizardUser.getmUserKey(),
                        getUEListListener);
            }

            // The push device binding is sent for the new user key only when push registration has
            // already happened. This runs in both the timeout case and the normal case.
            if (PushUtils.hasBind(this)) {
                CGAppClientPush mCGAppClientPush = new CGAppClientPush();
                mCGAppClientPush.bindDevice(
                        mCarWizardUser.getmUserKey(),
                        PushUtils.getDeviceID(this));
            }
        } else {
            // No lock password yet: the form is enabled again and lock setup opens with "FT"="AGP"
            // under CODE_LOGIN. A RESULT_OK from it makes onActivityResult open MainActivity with
            // KEY_REFRESH.
            setWidgetState(true);
            Intent intent = new Intent();
            intent.putExtra("FT", "AGP");
            intent.setClass(this, LockSetupActivity.class);
            startActivityForResult(intent, CODE_LOGIN);

        }
    }

    /**
     * Turns the sign-in button and both input fields on or off together; the handlers call it with
     * true to make the form usable again once a request ends.
     */
    private void setWidgetState(boolean enable) {
        btnSignIn.setEnabled(enable);
        phoneNumEditTxt.setEnabled(enable);
        pwdTxt.setEnabled(enable);
    }

    /**
     * 获取绑定设备列表
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseString,
                              UEListBean response) {
            // A failed device-list request only enables the form again, so the user stays on this
            // screen without a toast.
            setWidgetState(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString, UEListBean response) {
            // A null list shows a network error and stays here. Otherwise the list is saved
            // through saveInDB before MainActivity opens with IS_LOGIN. Then a broadcast with
            // action "finish" is sent, and this activity does not call finish itself.
            setWidgetState(true);
            if (response == null) {
                ToastUtil.showErrorToast(getApplicationContext(),
                        getString(R.string.net_exception), ToastUtil.Position.TOP);
                return;
            }
            response.saveInDB(getApplicationContext());
            ToastUtil.showSuccessToast(UserLoginActivity.this,
                    getString(R.string.login_success), ToastUtil.Position.TOP);

            Intent intent = new Intent();
            intent.putExtra("IS_LOGIN", true);
            intent.setClass(UserLoginActivity.this, MainActivity.class);
            startActivity(intent);
            Intent it = new Intent("finish");
            sendBroadcast(it);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes any dialog left open and passes every result to thirdPartyLandUtils, whatever the
     * request code. After that, RESULT_OK from registration or lock setup opens MainActivity with
     * KEY_REFRESH and closes this screen. Other codes or results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cancelProgressDialog();
        thirdPartyLandUtils.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_REGISTER:
            case CODE_LOGIN:
                if (RESULT_OK == resultCode) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    intent.putExtra("KEY_REFRESH", true);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
