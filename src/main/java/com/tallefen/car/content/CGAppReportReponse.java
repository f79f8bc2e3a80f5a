/*
 * A response handler for the report calls that renews an expired session. When a successful
 * response carries state RespState.SESSION_TIME_OUT, it logs in again through CGAppClient.newLogin
 * with the stored user name and password. If that login returns state 0, it deletes the stored
 * user row and inserts a new one with the new user key and the same credentials. Start and failure
 * callbacks do nothing, and the failed report is not sent again.
 */
package com.tallefen.car.content;

import android.content.Context;
import android.util.Log;

import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.RespState;
import com.tallefen.car.model.ResponseJsonObj;

import cz.msebera.android.httpclient.Header;

public class CGAppReportReponse implements HttpResponseHandler<BaseResponse> {

	/**
	 * Source of the credentials for the new login; it must be non-null when a session-timeout
	 * reply arrives.
	 */
	CarWizardUser mCarWizardUser;
	Context context;
	public CGAppReportReponse(Context context, CarWizardUser user) {
		this.context = context;
		this.mCarWizardUser = user;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String responseString,
			BaseResponse jsonResponse) {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString, BaseResponse jsonResponse) {
		if (jsonResponse != null) {
			Log.d("cyy","------CGAppReportReponse:BaseResponse>>>state:"+jsonResponse.getState()+" message:"+jsonResponse.getMessage());
		}
		// Any exception here, including a null mCarWizardUser, is swallowed without a log. The
		// login callback runs later, outside this try, so its exceptions are not caught by it.
		try{
			if (jsonResponse != null) {
	
				// state -2: session expired, log in again with the stored credentials
				if (jsonResponse.getState() == RespState.SESSION_TIME_OUT){
					CGAppClient.newLogin(context, mCarWizardUser.getmUserName(),
							mCarWizardUser.getmPassword(),
							new HttpResponseHandler<ResponseJsonObj>() {
	
								@Override
								public void onStart() {
	
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										String responseString,
										ResponseJsonObj jsonResponse) {
	
								}
	
								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										String responseString,
										ResponseJsonObj jsonResponse) {
	
									// 登录成功
									if (jsonResponse != null
											&& jsonResponse.getState() == 0) {
	
										CarWizardDBHelper
												.getInstance()
												.delectCarWizardUser();// 删除原有数据
										// This local shadows the field, which is why the stored
										// name and password are read through
										// CGAppReportReponse.this.
										CarWizardUser mCarWizardUser;
										mCarWizardUser = new CarWizardUser();
										mCarWizardUser.setmUserKey(jsonResponse
												.getData().getUserKey());
										mCarWizardUser
												.setmUserName(CGAppReportReponse.this.mCarWizardUser
														.getmUserName());
										mCarWizardUser
												.setmPassword(CGAppReportReponse.this.mCarWizardUser
														.getmPassword());
										CarWizardDBHelper
												.getInstance()
												.insertCarWizardUser(
														mCarWizardUser);
									}
	
								}

							});
				}
			}
		}catch(Exception e){
			
		}
		
	}

}
