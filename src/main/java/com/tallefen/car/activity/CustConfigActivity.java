/*
 * Lets the user edit four one-byte parameters of the device passed in the intent, one discrete
 * seek bar and label per value. The bars stay disabled until the Bluetooth link reports a
 * connection; authOK then queries the current values, and parseMCU feeds the reply through
 * setCurSuduParams. Lifting a finger off a bar opens a confirm sheet tagged with that bar's
 * constant. Confirming stores the bar's value in its field and sends all four bar positions; any
 * dismissal then resets the tagged bar from its stored field. Each onResume reconnects, which
 * repeats the query.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.PopMenuAction;
import com.dalbetia.car.R;

import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CustConfigActivity extends BTBaseActivity implements View.OnClickListener, View.OnTouchListener
{

	/**
	 * Tags carried by the confirm and cancel buttons and the sheet's arguments, so one shared
	 * sheet knows which bar it belongs to.
	 */
	public static final String XIAN_SU = "XS";
	public static final String TUI_CHE = "TC";
	public static final String DAO_CHE = "DC";
	public static final String XIU_FU = "XF";
	/**
	 * Read from the intent extra in onCreate; supplies the serial used in every request and both
	 * MAC addresses used to connect.
	 */
	private CGDevice mDevice;

	public static final int REQUEST_CUST_CONFIG_CODE = 158;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");

		// The confirm view is inflated once and reused by every sheet, which is why
		// showConfirmView detaches it from any previous parent first.
		popConfirmView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_confirm_view, null, false);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pop_confirm_action_height));
		popConfirmView.setLayoutParams(ll);
		confirmBtn = (Button) popConfirmView.findViewById(R.id.confirmBtn);
		cancelBtn = (Button) popConfirmView.findViewById(R.id.cancelBtn);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_cust_config);
		xiansuTextView = (TextView) findViewById(R.id.xiansuTextView);
		tuicheTextView = (TextView) findViewById(R.id.tuicheTextView);
		daocheTextView = (TextView) findViewById(R.id.daocheTextView);
		xiufuTextView = (TextView) findViewById(R.id.xiufuTextView);

		xiansuSeekBar = (DiscreteSeekBar) findViewById(R.id.xiansuSeekBar);
		xiansuSeekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
		xiansuSeekBar.setOnTouchListener(this);
		// Each bar starts disabled and is enabled only in onDeviceConnected, so no value can be
		// edited before the device is reachable.
		xiansuSeekBar.setEnabled(false);

		tuicheSeekBar = (DiscreteSeekBar) findViewById(R.id.tuicheSeekBar);
		tuicheSeekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
		tuicheSeekBar.setOnTouchListener(this);
		tuicheSeekBar.setEnabled(false);

		daocheSeekBar = (DiscreteSeekBar) findViewById(R.id.daocheSeekBar);
		daocheSeekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
		daocheSeekBar.setOnTouchListener(this);
		daocheSeekBar.setEnabled(false);

		xiufuSeekBar = (DiscreteSeekBar) findViewById(R.id.xiufuSeekBar);
		xiufuSeekBar.setOnProgressChangeListener(mOnSeekBarChangeListener);
		xiufuSeekBar.setOnTouchListener(this);
		xiufuSeekBar.setEnabled(false);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// Returns RESULT_OK whether or not any value was confirmed.
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

	private DiscreteSeekBar xiansuSeekBar;
	private DiscreteSeekBar tuicheSeekBar;
	private DiscreteSeekBar daocheSeekBar;
	private DiscreteSeekBar xiufuSeekBar;

	private TextView xiansuTextView;
	private TextView tuicheTextView;
	private TextView daocheTextView;
	private TextView xiufuTextView;

	/**
	 * Last confirmed values. They start at 0 and are updated on confirm and on each device reading,
	 * so a cancel before either restores the bar to 0.
	 */
	private byte xsspeed;
	private byte tcspeed;
	private byte dcspeed;
	private byte xfspeed;

	DiscreteSeekBar.OnProgressChangeListener mOnSeekBarChangeListener = new DiscreteSeekBar.OnProgressChangeListener()
	{

		@Override
		public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser)
		{
			if (seekBar == xiansuSeekBar)
			{
				// Narrowing to byte matches the one-byte fields the values are sent and stored in,
				// and the label shows that narrowed value.
				byte tempSpeed = (byte) progress;
				xiansuTextView.setText(String.valueOf(tempSpeed));
				xiansuSeekBar.setProgress(tempSpeed);
			} else if (seekBar == tuicheSeekBar)
			{
				byte tempSpeed = (byte) progress;
				tuicheTextView.setText(String.valueOf(tempSpeed));
				tuicheSeekBar.setProgress(tempSpeed);
			} else if (seekBar == daocheSeekBar)
			{
				byte tempSpeed = (byte) progress;
				daocheTextView.setText(String.valueOf(tempSpeed));
				daocheSeekBar.setProgress(tempSpeed);
			} else if (seekBar == xiufuSeekBar)
			{
				byte tempSpeed = (byte) progress;
				xiufuTextView.setText(String.valueOf(tempSpeed));
				xiufuSeekBar.setProgress(tempSpeed);
			}
		}
	};

	private Button confirmBtn;
	private Button cancelBtn;
	private PopMenuAction confirmAction;
	private View popConfirmView;

	@Override
	public void onClick(View v)
	{
		if (v == confirmBtn)
		{
			// The tag was set in showConfirmView, so it names the bar the open sheet was created
			// for, and only that bar's field is updated.
			String tag = (String) v.getTag();
			if (tag.equals(XIAN_SU))
			{
				xsspeed = (byte) xiansuSeekBar.getProgress();
				sendCommand();
			}
			if (tag.equals(TUI_CHE))
			{
				tcspeed = (byte) tuicheSeekBar.getProgress();
				sendCommand();
			}
			if (tag.equals(DAO_CHE))
			{
				dcspeed = (byte) daocheSeekBar.getProgress();
				sendCommand();
			}
			if (tag.equals(XIU_FU))
			{
				xfspeed = (byte) xiufuSeekBar.getProgress();
				sendCommand();
			}
		} else if (v == cancelBtn)
		{
		}
		// Runs on both buttons; the field is already updated at this point, so a restore triggered
		// by the dismissal puts back the confirmed value rather than the old one.
		cancelConfirmAction();
	}

	private void sendCommand()
	{
		// Sends every bar's current position in the same order setCurSuduParams reads them back,
		// so the unconfirmed bars resend their shown values. A progress outside -128..127 makes
		// Byte.parseByte throw NumberFormatException.
		byte[] orgs = new byte[] { Byte.parseByte(String.valueOf(xiansuSeekBar.getProgress())), Byte.parseByte(String.valueOf(tuicheSeekBar.getProgress())),
				Byte.parseByte(String.valueOf(daocheSeekBar.getProgress())), Byte.parseByte(String.valueOf(xiufuSeekBar.getProgress())) };
		BTProtocol.requestSuduParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only ACTION_UP matters: the confirm sheet opens once the user releases the thumb, after
		// the bar has already moved.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			if (v == xiansuSeekBar)
			{
				showConfirmView(XIAN_SU);
			} else if (v == tuicheSeekBar)
			{
				showConfirmView(TUI_CHE);
			} else if (v == daocheSeekBar)
			{
				showConfirmView(DAO_CHE);
			} else if (v == xiufuSeekBar)
			{
				showConfirmView(XIU_FU);
			}
			break;
		case MotionEvent.ACTION_DOWN:

			break;

		default:
			break;
		}
		// Returning false leaves the event to the seek bar, so dragging still works.
		return false;
	}

	private void showConfirmView(String tag)
	{
		confirmBtn.setTag(tag);
		cancelBtn.setTag(tag);
		// A View can have only one parent, so the reused confirm view is removed from the sheet it
		// was last shown in before being handed to a new one.
		ViewGroup vg = (ViewGroup) popConfirmView.getParent();
		if (vg != null)
		{
			vg.removeAllViews();
		}
		// Acts as a toggle: if a sheet is already open it is closed and no new one is shown, so a
		// second release while the sheet is up simply closes it.
		if (confirmAction != null)
		{
			confirmAction.dismiss();
			confirmAction = null;
		} else
		{
			confirmAction = PopMenuAction.createBuilder(this, getSupportFragmentManager()).setContentView(popConfirmView).setFrom(1)
					.setCancelableOnTouchOutside(true).show();
			Bundle bundle = new Bundle();
			// The tag is also kept in the sheet's arguments because onDismiss receives only the
			// sheet, not the button that was pressed.
			bundle.putString("TAG", tag);
			confirmAction.setArguments(bundle);
			confirmAction.setActionSheetListener(new PopMenuAction.ActionSheetListener()
			{
				@Override
				public void onOtherButtonClick(PopMenuAction actionSheet, int index)
				{

				}

				@Override
				public void onDismiss(PopMenuAction actionSheet, boolean isCancel)
				{
					// Cleared first so the next release on any bar opens a fresh sheet instead of
					// taking the dismiss branch above.
					confirmAction = null;
					Bundle bundle = actionSheet.getArguments();
					if (bundle != null)
					{
						String tag = bundle.getString("TAG", "");
						if (!TextUtils.isEmpty(tag))
						{
							if (tag.equals(XIAN_SU))
							{
								restoreXSUI();
							} else if (tag.equals(TUI_CHE))
							{
								restoreTCUI();
							} else if (tag.equals(DAO_CHE))
							{
								restoreDCUI();
							} else if (tag.equals(XIU_FU))
							{
								restoreXFUI();
							}
						}
					}
				}
			});
		}
	}

	private void restoreXSUI()
	{
		xiansuSeekBar.setProgress(xsspeed);
		xiansuTextView.setText(String.valueOf(xsspeed));
	}

	private void restoreTCUI()
	{
		tuicheSeekBar.setProgress(tcspeed);
		tuicheTextView.setText(String.valueOf(tcspeed));
	}

	private void restoreDCUI()
	{
		daocheSeekBar.setProgress(dcspeed);
		daocheTextView.setText(String.valueOf(dcspeed));
	}

	private void restoreXFUI()
	{
		xiufuSeekBar.setProgress(xfspeed);
		xiufuTextView.setText(String.valueOf(xfspeed));
	}

	public void cancelConfirmAction()
	{
		if (confirmAction != null)
		{
			confirmAction.dismiss();
			confirmAction = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		onRefresh();
	}

	@Override
	public void onDeviceConnected(String name, String address)
	{
		super.onDeviceConnected(name, address);
        // Hands this screen's device to the base class, which keeps its own field of the same
        // name.
        super.mDevice= mDevice;
		xiansuSeekBar.setEnabled(true);
		tuicheSeekBar.setEnabled(true);
		daocheSeekBar.setEnabled(true);
		xiufuSeekBar.setEnabled(true);
		// Queries the current values as soon as the link is up; the 0x92 0x13 reply arrives in
		// parseMCU.
		authOK();
	}

    /**
     * Expects at least four bytes in the order max speed, push, reverse, repair. A shorter array
     * throws ArrayIndexOutOfBoundsException. The values shown here also become the confirmed
     * fields.
     */
    public void setCurSuduParams(byte[] data){
        // Each chained assignment updates the confirmed field and the local used for display in
        // one step.
        byte zuigaoxiansu = xsspeed = data[0];
        byte tuichesudu = tcspeed = data[1];
        byte daochesudu = dcspeed = data[2];
        byte xiufusudu = xfspeed = data[3];
        xiansuTextView.setText(String.valueOf(zuigaoxiansu));
        xiansuSeekBar.setProgress(zuigaoxiansu);
        tuicheTextView.setText(String.valueOf(tuichesudu));
        tuicheSeekBar.setProgress(tuichesudu);
        daocheTextView.setText(String.valueOf(daochesudu));
        daocheSeekBar.setProgress(daochesudu);
        xiufuTextView.setText(String.valueOf(xiufusudu));
        xiufuSeekBar.setProgress(xiufusudu);
    }

	@Override
	protected void parseMCU(byte[] data)
	{
		byte[] _CTL_data = data;
		// Bytes 18 and 19 hold the command code; a frame shorter than 18 bytes makes copyOfRange
		// throw here.
		byte[] command = Arrays.copyOfRange(_CTL_data, 18, 20);

		// 0x92 0x13: current speed parameters
		if ((command[0] & 0xff) == 0x92 && (command[1] & 0xff) == 0x13)
		{
			// The payload runs from byte 20 up to, but not including, the last two bytes: a
			// 26-byte frame gives a four-byte payload at indices 20 to 23. A frame shorter than 22
			// bytes throws IllegalArgumentException, which is not caught in this branch.
			byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
			if (org != null && org.length > 0)
			{
				setCurSuduParams(org);
			}
		// 0x91 0x13: result of setting the speed parameters
		}else if ((command[0] & 0xff) == 0x91 && (command[1] & 0xff) == 0x13)
		{
			try
			{
				byte[] org = Arrays.copyOfRange(_CTL_data, 20, _CTL_data.length - 2);
				if (org != null && org.length > 0)
				{
					// A first payload byte of 0 is the only case that shows the toast; other
					// results are ignored silently.
					if (org[0] == 0)
					{
						ToastUtil.showInfoToast(this, "设置成功", ToastUtil.Position.TOP);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	void notConnected()
	{
		// The stored fields keep their last values, so a later reading or cancel still has
		// something to restore.
		xiansuTextView.setText("");
		tuicheTextView.setText("");
		daocheTextView.setText("");
		xiufuTextView.setText("");
		
		xiansuSeekBar.setEnabled(false);
		tuicheSeekBar.setEnabled(false);
		daocheSeekBar.setEnabled(false);
		xiufuSeekBar.setEnabled(false);
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data)
	{

	}

	@Override
	protected void connect()
	{
		 // Both MAC addresses of the device are passed; autoConnect also receives this activity as
		 // a delegate, which onDestroy removes.
		 BluetoothProxy.getInstance().autoConnect(this, this,mDevice.getMac(), mDevice.getMac2());
	}

	@Override
	protected String createUploadData()
	{
		return null;
	}

	@Override
	protected void authOK()
	{
		BTProtocol.querySuduParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	public void onRefresh()
	{
		 // Called from every onResume, so each return to the screen starts a new connection
		 // attempt.
		 connect();
	}

	@Override
	protected void onDestroy()
	{
		// The delegate is removed before the base teardown, so no Bluetooth callback reaches this
		// activity while it is being destroyed.
		BluetoothProxy.getInstance().removeDelegate(this);
		super.onDestroy();
	}
}
