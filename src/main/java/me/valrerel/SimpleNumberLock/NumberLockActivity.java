/*
 * Screen for setting or checking a four-digit numeric lock code. The activity reads the calling
 * intent's extras, and an embedded fragment picks the mode from the "unlock" flag. In unlock mode,
 * the stored code is loaded from preferences and handed to the lock view, which reports success or
 * failure. In setting mode, the digits the user enters reach onClick, which sends them with the
 * phone number to the server and saves them locally once the server accepts them. Results come
 * back through onActivityResult, which closes this screen and, where needed, passes RESULT_OK on
 * to the caller.
 */
package me.valrerel.SimpleNumberLock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.tallefen.car.activity.FindPSWActivity;
import com.tallefen.car.activity.RealNameActivity;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

public class NumberLockActivity extends AppCompatActivity {

    /**
     * Device object taken from the launching intent's "CarWizardMessageObj" extra; it is held for
     * the life of the activity.
     */
    CGDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is configured only after super.onCreate, so getSupportActionBar returns
        // the bar created for this activity's theme.
        super.onCreate(savedInstanceState);
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_bit_fault);
        // On recreation, the FragmentManager restores the fragment it already holds, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow just closes this screen, and the caller gets whatever result was last set,
        // RESULT_CANCELED by default.
        finish();
        return true;
    }

    /**
     * Chooses between verify and setup behaviour for the lock view, based on the host activity's
     * intent.
     */
    public static class PlaceholderFragment extends Fragment {
        private SimpleNumberLockView lockView;

        /**
         * Fragments need a public no-argument constructor so the framework can re-create them
         * after process death or a configuration change.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_sample, container, false);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            lockView = (SimpleNumberLockView) view.findViewById(R.id.lock_view);
            // The "unlock" extra, false when absent, selects the mode: true verifies the saved
            // code, false lets the user set a new one.
            boolean unlock = getActivity().getIntent()
                    .getBooleanExtra("unlock", false);
            if (unlock) {
                view.findViewById(R.id.resetpsw).setVisibility(View.VISIBLE);
                // The reset link is shown and wired only in unlock mode.
                view.findViewById(R.id.resetpsw).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The request is started from the activity, not the fragment, so
                                // request code 5 is delivered to
                                // NumberLockActivity.onActivityResult, which closes this screen.
                                getActivity().startActivityForResult(new Intent(
                                        getActivity(), FindPSWActivity.class),5);

                            }

                        });
                getActivity().setTitle("数字解锁]");
                String psd = PreferenceUtils.getNumberLock(getActivity());
                // Only the first four characters of the stored code are read, and shorter values
                // skip verification. Each add uses the list's current size as the character index,
                // so it reads 0, 1, 2 and then 3. For a stored "1234", the list becomes [1, 2, 3,
                // 4].
                if (psd.length() >= 4) {
                    LinkedList<Integer> password = new LinkedList<Integer>();
                    password.add(Integer.parseInt(""
                            + psd.charAt(password.size())));
                    password.add(Integer.parseInt(""
                            + psd.charAt(password.size())));
                    password.add(Integer.parseInt(""
                            + psd.charAt(password.size())));
                    password.add(Integer.parseInt(""
                            + psd.charAt(password.size())));
                    lockView.setPassword(password,
                            new SimpleNumberLockView.OnFinishListener() {
                                @Override
                                public void onSuccess() {
                                    // A correct code ends the screen with RESULT_OK so the caller
                                    // can continue. A wrong code only shows a toast and leaves the
                                    // view open for another try.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }

                                @Override
                                public void onFailed() {
                                    Toast.makeText(getActivity(), "数字密码不对",
                                            Toast.LENGTH_SHORT).show();

                                }
                            });
                } else {
                    // With no usable stored code there is nothing to check against, so the screen
                    // closes with no result set.
                    getActivity().finish();
                }

            } else {
                view.findViewById(R.id.resetpsw).setVisibility(View.GONE);
                getActivity().setTitle("数字密码设置");
                // In setting mode, the code the user enters is expected to arrive through the
                // activity's onClick, which sends it to the server.
                lockView.setSettingModel();
            }
        }

    }

    /**
     * The clicked view's tag must hold the entered digits as a LinkedList of Integer. They are
     * joined in order without separators, so [1, 2, 3, 4] becomes "1234".
     */
    public void onClick(View view) {
        LinkedList<Integer> inputNumbers = (LinkedList<Integer>) view.getTag();

        final StringBuilder sb = new StringBuilder();
        for(Integer item:inputNumbers) {
            sb.append(item);
        }

        Bundle bundle = this.getIntent()
                .getExtras();
        final String lockVaule = sb.toString();
        // The phone number and the login flag come from the same extras bundle that started this
        // activity.
        final String phoneNum = bundle.getString("phoneNum");

        final boolean fromLogin = bundle.getBoolean("KEY_LOCK_FROM_LOGIN",false);

        String requestUrl;

        // The query packs phone number, a fixed mode value of 1 and the code into one
        // pipe-separated parameter. For phone "P" and code "1234", the result is
        // "add_lock?i=P|1|1234".
        requestUrl = "add_lock?i=" + phoneNum + "|" + 1 + "|"
                + lockVaule;

        CGAppClientBase.get(this, requestUrl, null,
                new com.tallefen.car.custom.JsonHttpResponseHandler<BaseResponse>(
                        this,
                        new HttpResponseHandler<BaseResponse>() {
                            // Each request gets its own handler instance, so this dialog field
                            // belongs to one request. It is created in onStart and dismissed in
                            // both onSuccess and onFailure. The null checks cover a callback
                            // arriving without onStart having run.
                            ProgressDialog mProgressDialog;

                            @Override
                            public void onStart() {
                                mProgressDialog = ProgressDialog.show(
                                        NumberLockActivity.this, "", "设置中...");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String rawJsonResponse, BaseResponse response) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                if (response != null) {
                                    // A state of 0 means the server accepted the code. Only then
                                    // is it saved locally, with the same mode value of 1 that was
                                    // used in the URL.
                                    if (response.getState() == 0) {
                                        PreferenceUtils.saveLockPSW(NumberLockActivity.this,1,lockVaule);

                                        // After login, the caller just needs RESULT_OK. Otherwise
                                        // the flow continues to RealNameActivity under request
                                        // code 1000, and its OK result is forwarded by
                                        // onActivityResult.
                                        if(fromLogin) {//从登录跳到设置密码的
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                        Intent intent = new Intent();
                                        intent.setClass(NumberLockActivity.this, RealNameActivity.class);
                                        intent.putExtra("phoneNum", phoneNum);
                                        intent.putExtra("KEY_FROM_REGISTER", true);
                                        startActivityForResult(intent, 1000);}
                                    } else if (response.getMessage() != null) {
                                        ToastUtil
                                                .showInfoToast(
                                                        NumberLockActivity.this
                                                                .getApplicationContext(),
                                                        response.getMessage(),
                                                        ToastUtil.Position.TOP);
                                    }
                                } else {
                                    // A body that parsed to null is reported with the bind_failure
                                    // string resource.
                                    ToastUtil
                                            .showInfoToast(
                                                    NumberLockActivity.this
                                                            .getApplicationContext(),
                                                    NumberLockActivity.this.getResources()
                                                            .getString(R.string.bind_failure),
                                                    ToastUtil.Position.TOP);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable error, String rawJsonData,
                                                  BaseResponse errorResponse) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // Without a parsed error body, a fixed failure text is shown and
                                // the method returns early, so the message check below never runs
                                // on null.
                                if(errorResponse == null) {
                                    ToastUtil
                                            .showInfoToast(
                                                    NumberLockActivity.this
                                                            .getApplicationContext(),
                                                    "设置数字密码失败！",
                                                    ToastUtil.Position.TOP);
                                    return;
                                }
                                if (errorResponse.getMessage() != null) {
                                    ToastUtil
                                            .showInfoToast(
                                                    NumberLockActivity.this
                                                            .getApplicationContext(),
                                                    errorResponse.getMessage(),
                                                    ToastUtil.Position.TOP);
                                }
                            }
                        }) {
                    // The same Gson parse is used for both success and failure bodies, and the
                    // isFailure flag is not consulted.
                    @Override
                    protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BaseResponse.class);
                    }
                });
    }

    // Replaces the stored device list with the one from the response
    BaseJsonHttpResponseHandler<UEListBean> getUEListListener = new BaseJsonHttpResponseHandler<UEListBean>() {
        // The dialog is created in onStart and dismissed in both outcomes, so one handler instance
        // should serve only one request at a time.
        ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            mProgressDialog = ProgressDialog.show(NumberLockActivity.this, "",
                    "添加中...");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UEListBean response) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // A server message is preferred, and the generic net_exception string is the fallback
            // when there is no body or no message.
            if (response != null && response.getMessage() != null) {
                ToastUtil.showErrorToast(getApplicationContext(), response.getMessage(), ToastUtil.Position.TOP);
            } else {
                ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UEListBean response) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (response != null) {
                // The parsed list has already been written to the device table in parseResponse;
                // saveInDB is called as well before the screen closes with RESULT_OK.
                response.saveInDB(getApplicationContext());
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected UEListBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            final UEListBean response = GsonTools.getPerson(rawJsonData, UEListBean.class);
            // A response whose data is null leaves the stored devices untouched. It is still
            // returned, so onSuccess or onFailure runs.
            if (response != null && response.getData() != null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
                        getApplicationContext(), "CGApp-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();
                    CGDeviceDao messageDao = daoSession.getCgDeviceDao();
                    // All existing rows are deleted before the new rows are inserted in a
                    // transaction, so the table ends up holding exactly the response's devices. An
                    // exception here is only printed, and the response is still returned.
                    messageDao.deleteAll();
                    messageDao.insertInTx(response.getData());
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // The database is closed in finally, so the handle opened through
                    // DevOpenHelper is released even if the delete or insert throws.
                    if (db != null) {
                        db.close();
                    }
                }
            }
            return response;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 is acted on with RESULT_OK: real-name verification succeeded, so OK is
        // passed on to whoever opened this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        // Returning from the reset-password screen, request 5, always closes this screen, whatever
        // its result code was.
        if (requestCode == 5) {
            finish();
        }
    }
}
