/*
 * Lets the user pick a vehicle model from a list fetched from the server, then either hands the
 * model to the Bluetooth pairing screen or, when the "CFF" extra is "MSA", writes the model's
 * parameters to the device. In that reset mode a click calls connect(), onDeviceConnected() sets
 * mDevice and calls authOK(), and each reply parsed in parseMCU() sends the next request: pole
 * pairs and wheel size, then battery parameters, then the speed limit. After the last
 * acknowledgement the model is reported to the server and the screen finishes with RESULT_OK. The
 * fields data, selectType, mDevice and mProgressDialog are shared by these steps.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.akexorcist.bluetoothspp.ByteConvert;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.processbutton.iml.ActionProcessButton;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppReportClient;
import com.tallefen.car.content.CGAppReportReponse;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.VehicleTypeBean;
import com.tallefen.car.model.VehicleTypeData;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.StepView;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.List;

/**
 * 车型选择界面
 */
public class VehicleTypeChooseActivity extends BTBaseActivity implements
		View.OnClickListener {
	public static final int REQUEST_VEHICLE_TYPE = 14;
	public static final int REQUEST_VT_SKIP = 11;
	/**
	 * Put under the "CFF" extra when starting AddDeviceBTActivates, so that screen can tell which
	 * screen opened it.
	 */
	public static final String COME_FROM = "VehicleTypeChooseActivity";
	/**
	 * Key under which the chosen VehicleTypeData is passed to the pairing screen.
	 */
	public static final String VEHICLE_TYPE = "VT";

	// 品牌
	private TextView brandTxt;

	private Spinner vtspinner;
	/**
	 * Models returned by the server; spinner position i above 0 maps to data.get(i - 1), because
	 * position 0 holds the placeholder label.
	 */
	private List<VehicleTypeData> data;
	// 下一步
	private ActionProcessButton nextStep;

	// 序列号,蓝牙mac
	private CGDevice mCGDevice;

	/**
	 * User record from the local database; its key is sent with both the model lookup and the
	 * model report.
	 */
	private CarWizardUser mCarWizardUser;

	// 显示xml中用到技巧
	private ImageView imageView1;
	// 说明
	private TextView textView2;
	// 蓝牙匹配提示内容
	private LinearLayout tipLayout;

	// 选中车型
	private VehicleTypeData selectType;

	/**
	 * Value of the "CFF" extra: "MSA" switches to parameter-reset mode, and null enables the skip
	 * menu.
	 */
	private String comeFrom;

	// 流程图
	private StepView stepView;

	// menu 添加view
	private View menuView;

	@Override
	protected void onActionScreenOff() {
		// Only in reset mode does turning the screen off close this screen.
		if (comeFrom != null && comeFrom.equals("MSA")) {
			finish();
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the device extra and the stored user must be present, since the request at the end
		// of this method reads the serial number and the user key.
		mCGDevice = (CGDevice) getIntent().getSerializableExtra(
				"CarWizardMessageObj");
		comeFrom = getIntent().getStringExtra("CFF");
		mCarWizardUser = CarWizardDBHelper.getInstance()
				.getCarWizardUserFromTable();
		initActionBar();

		// 初始化UI控件
		setContentView(R.layout.activity_vehicle_type_choose);
		brandTxt = (TextView) findViewById(R.id.brandTxt);
		vtspinner = (Spinner) findViewById(R.id.vtspinner);
		// 显示xml中用到技巧
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// 说明
		textView2 = (TextView) findViewById(R.id.textView2);
		// 蓝牙匹配提示内容
		tipLayout = (LinearLayout) findViewById(R.id.layout2);

		nextStep = (ActionProcessButton) findViewById(R.id.next_step);
		// 流程图
		stepView = (StepView) findViewById(R.id.stepView);
		// Shows step 1 of a two-step flow; the indicator is hidden in reset mode.
		stepView.showStep(1);
		stepView.setStepCounts(2);

		nextStep.setOnClickListener(this);
		if (comeFrom != null && comeFrom.equals("MSA")) {
			setTitle(getString(R.string.paras_reset_title));
			stepView.setVisibility(View.GONE);
			nextStep.setText(getString(R.string.reset_label));
			imageView1.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}else{
			// 断开重连
			BluetoothProxy.getInstance().stopAutoConnect(this);
		}

		// The spinner gets its adapter only when this asynchronous request succeeds; meanwhile a
		// non-cancelable progress dialog covers the screen.
		CGAppClient.getVehicleType(this, mCarWizardUser.getmUserKey(),
				mCGDevice.getSpiritSn(), getVehicleTypeCallBack);

	}

	/**
	 * 初始化控件
	 */
	private void initSpinner() {

		// 车型选择
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.vehicle_type_spinner_item, R.id.text1,
				getVehicleType(data));
		vtspinner.setAdapter(adapter);
		// The brand is taken from the first model only; a null or empty list shows the "unknown"
		// string.
		if (data != null && data.size() >= 1) {
			brandTxt.setText(data.get(0).getBrandName());
		} else {
			brandTxt.setText(getResources().getString(R.string.unknow));
		}
	}

	@Override
	protected void connect() {
		// Both MAC addresses of the device are passed; a successful connection arrives in
		// onDeviceConnected.
		BluetoothProxy.getInstance().autoConnect(this, VehicleTypeChooseActivity.this, mCGDevice.getMac(), mCGDevice.getMac2());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Outside reset mode this screen removes itself as a delegate of the Bluetooth proxy each
		// time it resumes.
		if(comeFrom!=null&&comeFrom.equals("MSA")){
		}else{
			BluetoothProxy.getInstance().removeDelegate(this);
		}
	}

	@Override
	protected String createUploadData() {
		// No data to upload from this screen.
		return null;
	}

	/**
	 * First write of the reset chain: pole pairs and wheel size, each parsed as a signed byte, so
	 * text that is not a number from -128 to 127 throws NumberFormatException; mDevice must
	 * already be set by onDeviceConnected.
	 */
	@Override
	protected void authOK() {
		// 设置极对数和轮径
		BTProtocol.requestMoreSet(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn(),
				new byte[] { Byte.parseByte(selectType.getPolepairs()),
						Byte.parseByte(selectType.getWheelSize()) });
	}

	private void initActionBar() {
		// Enables the up arrow, which finishes the screen through onSupportNavigateUp.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			int position = vtspinner.getSelectedItemPosition();
			// Position 0 is the placeholder, so nothing is chosen; e.g. position 3 selects
			// data.get(2).
			if (position != 0) {
				selectType = data.get(position - 1);
				if (comeFrom != null && comeFrom.equals("MSA")) {
					// The dialog stays until parseMCU reports success or failure.
					dialog(getString(R.string.vt_resetting));
					// 进入等待状态接收蓝牙MCU数据
					BluetoothProxy.getInstance().getBluetoothSPP();
					//断开连接重连,连接后会响应 onDeviceConnected方法
					connect();
				} else {
					Intent intent = new Intent(VehicleTypeChooseActivity.this,
							AddDeviceBTActivates.class);
					Bundle name = new Bundle();
					name.putString("CFF", COME_FROM);
					name.putSerializable("CarWizardMessageObj", mCGDevice);
					name.putSerializable(VEHICLE_TYPE, selectType);
					intent.putExtras(name);
					// Request code 1 lets onActivityResult disconnect Bluetooth and pass success
					// back.
					startActivityForResult(intent, 1);
				}
			} else {
				ToastUtil.showInfoToast(this, "请选择车型",
						ToastUtil.Position.TOP);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		// Every later protocol request reads the serial number from mDevice, so it must be set
		// before authOK runs.
		mDevice = mCGDevice;
		// 连接成功后开始设置参数
		authOK();
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data) {
	}

	@Override
	protected void parseMCU(byte[] data) {
		// A frame carries a two-byte command at offsets 18 and 19 and parameters from offset 20 up
		// to, but not including, the last two bytes; a first parameter byte of 0x00 means the step
		// succeeded. A failed step closes the dialog and shows a toast, but leaves the screen
		// open.
		final byte[] _CTL_data = data;
		// 解析控制
		byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);
		// Command 145/2 acknowledges pole pairs and wheel size; the battery write that follows
		// runs inside this try, so a parse error in it also lands in the catch.
		if ((command[0] & 0xff) == 145
				&& (command[1] & 0xff) == 2) {
			try {
				// If the frame is shorter than 21 bytes, params is empty and params[0] throws. The
				// catch below then closes the progress dialog and reports the failure.
				byte[] params = Arrays.copyOfRange(_CTL_data, 20,
						_CTL_data.length - 2);
				if (params[0] == 0x00) {
					Log.d("cyy", "------极对数，轮径设置成功!");
					setBatteryParame();
				} else {
					cancelDialog();
					ToastUtil.showInfoToast(this, "参数重置失败",
							ToastUtil.Position.TOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cancelDialog();
				ToastUtil.showInfoToast(this, "参数重置失败",
						ToastUtil.Position.TOP);
			}

		} else if ((command[0] & 0xff) == 145
				&& (command[1] & 0xff) == 3) {
			try {
				byte[] params = Arrays.copyOfRange(_CTL_data, 20,
						_CTL_data.length - 2);
				if (params[0] == 0x00) {
					Log.d("cyy", "------电瓶参数设置成功!");
					//设置车辆限速
					byte speedBit = (byte) formatValue(selectType
							.getPercentageSpeed());
					BTProtocol.requestElectricity(BluetoothProxy.getInstance()
							.getBluetoothSPP(), mDevice.getSpiritSn(),
							new byte[] { speedBit, 0x00, 0x05 });
				} else {
					cancelDialog();
					ToastUtil.showInfoToast(this, "参数重置失败",
							ToastUtil.Position.TOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cancelDialog();
				ToastUtil.showInfoToast(this, "参数重置失败",
						ToastUtil.Position.TOP);
			}

		} else if ((command[0] & 0xff) == 129
				&& (command[1] & 0xff) == 0x00) {
			try {
				byte[] params = Arrays.copyOfRange(_CTL_data, 20,
						_CTL_data.length - 2);
				if (params[0] == 0x00) {
					//车辆型号上报给后台
					reportVehicleType();
					ToastUtil.showInfoToast(this, "参数重置成功",
							ToastUtil.Position.TOP);
					cancelDialog();
					setResult(RESULT_OK);
					finish();
					Log.d("cyy", "------限速百分比设置成功!");
				} else {
					cancelDialog();
					ToastUtil.showInfoToast(this, "参数重置失败",
							ToastUtil.Position.TOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cancelDialog();
				ToastUtil.showInfoToast(this, "参数重置失败",
						ToastUtil.Position.TOP);
			}

		}

	}

	/**
	 * Loads the model list: onStart blocks the screen with a progress dialog, and any failure
	 * closes the screen, so the list is never left half-shown.
	 */
	HttpResponseHandler<VehicleTypeBean> getVehicleTypeCallBack = new HttpResponseHandler<VehicleTypeBean>() {

		@Override
		public void onStart() {
			dialog("获取车型参数中...");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				VehicleTypeBean response) {
			ToastUtil.showErrorToast(VehicleTypeChooseActivity.this,
					getString(R.string.net_exception), ToastUtil.Position.TOP);
			cancelDialog();
			finish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, VehicleTypeBean response) {
			cancelDialog();
			// State 0 means success; a null response or any other state closes the screen with a
			// network-error toast.
			if (response != null && response.getState() == 0) {
				data = response.getData();
				initSpinner();
			} else {
				finish();
				ToastUtil.showErrorToast(VehicleTypeChooseActivity.this,
						getString(R.string.net_exception), ToastUtil.Position.TOP);
			}
		}
	};

	/**
	 * 重置电瓶参数
	 */
	private void setBatteryParame() {
		// 14-byte battery payload: bytes 0 to 2 are voltage, cell count and capacity, bytes 3 to 7
		// are one-byte coefficients and range values, and bytes 8 to 13 are three voltages of two
		// bytes each.
		byte[] orgs = new byte[14];
		orgs[0] = Byte.parseByte(selectType.getBatteryVoltage());
		orgs[1] = Byte.parseByte(selectType.getBatteryNum());
		orgs[2] = Byte.parseByte(selectType.getBatteryCapacity());

		// 放电系数
		int fangDianXiSuValue = formatValue(selectType
				.getDischargeCoefficient());
		// 随机系数
		int suiJianXiSuValue = formatValue(selectType
				.getBatteryAttenuationCoefficient());
		// 温度系数
		int wenDuXiSuValue = formatValue(selectType
				.getTemperatureCoefficient());
		// 续航
		int xuHangValue = formatValue(selectType.getDefaultCrusingDis());
		// 续航补偿
		int xuHangBuCangValue = formatValue(selectType
				.getCrusiseDisCpsParameter());
		// 上限电压
		int shangXianDYValue = formatValue(selectType
				.getEmptyUpperlimitVoltage());
		// 下限电压
		int xiaXianDYValue = formatValue(selectType
				.getEmptyLowerlimitVoltage());
		// 告警电压
		int gjDYValue = formatValue(selectType
				.getEmptyWarnVoltage());

		setDiffBatteryValue(orgs, fangDianXiSuValue, suiJianXiSuValue,
				wenDuXiSuValue, xuHangValue, xuHangBuCangValue,
				shangXianDYValue, xiaXianDYValue, gjDYValue);

		BTProtocol.requestBattery(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(),
				orgs);
	}

	private int formatValue(String valueStr) {
		int value = 0;
		// Null, empty or all-blank text gives 0; other text is parsed untrimmed, so " 5" or "1.5"
		// throws NumberFormatException.
		if (valueStr != null && !"".equals(valueStr.trim())) {
			value = Integer.parseInt(valueStr);
		}
		return value;
	}

	/**
	 * Fills bytes 3 to 13 of orgs in place; each single-byte field keeps only the low 8 bits of
	 * its int.
	 */
	private void setDiffBatteryValue(byte[] orgs, int fangDianXiSuValue,
			int suiJianXiSuValue, int wenDuXiSuValue, int xuHangValue,
			int xuHangBuCangValue, int shangXianDYValue, int xiaXianDYValue,
			int gjDYValue) {
		// 放电系数
		orgs[3] = (byte) fangDianXiSuValue;
		// 随机系数
		orgs[4] = (byte) suiJianXiSuValue;
		// 温度系数
		orgs[5] = (byte) wenDuXiSuValue;
		// 续航
		orgs[6] = (byte) xuHangValue;
		// 续航补偿
		orgs[7] = (byte) xuHangBuCangValue;
		// 上限电压
		byte[] shangXian = ByteConvert.intToBytes(shangXianDYValue);
		// Only elements 2 and 3 of the four-element array from ByteConvert.intToBytes are sent, as
		// are the two voltages below.
		orgs[8] = shangXian[2];
		orgs[9] = shangXian[3];
		// 下限电压
		byte[] xiaXianDY = ByteConvert.intToBytes(xiaXianDYValue);
		orgs[10] = xiaXianDY[2];
		orgs[11] = xiaXianDY[3];
		// 告警电压
		byte[] gjDY = ByteConvert.intToBytes(gjDYValue);
		orgs[12] = gjDY[2];
		orgs[13] = gjDY[3];

	}

	public String[] getVehicleType(List<VehicleTypeData> data) {
		// Returns count + 1 labels with the placeholder first; e.g. two models give three labels,
		// and a null list gives just the placeholder.
		int count = data == null ? 0 : data.size();
		String[] vehicleTypes = new String[count + 1];

		for (int i = 0; i < count + 1; i++) {
			if (i == 0)
				vehicleTypes[i] = "请选择";
			else
				vehicleTypes[i] = data.get(i - 1).getVehicleType();
		}

		return vehicleTypes;
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Holds the dialog most recently shown by dialog(); cancelDialog does nothing when none was
	 * shown.
	 */
	private MaterialDialog mProgressDialog = null;

	private void reportVehicleType() {
		try {
			// The model id is sent as text together with the user key and serial number.
			CGAppReportClient.vehicleTypeReport(this, mCarWizardUser.getmUserKey(), mDevice.getSpiritSn(), String.valueOf(selectType.getId()), new CGAppReportReponse(this, mCarWizardUser));
		} catch (Exception e) {
		}
	}

	void dialog(String note) {
		mProgressDialog = new MaterialDialog.Builder(this).content(note)
				.progress(true, 0).cancelable(false).show();
	}

	void cancelDialog() {
		if (mProgressDialog != null)
			mProgressDialog.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The skip menu appears only when the screen was opened without a "CFF" extra.
		if (comeFrom == null) {
			getMenuInflater().inflate(R.menu.vt_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;
		switch (item.getItemId()) {
		case R.id.menu_skip:
			// Asks for confirmation; the positive button goes to pairing without a chosen model,
			// and the negative button only closes the dialog.
			new AlertDialogWrapper.Builder(this)
		     .setTitle(getString(R.string.please_note))
		     .setMessage(getResources().getString(R.string.vt_skip_confirm_tips))
		     .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dlg, int i) {
		        	 dlg.dismiss();
			       	 onCancel(null);
		         }
		     }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			handle = true;
			break;
		default:
			handle = super.onOptionsItemSelected(item);
			break;
		}
		return handle;
	}

	public void onCancel(View view) {
		// Same start as the normal next step, but without the VEHICLE_TYPE extra.
		Intent intent = new Intent(VehicleTypeChooseActivity.this,
				AddDeviceBTActivates.class);
		Bundle name = new Bundle();
		name.putString("CFF", COME_FROM);
		name.putSerializable("CarWizardMessageObj", mCGDevice);
		intent.putExtras(name);
		startActivityForResult(intent, 1);
	}

	/**
	 * 重载onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The next button is re-enabled whenever any result comes back.
		nextStep.setEnabled(true);
		switch (requestCode) {
		case 1:
			// For request 1 Bluetooth is disconnected whatever the result; RESULT_OK also closes
			// this screen and passes success to its caller.
			BluetoothProxy.getInstance().disConnect();
			if (resultCode == RESULT_OK) {
				// 返回到车辆设置界面
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

}
