/*
 * Adapts the library's JSON handler to HttpResponseHandler: start, success and failure are logged
 * and passed on to the optional uiHandler, and the subclass still does the parsing. Before
 * forwarding a failure, checkServer checks two conditions: the status is outside 2xx, and another
 * failure happened within the last 60 seconds. When both hold, it reads a fallback server address
 * from the local database and asks that server for its status. It opens an announcement page if
 * the reply calls for one.
 */
package com.tallefen.car.custom;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.WebContentActivity;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.FailServerDao;
import com.tallefen.car.model.FailServerAddress;
import com.tallefen.car.model.ServerAvaResponse;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.GsonTools;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

public abstract class JsonHttpResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {
    public static final String TAG = "JsonHttpResponseHandler";

    Context context;
    /**
     * Static, so the 60-second pairing is shared by every handler in the process. It is reset to 0
     * after a pair, so the next failure starts a new pair.
     */
    static volatile long lastNoResponseTime; //上一次服务器没有响应的时间
    HttpResponseHandler<T> uiHandler;

    public JsonHttpResponseHandler(Context context, HttpResponseHandler<T> uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (uiHandler != null) {
            uiHandler.onStart();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
        Logger.d("" + rawJsonResponse);

        if (uiHandler != null) {
            uiHandler.onSuccess(statusCode, headers, rawJsonResponse, response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
        Logger.d("" + rawJsonData);
        Log.d("cyy","onFailure>>statusCode:"+statusCode);
        // This runs before uiHandler.onFailure, so the status query starts before the caller's
        // failure handling.
        checkServer(statusCode); //检查服务器是否可用,并跳到通告页面

        if (uiHandler != null) {
            uiHandler.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
        }
    }

    /**
     * 请求失败且60s内连续两次无响应时->向备用服务器查询服务状态，需要时跳转到通告页面
     */
    public void checkServer(int poststatusCode) {
        // Because && short-circuits, only non-2xx codes reach isNoResponseIn2Times, so success
        // codes never change the shared timestamp. A status of 0 counts as a failure here.
        if((poststatusCode < 200 || poststatusCode >= 300) && isNoResponseIn2Times()){
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "CGApp-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                FailServerDao failServerDao = daoSession.getFailServerDao();

                // A null result means no fallback address is stored, and nothing further happens.
                FailServerAddress failServerAddress = failServerDao.getFailServerAddress();
                if (null != failServerAddress) {
                    String failURL = getFailServerURL(failServerAddress);
                    Log.d("cyy",failURL+"get_serverava");
                    // The query is asynchronous, so finally closes db before the reply arrives.
                    // The reply handler uses only the context, never the database.
                    CGAppClientBase.getForFail(context, failURL + "get_serverava", null, new BaseJsonHttpResponseHandler<ServerAvaResponse>() {
                        @Override
                        protected ServerAvaResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            Log.d("cyy","------getServerAvaliable: "+rawJsonData);
                            return GsonTools.getPerson(rawJsonData, ServerAvaResponse.class);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ServerAvaResponse response) {
                            // Only state 2 with non-null data and a non-empty URL opens the page.
                            // Any other reply, and any failure of this query, is ignored.
                            if (null != response && response.getState() == 2 && response.getData() != null) { //跳转到通告页面
                                String failURL = response.getData().getUrl();
                                if (!TextUtils.isEmpty(failURL)) {
                                    Intent intents = new Intent();
                                    intents.setClass(context, WebContentActivity.class);
                                    intents.putExtra("TAG_TITLE", "通告");
                                    intents.putExtra("TAG_URL", failURL);
                                    context.startActivity(intents);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ServerAvaResponse errorResponse) {
                        }
                    });
                }
            } catch (Exception e) {
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
    }

    /**
     * 两次接口没有响应间隔在60s内->返回true
     * @return 返回 true 前一次接口服务器无响应
     */
    public boolean isNoResponseIn2Times() {
        boolean noResponse = false;
        Date date = new Date();
        long curTime = date.getTime();
        // Example: a failure at 10 s stores 10000 and returns false. A second one at 40 s differs
        // by 30000, under 60000, so it returns true and resets to 0, and a third failure starts
        // over. A second failure after 70 s instead replaces the stored time.
        if ((curTime - lastNoResponseTime) < 60*1000) {
            lastNoResponseTime = 0;
            noResponse = true;
            Log.d("cyy","second-----");
        } else{
            Log.d("cyy","first-----");
            lastNoResponseTime = curTime;
        }

        return noResponse;
    }

    /**
     * 拼接IP和Port
     * @param failServerAddress
     * @return http://ip:port/SpiritServiceApp/ha/
     */
    public String getFailServerURL(FailServerAddress failServerAddress) {
        String failAddress = failServerAddress.getIpAddress() + ":" + failServerAddress.getPort();
        return "http://" + failAddress + "/SpiritServiceApp/ha/";
    }
}
