/*
 * Settings menu shown while a device is connected. It closes itself when the screen turns off,
 * when the Bluetooth link is gone on resume, or when a child returns result code 1111. Each button
 * opens a sub-screen and forwards the CGDevice extra this screen was started with. onStart
 * refreshes a badge on the update row from the local database.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.UEUpdateDao;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.BadgeView;
import com.dalbetia.car.R;

public class UESettingActivity extends BaseActivity {
	RelativeLayout updateLayout;
	BadgeView ueversion_ueSettingBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_ue_setting);
		setTitle("系统设置");

		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);

		// The badge is only created here; onStart decides whether it is attached or removed.
		ueversion_ueSettingBadge = new BadgeView(this, updateLayout);
	}

	@Override
	protected void onActionScreenOff() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen rechecks the link, so coming back after a disconnect closes
		// the settings menu.
		if (!(BluetoothProxy.getInstance().isConnected())) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		new AsyncTask<Void, Void, UEUpdateData>() {
			// These fields are set when the task is constructed, so the database is opened on the
			// thread that calls onStart; only the query runs in the background, and onPostExecute
			// closes the helper.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					UESettingActivity.this, "messages-db", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			DaoSession daoSession = daoMaster.newSession();
			UEUpdateDao ueUpdateDao = daoSession.getUeUpdateDao();

			@Override
			protected UEUpdateData doInBackground(Void... params) {
				// A non-null result means the DAO found a record for argument 0; the badge is
				// shown in that case and hidden otherwise.
				return ueUpdateDao.queryUnread_Verson(0);
			}

			@Override
			protected void onPostExecute(UEUpdateData ueUpdate) {
				if (helper != null) {
					helper.close();
				}
				if (ueUpdate != null) {
					// Adding only when the badge has no parent, and removing only when it has one,
					// stops repeated onStart calls from attaching the badge twice or detaching one
					// that is not shown.
					if (ueversion_ueSettingBadge.getParent() == null) {
						ueversion_ueSettingBadge.beAddToUpdateView();
					}
				} else {
					if (ueversion_ueSettingBadge.getParent() != null) {
						ueversion_ueSettingBadge.beRemovedFromViewGroup();
					}
				}
			}
		}.execute();

	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that finishes with result code 1111 closes this screen as well, whatever the
		// request code.
		if (resultCode == 1111) {
			finish();
		}
	}

	public void onMoreSet(View view) {
		if (!(BluetoothProxy.getInstance().isConnected())) {
			ToastUtil.showInfoToast(UESettingActivity.this, "蓝牙连接中...",
					ToastUtil.Position.TOP);
		} else {
			Intent intent = new Intent(this, MoreSetGroupActivity.class);
			intent.putExtra("CarWizardMessageObj",
					getIntent().getSerializableExtra(
							"CarWizardMessageObj"));
			startActivityForResult(intent, 1000);
		}
	}

	public void restoreFactorySetting(View view) {
		if (!(BluetoothProxy.getInstance().isConnected())) {
			ToastUtil.showInfoToast(UESettingActivity.this, "蓝牙连接中...",
					ToastUtil.Position.TOP);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("CFF", "MSA");
			bundle.putSerializable("CarWizardMessageObj",
					getIntent().getSerializableExtra(
							"CarWizardMessageObj"));
			intent.putExtras(bundle);
			intent.setClass(this, VehicleTypeChooseActivity.class);
			startActivityForResult(intent, VehicleTypeChooseActivity.REQUEST_VEHICLE_TYPE);
		}
	}

	public void update(View view) {
		Intent intent = new Intent(this, DeviceUpdateActivity.class);
		intent.putExtra("CarWizardMessageObj",
				getIntent().getSerializableExtra(
						"CarWizardMessageObj"));
		startActivityForResult(intent, 1001);
	}

	public void about(View view) {
		Intent intent = new Intent(this, AboutDeviceActivity.class);
		intent.putExtra("CarWizardMessageObj",
				getIntent().getSerializableExtra(
						"CarWizardMessageObj"));
		startActivityForResult(intent, 1002);
	}

}
