/*
 * Displays the SIM number, card-open date and effective date of the CGDevice passed in the intent.
 * It answers the recharge button with an informational dialog. onCreate reads the device, then
 * init binds the views, fills them and wires the button to onClick.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dd.processbutton.FlatButton;
import com.tallefen.car.model.CGDevice;
import com.dalbetia.car.R;

public class SimCardSubDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView simTxt;
	private TextView actTimeTxt;
	private TextView effectDateTxt;
	private FlatButton rechargeBtn;
	private CGDevice mListMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.sim_sub_detail);
		// getExtras must be non-null and hold the CGDevice, since init reads from it right away.
		mListMessage = (CGDevice) getIntent().getExtras().getSerializable("CarWizardMessageObj");
		init();
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        // Both the platform home id and the app's own home id close the screen.
	        case R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void init() {
		rechargeBtn = (FlatButton) findViewById(R.id.rechargeBtn);
		simTxt = (TextView) findViewById(R.id.simTxt);
		actTimeTxt = (TextView) findViewById(R.id.actTimeTxt);
		effectDateTxt = (TextView) findViewById(R.id.effectDateTxt);
		simTxt.setText(mListMessage.getSimNum());
		actTimeTxt.setText(mListMessage.getOpencardDate());
		effectDateTxt.setText(mListMessage.getEffectDate());
		rechargeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rechargeBtn) {
			// Shows a note with a single button that only dismisses it; no recharge request is
			// made here.
			new AlertDialogWrapper.Builder(this)
							.setTitle(R.string.please_note)
							.setMessage(R.string.recharge_note)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
			return;
		}
	}
}
