/*
 * Shows the signed-in user's profile and lets the user edit the avatar, nickname and gender,
 * change the phone number, bind or unbind Sina Weibo, QQ and WeChat accounts, and log out. The
 * screen is always drawn from the single UserInfoData row in the local greenDAO database, which
 * refreshUserInfo reads on a background thread. If that row is missing on first open,
 * getUserDetail fetches the profile from the server, saves it, and then reads the database again.
 * Each edit sends a CGAppClient request; on success it updates the label, the in-memory
 * userInfoData and the database row, and for some edits the community profile too. Whether an
 * account is bound is read back from the label text, so the labels have to stay in step with the
 * server.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.community.CommunityLoginImpl;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.GeneralAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UserInfoDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.ThirdPlatformInfo;
import com.tallefen.car.model.UpdateHeadResponse;
import com.tallefen.car.model.UserInfoData;
import com.tallefen.car.model.UserInfoResponse;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.FileUtils;
import com.tallefen.car.util.ThirdPartyLandUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;
import com.soundcloud.android.crop.Crop;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.sdkmanager.LoginSDKManager;
import com.umeng.comm.core.utils.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * onClick handles the rows of the screen, and thirdPartyLogin is called by ThirdPartyLandUtils
 * once a third-party sign-in finishes; here that sign-in is used to bind the account, not to log
 * in.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, ThirdPartyLandUtils.ThirdPartyCallBack {

    /**
     * The pull gesture calls getUserDetail, and the same view serves as that request's progress
     * spinner.
     */
    private SwipeRefreshLayout mPullToRefreshLayout;
    private CircleImageView headImageView;
    private TextView nickNameText, sexText, bindPhoneText, bindWXText, bindQQtext, bindWBtext;
    private DisplayImageOptions options;
    /**
     * Fades in the avatar only the first time a given URL is shown, tracked in the listener's
     * static list.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Request code for the camera intent, matched in onActivityResult. Any result whose code is
     * not matched there is passed to thirdPartyLandUtils, so this code must not clash with Crop's
     * codes, UpdateMobileNumActivity's code or the codes the third-party SDKs use.
     */
    private static final int REQUEST_CODE_CAMERA = 116;
    /**
     * File URI the camera app writes the photo to; the same URI is given to beginCrop when the
     * camera returns. It is null when the file could not be created.
     */
    private Uri cameraImgUri;
    /**
     * Local session record; its user key goes with every request, and onEvent reloads it so later
     * requests use the current key.
     */
    private CarWizardUser mCarWizardUser;
    private ThirdPartyLandUtils thirdPartyLandUtils;
    /**
     * Null until refreshUserInfo loads exactly one row. Every edit checks it for null before
     * changing it, and updateUserInfoData writes this same object back to the database.
     */
    private UserInfoData userInfoData;
    /**
     * Set just before a third-party login starts and cleared on every activity result; onStop
     * reads it while the other app is in front.
     */
    private boolean isBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // Loaded before any request is built, since every CGAppClient call below needs getmUserKey
        // from this record.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        //初始化第三方登录
        thirdPartyLandUtils = new ThirdPartyLandUtils(this);
        // Without this callback a finished third-party sign-in would never reach
        // thirdPlatformBind.
        thirdPartyLandUtils.setThirdPartyCallBack(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        headImageView = (CircleImageView) findViewById(R.id.head_image_view);
        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        sexText = (TextView) findViewById(R.id.sex_text);
        bindPhoneText = (TextView) findViewById(R.id.bindPhoneText);
        bindWXText = (TextView) findViewById(R.id.bind_wx_text);
        bindQQtext = (TextView) findViewById(R.id.bind_qq_text);
        bindWBtext = (TextView) findViewById(R.id.bind_wb_text);

        // Created early so the camera can start at once; if it fails here, it is tried again when
        // the camera item is tapped.
        cameraImgUri = getImgUri();
        findViewById(R.id.head_icon_layout).setOnClickListener(this);
        findViewById(R.id.nick_name_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.mobile_layout).setOnClickListener(this);
        findViewById(R.id.wx_layout).setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        findViewById(R.id.wb_layout).setOnClickListener(this);
        findViewById(R.id.logout_layout).setOnClickListener(this);
        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setColorSchemeResources(
                R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);
        // A manual refresh always goes to the server, while the initial load tries the local
        // database first.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserDetail();
            }
        });

        // One placeholder covers loading, an empty URL and a failed load. Memory and disk caching
        // let the avatar reappear without a new download when the screen is reopened.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .showImageForEmptyUri(R.drawable.avatar_placeholder)
                .showImageOnFail(R.drawable.avatar_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // isFirst is true so that an empty database leads to one server fetch; later reloads pass
        // false.
        refreshUserInfo(true);
    }

    /**
     * An empty head URL, nickname or mobile leaves the view as it was, but the three bind flags
     * always overwrite their labels. A flag of 1 shows account_bind in secondary_text; any other
     * value, including 0, shows account_unbind in cg_blue. onClick compares these labels with
     * account_unbind, so this text decides whether a tap binds or unbinds.
     */
    public void initUserDetailInfo(UserInfoData userInfoData) {
        if (!TextUtils.isEmpty(userInfoData.getHeadImgUrl())) {
            ImageLoader.getInstance().displayImage(userInfoData.getHeadImgUrl(), headImageView, options, animateFirstListener);
        }
        if (!TextUtils.isEmpty(userInfoData.getNickname())) {
            nickNameText.setText(userInfoData.getNickname());
        }
        if (!TextUtils.isEmpty(userInfoData.getGener())) {
            // Gender is stored as a numeric string: "0" male, "1" female; any other number, or a
            // non-numeric string, leaves the previous label.
            try {
                int gener = Integer.parseInt(userInfoData.getGener().trim());
                if (gener == 0) {
                    sexText.setText("男");
                } else if (gener == 1) {
                    sexText.setText("女");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Only a non-empty number replaces the layout's default text and colour.
        if (!TextUtils.isEmpty(userInfoData.getMobile())) {
            bindPhoneText.setTextColor(getResources().getColor(R.color.secondary_text));
            bindPhoneText.setText(userInfoData.getMobile());
        }
        if (userInfoData.getBindWX() == 1) {
            bindWXText.setTextColor(getResources().getColor(R.color.secondary_text));
            bindWXText.setText(getString(R.string.account_bind));
        } else {
            bindWXText.setTextColor(getResources().getColor(R.color.cg_blue));
            bindWXText.setText(getString(R.string.account_unbind));
        }
        if (userInfoData.getBindQQ() == 1) {
            bindQQtext.setTextColor(getResources().getColor(R.color.secondary_text));
            bindQQtext.setText(getString(R.string.account_bind));
        } else {
            bindQQtext.setTextColor(getResources().getColor(R.color.cg_blue));
            bindQQtext.setText(getString(R.string.account_unbind));
        }
        if (userInfoData.getBindSINA() == 1) {
            bindWBtext.setTextColor(getResources().getColor(R.color.secondary_text));
            bindWBtext.setText(getString(R.string.account_bind));
        } else {
            bindWBtext.setTextColor(getResources().getColor(R.color.cg_blue));
            bindWBtext.setText(getString(R.string.account_unbind));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A third-party login opens another app, which stops this one; while that login is in
        // progress, the inherited ALLOW_ENTER flag is set here.
        if (isBinding) {
            ALLOW_ENTER = true;
        }
    }

    @Override
    public void onEvent(MyEvent event) {
        // The session record is reloaded on every event, whatever its kind; only type 4 with
        // action id 31 also refetches the profile from the server.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        if (event.getType() == 4 && event.getActionID() == 31) {
            getUserDetail();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void thirdPartyLogin(ThirdPlatformInfo thirdPlatformInfo) {
        thirdPlatformBind(thirdPlatformInfo);
    }

    /**
     * The isFinishing check skips the request when the sign-in result arrives after the screen has
     * closed.
     */
    public void thirdPlatformBind(final ThirdPlatformInfo thirdPlatformInfo) {
        if (!isFinishing()) {
            String uid = thirdPlatformInfo.getUid();
            final String platform = thirdPlatformInfo.getPlatform();
            // The request carries the session key, the platform's uid and the platform code as a
            // string; the same code is parsed again on success.
            CGAppClient.bindThirdAccount(this, mCarWizardUser.getmUserKey(), uid, platform, new HttpResponseHandler<BaseResponse>() {
                @Override
                public void onStart() {
                    if (!UserDetailActivity.this.isFinishing()) {
                        showProgressDialog(getString(R.string.account_binding));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, BaseResponse baseResponse) {
                    cancelProgressDialog();
                    ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content, BaseResponse baseResponse) {
                    cancelProgressDialog();
                    // State 0 means success; a session timeout posts an event; otherwise the
                    // server message is shown, or a generic network error if there is none.
                    if (baseResponse != null && baseResponse.getState() == 0) {
                        ToastUtil.showSuccessToast(UserDetailActivity.this, getString(R.string.account_bind_success), ToastUtil.Position.TOP);
                        // Codes follow the unbind path in onClick: "0" is Sina (wb_layout), "1" QQ
                        // and "2" WeChat. Any other number matches no case, but the row is still
                        // saved and the sync still runs.
                        switch (Integer.parseInt(platform)) {
                            case 0:
                                //新浪
                                bindWBtext.setTextColor(getResources().getColor(R.color.secondary_text));
                                bindWBtext.setText(getString(R.string.account_bind));
                                // userInfoData is only set once refreshUserInfo has loaded a row,
                                // so it may still be null here; the in-memory flags below are then
                                // skipped.
                                if (userInfoData != null) {
                                    userInfoData.setBindSINA(1);
                                }
                                break;
                            case 1:
                                //qq
                                bindQQtext.setTextColor(getResources().getColor(R.color.secondary_text));
                                bindQQtext.setText(getString(R.string.account_bind));
                                if (userInfoData != null) {
                                    userInfoData.setBindQQ(1);
                                }
                                break;
                            case 2:
                                //微信
                                bindWXText.setTextColor(getResources().getColor(R.color.secondary_text));
                                bindWXText.setText(getString(R.string.account_bind));
                                if (userInfoData != null) {
                                    userInfoData.setBindWX(1);
                                }
                                break;
                        }
                        // Runs after the switch whatever the code; updateUserInfoData does nothing
                        // when no row was ever loaded.
                        updateUserInfoData(userInfoData);
                        // The platform info returned by the sign-in is passed on together with the
                        // user key and user id.
                        GeneralAppClient.syncUserInfo(UserDetailActivity.this, mCarWizardUser.getmUserKey(), mCarWizardUser.getUserId(), thirdPlatformInfo);
                        // After 10,000 ms (1000 * 10) the row is reread from the local database
                        // only. Because isFirst is false, a missing row then changes nothing. The
                        // Handler is created on the UI thread, so the reload also starts from it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshUserInfo(false);
                            }
                        }, 1000 * 10);

                    } else if (baseResponse != null && baseResponse.getState() == RespState.SESSION_TIME_OUT) {
                        EventBus.getDefault().post(new MyEvent(26, 3));
                    } else if (baseResponse != null && baseResponse.getMessage() != null) {
                        ToastUtil.showInfoToast(UserDetailActivity.this, baseResponse.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                }
            });
        }
    }

    /**
     * platform is the code string "0", "1" or "2" that onClick passes for Sina, QQ or WeChat. On
     * success it may log the user out, resets the label to the unbound style, clears the in-memory
     * flag, signs out of that platform's SDK and saves the row.
     */
    private void unBindThirdAccount(final String platform) {
        CGAppClient.unbindThirdAccount(UserDetailActivity.this, mCarWizardUser.getmUserKey(), platform, new HttpResponseHandler<BaseResponse>() {
            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.account_unbinding));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, BaseResponse baseResponse) {
                cancelProgressDialog();
                ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, BaseResponse baseResponse) {
                cancelProgressDialog();
                if (baseResponse != null && baseResponse.getState() == 0) {
                    // Checked before the labels change, so an account with no username and no
                    // password is logged out as soon as the unbind succeeds.
                    isThirdLoginAndLogout();
                    ToastUtil.showSuccessToast(UserDetailActivity.this, getString(R.string.account_unbind_success), ToastUtil.Position.TOP);
                    switch (Integer.parseInt(platform)) {
                        case 0:
                            //新浪
                            bindWBtext.setTextColor(getResources().getColor(R.color.cg_blue));
                            bindWBtext.setText(getString(R.string.account_unbind));
                            if (userInfoData != null) {
                                userInfoData.setBindSINA(0);
                            }
                            thirdPartyLandUtils.logout(SHARE_MEDIA.SINA);
                            break;
                        case 1:
                            //qq
                            bindQQtext.setTextColor(getResources().getColor(R.color.cg_blue));
                            bindQQtext.setText(getString(R.string.account_unbind));
                            if (userInfoData != null) {
                                userInfoData.setBindQQ(0);
                            }
                            thirdPartyLandUtils.logout(SHARE_MEDIA.QQ);
                            break;
                        case 2:
                            //微信
                            bindWXText.setTextColor(getResources().getColor(R.color.cg_blue));
                            bindWXText.setText(getString(R.string.account_unbind));
                            if (userInfoData != null) {
                                userInfoData.setBindWX(0);
                            }
                            thirdPartyLandUtils.logout(SHARE_MEDIA.WEIXIN);
                            break;
                    }
                    updateUserInfoData(userInfoData);
                } else if (baseResponse != null && baseResponse.getState() == RespState.SESSION_TIME_OUT) {
                    EventBus.getDefault().post(new MyEvent(27, 3));
                } else if (baseResponse != null && baseResponse.getMessage() != null) {
                    ToastUtil.showInfoToast(UserDetailActivity.this, baseResponse.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }

    /**
     * Logs out only when both the username and the password are empty; a user with either one set
     * stays signed in.
     */
    private void isThirdLoginAndLogout() {
        if (TextUtils.isEmpty(mCarWizardUser.getmUserName()) && TextUtils.isEmpty(mCarWizardUser.getmPassword())) {
            logout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Items come from an array resource: index 0 opens the camera and index 1 opens the
            // gallery picker; both paths end in onActivityResult.
            case R.id.head_icon_layout:
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.upload_head_img))
                        .items(R.array.upload_img_dialog_lable)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                switch (which) {
                                    case 0://拍照
                                        // Tries to create the file again if it failed in onCreate;
                                        // if it is still null, a toast is shown and the camera is
                                        // not started.
                                        if (cameraImgUri == null) {
                                            cameraImgUri = getImgUri();
                                        }
                                        if (cameraImgUri == null) {
                                            ToastUtil.showInfoToast(UserDetailActivity.this, "无法创建图片文件", ToastUtil.Position.TOP);
                                            break;
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // With EXTRA_OUTPUT the camera saves the full image to the
                                        // file and may return no data, which is why
                                        // onActivityResult crops cameraImgUri rather than the
                                        // result intent.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
                                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        break;
                                    case 1://相册
                                        // The picker result comes back with Crop.REQUEST_PICK and
                                        // is then sent to beginCrop.
                                        Crop.pickImage(UserDetailActivity.this);
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.nick_name_layout:
                // The input is prefilled with the nickname now shown and has an empty hint.
                new MaterialDialog.Builder(this)
                        .title(R.string.nick_name_label)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .negativeText(getString(R.string.cancel))
                        .input("", nickNameText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // A blank entry after trimming only shows a toast. A non-blank
                                // entry must pass Common.isValidNickName, otherwise the
                                // length-rule message is shown and nothing is sent.
                                if (!TextUtils.isEmpty(input.toString().trim())) {
                                    if (Common.isValidNickName(input.toString().trim())) {
                                        updateNickName(input.toString());
                                    } else {
                                        ToastUtil.showInfoToast(UserDetailActivity.this, getString(R.string.user_nick_name_length_required), ToastUtil.Position.TOP);
                                    }
                                } else {
                                    ToastUtil.showInfoToast(UserDetailActivity.this, "昵称不能为空", ToastUtil.Position.TOP);
                                }
                            }
                        })
                        .show();
                break;
            case R.id.sex_layout:
                // -1 preselects nothing. Preselection works only when the shown text equals the
                // sex_man_label or sex_woman_label resource, and initUserDetailInfo writes the
                // literal labels.
                int defaultSelect = -1;
                if (sexText.getText() != null && !TextUtils.isEmpty(sexText.getText().toString())) {
                    String sexStr = sexText.getText().toString().trim();
                    if (sexStr.equals(getString(R.string.sex_man_label))) {
                        defaultSelect = 0;
                    } else if (sexStr.equals(getString(R.string.sex_woman_label))) {
                        defaultSelect = 1;
                    }
                }
                new MaterialDialog.Builder(this)
                        .title(R.string.sex_label)
                        .items(R.array.sex_single_choice_lable)
                        .itemsCallbackSingleChoice(defaultSelect, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // The item index is sent as the gender code: item 0 becomes "0"
                                // and item 1 becomes "1", the same coding initUserDetailInfo
                                // reads. Returning true accepts the choice.
                                updateSex(which);
                                dialog.dismiss();
                                return true;
                            }
                        })
                        .show();
                break;
            case R.id.mobile_layout:
                // The old number comes from the loaded row; until a row is loaded the user is
                // asked to pull to refresh.
                if (userInfoData != null) {
                    Intent intent1 = new Intent(this, UpdateMobileNumActivity.class);
                    intent1.putExtra("OLD_MOBILE_PHONE", userInfoData.getMobile());
                    startActivityForResult(intent1, UpdateMobileNumActivity.REQUEST_UPDATE_MOBILE_CODE);
                } else {
                    ToastUtil.showInfoToast(this, "请下拉刷新数据", ToastUtil.Position.TOP);
                }
                break;
            case R.id.wx_layout:
                // The label decides the action: while it reads account_unbind, a WeChat login
                // starts a bind through thirdPartyLogin; otherwise a confirmation dialog leads to
                // unbinding with code "2".
                if (bindWXText.getText().toString().equals(getString(R.string.account_unbind))) {
                    isBinding = true;
                    thirdPartyLandUtils.login(SHARE_MEDIA.WEIXIN);
                } else {
                    new AlertDialogWrapper.Builder(this)
                            .setTitle(getString(R.string.remove_bind_title))
                            .setMessage(getString(R.string.remove_bind_content, getString(R.string.wx_label), getString(R.string.wx_label)))
                            .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Code "2" is WeChat in both the bind and unbind switches.
                                    UserDetailActivity.this.unBindThirdAccount(String.valueOf(2));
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
                }
                break;
            case R.id.qq_layout:
                if (bindQQtext.getText().toString().equals(getString(R.string.account_unbind))) {
                    isBinding = true;
                    thirdPartyLandUtils.login(SHARE_MEDIA.QQ);
                } else {
                    new AlertDialogWrapper.Builder(this)
                            .setTitle(getString(R.string.remove_bind_title))
                            .setMessage(getString(R.string.remove_bind_content, getString(R.string.qq_label), getString(R.string.qq_label)))
                            .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Code "1" is QQ in both switches.
                                    UserDetailActivity.this.unBindThirdAccount(String.valueOf(1));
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
                }
                break;
            case R.id.wb_layout:
                if (bindWBtext.getText().toString().equals(getString(R.string.account_unbind))) {
                    isBinding = true;
                    thirdPartyLandUtils.login(SHARE_MEDIA.SINA);
                } else {
                    new AlertDialogWrapper.Builder(this)
                            .setTitle(getString(R.string.remove_bind_title))
                            .setMessage(getString(R.string.remove_bind_content, getString(R.string.wb_label), getString(R.string.wb_label)))
                            .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Code "0" is Sina in both switches; it goes with the
                                    // wb_layout row.
                                    UserDetailActivity.this.unBindThirdAccount(String.valueOf(0));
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
                }
                break;
            case R.id.logout_layout:
                // confirmLogout is inherited from BaseActivity.
                confirmLogout();
                break;
        }
    }

    /**
     * 获取拍照的相片location
     */
    public Uri getImgUri() {
        // Always asks FileUtils for the same name, head_img.jpg, so each capture reuses one file.
        // Returns null when creatSDFile throws IOException.
        Uri uri = null;
        try {
            FileUtils fileUtils = new FileUtils();
            File file = fileUtils.creatSDFile("head_img.jpg");

            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    private void beginCrop(Uri source) {
        // The crop output is always cropped.jpg in the app cache directory, so each crop
        // overwrites the last one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        // Output is a square of at most 125 by 125 pixels; the result returns with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).withMaxSize(125, 125).asSquare().start(this);
    }

    /**
     * RESULT_OK uploads the cropped file; Crop.RESULT_ERROR shows the crop error's message; a
     * cancel does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            updateHeadimg(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateHeadimg(final Uri uri) {
        Log.d("UserDetail", "-----uri:" + uri);
        // The URI is turned into a File through getPath, which works for the file URIs built with
        // Uri.fromFile above.
        CGAppClient.updateHeadimg(UserDetailActivity.this, mCarWizardUser.getmUserKey(), new File(uri.getPath()), new HttpResponseHandler<UpdateHeadResponse>() {

            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.update_head_img));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, UpdateHeadResponse updateHeadResponse) {
                cancelProgressDialog();
                ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, UpdateHeadResponse updateHeadResponse) {
                cancelProgressDialog();
                if (updateHeadResponse != null && updateHeadResponse.getState() == 0) {
                    // The crop output always has the same URI, and ImageView skips setImageURI
                    // when the URI is unchanged. Clearing the drawable first makes the new picture
                    // load.
                    headImageView.setImageDrawable(null);
                    headImageView.setImageURI(uri);
                    // The server's new head URL is stored only when the response has data and a
                    // row is loaded; the community avatar below is updated from the local file
                    // either way.
                    if (updateHeadResponse.getData() != null && userInfoData != null) {
                        userInfoData.setHeadImgUrl(updateHeadResponse.getData().getHeadUrl());
                        updateUserInfoData(userInfoData);
                    }
                    GeneralAppClient.updateCommHeadImg(UserDetailActivity.this, uri);
                    ToastUtil.showSuccessToast(UserDetailActivity.this, getString(R.string.update_user_info_success), ToastUtil.Position.TOP);
                } else if (updateHeadResponse != null && updateHeadResponse.getState() == RespState.SESSION_TIME_OUT) {
                    EventBus.getDefault().post(new MyEvent(28, 3));
                } else if (updateHeadResponse != null && updateHeadResponse.getMessage() != null) {
                    ToastUtil.showInfoToast(UserDetailActivity.this, updateHeadResponse.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }

    /**
     * sex is the dialog index and is sent as a string. A value other than 0 or 1 would still be
     * sent, but the switch below would leave the label unchanged.
     */
    private void updateSex(final int sex) {
        CGAppClient.updateGender(this, mCarWizardUser.getmUserKey(), String.valueOf(sex), new HttpResponseHandler<BaseResponse>() {

            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.update_sex));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, BaseResponse baseResponse) {
                cancelProgressDialog();
                ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, BaseResponse baseResponse) {
                cancelProgressDialog();
                if (baseResponse != null && baseResponse.getState() == 0) {
                    ToastUtil.showSuccessToast(UserDetailActivity.this, getString(R.string.update_user_info_success), ToastUtil.Position.TOP);
                    // The label gets the literal text that initUserDetailInfo uses, and the row
                    // stores the matching string code.
                    switch (sex) {
                        case 0:
                            sexText.setText("男");
                            if (userInfoData != null) {
                                userInfoData.setGener(String.valueOf(0));
                            }
                            break;
                        case 1:
                            sexText.setText("女");
                            if (userInfoData != null) {
                                userInfoData.setGener(String.valueOf(1));
                            }
                            break;
                    }
                    // The database row and the community profile are updated only when a row is
                    // loaded; the label was already changed above.
                    if (userInfoData != null) {
                        updateUserInfoData(userInfoData);
                        GeneralAppClient.updateCommUserProfile(mCarWizardUser.getUserId(), userInfoData);
                    }
                } else if (baseResponse != null && baseResponse.getState() == RespState.SESSION_TIME_OUT) {
                    EventBus.getDefault().post(new MyEvent(29, 3));
                } else if (baseResponse != null && baseResponse.getMessage() != null) {
                    ToastUtil.showInfoToast(UserDetailActivity.this, baseResponse.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }

    /**
     * The name is sent, shown and stored exactly as it came from the dialog.
     */
    private void updateNickName(final String nickName) {
        CGAppClient.updateNickname(this, mCarWizardUser.getmUserKey(), nickName, new HttpResponseHandler<BaseResponse>() {

            @Override
            public void onStart() {
                showProgressDialog(getString(R.string.update_nick_name));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, BaseResponse baseResponse) {
                cancelProgressDialog();
                ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, BaseResponse baseResponse) {
                cancelProgressDialog();
                if (baseResponse != null && baseResponse.getState() == 0) {
                    ToastUtil.showSuccessToast(UserDetailActivity.this, getString(R.string.update_user_info_success), ToastUtil.Position.TOP);
                    nickNameText.setText(nickName);
                    if (userInfoData != null) {
                        userInfoData.setNickname(nickName);
                        updateUserInfoData(userInfoData);
                        GeneralAppClient.updateCommUserProfile(mCarWizardUser.getUserId(), userInfoData);
                    }
                } else if (baseResponse != null && baseResponse.getState() == RespState.SESSION_TIME_OUT) {
                    EventBus.getDefault().post(new MyEvent(30, 3));
                } else if (baseResponse != null && baseResponse.getMessage() != null) {
                    ToastUtil.showInfoToast(UserDetailActivity.this, baseResponse.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        });
    }

    /**
     * Fetches the profile from the server. The response is not drawn directly: it is saved to the
     * database, and refreshUserInfo reads it back.
     */
    private void getUserDetail() {
        CGAppClient.getUserDetail(this, mCarWizardUser.getmUserKey(), new HttpResponseHandler<UserInfoResponse>() {
            @Override
            public void onStart() {
                mPullToRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content, UserInfoResponse userInfoResponse) {
                mPullToRefreshLayout.setRefreshing(false);
                ToastUtil.showErrorToast(UserDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, UserInfoResponse userInfoResponse) {
                mPullToRefreshLayout.setRefreshing(false);
                if (userInfoResponse != null && userInfoResponse.getState() == 0) {
                    if (userInfoResponse.getData() != null) {
                        // refreshUserInfo(false) reloads without another server fetch, so a save
                        // that leaves the database still empty cannot start an endless loop of
                        // requests.
                        userInfoResponse.saveInDB(UserDetailActivity.this);
                        refreshUserInfo(false);
                    }
                } else if (userInfoResponse != null && userInfoResponse.getState() == RespState.SESSION_TIME_OUT) {
                    // Any other non-zero state is ignored without a message, apart from the
                    // spinner being stopped.
                    EventBus.getDefault().post(new MyEvent(31, 3));
                }
            }
        });
    }

    /**
     * isFirst is true only from onCreate; only then does a missing row lead to getUserDetail.
     */
    private void refreshUserInfo(final boolean isFirst) {
        new AsyncTask<Void, Void, UserInfoData>() {
            @Override
            protected UserInfoData doInBackground(Void... params) {
                SQLiteDatabase sqLiteDatabase = null;
                // Each call opens the "CGApp-db" database and closes it in finally, both on the
                // background thread.
                DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(UserDetailActivity.this, "CGApp-db", null);
                sqLiteDatabase = devOpenHelper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
                    DaoSession daoSession = daoMaster.newSession();
                    UserInfoDao shareInfoDao = daoSession.getUserInfoDao();
                    List<UserInfoData> infoDataList = shareInfoDao.loadAll();
                    // Exactly one row counts as the profile; zero rows or several rows are treated
                    // as missing and give null.
                    if (infoDataList != null && infoDataList.size() == 1) {
                        return infoDataList.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserInfoData userInfoData) {
                super.onPostExecute(userInfoData);
                // Runs on the UI thread: it stores the row, fills the views and signs in to the
                // community. A null result only fetches from the server on the first load.
                if (userInfoData != null) {
                    UserDetailActivity.this.userInfoData = userInfoData;
                    initUserDetailInfo(userInfoData);
                    loginCommunity(userInfoData);
                } else {
                    if (isFirst) {
                        getUserDetail();
                    }
                }
            }
        }.execute();
    }

    /**
     * Does nothing if the community SDK already reports a login. Otherwise it builds a CommUser
     * from the app user id, nickname, avatar URL and gender, registers it as the login
     * implementation and logs in. It runs after every successful database load.
     */
    private void loginCommunity(UserInfoData userInfoData) {
        CommunitySDK mCommSDK = CarWizardApplication.getInstance().getmCommSDK();
        if (!CommonUtils.isLogin(this)) {
            // This local variable hides the field and rereads the session record from the
            // database.
            CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

            CommUser user = new CommUser(mCarWizardUser.getUserId());
            user.source = Source.SELF_ACCOUNT;
            user.name = userInfoData.getNickname();
            user.iconUrl = userInfoData.getHeadImgUrl();
            // Same "0"/"1" gender coding as initUserDetailInfo.
            CommunityLoginImpl.setGender(user, userInfoData.getGener());
            LoginSDKManager.getInstance().addAndUse(new CommunityLoginImpl(user));
            // The listener is empty, so a failed community login is neither reported nor retried.
            mCommSDK.login(this, new LoginListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(int stCode, CommUser userInfo) {

                }
            });
        }
    }

    /**
     * Runs on the calling thread, which is the UI thread for every caller here. A null row is
     * ignored, and any exception is printed and not rethrown.
     */
    private void updateUserInfoData(UserInfoData data) {
        if (data != null) {
            SQLiteDatabase sqLiteDatabase = null;
            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, "CGApp-db", null);
            sqLiteDatabase = devOpenHelper.getWritableDatabase();
            try {
                DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
                DaoSession daoSession = daoMaster.newSession();
                UserInfoDao userInfoDao = daoSession.getUserInfoDao();
                // A greenDAO update matches the row by its key, so it changes the loaded row and
                // never adds a new one.
                userInfoDao.update(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list outlives the activity; clearing it means the avatar fades in again the
        // next time the screen opens.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list, so a contains and add on different threads do not corrupt it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fades in over 100 ms only the first time a URI loads; later loads of the same
                // URI appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * isBinding and ALLOW_ENTER are reset for every result. The order matters: pick leads to crop,
     * crop to upload, camera OK to crop of cameraImgUri, and a mobile update sets the label.
     * Anything else, including a cancelled camera or picker, falls through to thirdPartyLandUtils.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isBinding = false;
        ALLOW_ENTER = true;
        // data.getData() is the picked image's URI and becomes the crop source.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // The camera result uses the stored file URI, because with EXTRA_OUTPUT the result
            // intent may have no data.
            beginCrop(cameraImgUri);
        } else if (requestCode == UpdateMobileNumActivity.REQUEST_UPDATE_MOBILE_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String updateMobile = data.getStringExtra("UPDATE_MOBILE");
                if (!TextUtils.isEmpty(updateMobile)) {
                    bindPhoneText.setTextColor(getResources().getColor(R.color.secondary_text));
                    bindPhoneText.setText(updateMobile);
                }
            }
        } else {
            //第三方登陆返回
            thirdPartyLandUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
