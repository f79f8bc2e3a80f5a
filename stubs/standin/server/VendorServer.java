// Stand-in for the vendor's server (http://<ipAddress>/SpiritServiceApp/..., the one the app reaches
// through util.CGAppClientBase and loopj): a plain in-memory HTTP server on the JDK's
// com.sun.net.httpserver, bound to a free loopback port. It answers every path the app calls with the
// JSON its model classes parse (state 0 ok, other states a failure with a message, -2 "sessionout";
// the rkb_* paths answer state "1" ok), from what earlier requests stored. It also serves the
// uploads, the firmware files and the web pages (WEB_PAGE_URL) it holds. Device-side data (stock
// devices, tracker positions and status) comes only from the seed methods below, called by the tests
// or the start command; the stand-in invents none. pointApp() points the app at it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tallefen.car.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class VendorServer {
	private static final String APP = "/SpiritServiceApp/";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String SESSION_OUT = "sessionout";

	/** An account: what register, the profile calls and the lock calls stored. */
	public static class User {
		public String userId, mobile, password, lockpass, locktype;
		public String nickname, gender, headImgUrl;
		public String realName, identityNo, address;
		/** The client type (ctype) of the last login, shown as the phone type of its keys. */
		public String phoneType;
		/** Third-party accounts: thirdpartType -> thirdpartId. */
		public final Map<String, String> thirdparts = new LinkedHashMap<String, String>();
		/** Push registration ids bound with bind_device. */
		public final List<String> pushDeviceIds = new ArrayList<String>();
		public final List<Message> messages = new ArrayList<Message>();
	}

	/** A device in the vendor's stock, with what the server holds about it. */
	public static class Device {
		public final String sn;
		/** ueType as checkue and ue_list give it (0, 3 GPS trackers, 1, 2, 4 controllers, 5 RK600). */
		public int ueType;
		public String mac1, mac2, vehicleTypeId, firmId;
		public String iccid, imei, imsi, simPhone, expirationDate, openCardDate;
		public String brandName, typeName, produceDate, buyTime;
		/** Binding asks for the user's identity first (add_device state 6, then add_userdetail). */
		public boolean needsRealName;
		/** Binding asks for the last six digits of this identity number (add_device state 9). */
		public String ownerIdNumber;
		/** The code authorize_code hands out (Base64 on the wire). */
		public byte[] authCode;
		// what the server stored
		public String owner, bindTime, nickname, photoUrl, linkedTo, serviceFlag;
		public final Map<String, String> borrowers = new LinkedHashMap<String, String>(); // mobile -> until
		public final Map<String, String> carParams = new LinkedHashMap<String, String>();
		public final Map<Integer, Map<String, Object>> keys = new TreeMap<Integer, Map<String, Object>>();
		public final List<String> commands = new ArrayList<String>();
		// what the tracker reported
		public boolean online;
		/** 0 unknown, 1 armed, 2 disarmed. */
		public int status;
		public final List<String[]> track = new ArrayList<String[]>(); // {time, lat, lon}

		Device(String sn, int ueType) {
			this.sn = sn;
			this.ueType = ueType;
		}
	}

	/** A message of the message center (get_appmessage). */
	public static class Message {
		public String uid, messageProducer, url, ueSn, content, ueType, createTime;
		public int type, status;
	}

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>(); // id -> mobile
	private final Map<String, String> codes = new LinkedHashMap<String, String>(); // mobile|type -> code
	private final Map<String, String> lastCodes = new LinkedHashMap<String, String>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, Map<String, Object>> firms = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> vehicleTypes = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> dealers = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> firmwares = new ArrayList<Map<String, Object>>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> pages = new LinkedHashMap<String, String>();
	private final List<Object[]> requests = new ArrayList<Object[]>(); // {path, params, query}
	private int serial;
	private boolean available = true;
	private String noticeUrl;

	private VendorServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			try {
				serve(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	public static VendorServer start() throws IOException {
		VendorServer server = new VendorServer();
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets every account, device, message, upload and setting. */
	public synchronized void reset() {
		users.clear();
		sessions.clear();
		codes.clear();
		lastCodes.clear();
		devices.clear();
		firms.clear();
		vehicleTypes.clear();
		dealers.clear();
		firmwares.clear();
		files.clear();
		pages.clear();
		requests.clear();
		serial = 0;
		available = true;
		noticeUrl = null;
	}

	/** "127.0.0.1:port", from the bound address. */
	public String address() {
		InetSocketAddress a = http.getAddress();
		return a.getAddress().getHostAddress() + ":" + a.getPort();
	}

	/** Points the app at this server: AppConfig's server and web page addresses. */
	public void pointApp() {
		AppConfig.ipAddress = address();
		AppConfig.TALLEFEN_CARWIZARD = "http://" + AppConfig.ipAddress + APP;
		AppConfig.WEB_PAGE_IP = address();
		AppConfig.WEB_PAGE_URL = "http://" + AppConfig.WEB_PAGE_IP + "/html/mobile/";
	}

	// ---- seeding ----

	/** An account as register would leave it. */
	public synchronized User addUser(String mobile, String password) {
		User user = new User();
		user.userId = String.valueOf(10000 + users.size() + 1);
		user.mobile = mobile;
		user.password = password;
		user.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
		users.put(mobile, user);
		return user;
	}

	/** A session for the account, as app_login opens one; returns its id (the app's user key). */
	public synchronized String openSession(String mobile) {
		return newSession(users.get(mobile));
	}

	/** A device SN in the vendor's stock, so checkue and add_device accept it. */
	public synchronized Device addStockDevice(String sn, int ueType) {
		Device device = new Device(sn, ueType);
		devices.put(sn, device);
		return device;
	}

	public synchronized void addFirm(String id, String name, String url) {
		Map<String, Object> firm = new LinkedHashMap<String, Object>();
		firm.put("id", id);
		firm.put("name", name);
		firm.put("brandName", name);
		firm.put("url", url);
		firms.put(id, firm);
	}

	/** A vehicle type (VehicleTypeData / VehicleTypeData410 fields); returns its id. */
	public synchronized long addVehicleType(Map<String, Object> fields) {
		Map<String, Object> type = new LinkedHashMap<String, Object>(fields);
		long id = vehicleTypes.size() + 1;
		type.put("id", id);
		vehicleTypes.add(type);
		return id;
	}

	public synchronized void addDealer(String city, String name, String address, String contact, double lat,
			double lon, String... brandNames) {
		Map<String, Object> site = new LinkedHashMap<String, Object>();
		site.put("id", (long) dealers.size() + 1);
		site.put("city", city);
		site.put("name", name);
		site.put("address", address);
		site.put("contact", contact);
		site.put("lat", lat);
		site.put("lon", lon);
		List<String> brands = new ArrayList<String>();
		Collections.addAll(brands, brandNames);
		site.put("brandNames", brands);
		site.put("brandName", brands.isEmpty() ? null : brands.get(0));
		dealers.add(site);
	}

	/** A firmware get_firmwareversion offers for that hardware version; returns the file's URL. */
	public synchronized String addFirmware(String hardwareVersion, String version, byte[] bytes) {
		String url = store("firmware", "firmware-" + version + ".bin", bytes);
		Map<String, Object> firmware = new LinkedHashMap<String, Object>();
		firmware.put("id", String.valueOf(firmwares.size() + 1));
		firmware.put("createTime", now());
		firmware.put("hardwareVersion", hardwareVersion);
		firmware.put("upgradeVersion", version);
		firmware.put("displayVersion", version);
		firmware.put("md5", md5(bytes));
		firmware.put("upgradeAddress", url);
		firmwares.add(firmware);
		return url;
	}

	/** The same, with the release note ReleaseNoteActivity shows. */
	public synchronized String addFirmware(String hardwareVersion, String version, byte[] bytes, String releaseNote) {
		String url = addFirmware(hardwareVersion, version, bytes);
		firmwares.get(firmwares.size() - 1).put("releaseNote", releaseNote);
		return url;
	}

	public synchronized Message pushMessage(String mobile, int type, String ueSn, String content) {
		Message message = new Message();
		message.uid = String.valueOf(++serial);
		message.type = type;
		message.ueSn = ueSn;
		message.content = content;
		message.createTime = now();
		Device device = devices.get(ueSn);
		if (device != null) {
			message.ueType = String.valueOf(device.ueType);
		}
		users.get(mobile).messages.add(0, message);
		return message;
	}

	/** The HTML served at WEB_PAGE_URL + name (other pages get a plain page naming themselves). */
	public synchronized void putWebPage(String name, String html) {
		pages.put(name, html);
	}

	/** A tracker's position report; time as "yyyy-MM-dd HH:mm:ss". */
	public synchronized void reportPosition(String sn, double lat, double lon, String time) {
		devices.get(sn).track.add(new String[]{time, String.valueOf(lat), String.valueOf(lon)});
	}

	public synchronized void setOnline(String sn, boolean online) {
		devices.get(sn).online = online;
	}

	public synchronized void setArmed(String sn, boolean armed) {
		devices.get(sn).status = armed ? 1 : 2;
	}

	/** Ends every session of the account: its next call gets state -2 "sessionout". */
	public synchronized void expireSessions(String mobile) {
		sessions.values().removeAll(Collections.singleton(mobile));
	}

	/** false: the main paths answer HTTP 503 (the ha/ fail-over paths still answer). */
	public synchronized void setAvailable(boolean available) {
		this.available = available;
	}

	/** A notice page ha/get_serverava points at (state 2), or null for none. */
	public synchronized void setNotice(String url) {
		noticeUrl = url;
	}

	// ---- reading ----

	/** The last verification code sent to this phone (as the SMS would deliver it). */
	public synchronized String veriCode(String mobile) {
		return lastCodes.get(mobile);
	}

	public synchronized User user(String mobile) {
		return users.get(mobile);
	}

	public synchronized Device device(String sn) {
		return devices.get(sn);
	}

	/** The parameters of each request to this path (e.g. "daq/failure_report"), oldest first. */
	public synchronized List<Map<String, String>> requests(String path) {
		return recorded(path, 1);
	}

	/** The query strings of the calls to this path, in order (null where the call had none). */
	public synchronized List<String> queries(String path) {
		return recorded(path, 2);
	}

	/** Field i of each recorded request to this path ({path, params, query}), oldest first. */
	@SuppressWarnings("unchecked")
	private <T> List<T> recorded(String path, int i) {
		List<T> list = new ArrayList<T>();
		for (Object[] request : requests) {
			if (request[0].equals(path)) {
				list.add((T) request[i]);
			}
		}
		return list;
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(APP)) {
			String rel = path.substring(APP.length());
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			readBody(exchange, params, uploads);
			Object reply;
			synchronized (this) {
				if (!available && !rel.startsWith("ha/")) {
					send(exchange, 503, "text/plain", new byte[0]);
					return;
				}
				requests.add(new Object[]{rel, params, exchange.getRequestURI().getRawQuery()});
				reply = answer(rel, params, uploads);
			}
			if (reply == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.startsWith("/html/mobile/")) {
			String name = path.substring("/html/mobile/".length());
			String html;
			synchronized (this) {
				html = pages.get(name);
			}
			if (html == null) {
				html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
						+ "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>";
			}
			send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] bytes;
			synchronized (this) {
				bytes = files.get(path);
			}
			if (bytes == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "application/octet-stream", bytes);
			}
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static void parseForm(String raw, Map<String, String> params) throws UnsupportedEncodingException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> uploads)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		byte[] body = out.toByteArray();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			parseMultipart(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), params, uploads);
		} else {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}
	}

	/** Parts are separated by CRLF--boundary; a file part (one with a filename) goes to uploads. */
	private static void parseMultipart(byte[] body, byte[] delimiter, Map<String, String> params,
			Map<String, byte[]> uploads) {
		// the first delimiter has no leading CRLF
		int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		if (start < 0) {
			return;
		}
		start += delimiter.length - 2;
		while (true) {
			int end = indexOf(body, delimiter, start);
			if (end < 0) {
				return;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd > 0 && headerEnd < end) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
				String name = attribute(headers, "name");
				String filename = attribute(headers, "filename");
				if (name != null) {
					if (filename != null) {
						params.put(name, filename);
						uploads.put(name, content);
					} else {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			start = end + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
		}
	}

	private static String attribute(String headers, String name) {
		String key = "; " + name + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			return null;
		}
		i += key.length();
		return headers.substring(i, headers.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- replies ----

	private static Map<String, Object> reply(Object state, String message, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("state", state);
		reply.put("message", message);
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	private static Map<String, Object> ok(Object data) {
		return reply(0, "成功", data);
	}

	private static Map<String, Object> fail(int state, String message) {
		return reply(state, message, null);
	}

	private User session(String sessionId) {
		String mobile = sessionId == null ? null : sessions.get(sessionId);
		return mobile == null ? null : users.get(mobile);
	}

	private Object answer(String rel, Map<String, String> p, Map<String, byte[]> uploads) {
		String query = p.containsKey("i") ? p.get("i") : "";
		// the rkb_* paths and add_lock carry their arguments in i=a|b|c
		if (rel.startsWith("rkb_") || rel.equals("add_lock")) {
			return answerPiped(rel, query.split("\\|", -1), p);
		}
		// the calls made before a session exists
		switch (rel) {
			case "UserManager/getVeriCode":
				return getVeriCode(p.get("mobile"), p.get("type"));
			case "UserManager/checkAccount":
				if (!validPhone(p.get("mobile"))) {
					return fail(2, "手机号码格式不正确");
				}
				return users.containsKey(p.get("mobile")) ? reply(0, "该手机号已注册", null) : fail(1, "该手机号未注册");
			case "UserManager/validVeriCode":
				return codeMatches(p.get("mobile"), p.get("type"), p.get("veriCode")) ? ok(null) : fail(1, "验证码错误");
			case "UserManager/register":
				return register(p);
			case "UserManager/setPwd":
				return setPwd(p);
			case "app_login":
				return login(p);
			case "user/thirdpart_login":
				return thirdpartLogin(p);
			case "ha/get_failserver_address": {
				Map<String, Object> address = new LinkedHashMap<String, Object>();
				address.put("id", 1);
				address.put("ipAddress", http.getAddress().getAddress().getHostAddress());
				address.put("port", String.valueOf(http.getAddress().getPort()));
				return ok(Collections.singletonList(address));
			}
			case "ha/get_serverava":
				if (noticeUrl == null) {
					return ok(null);
				}
				return reply(2, "服务维护中", Collections.singletonMap("url", noticeUrl));
		}
		User user = session(p.get("sessionId"));
		if (user == null) {
			return fail(-2, SESSION_OUT);
		}
		Device device = p.containsKey("ueSn") ? devices.get(p.get("ueSn")) : null;
		if (p.containsKey("ueSn") && device == null && !rel.equals("checkue")) {
			return fail(1, "设备不存在");
		}
		switch (rel) {
			case "UserManager/changePwd":
				return changePwd(user, p);
			case "user/change_mobile":
				return changeMobile(user, p);
			case "user/update_gender":
				user.gender = p.get("gender");
				return ok(null);
			case "user/update_nickname":
				user.nickname = p.get("nickname");
				return ok(null);
			case "user/update_headimg":
				if (!uploads.containsKey("file")) {
					return fail(1, "没有图片");
				}
				user.headImgUrl = store("files", p.get("file"), uploads.get("file"));
				return ok(Collections.singletonMap("headUrl", user.headImgUrl));
			case "user/get_userdetail":
				return ok(userInfo(user));
			case "user/bind_thirdpart":
				for (User other : users.values()) {
					if (other != user && p.get("thirdpartId").equals(other.thirdparts.get(p.get("thirdpartType")))) {
						return fail(1, "该账号已绑定其他用户");
					}
				}
				user.thirdparts.put(p.get("thirdpartType"), p.get("thirdpartId"));
				return ok(null);
			case "user/unbind_thirdpart":
				user.thirdparts.remove(p.get("thirdpartType"));
				return ok(null);
			case "bind_device":
				if (!user.pushDeviceIds.contains(p.get("deviceId"))) {
					user.pushDeviceIds.add(p.get("deviceId"));
				}
				return ok(null);
			case "unbind_device":
				user.pushDeviceIds.remove(p.get("deviceId"));
				return ok(null);
			case "add_userdetail":
				user.realName = p.get("name");
				user.identityNo = p.get("identityNo");
				user.address = p.get("address");
				return ok(null);
			case "ue_list":
				return ueList(user);
			case "checkue":
				return checkUe(device);
			case "add_device":
				return addDevice(user, device, p);
			case "bind_lastsix":
				if (device.ownerIdNumber == null || p.get("bindIdNumber").length() != 6
						|| !device.ownerIdNumber.toUpperCase().endsWith(p.get("bindIdNumber").toUpperCase())) {
					return fail(1, "身份证后六位不正确");
				}
				if (device.owner != null) {
					return fail(5, "设备已被绑定");
				}
				bind(user, device);
				return ok(null);
			case "delete_device":
				return deleteDevice(user, device);
			case "get_uedetail": {
				Map<String, Object> detail = new LinkedHashMap<String, Object>();
				detail.put("brandName", device.brandName);
				detail.put("typeName", device.typeName);
				detail.put("produceDate", device.produceDate);
				detail.put("buyTime", device.buyTime);
				detail.put("expirationDate", device.expirationDate);
				return ok(detail);
			}
			case "ue_status":
				return ok(status(device));
			case "cmd_to_ue":
				device.commands.add(p.get("command"));
				if (!device.online) {
					return fail(1, "设备不在线");
				}
				if ("KQ".equals(p.get("command"))) {
					device.status = 1;
				} else if ("GB".equals(p.get("command"))) {
					device.status = 2;
				}
				return ok(null);
			case "has_path_date": {
				TreeSet<String> days = new TreeSet<String>();
				for (String[] point : device.track) {
					days.add(point[0].substring(0, 10));
				}
				Map<String, Object> reply = ok(new ArrayList<String>(days));
				reply.put("currentDate", now().substring(0, 10));
				return reply;
			}
			case "ue/update_img":
				if (!uploads.containsKey("img")) {
					return fail(1, "没有图片");
				}
				device.photoUrl = store("files", p.get("img"), uploads.get("img"));
				return ok(Collections.singletonMap("ueImgUrl", device.photoUrl));
			case "ue/update_nickname":
				device.nickname = p.get("nickname");
				return ok(null);
			case "ue/update_uevehicletype":
				device.vehicleTypeId = p.get("vehicleTypeId");
				return ok(null);
			case "update_carparameter":
				for (String key : new String[]{"polepairs", "wheelSize", "batteryNum", "batteryVoltage", "batteryCapacity"}) {
					device.carParams.put(key, p.get(key));
				}
				return ok(null);
			case "query_keylists":
				return ok(new ArrayList<Map<String, Object>>(device.keys.values()));
			case "sync_keylists":
				return syncKeys(user, device, p);
			case "delete_keylist":
				device.keys.remove(Integer.valueOf(p.get("index")));
				return ok(null);
			case "get_bluekeyinfo": {
				if (!devices.containsKey(p.get("blueKeySn"))) {
					return fail(1, "蓝牙钥匙不存在");
				}
				int index = freeKeyIndex(device);
				if (index < 0) {
					return fail(1, "蓝牙钥匙已满");
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("sn", p.get("blueKeySn"));
				info.put("index", String.valueOf(index));
				return ok(info);
			}
			case "confirm_bluekey": {
				Device btKey = devices.get(p.get("blueKeySn"));
				int index = freeKeyIndex(device);
				if (btKey == null || index < 0) {
					return fail(1, "蓝牙钥匙不存在");
				}
				device.keys.put(index, key(index, btKey.mac1, 23, null, null, btKey.sn));
				return ok(null);
			}
			case "authorize_code":
				if (device.authCode == null) {
					return fail(1, "设备没有授权码");
				}
				return ok(Collections.singletonMap("code", Base64.getEncoder().encodeToString(device.authCode)));
			case "request_authorize": {
				if (device.owner == null) {
					return fail(3, "该设备还未被任何用户绑定");
				}
				Message message = pushMessage(device.owner, 2, device.sn, user.mobile + "请求借用您的车辆" + device.sn);
				message.messageProducer = user.mobile;
				return ok(null);
			}
			case "response_authorize":
				return ok(null);
			case "get_appmessage":
				return appMessages(user, p);
			case "delete_appmessage": {
				List<String> ids = new ArrayList<String>();
				for (String id : p.get("ids").replace("[", "").replace("]", "").split(",")) {
					ids.add(id.trim());
				}
				for (Iterator<Message> it = user.messages.iterator(); it.hasNext(); ) {
					if (ids.contains(it.next().uid)) {
						it.remove();
					}
				}
				return ok(null);
			}
			case "handle_appmessage":
				return handleMessage(user, p);
			case "get_dealer_area":
				return dealers(p);
			case "get_vehicletype":
				return ok(vehicleTypes);
			case "car/get_vehicletype_id":
				for (Map<String, Object> type : vehicleTypes) {
					if (String.valueOf(type.get("id")).equals(p.get("vehicleTypeId"))) {
						return ok(type);
					}
				}
				return fail(1, "车型不存在");
			case "add_cartype":
				return addCarType(p, uploads);
			case "firm/get_allfirm":
				return ok(new ArrayList<Map<String, Object>>(firms.values()));
			case "rk600/get_detached_ues": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Device d : devices.values()) {
					if (d.ueType == 5 && user.mobile.equals(d.owner) && d.linkedTo == null) {
						list.add(rk600(d));
					}
				}
				return ok(list);
			}
			case "rk600/start_service":
				device.serviceFlag = p.get("operate_flag");
				return ok(null);
			case "rk600/calc_miles":
				return calcMiles(device);
			case "daq/userlock_report":
			case "daq/failure_report":
				return ok(null);
			case "get_firmwareversion":
				return firmware(p);
		}
		return null;
	}

	private Object answerPiped(String rel, String[] args, Map<String, String> p) {
		switch (rel) {
			case "add_lock": {
				User user = users.get(args[0]);
				if (user == null || args.length < 3) {
					return fail(1, "用户不存在");
				}
				user.locktype = args[1];
				user.lockpass = args[2];
				return ok(null);
			}
			case "rkb_ueTrack":
				return track(devices.get(args[0]), args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
			case "rkb_vendorAD":
				return reply("1", "成功", null);
		}
		User user = session(args[0]);
		if (user == null) {
			return reply("0", SESSION_OUT, null);
		}
		switch (rel) {
			case "rkb_ueList": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Device device : userDevices(user)) {
					Map<String, Object> json = deviceJson(user, device);
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("spiritSn", device.sn);
					item.put("type", device.ueType);
					item.put("isBind", json.get("relation"));
					item.put("mac", device.mac1);
					item.put("mac2", device.mac2);
					item.put("authStatus", json.get("authStatus"));
					item.put("nickName", device.nickname);
					item.put("photoUrl", device.photoUrl);
					item.put("iccid", device.iccid);
					item.put("imei", device.imei);
					item.put("simNum", device.simPhone);
					item.put("createTime", device.bindTime);
					item.put("effectDate", device.expirationDate);
					item.put("opencardDate", device.openCardDate);
					item.put("isOnLine", json.get("isOnLine"));
					item.put("status", String.valueOf(device.status));
					item.put("firmId", device.firmId);
					item.put("vehicleTypeId", device.vehicleTypeId);
					list.add(item);
				}
				return reply("1", "成功", list);
			}
			case "rkb_upData":
			case "rkb_downData":
				return reply("1", "成功", null);
		}
		return null;
	}

	// ---- account ----

	private static boolean validPhone(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	private Object getVeriCode(String mobile, String type) {
		if (!validPhone(mobile)) {
			return fail(2, "手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile + "|" + type, code);
		lastCodes.put(mobile, code);
		return ok(null);
	}

	private boolean codeMatches(String mobile, String type, String code) {
		return code != null && code.equals(codes.get(mobile + "|" + type));
	}

	private Object register(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (!codeMatches(mobile, "RA", p.get("veriCode"))) {
			return fail(1, "验证码错误");
		}
		if (users.containsKey(mobile)) {
			return fail(1, "该手机号已注册");
		}
		codes.remove(mobile + "|RA");
		User user = addUser(mobile, p.get("password"));
		setLock(user, p.get("lockPassword"));
		return ok(userData(user, null));
	}

	private Object setPwd(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (!codeMatches(mobile, "FA", p.get("veriCode"))) {
			return fail(1, "验证码错误");
		}
		User user = users.get(mobile);
		if (user == null) {
			return fail(1, "该手机号未注册");
		}
		codes.remove(mobile + "|FA");
		if (p.get("password") != null && !p.get("password").isEmpty()) {
			user.password = p.get("password");
		}
		setLock(user, p.get("lockPassword"));
		return ok(userData(user, null));
	}

	/** A gesture lock (type "0"); an empty one leaves the lock as it was. */
	private static void setLock(User user, String lockPassword) {
		if (lockPassword != null && !lockPassword.isEmpty()) {
			user.lockpass = lockPassword;
			user.locktype = "0";
		}
	}

	private Object login(Map<String, String> p) {
		User user = users.get(p.get("mobile"));
		if (user == null) {
			return fail(1, "该手机号未注册");
		}
		if (!user.password.equals(p.get("password"))) {
			return fail(1, "密码错误");
		}
		user.phoneType = p.get("ctype");
		return ok(userData(user, newSession(user)));
	}

	private Object thirdpartLogin(Map<String, String> p) {
		String type = p.get("thirdpartType");
		String id = p.get("thirdpartId");
		for (User user : users.values()) {
			if (id != null && id.equals(user.thirdparts.get(type))) {
				return ok(userData(user, newSession(user)));
			}
		}
		if (p.get("username") == null) {
			return fail(6, "请绑定手机号");
		}
		User user = users.get(p.get("username"));
		if (user == null) {
			return fail(1, "该手机号未注册");
		}
		if (!user.password.equals(p.get("password"))) {
			return fail(1, "密码错误");
		}
		user.thirdparts.put(type, id);
		return ok(userData(user, newSession(user)));
	}

	private String newSession(User user) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, user.mobile);
		return id;
	}

	private static Map<String, Object> userData(User user, String session) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userId", user.userId);
		data.put("userKey", session);
		data.put("sessionId", session);
		data.put("lockpass", user.lockpass);
		data.put("locktype", user.locktype);
		return data;
	}

	private Object changePwd(User user, Map<String, String> p) {
		String old = p.get("oldpassword") == null ? "" : p.get("oldpassword");
		if ("1".equals(p.get("type"))) {
			if (!old.equals(user.lockpass == null ? "" : user.lockpass)) {
				return fail(1, "原手势密码错误");
			}
			setLock(user, p.get("password"));
		} else {
			if (!old.equals(user.password)) {
				return fail(1, "原密码错误");
			}
			user.password = p.get("password");
		}
		return ok(null);
	}

	private Object changeMobile(User user, Map<String, String> p) {
		String mobile = p.get("newMobile");
		if (!codeMatches(mobile, "CM", p.get("veriCode"))) {
			return fail(1, "验证码错误");
		}
		if (users.containsKey(mobile)) {
			return fail(1, "该手机号已注册");
		}
		codes.remove(mobile + "|CM");
		String old = user.mobile;
		users.remove(old);
		user.mobile = mobile;
		users.put(mobile, user);
		for (Map.Entry<String, String> session : sessions.entrySet()) {
			if (session.getValue().equals(old)) {
				session.setValue(mobile);
			}
		}
		for (Device device : devices.values()) {
			if (old.equals(device.owner)) {
				device.owner = mobile;
			}
			if (device.borrowers.containsKey(old)) {
				device.borrowers.put(mobile, device.borrowers.remove(old));
			}
		}
		return ok(null);
	}

	private static Map<String, Object> userInfo(User user) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("gender", user.gender);
		info.put("nickname", user.nickname);
		info.put("headImgUrl", user.headImgUrl);
		info.put("mobile", user.mobile);
		List<Map<String, Object>> thirdparts = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> entry : user.thirdparts.entrySet()) {
			Map<String, Object> bind = new LinkedHashMap<String, Object>();
			bind.put("thirdpartType", entry.getKey());
			bind.put("thirdpartUID", entry.getValue());
			thirdparts.add(bind);
		}
		info.put("thirdpartList", thirdparts);
		return info;
	}

	// ---- devices ----

	private Object checkUe(Device device) {
		if (device == null) {
			return fail(1, "设备不存在");
		}
		if (device.owner != null) {
			return fail(5, "设备已被绑定");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uetype", device.ueType);
		data.put("mac1", device.mac1);
		data.put("mac2", device.mac2);
		data.put("vehicleTypeId", device.vehicleTypeId);
		return reply(3, "设备可以绑定", data);
	}

	private Object addDevice(User user, Device device, Map<String, String> p) {
		if (device.owner != null) {
			return fail(5, "设备已被绑定");
		}
		Device other = null;
		if (p.containsKey("bindUESn")) {
			other = devices.get(p.get("bindUESn"));
			if (other == null) {
				return fail(1, "设备不存在");
			}
		}
		if (device.needsRealName && user.identityNo == null) {
			return fail(6, "请先实名认证");
		}
		if (device.ownerIdNumber != null) {
			return fail(9, "请输入身份证后六位");
		}
		bind(user, device);
		if (p.containsKey("iccid")) {
			device.iccid = p.get("iccid");
		}
		if (p.containsKey("vehicleId")) {
			device.vehicleTypeId = p.get("vehicleId");
		}
		if (other != null) {
			if (device.ueType == 5) {
				device.linkedTo = other.sn;
			} else if (other.ueType == 5) {
				other.linkedTo = device.sn;
			}
		}
		return ok(null);
	}

	private void bind(User user, Device device) {
		device.owner = user.mobile;
		device.bindTime = now();
	}

	private Object deleteDevice(User user, Device device) {
		if (user.mobile.equals(device.owner)) {
			device.owner = null;
			device.bindTime = null;
			device.linkedTo = null;
			device.borrowers.clear();
			for (Device d : devices.values()) {
				if (device.sn.equals(d.linkedTo)) {
					d.linkedTo = null;
				}
			}
			return ok(null);
		}
		if (device.borrowers.remove(user.mobile) != null) {
			return ok(null);
		}
		return fail(1, "您没有绑定该设备");
	}

	/** Owned and borrowed devices; an RK600 linked to a vehicle is listed under the vehicle. */
	private List<Device> userDevices(User user) {
		List<Device> list = new ArrayList<Device>();
		for (Device device : devices.values()) {
			if ((user.mobile.equals(device.owner) || device.borrowers.containsKey(user.mobile)) && device.linkedTo == null) {
				list.add(device);
			}
		}
		return list;
	}

	private Object ueList(User user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Device device : userDevices(user)) {
			list.add(deviceJson(user, device));
		}
		return ok(list);
	}

	/** The CGDeviceJson shape. */
	private Map<String, Object> deviceJson(User user, Device device) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("ueSn", device.sn);
		json.put("type", device.ueType);
		json.put("relation", user.mobile.equals(device.owner) ? 0 : 1);
		json.put("mac", device.mac1);
		json.put("mac2", device.mac2);
		int authStatus = 0;
		for (Map<String, Object> key : device.keys.values()) {
			if (user.mobile.equals(key.get("userPhoneNum"))) {
				authStatus = 1;
			}
		}
		json.put("authStatus", authStatus);
		json.put("nickname", device.nickname);
		json.put("photoUrl", device.photoUrl);
		json.put("iccid", device.iccid);
		json.put("imei", device.imei);
		json.put("simPhone", device.simPhone);
		json.put("createTime", device.bindTime);
		json.put("expirationDate", device.expirationDate);
		json.put("openCardDate", device.openCardDate);
		json.put("isOnLine", device.online ? "0" : "1");
		json.put("vehicleTypeId", device.vehicleTypeId);
		json.put("ueStatus", Collections.singletonMap("status", device.status));
		json.put("firm", firms.get(device.firmId));
		List<Map<String, Object>> accessories = new ArrayList<Map<String, Object>>();
		for (Device d : devices.values()) {
			if (device.sn.equals(d.linkedTo)) {
				accessories.add(rk600(d));
			}
		}
		json.put("accessoryUEs", accessories);
		return json;
	}

	private static Map<String, Object> rk600(Device device) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("ueSn", device.sn);
		json.put("ueType", String.valueOf(device.ueType));
		json.put("expirationDate", device.expirationDate);
		json.put("simPhone", device.simPhone);
		json.put("imsi", device.imsi);
		json.put("imei", device.imei);
		return json;
	}

	/** The SpiritStatusInfo shape, from the tracker's reports. */
	private static Map<String, Object> status(Device device) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("ueSn", device.sn);
		json.put("nickName", device.nickname);
		json.put("firmId", device.firmId);
		json.put("status", String.valueOf(device.status));
		json.put("onlineStatus", device.online ? "0" : "1");
		if (!device.track.isEmpty()) {
			String[] last = device.track.get(device.track.size() - 1);
			json.put("locationTime", last[0]);
			json.put("lat", Double.valueOf(last[1]));
			json.put("lon", Double.valueOf(last[2]));
		}
		return json;
	}

	/**
	 * The rkb_ueTrack shape: records "id-lat-lon-lt-baiduLon" joined by '|' (lt 0; baiduLon is the
	 * longitude as reported). Without times it is today's track; hasTrack "2" with lastTrackDate
	 * when today has none but an earlier day has.
	 */
	private Object track(Device device, String start, String end) {
		if (device == null) {
			return reply("0", "设备不存在", null);
		}
		String today = now().substring(0, 10);
		StringBuilder locations = new StringBuilder();
		String first = null, last = null, lastDay = null;
		for (int i = 0; i < device.track.size(); i++) {
			String[] point = device.track.get(i);
			lastDay = point[0].substring(0, 10);
			boolean in = start == null ? point[0].startsWith(today)
					: point[0].compareTo(start) >= 0 && (end == null || point[0].compareTo(end) <= 0);
			if (in) {
				if (locations.length() > 0) {
					locations.append('|');
				}
				locations.append(i + 1).append('-').append(point[1]).append('-').append(point[2]).append("-0-").append(point[2]);
				if (first == null) {
					first = point[0];
				}
				last = point[0];
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("locations", locations.toString());
		data.put("hasTrack", first != null ? "1" : lastDay != null ? "2" : "0");
		data.put("lastTrackDate", lastDay);
		data.put("startTime", first);
		data.put("endTime", last);
		return reply("1", "成功", data);
	}

	private Object calcMiles(Device device) {
		String today = now().substring(0, 10);
		double km = 0;
		String[] previous = null;
		String endTime = null;
		for (String[] point : device.track) {
			if (!point[0].startsWith(today)) {
				continue;
			}
			if (previous != null) {
				km += distanceKm(Double.parseDouble(previous[1]), Double.parseDouble(previous[2]),
						Double.parseDouble(point[1]), Double.parseDouble(point[2]));
			}
			previous = point;
			endTime = point[0];
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// in whole metres: CloudServiceActivity turns them into km ("米换算为公里")
		data.put("miles", String.valueOf(Math.round(km * 1000)));
		data.put("endData", endTime);
		return ok(data);
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- keys ----

	private static Map<String, Object> key(int index, String mac, int deviceType, String mobile, String phoneType,
			String ueSn) {
		Map<String, Object> key = new LinkedHashMap<String, Object>();
		key.put("index", index);
		key.put("macAddress", mac);
		key.put("deviceType", deviceType);
		key.put("serviceStatus", 1);
		key.put("userPhoneNum", mobile);
		key.put("phoneType", phoneType);
		key.put("ueSn", ueSn);
		return key;
	}

	/** syncFlag "1" removes the entries, any other adds them as this user's phone. */
	private Object syncKeys(User user, Device device, Map<String, String> p) {
		List<Map<String, String>> entries = gson.fromJson(p.get("jsonData"),
				new TypeToken<List<Map<String, String>>>() {
				}.getType());
		for (Map<String, String> entry : entries) {
			int index = Integer.parseInt(entry.get("index"));
			if ("1".equals(p.get("syncFlag"))) {
				device.keys.remove(index);
			} else {
				device.keys.put(index, key(index, entry.get("macAddress"), index > 13 ? 23 : 22, user.mobile,
						user.phoneType, null));
			}
		}
		return ok(null);
	}

	/** Remote keys take the indexes 241 to 245 (the vehicle's slots 14 to 18, WhiteListBean.server2ue). */
	private static int freeKeyIndex(Device device) {
		for (int index = 241; index <= 245; index++) {
			if (!device.keys.containsKey(index)) {
				return index;
			}
		}
		return -1;
	}

	// ---- messages ----

	private static Map<String, Object> messageJson(Message message) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("uid", message.uid);
		json.put("messageProducer", message.messageProducer);
		json.put("url", message.url);
		json.put("type", message.type);
		json.put("ueSn", message.ueSn);
		json.put("status", message.status);
		json.put("content", message.content);
		json.put("ueType", message.ueType);
		json.put("createTime", message.createTime);
		return json;
	}

	private Object appMessages(User user, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize"));
		int from = Integer.parseInt(p.get("page")) * size;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = from; i < user.messages.size() && i < from + size; i++) {
			list.add(messageJson(user.messages.get(i)));
		}
		return ok(list);
	}

	/** permission "1" lends the car to the asker until etime, "-1" refuses. */
	private Object handleMessage(User user, Map<String, String> p) {
		for (Message message : user.messages) {
			if (message.uid.equals(p.get("uid"))) {
				Device device = devices.get(message.ueSn);
				message.status = 1;
				if ("1".equals(p.get("permission"))) {
					if (device != null && message.messageProducer != null) {
						device.borrowers.put(message.messageProducer, p.get("etime"));
					}
					message.content = "已同意" + message.messageProducer + "借用车辆至" + p.get("etime");
				} else {
					message.content = "已拒绝" + message.messageProducer + "的借车请求";
				}
				return ok(messageJson(message));
			}
		}
		return fail(1, "消息不存在");
	}

	// ---- dealers, vehicle types, firmware ----

	private Object dealers(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> site : dealers) {
			if (site.get("city").equals(p.get("city"))) {
				Map<String, Object> json = new LinkedHashMap<String, Object>(site);
				json.remove("lat");
				json.remove("lon");
				if (p.containsKey("lon") && p.containsKey("lat")) {
					// in metres, as DiscoverFragment shows it
					json.put("distance", 1000 * distanceKm(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")),
							(Double) site.get("lat"), (Double) site.get("lon")));
				}
				list.add(json);
			}
		}
		return ok(list);
	}

	/** The uploaded type is listed by get_vehicletype: its parameters flat and as rk410. */
	private Object addCarType(Map<String, String> p, Map<String, byte[]> uploads) {
		Map<String, Object> params = new LinkedHashMap<String, Object>(p);
		params.remove("sessionId");
		params.remove("img");
		Map<String, Object> type = new LinkedHashMap<String, Object>(params);
		type.put("rk410", params);
		Map<String, Object> firm = firms.get(p.get("firmId"));
		type.put("brandName", firm == null ? null : firm.get("brandName"));
		if (uploads.containsKey("img")) {
			type.put("imgUrl", store("files", p.get("img"), uploads.get("img")));
		}
		addVehicleType(type);
		return ok(null);
	}

	/** data: the latest firmware for the hardware version unless it is the current one; current: the current one. */
	private Object firmware(Map<String, String> p) {
		Map<String, Object> latest = null, current = null;
		for (Map<String, Object> firmware : firmwares) {
			if (firmware.get("hardwareVersion").equals(p.get("hardwareVersion"))) {
				latest = firmware;
				if (firmware.get("upgradeVersion").equals(p.get("currentVersion"))) {
					current = firmware;
				}
			}
		}
		if (latest != null && latest.get("upgradeVersion").equals(p.get("currentVersion"))) {
			latest = null;
		}
		if (latest != null) {
			latest = new LinkedHashMap<String, Object>(latest);
			latest.put("currentVersion", p.get("currentVersion"));
		}
		Map<String, Object> reply = ok(latest);
		if (current != null) {
			reply.put("current", current);
		}
		return reply;
	}

	// ---- helpers ----

	/** Keeps the bytes and returns the URL this server serves them at. */
	private String store(String folder, String name, byte[] bytes) {
		String path = "/" + folder + "/" + (++serial) + "/" + (name == null ? "file" : name);
		files.put(path, bytes);
		return "http://" + address() + path;
	}

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
