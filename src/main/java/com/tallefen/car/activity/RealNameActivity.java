/*
 * Collects a user's name, identity number and address, checks them locally, and then binds them to
 * the signed-in account on the server. A successful bind shows a note dialog, and its button
 * requests the user's UE list. Only when that list arrives with state 0 is it saved, the serial
 * from the intent stored in preferences, and RESULT_OK returned. Both server handlers lock the
 * form during a request and unlock it on every outcome. On a session timeout the bind handler
 * posts an event, and onEvent can re-run the confirm click when a matching event arrives.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Boolean extra. When it is true, the ignore button and its spacer stay visible; otherwise
     * init hides them.
     */
    public final static String KEY_FROM_REGISTER = "KEY_FROM_REGISTER";
    private EditText nameText;
    private EditText identityNoText;
    private EditText addressText;
    private ActionProcessButton confirmBtn;
    /**
     * Loaded once in init. Its user key is sent with both server requests.
     */
    private CarWizardUser mCarWizardUser;
    private Button btn_ignore;
    private MaterialDialog mProgressDialog = null;
    /**
     * Serial read from the "mSn" extra. It is only written to preferences after the UE list has
     * been saved.
     */
    private String mSn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_real_name);

        init();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both the platform home id and the app's own home id close the screen.
            case android.R.id.home:
            case R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void init() {
        nameText = (EditText) findViewById(R.id.name);
        identityNoText = (EditText) findViewById(R.id.identity_id);
        addressText = (EditText) findViewById(R.id.address);
        confirmBtn = (ActionProcessButton) findViewById(R.id.real_name_confirm);
        confirmBtn.setOnClickListener(this);
        btn_ignore = (Button) findViewById(R.id.btn_ignore);
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        // getExtras() returns null when the intent has no extras, so callers must always supply
        // some. A missing "mSn" key just leaves the field null.
        mSn = getIntent().getExtras().getString("mSn");
        if (!getIntent().getBooleanExtra(RealNameActivity.KEY_FROM_REGISTER, false)) {
            btn_ignore.setVisibility(View.GONE);
            findViewById(R.id.space).setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(MyEvent myEvent) {
        super.onEvent(myEvent);
        // retry the submission when this event arrives
        if (myEvent.getType() == 4 && myEvent.getActionID() == 21) {
            onClick(confirmBtn);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.real_name_confirm: {
                String nameString = nameText.getText().toString().trim();
                String identityNoString = identityNoText.getText().toString().trim();
                String addressString = addressText.getText().toString().trim();
                // The checks run in a fixed order and stop at the first failure, so each tap shows
                // at most one toast: empty name, name length, empty ID, ID format, empty address,
                // address length.
                if (TextUtils.isEmpty(nameString)) {
                    Toast.makeText(getApplicationContext(), R.string.name_required, Toast.LENGTH_SHORT).show();
                } else if (!checkNameLength(nameString)) {
                    Toast.makeText(getApplicationContext(), R.string.name_length_required, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(identityNoString)) {
                    Toast.makeText(getApplicationContext(), R.string.identity_required, Toast.LENGTH_SHORT).show();
                } else if (!Common.isIdentityNumberValid(identityNoString)) {
                    Toast.makeText(getApplicationContext(), R.string.identity_invalid, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(addressString)) {
                    Toast.makeText(getApplicationContext(), R.string.address_required, Toast.LENGTH_SHORT).show();
                } else if (!checkAddressLength(addressString)) {
                    Toast.makeText(getApplicationContext(), R.string.address_length_required, Toast.LENGTH_SHORT).show();
                } else {
                    getIntent().getExtras().getString("phoneNum");
                    // The fields are re-read from the views rather than reusing the validated
                    // strings. The ID is upper-cased only for sending, so a trailing x goes out as
                    // X, while validation saw the original case.
                    CGAppClient.bindIdentityInfo(this, mCarWizardUser.getmUserKey(), nameText.getText().toString().trim(), identityNoText.getText().toString().trim().toUpperCase(), addressText.getText().toString().trim(), bindIdentityListener);

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * onStart disables the form, and every failure or success path re-enables it before showing
     * any message.
     */
    HttpResponseHandler<BaseResponse> bindIdentityListener = new HttpResponseHandler<BaseResponse>() {
        @Override
        public void onStart() {
            setWidgetState(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse obj) {
            setWidgetState(true);
            if (obj != null && obj.getMessage() != null) {
                ToastUtil.showErrorToast(getApplicationContext(), obj.getMessage(), ToastUtil.Position.TOP);
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BaseResponse obj) {
            setWidgetState(true);
            if (obj != null) {
                // State 0 means success. The dialog's button is the only path to the UE list
                // request, so the screen stays open until that second request also succeeds.
                if (obj.getState() == 0) {
                    if (obj.getMessage() != null) {
                        ToastUtil.showInfoToast(getApplicationContext(), obj.getMessage(), ToastUtil.Position.TOP);
                    }
                    new AlertDialogWrapper.Builder(RealNameActivity.this)
                            .setTitle(R.string.please_note)
                            .setMessage(R.string.real_name_note)
                            .setPositiveButton(R.string.real_name_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CGAppClient.getUEList(RealNameActivity.this, mCarWizardUser.getmUserKey(), getUEListListener);
                                }
                            }).show();

                } else if (obj.getState() == RespState.SESSION_TIME_OUT) {
                    // Posts the event that onEvent's retry check looks for, leaving the entered
                    // fields in place.
                    EventBus.getDefault().post(new MyEvent(21, 3));
                } else {
                    if (obj.getMessage() != null) {
                        ToastUtil.showInfoToast(getApplicationContext(), obj.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }
    };

    /**
     * Only state 0 completes the flow. Network failures and other states just unlock the form,
     * with no message.
     */
    HttpResponseHandler<UEListBean> getUEListListener = new HttpResponseHandler<UEListBean>() {
        @Override
        public void onStart() {
            setWidgetState(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UEListBean obj) {
            setWidgetState(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean obj) {
            setWidgetState(true);
            if (obj != null) {
                if (obj.getState() == 0) {
                    obj.saveInDB(getApplicationContext());
                    PreferenceUtils.setPrefString(RealNameActivity.this, "spiritSn", mSn);
                    setResult(RESULT_OK);
                    finish();
                } else if (obj.getState() == RespState.SESSION_TIME_OUT) {
                    // This timeout posts a single-argument MyEvent(3), unlike the bind handler's
                    // MyEvent(21, 3).
                    EventBus.getDefault().post(new MyEvent(3));
                }
            }

        }
    };

    /**
     * Progress 1 shows the button's busy state and 0 resets it; the button is only clickable when
     * not busy.
     */
    private void setWidgetState(boolean enable) {
        if (enable) confirmBtn.setProgress(0);
        else confirmBtn.setProgress(1);
        confirmBtn.setEnabled(enable);
        nameText.setEnabled(enable);
        identityNoText.setEnabled(enable);
        addressText.setEnabled(enable);
    }

    void dialog() {
        mProgressDialog = new MaterialDialog.Builder(RealNameActivity.this)
                .content(getString(R.string.order_wait))
                .progress(true, 0)
                .cancelable(true)
                .show();
    }

    void cancelDialog() {
        // The null guard covers the case where dialog() never ran, since both onStop and onDestroy
        // call this.
        if (mProgressDialog != null) mProgressDialog.cancel();
    }

    /**
     * Length is counted in GBK bytes, 4 to 12 inclusive. A Chinese character counts 2 and an ASCII
     * letter 1, so two Chinese characters (4 bytes) pass and seven (14) fail. An encoding error
     * returns false.
     */
    boolean checkNameLength(String name) {
        try {
            if (name.getBytes("gbk").length >= 4 && name.getBytes("gbk").length <= 12) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean checkAddressLength(String name) {
        try {
            // Needs at least 16 GBK bytes, for example eight Chinese characters or sixteen ASCII
            // characters. There is no upper bound. An encoding error returns false.
            if (name.getBytes("gbk").length >= 16) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop as well as on destroy keeps the progress dialog from outliving the
        // visible window.
        cancelDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDialog();
    }

    public void ignore(View view) {
        // Skipping returns the same RESULT_OK as a completed binding, so the caller cannot tell
        // the two apart by result code.
        setResult(RESULT_OK);
        finish();
    }

}
