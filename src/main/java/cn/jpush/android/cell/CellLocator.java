/*
 * Reads the phone's serving cell and neighbouring cells from TelephonyManager and turns them into
 * JSON cell-tower records. updateCellInfo resets and refills the GSM fields (cid, lac, mcc, mnc)
 * and, on CDMA phones, the base-station, system, network and coordinate fields; isGsm, isCdma,
 * getBaseStationId and getCid call it first unless cdmaDetected is already set. getNeighboringCids
 * packs cell ids and signal values into a flat array of pairs, which toJsonArray turns into
 * objects; on a CDMA phone toJsonArray swaps that list for the single record from
 * cdmaCellInfoString.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.AndroidUtil;
import cn.jpush.android.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CellLocator {

    /**
     * Lookup table filled by the static block; index 0 is the system service name, 1 the
     * permission checked, 2 the CellRecord type, 3 to 8 the JSON keys, and 9 to 13 method names
     * looked up by reflection.
     */
    private static final String[] strings;
    private int lac;
    private int cid;
    private int mcc;
    private int mnc;
    
    private int baseStationId;
    private int networkId;
    private int systemId;
    private double latitude;
    private double longitude;
    /**
     * Read by getNeighboringCids as the serving cell's signal value; nothing in this class assigns
     * it.
     */
    int rssi;
    private boolean gsm;
    private boolean cdma;
    /**
     * Set only by cdmaCellInfoString and toCdmaJsonArray on a CDMA phone; once true, the getters
     * stop calling updateCellInfo and return whatever values are stored.
     */
    boolean cdmaDetected;
    
    private String cdmaJson;
    
    private ArrayList<CellRecord> cells = new ArrayList<CellRecord>();
    
    private TelephonyManager telephonyManager;
    private PhoneStateListener stateListener;
    
    
    /**
     * On a CDMA phone whose location is a CdmaCellLocation, stores the base-station fields,
     * appends a CellRecord to cells and returns its toString; in every other case, including any
     * exception, it returns null.
     */
    private String cdmaCellInfoString() {
        CellLocation cellLocation = telephonyManager.getCellLocation();
        try {
            String operator = telephonyManager.getNetworkOperator();
            int len = operator.length();
            // Only a five-character operator code is split; for example "46003" gives mcc 460 and
            // mnc 3, and other lengths leave mcc and mnc unchanged.
            if (len == 5) {
                this.mcc = Integer.parseInt(operator.substring(0, 3));
                this.mnc = Integer.parseInt(operator.substring(3, len));
            }
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                cdmaDetected = true;
                if ((cellLocation instanceof CdmaCellLocation) && cellLocation != null) {
                    CdmaCellLocation cdmoCid = (CdmaCellLocation) cellLocation;
                    // CDMA base-station coordinates are reported in quarter seconds, so dividing
                    // by 14400 (4 × 3600) gives degrees; 432000 becomes 30.0.
                    latitude = cdmoCid.getBaseStationLatitude() / 14400.d;
                    longitude = cdmoCid.getBaseStationLongitude() / 14400.d;
                    systemId = cdmoCid.getSystemId();
                    baseStationId = cdmoCid.getBaseStationId();
                    networkId = cdmoCid.getNetworkId();
                    Logger.debug();
                    Logger.debug();
                    Logger.debug();
                    CellRecord cr = new CellRecord();
                    cr.setBaseStationId(baseStationId);
                    cr.setNetworkId(networkId);
                    cr.setSystemId(systemId);
                    // Parses the first three operator characters again; a shorter operator string
                    // throws here and the method returns null.
                    cr.setMcc(Integer.parseInt(operator.substring(0, 3)));
                    cr.setType(strings[2]);
                    cells.add(cr);
                    String ret = "" + cr.getId();
                    Logger.info();
                    cdmaJson = cr.toString();
                    return cdmaJson;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * Without the permission, telephonyManager and stateListener stay null; updateCellInfo and
     * toCdmaJsonArray then return early and getNeighboringCids returns an empty array.
     */
    public CellLocator(Context context) {
        if (AndroidUtil.hasPermission(context, strings[1])) {
            this.stateListener = new CellStateListener(this);
            this.telephonyManager = (TelephonyManager) context
                    .getSystemService(strings[0]);
            // Subscribes to signal strength and cell location changes; the listener is handed this
            // instance.
            this.telephonyManager.listen(this.stateListener, (PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_CELL_LOCATION));
        }
    }
    
    private int getCid() {
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        return this.cid;
    }
    
    /**
     * All flags and GSM ids are zeroed first, so an early return or failed read reports no cell
     * rather than old values; the CDMA fields are not reset and keep their last values.
     */
    private void updateCellInfo() {
        this.gsm = false;
        this.cdma = false;
        this.cid = 0;
        this.lac = 0;
        this.mcc = 0;
        this.mnc = 0;
        if (this.telephonyManager == null) {
            return;
        }
        CellLocation location = this.telephonyManager.getCellLocation();
        if (location == null) {
            return;
        }
        GsmCellLocation cellLocation;
        int cid2;
        if (this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                && (location instanceof GsmCellLocation)) {
            this.gsm = true;
            cellLocation = (GsmCellLocation) location;
            cid2 = cellLocation.getCid();
            // A cid of zero or less, or 65535, counts as no valid cell, leaving cid and lac at 0.
            if (!(cid2 <= 0 || cid2 == 65535)) {
                this.cid = cid2;
                this.lac = cellLocation.getLac();
            }
        }
        try {
            String operator = this.telephonyManager.getNetworkOperator();
            int len = operator.length();
            if (len == 5) {
                this.mcc = Integer.parseInt(operator.substring(0, 3));
                this.mnc = Integer.parseInt(operator.substring(3, len));
            }
            if (this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // The reflective branch stores latitude and longitude as the raw integers, without
                // the division by 14400 used in the CdmaCellLocation branch; a missing method
                // throws into the catch below.
                if (!(location instanceof CdmaCellLocation)) {
                    // other CDMA location implementations are read through reflection
                    Class<?> clz = location.getClass();
                    Method getStationId = clz.getMethod(strings[13], new Class[0]);
                    Method getSysId = clz.getMethod(strings[11], new Class[0]);
                    Method m3 = clz.getMethod(strings[12], new Class[0]);
                    this.baseStationId = ((Integer) getStationId.invoke(location, new Object[0])).intValue();
                    this.systemId = ((Integer) getSysId.invoke(location, new Object[0])).intValue();
                    this.networkId = ((Integer) m3.invoke(location, new Object[0])).intValue();
                    Method getLatitude = clz.getMethod(strings[10], new Class[0]);
                    Method getLongitude = clz.getMethod(strings[9], new Class[0]);
                    this.latitude = (double) ((Integer) getLatitude.invoke(location, new Object[0])).intValue();
                    this.longitude = (double) ((Integer) getLongitude.invoke(location,new Object[0])).intValue();
                    this.cdma = true;
                } else if (location != null) {
                    CdmaCellLocation cdmoCid = (CdmaCellLocation) location;
                    this.latitude = cdmoCid.getBaseStationLatitude() / 14400.d;
                    this.longitude = cdmoCid.getBaseStationLongitude() / 14400.d;
                    this.systemId = cdmoCid.getSystemId();
                    this.baseStationId = cdmoCid.getBaseStationId();
                    this.networkId = cdmoCid.getNetworkId();
                    Logger.debug();
                    Logger.debug();
                    Logger.debug();
                    CellRecord cr = new CellRecord();
                    cr.setBaseStationId(this.baseStationId);
                    cr.setNetworkId(this.networkId);
                    cr.setSystemId(this.systemId);
                    // Unlike the other CDMA readers, a short or null operator is skipped here and
                    // the record keeps its default mcc.
                    if (!(operator == null || operator.length() < 3)) {
                        cr.setMcc(Integer.parseInt(operator.substring(0, 3)));
                    }
                    cr.setType(strings[2]);
                    this.cells.add(cr);
                    String ret = "" + cr.getId();
                    Logger.info();
                    this.cdmaJson = cr.toString();
                    this.cdma = true;
                }
            }
        } catch (Exception e) {
            Logger.error();
        }
    }

    /**
     * Builds one object per (cid, signal) pair; the serving cell's lac, mcc and mnc are written
     * into every object, including neighbours.
     */
    public final JSONArray toJsonArray() {
        JSONArray jsonCellTower = new JSONArray();
        int[] cids = getNeighboringCids();
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        double lac = (double) this.lac;
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        int mcc = this.mcc;
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        int mnc = this.mnc;
        // Covers both an empty array (cid 0) and the one-element array returned when there are no
        // neighbours; the fallback signal -60 falls outside 0..31 and so maps to 0.
        if (cids == null || cids.length < 2) {
            cids = new int[]{this.cid, -60};
        }
        // The bound i <= 4 caps output at three towers; arrays from getNeighboringCids always have
        // even length, so cids[i + 1] stays in range.
        for (int i = 0; i < cids.length && i <= 4; i += 2) {
            int rssiItem;
            int k = cids[i + 1];
            if (k < 0 || k > 31) {
                rssiItem = 0;
            } else {
                // Converts a signal level of 0..31 to dBm as 2k - 113; for example 20 gives -73.
                rssiItem = (k * 2) + -113;
            }
            try {
                JSONObject cellTower = new JSONObject();
                cellTower.put(strings[3], cids[i]);
                cellTower.put(strings[5], lac);
                cellTower.put(strings[7], mcc);
                cellTower.put(strings[6], mnc);
                cellTower.put(strings[8], rssiItem);
                cellTower.put(strings[4], 0);
                jsonCellTower.put(cellTower);
            } catch (Exception e) {
                String obj = e.getMessage();
                Logger.warn();
            }
        }
        // On a CDMA phone the list is replaced by a single object parsed from cdmaCellInfoString;
        // if that parse throws, the list built above is returned instead.
        if (isCdma()) {
            try {
                jsonCellTower = new JSONArray().put(new JSONObject(cdmaCellInfoString()));
            } catch (Exception e2) {
            }
        }
        return jsonCellTower;
    }
    
    /**
     * Same reading as cdmaCellInfoString but returns CellRecord.toJsonArray; null without a
     * TelephonyManager, on non-CDMA phones, for other location types, or on any exception.
     */
    public final JSONArray toCdmaJsonArray() {
        if (this.telephonyManager == null) {
            return null;
        }
        CellLocation cellLocation = this.telephonyManager.getCellLocation();
        try {
            String operator = this.telephonyManager.getNetworkOperator();
            int len = operator.length();
            if (len == 5) {
                this.mcc = Integer.parseInt(operator.substring(0, 3));
                this.mnc = Integer.parseInt(operator.substring(3, len));
            }
            if (this.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                this.cdmaDetected = true;
                if ((cellLocation instanceof CdmaCellLocation) && cellLocation != null) {
                    CdmaCellLocation cdmoCid = (CdmaCellLocation) cellLocation;
                    this.latitude = cdmoCid.getBaseStationLatitude() / 14400.d;
                    this.longitude = cdmoCid.getBaseStationLongitude() / 14400.d;
                    this.systemId = cdmoCid.getSystemId();
                    this.baseStationId = cdmoCid.getBaseStationId();
                    this.networkId = cdmoCid.getNetworkId();
                    Logger.debug();
                    Logger.debug();
                    Logger.debug();
                    CellRecord cr = new CellRecord();
                    cr.setBaseStationId(this.baseStationId);
                    cr.setNetworkId(this.networkId);
                    cr.setSystemId(this.systemId);
                    cr.setMcc(Integer.parseInt(operator.substring(0, 3)));
                    cr.setType(strings[2]);
                    this.cells.add(cr);
                    return cr.toJsonArray();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * Layout is [servingCid, rssi, cid1, rssi1, ...]; for example serving 1234 with rssi 15 and
     * neighbours 0 and 5678 (rssi 10) gives [1234, 15, 5678, 10].
     */
    public final int[] getNeighboringCids() {
        if (getCid() == 0) {
            return new int[0];
        }
        List<NeighboringCellInfo> cellInfos = this.telephonyManager.getNeighboringCellInfo();
        if (cellInfos == null || cellInfos.size() == 0) {
            return new int[]{getCid()};
        }
        // Sized for the serving pair plus two slots per neighbour; invalid neighbours leave slots
        // unused, which the copy below trims.
        int[] cids = new int[((cellInfos.size() * 2) + 2)];
        cids[0] = getCid();
        cids[1] = this.rssi;
        int i = 2;
        for (NeighboringCellInfo cellInfo : cellInfos) {
            int nextCid = cellInfo.getCid();
            if (nextCid > 0 && nextCid != 65535) {
                // Writes the neighbour's cid at i and its signal at i + 1, then advances i by two,
                // so i always equals the count of filled slots.
                int i2 = i + 1;
                cids[i] = nextCid;
                i = i2 + 1;
                cids[i2] = cellInfo.getRssi();
            }
        }
        int[] retval = new int[i];
        System.arraycopy(cids, 0, retval, 0, i);
        return retval;
    }
    
    public final boolean isGsm() {
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        return this.gsm;
    }
    
    public final boolean isCdma() {
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        return this.cdma;
    }
    
    /**
     * Calls isCdma and isGsm, which may refresh the cell fields, before returning a fixed value
     * that does not depend on them.
     */
    public final float getCellWeight() {
        if (!isCdma() && isGsm()) {
            getNeighboringCids();
        }
        return 1.0653532E9f;
    }
    
    public final int getBaseStationId() {
        if (!this.cdmaDetected) {
            updateCellInfo();
        }
        return this.baseStationId;
    }
    
    static {
        // Runs once at class load, so every index used above refers to a fixed, interned entry of
        // strings.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int si = 0; si < encoded.length; si++) {
            char[] chars = encoded[si].toCharArray();
            // XOR each character with a five-value rotating key
            for (int keyOffset = 0; keyOffset < chars.length; keyOffset++) {
                int key;
                // The key depends on the character's position modulo 5; for example the character
                // at index 7 uses 7 % 5 = 2 and so key 69.
                switch (keyOffset % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[keyOffset] = (char) (key ^ chars[keyOffset]);
            }
            decoded[si] = new String(chars).intern();
        }
        strings = decoded;
    }
}
