/*
 * Builds and sends command frames for a vehicle controller over one of two Bluetooth transports.
 * Each public request method first asks BluetoothProxy for a BLE link; if one exists it writes or
 * reads a GATT characteristic named in CGGattAttributes, usually with a BLEDataProtocol payload,
 * and returns that call's result. Otherwise it builds a classic SPP frame with createCommandValue,
 * carrying the 16-byte padded SN from getSnByte, and either sends it at once with bt.send or posts
 * it as message 100 to the application's BTDataSendHandler. Firmware-update methods use
 * createUpdateValue, which builds CRC-checked, byte-escaped frames delimited by '~'. createStatue
 * and createUploadValue build frames as hex strings instead of sending them.
 */
package com.tallefen.car.content;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;
import android.util.Log;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.CodecUtil;

import com.orhanobut.logger.Logger;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.util.CHexConver;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Two patterns recur in the BLE paths below. Requests with an empty payload pass 0x00 as the first
 * BLEDataProtocol argument, and setters that carry a payload pass 0x01. The second argument is
 * shared by a request and its setter, for example 0x04 for G-sensor and 0x0D for the lock. On the
 * SPP side, setters that use a two-byte command pass 0x11 followed by a code, and the matching
 * queries pass 0x12 followed by the same code.
 */
public class BTProtocol {

    /**
     * Sends one key-list entry, made of a slot index and a MAC. Over BLE the first BLEDataProtocol
     * byte is the caller's powerdX, with type 0x0A and payload {0x00, index, mac...}. Without BLE
     * it falls through to the byte-array syncWhiteList, which puts 0x01 rather than 0x00 in front
     * of the index and ignores powerdX. Any length of macAddress is accepted here. The SPP path,
     * however, throws ArrayIndexOutOfBoundsException for more than 6 bytes.
     */
    public static boolean syncKeyList(byte powerdX, byte index, byte[] macAddress, String sn) {

        Logger.d("" + System.currentTimeMillis() + "syncKeyList----------------" + index);

        boolean isSuccess = true;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            // The payload is two bytes longer than the MAC: a 6-byte MAC gives 8 bytes, 00, index,
            // m0..m5.
            byte[] finalData = new byte[macAddress.length + 2];
            finalData[0] = 0x00;
            finalData[1] = index;
            for (int i = 0; i < macAddress.length; i++) {
                finalData[i + 2] = macAddress[i];
            }
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol(powerdX, (byte) 0x0A, finalData).encode());
        } else {
            // The SPP fallback reads the SPP instance from BluetoothProxy and not from a
            // parameter. A null instance makes the send step report false rather than throw.
            isSuccess = syncWhiteList(BluetoothProxy.getInstance().getBluetoothSPP(), sn, macAddress, index);
        }
        return isSuccess;
    }

    /**
     * Reads only over BLE, using command as the characteristic key. With no BLE link nothing is
     * sent and the method returns false.
     */
    public static boolean read(String command) {
        boolean isSuccess = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().read(command);
        }
        return isSuccess;
    }

    /**
     * Sends an authorization code. Over BLE the raw authCode array goes to SPIRIT_AUTH_CODE
     * unchanged. Over SPP the first 16 bytes of authCode are followed by the phone's own adapter
     * MAC, so authCode must hold at least 16 bytes.
     */
    public static boolean requestAuthByCode(BluetoothSPP bt, String sn, byte[] authCode) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            // Returning here keeps the BLE path from also reading the adapter address and building
            // an SPP frame.
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_AUTH_CODE, authCode);
            return isSuccess;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Stripping the colons from the standard XX:XX:XX:XX:XX:XX form leaves 12 hex digits for
        // CHexConver.hexStr2Bytes. BluetoothAdapter.getDefaultAdapter() is null on a device
        // without Bluetooth, so this line would then throw.
        String macaddress = adapter.getAddress().replace(":", "");
        byte[] macByte = CHexConver.hexStr2Bytes(macaddress);

        // The layout is 16 code bytes followed by the MAC bytes. With a 6-byte MAC, orgs is 22
        // bytes, and the frame value is those 22 bytes with an empty command.
        byte[] orgs = new byte[16 + macByte.length];
        for (int i = 0; i < 16; i++) {
            orgs[i] = authCode[i];
        }
        for (int i = 16; i < orgs.length; i++) {
            orgs[i] = macByte[i - 16];
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        // This path sends synchronously with bt.send instead of queueing on BTDataSendHandler, so
        // the result is the send call's own result. If bt is null or its state is not 2, nothing
        // is sent and the method returns false.
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            isSuccess = bt.send(data);
        }
        return isSuccess;
    }

    /**
     * Builds the same 8-byte entry as the private byte-array syncWhiteList but with leading byte
     * 0x00, the value that deleteWhiteList also uses on SPP. A MAC longer than 6 bytes throws. A
     * shorter one leaves the trailing slots at zero.
     */
    public static boolean syncWhiteList410(BluetoothSPP bt, String sn, byte[] macAddress, byte index) {
        boolean isSuccess = true;

        byte[] macByte = macAddress;
        byte[] orgs = new byte[8];
        orgs[0] = 0x00;
        orgs[1] = index;
        for (int i = 0; i < macByte.length; i++) {
            orgs[i + 2] = macByte[i];
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            // Posting to the handler only queues the frame, so true means "queued on a connected
            // link", not "delivered". The boolean returned by Handler.sendMessage is not checked.
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Adds or writes a whitelist entry over SPP: byte 0 is 0x01, byte 1 is the slot, bytes 2..7
     * are the MAC. This is also the fallback used by syncKeyList.
     */
    private static boolean syncWhiteList(BluetoothSPP bt, String sn, byte[] macAddress, byte index) {
        boolean isSuccess = true;

        byte[] macByte = macAddress;
        byte[] orgs = new byte[8];
        orgs[0] = 0x01;
        orgs[1] = index;
        for (int i = 0; i < macByte.length; i++) {
            orgs[i + 2] = macByte[i];
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Converts a colon-free hex MAC string to bytes and delegates. The result depends on
     * CHexConver.hexStr2Bytes producing at most 6 bytes.
     */
    private static boolean syncWhiteList(BluetoothSPP bt, String sn, String macAddress, byte index) {
        byte[] macByte = CHexConver.hexStr2Bytes(macAddress);
        return syncWhiteList(bt, sn, macByte, index);
    }

    /**
     * Registers this phone's own adapter MAC in the given slot over SPP only. No BLE check is made
     * here.
     */
    public static boolean syncWhiteList(BluetoothSPP bt, String sn, byte index) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String macaddress = adapter.getAddress().replace(":", "");
        return syncWhiteList(bt, sn, macaddress, index);
    }

    /**
     * Returns the local adapter address without colons, the same form that the whitelist methods
     * parse.
     */
    public static String getCurrentMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String macaddress = adapter.getAddress().replace(":", "");
        return macaddress;
    }

    /**
     * Clears a slot by writing a MAC of six 0xFF bytes into it. Over BLE it uses BLEDataProtocol
     * flag 0x01 and type 0x0A. Over SPP it uses leading byte 0x00, matching syncWhiteList410.
     */
    public static boolean deleteWhiteList(BluetoothSPP bt, String sn, byte index) {
        Logger.d("" + System.currentTimeMillis() + "deleteWhiteList----------------" + index);

        boolean isSuccess = true;
        byte[] macByte = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] finalData = new byte[macByte.length + 2];
            finalData[0] = 0x00;
            finalData[1] = index;
            for (int i = 0; i < macByte.length; i++) {
                finalData[i + 2] = macByte[i];
            }

            // Unlike syncKeyList, the first BLEDataProtocol byte here is always 0x01 instead of a
            // caller-supplied value.
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol((byte) 0x01, (byte) 0x0A, finalData).encode());
        } else {
            // The SPP entry is {0x00, index, FF FF FF FF FF FF}, exactly 8 bytes, so no overflow
            // is possible.
            byte[] orgs = new byte[8];
            orgs[0] = 0x00;
            orgs[1] = index;
            for (int i = 0; i < macByte.length; i++) {
                orgs[i + 2] = macByte[i];
            }

            byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
            if (bt != null && bt.getConnectState() == 2) {
                BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
                handler.sendMessage(handler.obtainMessage(100, data));
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Asks over SPP about a slot. The body carries the phone's own MAC with leading byte 0x02, so
     * the three SPP whitelist variants differ only in byte 0: 0x00, 0x01 or 0x02.
     */
    public static boolean queryWhiteList(BluetoothSPP bt, String sn, byte index) {
        boolean isSuccess = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String macaddress = adapter.getAddress().replace(":", "");
        byte[] macByte = CHexConver.hexStr2Bytes(macaddress);

        byte[] orgs = new byte[8];
        orgs[0] = 0x02;
        orgs[1] = index;
        for (int i = 0; i < macByte.length; i++) {
            orgs[i + 2] = macByte[i];
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Requests authorization with no code. Over BLE it writes sixteen 0xFF bytes to
     * SPIRIT_AUTH_CODE. Over SPP it sends sixteen 0xFF bytes followed by the local MAC, the same
     * layout requestAuthByCode uses for a real code.
     */
    public static boolean requestAuthorization(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] data = new byte[16];
            for (int i = 0; i < 16; i++) {
                data[i] = (byte) 0xff;
            }
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_AUTH_CODE, data);
            return isSuccess;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String macaddress = adapter.getAddress().replace(":", "");
        byte[] macByte = CHexConver.hexStr2Bytes(macaddress);

        // The resulting value is 16 + 6 = 22 bytes for a standard MAC. It is sent with bt.send
        // directly rather than queued.
        byte[] orgs = new byte[16 + macByte.length];
        for (int i = 0; i < 16; i++) {
            orgs[i] = (byte) 0xff;
        }
        for (int i = 16; i < orgs.length; i++) {
            orgs[i] = macByte[i - 16];
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            isSuccess = bt.send(data);
        }
        return isSuccess;
    }

    /**
     * SPP only, with no BLE branch, sent immediately through bt.send. The value is three bytes:
     * hour of day (0–23), minute and second from the phone's default-time-zone Calendar. At
     * 14:05:09 the value is 0E 05 09.
     */
    public static boolean syncCurrentTime(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        if (bt != null && bt.getConnectState() == 2) {

            Calendar calendar = Calendar.getInstance();
            byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND)});

            isSuccess = bt.send(data);
        }
        return isSuccess;
    }

    /**
     * Starts true, so over SPP it returns true once the frame is queued and false only when not
     * connected. Over BLE the caller's orgs goes out with flag 0x01 and type 0x0D.
     */
    public static boolean requestUELock(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, new BLEDataProtocol((byte) 0x01, (byte) 0x0D, orgs).encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * The BLE and SPP paths send different payloads from the same orgs. BLE sends only orgs[0] and
     * orgs[2], so orgs must hold at least 3 bytes. SPP sends all of orgs.
     */
    public static boolean requestElectricity(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            // orgs[1] is skipped. For orgs = {A, B, C} the BLE payload is {A, C}, sent with type
            // 0x09.
            byte[] data = new byte[2];
            data[0] = orgs[0];
            data[1] = orgs[2];
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM,
                    new BLEDataProtocol((byte) 0x01, (byte) 0x09, data).encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * BLE writes orgs with flag 0x01 and type 0x02. The same type with flag 0x00 and no payload is
     * sent by requestParameStatus.
     */
    public static boolean requestMoreSet(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM,
                    new BLEDataProtocol((byte) 0x01, (byte) 0x02, orgs).encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {

            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * BLE type 0x03 is shared with requestBatteryStatus, which sends flag 0x00 and no payload.
     */
    public static boolean requestBattery(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM,
                    new BLEDataProtocol((byte) 0x01, (byte) 0x03, orgs).encode());
            return isSuccess;
        }
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {

            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * BLE type 0x04 with flag 0x01. requestCenterControlParamsSetting builds the identical BLE
     * write from the same orgs.
     */
    public static boolean requestG_Sensor(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM,
                    new BLEDataProtocol((byte) 0x01, (byte) 0x04, orgs).encode());
            return isSuccess;
        }
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Over BLE it sends type 0x09 with flag 0x00 and an empty payload, the query counterpart of
     * requestElectricity's 0x01/0x09. Over SPP, command and value are both empty, so the frame
     * holds only the length, SN and CRC.
     */
    public static boolean requestSwitchStatus(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol dp = new BLEDataProtocol((byte) 0x00, (byte) 0x09, new byte[0]);
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, dp.encode());
            return isSuccess;
        }

        // With empty command and value, this SPP frame is byte-for-byte the same as those built by
        // every other SPP method here that passes empty command and value for the same SN.
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only; a BLE link is never tried. Returns false unless bt is connected with state 2.
     */
    public static boolean requestShengYuLiCheng(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP-only query with an empty command and empty value.
     */
    public static boolean queryShengYuLiCheng(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {

            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Command bytes 0x11 0x13 carry the caller's orgs. querySuduParams uses 0x12 0x13 with no
     * value.
     */
    public static boolean requestSuduParams(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x11, 0x13}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Queries with command 0x12 0x13 and no value, the read counterpart of requestSuduParams.
     */
    public static boolean querySuduParams(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x12, 0x13}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only. It passes an empty command, so the frame is only SN plus orgs.
     */
    public static boolean requestDangWeiParams(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only, with empty command and value.
     */
    public static boolean queryDangWeiParams(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Command 0x11 0x11 with the caller's orgs. The matching queryJinYinFangDao passes an empty
     * command instead of a 0x12 pair.
     */
    public static boolean requestJinYinFangDao(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x11, 0x11}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only, with empty command and value.
     */
    public static boolean queryJinYinFangDao(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Command 0x11 0x12 with orgs. requestElecControlParamsSetting builds the same frame for the
     * same inputs.
     */
    public static boolean requestDianJiJiaoDu(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x11, 0x12}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Command 0x12 0x12 with no value. requestElecControlParams builds the same frame for the same
     * SN.
     */
    public static boolean queryDianJiJiaoDu(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x12, 0x12}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Produces the same frame as queryDianJiJiaoDu: command 0x12 0x12 with empty value.
     */
    public static boolean requestElecControlParams(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x12, 0x12}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Produces the same frame as requestDianJiJiaoDu: command 0x11 0x12 plus orgs.
     */
    public static boolean requestElecControlParamsSetting(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x11, 0x12}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Sends command 0x11 0x15 with a 17-byte value: the caller's orgs, then either 16 zero bytes
     * or the bytes of rk600Sn. In the empty-rk600Sn branch orgs must be at most 1 byte. In the
     * other branch orgs plus the rk600Sn bytes must fit in 17, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static boolean openOrCloseGPS(BluetoothSPP bt, String sn, String rk600Sn, byte[] orgs) {
        boolean isSuccess = false;

        // The value is always 17 bytes long. Any positions not copied stay zero. With an empty
        // orgs and no rk600Sn, bytes 0..15 are zero and byte 16 is zero by default.
        byte[] all_orgs = new byte[17];
        // TextUtils.isEmpty treats both null and "" as absent, so a null rk600Sn never reaches
        // getBytes.
        if (TextUtils.isEmpty(rk600Sn)) {
            for (int i = 0; i < orgs.length; i++) {
                all_orgs[i] = orgs[i];
            }

            byte[] zero_orgs = new byte[16];
            for (int i = 0; i < zero_orgs.length; i++) {
                zero_orgs[i] = 0;
            }
            for (int i = 0; i < zero_orgs.length; i++) {
                all_orgs[orgs.length + i] = zero_orgs[i];
            }
        } else {
            for (int i = 0; i < orgs.length; i++) {
                all_orgs[i] = orgs[i];
            }

            // Uses the platform default charset. Example: a 1-byte orgs plus a 16-character ASCII
            // rk600Sn fills all 17 positions exactly.
            byte[] rk600Sn_orgs = rk600Sn.getBytes();
            for (int i = 0; i < rk600Sn_orgs.length; i++) {
                all_orgs[orgs.length + i] = rk600Sn_orgs[i];
            }
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x11, 0x15}, all_orgs);

        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Over BLE it queries lock state with flag 0x00, type 0x0D and no payload, the read
     * counterpart of requestUELock. Over SPP it sends the SN-only frame.
     */
    public static boolean requestLockStatus(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol dp = new BLEDataProtocol((byte) 0x00, (byte) 0x0D, new byte[0]);
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, dp.encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Over BLE it sends flag 0x00, type 0x04, empty payload.
     */
    public static boolean requestGSensorValue(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol dp = new BLEDataProtocol((byte) 0x00, (byte) 0x04, new byte[0]);
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, dp.encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * The BLE branch sends exactly the same write as requestGSensorValue, flag 0x00 and type 0x04.
     * The SPP branch also matches it, differing only in which logger is called.
     */
    public static boolean requestCenterControlParams(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol dp = new BLEDataProtocol((byte) 0x00, (byte) 0x04, new byte[0]);
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, dp.encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Over BLE it writes flag 0x01, type 0x04 with orgs, identical to requestG_Sensor. Over SPP it
     * returns false when not connected despite starting true.
     */
    public static boolean requestCenterControlParamsSetting(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM,
                    new BLEDataProtocol((byte) 0x01, (byte) 0x04, orgs).encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {

            Logger.d(CHexConver.byte2HexStr(data, data.length));
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Over BLE it sends flag 0x00, type 0x02, empty payload, the query form paired with
     * requestMoreSet.
     */
    public static boolean requestParameStatus(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol dp = new BLEDataProtocol((byte) 0x00, (byte) 0x02, new byte[0]);
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, dp.encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Over BLE it sends flag 0x00, type 0x03, empty payload, the query form paired with
     * requestBattery.
     */
    public static boolean requestBatteryStatus(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        if (BluetoothProxy.getInstance().getBLE() != null) {
            BLEDataProtocol dp = new BLEDataProtocol((byte) 0x00, (byte) 0x03, new byte[0]);
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_WRT_PARAM, dp.encode());
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only, with command 0x11 0x14 carrying orgs.
     */
    public static boolean setCloudPowerParams(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x11, 0x14}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP-only query with command 0x12 0x14 and no value.
     */
    public static boolean queryCloudPowerParams(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x12, 0x14}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only. The empty command makes the frame just SN plus orgs.
     */
    public static boolean setDjXiangxuTestParams(BluetoothSPP bt, String sn, byte[] orgs) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, orgs);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only, with empty command and value.
     */
    public static boolean queryDjXiangxuTestParams(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Log.d("", CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Command 0x02 0x30 with empty value. Returns false when not connected.
     */
    public static boolean requestVersion(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x02, 0x30}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Same command as requestVersion but with a one-byte value 0x00, so the frame is one byte
     * longer. It starts true and is set false only when not connected.
     */
    public static boolean requestVersionRK410(BluetoothSPP bt, String sn) {
        boolean isSuccess = true;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{0x02, 0x30}, new byte[]{0x00});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * SPP only. Its frame equals requestRestart's and the other SN-only frames for the same SN.
     */
    public static boolean requestUpdate(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only. It builds the same SN-only frame as requestUpdate(bt, sn).
     */
    public static boolean requestRestart(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Opens a firmware transfer with an escaped '~'-delimited frame, command 00 01. The 8-byte
     * body is four zero bytes followed by the 4 bytes ByteConvert.intToBytes gives for
     * packageSize, in ByteConvert's byte order. The length field is 8.
     */
    public static boolean startUpdate(BluetoothSPP bt, int packageSize) {
        boolean isSuccess = false;

        // 4 zero bytes followed by the package size
        byte[] packageSizeByte = ByteConvert.intToBytes(packageSize);
        // Positions 0..3 are left at zero before the size is copied into 4..7.
        byte[] address = new byte[8];
        for (int i = 0; i < 4; i++) {
            address[i] = 0x00;
        }
        for (int i = 0; i < 4; i++) {
            address[i + 4] = packageSizeByte[i];
        }

        // The length argument is address.length, 8, so the header's length matches the body
        // copied.
        byte[] data = createUpdateValue(new byte[]{0x00, 0x01}, address, address.length);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Sends one data block with command 00 02. The length argument goes into the header as given,
     * while all of data is copied, so the two need not agree. The data parameter is reassigned to
     * the framed bytes and does not alter the caller's array.
     */
    public static boolean midUpdate1(BluetoothSPP bt, byte[] data, int length) {
        boolean isSuccess = false;
        data = createUpdateValue(new byte[]{0x00, 0x02}, data, length);
        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Same as midUpdate1 but the header length is data.length, so header and body always agree.
     */
    public static boolean midUpdate(BluetoothSPP bt, byte[] data) {
        boolean isSuccess = false;
        data = createUpdateValue(new byte[]{0x00, 0x02}, data, data.length);
        if (bt != null && bt.getConnectState() == 2) {
            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Closes the transfer with command 00 03, length 0 and no body. The 4 header bytes plus CRC
     * are then escaped and wrapped in '~'.
     */
    public static boolean endUpdate(BluetoothSPP bt) {
        boolean isSuccess = false;
        byte[] data = createUpdateValue(new byte[]{0x00, 0x03}, new byte[0], 0);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Wraps value with createUpdateCommand: a 2-byte length, the value and a CodecUtil CRC, with
     * no SN and no '~' escaping. startPackage, sendFrame and endPackage build frames the same way.
     */
    public static boolean requestUpdate(BluetoothSPP bt, byte[] value) {
        boolean isSuccess = false;
        byte[] data = createUpdateCommand(new byte[]{}, value);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Builds the same frame as requestUpdate(bt, value) and sendFrame for the same value.
     */
    public static boolean startPackage(BluetoothSPP bt, byte[] value) {
        boolean isSuccess = false;
        byte[] data = createUpdateCommand(new byte[]{}, value);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Builds the same frame as startPackage for the same value.
     */
    public static boolean sendFrame(BluetoothSPP bt, byte[] value) {
        boolean isSuccess = false;
        byte[] data = createUpdateCommand(new byte[]{}, value);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Builds the same frame as startPackage for the same value.
     */
    public static boolean endPackage(BluetoothSPP bt, byte[] value) {
        boolean isSuccess = false;
        byte[] data = createUpdateCommand(new byte[]{}, value);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Over BLE this is a characteristic read of SPIRIT_SYNCDATA rather than a write, and the
     * return value is only the read call's result. Over SPP it queues the SN-only frame.
     */
    public static boolean requestStatus(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().read(CGGattAttributes.SPIRIT_SYNCDATA);
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Over BLE it writes the single byte 0x00 to SPIRIT_KEYFUNC. Over SPP it sends the same byte
     * as the value of an SN frame. requestUnlock, requestBackSeatOpen and requestSearch differ
     * only in that byte.
     */
    public static boolean requestLock(BluetoothSPP bt, String sn) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x00});
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x00});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Key byte 0x11 on both paths.
     */
    public static boolean requestUnlock(BluetoothSPP bt, String sn) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x11});
            return isSuccess;
        }
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x11});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Key byte 0x02 on both paths.
     */
    public static boolean requestBackSeatOpen(BluetoothSPP bt, String sn) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x02});
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x02});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Key byte 0x01 on both paths.
     */
    public static boolean requestSearch(BluetoothSPP bt, String sn) {
        boolean isSuccess = true;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().write(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{0x01});
            return isSuccess;
        }

        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[]{0x01});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Over BLE it reads SPIRIT_FAULTDATA. Over SPP it queues the SN-only frame.
     */
    public static boolean requestSelfTest(BluetoothSPP bt, String sn) {
        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            isSuccess = BluetoothProxy.getInstance().getBLE().read(CGGattAttributes.SPIRIT_FAULTDATA);
            return isSuccess;
        }
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{}, new byte[0]);
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * SPP only. It queues command 0xC1 0x00 with a single 0x00 value byte, and returns false only
     * when not connected.
     */
    public static boolean responseFault(BluetoothSPP bt, String sn) {
        boolean isSuccess = true;
        byte[] data = createCommandValue(getSnByte(sn), new byte[]{(byte) 0xC1, 0x00}, new byte[]{0x00});
        if (bt != null && bt.getConnectState() == 2) {
            Logger.d(CHexConver.byte2HexStr(data, data.length));

            BTDataSendHandler handler = CarWizardApplication.getInstance().getBTDataSendHandler();
            handler.sendMessage(handler.obtainMessage(100, data));
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * BLE only; with no BLE link it returns false without building anything. Writes {powerdX,
     * index, org...} to the characteristic named by command, so a 6-byte org gives an 8-byte
     * write.
     */
    public static boolean configMacAddess(String command, byte powerdX, byte index, byte[] org) {

        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] data = new byte[org.length + 2];
            data[0] = powerdX;
            data[1] = index;
            for (int i = 0; i < org.length; i++) {
                data[i + 2] = org[i];
            }
            isSuccess = BluetoothProxy.getInstance().getBLE().write(command, data);
            return isSuccess;
        }
        return isSuccess;
    }

    /**
     * BLE only. Writes {index, org...}, one byte longer than org, to the given characteristic.
     */
    public static boolean configAuthCode(String command, byte index, byte[] org) {

        boolean isSuccess = false;

        if (BluetoothProxy.getInstance().getBLE() != null) {
            byte[] data = new byte[org.length + 1];
            data[0] = index;
            for (int i = 0; i < org.length; i++) {
                data[i + 1] = org[i];
            }
            isSuccess = BluetoothProxy.getInstance().getBLE().write(command, data);
            return isSuccess;
        }
        return isSuccess;
    }

    /**
     * Packs five vehicle readings into a 10-byte value, frames it with command 0x85 0x00 and the
     * padded SN, and returns the frame as a hex string rather than sending it.
     */
    public static String createStatue(String sn, ElectricCar mElectricCar) {

        try {
            int index = 0;
            // 电压
            byte[] orgs = new byte[10];
            // The voltage is scaled by 100 and narrowed to short, dropping any fraction. A voltage
            // of 48.5 becomes 4850. Readings whose scaled value exceeds the short range are
            // narrowed by Java's rules and do not throw.
            byte[] dianya = ByteConvert.ushortToBytes((short) (mElectricCar.getVoltage() * 100));
            for (int i = 0; i < dianya.length; i++, index++) {
                orgs[index] = dianya[i];
            }

            // 电流
            byte[] dianliu = ByteConvert.ushortToBytes((short) (mElectricCar.getElectricCurrent() * 100));
            for (int i = 0; i < dianliu.length; i++, index++) {
                orgs[index] = dianliu[i];
            }

            // 温度
            byte[] wendu = ByteConvert.ushortToBytes((short) (mElectricCar.getTemperature() * 100));
            for (int i = 0; i < wendu.length; i++, index++) {
                orgs[index] = wendu[i];
            }
            // 速度
            byte[] sudu = ByteConvert.ushortToBytes((short) (mElectricCar.getSpeed()));
            for (int i = 0; i < sudu.length; i++, index++) {
                orgs[index] = sudu[i];
            }

            // 总里程
            byte[] licheng = ByteConvert.ushortToBytes((short) (mElectricCar.getTotalODO()));
            for (int i = 0; i < licheng.length; i++, index++) {
                orgs[index] = licheng[i];
            }

            // orgs has room for exactly five two-byte fields. If ByteConvert returned longer
            // arrays, the index would run past 10 and the exception would be swallowed by the
            // catch below.
            byte[] data = createCommandValue(getSnByte(sn), new byte[]{(byte) 0x85, 0x00}, orgs);
            String rel = CHexConver.byte2HexStr(data, data.length);
            Logger.d(rel);
            return rel;
        } catch (Exception ex) {
        }
        // Any exception, including a null mElectricCar or null sn, ends up here with an empty
        // result and nothing logged.
        return "";
    }

    /**
     * Builds a '$'-prefixed frame: 1 marker byte, a 4-byte total length, the SN right-aligned in
     * 16 bytes, orgs at offset 21, then "\r\n". For a 3-byte orgs the total is 1 + 4 + 16 + 3 + 2
     * = 26.
     */
    private static byte[] createCGCommand(String sn, byte[] orgs) {

        byte[] data = new byte[1 + 4 + 16 + orgs.length + 2];

        data[0] = '$';
        // The length field counts the whole array, including the '$' and the trailing CR LF.
        byte[] length = ByteConvert.intToBytes(data.length);
        for (int i = 0; i < length.length; i++) {
            data[i + 1] = length[i];
        }

        byte[] byteSn = sn.getBytes();
        byte[] finalByteSn = new byte[16];
        // The SN is copied from its last byte backward, so short SNs are left-padded with zeros
        // and long ones keep only their last 16 bytes, as in getSnByte.
        for (int i = byteSn.length - 1, postion = finalByteSn.length - 1; i >= 0 && postion >= 0; i--, postion--) {
            finalByteSn[postion] = byteSn[i];
        }
        for (int i = 0; i < finalByteSn.length - byteSn.length; i++) {
            finalByteSn[i] = 0;
        }

        for (int i = 0; i < 16; i++) {
            data[i + 5] = finalByteSn[i];
        }

        // orgs starts at offset 21 = 1 ('$') + 4 (length) + 16 (SN).
        for (int i = 0; i < orgs.length; i++) {
            data[i + 21] = orgs[i];
        }

        data[data.length - 2] = '\r';
        data[data.length - 1] = '\n';
        return data;
    }

    /**
     * Builds a fixed 20-byte body: 0x00, 0x1A, sixteen zero bytes and the two command bytes.
     * Appends its CodecUtil CRC-16 and places the result between the first two bytes of start and
     * the first two bytes of end.
     */
    private static byte[] createCommandNoOrg(byte one, byte two) {

        byte[] start = "".getBytes();
        byte[] end = "".getBytes();
        byte[] test = new byte[16 + 2 + 2];
        test[0] = 0x00;
        // 0x1A is 26, the same as data.length here: 20 body bytes + 2 CRC bytes + 4 marker bytes.
        test[1] = 0x1A;
        for (int i = 0; i < 16; i++) {
            test[i + 2] = 0x00;
        }
        test[test.length - 2] = one;
        test[test.length - 1] = two;

        // Only the first two CRC bytes are used, so the CRC array must hold at least two.
        byte[] crc = CodecUtil.crc16Bytes(test);
        byte[] testc = new byte[test.length + 2];
        for (int i = 0; i < test.length; i++) {
            testc[i] = test[i];
        }
        testc[test.length] = crc[0];
        testc[test.length + 1] = crc[1];

        byte[] data = new byte[testc.length + 4];
        data[0] = start[0];
        data[1] = start[1];
        for (int i = 0; i < testc.length; i++) {
            data[i + 2] = testc[i];
        }
        data[data.length - 2] = end[0];
        data[data.length - 1] = end[1];

        return data;
    }

    /**
     * Same construction as createCommandNoOrg with a 5-byte body {0x00, 11, one, two, three}. 11
     * equals data.length here: 5 body + 2 CRC + 4 marker bytes.
     */
    private static byte[] createCommand(byte one, byte two, byte three) {

        byte[] start = "".getBytes();
        byte[] end = "".getBytes();
        byte[] test = {0x00, 11, one, two, three};

        byte[] crc = CodecUtil.crc16Bytes(test);
        byte[] testc = new byte[test.length + 2];
        for (int i = 0; i < test.length; i++) {
            testc[i] = test[i];
        }
        testc[test.length] = crc[0];
        testc[test.length + 1] = crc[1];

        byte[] data = new byte[testc.length + 4];
        data[0] = start[0];
        data[1] = start[1];
        for (int i = 0; i < testc.length; i++) {
            data[i + 2] = testc[i];
        }
        data[data.length - 2] = end[0];
        data[data.length - 1] = end[1];

        return data;
    }

    /**
     * Normalises an SN to exactly 16 bytes by right-aligning its default-charset bytes. Every SPP
     * frame built by createCommandValue carries it. Example: "AB12" becomes twelve zero bytes
     * followed by 'A' 'B' '1' '2'. A 20-byte SN keeps only its last 16 bytes. A null SN throws
     * NullPointerException.
     */
    protected static byte[] getSnByte(String sn) {
        // 处理SN 长度问题
        byte[] byteSn = sn.getBytes();
        byte[] finalByteSn = new byte[16];
        // The loop stops at whichever index hits zero first, so an SN longer than 16 bytes cannot
        // overflow the buffer.
        for (int i = byteSn.length - 1, postion = finalByteSn.length - 1; i >= 0 && postion >= 0; i--, postion--) {
            finalByteSn[postion] = byteSn[i];
        }
        // When the SN is longer than 16 bytes the bound is negative and this loop does not run.
        for (int i = 0; i < finalByteSn.length - byteSn.length; i++) {
            finalByteSn[i] = 0;
        }
        return finalByteSn;
    }

    /**
     * Builds a command frame and returns it as a hex string for upload rather than sending it.
     * Returns null if building fails, after printing the stack trace.
     */
    public static String createUploadValue(String sn, byte[] command, byte[] org) {

        try {
            byte[] data = createCommandValue(getSnByte(sn), command, org);
            String rel = CHexConver.byte2HexStr(data, data.length);
            Logger.d("createUploadValue:", rel);
            return rel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a firmware-update frame. Content is the command bytes, a 2-byte length taken from the
     * length argument, and the value. A 16-bit CRC from crc_16_l_calc is appended, bytes 0x7e and
     * 0x7d are escaped, and the result is wrapped between '~' bytes. Callers' command arrays are
     * two bytes long.
     */
    private static byte[] createUpdateValue(byte[] command, byte[] value, int length) {

        byte[] start = new byte[]{'~'};
        byte[] end = new byte[]{'~'};

        byte[] content = new byte[command.length + 2 + value.length];
        // The length written is the caller's argument, not value.length. Only its low 16 bits
        // survive the short cast.
        byte[] lengthValue = ByteConvert.shortToBytes((short) length);
        byte[] contentCRC = new byte[command.length + 2 + value.length];
        for (int i = 0; i < command.length; i++) {
            content[i] = command[i];
            // The CRC input differs from the sent content. The command and length fields are
            // byte-reversed, so command {0x00, 0x01} enters the CRC as {0x01, 0x00}, while the
            // value bytes keep their order.
            contentCRC[i] = command[command.length - 1 - i];
        }
        for (int i = 0; i < lengthValue.length; i++) {
            content[command.length + i] = lengthValue[i];
            contentCRC[command.length + i] = lengthValue[lengthValue.length - 1 - i];
        }
        for (int i = 0; i < value.length; i++) {
            content[command.length + lengthValue.length + i] = value[i];
            contentCRC[command.length + lengthValue.length + i] = value[i];
        }

        // Only the low 16 bits of crc_16_l_calc's int result are kept by the short cast, which are
        // the only meaningful bits.
        byte[] crc = ByteConvert.shortToBytes((short) crc_16_l_calc(contentCRC, contentCRC.length));
        byte[] contentWithCRC = new byte[content.length + crc.length];
        for (int i = 0; i < content.length; i++) {
            contentWithCRC[i] = content[i];
        }
        for (int i = 0; i < crc.length; i++) {
            // The CRC bytes are appended in the reverse of ByteConvert.shortToBytes order,
            // mirroring the reversal used for the length field in the CRC input.
            contentWithCRC[content.length + i] = crc[crc.length - 1 - i];
        }

        // escape 0x7e / 0x7d bytes
        ArrayList<Integer> mArrayList = new ArrayList<Integer>();
        for (int i = 0; i < contentWithCRC.length; i++) {
            // Bytes are sign-extended to int, but 0x7e and 0x7d are positive so the comparisons
            // still match. Bytes of 0x80 and above become negative ints and are restored by
            // byteValue() below.
            int t = contentWithCRC[i];
            if (t == 0x7e) {
                // A 0x7e content byte becomes 7D 5E and a 0x7d byte becomes 7D 5D. Each escape
                // adds one byte, and '~' (0x7e) then appears only as the delimiter. For example,
                // content 01 7E 02 is sent as 7E 01 7D 5E 02 7E, plus the escaped CRC before the
                // closing '~'.
                mArrayList.add(0x7d);
                mArrayList.add(0x5e);
            } else if (t == 0x7d) {
                mArrayList.add(0x7d);
                mArrayList.add(0x5d);
            } else {
                mArrayList.add(t);
            }
        }
        byte[] finalContent = new byte[mArrayList.size()];
        for (int i = 0; i < finalContent.length; i++) {
            finalContent[i] = mArrayList.get(i).byteValue();
        }

        // The frame size is known only after escaping, so it is computed from the escaped content
        // plus one '~' at each end.
        byte[] data = new byte[start.length + finalContent.length + end.length];

        for (int i = 0; i < start.length; i++) {
            data[i] = start[i];
        }
        for (int i = 0; i < finalContent.length; i++) {
            data[start.length + i] = finalContent[i];
        }
        for (int i = 0; i < end.length; i++) {
            data[start.length + finalContent.length + i] = end[i];
        }
        return data;
    }

    /**
     * Builds a frame of start marker, 2-byte total length, command, value, CodecUtil CRC and end
     * marker. Unlike createCommandValue it carries no SN, and unlike createUpdateValue it does no
     * escaping.
     */
    protected static byte[] createUpdateCommand(byte[] command, byte[] value) {

        byte[] start = "".getBytes();
        byte[] end = "".getBytes();

        byte[] content = new byte[command.length + 2 + value.length];
        // The length counts the content plus the 2 CRC bytes plus both markers, the size of the
        // array returned. It is written at the front of the content, so it is covered by the CRC.
        byte[] lengthValue = ByteConvert.shortToBytes((short) (start.length + content.length + 2 + end.length));
        for (int i = 0; i < lengthValue.length; i++) {
            content[i] = lengthValue[i];
        }
        for (int i = 0; i < command.length; i++) {
            content[lengthValue.length + i] = command[i];
        }
        for (int i = 0; i < value.length; i++) {
            content[lengthValue.length + command.length + i] = value[i];
        }

        byte[] crc = CodecUtil.crc16Bytes(content);
        byte[] contentWithCRC = new byte[content.length + crc.length];
        for (int i = 0; i < content.length; i++) {
            contentWithCRC[i] = content[i];
        }
        for (int i = 0; i < crc.length; i++) {
            contentWithCRC[content.length + i] = crc[i];
        }

        byte[] data = new byte[start.length + contentWithCRC.length + end.length];

        for (int i = 0; i < start.length; i++) {
            data[i] = start[i];
        }
        for (int i = 0; i < contentWithCRC.length; i++) {
            data[start.length + i] = contentWithCRC[i];
        }
        for (int i = 0; i < end.length; i++) {
            data[start.length + contentWithCRC.length + i] = end[i];
        }
        return data;
    }

    /**
     * Builds every SPP command frame: start marker, then a 2-byte total length, the SN bytes, the
     * command bytes and the value, then a CodecUtil CRC over all of that content, then the end
     * marker. For a 16-byte SN, command {0x11, 0x13} and a 3-byte value, the content is 2 + 16 + 2
     * + 3 = 23 bytes.
     */
    protected static byte[] createCommandValue(byte[] sn, byte[] command, byte[] value) {

        byte[] start = "".getBytes();
        byte[] end = "".getBytes();

        byte[] content = new byte[sn.length + 2 + command.length + value.length];
        // The length field is content + 2 CRC bytes + marker lengths, the length of the returned
        // array. In the example above that is 25 plus the marker lengths. Lengths above the short
        // range wrap in the cast.
        byte[] lengthValue = ByteConvert.shortToBytes((short) (start.length + content.length + 2 + end.length));
        for (int i = 0; i < lengthValue.length; i++) {
            content[i] = lengthValue[i];
        }
        for (int i = 0; i < sn.length; i++) {
            content[lengthValue.length + i] = sn[i];
        }
        for (int i = 0; i < command.length; i++) {
            content[lengthValue.length + sn.length + i] = command[i];
        }
        for (int i = 0; i < value.length; i++) {
            content[lengthValue.length + sn.length + command.length + i] = value[i];
        }

        // The CRC covers the length field, SN, command and value, so changing any of them changes
        // the CRC.
        byte[] crc = CodecUtil.crc16Bytes(content);
        byte[] contentWithCRC = new byte[content.length + crc.length];
        for (int i = 0; i < content.length; i++) {
            contentWithCRC[i] = content[i];
        }
        for (int i = 0; i < crc.length; i++) {
            contentWithCRC[content.length + i] = crc[i];
        }

        byte[] data = new byte[start.length + contentWithCRC.length + end.length];

        for (int i = 0; i < start.length; i++) {
            data[i] = start[i];
        }
        for (int i = 0; i < contentWithCRC.length; i++) {
            data[start.length + i] = contentWithCRC[i];
        }
        for (int i = 0; i < end.length; i++) {
            data[start.length + contentWithCRC.length + i] = end[i];
        }
        return data;
    }

    /**
     * Bitwise CRC-16 over the first len bytes of buf_ptr: most-significant bit first, polynomial
     * 0x1021, initial value 0, no final XOR. The int is never masked, so bits above 15 accumulate
     * and overflow harmlessly. Only the low 16 bits are meaningful, and the caller narrows them
     * with a short cast.
     */
    public static int crc_16_l_calc(byte[] buf_ptr, int len) {
        int crc, i;
        int index = 0;
        crc = 0;
        while (len-- != 0) {
            // i walks the mask 0x80, 0x40, … 0x01, processing each byte from its high bit down.
            for (i = 0x80; i != 0; i /= 2) {
                if ((crc & 0x8000) != 0) {
                    crc *= 2;
                    crc ^= 0x1021;         /* Xor with binary 10001 0000 0010 0001 */
                } else {
                    crc *= 2;
                }
                // XOR-ing the polynomial once for the old top bit and once for the data bit gives
                // the same result as the usual test of (top bit XOR data bit), because two XORs of
                // 0x1021 cancel. For input byte 0x01 starting from 0, only the last bit fires,
                // giving 0x1021.
                if ((buf_ptr[index] & i) != 0) {
                    crc ^= 0x1021;
                }
            }
            index++;
        }
        // With len 0 the loop body never runs and the result is 0. A len larger than
        // buf_ptr.length throws ArrayIndexOutOfBoundsException.
        return crc;
    }
}
