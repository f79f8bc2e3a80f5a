/*
 * Shows a device's detail rows (type name, production month, warranty date range and, on one path,
 * brand) for the CGDevice passed in the intent. When the "CFF" extra is "SNSA", a UeDetailBean
 * from the intent is shown directly. Otherwise loadData queries the server with the stored user
 * key and the device serial. While that query runs, three progress bars stand in for the three
 * rows, and the response handler swaps each spinner for its row, hides it, or shows a load-failure
 * text. A state-1 reply posts a MyEvent, and onEvent re-runs loadData when an event of type 4 with
 * action ID 17 comes back.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.UeDetailBean;
import com.tallefen.car.model.UeDetailResponse;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceDetailActivity extends BaseActivity {

    /**
     * Read from the "CarWizardMessageObj" extra; its serial drives the title and the query, its
     * bind flag hides the auth section, and qrCode forwards it unchanged.
     */
    CGDevice mCGDevice;
    /**
     * Each spinner pairs with one row: progressBar1 with zbDate, progressBar2 with time,
     * progressBar3 with sn; loading code toggles each pair in opposite directions.
     */
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;
    /**
     * zbDate holds the "buy到expiration" range, time the production month, and sn the type name.
     */
    TextView zbDate;
    TextView time;
    TextView sn;
    TextView brandTxt;
    View topLine1;
    View bottomLine1;
    View brandBottomLine;
    LinearLayout listDetailLayout;
    LinearLayout brandLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ue);

        // The launching intent must carry extras, since getExtras() is dereferenced here without a
        // null check.
        String comeFrom = getIntent().getExtras().getString("CFF");
        UeDetailBean ueDetail = (UeDetailBean) getIntent().getExtras().getSerializable("UD");

        sn = (TextView) findViewById(R.id.sn);
        time = (TextView) findViewById(R.id.time);
        zbDate = (TextView) findViewById(R.id.jihuoTime);

        brandTxt = (TextView) findViewById(R.id.brandTxt);
        topLine1 = findViewById(R.id.topLine1);
        bottomLine1 = findViewById(R.id.bottomLine1);
        brandBottomLine = findViewById(R.id.brandBottomLine);
        listDetailLayout = (LinearLayout) findViewById(R.id.listDetail);
        brandLayout = (LinearLayout) findViewById(R.id.brandLayout);


        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
        // Must be present: setUpActionBar and the bind check below both dereference it before any
        // query.
        mCGDevice = (CGDevice) getIntent().getExtras().getSerializable("CarWizardMessageObj");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM");

        setUpActionBar();

        // A bind flag of 1 removes the auth divider and auth section; any other value leaves them
        // as the layout defines.
        if (mCGDevice.getIsBind() == 1) {
            findViewById(R.id.authDevider).setVisibility(View.GONE);
            findViewById(R.id.authLayout).setVisibility(View.GONE);
        }

        // On the "SNSA" path no network call is made; if the bean is null the list is hidden and
        // nothing else is filled in.
        if (comeFrom != null && comeFrom.equals("SNSA")) {
            hideListDetail();
            if (ueDetail != null) {
                showQueryDetail(ueDetail);
            }
        } else {
                loadData();
        }

    }

    /**
     * Shows each row in place of its spinner and writes the failure tip into all three,
     * overwriting any value already set by a partly successful response.
     */
    private void loadFail() {
        progressBar1.setVisibility(View.GONE);
        zbDate.setVisibility(View.VISIBLE);

        progressBar2.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);

        progressBar3.setVisibility(View.GONE);
        sn.setVisibility(View.VISIBLE);

        sn.setText(getString(R.string.load_fail_tip));
        time.setText(getString(R.string.load_fail_tip));
        zbDate.setText(getString(R.string.load_fail_tip));
    }

    /**
     * Used only on the "SNSA" path, where there is no load to wait for, so the spinners are hidden
     * together with the list block.
     */
    private void hideListDetail() {
        topLine1.setVisibility(View.GONE);
        bottomLine1.setVisibility(View.GONE);
        listDetailLayout.setVisibility(View.GONE);

        progressBar1.setVisibility(View.GONE);
        progressBar2.setVisibility(View.GONE);
        progressBar3.setVisibility(View.GONE);
    }

    /**
     * Only non-null fields overwrite a row, so a missing brand or type leaves whatever text the
     * layout starts with.
     */
    private void showQueryDetail(UeDetailBean ueDetail) {
        brandLayout.setVisibility(View.VISIBLE);
        brandTxt.setVisibility(View.VISIBLE);
        brandBottomLine.setVisibility(View.VISIBLE);

        sn.setVisibility(View.VISIBLE);
        time.setVisibility(View.VISIBLE);
        zbDate.setVisibility(View.VISIBLE);

        if (ueDetail.getBrandName() != null) {
            brandTxt.setText(ueDetail.getBrandName());
        }

        if (ueDetail.getTypeName() != null) {
            sn.setText(ueDetail.getTypeName());
        }
        if (ueDetail.getProduceDate() != null) {

            try {
                // Parsing and re-formatting with the same "yyyy-MM" pattern trims extra text:
                // "2018-03-15" parses from its start and comes out as "2018-03"; an unparseable
                // value leaves the row unchanged.
                SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM");
                Date dt2 = fmt2.parse(ueDetail.getProduceDate());
                time.setText(fmt2.format(dt2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The range is written only when both dates are non-empty, for example "2019-01-05" and
        // "2021-01-05" give "2019-01-05到2021-01-05"; a parse failure leaves zbDate unchanged.
        if (ueDetail.getBuyTime() != null && !"".equals(ueDetail.getBuyTime().trim()) && ueDetail.getExpirationDate() != null && !"".equals(ueDetail.getExpirationDate())) {
            SimpleDateFormat fmt3 = new SimpleDateFormat("yyyy-MM-dd");

            Date date;
            try {
                date = fmt3.parse(ueDetail.getBuyTime());
                Date date2 = fmt3.parse(ueDetail.getExpirationDate());
                zbDate.setText(fmt3.format(date) + "到" + fmt3.format(date2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlike loadFail, this hides the rows as well as the spinners, so a reply without data leaves
     * the three rows blank rather than showing failure text.
     */
    private void hideView() {
        progressBar1.setVisibility(View.GONE);
        zbDate.setVisibility(View.GONE);

        progressBar2.setVisibility(View.GONE);
        time.setVisibility(View.GONE);

        progressBar3.setVisibility(View.GONE);
        sn.setVisibility(View.GONE);
    }

    /**
     * Reads the current user from the database singleton, which must return a user, and queries by
     * that user's key and the device serial; the handler below drives all row visibility.
     */
    public void loadData() {

        CarWizardDBHelper dbHelper = CarWizardDBHelper.getInstance();
        CarWizardUser mCarWizardUser = dbHelper.getCarWizardUserFromTable();

        CGAppClient.queryUeDetail(this, mCarWizardUser.getmUserKey(), mCGDevice.getSpiritSn(), new HttpResponseHandler<UeDetailResponse>() {
            @Override
            public void onStart() {
                // Every row is hidden behind its spinner until the reply decides what to show.
                progressBar1.setVisibility(View.VISIBLE);
                zbDate.setVisibility(View.GONE);

                progressBar2.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);

                progressBar3.setVisibility(View.VISIBLE);
                sn.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, UeDetailResponse response) {
                if (response != null) {
                    // State 0 carries data, state 1 posts the event below, and any other state is
                    // shown as a failure with the server's message when it has one.
                    if (response.getState() == 0) {

                        if (response.getData() != null) {
                            // A ParseException from either date block jumps to loadFail, which
                            // also overwrites the type name already written into sn.
                            try {
                                // Each row is decided on its own: a value shows the row, a missing
                                // value hides both the row and its spinner.
                                if (response.getData().getTypeName() != null) {
                                    progressBar3.setVisibility(View.GONE);
                                    sn.setVisibility(View.VISIBLE);
                                    sn.setText(response.getData().getTypeName());
                                } else {
                                    progressBar3.setVisibility(View.GONE);
                                    sn.setVisibility(View.GONE);
                                }

                                if (response.getData().getProduceDate() != null && !"".equals(response.getData().getProduceDate().trim())) {
                                    progressBar2.setVisibility(View.GONE);
                                    time.setVisibility(View.VISIBLE);

                                    SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM");
                                    Date dt2 = fmt2.parse(response.getData().getProduceDate());
                                    time.setText(fmt2.format(dt2));
                                } else {
                                    progressBar2.setVisibility(View.GONE);
                                    time.setVisibility(View.GONE);
                                }

                                // Both dates are parsed before zbDate is made visible, so a bad
                                // date reaches loadFail without a half-filled range.
                                if (response.getData().getBuyTime() != null && !"".equals(response.getData().getBuyTime().trim()) && response.getData().getExpirationDate() != null && !"".equals(response.getData().getExpirationDate())) {
                                    SimpleDateFormat fmt3 = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = fmt3.parse(response.getData().getBuyTime());
                                    Date date2 = fmt3.parse(response.getData().getExpirationDate());
                                    zbDate.setVisibility(View.VISIBLE);
                                    progressBar1.setVisibility(View.GONE);
                                    zbDate.setText(fmt3.format(date) + "到" + fmt3.format(date2));
                                } else {
                                    zbDate.setVisibility(View.GONE);
                                    progressBar1.setVisibility(View.GONE);
                                }
                            } catch (ParseException e) {
                                loadFail();
                            }
                        } else {
                            // With no data the spinners and rows are hidden and a toast is shown.
                            hideView();
                            ToastUtil.showInfoToast(DeviceDetailActivity.this, getString(R.string.query_no_ue_detail), ToastUtil.Position.TOP);
                        }

                    } else if (response.getState() == 1) {
                        // token expired
                        EventBus.getDefault().post(new MyEvent(17, 3));
                    } else {
                        // The rows are reset to the failure text first, then the server message is
                        // preferred over the generic network-error text.
                        loadFail();
                        if (response.getMessage() != null) {
                            ToastUtil.showInfoToast(DeviceDetailActivity.this, response.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showErrorToast(DeviceDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                } else {
                    // A null body counts as a network error even though the HTTP call itself
                    // succeeded.
                    ToastUtil.showErrorToast(DeviceDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    loadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UeDetailResponse errorResponse) {
                ToastUtil.showErrorToast(DeviceDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                loadFail();
            }
        });
    }

    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        if (event.getType() == 4) {
            if (event.getActionID() == 17) {
                loadData();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void setUpActionBar() {
        // Assumes the theme provides a support action bar; the title string is formatted with the
        // device serial.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setTitle(getString(R.string.ue_detail_title, mCGDevice.getSpiritSn()));
    }

    /**
     * Opens UeDetailActivity with the same device under the same extra key this screen reads.
     */
    public void qrCode(View view) {
        Intent intent = new Intent(this, UeDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CarWizardMessageObj", mCGDevice);
        intent.putExtras(mBundle);
        startActivity(intent);

    }

    public void authLog(View view) {
    }
}
