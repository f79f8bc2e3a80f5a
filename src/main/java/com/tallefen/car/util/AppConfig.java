/*
 * Central place for server addresses, intent extra keys and the mapping from a manufacturer id
 * string to a logo drawable or display name. The lookups compare with "x".equals(firmId), so a
 * null or unknown id falls back to a default instead of throwing. The checkSessionOut overloads
 * inspect a server response. On an expired session they post a MyEvent on the default EventBus and
 * return false so the caller can stop processing.
 */
package com.tallefen.car.util;

import android.text.TextUtils;

import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.BasicResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.dalbetia.car.R;

import de.greenrobot.event.EventBus;

import java.util.Vector;

public class AppConfig {
	public static final String TAG_CGDevice = "CarWizardMessageObj";
	public static final String CARWIZARDGPSOBJ = "CarWizardGpsObj";
	public static final String ACTIVITY_TYPE = "activitytype";
	public static final String SESSION_TIME_OUT = "sessionout";
	/**
	 * Kept mutable so the host can be switched at runtime. TALLEFEN_CARWIZARD is built from it only
	 * once, when the class loads. If you reassign ipAddress later, you must rebuild
	 * TALLEFEN_CARWIZARD as well, or requests keep using the old host.
	 */
	public static String ipAddress = "www.carspirit.example:8088";
	public static String TALLEFEN_CARWIZARD = "http://" + ipAddress + "/SpiritServiceApp/";
	public static String WEB_PAGE_IP = "www.carspirit.example";
	/**
	 * Also concatenated once at class load, so changing WEB_PAGE_IP later leaves WEB_PAGE_URL
	 * unchanged.
	 */
	public static String WEB_PAGE_URL = "http://" + WEB_PAGE_IP + "/html/mobile/";
	public static final String TAG = "CG";
	public static final boolean DEBUG = false;

	/**
	 * allDevices and every device serial must be non-null, because the loop calls
	 * getSpiritSn().equals. A serial match with firmId 1 to 4 ends the search. A match with any
	 * other firmId does not break, so a later device with the same serial can still set the logo.
	 * Example: firmId "3" gives zongshen_logo, while "9" leaves spirit_logo.
	 */
	public static int getLogo(Vector<CGDevice> allDevices, String spiritSn) {
		int resID = R.drawable.spirit_logo;
		for (CGDevice temp : allDevices) {
			if (temp.getSpiritSn().equals(spiritSn)) {
				String firmId = temp.getFirmId();
				if ("1".equals(firmId)) {
					resID = R.drawable.xinri_logo;
					break;
				} else if ("2".equals(firmId)) {
					resID = R.drawable.spirit_logo;
					break;
				} else if ("3".equals(firmId)) {
					resID = R.drawable.zongshen_logo;
					break;
				} else if ("4".equals(firmId)) {
					resID = R.drawable.opai_logo;
					break;
				}
			}
		}
		return resID;
	}

	public static int getLogoByFirmId(String firmId) {
		int resID = R.drawable.spirit_logo;
		if ("1".equals(firmId)) {
			resID = R.drawable.xinri_logo;
		} else if ("2".equals(firmId)) {
			resID = R.drawable.spirit_logo;
		} else if ("3".equals(firmId)) {
			resID = R.drawable.zongshen_logo;
		} else if ("4".equals(firmId)) {
			resID = R.drawable.opai_logo;
		}
		return resID;
	}

	/**
	 * "2", "6" and any unlisted id all give the default icon_detail_logo_rq.
	 */
	public static int getDetailLogoByFirmId(String firmId) {
		int resID = R.drawable.icon_detail_logo_rq;
		if ("1".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_xr;
		} else if ("2".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_rq;
		} else if ("3".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_zs;
		} else if ("4".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_op;
		} else if ("5".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_tl;
		} else if ("6".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_rq;
		} else if ("7".equals(firmId)) {
			resID = R.drawable.icon_detail_logo_dsf;
		} else if ("10".equals(firmId)) {
			resID = R.drawable.ic_yadi;
		} else if ("8".equals(firmId)) {
			resID = R.drawable.ic_lvneng;
		} else if ("11".equals(firmId)) {
			resID = R.drawable.ic_lvyuan;
		} else if ("17".equals(firmId)) {
			resID = R.drawable.ic_xm_logo;
		}
		return resID;
	}

	/**
	 * "6" is not listed, so it gets the default text, matching the default logo that "6" gets in
	 * getDetailLogoByFirmId.
	 */
	public static String getDetailVenderTextByFirmId(String firmId) {
		String resID = "车精灵";
		if ("1".equals(firmId)) {
			resID = "新日";
		} else if ("2".equals(firmId)) {
			resID = "车精灵";
		} else if ("3".equals(firmId)) {
			resID = "宗申";
		} else if ("4".equals(firmId)) {
			resID = "欧派";
		} else if ("5".equals(firmId)) {
			resID = "台铃";
		} else if ("7".equals(firmId)) {
			resID = "都市风";
		} else if ("10".equals(firmId)) {
			resID = "雅迪";
		} else if ("8".equals(firmId)) {
			resID = "绿能";
		} else if ("11".equals(firmId)) {
			resID = "绿源";
		} else if ("17".equals(firmId)) {
			resID = "迅玛";
		}
		return resID;
	}

	public static boolean checkSessionOut(BasicResponse result, int messageid) {
		if (result != null) {
			// Also covers a null message, which would otherwise make the equals call below throw;
			// only an exact, case-sensitive match counts as expired.
			if (!TextUtils.isEmpty(result.getMessage())) {
				if (result.getMessage().equals(SESSION_TIME_OUT)) {
					// 3: session timed out
					MyEvent myEvent = new MyEvent(messageid, 3);
					EventBus.getDefault().post(myEvent);
					return false;
				}
			}
		}
		return true;
	}

	public static boolean checkSessionOut(BaseResponse result, int messageid) {
		// Same contract as the overload above but keyed on the numeric state, and it posts the
		// same code 3, so subscribers handle either response type alike.
		if (result != null) {
			// -2: session timed out
			if (result.getState() == RespState.SESSION_TIME_OUT) {
				MyEvent myEvent = new MyEvent(messageid, 3);
				EventBus.getDefault().post(myEvent);
				return false;
			}
		}
		return true;
	}
}
