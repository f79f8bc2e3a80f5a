/*
 * Firmware update screen for the connected device. After connecting, it requests the version,
 * which parseMCU displays. start() asks the device to enter update mode, and the status byte of
 * the device's reply drives doUpdate. doUpdate either waits, sends a restart, refuses, or streams
 * 1.bin from external storage on a background task. That stream is startUpdate with the file
 * length, then chunks of the size typed in devider spaced by the delay in space_time, then
 * endUpdate.
 */
package com.tallefen.car.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.CHexConver;
import com.dalbetia.car.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class UEUpdateActivity extends BTBaseActivity {
	private EditText space_time;
	private EditText devider;
	TextView mTextView;
	TextView result;
	private CGDevice mDevice;
	private TextView version;

	@Override
	public void onDeviceConnected(String name, String address) {
		super.onDeviceConnected(name, address);
		// Copies this activity's device into the base class field of the same name before authOK
		// sends the version request.
		super.mDevice = mDevice;
		authOK();
	}

	@Override
	protected void parseMCU(byte[] data) {
		byte[] command = Arrays.copyOfRange(data, 18, 20);
		// The payload excludes the 20-byte header and the last two bytes of the frame.
		final byte[] value = Arrays.copyOfRange(data, 20, data.length - 2);
		if (value != null && value.length > 0) {
			// Any frame with a payload is shown raw as hex, whatever its command.
			result.setText(CHexConver.byte2HexStr(data, data.length));
		}
		if ((command[0] & 0x000000FF) == 0xA1
				&& (command[1] & 0x000000FF) == 0x00) {
			try {
				doUpdate(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((command[0] & 0x000000FF) == 0x91
				&& (command[1] & 0x000000FF) == 0x00) {
			try {
				mTextView.setText("发送重启指令成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((command[0] & 0x000000FF) == 0x82
				&& (command[1] & 0x000000FF) == 0x30) {
			try {
				// Twelve payload bytes are printed as signed Java bytes, so a value above 127
				// appears negative; a shorter payload throws and is only logged.
				version
						.setText("中控软件版本:W"
								+ value[0]
								+ "."
								+ value[1]
								+ "."
								+ value[2]
								+ "\n中控硬件版本:"
								+ value[3]
								+ "."
								+ value[4]
								+ "."
								+ value[5]
								+ "\n"
								+ "控制器软件版本:"
								+ value[6]
								+ "."
								+ value[7]
								+ "."
								+ value[8]
								+ "\n"
								+ "控制器硬件版本:"
								+ value[9]
								+ "."
								+ value[10]
								+ "." + value[11]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void parseBLE_MCU(Bundle extend, byte[] data) {
		String channel=extend.getString("uuid");
		String dataFrom=extend.getString("dataFrom");
		
	}

	private void doUpdate(byte[] data) {
		// Status byte from the device: 0 only shows a wait message, 1 starts streaming off the UI
		// thread, 2 requests a restart, and any other value is refused.
		if (data[0] == 0) {
			mTextView.setText("即将进入升级模式，等待UE清除数据");
		} else if (data[0] == 1) {
			mTextView.setText("开始进入升级模式");
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					executeUpdate();
					return null;
				}

			}.execute();
		} else if (data[0] == 2) {
			mTextView.setText("发送重启指令");
			BTProtocol.requestRestart(BluetoothProxy.getInstance()
					.getBluetoothSPP(), mDevice.getSpiritSn());
		} else {
			mTextView.setText("不允许进入升级模式");
		}
	}

	private int parseChunkSize() {
		try {
			// Blank or non-numeric input becomes 0, which executeUpdate rejects.
			return Integer.parseInt(devider.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void executeUpdate() {
		File skRoot = Environment.getExternalStorageDirectory();
		File file = new File(skRoot, "1.bin");
		// File.length() returns 0 both for an empty file and for a missing one, so either case
		// reports that no update file was found.
		final long fileLength = file.length();

		if (fileLength == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTextView.setText("没有找到升级文件");
				}
			});
		} else {
			final int chunkSize = parseChunkSize();
			if (chunkSize <= 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTextView.setText("分包大小无效");
					}
				});
				return;
			}
			BTProtocol.startUpdate(BluetoothProxy.getInstance()
					.getBluetoothSPP(), (int) fileLength);
			try {
				// Short pause after the start frame before the first chunk is sent.
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				FileInputStream fin = new FileInputStream(file);
				byte[] buffer = new byte[chunkSize];
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTextView.setText("开始升级");
					}
				});
				int len;
				int index = 0;
				while ((len = fin.read(buffer)) != -1) {
					final int tempindex;
					if (len < chunkSize) {
						// Trims the array so a short read sends only the bytes actually read, for
						// example 401 of 800.
						buffer = Arrays.copyOfRange(buffer, 0, len);
					}
					// odd-length chunks are padded with a trailing zero byte
					if (len % 2 != 0) {
						// newTemp is one byte longer than the read count; midUpdate1 receives it
						// together with the unpadded length len.
						byte[] temp = new byte[len];
						byte[] newTemp = new byte[temp.length + 1];
						for (int i = 0; i < newTemp.length; i++) {
							if (i == temp.length) {
								newTemp[i] = 0;
							} else {
								newTemp[i] = buffer[i];
							}
						}

						BTProtocol.midUpdate1(BluetoothProxy.getInstance()
								.getBluetoothSPP(), newTemp, len);
					} else {
						BTProtocol.midUpdate(BluetoothProxy.getInstance()
								.getBluetoothSPP(), buffer);
					}
					index++;
					tempindex = index;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The total is the ceiling of fileLength / chunkSize: 2001 bytes at
							// 800 per chunk give 2 + 1 = 3 chunks, sent as 800, 800 and 401 bytes,
							// with the last padded to 402.
							mTextView.setText("升级中"
									+ tempindex
									+ "/"
									+ (fileLength / chunkSize + (fileLength
											% chunkSize != 0 ? 1 : 0)));
						}
					});
					try {
						// Delay between chunks in milliseconds, read again from the field for
						// every chunk.
						Thread.sleep(Integer.parseInt(space_time.getText()
								.toString()));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTextView.setText("升级失败");
					}
				});
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTextView.setText("升级结束");
				}
			});
			// endUpdate is sent only after the whole file has been read; an IOException returns
			// earlier without sending it.
			BTProtocol.endUpdate(BluetoothProxy.getInstance().getBluetoothSPP());
		}
	}

	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(),
				mDevice.getMac2());
	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void authOK() {
		BTProtocol.requestVersion(BluetoothProxy.getInstance()
				.getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTextView.setText("请求进入升级模式");
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BluetoothProxy.getInstance().removeDelegate(this);

	}

	@Override
	protected void initView() {
		mDevice = (CGDevice) getIntent()
				.getSerializableExtra("CarWizardMessageObj");
		setContentView(R.layout.activity_ue_update);
		mTextView = (TextView) findViewById(R.id.tips);
		space_time = (EditText) findViewById(R.id.space_time);
		devider = (EditText) findViewById(R.id.devider);
		result = (TextView) findViewById(R.id.result);
		// Defaults: 80 ms between chunks and 800-byte chunks.
		space_time.setText("80");
		devider.setText("800");
		version = (TextView) findViewById(R.id.version);
	}

	public void start(View view) {
		BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(),
				mDevice.getSpiritSn());
	}

	public static void main(String... args) {
	}
}
