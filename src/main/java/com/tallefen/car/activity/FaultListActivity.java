/*
 * Shows the fault history saved for one device. It reads a map of fault states from preferences,
 * under a key built from the device serial. Each fault type that has a fault is written into one
 * TextView, with its faulted items indented beneath it. If nothing is stored under the key, the
 * TextView keeps whatever text the layout gave it.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.FaultItemState;
import com.tallefen.car.model.FaultState;
import com.tallefen.car.util.PreferenceUtils;
import com.dalbetia.car.R;

import java.util.List;
import java.util.Map;

/**
 * 历史故障
 */
public class FaultListActivity extends BaseActivity {

	TextView tv_guzhang; 

	CGDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		this.setContentView(R.layout.activity_fault_report);
		setTitle("故障详情");

		mDevice = (CGDevice) this.getIntent().getSerializableExtra(
				"CarWizardMessageObj");

		// getFaultKey reads mDevice, so the device must be taken from the intent first; a missing
		// map yields null.
		Map<Integer, FaultState> faultStateMap = PreferenceUtils.getObject(FaultListActivity.this, getFaultKey(),null);
		
		tv_guzhang = (TextView) findViewById(R.id.guzhang);  

			if (faultStateMap != null) {

				StringBuffer sb = new StringBuffer();

				for (Map.Entry<Integer, FaultState> me : faultStateMap
						.entrySet()) {
					FaultState faultState = me.getValue();
					// Null entries and types without a fault are skipped.
					if (faultState != null && faultState.isHaveFault()) {
						sb.append(faultState.faultTypeName + ":\n");
						List<FaultItemState> faultItemList = faultState
								.getFaultItemList();
						if (faultItemList != null) {
							for (int i = 0; i < faultItemList.size(); i++) {
								FaultItemState faultItemState = faultItemList
										.get(i);

								// Only items whose isFault value is 1 are listed.
								if (faultItemState.getIsFault() == 1) {

									// Items matched by haveGuZhangSufStr are printed as is; all
									// others get the 故障 suffix.
									if (haveGuZhangSufStr(faultState,faultItemState)) {
										sb.append("\t\t\t\t\t\t\t"
												+ faultItemState.getItemState()
												+ "\n");
									} else {
										sb.append("\t\t\t\t\t\t\t"
												+ faultItemState.getItemState()
												+ "故障\n");
									}

									if (i < faultItemList.size() - 1) {
									} 
								}
							}

							// A blank line follows each type's item block.
							sb.append("\n");

						}
					}
				}

				tv_guzhang.setText(sb.toString());

			}
		 
	}

	public boolean haveGuZhangSufStr(FaultState faultState,FaultItemState faultItemState) {

		// True for items 1 and 2 of type 3 and for item 1 of types 4 and 5. Example: type 4, item
		// 2 gives false, so that line gets the suffix.
		return (faultState.getFaultTypeId() == 3 && (faultItemState.getItemId() == 1  || faultItemState
				.getItemId() == 2))
				|| (faultState.getFaultTypeId() == 5 && faultItemState
						.getItemId() == 1)
				|| (faultState.getFaultTypeId() == 4 && faultItemState
						.getItemId() == 1);
	}

	/**
	 * 当前故障状态key
	 */
	public String getFaultKey() {
		// Only a map stored under exactly this prefix plus the device serial is read back.
		return "LAST_FAULT_STATE_MAP_"
				+ mDevice.getSpiritSn();
	}

	/**
	 * 上次的得分key
	 */
	public String getScoreKey() {
		// Key of the form LAST_SCORE_ followed by the device serial.
		return "LAST_SCORE_" + mDevice.getSpiritSn();
	}
 
	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation simply closes this screen.
		finish();
		return true;
	}
}
