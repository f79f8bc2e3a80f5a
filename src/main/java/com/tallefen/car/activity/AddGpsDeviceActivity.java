/*
 * Adds a GPS tracker to the signed-in user's account from a serial number typed in or read back
 * from the scanner screen. A press of the next-step button (or a matching event) sends the
 * upper-cased serial to checkUE. Depending on the returned state and device type, checkUeCallBack
 * calls bindUe. bindUeListener then either refreshes the device list through getUEListListener or
 * opens a follow-up screen whose result re-enters onActivityResult. The handlers share mSn,
 * mCarWizardUser, the single progress dialog and the enabled state of the next-step button, which
 * each handler sets as it starts and restores when it ends.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CheckUeData;
import com.tallefen.car.model.CheckUeResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class AddGpsDeviceActivity extends BaseActivity {
    protected static final String TAG = "AddGpsDeviceActivity";
    /**
     * Used as the request code when RealNameActivity is opened after bind state 6; an OK result
     * for this code rebinds the same serial.
     */
    private static final int ADD_DEVICE = 9;
    private EditText mSpiritNumberEditText = null;
    private TextView inputTipsTxt;
    /**
     * Only one progress dialog is tracked; dialog() reuses it while it is still showing, and
     * cancelDialog() closes it.
     */
    private MaterialDialog mProgressDialog = null;
    private ActionProcessButton mNextStep;
    /**
     * Serial currently being checked or bound; it is set before checkUE and read again by later
     * bind calls and by the final preference write, so it must not change between those steps.
     */
    private String mSn;
    private CarWizardUser mCarWizardUser;
    private CGDevice mDevice;
    private InputMethodManager mInputMethodManager;
    private Button scanBtn;

    /**
     * An OK result for this code rebinds mSn with no extra arguments, the same as ADD_DEVICE.
     */
    private final int REQUEST_CODE_ICCID = 11;
    private final int REQUEST_CODE_GESTURE_LOCK=12;
    private final int REQUEST_CODE_ADD_DEVICE_AGAIN = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_add_device);
        // mDevice stays null when the launching intent has no "CarWizardMessageObj" extra; it is
        // read only in the device-type-5 branch of the check response.
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        init();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void init() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The user record is read once here; every request uses its user key, and onEvent re-reads
        // it before repeating a check.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        mSpiritNumberEditText = (EditText) findViewById(R.id.terminalSerialNumber);
        mNextStep = (ActionProcessButton) findViewById(R.id.next_step);
        // In endless mode the button shows an indeterminate animation; setWidgetState switches it
        // between progress 1 and progress 0.
        mNextStep.setMode(ActionProcessButton.Mode.ENDLESS);
        mNextStep.setColorScheme(getResources().getColor(R.color.gplus_color_4),
                getResources().getColor(R.color.gplus_color_3),
                getResources().getColor(R.color.gplus_color_2),
                getResources().getColor(R.color.gplus_color_1));
        scanBtn = (Button) findViewById(R.id.scaner);
        inputTipsTxt = (TextView) findViewById(R.id.textView2);

        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input is ignored without any message. Otherwise the serial is
                // trimmed and upper-cased before the check, e.g. " ab12 " becomes "AB12".
                mSn = mSpiritNumberEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(mSn)) {
                    //添加设备,先检查是否正确
                    mSn = mSn.trim().toUpperCase();
                    CGAppClient.checkUE(AddGpsDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, checkUeCallBack);

                }
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() returns null when no view has focus, so the keyboard is hidden
                // only when a view holds focus.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent intent = new Intent();
                intent.setClass(AddGpsDeviceActivity.this, CaptureActivity.class);
                // Request code 20 matches the case in onActivityResult that copies the scanner's
                // "RESULT" extra into the serial field.
                startActivityForResult(intent, 20);
            }
        });
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        // Only the event with type 4 and action 1 repeats the check. It reloads the user from the
        // database first, so the new request uses the current user key rather than the one cached
        // in init().
        if (event.getType() == 4 && event.getActionID() == 1) {
            mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
            mSn = mSpiritNumberEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(mSn)) {
                //添加设备,先检查是否正确
                mSn = mSn.trim().toUpperCase();
                CGAppClient.checkUE(AddGpsDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, checkUeCallBack);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning screen re-enables the button and closes the progress dialog, whatever
        // the request code or result.
        mNextStep.setEnabled(true);
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
        switch (requestCode) {
            case REQUEST_CODE_ICCID:
                if (resultCode == RESULT_OK) {
                    CGAppClient.bindUe(this, mCarWizardUser.getmUserKey(), mSn, null, null, bindUeListener);
                }

                break;
            case ADD_DEVICE:
                if (resultCode == RESULT_OK) {
                    CGAppClient.bindUe(this, mCarWizardUser.getmUserKey(), mSn, null, null, bindUeListener);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // For request code 1, the Bluetooth connection is dropped before this screen
                    // reports success; any other result only leaves the button enabled.
                    BluetoothProxy.getInstance().disConnect();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mNextStep.setEnabled(true);
                }
                break;
            case 20:
                if(resultCode == RESULT_OK) {
                    String snNum =data.getExtras().getString("RESULT");
                    mSpiritNumberEditText.setText(snNum);
                    // The cursor is placed after the last character so the scanned serial can be
                    // edited at its end.
                    mSpiritNumberEditText.setSelection(snNum.length());
                }
                break;
            case REQUEST_CODE_ADD_DEVICE_AGAIN:
                if (resultCode == RESULT_OK) {
                    // A follow-up screen that returns OK here ends this screen with OK directly,
                    // without binding or refreshing the list again.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 14:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the serial check. onStart shows the dialog and blocks the button, and each branch
     * below either passes the dialog on to a bind call or closes it and re-enables the button.
     */
    HttpResponseHandler<CheckUeResponse> checkUeCallBack = new HttpResponseHandler<CheckUeResponse>() {
        @Override
        public void onStart() {
            dialog();
            mNextStep.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String res, CheckUeResponse checkUeResponse) {
            mNextStep.setEnabled(true);
            cancelDialog();
            // A failure with no parsed body or no message shows the generic network error;
            // otherwise the server's message is shown.
            if (checkUeResponse == null || checkUeResponse.getMessage() == null) {
                ToastUtil.showErrorToast(AddGpsDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                return;
            }  else {
                ToastUtil.showInfoToast(AddGpsDeviceActivity.this, checkUeResponse.getMessage(), ToastUtil.Position.TOP);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, CheckUeResponse checkUeResponse) {
            if (checkUeResponse != null) {
                // Only state 3 leads on to a bind; the device type in the data then picks the
                // branch.
                if (checkUeResponse.getState() == 3) {
                    CheckUeData checkUeData = checkUeResponse.getData();
                    if(checkUeData != null) {
                        // For types 0 and 3 the dialog is left open. bindUe's onStart calls
                        // dialog(), which sees it still showing and creates no second one.
                        if (checkUeData.getUetype() == 0 || checkUeData.getUetype() == 3) {
                            CGAppClient.bindUe(AddGpsDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, null, null,
                                    bindUeListener);
                        }
                        else if (checkUeData.getUetype() == 5) {
                            cancelDialog();
                            mNextStep.setEnabled(true);
                            // Type 5 can only be bound together with the device passed in by the
                            // caller, whose spirit serial goes as the fifth argument; without that
                            // device only a message is shown.
                            if (mDevice != null) {
                                CGAppClient.bindUe(AddGpsDeviceActivity.this, mCarWizardUser.getmUserKey(), mSn, null, mDevice.getSpiritSn(),
                                        bindUeListener);
                            }
                            else {
                                ToastUtil.showInfoToast(AddGpsDeviceActivity.this, "没有可绑定的电动车设备", ToastUtil.Position.TOP);
                            }
                        }
                        else {
                            cancelDialog();
                            mNextStep.setEnabled(true);
                            ToastUtil.showInfoToast(AddGpsDeviceActivity.this, "请输入正确的GPS追踪器序列号", ToastUtil.Position.TOP);
                        }
                    }
                    else {
                        // State 3 with no data closes the dialog without telling the user
                        // anything.
                        cancelDialog();
                        mNextStep.setEnabled(true);
                    }


                }else if (checkUeResponse.getState() == 5) {
                    cancelDialog();
                    mNextStep.setEnabled(true);
                    ToastUtil.showInfoToast(AddGpsDeviceActivity.this, getString(R.string.ue_have_bind), ToastUtil.Position.TOP);
                }
                else if (checkUeResponse.getState() == RespState.SESSION_TIME_OUT) {
                    cancelDialog();
                    mNextStep.setEnabled(true);
                    // Session time-out is not handled here; MyEvent(1, 3) is posted on the default
                    // EventBus for whatever listens for it.
                    EventBus.getDefault().post(new MyEvent(1, 3));
                }
                else {
                    cancelDialog();
                    mNextStep.setEnabled(true);
                    if (checkUeResponse.getMessage() != null) {
                        // Any other state with a message shows it in a dialog whose only button
                        // dismisses it, leaving the user on this screen to retry.
                        new AlertDialogWrapper.Builder(AddGpsDeviceActivity.this)
                                .setTitle(R.string.please_note)
                                .setMessage(checkUeResponse.getMessage())
                                .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        ToastUtil.showErrorToast(AddGpsDeviceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                cancelDialog();
                mNextStep.setEnabled(true);
                // A null parsed body on success is reported as a bind failure, not as a network
                // error.
                ToastUtil.showInfoToast(AddGpsDeviceActivity.this.getApplicationContext(),
                        AddGpsDeviceActivity.this.getResources().getString(R.string.bind_failure), ToastUtil.Position.TOP);
            }
        }
    };

    /**
     * Handles the bind request. Each success state either refreshes the device list, opens a
     * follow-up screen, or only shows a message.
     */
    HttpResponseHandler<BaseResponse> bindUeListener = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onStart() {
            dialog();
            mNextStep.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String res, BaseResponse bindUeResponse) {
            mNextStep.setEnabled(true);
            cancelDialog();
            // A failure body without a message shows no toast at all.
            if (bindUeResponse == null) {
                ToastUtil.showErrorToast(AddGpsDeviceActivity.this.getApplicationContext(), AddGpsDeviceActivity.this.getString(R.string.net_exception), ToastUtil.Position.TOP);
                return;
            } else if (bindUeResponse.getMessage() != null) {
                ToastUtil.showErrorToast(AddGpsDeviceActivity.this.getApplicationContext(), bindUeResponse.getMessage(), ToastUtil.Position.TOP);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse bindUeResponse) {
            // The button and dialog are restored before the state is examined, so each branch
            // below starts from an idle screen.
            mNextStep.setEnabled(true);
            cancelDialog();
            if (bindUeResponse != null) {
                // States 0 and 10 both fetch the device list with the same listener and differ
                // only in the toast; the screen closes later, in getUEListListener.
                if (bindUeResponse.getState() == 0) {
                    CGAppClient.getUEList(AddGpsDeviceActivity.this, mCarWizardUser.getmUserKey(), getUEListListener);
                    ToastUtil.showInfoToast(AddGpsDeviceActivity.this, getString(R.string.add_ue_confirm_tips), ToastUtil.Position.TOP);
                } else if (bindUeResponse.getState() == 10) {
                    CGAppClient.getUEList(AddGpsDeviceActivity.this, mCarWizardUser.getmUserKey(), getUEListListener);
                    ToastUtil.showInfoToast(AddGpsDeviceActivity.this, getString(R.string.ue_real_naming), ToastUtil.Position.TOP);
                } else if (bindUeResponse.getState() == 6) {
                    // State 6 passes the user name as "phoneNum" plus the serial. When
                    // RealNameActivity returns OK, the ADD_DEVICE case binds mSn again.
                    Intent intent = new Intent();
                    intent.setClass(AddGpsDeviceActivity.this, RealNameActivity.class);
                    intent.putExtra("phoneNum", mCarWizardUser.getmUserName());
                    intent.putExtra("mSn", mSn);
                    startActivityForResult(intent, ADD_DEVICE);
                } else if (bindUeResponse.getState() == 9) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // State 9 hands the user key and serial to SixNumInputActivity; its OK result
                    // closes this screen via REQUEST_CODE_ADD_DEVICE_AGAIN.
                    bundle.putString("userKey", mCarWizardUser.getmUserKey());
                    bundle.putString("mSn", mSn);
                    intent.putExtras(bundle);
                    intent.setClass(AddGpsDeviceActivity.this, SixNumInputActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE_AGAIN);
                } else if (bindUeResponse.getState() == 11) {
                    // State 11 shows the same text as state 10 but does not refresh the list, so
                    // the screen stays open.
                    ToastUtil.showInfoToast(AddGpsDeviceActivity.this.getApplicationContext(), getString(R.string.ue_real_naming), ToastUtil.Position.TOP);
                } else {
                    if (bindUeResponse.getMessage() != null) {
                        ToastUtil.showInfoToast(AddGpsDeviceActivity.this.getApplicationContext(), bindUeResponse.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showErrorToast(AddGpsDeviceActivity.this.getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                ToastUtil.showInfoToast(AddGpsDeviceActivity.this.getApplicationContext(),
                        AddGpsDeviceActivity.this.getResources().getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };

    /**
     * Finishes the flow after a successful bind by storing the refreshed device list.
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String res, UEListBean getUEListResponse) {
            // Failure restores the widgets and shows a network error.
            setWidgetState(true);
            ToastUtil.showErrorToast(AddGpsDeviceActivity.this.getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean getUEListResponse) {
            // The widgets are restored before the state check. A state other than 0 or session
            // time-out, or a null body, leaves the screen open with no message.
            setWidgetState(true);
            if (getUEListResponse != null) {
                if (getUEListResponse.getState() == 0) {
                    // The list is saved to the database before the bound serial is stored under
                    // the "spiritSn" preference and OK is returned to the caller.
                    getUEListResponse.saveInDB(AddGpsDeviceActivity.this.getApplicationContext());
                    PreferenceUtils.setPrefString(AddGpsDeviceActivity.this, "spiritSn", mSn);
                    setResult(RESULT_OK);
                    finish();
                } else if (getUEListResponse.getState() == RespState.SESSION_TIME_OUT) {
                    // Session time-out here posts MyEvent(2, 3), a different event from the one
                    // the check handler posts.
                    EventBus.getDefault().post(new MyEvent(2, 3));
                }
            }
        }
    };

    /**
     * true resets the button to progress 0 and unlocks the serial field; false sets progress 1 and
     * locks the field.
     */
    private void setWidgetState(boolean state) {
        if (state) {
            mNextStep.setProgress(0);
        } else {
            mNextStep.setProgress(1);
        }
        mSpiritNumberEditText.setEnabled(state);
    }

    void dialog() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // back-to-back onStart calls from the check and the bind share one dialog.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(getString(R.string.order_wait))
                    .progress(true, 0)
                    .cancelable(true)
                    .show();

        }

    }

    void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is closed when the screen stops, so it is never left showing over a
        // window that is going away; onDestroy repeats this for the destroy path.
        cancelDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDialog();
    }

}
