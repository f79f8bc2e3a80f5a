/*
 * Each static method wraps one backend call: it packs its arguments into loopj RequestParams,
 * sends them through CGAppClientBase get, post or tempGet with a relative endpoint path, and
 * supplies a handler whose parseResponse turns the raw JSON body into a model object, mostly via
 * GsonTools.getPerson. That handler is constructed with the caller's context and uiHandler. No
 * mutable state is kept, so the calls do not depend on each other; most of them just forward a
 * session id string as the sessionId field. newLogin and getUEList also write to local storage,
 * while syncWhiteLists and downLoadImage use library handlers directly instead of the project's
 * JsonHttpResponseHandler.
 */
package com.tallefen.car.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.db.CarWizardGPSManager;
import com.tallefen.car.model.BTKeyResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.CalenderBean;
import com.tallefen.car.model.CheckUeResponse;
import com.tallefen.car.model.DeleteMsg;
import com.tallefen.car.model.FailServerResponse;
import com.tallefen.car.model.FirmResponse;
import com.tallefen.car.model.HandleMsgResponse;
import com.tallefen.car.model.MsgResponse;
import com.tallefen.car.model.OneDayMilesResponse;
import com.tallefen.car.model.RK600Response;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.model.SiteResponse;
import com.tallefen.car.model.SpiritStatusResponse;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.model.UEListJson;
import com.tallefen.car.model.UeDetailResponse;
import com.tallefen.car.model.UpdateHeadResponse;
import com.tallefen.car.model.UpdateUeImgResponse;
import com.tallefen.car.model.UserInfoResponse;
import com.tallefen.car.model.VehicleTypeBean;
import com.tallefen.car.model.VehicleTypeBean410;
import com.tallefen.car.model.VehicleTypeGears;
import com.tallefen.car.model.WhiteList;
import com.tallefen.car.util.AndroidTool;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.PreferenceUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本class下的所有接口 都为不同的网络请求 对应不同后台返回的数据
 *
 */
public class CGAppClient {

    public static final String TAG = "CGAppClient";

    /**
     * Path prefixes are concatenated in front of endpoint names, which is why each ends with a
     * slash: UM + "getVeriCode" yields "UserManager/getVeriCode". Endpoints used without a prefix,
     * such as "app_login" or "ue_list", are passed bare, so changing one prefix moves every
     * endpoint built from it and leaves the bare ones untouched.
     */
    public static final String UM = "UserManager/";
    public static final String HA_PATH = "ha/";
    public static final String UE_PATH = "ue/";
    public static final String FIRM_PATH = "firm/";
    public static final String RK600_PATH = "rk600/";
    public static final String USER_PATH = "user/";
    public static final String CAR_PATH = "car/";


    /**
     * 获取验证码
     *
     * @param context
     * @param phoneNum
     * @param getVeriType 验证码类型
     * @param uiHandler   UI层的回调接口
     */
    public static void getVeriCode(Context context, String phoneNum, String getVeriType, HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // The verification-code request is sent as GET query fields. type is forwarded untouched,
        // so the caller decides which kind of code is asked for.
        RequestParams rp = new RequestParams();
        rp.put("mobile", phoneNum);
        rp.put("type", getVeriType);
        Log.d("cyy", rp.toString());
        // Only parseResponse is overridden here. Success and failure dispatch are left to the
        // project's JsonHttpResponseHandler, which is given the context and the caller's
        // uiHandler.
        CGAppClientBase.get(context, UM + "getVeriCode", rp, new JsonHttpResponseHandler<ResponseJsonObj>(
                context, uiHandler) {
            // isFailure is never read, so whatever body this step receives is deserialised as
            // ResponseJsonObj in the same way. Every parseResponse in this class ignores that flag
            // in the same way.
            protected ResponseJsonObj parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                Log.d("cyy", "------getVeriCode:" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 判断手机号是否已经注册
     *
     * @param context
     * @param phoneNum  手机号码
     * @param uiHandler UI层的回调接口
     */
    public static void checkAccount(Context context, String phoneNum, HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // Only the mobile number is sent. Whether it is already registered comes back inside the
        // ResponseJsonObj fields, which this method leaves to the caller to read.
        RequestParams rp = new RequestParams();
        rp.put("mobile", phoneNum);
        Log.d("cyy", rp.toString());
        // GET to UserManager/checkAccount, with the same parse-only handler pattern as
        // getVeriCode.
        CGAppClientBase.get(context, UM + "checkAccount", rp, new JsonHttpResponseHandler<ResponseJsonObj>(
                context, uiHandler) {
            protected ResponseJsonObj parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                Log.d("cyy", "------checkAccount" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 注册
     *
     * @param context
     * @param phoneNum     手机号码
     * @param password     密码
     * @param lockPassword 锁密码
     * @param veriCode     验证码
     * @param uiHandler    UI层的回调接口
     */
    public static void register(Context context, String phoneNum, String password, String lockPassword, String veriCode, HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // The registration fields are collected in a HashMap and then wrapped in RequestParams in
        // one step. All four keys are always present, and lockPassword travels alongside the login
        // password.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        map.put("password", password);
        map.put("lockPassword", lockPassword);
        map.put("veriCode", veriCode);
        RequestParams mRequestParams = new RequestParams(map);
        Log.d("cyy", "------register: " + phoneNum);
        // Sent as POST to UserManager/register, unlike the lookup calls above, which use GET.
        CGAppClientBase.post(context, UM + "register", mRequestParams, new JsonHttpResponseHandler<ResponseJsonObj>(context, uiHandler) {
            protected ResponseJsonObj parseResponse(String rawJsonResponse, boolean isFailure) throws Throwable {
                Log.d("cyy", "------register: " + rawJsonResponse);
                return GsonTools.getPerson(rawJsonResponse, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 登陆接口
     *
     * @param context   上下文
     * @param userName  手机号
     * @param password  密码
     * @param uiHandler UI层的回调接口
     */
    public static void newLogin(Context context, final String userName, String password, HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // The client type string joins the device model and the OS release with an underscore. For
        // example, model "X1" on release "9" gives "X1_9". It is sent as ctype together with the
        // device id and the app version name.
        String ctype = Build.MODEL + "_" + Build.VERSION.RELEASE;
        // The value returned by AndroidTool.getIMEI is sent under the deviceId key.
        String imei = AndroidTool.getIMEI(context);
        String appVersion = AndroidTool.getCurrentAppVersionName(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", userName);
        map.put("password", password);
        map.put("deviceId", imei);
        map.put("appVersion", appVersion);
        map.put("ctype", ctype);
        RequestParams mRequestParams = new RequestParams(map);
        // The login path "app_login" carries no prefix constant and is handed to
        // CGAppClientBase.post as it stands.
        CGAppClientBase.post(context, "app_login", mRequestParams, new JsonHttpResponseHandler<ResponseJsonObj>(context, uiHandler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResponseJsonObj response) {
                // Local bookkeeping happens only for a parsed response whose state is 0. Any other
                // state, or a null response, skips straight to super.onSuccess.
                if (response != null && response.getState() == 0) {
                    String preUserName = PreferenceUtils.getPrefString(context, "USER_NAME", "");
                    // The name saved by the previous successful login is compared after trimming
                    // both sides, so "abc " and "abc" count as the same account. userName must not
                    // be null here, because trim is called on it.
                    if (preUserName != null && !userName.trim().equals(preUserName.trim())) {

                        //表示切换账号，清空消息数据表
                        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "messages-db", null);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // A fresh DaoMaster and DaoSession are created just for this deletion, and
                        // a MessageDao is taken from them.
                        DaoMaster daoMaster = new DaoMaster(db);
                        DaoSession daoSession = daoMaster.newSession();
                        MessageDao messageDao = daoSession.getMessageDao();
                        // deleteAll empties the whole message table, so messages stored for the
                        // previous account are not kept for the new one. It runs synchronously
                        // inside the success callback.
                        messageDao.deleteAll();
                        // Closing the helper releases the database opened just above. None of
                        // these objects is used after this block.
                        helper.close();

                    }
                    // This is written after the clearing step, so the comparison above always sees
                    // the name from the login before this one. It is saved on every state-0 login,
                    // even when the name has not changed.
                    PreferenceUtils.setPrefString(context, "USER_NAME", userName);
                }

                // The parent handler's onSuccess runs in every case, after the local bookkeeping,
                // whether or not the state was 0.
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
            }

            // Parses the login body into ResponseJsonObj. The object built here is what the
            // onSuccess override above receives as response.
            protected ResponseJsonObj parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                Log.d("cyy", "------newLogin" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param context
     * @param sessionId   登陆的sessionID
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @param type        密码类型
     * @param uiHandler   UI层的回调接口
     */
    public static void changePassword(Context context, String sessionId, String oldPassword, String newPassword, String type, HttpResponseHandler<BaseResponse> uiHandler) {
        // The old password goes under oldpassword and the new one under password, so the key names
        // differ from the parameter names. type picks which password is changed and is forwarded
        // unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", sessionId);
        map.put("oldpassword", oldPassword);
        map.put("password", newPassword);
        map.put("type", type);
        RequestParams mRequestParams = new RequestParams(map);
        Log.d("cyy", "------changePassword:type=" + type);
        // POST to UserManager/changePwd. Unlike the login and register calls, the reply is read as
        // a BaseResponse.
        CGAppClientBase.post(context, UM + "changePwd", mRequestParams, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonResponse, boolean isFailure) throws Throwable {
                Log.i("cyy", "------changePassword:" + rawJsonResponse);
                return GsonTools.getPerson(rawJsonResponse, BaseResponse.class);
            }
        });
    }


    /**
     * 设置密码
     *
     * @param context
     * @param phoneNum     手机号码
     * @param password     密码
     * @param lockPassword 锁密码
     * @param veriCode     验证码
     * @param uiHandler    UI层的回调接口
     */
    public static void setPassword(Context context, String phoneNum, String password, String lockPassword, String veriCode, HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // Uses the same four fields and keys as register, but posts them to UserManager/setPwd.
        // The reply type is the same ResponseJsonObj.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        map.put("password", password);
        map.put("lockPassword", lockPassword);
        map.put("veriCode", veriCode);
        RequestParams mRequestParams = new RequestParams(map);
        Log.d("cyy", "setPassword: " + phoneNum);
        CGAppClientBase.post(context, UM + "setPwd", mRequestParams, new JsonHttpResponseHandler<ResponseJsonObj>(context, uiHandler) {
            protected ResponseJsonObj parseResponse(String rawJsonResponse, boolean isFailure) throws Throwable {
                Log.d("cyy", "setPassword: " + rawJsonResponse);
                return GsonTools.getPerson(rawJsonResponse, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 验证验证码
     *
     * @param context
     * @param phoneNum  手机号码
     * @param veriCode  验证码
     * @param uiHandler UI层的回调接口
     */
    public static void checkVeriCode(Context context, String phoneNum, String veriCode, String type, HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // Checks a code against the mobile number. type accompanies the code, just as getVeriCode
        // sends it.
        RequestParams rp = new RequestParams();
        rp.put("mobile", phoneNum);
        rp.put("veriCode", veriCode);
        rp.put("type", type);
        Log.d("cyy", rp.toString());
        // The endpoint is UserManager/validVeriCode, even though the method is named
        // checkVeriCode.
        CGAppClientBase.get(context, UM + "validVeriCode", rp, new JsonHttpResponseHandler<ResponseJsonObj>(
                context, uiHandler) {
            protected ResponseJsonObj parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                Log.d("cyy", "------checkVeriCode:" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 获取ue列表
     *
     * @param context
     * @param userKey   登陆的sessionID
     * @param uiHandler UI层的回调接口
     */
    public static void getUEList(Context context, String userKey, final HttpResponseHandler<UEListBean> uiHandler) {
        // Asks for page 0 with a page size of 999, so the whole list is fetched in a single
        // request rather than page by page.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", userKey);
        rp.put("pageNo", 0);
        rp.put("pageCount", 999);
        CGAppClientBase.get(context, "ue_list", rp, new JsonHttpResponseHandler<UEListBean>(context, uiHandler) {
            protected UEListBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getUEList:" + rawJsonData);
                // The raw body is first read as UEListJson, the shape the server sends, before any
                // conversion.
                UEListJson ueListJson = GsonTools.getPerson(rawJsonData, UEListJson.class);
                // Side effect during parsing: the RK600 entries are passed to UEListBean.saveRK600
                // with the context before the bean is built. The caller's handler receives only
                // the converted UEListBean.
                UEListBean.saveRK600(context, ueListJson.getRK600List());
                // convertJson2Bean turns the parsed wire object into the UEListBean that the
                // handler delivers.
                return ueListJson.convertJson2Bean();
            }
        });
    }

    /**
     * 删除ue
     *
     * @param context
     * @param userKey   登陆的sessionID
     * @param ueSn      ueSn号
     * @param uiHandler UI层的回调接口
     */
    public static void deleteUe(Context context, String userKey, String ueSn, HttpResponseHandler<BaseResponse> uiHandler) {
        // Unbinds by device serial. The session id and ueSn are the only fields, sent as GET to
        // delete_device.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", userKey);
        rp.put("ueSn", ueSn);
        CGAppClientBase.get(context, "delete_device", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------deleteUe: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 检测绑定状态
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param sn        ueSn号
     * @param uiHandler UI层的回调接口
     */
    public static void checkUE(Context context, String sessionId, String sn, HttpResponseHandler<CheckUeResponse> uiHandler) {
        // Queries checkue for the given serial and reads the reply as CheckUeResponse rather than
        // BaseResponse.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", sn);
        CGAppClientBase.get(context, "checkue", rp, new JsonHttpResponseHandler<CheckUeResponse>(context, uiHandler) {
            protected CheckUeResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------checkUE:" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, CheckUeResponse.class);
            }
        });
    }

    /**
     * 绑定ue
     *
     * @param context
     * @param userKey     登陆的sessionID
     * @param ueSn        ueSn号
     * @param carTypeId   车型id
     * @param bindUESn    配套设备的序列号
     * @param uiHandler   UI层的回调接口
     */
    public static void bindUe(Context context, String userKey, String ueSn, String carTypeId, String bindUESn, HttpResponseHandler<BaseResponse> uiHandler) {
        // Convenience overload that passes a null iccid. Because TextUtils.isEmpty(null) is true,
        // no iccid field is sent.
        bindUe(context, userKey, ueSn, carTypeId, bindUESn, null, uiHandler);
    }

    /**
     * 绑定ue, sending the SIM card's ICCID as well when it is not empty
     *
     * @param iccid       SIM卡ICCID
     */
    public static void bindUe(Context context, String userKey, String ueSn, String carTypeId, String bindUESn, String iccid, HttpResponseHandler<BaseResponse> uiHandler) {
        // Only sessionId and ueSn are always sent. The three optional fields are added just when
        // non-empty, so null and "" are both treated as absent. For example, a call with carTypeId
        // "12" and the other two empty sends only sessionId, ueSn and vehicleId.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", userKey);
        rp.put("ueSn", ueSn);
        if (!TextUtils.isEmpty(carTypeId)) {
            // carTypeId travels under the key vehicleId, not under its own name.
            rp.put("vehicleId", carTypeId);
        }
        if (!TextUtils.isEmpty(bindUESn)) {
            rp.put("bindUESn", bindUESn);
        }
        if (!TextUtils.isEmpty(iccid)) {
            rp.put("iccid", iccid);
        }
        Log.d("cyy", "------bindUe(rp):" + rp.toString());
        // Binding is a GET to add_device, and the full parameter set is logged just before it is
        // sent.
        CGAppClientBase.get(context, "add_device", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------bindUe: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 查询ue的白名单列表
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param sn        ueSn号
     * @param uiHandler UI层的回调接口
     */
    public static void queryWhiteLists(Context context, String sessionId, String sn, HttpResponseHandler<WhiteList> uiHandler) {
        // Fetches the stored key list for a device and parses it into WhiteList.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", sn);
        CGAppClientBase.get(context, "query_keylists", rp, new JsonHttpResponseHandler<WhiteList>(context, uiHandler) {
            protected WhiteList parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------queryWhiteLists: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, WhiteList.class);
            }
        });
    }

    /**
     * 上传蓝牙狗列表
     *
     * @param context
     * @param sessionId  登陆的sessionID
     * @param sn         ueSn号
     * @param syncFlag   同步标志
     * @param index      索引
     * @param macAddress 蓝牙狗的mac地址
     * @param uiHandler  UI层的回调接口
     */
    public static void syncWhiteLists(Context context, String sessionId, String sn, String syncFlag, String index, String macAddress, final HttpResponseHandler<BaseResponse> uiHandler) {
        // Builds one entry object with index and macAddress as string values. A JSONException here
        // is only printed, after which the array is built from whatever the object already holds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("index", index);
            jsonObject.put("macAddress", macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wraps the single entry in an array, so jsonData always carries exactly one element. For
        // example, index "3" and macAddress "m" produce a one-element array like
        // [{"index":"3","macAddress":"m"}].
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        // The array travels as a JSON string in the jsonData form field, next to sessionId, ueSn
        // and syncFlag, and is sent by POST to sync_keylists.
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("jsonData", jsonArray.toString());
        mRequestParams.put("sessionId", sessionId);
        mRequestParams.put("ueSn", sn);
        mRequestParams.put("syncFlag", syncFlag);
        Logger.i("------index:" + index + " macAddress:" + macAddress);
        // Unlike the other methods, this one passes a null context and uses the library's
        // BaseJsonHttpResponseHandler directly. That is why the callbacks below relay start,
        // success and failure to uiHandler by hand.
        CGAppClientBase.post(null, "sync_keylists", mRequestParams, new BaseJsonHttpResponseHandler<BaseResponse>() {
            @Override
            public void onStart() {
                // The library's own onStart runs first. uiHandler is told only when one was given,
                // so a null uiHandler makes the sync run with no caller notification.
                super.onStart();
                if (uiHandler != null) {
                    uiHandler.onStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseResponse response) {
                Logger.d("" + responseString);
                if (uiHandler != null) {
                    uiHandler.onFailure(statusCode, headers, throwable, responseString, response);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResponse response) {
                Logger.d("" + rawJsonResponse);
                if (uiHandler != null) {
                    uiHandler.onSuccess(statusCode, headers, rawJsonResponse, response);
                }
            }

            @Override
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Logger.i("-----syncWhiteLists" + rawJsonData);
                Log.d("cyy", "-----syncWhiteLists" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 获取车型列表
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param ueSn      ueSn
     * @param uiHandler UI层的回调接口
     */
    public static void getVehicleType(Context context, String sessionId, String ueSn, final HttpResponseHandler<VehicleTypeBean> uiHandler) {
        // Asks get_vehicletype for the vehicle types of a device and reads the reply as
        // VehicleTypeBean.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        CGAppClientBase.get(context, "get_vehicletype", rp, new JsonHttpResponseHandler<VehicleTypeBean>(context, uiHandler) {
            protected VehicleTypeBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getVehicleType: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, VehicleTypeBean.class);
            }
        });
    }

    /**
     * Uses the same endpoint and fields as getVehicleType, but parses the body into
     * VehicleTypeBean410, so the caller chooses the model that fits the reply it expects.
     */
    public static void getVehicleType410(Context context, String sessionId, String ueSn, final HttpResponseHandler<VehicleTypeBean410> uiHandler) {
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        CGAppClientBase.get(context, "get_vehicletype", rp, new JsonHttpResponseHandler<VehicleTypeBean410>(context, uiHandler) {
            protected VehicleTypeBean410 parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getVehicleType: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, VehicleTypeBean410.class);
            }
        });
    }

    /**
     * 轨迹查询
     *
     * @param context
     */
    public static void getUETrack(Context context, String spiritSn, String startTime, String endTime, final HttpResponseHandler<Vector<Object>> uiHandler) {
        // paras starts as null and is set by the cases below. Each case yields a pipe-separated
        // string whose second slot is the literal 0.
        String paras = null;
        // With no time range, serial S1 gives "S1|0".
        if (startTime == null && endTime == null) {
            paras = spiritSn + "|0";
        } else if (startTime != null && endTime == null) {
            // With only a start time t1, serial S1 gives "S1|0|t1".
            paras = spiritSn + "|0|" + startTime;
        } else if (startTime != null && endTime != null) {
            // With both bounds, serial S1 gives "S1|0|t1|t2", with the start written before the
            // end.
            paras = spiritSn + "|0|" + startTime + "|" + endTime;
        }

        // The parameter string is placed in the path as the query value i, and null RequestParams
        // is passed. This call goes through tempGet rather than get.
        CGAppClientBase.tempGet(context, "rkb_ueTrack?i=" + paras, null, new JsonHttpResponseHandler<Vector<Object>>(context, uiHandler) {
            protected Vector<Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parsing is delegated to CarWizardGPSManager.parseFromJson, which yields the
                // Vector<Object> passed on to the caller.
                return CarWizardGPSManager.parseFromJson(rawJsonData);

            }
        });
    }

    /**
     * 获取蓝牙狗关联的信息
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param btKeySn   蓝牙狗的序列号
     * @param carSn     车载设备的序列号
     * @param uiHandler UI层的回调接口
     */
    public static void getBTKeyInfo(Context context, String sessionId, String btKeySn, String carSn, final HttpResponseHandler<BTKeyResponse> uiHandler) {
        // carSn goes under ueSn and btKeySn under blueKeySn. The arguments come in key-then-car
        // order, which differs from the order of the fields sent.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", carSn);
        rp.put("blueKeySn", btKeySn);
        Log.d("cyy", "------getBTKeyInfo:" + rp.toString());
        CGAppClientBase.get(context, "get_bluekeyinfo", rp, new JsonHttpResponseHandler<BTKeyResponse>(context, uiHandler) {
            protected BTKeyResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Logger.i("------getBTKeyInfo:" + rawJsonData);
                Log.d("cyy", "------getBTKeyInfo:" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BTKeyResponse.class);
            }
        });
    }

    /**
     * 确认蓝牙狗关联的信息
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param btKeySn   蓝牙狗的序列号
     * @param carSn     车载设备的序列号
     * @param uiHandler UI层的回调接口
     */
    public static void confirmBTKey(Context context, String sessionId, String btKeySn, String carSn, final HttpResponseHandler<BaseResponse> uiHandler) {
        // Uses the same field mapping as getBTKeyInfo, with the car serial as ueSn and the key
        // serial as blueKeySn, and sends it to confirm_bluekey.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", carSn);
        rp.put("blueKeySn", btKeySn);

        CGAppClientBase.get(context, "confirm_bluekey", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Logger.i("------confirmBTKey:" + rawJsonData);
                Log.d("cyy", "------confirmBTKey:" + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 绑定身份证信息
     *
     * @param context
     * @param sessionId  登陆的sessionID
     * @param name       用户名
     * @param identityNo 身份证号码
     * @param address    地址
     * @param uiHandler  UI层的回调接口
     */
    public static void bindIdentityInfo(Context context, String sessionId, String name, String identityNo, String address, final HttpResponseHandler<BaseResponse> uiHandler) {
        // The identity details are sent as GET query fields to add_userdetail, each under its own
        // name.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("name", name);
        rp.put("identityNo", identityNo);
        rp.put("address", address);
        CGAppClientBase.get(context, "add_userdetail", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "-----bindIdentityInfo: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 用户身份验证码
     *
     * @param context
     * @param userKey   登陆的sessionID
     * @param ueSn      ueSn
     * @param sixNum    身份证号码后六位
     * @param uiHandler UI层的回调接口
     */
    public static void checkLastSixNum(Context context, String userKey, String ueSn, String sixNum, HttpResponseHandler<BaseResponse> uiHandler) {
        // The six digits are sent under bindIdNumber together with the device serial.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", userKey);
        rp.put("ueSn", ueSn);
        rp.put("bindIdNumber", sixNum);
        CGAppClientBase.get(context, "bind_lastsix", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "-----checkLastSixNum: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 删除蓝牙钥匙
     *
     * @param context
     * @param userKey   登陆的sessionID
     * @param sn        ueSn
     * @param index     索引
     * @param uiHandler UI层的回调接口
     */
    public static void deletekey(Context context, String userKey, String sn, String index, HttpResponseHandler<BaseResponse> uiHandler) {
        // index selects which stored key entry of the device is removed, and it is sent as given.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", userKey);
        rp.put("ueSn", sn);
        rp.put("index", index);
        CGAppClientBase.get(context, "delete_keylist", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "-----deletekey: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 查询ue的详细信息
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param ueSn      ueSn号码
     * @param uiHandler UI层的回调接口
     */
    public static void queryUeDetail(Context context, String sessionId, String ueSn, HttpResponseHandler<UeDetailResponse> uiHandler) {
        // Looks up the details of one device and parses them into UeDetailResponse.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        CGAppClientBase.get(context, "get_uedetail", rp, new JsonHttpResponseHandler<UeDetailResponse>(context, uiHandler) {
            @Override
            protected UeDetailResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------queryUeDetail: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, UeDetailResponse.class);
            }
        });
    }

    /**
     * 获取车辆状态接口
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param ueSn      ueSn号
     * @param uiHandler UI层的回调接口
     */

    public static void getUeStatusInfo(Context context, String sessionId, String ueSn, HttpResponseHandler<SpiritStatusResponse> uiHandler) {
        // Looks up the status of one device through ue_status. The request parameters are logged
        // before sending.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, "ue_status", rp, new JsonHttpResponseHandler<SpiritStatusResponse>(context, uiHandler) {
            protected SpiritStatusResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "-----getUeStatusInfo: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, SpiritStatusResponse.class);
            }
        });
    }

    /**
     * 发送防拆设置指令
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param sn        ueSn号
     * @param command   指令
     * @param uiHandler UI层的回调接口
     */
    public static void protectSetting(Context context, String sessionId, String sn, String command, HttpResponseHandler<BaseResponse> uiHandler) {
        // command is forwarded unchanged to cmd_to_ue, so the caller must supply the exact command
        // string in full.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", sn);
        rp.put("command", command);
        CGAppClientBase.get(context, "cmd_to_ue", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------protectSetting: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 日历点
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param sn        ueSn号
     * @param uiHandler UI层的回调接口
     */
    public static void getPathDate(Context context, String sessionId, String sn, final HttpResponseHandler<CalenderBean> uiHandler) {
        // Calls has_path_date for the device and reads the reply as CalenderBean.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", sn);
        CGAppClientBase.get(context, "has_path_date", rp, new JsonHttpResponseHandler<CalenderBean>(context, uiHandler) {
            protected CalenderBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getPathDate: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, CalenderBean.class);
            }
        });
    }
    /**
     * 车型类型信息上传
     * polepairs  极对数
     * wheelSize 轮毂
     * batteryNum 电池节数
     * batteryVoltage  电压
     * batteryCapacity   容量
     */
    public static void upLoadCarParameter(Context context, String sessionId, String ueSn,String polePairs,String wheelSize,String batteryNum,String batteryVoltage,String batteryCapacity,HttpResponseHandler<BaseResponse> uiHandler){
        // All five vehicle parameters are sent as strings. The key polepairs is all lower case,
        // while the argument is named polePairs.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        rp.put("polepairs",polePairs);
        rp.put("wheelSize",wheelSize);
        rp.put("batteryNum",batteryNum);
        rp.put("batteryVoltage",batteryVoltage);
        rp.put("batteryCapacity",batteryCapacity);
        CGAppClientBase.get(context, "update_carparameter", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------upLoadCarParameter: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 获取消息
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param uiHandler UI层的回调接口
     */
    public static void getPushMessage(Context context, String sessionId, HttpResponseHandler<MsgResponse> uiHandler) {
        // Fetches page 0 with up to 60 messages. Only that first page is requested by this call.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("pageSize", 60);
        rp.put("page", 0);
        Log.d("cyy", "rp: " + rp.toString());
        CGAppClientBase.get(context, "get_appmessage", rp, new JsonHttpResponseHandler<MsgResponse>(context, uiHandler) {
            protected MsgResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getPushMessage: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, MsgResponse.class);
            }
        });
    }

    /**
     * 删除消息
     *
     * @param context   上下文
     * @param sessionId 登陆的sessionID
     * @param ids       所有选中的消息ID
     * @param uiHandler UI层的回调接口
     */
    public static void deletePushMessage(final Context context, String sessionId, Set<String> ids, HttpResponseHandler<BaseResponse> uiHandler) {
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        // The id set is wrapped in a DeleteMsg object, and that object, not the raw set, is put
        // into the request parameters.
        DeleteMsg deleteMsg = new DeleteMsg();
        deleteMsg.setIds(ids);
        rp.put("ids", deleteMsg);
        Log.d("cyy", "rp: " + rp.toString());
        CGAppClientBase.get(context, "delete_appmessage", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------delete_appmessage: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 处理消息
     *
     * @param context    上下文
     * @param sessionId  登陆的sessionID
     * @param msgId      消息ID
     * @param eTime      质保截止时间
     * @param permission 是否授权
     * @param uiHandler  UI层的回调接口
     */
    public static void handlePushMessage(Context context, String sessionId, String msgId, String eTime, String permission, HttpResponseHandler<HandleMsgResponse> uiHandler) {
        // msgId travels under uid and eTime under etime, while permission is forwarded as given.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("uid", msgId);
        rp.put("etime", eTime);
        rp.put("permission", permission);
        Log.d("cyy", "rp: " + rp.toString());
        CGAppClientBase.get(context, "handle_appmessage", rp, new JsonHttpResponseHandler<HandleMsgResponse>(context, uiHandler) {
            protected HandleMsgResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------handle_appmessage: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, HandleMsgResponse.class);
            }
        });
    }

    /**
     * 下载图片
     *
     * @param context
     * @param urlStr  图片地址
     * @param uriStr  保存的文件路径
     */
    public static void downLoadImage(Context context, String urlStr, String uriStr) {
        // Uses a fresh AsyncHttpClient rather than CGAppClientBase, so urlStr is requested as
        // given, with no endpoint prefix added.
        final AsyncHttpClient client = new AsyncHttpClient();

        // FileAsyncHttpResponseHandler writes the response body into the file at uriStr. The
        // method takes no callback, so callers are not told when, or whether, the download
        // finished.
        client.get(urlStr, new FileAsyncHttpResponseHandler(new File(uriStr)) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
            }

        });
    }

    /**
     * 第三方登陆接口
     *
     * @param context
     * @param thirdpartId   第三方id
     * @param thirdpartType 第三方类型
     * @param accessToken   第三方登陆获取的accessToken
     * @param username      用户名
     * @param password      密码
     * @param uiHandler     UI层的回调接口
     */
    public static void thirdPartLogin(Context context, String thirdpartId, String thirdpartType, String accessToken, String username, String password, final HttpResponseHandler<ResponseJsonObj> uiHandler) {
        // thirdpartId, thirdpartType and accessToken are always sent.
        RequestParams rp = new RequestParams();
        rp.put("thirdpartId", thirdpartId);
        rp.put("thirdpartType", thirdpartType);
        rp.put("accessToken", accessToken);
        // username and password are added only when non-null. Unlike the TextUtils.isEmpty checks
        // elsewhere, an empty string is still sent.
        if (username != null) {
            rp.put("username", username);
        }
        if (password != null) {
            rp.put("password", password);
        }
        Log.d("cyy", "thirdpartId:" + thirdpartId + " thirdpartType:" + thirdpartType);
        // POST to user/thirdpart_login, parsed into the same ResponseJsonObj type as the normal
        // login, but without newLogin's local message cleanup or saved user name.
        CGAppClientBase.post(context, USER_PATH + "thirdpart_login", rp, new JsonHttpResponseHandler<ResponseJsonObj>(context, uiHandler) {
            protected ResponseJsonObj parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------thirdPartLogin: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, ResponseJsonObj.class);
            }
        });
    }

    /**
     * 更换绑定的手机号
     *
     * @param context
     * @param sessionId 用户的登陆sessionId
     * @param veriCode  验证码
     * @param newMobile 新手机号码
     * @param uiHandler UI层的回调接口
     */
    public static void changeBindedMobile(Context context, String sessionId, String veriCode, String newMobile, final HttpResponseHandler<BaseResponse> uiHandler) {
        // Sends the verification code together with the new mobile number to user/change_mobile as
        // GET fields.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("veriCode", veriCode);
        rp.put("newMobile", newMobile);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, USER_PATH + "change_mobile", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------change_mobile: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 更新性别
     *
     * @param context
     * @param sessionId 用户的登陆sessionId
     * @param gender    性别
     * @param uiHandler UI层的回调接口
     */
    public static void updateGender(Context context, String sessionId, String gender, final HttpResponseHandler<BaseResponse> uiHandler) {
        // gender is forwarded as given to user/update_gender.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("gender", gender);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, USER_PATH + "update_gender", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------update_gender: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 更新昵称
     *
     * @param context
     * @param sessionId 用户的登陆sessionId
     * @param gender    新的昵称
     * @param uiHandler UI层的回调接口
     */
    public static void updateNickname(Context context, String sessionId, String gender, final HttpResponseHandler<BaseResponse> uiHandler) {
        // The parameter named gender carries the new nickname and is sent under the nickname key
        // to user/update_nickname.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("nickname", gender);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, USER_PATH + "update_nickname", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------update_nickname: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 更新头像
     *
     * @param context
     * @param sessionId 用户的登陆sessionId
     * @param file      头像文件
     * @param uiHandler UI层的回调接口
     */
    public static void updateHeadimg(Context context, String sessionId, File file, final HttpResponseHandler<UpdateHeadResponse> uiHandler) {
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        // If the file cannot be opened, the FileNotFoundException is swallowed and the log line is
        // skipped. The request still goes out, carrying only sessionId.
        try {
            rp.put("file", file);
            Log.d("cyy", "updateHeadimg>>>sessionId:" + sessionId + " filePath:" + file.getPath());
        } catch (FileNotFoundException e) {
        }
        // Posted to user/update_headimg so that the file can travel as a multipart part. The reply
        // is read as UpdateHeadResponse.
        CGAppClientBase.post(context, USER_PATH + "update_headimg", rp, new JsonHttpResponseHandler<UpdateHeadResponse>(context, uiHandler) {
            protected UpdateHeadResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------updateHeadimg: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, UpdateHeadResponse.class);
            }
        });
    }

    /**
     * 获取用户相关的信息
     *
     * @param context
     * @param sessionId 用户的登陆sessionId
     * @param uiHandler UI层的回调接口
     */
    public static void getUserDetail(Context context, String sessionId, final HttpResponseHandler<UserInfoResponse> uiHandler) {
        // Only sessionId is sent to user/get_userdetail, and the reply is parsed into
        // UserInfoResponse.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, USER_PATH + "get_userdetail", rp, new JsonHttpResponseHandler<UserInfoResponse>(context, uiHandler) {
            protected UserInfoResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------get_userdetail: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, UserInfoResponse.class);
            }
        });
    }

    /**
     * 用户绑定第三方
     *
     * @param context
     * @param sessionId 用户的登陆sessionId
     * @param uid       第三方登录ID
     * @param platform  第三方平台类型
     * @param uiHandler UI层的回调接口
     */
    public static void bindThirdAccount(Context context, String sessionId, String uid, String platform, final HttpResponseHandler<BaseResponse> uiHandler) {
        // uid goes under thirdpartId and platform under thirdpartType, the same keys that
        // thirdPartLogin uses.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("thirdpartId", uid);
        rp.put("thirdpartType", platform);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, USER_PATH + "bind_thirdpart", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------bind_thirdpart: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 用户解绑第三方
     *
     * @param context
     * @param sessionId 登陆的sessionID
     * @param platform  第三方平台类型
     * @param uiHandler UI层的回调接口
     */
    public static void unbindThirdAccount(Context context, String sessionId, String platform, final HttpResponseHandler<BaseResponse> uiHandler) {
        // Only the platform type is sent, with no third-party id, so the unbind request carries
        // just the session and the platform.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("thirdpartType", platform);
        Log.d("cyy", rp.toString());
        CGAppClientBase.get(context, USER_PATH + "unbind_thirdpart", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------unbind_thirdpart: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * Uploads a device picture. The file goes under img rather than file as in updateHeadimg, and
     * ueSn picks the device.
     */
    public static void updateUEImg(Context context, String sessionId, File file, String ueSn, final HttpResponseHandler<UpdateUeImgResponse> uiHandler) {
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        // Handled the same way as in updateHeadimg: an unreadable file is dropped without notice,
        // and the POST proceeds without it.
        try {
            rp.put("img", file);
            Log.d("cyy", "updateUEImg>>>sessionId:" + sessionId + " ueSn:" + ueSn + " filePath:" + file.getPath());
        } catch (FileNotFoundException e) {
        }
        // POST to ue/update_img, parsed into UpdateUeImgResponse.
        CGAppClientBase.post(context, UE_PATH + "update_img", rp, new JsonHttpResponseHandler<UpdateUeImgResponse>(context, uiHandler) {
            protected UpdateUeImgResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------updateUEImg: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, UpdateUeImgResponse.class);
            }
        });
    }

    /**
     * The device nickname goes to ue/update_nickname. This is distinct from the user nickname
     * endpoint user/update_nickname, even though the final segment is the same.
     */
    public static void updateUeNickname(Context context, String sessionId, String ueSn, String nickName, final HttpResponseHandler<BaseResponse> uiHandler) {
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        rp.put("nickname", nickName);
        Log.d("cyy", "updateUeNickname>>>" + rp.toString());
        CGAppClientBase.get(context, UE_PATH + "update_nickname", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------update_nickname: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 获取基于地址位置的服务点
     *
     * @param context
     * @param sessionId
     * @param brandName
     * @param province
     * @param city
     * @param uiHandler
     */
    public static void getCarDealer(Context context, String sessionId, String brandName, String province, String city, String lon, String lat,
                                    final HttpResponseHandler<SiteResponse> uiHandler) {
        // sessionId and city are always sent, while lon and lat are added only when non-empty.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("city", city);
        if (!TextUtils.isEmpty(lon)) {
            rp.put("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            rp.put("lat", lat);
        }
        Log.d("cyy", "get_dealer_area>>>" + rp.toString());
        // GET to get_dealer_area, with no prefix, and the reply is parsed into SiteResponse.
        CGAppClientBase.get(context, "get_dealer_area", rp, new JsonHttpResponseHandler<SiteResponse>(context, uiHandler) {
            protected SiteResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------get_dealer_area: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, SiteResponse.class);
            }
        });
    }

    /**
     * Looks up one vehicle type by id under car/get_vehicletype_id and reads the reply as
     * VehicleTypeGears.
     */
    public static void getVehicleTypeById(Context context, String sessionId, String vehicleTypeId, final HttpResponseHandler<VehicleTypeGears> uiHandler) {
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("vehicleTypeId", vehicleTypeId);
        Log.d("cyy", "------getVehicleTypeById: " + rp.toString());
        CGAppClientBase.get(context, CAR_PATH + "get_vehicletype_id", rp, new JsonHttpResponseHandler<VehicleTypeGears>(context, uiHandler) {
            protected VehicleTypeGears parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getVehicleTypeById: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, VehicleTypeGears.class);
            }
        });
    }

    /**
     * 获取故障车ip地址信息
     *
     * @param context
     * @param sessionId
     * @param uiHandler
     */
    public static void getFailServerAddress(Context context, String sessionId, final HttpResponseHandler<FailServerResponse> uiHandler) {
        // Only the session id is sent to ha/get_failserver_address, and the reply is read as
        // FailServerResponse.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        Log.d("cyy", "------getFailServerAddress: " + rp.toString());
        CGAppClientBase.get(context, HA_PATH + "get_failserver_address", rp, new JsonHttpResponseHandler<FailServerResponse>(context, uiHandler) {
            protected FailServerResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getFailServerAddress: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, FailServerResponse.class);
            }
        });
    }

    /**
     * 获取厂商信息
     *
     * @param context
     * @param sessionId
     * @param uiHandler
     */
    public static void getAllFirm(Context context, String sessionId, final HttpResponseHandler<FirmResponse> uiHandler) {
        // Requests the manufacturer list from firm/get_allfirm and parses it into FirmResponse.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        Log.d("cyy", "------getAllFirm: " + rp.toString());
        CGAppClientBase.get(context, FIRM_PATH + "get_allfirm", rp, new JsonHttpResponseHandler<FirmResponse>(context, uiHandler) {
            protected FirmResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------getAllFirm: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, FirmResponse.class);
            }
        });
    }

    /**
     * 新增车型
     *
     * @param context
     * @param sessionId
     * @param params
     * @param file
     * @param vehicleType
     * @param vehicleYear
     * @param ccType
     * @param firmId
     * @param uiHandler
     */
    public static void AddCarType(Context context, String sessionId, Map<String, String> params, File file, String vehicleType,
                                  String vehicleYear, String ccType, String firmId, HttpResponseHandler<BaseResponse> uiHandler) {
        // Starts from the caller's params map, then adds sessionId, the optional image and the
        // four type fields on top of it.
        RequestParams rp = new RequestParams(params);
        rp.put("sessionId", sessionId);
        // Because there are no braces, this if governs the whole try/catch, so a null file skips
        // the image. A file that cannot be opened is also skipped, because the exception is
        // swallowed.
        if (file != null)
            try {
                rp.put("img", file);
            } catch (FileNotFoundException e) {
            }
        // These four fields are always set, after any entries taken from the map.
        rp.put("vehicleType", vehicleType);
        rp.put("vehicleYear", vehicleYear);
        rp.put("ccType", ccType);
        rp.put("firmId", firmId);
        Log.d("cyy", "------AddCarType: " + rp.toString());
        // POST to add_cartype, with the reply read as a BaseResponse.
        CGAppClientBase.post(context, "add_cartype", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------AddCarType: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 获取未绑定ue的RK600列表
     *
     * @param context
     * @param sessionId
     * @param uiHandler
     */
    public static void getDetachedUes(Context context, String sessionId, final HttpResponseHandler<RK600Response> uiHandler) {
        // Posts only the session id to rk600/get_detached_ues and reads the list into
        // RK600Response.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        Log.d("cyy", "------get_detached_ues: " + rp.toString());
        CGAppClientBase.post(context, RK600_PATH + "get_detached_ues", rp, new JsonHttpResponseHandler<RK600Response>(context, uiHandler) {
            protected RK600Response parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------get_detached_ues: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, RK600Response.class);
            }
        });
    }

    /**
     * 通知服务器启动或停止服务
     *
     * @param context
     * @param sessionId
     * @param uiHandler
     */
    public static void startService(Context context, String sessionId, String ueSn, int operate_flag,
                                    final HttpResponseHandler<BaseResponse> uiHandler) {
        // operate_flag is sent as an int whose value the caller chooses, since starting and
        // stopping share this one endpoint.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        rp.put("operate_flag", operate_flag);
        Log.d("cyy", "------start_service: " + rp.toString());
        CGAppClientBase.post(context, RK600_PATH + "start_service", rp, new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
            protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------start_service: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, BaseResponse.class);
            }
        });
    }

    /**
     * 计算里程
     * @param context
     * @param sessionId
     * @param uiHandler
     */
    public static void calcMiles(Context context, String sessionId, String ueSn,
                                 final HttpResponseHandler<OneDayMilesResponse> uiHandler) {
        // Posts the session id and the device serial to rk600/calc_miles, and the reply is parsed
        // into OneDayMilesResponse.
        RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        Log.d("cyy", "------calc_miles: " + rp.toString());
        CGAppClientBase.post(context, RK600_PATH + "calc_miles", rp, new JsonHttpResponseHandler<OneDayMilesResponse>(context, uiHandler) {
            protected OneDayMilesResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Log.d("cyy", "------calc_miles: " + rawJsonData);
                return GsonTools.getPerson(rawJsonData, OneDayMilesResponse.class);
            }
        });
    }
}
