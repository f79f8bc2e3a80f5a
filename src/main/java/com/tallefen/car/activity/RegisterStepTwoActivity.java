/*
 * Second step of a three-step sign-up or password-recovery flow. It shows the phone number carried
 * in from the previous screen, locks the resend button behind a countdown, and asks for the SMS
 * verification code and a password. The account object and the flow type arrive as the "ACCBEAN"
 * and "FT" extras; an "FT" of "FA" switches the title and changes the verification type sent to
 * the server from "RA" to "FA". Resending calls CGAppClient.getVeriCode, which restarts the
 * countdown on success. Submitting validates the input locally, checks the code with
 * CGAppClient.checkVeriCode and, on server state 0, forwards the completed account to
 * LockSetupActivity for a result.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.galnobex.LockSetupActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.custom.CountDownTimer;
import com.tallefen.car.model.AccountBean;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

public class RegisterStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegisterStepTwoActivity";

    /**
     * Request code used when starting LockSetupActivity; onActivityResult does not inspect it and
     * only closes the progress dialog.
     */
    public static final int REQUST_REGISTER_STEP_TWO = 111;

    /**
     * Account data from the previous step. It must be present, because init reads its phone number
     * without a null check. It is later filled with the code and password before being passed on.
     */
    private AccountBean accountBean;

    private StepView stepView;

    private TextView registPhoneNo; // 注册手机号

    /**
     * reSendVeriCodeBtn is the tappable resend button. reSendVeriCodeBtnEnabled is shown in its
     * place while the countdown runs and displays the remaining seconds.
     */
    private Button reSendVeriCodeBtn, reSendVeriCodeBtnEnabled; // 重新发送验证码

    private ActionProcessButton registerBtn; // 注册按钮

    private EditText veriCodeEditText, pwdEditText; // 验证码、密码

    private CheckBox checkPwdVisible;

    private MaterialDialog mProgressDialog;

    /**
     * flowType is the raw "FT" extra and is passed on unchanged. getVerifyType is the type sent
     * with both server calls and is set in init to "RA" or "FA".
     */
    private String flowType, getVerifyType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_register_step_two);
        init();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

            case R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化控件
     */
    public void init() {
        registPhoneNo = (TextView) findViewById(R.id.registPhoneNo);
        veriCodeEditText = (EditText) findViewById(R.id.verifyCodeEditText);
        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
        reSendVeriCodeBtn = (Button) findViewById(R.id.reSendVeriCodeBtn);
        reSendVeriCodeBtnEnabled = (Button) findViewById(R.id.reSendVeriCodeBtnEnabled);
        checkPwdVisible = (CheckBox) findViewById(R.id.checkPwdVisible);
        // The listener is attached before the setChecked(true) call below, so that the initial
        // check state can apply a transformation to the password field.
        checkPwdVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 密码可见
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Places the cursor at the end of the text after the transformation swap, so
                    // typing continues after the last character; the hidden branch does the same.
                    pwdEditText.setSelection(pwdEditText.getText().toString().length());
                } else {
                    // 密码不可见
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEditText.setSelection(pwdEditText.getText().toString().length());
                }
            }
        });
        // The password starts out shown in plain text. If the layout leaves the box unchecked,
        // this change fires the listener above.
        checkPwdVisible.setChecked(true);
        registerBtn = (ActionProcessButton) findViewById(R.id.registerBtn);
        // ENDLESS mode gives an indeterminate busy animation instead of a percentage.
        // setWidgetState toggles it by setting progress to 1 and back to 0.
        registerBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        registerBtn.setColorScheme(getResources().getColor(R.color.gplus_color_4),
                getResources().getColor(R.color.gplus_color_3), getResources().getColor(R.color.gplus_color_2),
                getResources().getColor(R.color.gplus_color_1));

        stepView = (StepView) findViewById(R.id.stepView);
        // The step indicator has three steps, and this screen highlights the second.
        stepView.setStepCounts(3);
        stepView.showStep(2);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            accountBean = (AccountBean) bundle.getSerializable("ACCBEAN");
            flowType = bundle.getString("FT");
        }

        // Defaults to the "RA" type. Only an "FT" of exactly "FA" switches to the find-password
        // title and type; a null flowType keeps the default.
        getVerifyType = "RA";
        if (flowType != null && flowType.equals("FA")) {
            setTitle(getString(R.string.activity_find_psw));
            getVerifyType = "FA";
        }

        registPhoneNo.setText(Common.formatPhoneNum(accountBean.getPhoneNum()));

        reSendVeriCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        // The resend button is locked behind the countdown from the moment the screen is first
        // shown. The note dialog then names the number the code goes to.
        startCountDownTime();

        alertDialog(accountBean.getPhoneNum());
    }


    /**
     * 发送验证码提示
     * 
     * @param phoneNum
     */
    public void alertDialog(String phoneNum) {
        // The note string is formatted with the phone number, and a span then highlights a fixed
        // range. The range starts at offset 16 and covers the formatted number's length plus one,
        // so a 13-character number gives characters 16 up to, but not including, 30. The highlight
        // only lines up if the localized text places the number at that offset.
        String forrmatPhoneNum = Common.formatPhoneNum(phoneNum);
        String verifyNote = getString(R.string.send_verifycode_note, forrmatPhoneNum);
        SpannableStringBuilder verifyNoteSpan = buildSpannableString(verifyNote, 16,
                16 + forrmatPhoneNum.length() + 1);
        new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note))
                .setMessage(verifyNoteSpan).setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
    }



    /**
     * 获取验证码
     */
    public void getVeriCode() {
        // Requests a new code for the same phone number with the current verification type. The
        // progress dialog opened in onStart is closed on both success and failure.
        CGAppClient.getVeriCode(this, accountBean.getPhoneNum(), getVerifyType,
                new HttpResponseHandler<ResponseJsonObj>() {

                    @Override
                    public void onStart() {
                        dialog(getString(R.string.getting_verify_code));
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                            ResponseJsonObj errorResponse) {
                        cancelDialog();
                        ToastUtil.showInfoToast(RegisterStepTwoActivity.this, getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                            ResponseJsonObj response) {
                        cancelDialog();
                        // A null body only closes the dialog. State 0 means a code was sent, so
                        // the countdown and the note dialog restart. Any other state shows the
                        // server message, or the generic network text when the message is null.
                        if (response != null) {
                            if (response.getState() == 0) {
                                startCountDownTime();
                                alertDialog(accountBean.getPhoneNum());
                            } else {
                                if (response.getMessage() != null) {
                                    ToastUtil
                                            .showInfoToast(RegisterStepTwoActivity.this, response.getMessage(),
                                                    ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showInfoToast(RegisterStepTwoActivity.this,
                                            getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 开启倒计时
     */
    public void startCountDownTime() {
        // Swaps the clickable resend button for the countdown label, so no new code can be
        // requested until onFinish swaps them back.
        reSendVeriCodeBtn.setVisibility(View.GONE);
        reSendVeriCodeBtnEnabled.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    /**
     * Drives the resend lockout. Each tick writes the remaining seconds into the countdown label,
     * and onFinish restores the resend button with its resend text. The period and length come
     * from the custom CountDownTimer class.
     */
    CountDownTimer countDownTimer = new CountDownTimer() {

        @Override
        public void onTick(long second) {
            reSendVeriCodeBtnEnabled.setText(String.valueOf(second));
        }


        @Override
        public void onFinish() {
            reSendVeriCodeBtn.setText(getResources().getString(R.string.resend_txt));
            reSendVeriCodeBtn.setVisibility(View.VISIBLE);
            // setEnabled(true) is needed here because setWidgetState(false) may have disabled this
            // button during a code check.
            reSendVeriCodeBtn.setEnabled(true);
            reSendVeriCodeBtnEnabled.setVisibility(View.GONE);
        }
    };


    @Override
    public void onClick(View v) {
        // Dispatches by view id. The resend button requests a new code. The register button runs
        // its checks in order and stops at the first failure: the code must be non-blank after
        // trimming, the password must be non-empty (it is not trimmed), and the password must pass
        // Common.isPassWordValid.
        if (v.getId() == R.id.reSendVeriCodeBtn) {
            // 重新获取验证码
            getVeriCode();
        } else if (v.getId() == R.id.registerBtn) {
            // 完成注册
            if (TextUtils.isEmpty(veriCodeEditText.getText().toString().trim())) {
                ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.please_input_verify_code),
                        ToastUtil.Position.TOP);
            } else if (TextUtils.isEmpty(pwdEditText.getText().toString())) {
                ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.please_input_password_hint),
                        ToastUtil.Position.TOP);
            } else if (!Common.isPassWordValid(pwdEditText.getText().toString())) {
                ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.invalid_password),
                        ToastUtil.Position.TOP);
            } else {
                // The code is verified on the server only after the local checks pass. The widgets
                // are locked in onStart and unlocked in every callback, so a failed check leaves
                // the form editable again.
                CGAppClient.checkVeriCode(this, accountBean.getPhoneNum(), veriCodeEditText.getText().toString().trim(),
                        getVerifyType, new HttpResponseHandler<ResponseJsonObj>() {

                            @Override
                            public void onStart() {
                                setWidgetState(false);
                            }


                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                    String responseString, ResponseJsonObj errorResponse) {
                                setWidgetState(true);
                                ToastUtil.showErrorToast(RegisterStepTwoActivity.this,
                                        getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }


                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString,
                                    ResponseJsonObj response) {
                                setWidgetState(true);
                                if (response != null) {
                                    if (response.getState() == 0) {
                                        // The activity's own incoming intent is retargeted and
                                        // reused, so its existing extras travel along too.
                                        // putExtras then writes the updated ACCBEAN, now holding
                                        // the trimmed code and the password, and FT over them.
                                        Intent intent = getIntent();
                                        intent.setClass(RegisterStepTwoActivity.this, LockSetupActivity.class);
                                        Bundle bundle = new Bundle();
                                        accountBean.setVeriCode(veriCodeEditText.getText().toString().trim());
                                        accountBean.setPassword(pwdEditText.getText().toString());
                                        bundle.putSerializable("ACCBEAN", accountBean);
                                        bundle.putString("FT", flowType);
                                        intent.putExtras(bundle);
                                        // Started for a result so that onActivityResult can close
                                        // any open progress dialog when the lock setup screen
                                        // returns.
                                        startActivityForResult(intent, REQUST_REGISTER_STEP_TWO);
                                    } else {
                                        if (response.getMessage() != null) {
                                            ToastUtil.showInfoToast(getApplicationContext(), response.getMessage(),
                                                    ToastUtil.Position.TOP);
                                        } else {
                                            ToastUtil.showInfoToast(getApplicationContext(),
                                                    getString(R.string.net_exception), ToastUtil.Position.TOP);
                                        }
                                    }
                                } else {
                                    ToastUtil.showErrorToast(RegisterStepTwoActivity.this,
                                            getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        });
            }

        }
    }

    private SpannableStringBuilder buildSpannableString(String text, int start, int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // EXCLUSIVE_INCLUSIVE lets text inserted at the end of the range take the color. The 1.5x
        // size span is EXCLUSIVE_EXCLUSIVE and does not grow.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.holo_orange_dark)), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Locks or unlocks the form during the code check. Progress 1 shows the busy animation and 0
     * returns the button to normal. The register button, the resend button and the code field
     * share one enabled state; the password field is left as it is.
     */
    private void setWidgetState(boolean enable) {
        if (enable) {
            registerBtn.setProgress(0);
        } else {
            registerBtn.setProgress(1);
        }
        registerBtn.setEnabled(enable);
        reSendVeriCodeBtn.setEnabled(enable);
        veriCodeEditText.setEnabled(enable);
    }

    // 验证码倒计时
    public void countExpiredTimer() {
        // A 300000 ms (five-minute) timer that ticks every 1000 ms. Both callbacks are empty, so
        // starting it has no visible effect.
        android.os.CountDownTimer expiredTimer = new android.os.CountDownTimer(300000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }


            @Override
            public void onFinish() {

            }
        };
        expiredTimer.start();
    }


    /**
     * http 请求的等待Dialog
     */
    void dialog(String tips) {
        // Each call builds a new dialog and overwrites the field, so cancelDialog closes only the
        // most recent one. cancelable(true) lets the user dismiss it early.
        mProgressDialog = new MaterialDialog.Builder(this).content(tips).progress(true, 0).cancelable(true).show();
    }

    /**
     * 取消loading dialog
     */
    void cancelDialog() {
        // The null check covers the case where no request has shown a dialog yet.
        if (null != mProgressDialog) {
            mProgressDialog.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored; returning from the started activity only closes
        // any progress dialog.
        cancelDialog();
    }

}
