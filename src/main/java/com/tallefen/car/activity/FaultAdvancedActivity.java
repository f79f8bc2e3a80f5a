/*
 * Shows fault pages in a ViewPager with a circle indicator and keeps the action-bar title matched
 * to the selected page. It also keeps a Bluetooth link to the device passed in the intent. Once
 * connected it requests authorization, and authOK syncs the device clock. Every received frame
 * goes straight to parseMCU, which picks out the fault-read and fault-report command codes but
 * acts on neither. Upload data is null and BLE data is ignored.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.dalbetia.car.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

public class FaultAdvancedActivity extends BTBaseActivity {
	private CGDevice mDevice;
	private ViewPagerAdapter mViewPagerAdapter;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bit_fault);
		mDevice = (CGDevice) this.getIntent().getSerializableExtra(
				"CarWizardMessageObj");
		/**
		 * ViewPager滑动栏目
		 */
		pager = (ViewPager) findViewById(R.id.viewpager);
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(mViewPagerAdapter);
		// The title is set for page 0 here, because the listener below fires only on later page
		// changes.
		pager.setCurrentItem(0);
		setTitle(mViewPagerAdapter.getPageTitle(0));
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		// The listener goes on the indicator, which registers itself with the pager in
		// setViewPager and passes page events on to it.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTitle(mViewPagerAdapter.getPageTitle(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
	}

	public void sendFault(View view) {

	}

	public void done(View view) {

	}

	@Override
	protected void connect() {
		// Both MAC addresses of the intent's device are passed; onDestroy removes this activity
		// from the proxy's delegates.
		BluetoothProxy.getInstance().autoConnect(this,this, mDevice.getMac(),mDevice.getMac2());
	}

	@Override
	protected String createUploadData() {
		return null;
	}
	@Override
	protected void authOK() {
		BTProtocol.syncCurrentTime(BluetoothProxy.getInstance()
							.getBluetoothSPP(), mDevice.getSpiritSn());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so no more callbacks reach this activity.
		BluetoothProxy.getInstance().removeDelegate(this);
		super.onDestroy();
	}

	@Override
	public void onDeviceConnected(String BluetoothName,
			String BluetoothAddress) {
		super.onDeviceConnected(BluetoothName, BluetoothAddress);
		// Each new connection starts with an authorization request for the device serial.
		BTProtocol.requestAuthorization(
				BluetoothProxy.getInstance()
						.getBluetoothSPP(), mDevice.getSpiritSn());
	}


	@Override
	public void onDataReceived(byte[] data, Bundle extend) {
		// Frames go to parseMCU unchecked; a frame shorter than 18 bytes makes the command copy
		// throw.
		parseMCU(data); 
	}
	@Override
	protected void parseMCU(byte[] ctlData) {
		 
		// Bytes 18 and 19 of a frame hold the two-byte command code.
		byte[] command = Arrays.copyOfRange(ctlData, 18, 20);
		if ((command[0] & 0xff) == 0x82
				&& (command[1] & 0xff) == 0x01) {
			// 故障读取

		} else if ((command[0] & 0xff) == 0x41
				&& (command[1] & 0xff) == 0) {
			// 故障上报

		}
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data) {
	}

	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();

	}

}
