/*
 * Ends the add-device flow by confirming the result and letting the user continue or set up a
 * Bluetooth key. onCreate reads the device, the "CFF" origin tag and the flow type from the
 * intent, relabels the screen when the origin is BTKEY_CONFIG_THREE, and calls loadList, which
 * fetches a list from the server and saves it to the database. Both exits disconnect Bluetooth
 * first: finishConfirm either returns RESULT_OK to the caller or opens MainActivity, and the key
 * button passes the device on to BTKeyConfigActivity.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class FinalConfirmActivity extends BaseActivity {
	public static final int REQUEST_FINAL_CONFIRM = 11;
	public static final int CONFIG_BT_KEY_TWO = 12;
	private Button nextStep;
	private Button configKey;
	private TextView stateTxt;
	private TextView textView2;
	private TextView textView3;
	private LinearLayout layout3;
	private String comeFrom;
	private CGDevice mCGDevice;
	/**
	 * Defaults to 0 when the intent has no ACTION_FLOW_TYPE; only 222 makes finishConfirm return
	 * to the caller instead of opening MainActivity.
	 */
	private int actionFlowType;
	public static final String BTKEY_CONFIG_THREE = "BKCT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_add_device_confirm);

		nextStep = (Button) findViewById(R.id.next_step);
		configKey = (Button) findViewById(R.id.configKey);
		stateTxt = (TextView) findViewById(R.id.stateTxt);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		// Hidden by default and shown only for the BTKEY_CONFIG_THREE origin; comeFrom is
		// null-checked because the extra may be absent.
		layout3.setVisibility(View.GONE);
		mCGDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		comeFrom = getIntent().getStringExtra("CFF");
		actionFlowType = getIntent().getIntExtra("ACTION_FLOW_TYPE", 0);
		if (comeFrom != null && comeFrom.equals(BTKEY_CONFIG_THREE)) {
			layout3.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.btkey_config_lable));
			stateTxt.setText(getString(R.string.bind_btkey_success));
			textView2.setText(getString(R.string.config_btkey_note));
			configKey.setText(getString(R.string.config_bt_key_again));

		}
		loadList();
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishConfirm();
			}
		});
		configKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothProxy.getInstance().disConnect();
				// BTKeyConfigActivity is started only on phones with Bluetooth LE; otherwise a
				// toast is shown and this screen stays open.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					// Overwrites whatever flow type came in, so the next screen always receives
					// 999.
					actionFlowType = 999;
					Intent intent = new Intent(FinalConfirmActivity.this, BTKeyConfigActivity.class);
					intent.putExtra("CarWizardMessageObj", mCGDevice);
					intent.putExtra("ACTION_FLOW_TYPE", actionFlowType);
					startActivity(intent);
					// Set before finish so the caller sees RESULT_OK when this screen closes.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showInfoToast(FinalConfirmActivity.this, "当前手机不支持蓝牙4.0连接", ToastUtil.Position.TOP);
				}

			}
		});

	}

	/**
	 * Shared by the next-step button and the up arrow, so both disconnect and choose the same
	 * exit.
	 */
	private void finishConfirm() {
		BluetoothProxy.getInstance().disConnect();
		if (actionFlowType == 222) {
			setResult(RESULT_OK);
			finish();
		} else {
			startNewMainActivity();
		}
	}

	public void startNewMainActivity() {
		Intent intent = new Intent();
		intent.setClass(FinalConfirmActivity.this, MainActivity.class);
		// Stores the device's serial under "spiritSn" before MainActivity starts. This screen is
		// not finished here; the "finish" broadcast goes to whatever receivers are registered for
		// that action.
		PreferenceUtils.setPrefString(FinalConfirmActivity.this, "spiritSn", mCGDevice.getSpiritSn());
		startActivity(intent);
		Intent it = new Intent("finish");
		sendBroadcast(it);
	}

	private void loadList() {
		// The try covers only the synchronous part, such as reading the stored user; errors inside
		// the response callbacks are not caught here.
		try {
			CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
			CGAppClient.getUEList(FinalConfirmActivity.this, mCarWizardUser.getmUserKey(), new HttpResponseHandler<UEListBean>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UEListBean response) {
					ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
					if (response != null) {
						if (response.getState() == 0) {
							// 保存到数据库
							response.saveInDB(getApplicationContext());
						} else if (response.getState() == RespState.SESSION_TIME_OUT) {
							// On session timeout nothing is saved and MyEvent(16, 3) is posted
							// instead; onEvent below reloads the list when it receives type 4 with
							// action 16.
							EventBus.getDefault().post(new MyEvent(16, 3));
						}
					} else {
						ToastUtil.showErrorToast(getApplicationContext(), getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(MyEvent event) {
		if (event.getType() == 4) {
			if (event.getActionID() == 16) {
				loadList();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finishConfirm();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only CONFIG_BT_KEY_TWO with RESULT_OK passes RESULT_OK up and closes; any other request
		// code or result leaves the screen open.
		case CONFIG_BT_KEY_TWO:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
}
