/*
 * Lets the user pick a vehicle type for a device and then either passes the choice to
 * AddDeviceBTActivates410 or, when the CFF extra is "MSA", connects over Bluetooth and pushes that
 * type's parameters to the device. onCreate reads the device and CFF extras and requests the type
 * list, whose callback fills the spinner. In reset mode, control runs connect, onDeviceConnected,
 * authOK, startParamsSetting and then VehicleTypeParamsConfig.start. parseMCU feeds device bytes
 * to that config, and its listener ends in resetFinish or resetUnFinish. Child activities use
 * request code 1, and their RESULT_OK is passed back up.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.function.VehicleTypeParamsConfig;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.VehicleTypeBean410;
import com.tallefen.car.model.VehicleTypeData410;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class VehicleTypeChooseActivity410 extends BTBaseActivity implements View.OnClickListener {
	/**
	 * Sent as the CFF extra to AddDeviceBTActivates410, so the next screen sees where it was
	 * opened from.
	 */
	public final static String COME_FROM = "VehicleTypeChooseActivity";
	public final static int REQUEST_VEHICLE_TYPE = 15;
	public final static int REQUEST_VT_SKIP = 11;
	/**
	 * Extra key for the chosen VehicleTypeData410 handed to AddDeviceBTActivates410.
	 */
	public final static String VEHICLE_TYPE = "VT";
	private TextView brandTxt;
	private ActionProcessButton nextStep;
	/**
	 * Null until the type request succeeds; spinner position p maps to data.get(p - 1).
	 */
	private List<VehicleTypeData410> data;
	private Spinner vtspinner;
	private MaterialDialog mProgressDialog = null;
	private CGDevice mCGDevice;
	private VehicleTypeData410 selectType;
	/**
	 * The CFF extra: "MSA" selects reset mode, and null is the only value that shows the skip
	 * menu.
	 */
	private String comeFrom;
	private ImageView imageView1;
	private View menuView;
	private CarWizardUser mCarWizardUser;
	private StepView stepView;
	private LinearLayout tipLayout;
	private TextView textView2;
	private VehicleTypeParamsConfig vehicleTypeParamsConfig;

	@Override
	protected void onActionScreenOff() {
		// Only reset mode closes when the screen turns off; the add-device flow stays open.
		if(comeFrom!=null&&comeFrom.equals("MSA"))
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required: mCGDevice.getSpiritSn() is called without a null check further down.
		mCGDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		comeFrom = getIntent().getStringExtra("CFF");
		// Supplies the user key for both the type request and the report.
		mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
		initActionBar();
		setContentView(R.layout.activity_vehicle_type_choose);

		brandTxt = (TextView) findViewById(R.id.brandTxt);

		vtspinner = (Spinner) findViewById(R.id.vtspinner);

		imageView1 = (ImageView) findViewById(R.id.imageView1);

		textView2 = (TextView) findViewById(R.id.textView2);

		tipLayout = (LinearLayout) findViewById(R.id.layout2);

		nextStep = (ActionProcessButton) findViewById(R.id.next_step);

		stepView = (StepView) findViewById(R.id.stepView);
		stepView.showStep(1);

		stepView.setStepCounts(2);

		nextStep.setOnClickListener(this);

		// Reset mode retitles the screen, relabels the button and hides the step indicator, image
		// and tip.
		if (comeFrom != null && comeFrom.equals("MSA")) {

			setTitle(getString(R.string.paras_reset_title));
			stepView.setVisibility(View.GONE);
			nextStep.setText(getString(R.string.reset_label));

			imageView1.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		} else {
			// 需要停止自动连接
			BluetoothProxy.getInstance().stopAutoConnect(this);
		}
		// Created before the request so onStop always has a config to stop.
		initVehicleTypeParamsConfig();
		// Sent at once; the callback's onStart shows the progress dialog and onSuccess fills the
		// spinner.
		CGAppClient.getVehicleType410(this, mCarWizardUser.getmUserKey(), mCGDevice.getSpiritSn(),
				getVehicleTypeCallBack);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, so leaving the screen stops a reset that is still in progress.
		if (vehicleTypeParamsConfig != null) {
			vehicleTypeParamsConfig.stop();
		}
	}

	private void initVehicleTypeParamsConfig() {
		vehicleTypeParamsConfig = new VehicleTypeParamsConfig(this);
		vehicleTypeParamsConfig.setmDevice(mDevice);
		/**
		 * 当重置完成时UI处理
		 */
		vehicleTypeParamsConfig.setConfigParamsUIListener(new VehicleTypeParamsConfig.ConfigParamsUIListener() {

			@Override
			public void showUnfinishUI() {
				resetUnFinish();
			}

			@Override
			public void showStartUI() {

			}

			@Override
			public void showFinishUI() {
				resetFinish();
			}
		});
	}

	/**
	 * Reports the chosen type to the server, then closes the dialog and returns RESULT_OK.
	 */
	private void resetFinish() {
		reportVehicleType();
		ToastUtil.showInfoToast(VehicleTypeChooseActivity410.this, "参数重置成功", ToastUtil.Position.TOP);
		cancelDialog();

		setResult(RESULT_OK);

		finish();
	}

	/**
	 * Also returns RESULT_OK, so the caller cannot tell a failed reset from a successful one by
	 * the result code.
	 */
	private void resetUnFinish() {
		ToastUtil.showErrorToast(this, "参数重置失败", ToastUtil.Position.TOP);
		cancelDialog();
		setResult(RESULT_OK);
		finish();
	}

	private void initSpinner() {
		// getVehicleType also sets currentPosition, so it must run before the setSelection call
		// below.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.vehicle_type_spinner_item,
				R.id.text1, getVehicleType(data));
		vtspinner.setAdapter(adapter);
		/**
		 * 默认初始品牌选择第一个选项
		 * 如果是MSA，默认显示当前车型
		 */
		if (data != null && data.size() >= 1) {
			brandTxt.setText(data.get(0).getBrandName());
		} else {
			brandTxt.setText(getResources().getString(R.string.unknow));
		}
		// If no entry matched the device's type, currentPosition stays 0 and the placeholder stays
		// selected.
		if (comeFrom != null && comeFrom.equals("MSA")) {
			// 获取当前车型
			vtspinner.setSelection(currentPosition);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (comeFrom == null || !comeFrom.equals("MSA")) {
			BluetoothProxy.getInstance().removeDelegate(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both "MSA" and any other CFF value get no skip menu.
		if (comeFrom == null) {
			getMenuInflater().inflate(R.menu.vt_menu, menu);
		}
		return true;
	}

	/**
	 * Spinner index of the device's current type, written by isCurVehicleType; 0 means the
	 * placeholder.
	 */
	private int currentPosition;

	/**
	 * 判断是否为当前车型
	 */
	public boolean isCurVehicleType(int position, long vehicleTypeId) {
		// With device id "42" and entry id 42 at position 3, currentPosition becomes 3 and the
		// result is true. A non-numeric id such as "abc" throws in parseInt; the exception is
		// swallowed and the result is false. If several entries match, the last one wins.
		try {
			// 若对象不存在，即没有设置过
			if (mCGDevice != null && !TextUtils.isEmpty(mCGDevice.getVehicleTypeId())) {
				int vtid = Integer.parseInt(mCGDevice.getVehicleTypeId());
				if (vehicleTypeId == vtid) {
					currentPosition = position;
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public String[] getVehicleType(List<VehicleTypeData410> data) {
		// Slot 0 is the "please choose" placeholder, so spinner position p maps to data index p -
		// 1; a list of 3 types gives 4 entries. A null list gives only the placeholder, and
		// onSuccess passes whatever getData() returned.
		String vehicleTypes[] = new String[data == null ? 1 : data.size() + 1];
		for (int i = 0; i < vehicleTypes.length; i++) {
			if (i == 0) {
				vehicleTypes[i] = "请选择";
			} else {
				VehicleTypeData410 vt410 = data.get(i - 1);
				// Marks the device's present type so the user can see it in the list.
				if (isCurVehicleType(i, vt410.getId())) {
					vehicleTypes[i] = vt410.getVehicleType() + "(当前车型)";
				} else {
					vehicleTypes[i] = vt410.getVehicleType();
				}
			}
		}
		return vehicleTypes;
	}

	HttpResponseHandler<VehicleTypeBean410> getVehicleTypeCallBack = new HttpResponseHandler<VehicleTypeBean410>() {

		@Override
		public void onStart() {
			dialog("获取车型参数中...");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				VehicleTypeBean410 errorResponse) {
			ToastUtil.showErrorToast(VehicleTypeChooseActivity410.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
			cancelDialog();
			finish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, VehicleTypeBean410 response) {
			cancelDialog();
			// State 0 is success. Any other state shows the server's message, or the generic
			// network text when there is none, and closes the screen.
			if (response != null && response.getState() == 0) {
				data = response.getData();
				initSpinner();
			} else {
				if (response != null && !TextUtils.isEmpty(response.getMessage())) {
					ToastUtil.showErrorToast(VehicleTypeChooseActivity410.this, response.getMessage(), ToastUtil.Position.TOP);
				} else {
					ToastUtil
							.showErrorToast(VehicleTypeChooseActivity410.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}
				finish();
			}
		}

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
		switch (item.getItemId()) {

		case R.id.menu_skip:
			// Asks for confirmation. Yes calls onCancel(null), which continues adding the device
			// without a vehicle type.
			new AlertDialogWrapper.Builder(this).setTitle(getString(R.string.please_note))
					.setMessage(getResources().getString(R.string.vt_skip_confirm_tips))
					.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onCancel(null);
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;

		default:
            handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}
	
	/**
	 * Same hand-off as the add-device branch of next_step, but without the VEHICLE_TYPE extra;
	 * onActivityResult handles request code 1.
	 */
	public void onCancel(View view)
	{
        Intent i = new Intent(VehicleTypeChooseActivity410.this,AddDeviceBTActivates410.class);
        Bundle bundle = new Bundle();
        bundle.putString("CFF", VehicleTypeChooseActivity410.COME_FROM);
        bundle.putSerializable("CarWizardMessageObj", mCGDevice);
        i.putExtras(bundle);
        startActivityForResult(i, 1);	
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			int position = vtspinner.getSelectedItemPosition();
			// Position 0 is the "请选择" placeholder, so nothing is chosen until the user moves off
			// it.
			if (position != 0) {

				// Shifts by one past the placeholder; position 2 picks data.get(1).
				selectType = data.get(position - 1);

				if (comeFrom != null && comeFrom.equals("MSA")) {
					dialog(getString(R.string.vt_resetting));
					BluetoothProxy.getInstance().getBluetoothSPP();
					// Connecting continues in onDeviceConnected, which triggers authOK and the
					// parameter write.
					connect();
				} else {
					Intent i = new Intent(VehicleTypeChooseActivity410.this,AddDeviceBTActivates410.class);
			        Bundle bundle = new Bundle();
			        bundle.putString("CFF", VehicleTypeChooseActivity410.COME_FROM);
			        bundle.putSerializable("CarWizardMessageObj", mCGDevice);
			        bundle.putSerializable(VehicleTypeChooseActivity410.VEHICLE_TYPE, selectType);
			        i.putExtras(bundle);
			        startActivityForResult(i, 1);	
				}
			} else {
				ToastUtil.showInfoToast(this, "请选择车型", ToastUtil.Position.TOP);
			}
			break;

		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onDeviceConnected(String deviceName, String address) {
		super.onDeviceConnected(deviceName, address);
		// Hands the device to the inherited mDevice field; the config reads it when
		// startParamsSetting recreates it.
		mDevice = mCGDevice;
		authOK();
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data) {

	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void authOK() {
		startParamsSetting();
	}

	@Override
	protected void parseMCU(byte[] data) {
		// Incoming device bytes drive the config, which reports the outcome through the listener
		// set in initVehicleTypeParamsConfig.
		vehicleTypeParamsConfig.parseMCU(data);
	}

	private void reportVehicleType() {
		// An exception while reporting is swallowed, so resetFinish still shows its toast and
		// finishes.
		try {
			CGAppReportClient.vehicleTypeReport(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(),
					String.valueOf(selectType.getId()), new CGAppReportReponse(this, mCarWizardUser));
		} catch (Exception e) {

		}
	}

	@Override
	protected void connect() {
		// Both stored MAC addresses of the device are passed to the proxy.
		BluetoothProxy.getInstance().autoConnect(this, this, mCGDevice.getMac(), mCGDevice.getMac2());
	}

	private void startParamsSetting() {
		// Without a chosen type or its rk410 parameters, the reset fails at once.
		if (selectType == null || selectType.getRk410() == null) {
			resetUnFinish();
			return;
		}
		// onCreate always creates the config, so this builds a new instance that picks up the
		// current mDevice before the parameters are set.
		if (vehicleTypeParamsConfig != null){
			initVehicleTypeParamsConfig();
		}
		vehicleTypeParamsConfig.setParams410(selectType.getRk410());
		vehicleTypeParamsConfig.start();
	}

	void dialog(String note) {
		// Not cancelable. Each call builds a new dialog, and only the latest is kept for
		// cancelDialog.
		mProgressDialog = new MaterialDialog.Builder(this).content(note).progress(true, 0).cancelable(false).show();
	}

	void cancelDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Enables the button again after any child activity returns.
		nextStep.setEnabled(true);
		switch (requestCode) {
		case 1:
			// Disconnects whatever the result. RESULT_OK also closes this screen, so a finished
			// chain unwinds back to the caller.
			BluetoothProxy.getInstance().disConnect();
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

}
