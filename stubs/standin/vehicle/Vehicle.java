/*
 * Stand-in for the vehicle's Bluetooth controller (the MCU the app reaches over classic SPP and
 * over BLE GATT). Plain Java: it reads the bytes the app writes, cuts them into frames, checks
 * each frame's CRC (the app's own CodecUtil / CRC16 / crc_16_l_calc) and answers in the form the
 * app's parsers read: a reply to request code c is c | 0x80 at bytes 18..19, payload from byte 20
 * to two bytes before the end, then the CRC. It holds its state in memory (serial number, auth
 * code, authorised phones, key white-list, lock, status readings, faults, parameter blocks,
 * firmware), so a value written reads back.
 *
 * Frames it reads:
 *   [LEN:2][SN:16][CMD][VALUE][CRC:2]  command frame (BTProtocol.createCommandValue)
 *   [LEN:2][CMD][VALUE][CRC:2]         update frame (createUpdateCommand, UeUpdateManager)
 *   '~' escaped(CMD:2 LEN:2 VALUE CRC:2) '~'  old update frame (createUpdateValue)
 * A frame whose CRC does not match, or a command frame for another serial number, is refused:
 * counted and not answered.
 *
 * Empty command codes: in the first commit 38 BTProtocol requests carry no command code (and the
 * update frames no command either). They stay empty; this stand-in tells such frames apart only
 * by what they carry, and by what it last handled:
 *   no value             -> the fault bytes (82 01, the self-check answer) and then the current
 *                           status (85 00), or, once a flash is complete, the restart
 *                           acknowledgement (91 01); then the blocks a test named with
 *                           answerBlankQueriesWith (none by default), each under its read reply;
 *                           UPDATE_READY names the old update request's ready reply (A1 00 [01])
 *   1 byte               -> after an electricity frame: G-sensor level (91 04); after a motor or
 *                           battery frame and 00/01: remaining-mileage switch (91 0F); otherwise
 *                           00 lock, 11 unlock, 01 search, 02 seat (95 00), other values the
 *                           G-sensor level (91 04); when a test named PHASE_TEST with
 *                           answerBlankQueriesWith, 00 / 01 / FF are then also answered as the
 *                           motor phase-sequence test's start / next sequence / end (91 F1
 *                           [00][sequence:4], the end FF x4)
 *   2 bytes              -> 00 xx remaining-mileage switch (91 0F), otherwise pole pairs and wheel
 *                           size (91 02), bytes 3 and 4 of the motor block, which a classic
 *                           controller (setModel410(false)) reads back alone (92 02)
 *   3 bytes              -> the current clock time: time sync (no answer); otherwise speed
 *                           percent and drive flags (81 00)
 *   8 bytes              -> key white-list [op][slot][mac6]: op 00/01 write (FF x6 deletes),
 *                           op 02 query (91 0C [status][slot][mac6]); a 410 controller
 *                           (DeviceManagerActivity) echoes the op 02 as the first byte of a
 *                           query reply, a classic one (KeyManagerActivity) gives status 00:
 *                           setModel410(false) makes it a classic one
 *   9 bytes              -> right after a cloud-power frame, or with any of bytes 5..7 set:
 *                           center-control block (91 04); otherwise motor block (91 02)
 *   13 / 14 bytes        -> gears (91 0E) / battery block (91 03)
 *   22 bytes             -> authorisation: FF x16 + phone MAC (requestAuthorization) or auth
 *                           code + phone MAC (requestAuthByCode) (96 00)
 * Requests that are byte-identical get the one answer above (all queries without a value get the
 * fault bytes and the status; the old update request of DeviceUpdateActivity, DeviceUpdateActivity410
 * and UEUpdateActivity too, so its '~' transfer starts only when a test names UPDATE_READY).
 *
 * Fault bytes set while the link is up are pushed as the controller does (41 00); the app's
 * fault acknowledgement (C1 00) is counted. Firmware: the new update (request a1 08 [1] or resume
 * [2, package], package start a1 01, frames unanswered, package end a1 03 [1] or [0, 1] on a CRC
 * mismatch or when a frame of the package was refused) and the old '~' update (end answered
 * A1 00 [2]) keep the image; the restart (91 01) makes it the firmware. The version request
 * (02 30) is answered [0][software:3][hardware:4 chars] (410), or with the 12 bytes set by
 * setClassicVersion (a classic controller).
 *
 * BLE (bleWrite / bleRead): AUTH_CODE takes FF x16 or the auth code and notifies
 * [status][phone MAC]; WRT_PARAM takes BLEDataProtocol messages [type][index][payload]: a write
 * stores the block (02 motor, 03 battery, 04 G-sensor / center-control, 09 drive config, 0A key
 * list, 0D auto-lock) and notifies [01][index][00], a read notifies [00][index][block]; KEYFUNC
 * (00 lock, 11 unlock, 01 search, 02 seat) notifies the new status on SYNCDATA; SET_PARAM (key
 * fob set-up: 01 vehicle MAC [01][slot][mac6], 02 auth code [02][code]) keeps the value and
 * notifies [command][00]; reads of SYNCDATA and FAULTDATA give the status and the
 * fault bytes.
 */
package standin.vehicle;

import app.akexorcist.bluetoothspp.ByteConvert;
import app.akexorcist.bluetoothspp.CodecUtil;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.util.CRC16;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Vehicle {

	/** Where the vehicle's frames go (the app's side of the link). */
	public interface Link {
		void send(byte[] frame);
	}

	/** A BLE notification: the characteristic and its new value. */
	public static class Notification {
		public final String uuid;
		public final byte[] value;

		Notification(String uuid, byte[] value) {
			this.uuid = uuid;
			this.value = value;
		}
	}

	public static final String MOTOR = "motor";
	public static final String BATTERY = "battery";
	public static final String SPEED = "speed";
	public static final String GEARS = "gears";
	public static final String ELEC_CONTROL = "elecControl";
	public static final String CLOUD_POWER = "cloudPower";
	public static final String CENTER_CONTROL = "centerControl";
	public static final String G_SENSOR = "gSensor";
	public static final String MILEAGE_SWITCH = "mileageSwitch";
	public static final String GPS_LINK = "gpsLink";
	public static final String ANTI_THEFT = "antiTheft";
	public static final String ELECTRICITY = "electricity";
	public static final String AUTO_LOCK = "autoLock";
	/** Ready for the old '~' update: the update request's reply A1 00 [01] (answerBlankQueriesWith). */
	public static final String UPDATE_READY = "updateReady";
	/**
	 * Not a block: named with answerBlankQueriesWith, a 1-byte frame 00, 01 or FF is also answered
	 * as the motor phase-sequence test (TestActivity) reads it (91 F1).
	 */
	public static final String PHASE_TEST = "phaseTest";

	/** The reply code each block is read back under, as the settings screens parse it. */
	private static final Map<String, int[]> READ_REPLIES = new HashMap<String, int[]>();

	static {
		READ_REPLIES.put(MOTOR, new int[]{0x92, 0x02});
		READ_REPLIES.put(BATTERY, new int[]{0x92, 0x03});
		READ_REPLIES.put(G_SENSOR, new int[]{0x92, 0x04});
		READ_REPLIES.put(CENTER_CONTROL, new int[]{0x92, 0x04});
		READ_REPLIES.put(GEARS, new int[]{0x92, 0x0E});
		READ_REPLIES.put(ELECTRICITY, new int[]{0x82, 0x00});
		READ_REPLIES.put(UPDATE_READY, new int[]{0xA1, 0x00});
	}

	private static final byte[] EMPTY_MAC = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

	private final String sn;
	private Link link;
	private byte[] authCode = "0000000000000000".getBytes();
	private final Set<String> authorisedPhones = new HashSet<String>();
	private final TreeMap<Integer, byte[]> keys = new TreeMap<Integer, byte[]>();
	private boolean locked = true;
	private boolean model410 = true;
	private final Map<Integer, byte[]> keyConfig = new HashMap<Integer, byte[]>();
	private int seatOpens;
	private int searches;

	// status readings
	private float voltage = 48.5f;
	private float current = 1.25f;
	private int temperature = 25;
	private int speed;
	private int odometer = 1234;
	private int batteryPercent = 80;
	private int lightBits;
	private byte[] faults = new byte[6];

	private final Map<String, byte[]> params = new HashMap<String, byte[]>();
	// the blocks a frame without a value is also answered with (answerBlankQueriesWith)
	private final List<String> blankQueryBlocks = new ArrayList<String>();
	private byte[] softwareVersion = {1, 2, 3};
	private String hardwareVersion = "4100";
	// a classic (pre-410) controller's version answer, when set
	private byte[] classicVersion;

	// frames read and answered
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final List<String> handled = new ArrayList<String>();
	private final List<byte[]> refused = new ArrayList<byte[]>();
	private String lastKind = "";
	private int faultAcks;
	private long lastTimeSync = -1;

	// firmware update (UeUpdateManager)
	private byte[] image;
	private int imageLength;
	private int packageSize;
	private int packagesDone;
	private int packageNo = -1;
	private int packageLength;
	private ByteArrayOutputStream packageData;
	private int packageLost; // bytes of refused frames of the package being sent
	private int damagedPackage = -1;
	private boolean awaitingRestart;
	private byte[] firmware;
	private int restarts;
	// motor phase-sequence test: the sequence being tried
	private int phaseSequence;
	// old update ('~' frames)
	private int oldExpected = -1;
	private ByteArrayOutputStream oldData;

	public Vehicle(String sn) {
		this.sn = sn;
		params.put(MOTOR, new byte[9]);
		params.put(BATTERY, new byte[14]);
		params.put(SPEED, new byte[4]);
		params.put(GEARS, new byte[13]);
		params.put(ELEC_CONTROL, new byte[2]);
		params.put(CLOUD_POWER, new byte[3]);
		params.put(CENTER_CONTROL, new byte[9]);
		params.put(G_SENSOR, new byte[1]);
		params.put(MILEAGE_SWITCH, new byte[1]);
		params.put(GPS_LINK, new byte[17]);
		params.put(ANTI_THEFT, new byte[2]);
		params.put(ELECTRICITY, new byte[3]);
		params.put(AUTO_LOCK, new byte[1]);
		params.put(UPDATE_READY, new byte[]{1});
	}

	// ---- link

	public synchronized void setLink(Link link) {
		this.link = link;
		pending.reset();
	}

	/**
	 * Bytes read from the app; complete frames are handled and answered through the link.
	 */
	public synchronized void receive(byte[] bytes, int length) {
		pending.write(bytes, 0, length);
		byte[] buf = pending.toByteArray();
		int start = 0;
		while (start < buf.length) {
			int used = nextFrame(buf, start);
			if (used == 0)
				break;
			start += used;
		}
		pending.reset();
		pending.write(buf, start, buf.length - start);
	}

	/** Handles the frame at start; the bytes it took, 0 when it is not complete yet. */
	private int nextFrame(byte[] buf, int start) {
		if (buf[start] == '~') {
			for (int i = start + 1; i < buf.length; i++) {
				if (buf[i] == '~') {
					handleOldUpdate(Arrays.copyOfRange(buf, start, i + 1));
					return i + 1 - start;
				}
			}
			return 0;
		}
		if (buf.length - start < 2)
			return 0;
		int len = ByteConvert.bytesToUshort(buf, start);
		if (len < 6 || len > 4096) {
			// no frame starts here: the rest is refused
			refused.add(Arrays.copyOfRange(buf, start, buf.length));
			return buf.length - start;
		}
		if (buf.length - start < len)
			return 0;
		handleFrame(Arrays.copyOfRange(buf, start, start + len));
		return len;
	}

	private void handleFrame(byte[] frame) {
		boolean packageFrame = packageNo >= 0 && packageData.size() + packageLost < packageLength;
		if (packageFrame && packageNo == damagedPackage && frame.length > 4) {
			// link noise: one bit of the frame's data flips on the way
			frame[2] ^= 0x01;
			damagedPackage = -1;
		}
		byte[] content = Arrays.copyOfRange(frame, 0, frame.length - 2);
		if (!Arrays.equals(CodecUtil.crc16Bytes(content), Arrays.copyOfRange(frame, frame.length - 2, frame.length))) {
			refused.add(frame);
			if (packageFrame) {
				// a frame of the package: its length still counts, the package end reports the CRC error
				packageLost += frame.length - 4;
			}
			return;
		}
		if (frame.length >= 20 && Arrays.equals(Arrays.copyOfRange(frame, 2, 18), snBytes())) {
			handleCommand(Arrays.copyOfRange(frame, 18, frame.length - 2));
		} else if (!handleUpdate(Arrays.copyOfRange(frame, 2, frame.length - 2))) {
			refused.add(frame);
		}
	}

	// ---- command frames

	private void handleCommand(byte[] body) {
		int n = body.length;
		int c0 = n >= 2 ? body[0] & 0xFF : -1;
		int c1 = n >= 2 ? body[1] & 0xFF : -1;
		byte[] value = n >= 2 ? Arrays.copyOfRange(body, 2, n) : new byte[0];

		if (n == 3 && isClockTime(body)) {
			lastTimeSync = System.currentTimeMillis();
			done("timeSync");
		} else if (c0 == 0x11 && c1 == 0x13 && value.length == 4) {
			write(SPEED, value, 0x91, 0x13);
		} else if (c0 == 0x12 && c1 == 0x13 && value.length == 0) {
			read(SPEED, 0x92, 0x13);
		} else if (c0 == 0x11 && c1 == 0x11 && value.length == 2) {
			write(ANTI_THEFT, value, 0x91, 0x11);
		} else if (c0 == 0x11 && c1 == 0x12 && value.length == 2) {
			write(ELEC_CONTROL, value, 0x91, 0x12);
		} else if (c0 == 0x12 && c1 == 0x12 && value.length == 0) {
			read(ELEC_CONTROL, 0x92, 0x12);
		} else if (c0 == 0x11 && c1 == 0x14 && value.length == 3) {
			write(CLOUD_POWER, value, 0x91, 0x14);
		} else if (c0 == 0x12 && c1 == 0x14 && value.length == 0) {
			read(CLOUD_POWER, 0x92, 0x14);
		} else if (c0 == 0x11 && c1 == 0x15 && value.length == 17) {
			write(GPS_LINK, value, 0x91, 0x15);
		} else if (c0 == 0x02 && c1 == 0x30 && value.length <= 1) {
			answer(0x82, 0x30, versionPayload());
			done("version");
		} else if (c0 == 0xC1 && c1 == 0x00 && value.length == 1) {
			faultAcks++;
			done("faultAck");
		} else if (c0 == 0x15 && c1 == 0x00 && value.length == 1) {
			keyFunction(value[0]);
		} else {
			handleUncoded(body);
		}
	}

	/** A frame whose command code is empty: told apart by its value alone. */
	private void handleUncoded(byte[] v) {
		switch (v.length) {
			case 0:
				if (awaitingRestart) {
					restart();
					answer(0x91, 0x01, new byte[]{0});
					done("restart");
				} else {
					// the self-check request is as blank as the status query: both are answered,
					// the fault read first
					answer(0x82, 0x01, faults.clone());
					answer(0x85, 0x00, statusPayload());
					done("status");
					for (String block : blankQueryBlocks) {
						if (READ_REPLIES.containsKey(block))
							read(block, READ_REPLIES.get(block)[0], READ_REPLIES.get(block)[1]);
					}
				}
				break;
			case 1:
				if (lastKind.equals(ELECTRICITY)) {
					write(G_SENSOR, v, 0x91, 0x04);
				} else if ((lastKind.equals(MOTOR) || lastKind.equals(BATTERY)) && (v[0] == 0 || v[0] == 1)) {
					write(MILEAGE_SWITCH, v, 0x91, 0x0F);
				} else if (v[0] == 0x00 || v[0] == 0x11 || v[0] == 0x01 || v[0] == 0x02) {
					keyFunction(v[0]);
				} else {
					write(G_SENSOR, v, 0x91, 0x04);
				}
				if (blankQueryBlocks.contains(PHASE_TEST))
					phaseTest(v[0]);
				break;
			case 2:
				if (v[0] == 0) {
					write(MILEAGE_SWITCH, new byte[]{v[1]}, 0x91, 0x0F);
				} else {
					byte[] motor = params.get(MOTOR).clone();
					motor[3] = v[0];
					motor[4] = v[1];
					write(MOTOR, motor, 0x91, 0x02);
				}
				break;
			case 3:
				write(ELECTRICITY, v, 0x81, 0x00);
				break;
			case 8:
				whiteList(v);
				break;
			case 9:
				if (lastKind.equals(CLOUD_POWER) || v[5] != 0 || v[6] != 0 || v[7] != 0) {
					write(CENTER_CONTROL, v, 0x91, 0x04);
				} else {
					write(MOTOR, v, 0x91, 0x02);
				}
				break;
			case 13:
				write(GEARS, v, 0x91, 0x0E);
				break;
			case 14:
				write(BATTERY, v, 0x91, 0x03);
				break;
			case 22:
				authorise(Arrays.copyOfRange(v, 0, 16), Arrays.copyOfRange(v, 16, 22));
				break;
			default:
				done("unknown");
				break;
		}
	}

	/** 00 starts the test on the first sequence, 01 tries the next one, FF ends it (value FF x4). */
	private void phaseTest(byte step) {
		if (step == 0x00 || step == 0x01) {
			phaseSequence = step == 0x00 ? 1 : phaseSequence + 1;
			answer(0x91, 0xF1, concat(new byte[]{0}, ByteConvert.intToBytes(phaseSequence)));
		} else if (step == (byte) 0xFF) {
			answer(0x91, 0xF1, concat(new byte[]{0}, ffs(4)));
		} else {
			return;
		}
		done(PHASE_TEST);
	}

	private void write(String block, byte[] value, int r0, int r1) {
		params.put(block, value.clone());
		answer(r0, r1, new byte[]{0});
		done(block);
	}

	private void read(String block, int r0, int r1) {
		// a classic controller reads its motor block back as the two values its setting writes
		byte[] held = params.get(block);
		answer(r0, r1, block.equals(MOTOR) && !model410 ? Arrays.copyOfRange(held, 3, 5) : held);
		done(block + "?");
	}

	private void keyFunction(byte function) {
		String kind = applyKeyFunction(function);
		answer(0x95, 0x00, new byte[]{0});
		done(kind);
	}

	private String applyKeyFunction(byte function) {
		String kind;
		switch (function) {
			case 0x00:
				locked = true;
				kind = "lock";
				break;
			case 0x11:
				locked = false;
				kind = "unlock";
				break;
			case 0x01:
				searches++;
				kind = "search";
				break;
			case 0x02:
				seatOpens++;
				kind = "seat";
				break;
			default:
				kind = "keyFunction";
				break;
		}
		return kind;
	}

	private void whiteList(byte[] v) {
		int op = v[0];
		int slot = v[1] & 0xFF;
		byte[] mac = Arrays.copyOfRange(v, 2, 8);
		if (op == 0x02) {
			byte[] held = keys.get(slot);
			answer(0x91, 0x0C, concat(new byte[]{(byte) (model410 ? 0x02 : 0x00), (byte) slot}, held != null ? held : EMPTY_MAC));
			done("keyQuery");
		} else if (op == 0x00 || op == 0x01) {
			if (Arrays.equals(mac, EMPTY_MAC)) {
				keys.remove(slot);
			} else {
				keys.put(slot, mac);
			}
			answer(0x91, 0x0C, concat(new byte[]{0x00, (byte) slot}, mac));
			done("keyWrite");
		} else {
			done("unknown");
		}
	}

	private void authorise(byte[] code, byte[] phoneMac) {
		String phone = hex(phoneMac);
		byte status;
		if (Arrays.equals(code, ffs(16))) {
			status = (byte) (isAuthorised(phone) ? 0 : 1);
		} else if (Arrays.equals(code, authCode)) {
			authorisedPhones.add(phone);
			status = 0;
		} else {
			status = 1;
		}
		answer(0x96, 0x00, new byte[]{status});
		done("auth");
	}

	private boolean isAuthorised(String phone) {
		if (authorisedPhones.contains(phone))
			return true;
		for (byte[] mac : keys.values()) {
			if (hex(mac).equals(phone))
				return true;
		}
		return false;
	}

	private boolean isClockTime(byte[] v) {
		int h = v[0], m = v[1], s = v[2];
		if (h < 0 || h > 23 || m < 0 || m > 59 || s < 0 || s > 59)
			return false;
		Calendar now = Calendar.getInstance();
		int clock = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		int diff = Math.abs(clock - (h * 3600 + m * 60 + s));
		return Math.min(diff, 86400 - diff) <= 5;
	}

	private void done(String kind) {
		handled.add(kind);
		lastKind = kind;
	}

	// ---- firmware update, new frames (UeUpdateManager)

	private boolean handleUpdate(byte[] v) {
		if (packageNo >= 0 && packageData.size() + packageLost < packageLength) {
			// a frame of the package being sent; frames are not answered
			packageData.write(v, 0, v.length);
			handled.add("updateFrame");
			return true;
		}
		if (packageNo >= 0 && v.length == 4) {
			int no = ByteConvert.bytesToUshort(v, 0);
			byte[] data = packageData.toByteArray();
			byte[] crc = CodecUtil.short2bytes(CRC16.GetCrc16(data));
			packageNo = -1;
			if (packageLost == 0 && no == packagesDone && crc[0] == v[2] && crc[1] == v[3]) {
				System.arraycopy(data, 0, image, no * packageSize, data.length);
				packagesDone = no + 1;
				if (packagesDone * packageSize >= imageLength)
					awaitingRestart = true;
				updateAnswer(0x03, new byte[]{1});
			} else {
				updateAnswer(0x03, new byte[]{0, 1});
			}
			handled.add("updatePackageEnd");
			return true;
		}
		if (v.length == 10) {
			int length = ((v[4] & 0xFF) << 16) | ((v[5] & 0xFF) << 8) | (v[6] & 0xFF);
			int size = (v[7] & 0xFF) * 1024;
			if (image != null && imageLength == length && packageSize == size && packagesDone > 0 && !awaitingRestart) {
				updateAnswer(0x08, new byte[]{2, (byte) (packagesDone >> 8), (byte) packagesDone});
			} else {
				image = new byte[length];
				imageLength = length;
				packageSize = size;
				packagesDone = 0;
				awaitingRestart = false;
				updateAnswer(0x08, new byte[]{1});
			}
			handled.add("updateRequest");
			return true;
		}
		if (image != null && v.length == 6) {
			packageNo = ByteConvert.bytesToUshort(v, 0);
			packageLength = ByteConvert.bytesToInt(Arrays.copyOfRange(v, 2, 6));
			packageData = new ByteArrayOutputStream();
			packageLost = 0;
			updateAnswer(0x01, new byte[]{1});
			handled.add("updatePackageStart");
			return true;
		}
		return false;
	}

	private void restart() {
		if (image != null) {
			firmware = image;
			image = null;
		}
		awaitingRestart = false;
		restarts++;
	}

	// ---- firmware update, old '~' frames (DeviceUpdateActivity)

	private void handleOldUpdate(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == 0x7D && i + 1 < frame.length - 1) {
				out.write(frame[++i] ^ 0x20);
			} else {
				out.write(frame[i]);
			}
		}
		byte[] content = out.toByteArray();
		if (content.length < 6) {
			refused.add(frame);
			return;
		}
		byte[] body = Arrays.copyOfRange(content, 0, content.length - 2);
		byte[] forCrc = body.clone();
		forCrc[0] = body[1];
		forCrc[1] = body[0];
		forCrc[2] = body[3];
		forCrc[3] = body[2];
		byte[] crc = ByteConvert.shortToBytes((short) BTProtocol.crc_16_l_calc(forCrc, forCrc.length));
		if (crc[1] != content[content.length - 2] || crc[0] != content[content.length - 1]) {
			refused.add(frame);
			return;
		}
		int cmd = ByteConvert.bytesToUshort(body, 0);
		int length = ByteConvert.bytesToUshort(body, 2);
		byte[] value = Arrays.copyOfRange(body, 4, body.length);
		if (cmd == 0x0001) {
			oldExpected = ByteConvert.bytesToInt(Arrays.copyOfRange(value, 4, 8));
			oldData = new ByteArrayOutputStream();
			handled.add("oldUpdateStart");
		} else if (cmd == 0x0002 && oldData != null) {
			oldData.write(value, 0, Math.min(length, value.length));
			handled.add("oldUpdateData");
		} else if (cmd == 0x0003 && oldData != null) {
			if (oldData.size() == oldExpected) {
				image = oldData.toByteArray();
				awaitingRestart = true;
				answer(0xA1, 0x00, new byte[]{2});
			} else {
				answer(0xA1, 0x00, new byte[]{(byte) 0x86});
			}
			oldData = null;
			handled.add("oldUpdateEnd");
		} else {
			refused.add(frame);
		}
	}

	// ---- replies

	private void answer(int c0, int c1, byte[] payload) {
		byte[] content = concat(new byte[2], snBytes(), new byte[]{(byte) c0, (byte) c1}, payload);
		send(withLengthAndCrc(content));
	}

	private void updateAnswer(int c1, byte[] payload) {
		byte[] content = concat(new byte[2], new byte[]{(byte) 0xA1, (byte) c1}, payload);
		send(withLengthAndCrc(content));
	}

	private static byte[] withLengthAndCrc(byte[] content) {
		byte[] len = ByteConvert.shortToBytes((short) (content.length + 2));
		content[0] = len[0];
		content[1] = len[1];
		return concat(content, CodecUtil.crc16Bytes(content));
	}

	private void send(byte[] frame) {
		if (link != null)
			link.send(frame);
	}

	/** The status block ElectricCar.createElectricCar / createElectricCar410 parse (16 bytes). */
	public synchronized byte[] statusPayload() {
		int status = lightBits & ~0x8003;
		if (!locked)
			status |= 0x0001;
		if (hasFault())
			status |= 0x8000;
		return concat(ByteConvert.shortToBytes((short) Math.round(voltage * 100)),
				ByteConvert.shortToBytes((short) Math.round(current * 100)),
				ByteConvert.shortToBytes((short) temperature),
				ByteConvert.shortToBytes((short) speed),
				ByteConvert.intToBytes(odometer),
				ByteConvert.shortToBytes((short) status),
				new byte[]{(byte) batteryPercent, 0});
	}

	private byte[] versionPayload() {
		if (classicVersion != null)
			return classicVersion.clone();
		return concat(new byte[]{0}, softwareVersion, hardwareVersion.getBytes());
	}

	private boolean hasFault() {
		for (byte b : faults) {
			if (b != 0)
				return true;
		}
		return false;
	}

	// ---- BLE (GATT characteristics of CGGattAttributes)

	/**
	 * The app wrote value to the characteristic; peerMac is the phone's address as the vehicle
	 * sees it. Returns the notifications the vehicle sends back.
	 */
	public synchronized List<Notification> bleWrite(String uuid, byte[] value, byte[] peerMac) {
		List<Notification> out = new ArrayList<Notification>();
		if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE) && value.length == 16) {
			String phone = hex(peerMac);
			byte status;
			if (Arrays.equals(value, ffs(16))) {
				status = (byte) (isAuthorised(phone) ? 0 : 3);
			} else if (Arrays.equals(value, authCode)) {
				authorisedPhones.add(phone);
				status = 0;
			} else {
				status = 1;
			}
			out.add(new Notification(uuid, concat(new byte[]{status}, peerMac)));
			handled.add("bleAuth");
		} else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM) && value.length >= 2) {
			byte type = value[0];
			byte index = value[1];
			byte[] org = Arrays.copyOfRange(value, 2, value.length);
			if (type == 0x01) {
				if (index == 0x0A && org.length == 8) {
					byte[] mac = Arrays.copyOfRange(org, 2, 8);
					if (Arrays.equals(mac, EMPTY_MAC)) {
						keys.remove(org[1] & 0xFF);
					} else {
						keys.put(org[1] & 0xFF, mac);
					}
				} else if (bleBlock(index, org.length) != null) {
					params.put(bleBlock(index, org.length), org);
				}
				out.add(new Notification(uuid, new byte[]{0x01, index, 0}));
			} else {
				String block = bleBlock(index, -1);
				byte[] held = block != null ? params.get(block) : new byte[0];
				out.add(new Notification(uuid, concat(new byte[]{0x00, index}, held)));
			}
			handled.add("bleParam");
		} else if (uuid.equals(CGGattAttributes.SPIRIT_KEYFUNC) && value.length == 1) {
			handled.add(applyKeyFunction(value[0]));
			// over BLE the new state is the answer
			out.add(new Notification(CGGattAttributes.SPIRIT_SYNCDATA, statusPayload()));
		} else if (uuid.equals(CGGattAttributes.SPIRIT_SET_PARAM) && value.length >= 1) {
			keyConfig.put(value[0] & 0xFF, Arrays.copyOfRange(value, 1, value.length));
			out.add(new Notification(uuid, new byte[]{value[0], 0}));
			handled.add("bleKeyConfig");
		}
		return out;
	}

	/** The value the app reads from the characteristic. */
	public synchronized byte[] bleRead(String uuid) {
		if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA))
			return statusPayload();
		if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA))
			return faults.clone();
		return new byte[0];
	}

	private static String bleBlock(int index, int length) {
		switch (index) {
			case 0x02:
				return MOTOR;
			case 0x03:
				return BATTERY;
			case 0x04:
				return length == 9 ? CENTER_CONTROL : G_SENSOR;
			case 0x09:
				return ELECTRICITY;
			case 0x0D:
				return AUTO_LOCK;
			default:
				return null;
		}
	}

	// ---- state, for the glue and tests

	public String getSn() {
		return sn;
	}

	public synchronized byte[] snBytes() {
		byte[] b = sn.getBytes();
		byte[] out = new byte[16];
		int n = Math.min(b.length, 16);
		System.arraycopy(b, b.length - n, out, 16 - n, n);
		return out;
	}

	public synchronized void setAuthCode(byte[] code) {
		authCode = code.clone();
	}

	public synchronized byte[] getAuthCode() {
		return authCode.clone();
	}

	/** phoneMac: "AABBCCDDEEFF" or "AA:BB:CC:DD:EE:FF". */
	public synchronized void authorisePhone(String phoneMac) {
		authorisedPhones.add(phoneMac.replace(":", "").toUpperCase());
	}

	public synchronized boolean isPhoneAuthorised(String phoneMac) {
		return isAuthorised(phoneMac.replace(":", "").toUpperCase());
	}

	public synchronized Map<Integer, String> getKeys() {
		Map<Integer, String> out = new TreeMap<Integer, String>();
		for (Map.Entry<Integer, byte[]> e : keys.entrySet())
			out.put(e.getKey(), hex(e.getValue()));
		return out;
	}

	public synchronized void setKey(int slot, String mac) {
		keys.put(slot, hexBytes(mac.replace(":", "")));
	}

	/**
	 * false: a classic controller, which answers a key query with status 00 and a motor read with
	 * pole pairs and wheel size alone (true: 410, echoes 02, reads the whole block).
	 */
	public synchronized void setModel410(boolean model410) {
		this.model410 = model410;
	}

	/** What a key fob was given over SET_PARAM: 1 [slot][vehicle MAC], 2 the auth code; or null. */
	public synchronized byte[] getKeyConfig(int command) {
		byte[] b = keyConfig.get(command);
		return b != null ? b.clone() : null;
	}

	public synchronized boolean isLocked() {
		return locked;
	}

	public synchronized void setLocked(boolean locked) {
		this.locked = locked;
	}

	public synchronized int getSeatOpens() {
		return seatOpens;
	}

	public synchronized int getSearches() {
		return searches;
	}

	public synchronized void setReadings(float voltage, float current, int temperature, int speed, int odometer, int batteryPercent) {
		this.voltage = voltage;
		this.current = current;
		this.temperature = temperature;
		this.speed = speed;
		this.odometer = odometer;
		this.batteryPercent = batteryPercent;
	}

	/** Bits of the status word: 2 left, 3 right, 6 high beam, 7 low beam. */
	public synchronized void setLightBits(int bits) {
		lightBits = bits;
	}

	/**
	 * Sets the fault bytes; when something is set the vehicle pushes them (41 00) as a controller
	 * does when a fault appears.
	 */
	public synchronized void setFaults(byte[] faults) {
		this.faults = faults.clone();
		if (hasFault())
			answer(0x41, 0x00, this.faults);
	}

	public synchronized byte[] getFaults() {
		return faults.clone();
	}

	public synchronized int getFaultAcks() {
		return faultAcks;
	}

	public synchronized byte[] getParam(String block) {
		byte[] b = params.get(block);
		return b != null ? b.clone() : null;
	}

	public synchronized void setParam(String block, byte[] value) {
		params.put(block, value.clone());
	}

	/**
	 * A frame without a value is the status query, and also each parameter query whose command
	 * code is blank; the vehicle cannot tell which one it is and answers the status. For a screen
	 * whose blank-code query reads a block, a test may name the blocks such a frame asks for: each
	 * is then read back after the status (motor 92 02, battery 92 03, G-sensor or center control
	 * 92 04, gears 92 0E, electricity 82 00; UPDATE_READY: the old update request's reply A1 00 [01],
	 * ready for the '~' frames). PHASE_TEST is no block: it has 1-byte frames 00, 01 and FF also
	 * answered as the motor phase-sequence test (91 F1). None by default.
	 */
	public synchronized void answerBlankQueriesWith(String... blocks) {
		blankQueryBlocks.clear();
		blankQueryBlocks.addAll(Arrays.asList(blocks));
	}

	public synchronized void setVersion(byte[] software, String hardware) {
		softwareVersion = software.clone();
		hardwareVersion = hardware;
	}

	/**
	 * Makes this a classic (pre-410) controller, whose version answer is 12 bytes: central-control
	 * software and hardware, controller software and hardware, three bytes each.
	 */
	public synchronized void setClassicVersion(byte[] twelveBytes) {
		classicVersion = twelveBytes.clone();
	}

	/** The first frame of this update package (0 = the first) arrives with a bit flipped. */
	public synchronized void damageFrameOfPackage(int no) {
		damagedPackage = no;
	}

	/** The image flashed by the last completed update (after the restart), or null. */
	public synchronized byte[] getFirmware() {
		return firmware != null ? firmware.clone() : null;
	}

	public synchronized int getRestarts() {
		return restarts;
	}

	public synchronized long getLastTimeSync() {
		return lastTimeSync;
	}

	/** The kinds of request handled so far, in order ("status", "lock", "auth", ...). */
	public synchronized List<String> getHandled() {
		return new ArrayList<String>(handled);
	}

	/** Frames refused (wrong CRC, another serial number, no frame). */
	public synchronized int getRefused() {
		return refused.size();
	}

	// ---- bytes

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	private static byte[] ffs(int n) {
		byte[] b = new byte[n];
		Arrays.fill(b, (byte) 0xFF);
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	private static byte[] hexBytes(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
