/*
 * Fetches vendor advert data for a firm id with a GET to rkb_vendorAD, putting the id in the i
 * query value. The body is parsed into ADRes with GsonTools, and start, success and failure are
 * passed on to the caller's handler when one is given.
 */
package com.tallefen.car.content;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.model.ADRes;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import cz.msebera.android.httpclient.Header;

public class CGAppClientExtend {
	private static final String TAG = "CGAppClientExtend";
	
	/**
	 * firmId is concatenated without encoding, so a null id is sent as the text "null". A null
	 * context goes to CGAppClientBase.get.
	 */
	public static void vendorAD(String firmId,final HttpResponseHandler<ADRes> uiHandler) {
        CGAppClientBase.get(null, "rkb_vendorAD?i="+firmId, null,
                new BaseJsonHttpResponseHandler<ADRes>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (uiHandler != null) {
                            uiHandler.onStart();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String responseString, ADRes jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onFailure(statusCode, headers, throwable, responseString, jsonResponse);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                            ADRes jsonResponse) {
                        Logger.d("" + responseString);
                        if (uiHandler != null) {
                            uiHandler.onSuccess(statusCode, headers, responseString, jsonResponse);
                        }
                    }

                    // Runs for failure bodies too, since isFailure is ignored, so onFailure may
                    // get a parsed ADRes along with the raw string.
                    @Override
                    protected ADRes parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        return GsonTools.getPerson(rawJsonData, ADRes.class);
                    }
                });
	}
}
