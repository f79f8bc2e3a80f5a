/*
 * Shows a tracking device's arming state as a toggle and lets the user switch it on or off through
 * the server. onCreate reads the device's SpiritStatusInfo from the intent and the current user
 * from the local database, and init maps that status onto the toggle and its note. A tap sends
 * protectSetting with "KQ" or "GB" through ProtectSettingCallBack. When that callback's success
 * branch shows its confirm dialog, the dialog's button fetches fresh status through
 * GetUeStatusCallBack, which redraws the UI. Both callbacks share spiritStatusInfo and the single
 * progress-dialog reference, and both use checkBtnRecovery to put the toggle back when a request
 * fails.
 */
package com.tallefen.car.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.SpiritStatusInfo;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

public class FortificationActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton fortiSwitchBtn;
    private TextView fortiNoteTxt;
    /**
     * Device status from the "CarWizardGpsObj" extra; GetUeStatusCallBack replaces it on a
     * successful refresh, and its getUeSn value is the serial sent with every request.
     */
    private SpiritStatusInfo spiritStatusInfo;
    /**
     * Holds the most recently shown progress dialog; cancelDialog cancels it and sets it to null,
     * so calling cancelDialog again does nothing.
     */
    private MaterialDialog mProgressDialog;
    private CarWizardUser mCarWizardUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_fortification);
        fortiSwitchBtn = (ToggleButton) findViewById(R.id.forti_switch_btn);
        fortiNoteTxt = (TextView) findViewById(R.id.forti_note_txt);
        fortiSwitchBtn.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // The extras must hold a Serializable under this key, because init dereferences
        // spiritStatusInfo straight away.
        spiritStatusInfo = (SpiritStatusInfo) bundle.getSerializable("CarWizardGpsObj");

        // Supplies the user key that both server requests send.
        mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            // Both home ids close the screen; any other item goes to the superclass and its result
            // is returned.
            case R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void init() {

        // Status 1 checks the toggle with the open note and status 2 unchecks it with the close
        // note; any other value leaves the toggle and text as the layout set them.
        int fortiStatus = SpiritStatusInfo.parseStatus(spiritStatusInfo.getStatus());
        if (fortiStatus == 1) {
            fortiSwitchBtn.setChecked(true);
            fortiNoteTxt.setText(getString(R.string.forti_open_note));
        } else if (fortiStatus == 2) {
            fortiSwitchBtn.setChecked(false);
            fortiNoteTxt.setText(getString(R.string.forti_close_note));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forti_switch_btn) {
            if (AndroidTool.checkNetWork(this)) {
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked is the state the user now wants: checked sends "KQ" and unchecked
                // sends "GB".
                if (fortiSwitchBtn.isChecked()) {
                    CGAppClient.protectSetting(this, mCarWizardUser.getmUserKey(), spiritStatusInfo.getUeSn(), "KQ", new ProtectSettingCallBack("KQ"));
                } else {
                    CGAppClient.protectSetting(this, mCarWizardUser.getmUserKey(), spiritStatusInfo.getUeSn(), "GB", new ProtectSettingCallBack("GB"));
                }
            } else {
                // Without a network nothing is sent, and the dialog's only button closes the
                // screen.
                confirmAlertDialog(getString(R.string.net_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    /**
     * Keeps the command it sent so that a failed request can undo the toggle through
     * checkBtnRecovery.
     */
    class ProtectSettingCallBack implements HttpResponseHandler<BaseResponse> {

        String command;

        public ProtectSettingCallBack(String command) {
            this.command = command;
        }

        @Override
        public void onStart() {
            dialog(getString(R.string.set_forti_wait));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseBody, BaseResponse errorBean) {

            // The progress dialog is closed first, then the toggle goes back to its state before
            // the tap.
            cancelDialog();
            checkBtnRecovery(command);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody, BaseResponse baseBean) {
            cancelDialog();
            if (baseBean != null) {
                // The follow-up dialog appears only when checkSessionOut with code 6 returns true
                // and the server sent a message; otherwise the toggle keeps the user's new
                // position and no refresh is made.
                if (AppConfig.checkSessionOut(baseBean, 6)) {
                    if (baseBean.getMessage() != null) {

                        confirmAlertDialog(baseBean.getMessage() + getString(R.string.forti_tip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks the server for the current status and passes on the same
                                // command, so a failed refresh can still undo the toggle.
                                CGAppClient.getUeStatusInfo(FortificationActivity.this, mCarWizardUser.getmUserKey(), spiritStatusInfo.getUeSn(), new GetUeStatusCallBack(command));
                                // GetUeStatusCallBack.onStart does nothing, so this is where the
                                // waiting dialog for the refresh is shown.
                                dialog(getString(R.string.get_forti_wait));
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } else {
                // A null body counts as a failure: the toggle is undone and a network error toast
                // is shown.
                checkBtnRecovery(command);
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.BTM);
            }
        }
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        /*
		 * 布防状态通知
		 */
        if (event.getType() == 4 && event.getActionID() == 6) {
            // A throwaway View with the toggle's id sends this event down the same path as a tap,
            // so the command sent matches the toggle's current checked state.
            View mView = new View(this);
            mView.setId(R.id.forti_switch_btn);
            onClick(mView);
        }
    }

    class GetUeStatusCallBack implements HttpResponseHandler<SpiritStatusResponse> {

        String command;

        public GetUeStatusCallBack(String command) {
            this.command = command;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseBody, SpiritStatusResponse errorBean) {

            checkBtnRecovery(command);
            cancelDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody, SpiritStatusResponse spiritStatusResponse) {

            if (spiritStatusResponse != null) {
                // State 0 means the data can be used: it replaces spiritStatusInfo, so later
                // commands use the refreshed serial, and the toggle is redrawn with the same 1/2
                // mapping as init.
                if (spiritStatusResponse.getState() == 0) {
                    spiritStatusInfo = spiritStatusResponse.getData();
                    if (spiritStatusInfo != null) {
                        int fortiStatus = SpiritStatusInfo.parseStatus(spiritStatusInfo.getStatus());
                        if (fortiStatus == 1) {
                            fortiSwitchBtn.setChecked(true);
                            fortiNoteTxt.setText(getString(R.string.forti_open_note));
                        } else if (fortiStatus == 2) {
                            fortiSwitchBtn.setChecked(false);
                            fortiNoteTxt.setText(getString(R.string.forti_close_note));
                        }
                    }
                } else {
                    // For a nonzero state the toggle is undone and a toast shown only when
                    // checkSessionOut with code 5 returns true.
                    if (AppConfig.checkSessionOut(spiritStatusResponse, 5)) {
                        if (command != null)
                            checkBtnRecovery(command);
                        ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.BTM);
                    }
                }
            } else {
                if (command != null)
                    checkBtnRecovery(command);
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.BTM);
            }

            // Every success branch ends here, so the refresh's progress dialog is always closed.
            cancelDialog();
        }
    }

    /*
     * 修复按钮状态
     */
    public void checkBtnRecovery(String command) {

        // Sets the toggle opposite to the command that was sent: "KQ" returns to unchecked with
        // the close note, "GB" to checked with the open note, and any other string changes
        // nothing. command must be non-null, since equals is called on it.
        if (command.equals("KQ")) {
            fortiSwitchBtn.setChecked(false);
            fortiNoteTxt.setText(getString(R.string.forti_close_note));
        } else if (command.equals("GB")) {
            fortiSwitchBtn.setChecked(true);
            fortiNoteTxt.setText(getString(R.string.forti_open_note));
        }
    }

    /*
     * 创建设置状态弹出框
     */
    private void dialog(String msg) {
        // No dialog is shown on a finishing activity; the dialog can be cancelled by the user, but
        // the reference stays set until cancelDialog runs.
        if (!isFinishing()) {
            mProgressDialog = new MaterialDialog.Builder(this)
                    .content(msg)
                    .progress(true, 0)
                    .cancelable(true)
                    .show();
        }
    }

    /*
     * 取消状态弹出框
     */
    private void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /*
     * 确认弹出框
     */
    private void confirmAlertDialog(String message, DialogInterface.OnClickListener clickListener) {
        if (!isFinishing()) {
            // The single button is set as the negative button but carries the confirm label, and
            // it runs the caller's listener.
            new AlertDialogWrapper.Builder(this)
                    .setTitle(getString(R.string.tip))
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.confirm), clickListener)
                    .show();
        }
    }

    /*
     * 退出提示弹出框（可取消）
     */
    private void cancelAbleAlertDialog() {
        // Confirm closes any progress dialog and finishes the screen; the neutral cancel button
        // only dismisses this dialog.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.forti_exit_tip))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDialog();
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any open progress dialog when the activity is destroyed, so it does not outlive
        // the activity's window.
        cancelDialog();
    }
}
