/*
 * Holds the GET calls for device binding and the authorization flow: getting an authorization code
 * for a device serial, binding or unbinding this phone by device id, asking for authorization, and
 * reporting an authorization decision. The class keeps no state. Each method builds named
 * RequestParams, sends them through CGAppClientBase with a null context, and has GsonTools parse
 * the body into AuthCodeResponse or BaseResponse. Callbacks go to the caller's handler when it is
 * non-null; bindDevice takes no handler and only logs the outcome.
 */
package com.tallefen.car.content;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.tallefen.car.model.AuthCodeResponse;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CGAppClientPush {
	private static final String TAG = "CGAppClientPush";

	
	/**
	 * Sends the session and device serial to authorize_code; the code comes back inside the
	 * AuthCodeResponse given to onSuccess.
	 */
	public void getAuthorizeCode(String sessionId, String ueSn, final HttpResponseHandler<AuthCodeResponse> uiHandler){
		RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        Log.d("cyy","getAuthorizeCode(rp):" +rp.toString());
        CGAppClientBase.get(null, "authorize_code", rp,
                new BaseJsonHttpResponseHandler<AuthCodeResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, AuthCodeResponse baseResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, baseResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                    		AuthCodeResponse baseResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, baseResponse);
                        }
                    }

                    @Override
                    protected AuthCodeResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    	// The raw body is written to both loggers before parsing, so it is visible
                    	// even when parsing throws.
                    	Logger.i("------getAuthorizeCode" + rawJsonData);
                    	Log.d("cyy","------getAuthorizeCode" + rawJsonData);
                    	return GsonTools.getPerson(rawJsonData, AuthCodeResponse.class);
                    }
                });
	}
	
	/**
	 * Registers this phone under device_id for the session. The result is only logged, so callers
	 * cannot learn whether binding worked.
	 */
	public void bindDevice(String user_key,String device_id) {
		// Device type is always the fixed code "3" for calls from here.
		String device_type = "3";
		// Model and Android release are joined with an underscore; for example model "X1" on
		// release "9" gives "X1_9".
		String device_name = Build.MODEL + "_" + Build.VERSION.RELEASE;
		// Uses the device's default time zone and locale, so bindTime is local wall-clock time
		// with no zone, such as "2000-01-31 08:05:09" in the pattern's layout.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String bind_time = df.format(new Date());
		RequestParams rp = new RequestParams();
        rp.put("sessionId", user_key);
        rp.put("deviceId", device_id);
        rp.put("deviceType", device_type);
        rp.put("deviceName", device_name);
        rp.put("bindTime", bind_time);
        // No onStart is overridden and no caller handler exists, so success and failure only reach
        // the log.
        CGAppClientBase.get(null, "bind_device", rp,
                new BaseJsonHttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, BaseResponse baseResponse) {
                        Logger.d("" + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                    		BaseResponse jsonResponse) {
                        Logger.d("" + responseString);
                    }

                    @Override
                    protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BaseResponse.class);
                    }
                });
	}
	
	/**
	 * Mirrors bindDevice with the session and device id only. Its failure path forwards without
	 * logging the body.
	 */
	public void unBindDevice(String user_key,String device_id,final HttpResponseHandler<BaseResponse> uiHandler) {
		RequestParams rp = new RequestParams();
        rp.put("sessionId", user_key);
        rp.put("deviceId", device_id);
        CGAppClientBase.get(null, "unbind_device", rp,
                new BaseJsonHttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, BaseResponse baseResponse) {
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, baseResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                    		BaseResponse jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    @Override
                    protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BaseResponse.class);
                    }
                });
	}
	
	/**
	 * 请求授权
	 * @param sessionId
	 * @param ueSn
	 * @param uiHandler
	 */
	public void requestAuthorize(String sessionId, String ueSn, final HttpResponseHandler<BaseResponse> uiHandler){
		// Sends the same two values as getAuthorizeCode to request_authorize, but parses the reply
		// as a plain BaseResponse.
		RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        CGAppClientBase.get(null, "request_authorize", rp,
                new BaseJsonHttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, BaseResponse baseResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, baseResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                    		BaseResponse jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    @Override
                    protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BaseResponse.class);
                    }
                });
	}
	
	/**
	 * Reports the outcome of an authorization request. permission, flowNum and eTime are passed
	 * through unchanged, with eTime sent under the lower-case key "etime".
	 */
	public void authorizeResult(String sessionId, String ueSn, String permission, String eTime, String flowNum, final HttpResponseHandler<BaseResponse> uiHandler){
		RequestParams rp = new RequestParams();
        rp.put("sessionId", sessionId);
        rp.put("ueSn", ueSn);
        rp.put("permission", permission);
        rp.put("flowNum", flowNum);
        rp.put("etime", eTime);
        // The path already ends in '?', and the named params are added by the request layer.
        CGAppClientBase.get(null, "response_authorize?", rp,
                new BaseJsonHttpResponseHandler<BaseResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, BaseResponse baseResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, baseResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                    		BaseResponse jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    @Override
                    protected BaseResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BaseResponse.class);
                    }
                });
	}

}
