/*
 * Hosts the app's main tabbed screen and starts its background work. onCreate builds four tabs
 * (home, messages, discover, profile) on a fragment tab host. It then starts a silent re-login, an
 * update check, push setup, an SDK broadcast receiver and a location client that runs until
 * onDestroy. The re-login in syncData uses either the stored username and password or a saved
 * third-party uid; on success it replaces the stored user and chains getUEList (whose callback
 * fetches push messages and user detail) and getFailServerAddress. The message tab badge follows
 * the HAVE_UNREAD_MSG preference, while back presses and request 385 results go to the home tab's
 * fragment.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.activity.fragment.BTDeviceFragment;
import com.tallefen.car.activity.fragment.BTDeviceFragment410;
import com.tallefen.car.activity.fragment.CarFriendFragment;
import com.tallefen.car.activity.fragment.DiscoverFragment;
import com.tallefen.car.activity.fragment.MainFragment;
import com.tallefen.car.activity.fragment.UserProfileFragment;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.FailServerResponse;
import com.tallefen.car.model.MsgResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.UserInfoResponse;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.BadgeView;
import com.tallefen.car.view.FragmentTabHost;
import com.dalbetia.car.R;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import cz.msebera.android.httpclient.Header;

public class MainActivity extends BaseActivity {

    /**
     * Preference key for the one-time guest password tip; it defaults to true, so the dialog shows
     * on first launch and the flag is then written false before the dialog appears.
     */
    public static final String KEY_SWITCH_GUEST_PSW_TIP = "KSGPT";

    private FragmentTabHost mTabHost;

    /**
     * Indicator layout of the "Message" tab, kept so the unread badge can be anchored to it.
     */
    RelativeLayout msgListLayout;

    /**
     * Unread badge on the message tab; checkUnReadMsg attaches or detaches it.
     */
    BadgeView badgeView;
    /**
     * User read from the DB in syncData; the password-login callback reuses its name and password
     * when rebuilding the stored user.
     */
    CarWizardUser carWizardUser;
    public static final int REQUEST_ACTIVATE = 1;
    private TabWidget mTabWidget;

    /**
     * Latest accepted location fix, written by MyLocationListenner; it stays null until the first
     * result with a nonzero latitude arrives.
     */
    private BDLocation location;
    LocationClient mLocClient;
    /**
     * Registered on mLocClient in onCreate; each result it accepts overwrites location.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Handler for getPushMessage, issued from getUEListListener; failures are ignored and only a
     * non-null body is saved to the DB.
     */
    HttpResponseHandler<MsgResponse> getPushMessageCallback = new HttpResponseHandler<MsgResponse>() {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error,
                String content, MsgResponse response) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content,
                MsgResponse response) {
            if (response != null) {
                response.saveInDB(MainActivity.this);
            }
        }

        @Override
        public void onStart() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The tab widget is used as the parent when inflating each indicator so the views get
        // matching layout params; attachToRoot is false because addTab attaches them.
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tag "Genius" is checked by the tab-change listener below and looked up as a fragment
        // tag in onActivityResult and onBackPressed, so renaming it breaks those paths.
        TabHost.TabSpec homeTab = mTabHost.newTabSpec("Genius").setIndicator(
                getLayoutInflater().inflate(R.layout.tab_item_genius,
                        mTabWidget, false));
        mTabHost.addTab(homeTab, MainFragment.class, null);

        View msgIndicatView = getLayoutInflater().inflate(
                R.layout.tab_item_list, mTabWidget, false);
        // Kept as the badge's anchor, since the badge must sit on this tab's indicator rather than
        // on the whole widget.
        msgListLayout = (RelativeLayout) msgIndicatView
                .findViewById(R.id.msgTabItemLayout);
        TabHost.TabSpec messageTab = mTabHost.newTabSpec("Message")
                .setIndicator(msgIndicatView);
        // The message tab is index 1, the index changeToMsgTab switches to.
        mTabHost.addTab(messageTab, CarFriendFragment.class, null);

        TabHost.TabSpec discoverTab = mTabHost.newTabSpec("Discover")
                .setIndicator(getLayoutInflater().inflate(R.layout.tab_item_circle, mTabWidget, false));
        mTabHost.addTab(discoverTab, DiscoverFragment.class, null);


        TabHost.TabSpec myTab = mTabHost.newTabSpec("My").setIndicator(
                getLayoutInflater().inflate(R.layout.tab_item_my, mTabWidget,
                        false));
        mTabHost.addTab(myTab, UserProfileFragment.class, null);

        // Home is selected first so that changeToMsgTab, called next, can override it from the
        // launching intent.
        mTabHost.setCurrentTab(0);

        badgeView = new BadgeView(this, msgListLayout);

        // Example: an intent carrying the extra MSG="MSG" opens on tab 1; a missing bundle,
        // missing key or any other value leaves tab 0 selected.
        changeToMsgTab(getIntent());

        syncData();

        // The listener is attached after the starting tab is chosen, so it does not fire for that
        // choice; the block after it applies the same action bar setup once for the starting tab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                final ActionBar actionBar = getSupportActionBar();
                actionBar.setElevation(0);
                // Only the home tab shows the custom action bar view next to the title; every
                // other tab shows the title alone.
                if (tabId.equals("Genius")) {

                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                            | ActionBar.DISPLAY_SHOW_CUSTOM);
                } else {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                }

            }
        });

        // Mirrors the listener's logic for the tab picked in onCreate, which is home or, via
        // changeToMsgTab, the message tab.
        if (mTabHost.getCurrentTabTag().equals("Genius")) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(0);
        } else {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setElevation(0);
        }

        // Runs before push and location setup; the update result arrives later through the
        // listener set in requestUpdate.
        requestUpdate();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PushUtils.initPush(getApplicationContext());

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        // Kept in mReceiver so onDestroy can unregister this same instance.
        mReceiver = new BaseActivity.SDKReceiver();
        registerReceiver(mReceiver, iFilter);

        // The client is built and configured only once per activity instance; start is called
        // after the block either way.
        if (mLocClient == null) {
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setAddrType("all");// 返回的定位结果包含地址信息
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Asks for a fix every 1000 ms; each one is delivered to myListener.
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
        }

        // The client keeps reporting until onDestroy calls stop.
        mLocClient.start();

        // The flag is read and cleared before the dialog is shown, so the tip appears once even if
        // the activity is recreated while it is open.
        boolean guestPswTip = PreferenceUtils.getPrefBoolean(this, KEY_SWITCH_GUEST_PSW_TIP, true);
        if(guestPswTip) {
            PreferenceUtils.setPrefBoolean(this, KEY_SWITCH_GUEST_PSW_TIP, false);
            new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note))
                    .setMessage(getString(R.string.gust_pwd_tip))
                    .setPositiveButton(R.string.is_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * Returns the most recent accepted fix, or null if none has arrived yet.
     */
    public BDLocation getLocation() {
        return location;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation _location) {
            // A null result or a latitude of exactly 0 is dropped, so location keeps the previous
            // fix; for example, a 0.0 latitude from a failed scan does not overwrite a valid
            // earlier fix.
            if (_location == null || _location.getLatitude() == 0) {
                return;
            }
            location = _location;

        }

        /**
         * Has no override annotation and does nothing; point-of-interest results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    /**
     * Called from onCreate and onNewIntent so both a fresh launch and a relaunch of the running
     * activity can open the message tab.
     */
    private void changeToMsgTab(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String msg = bundle.getString("MSG");
            if (msg != null) {
                if ("MSG".equals(msg)) {
                    mTabHost.setCurrentTab(1);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the running activity and switches tabs from the new intent's extras without
        // rebuilding the tabs.
        changeToMsgTab(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so that a flag changed while another screen was in front is
        // shown on return.
        checkUnReadMsg();
    }

    @Override
    public void onEvent(MyEvent event) {

        // Only types 10 and 3 are handled: 10 rechecks the unread badge and 3 hands the event to
        // UserLoginActivity.sessionTimeOut; any other type is ignored.
        int eventType = event.getType();

        if (eventType == 10) {
            checkUnReadMsg();
        } else if (eventType == 3) {
            UserLoginActivity.sessionTimeOut(MainActivity.this, event);
        }
    }

    public void checkUnReadMsg() {
        boolean haveUnReadMsg = PreferenceUtils.getPrefBoolean(this, "HAVE_UNREAD_MSG",
                false);
        if (haveUnReadMsg) {
            // The parent check keeps the badge from being added twice when the flag stays true
            // across several resumes; removal runs whenever the flag is false.
            if (badgeView.getParent() == null) {
                badgeView.beAddToViewGroup();
            }
        } else {
            badgeView.beRemovedFromViewGroup();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Silent re-login at startup: it binds push with the stored key, then logs in by password if
     * name and password are stored, otherwise by a saved third-party uid, and without a network
     * only shows a toast.
     */
    private void syncData() {
        if (CarWizardDBHelper.getInstance() != null) {
            carWizardUser = CarWizardDBHelper.getInstance()
                    .getCarWizardUserFromTable();
        }
        // This first bind uses the key already in the DB; each successful login below binds again
        // with the fresh key.
        CGAppClientPush mCGAppClientPush = new CGAppClientPush();
        // carWizardUser stays null if the DB helper is not initialised, or if the table has no
        // user. In that case the bind and the password login are skipped.
        if (PushUtils.hasBind(this) && carWizardUser != null) {
            mCGAppClientPush.bindDevice(carWizardUser.getmUserKey(),
                    PushUtils.getDeviceID(this));
        }

        // All login requests depend on this check; when it fails, the toast at the end is the only
        // result.
        boolean checkNetWork = ((CarWizardApplication) getApplication())
                .checkNetwork();

        if (checkNetWork) {
            // Both name and password must be non-empty; otherwise the third-party branch is tried,
            // which does nothing if no uid is saved.
            if (carWizardUser != null && !TextUtils.isEmpty(carWizardUser.getmUserName())
                    && !TextUtils.isEmpty(carWizardUser.getmPassword())) {
                CGAppClient.newLogin(this, carWizardUser.getmUserName(),
                        carWizardUser.getmPassword(),
                        new HttpResponseHandler<ResponseJsonObj>() {
                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, Throwable error,
                                    String content, ResponseJsonObj obj) {
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, String content,
                                    ResponseJsonObj response) {
                                if (response != null) {
                                    // State 0 is treated as success; any other state shows the
                                    // server message or a generic network error at the bottom.
                                    if (response.getState() == 0) {
                                        // The stored user is deleted and a new one inserted with
                                        // the fresh id and key plus the name and password captured
                                        // from carWizardUser, so a later syncData can log in the
                                        // same way.
                                        CarWizardDBHelper.getInstance()
                                                .delectCarWizardUser();
                                        CarWizardUser mCarWizardUser = new CarWizardUser();
                                        mCarWizardUser.setUserId(response
                                                .getData().getUserId());
                                        mCarWizardUser.setmUserKey(response
                                                .getData().getUserKey());
                                        mCarWizardUser
                                                .setmUserName(carWizardUser
                                                        .getmUserName());
                                        mCarWizardUser
                                                .setmPassword(carWizardUser
                                                        .getmPassword());
                                        CarWizardDBHelper
                                                .getInstance()
                                                .insertCarWizardUser(
                                                        mCarWizardUser);
                                        // Rebinds push with the new key so pushes follow the
                                        // current session.
                                        if (PushUtils.hasBind(MainActivity.this)) {
                                            CGAppClientPush mCGAppClientPush = new CGAppClientPush();
                                            mCGAppClientPush.bindDevice(
                                                    mCarWizardUser
                                                            .getmUserKey(),
                                                    PushUtils
                                                            .getDeviceID(MainActivity.this));
                                        }
                                        // The lock password is stored only when non-empty,
                                        // together with the lock type parsed as an int.
                                        if (!TextUtils.isEmpty(response
                                                .getData().getLockpass())) {
                                            PreferenceUtils.saveLockPSW(MainActivity.this,
                                                    Integer.parseInt(response.getData()
                                                            .getLocktype()), response.getData()
                                                            .getLockpass());
                                        }
                                        // These two requests are independent; getUEListListener
                                        // continues the chain with the push messages and user
                                        // detail.
                                        CGAppClient.getUEList(
                                                MainActivity.this,
                                                mCarWizardUser.getmUserKey(),
                                                getUEListListener);
                                        CGAppClient
                                                .getFailServerAddress(
                                                        MainActivity.this,
                                                        mCarWizardUser
                                                                .getmUserKey(),
                                                        getFailServerAddress);
                                    } else {
                                        if (response.getMessage() != null) {
                                            ToastUtil.showInfoToast(MainActivity.this,
                                                    response.getMessage(),
                                                    ToastUtil.Position.BTM);
                                        } else {
                                            ToastUtil.showInfoToast(MainActivity.this,
                                                    getString(R.string.net_exception),
                                                    ToastUtil.Position.BTM);
                                        }
                                    }
                                } else {
                                    ToastUtil.showInfoToast(MainActivity.this,
                                            getString(R.string.net_exception),
                                            ToastUtil.Position.BTM);
                                }
                            }
                        });
            } else {
                // Third-party credentials saved from an earlier login, defaulting to empty
                // strings; only the uid decides whether the request is sent.
                final String uid = PreferenceUtils.getPrefString(this, "UID", "");
                final String accessToken = PreferenceUtils.getPrefString(this,
                        "ACCESS_TOKEN", "");
                final String platform = PreferenceUtils.getPrefString(this,
                        "THIRD_PLATFORM", "");

                if (!TextUtils.isEmpty(uid)) {
                    CGAppClient.thirdPartLogin(this, uid, platform,
                            accessToken, null, null,
                            new HttpResponseHandler<ResponseJsonObj>() {
                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, Throwable error,
                                        String content, ResponseJsonObj obj) {
                                    ToastUtil.showErrorToast(MainActivity.this,
                                            getString(R.string.net_exception),
                                            ToastUtil.Position.TOP);
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] headers, String content,
                                        ResponseJsonObj response) {
                                    if (response != null) {
                                        // Besides state 0 this branch also requires a non-null
                                        // data object before reading the id and key.
                                        if (response.getState() == 0
                                                && response.getData() != null) {
                                            CarWizardDBHelper.getInstance()
                                                    .delectCarWizardUser();
                                            // The stored user gets only an id and key, no name or
                                            // password, so the next syncData again takes the
                                            // third-party branch.
                                            CarWizardUser mCarWizardUser = new CarWizardUser();
                                            mCarWizardUser.setUserId(response
                                                    .getData().getUserId());
                                            mCarWizardUser
                                                    .setmUserKey(response
                                                            .getData()
                                                            .getUserKey());
                                            CarWizardDBHelper
                                                    .getInstance()
                                                    .insertCarWizardUser(
                                                            mCarWizardUser);

                                            // The same values read before the request are written
                                            // back, keeping them available for the next startup.
                                            PreferenceUtils.setPrefString(MainActivity.this,
                                                    "UID", uid);
                                            PreferenceUtils.setPrefString(MainActivity.this,
                                                    "ACCESS_TOKEN",
                                                    accessToken);
                                            PreferenceUtils.setPrefString(MainActivity.this,
                                                    "THIRD_PLATFORM",
                                                    platform);

                                            if (PushUtils.hasBind(MainActivity.this)) {
                                                CGAppClientPush mCGAppClientPush = new CGAppClientPush();
                                                mCGAppClientPush
                                                        .bindDevice(
                                                                mCarWizardUser
                                                                        .getmUserKey(),
                                                                PushUtils.getDeviceID(MainActivity.this));
                                            }

                                            if (!TextUtils.isEmpty(response
                                                    .getData().getLockpass())) {
                                                PreferenceUtils.saveLockPSW(MainActivity.this,
                                                        Integer.parseInt(response.getData()
                                                                .getLocktype()), response.getData()
                                                                .getLockpass());
                                            }
                                            CGAppClient
                                                    .getUEList(
                                                            MainActivity.this,
                                                            mCarWizardUser
                                                                    .getmUserKey(),
                                                            getUEListListener);
                                            CGAppClient
                                                    .getFailServerAddress(
                                                            MainActivity.this,
                                                            mCarWizardUser
                                                                    .getmUserKey(),
                                                            getFailServerAddress);

                                        } else {
                                            if (response.getMessage() != null) {
                                                ToastUtil.showErrorToast(MainActivity.this,
                                                        response.getMessage(),
                                                        ToastUtil.Position.TOP);
                                            } else {
                                                ToastUtil.showErrorToast(MainActivity.this,
                                                        getString(R.string.net_exception),
                                                        ToastUtil.Position.TOP);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showErrorToast(MainActivity.this,
                                                getString(R.string.net_exception),
                                                ToastUtil.Position.TOP);
                                    }
                                }
                            });
                }
            }
        } else {
            // Shown when there is no network, so the user knows the automatic login was skipped.
            ToastUtil.showInfoToast(this, getString(R.string.automatic_login_fail),
                    ToastUtil.Position.BTM);
        }
    }

    /**
     * Reached from either login branch after a successful login; failures are ignored, which also
     * stops the push message and user detail requests.
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error,
                String content, UEListBean obj) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content,
                UEListBean response) {
            // A null body is not saved, but the chain still runs. The user is reread from the
            // DB so the key saved by the login callback is the one used.
            if (response != null) {
                response.saveInDB(getApplicationContext());
            }
            CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance()
                    .getCarWizardUserFromTable();
            // Both requests below use the key of the user just reread from the DB.
            CGAppClient.getPushMessage(MainActivity.this,
                    mCarWizardUser.getmUserKey(), getPushMessageCallback);
            getUserDetail(mCarWizardUser);
        }

        @Override
        public void onStart() {
        }
    };

    /**
     * Fetches the profile for the given user's key and saves it only when state is 0 and data is
     * present; failures are silent.
     */
    private void getUserDetail(CarWizardUser mCarWizardUser) {
        CGAppClient.getUserDetail(this, mCarWizardUser.getmUserKey(),
                new HttpResponseHandler<UserInfoResponse>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                            String content, UserInfoResponse obj) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content,
                            UserInfoResponse userInfoResponse) {
                        if (userInfoResponse != null) {
                            if (userInfoResponse.getState() == 0) {
                                if (userInfoResponse.getData() != null) {
                                    userInfoResponse.saveInDB(MainActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Saves the returned address data only for a non-null response with state 0; failures and
     * other states are ignored.
     */
    HttpResponseHandler<FailServerResponse> getFailServerAddress = new HttpResponseHandler<FailServerResponse>() {

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error,
                String content, FailServerResponse obj) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content,
                FailServerResponse response) {
            if (response != null && response.getState() == 0) {
                response.saveInDB(MainActivity.this);
            }
        }

        @Override
        public void onStart() {
        }
    };

    /**
     * Receiver registered in onCreate for the two SDK actions.
     */
    private BaseActivity.SDKReceiver mReceiver;

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: Bluetooth auto-connect stops, the receiver
        // registered in onCreate is unregistered, and location updates stop.
        BluetoothProxy.getInstance().stopAutoConnect(null);
        unregisterReceiver(mReceiver);
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 385 is forwarded: the home fragment is found by the tag "Genius", and
        // its child at R.id.parent receives the result if it is a BTDeviceFragment or
        // BTDeviceFragment410; any other child type gets nothing.
        if (requestCode == 385) {
            MainFragment mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(
                    "Genius");
            if (mMainFragment != null) {
                Fragment fragment = mMainFragment.getChildFragmentManager().findFragmentById(
                        R.id.parent);
                if (fragment != null && fragment instanceof BTDeviceFragment) {
                    BTDeviceFragment mKeyMainFragment = (BTDeviceFragment) fragment;
                    mKeyMainFragment.onActivityResult(requestCode, resultCode, data);
                } else if (fragment != null && fragment instanceof BTDeviceFragment410) {
                    BTDeviceFragment410 mKeyMainFragment = (BTDeviceFragment410) fragment;
                    mKeyMainFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The home fragment gets the first chance; the default back behaviour runs only if that
        // fragment is missing or returns false.
        boolean handle = false;
        MainFragment mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(
                "Genius");
        if (mMainFragment != null) {
            handle = mMainFragment.onBackPressed();
        }
        if (!handle) {
            super.onBackPressed();
        }
    }

    /**
     * Configures the update check to run on any network and not pop up on its own; the listener
     * shows the dialog itself only when the status is 0.
     */
    private void requestUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        // The listener returns for every status, so dialog button clicks trigger no extra action
        // here.
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    default:
                        return;
                }
            }
        });
        // Starts the check; its result comes back in the listener set above.
        UmengUpdateAgent.update(this);
    }

}
