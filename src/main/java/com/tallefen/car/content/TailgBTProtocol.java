/*
 * Sends the requestBackSeatOpen command over one of two links. When a BLE connection object
 * exists, one byte is written to a characteristic and that write's result is returned. Otherwise a
 * frame is built from the serial number and queued on the shared send handler. In that case true
 * only means the connect state equalled 2 and the message was queued.
 */
package com.tallefen.car.content;

import app.akexorcist.bluetoothspp.BluetoothSPP;

import com.orhanobut.logger.Logger;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.util.CHexConver;

public class TailgBTProtocol extends BTProtocol {
	/**
	 * 请求打开后座，优先走BLE，否则通过经典蓝牙发送命令
	 */
	public static boolean requestBackSeatOpen(BluetoothSPP bluetoothSPP, String sn) {
		boolean sendSuccess = false;

		if (BluetoothProxy.getInstance().getBLE() != null) {
			sendSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[] {0x02});
		} else {
			byte[] snBytes = getSnByte(sn);
			byte[] data = createCommandValue(snBytes, new byte[]{0x15, 0x00}, new byte[]{0x02});

			if (bluetoothSPP != null && bluetoothSPP.getConnectState() == 2) {
				// True is set before the data is handed over, so it does not reflect whether the
				// bytes were later sent.
				sendSuccess = true;
				Logger.d(CHexConver.byte2HexStr(data, data.length));
				BTDataSendHandler mBTDataSendHandler = CarWizardApplication.getInstance().getBTDataSendHandler();
				mBTDataSendHandler.sendMessage(mBTDataSendHandler.obtainMessage(100, data));
			}
		}

		return sendSuccess;
	}
}
