/*
 * Read-only screen for the CGDevice passed under "CarWizardMessageObj". onCreate enables the
 * action bar's up arrow, sets the layout and reads the device, then init fills in the serial
 * number, IMEI and creation time. Selecting home closes it.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.tallefen.car.model.CGDevice;
import com.dalbetia.car.R;

public class UeSubDetailActivity extends BaseActivity {
	private CGDevice  mListMessage;
	
	private TextView  ueSnTxt;
	private TextView  imeiTxt;
	private TextView  bindTimeTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);  
		
		setContentView(R.layout.ue_sub_detail);

		// The extras must contain a CGDevice under this key, or onCreate throws.
		mListMessage = (CGDevice)getIntent().getExtras().getSerializable("CarWizardMessageObj");
		init();
	}
	
	public void init(){	
		ueSnTxt = (TextView)findViewById(R.id.ueSnTxt);
		imeiTxt = (TextView)findViewById(R.id.imeiTxt);
		bindTimeTxt = (TextView)findViewById(R.id.bindTimeTxt);
		
		bindTimeTxt.setText(mListMessage.getCreateTime());
		ueSnTxt.setText(mListMessage.getSpiritSn());
		imeiTxt.setText(mListMessage.getImei());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                // Both the platform home id and the app's own R.id.home finish the screen.
                case R.id.home:
                    this.finish();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
	}
}
