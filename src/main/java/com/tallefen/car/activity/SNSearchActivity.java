/*
 * Looks up a device by its serial number, which is typed in or scanned from a barcode. The scanner
 * is CaptureActivity, started with request code 20; its "RESULT" string fills the input field on
 * return. The main path, queryUEAction, opens WebContentActivity on a detail page built from
 * AppConfig.WEB_PAGE_URL, the stored user's key and the upper-cased serial. It also runs again
 * when an event of type 4 with action 17 arrives. loadData is a separate path that queries
 * CGAppClient.queryUeDetail and opens DeviceDetailActivity with the result.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.client.android.CaptureActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UeDetailResponse;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

/**
 * 设备UE查询
 */
public class SNSearchActivity extends BaseActivity {

    /**
     * Sent as the "CFF" extra when loadData opens DeviceDetailActivity.
     */
    public static final String COME_FROM = "SNSA";

    private EditText mSpiritNumberEditText = null;

    MaterialDialog mProgressDialog = null;

    /**
     * The user row is read once in onCreate. queryUEAction builds the page URL from its key, so a
     * user must exist in the table when this screen opens.
     */
    private CarWizardUser mUser = null;

    InputMethodManager mInputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("查询");

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);



        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_search_device);

        mSpiritNumberEditText = (EditText) findViewById(R.id.terminalSerialNumber);

        mUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        
        findViewById(R.id.scaner).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides the keyboard before switching to the scanner; the serial field supplies
                // the window token, so it does not depend on which view holds focus.
                mInputMethodManager.hideSoftInputFromWindow(mSpiritNumberEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                
                Intent intent = new Intent();
                intent.setClass(SNSearchActivity.this, CaptureActivity.class);
                // Request code 20 is matched in onActivityResult, which copies the scanned text
                // into the input.
                startActivityForResult(intent, 20);
            }
        });
        
        findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                queryUEAction();
            }
        });
       
    }

    private void queryUEAction() {
        String mSn = mSpiritNumberEditText.getText().toString().trim();
        // The text is trimmed before the empty check, so input of only spaces opens nothing.
        // For example, " ab12 " becomes "AB12". The title is then the nickname string followed
        // by "[AB12]", and the URL ends with "ueInfoDetail.html?sessionId=<user key>&sn=AB12".
        if (!TextUtils.isEmpty(mSn)) {
            mSn = mSn.trim().toUpperCase();
            Intent intents = new Intent();
            intents.setClass(this, WebContentActivity.class);
            intents.putExtra("TAG_TITLE", getString(R.string.spirit_nickname) + "[" + mSn + "]");
            intents.putExtra(
                    "TAG_URL",
                    AppConfig.WEB_PAGE_URL + "ueInfoDetail.html?sessionId=" + mUser.getmUserKey()
                            + "&sn=" + mSn);
            startActivity(intents);
        }
    }

    /**
     * Unlike queryUEAction, it reads the current user from the database on every call and uses the
     * given serial as is, without trimming or upper-casing.
     */
    public void loadData(final String mSn) {

        CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance()
                .getCarWizardUserFromTable();
        CGAppClient.queryUeDetail(this, mCarWizardUser.getmUserKey(), mSn,
                new HttpResponseHandler<UeDetailResponse>() {

                    @Override
                    public void onStart() {
                        dialog();
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, UeDetailResponse errorResponse) {
                        cancelDialog();
                        ToastUtil.showErrorToast(SNSearchActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString, UeDetailResponse response) {
                        cancelDialog();
                        // State 0 with data opens DeviceDetailActivity, passing a CGDevice that
                        // carries only the serial plus the detail as "UD". State 0 without data
                        // shows the no-detail message. State -2 posts MyEvent(17, 3) on the
                        // default EventBus instead of showing a toast. Any other state shows the
                        // server message or the generic network text, and a null response shows
                        // the generic text too.
                        if (null != response) {
                            if (response.getState() == 0) {
                                if (response.getData() != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(SNSearchActivity.this,
                                            DeviceDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    CGDevice mCGDevice = new CGDevice();
                                    mCGDevice.setSpiritSn(mSn);
                                    bundle.putSerializable("CarWizardMessageObj",
                                            mCGDevice);
                                    bundle.putSerializable("UD", response.getData());
                                    bundle.putString("CFF", COME_FROM);
                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                } else {
                                    ToastUtil.showInfoToast(SNSearchActivity.this,
                                            getString(R.string.query_no_ue_detail), ToastUtil.Position.TOP);
                                }
                            } else if (response.getState() == RespState.SESSION_TIME_OUT) {
                                EventBus.getDefault().post(new MyEvent(17, 3));
                            } else {
                                if (response.getMessage() != null) {
                                    ToastUtil.showInfoToast(SNSearchActivity.this,
                                            response.getMessage(), ToastUtil.Position.TOP);
                                } else {
                                    ToastUtil.showErrorToast(SNSearchActivity.this,
                                            getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            }
                        } else {
                            ToastUtil.showErrorToast(SNSearchActivity.this,
                                    getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                });
    }

    @Override
    public void onEvent(MyEvent event) {
        // super.onEvent runs first for every event, before this screen's own check.
        super.onEvent(event);
        // Both the type and the action id must match. The match opens the web page again rather
        // than calling loadData.
        if (event.getType() == 4 && event.getActionID() == 17) {
            queryUEAction();
        } 
        
    }


    /**
     * http 请求的等待Dialog
     */
    void dialog() {
        // Each call creates a new cancelable dialog and replaces the field, so cancelDialog closes
        // only the latest one.
        mProgressDialog = new MaterialDialog.Builder(this).content(R.string.query_ue_detail_wait)
                .progress(true, 0).cancelable(true).show();
    }

    /**
     * 取消loading dialog
     */
    void cancelDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.cancel();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20:
                // Only a successful scan changes the field. In that case data must carry a
                // "RESULT" string, and the cursor is moved to its end.
                if (resultCode == Activity.RESULT_OK) { 
                    String snNum = data.getExtras().getString("RESULT");
                    mSpiritNumberEditText.setText(snNum);
                    mSpiritNumberEditText.setSelection(snNum.length());
                }
                break;
        
            default:
                break;
        }
    }
}
