/*
 * A Handler that writes byte arrays to the Bluetooth serial link on its looper thread and keeps
 * successive writes at least SEND_INTERVAL ms apart. A message with what equal to BT2_1_DATA_SEND
 * carries the bytes in obj. The gap is kept by sleeping the looper thread, which also delays every
 * later message queued on that looper.
 */
package com.tallefen.car.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.akexorcist.bluetoothspp.BluetoothSPP;

import com.orhanobut.logger.Logger;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.util.CHexConver;

public class BTDataSendHandler extends Handler {
	/**
	 * Time of the last successful send. It starts at 0, so the first send never waits. It is
	 * updated only when send returns true, so a failed send does not start a new gap.
	 */
	private long lastSendTime;
	public static final int SEND_INTERVAL = 100;

	public static final int BT2_1_DATA_SEND = 100;
	public BTDataSendHandler(Looper callbackLooper){
		super(callbackLooper);
	}
	
	/**
	 * Sends queued Bluetooth data, keeping at least SEND_INTERVAL ms between sends.
	 */
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		
		if (BT2_1_DATA_SEND == msg.what) {
			byte[] bb = (byte[]) msg.obj;
			if (bb != null){
				BluetoothSPP mBluetoothSPP = BluetoothProxy.getInstance().getBluetoothSPP();
				if (mBluetoothSPP != null){
					long deltaTime = System.currentTimeMillis() - lastSendTime;
					// For example, a send 40 ms after the last one sleeps 60 ms. A negative delta,
					// from the clock moving back, skips the wait.
					if (deltaTime >= 0 && deltaTime < SEND_INTERVAL){
						long sleep = SEND_INTERVAL - deltaTime;
						Logger.d("BTDataSendHandler:sleep="+deltaTime);
						
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.d("cyy1",CHexConver.byte2HexStr(bb, bb.length));
					if(mBluetoothSPP.send(bb)){
						lastSendTime = System.currentTimeMillis();
						Log.d("cyy","------lastSendTime:" + lastSendTime);
					}
				}
			}
		}
	}
}
