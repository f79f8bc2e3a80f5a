/*
 * Reports vehicle events to the server. User lock events with coordinates and a list of faults go
 * under daq/, and the vehicle type goes under ue/. Each method builds RequestParams and sends them
 * through CGAppClientBase: the fault report by POST, the other two by GET. Each uses the app's
 * JsonHttpResponseHandler with the caller's CGAppReportReponse, overriding only parseResponse to
 * log the body and turn it into a BaseResponse.
 */
package com.tallefen.car.content;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.tallefen.car.custom.JsonHttpResponseHandler;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.FaultType;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import java.util.List;

public class CGAppReportClient {

	/**
	 * Prefixes put in front of endpoint names, so DAQ_PATH + "userlock_report" becomes
	 * "daq/userlock_report".
	 */
	public static final String UE_PATH = "ue/";
	public static final String DAQ_PATH = "daq/";
	
	
	public static void userLockReport(Context context,String sessionId,String ueSn, String userLockType, String lon,String lat,
			CGAppReportReponse uiHandler) {

		RequestParams rp = new RequestParams();
		rp.put("sessionId", sessionId);
		rp.put("ueSn", ueSn);
		rp.put("userLockType", userLockType);
		// Coordinates are passed through as the caller's strings, without parsing or range checks.
		rp.put("lon", lon);
		rp.put("lat", lat);
		Log.d("cyy", "rp: " + rp.toString());
		CGAppClientBase.get(context, DAQ_PATH + "userlock_report", rp,
				new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {

					protected BaseResponse parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						Log.d("cyy", "------userlock_report: " + rawJsonData);
						return GsonTools
								.getPerson(rawJsonData, BaseResponse.class);
					}
				});
	}
	
	/**
	 * The whole fault list is serialized by GsonTools into one JSON string in the failureBody
	 * field, and sent by POST unlike the other two reports.
	 */
	public static void failureReport(Context context,String sessionId,String ueSn, List<FaultType> faultTypeList, CGAppReportReponse uiHandler) {

		RequestParams rp = new RequestParams();
		rp.put("sessionId", sessionId);
		rp.put("ueSn", ueSn);
		String  faultString = GsonTools.listToJson(faultTypeList);
		rp.put("failureBody", faultString);
		Log.d("cyy", "rp: " + rp.toString());
		CGAppClientBase.post(context, DAQ_PATH + "failure_report", rp,
				new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {

					protected BaseResponse parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						Log.d("cyy", "------failure_report: " + rawJsonData);
						return GsonTools
								.getPerson(rawJsonData, BaseResponse.class);
					}
				});
	}
	
	/**
	 * The vehicle type id goes to ue/update_uevehicletype alongside the session and serial.
	 */
	public static void vehicleTypeReport(Context context,String sessionId,String ueSn, String vehicleTypeId,
			CGAppReportReponse uiHandler) {
		RequestParams rp = new RequestParams();
		rp.put("sessionId", sessionId);
		rp.put("ueSn", ueSn);
		rp.put("vehicleTypeId", vehicleTypeId);
		Log.d("cyy", "rp: " + rp.toString());
		CGAppClientBase.get(context, UE_PATH + "update_uevehicletype", rp,
				new JsonHttpResponseHandler<BaseResponse>(context, uiHandler) {
					protected BaseResponse parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						Log.d("cyy", "------vehicleTypeReport: " + rawJsonData);
						return GsonTools
								.getPerson(rawJsonData, BaseResponse.class);
					}
				});
	}
}
