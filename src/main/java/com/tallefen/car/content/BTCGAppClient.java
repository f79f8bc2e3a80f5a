/*
 * Makes three static server calls through CGAppClientBase. upData posts a JSON object built from a
 * type and a parameter. getData asks for data using a key, serial and command code packed into the
 * query. getVersion sends firmware version details as named parameters. Each call wraps the
 * caller's handler in a BaseJsonHttpResponseHandler, which logs the raw body, turns it into the
 * response model with GsonTools, and passes start, success and failure on to the caller's handler.
 * A null handler makes the call fire-and-forget.
 */
package com.tallefen.car.content;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.VersionResponse;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BTCGAppClient {
	
	private static final String TAG = "BTCGAppClient";
	
	/**
	 * user_key is concatenated into the path as the i query value without encoding.
	 */
	public static void upData(final String user_key,String type,String data,final HttpResponseHandler<BTDataRes> uiHandler) {
		JSONObject json = new JSONObject();
        try { 
        	// JSONObject.put with a null value removes the key, so a null type or data leaves that
        	// key out of the body rather than sending null.
        	json.put("type", type);   
        	json.put("param", data); 
          } catch (JSONException e) {
              e.printStackTrace();
          }
        RequestParams mRequestParams = new RequestParams();
        // The whole JSON text travels as the single form field "data", not as a JSON request body.
        mRequestParams.put("data", json.toString());
        // Passes a null context, unlike getData and getVersion, which forward the caller's.
        CGAppClientBase.post(null, "rkb_upData?i="+user_key, mRequestParams,
                new BaseJsonHttpResponseHandler<BTDataRes>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, BTDataRes jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, jsonResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                            BTDataRes jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    // Called for both success and failure bodies because isFailure is ignored, so
                    // onFailure may also receive a parsed BTDataRes.
                    @Override
                    protected BTDataRes parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BTDataRes.class);
                    }
                });
	}
	
	/**
	 * The three values are joined with '|' into one i value; for example key "k", serial "s" and
	 * code "c" give rkb_downData?i=k|s|c. No params are sent, and nulls become the text "null".
	 */
	public static void getData(Context context,final String user_key,final String ueSn,final String commandCode,final HttpResponseHandler<BTDataRes> uiHandler) {
        CGAppClientBase.get(context, "rkb_downData?i="+user_key+"|"+ueSn+"|"+commandCode, null,
                new BaseJsonHttpResponseHandler<BTDataRes>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, BTDataRes jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, jsonResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                            BTDataRes jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    @Override
                    protected BTDataRes parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, BTDataRes.class);
                    }
                });
	}
	
	/**
	 * Unlike the two calls above, its values go in as named RequestParams rather than being pasted
	 * into the path, and the built parameters are logged before sending.
	 */
	public static void  getVersion(Context context,final String user_key,final String ueSn,final String current_version
			,final String hardware_version ,final HttpResponseHandler<VersionResponse> uiHandler){
		
		RequestParams rp = new RequestParams();
        rp.put("sessionId", user_key);
        rp.put("ueSn", ueSn);
        rp.put("currentVersion", current_version);
        rp.put("hardwareVersion", hardware_version);
        Log.d("cyy","getVersion:"+rp.toString());
        CGAppClientBase.get(context, "get_firmwareversion", rp,
                new BaseJsonHttpResponseHandler<VersionResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, VersionResponse jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, jsonResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                            VersionResponse jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    @Override
                    protected VersionResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    	// The raw body is logged before parsing, so it appears even when Gson then
                    	// fails on it.
                    	Log.d("cyy","------getVersion: "+rawJsonData);
                        return GsonTools.getPerson(rawJsonData, VersionResponse.class);
                    }
                });
	}
}
