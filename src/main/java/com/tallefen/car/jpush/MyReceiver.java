/*
 * Handles the JPush broadcasts for the app, choosing a branch by the intent's action; an intent
 * without extras is ignored entirely. A new registration ID is stored through PushUtils and, when
 * a stored user has a user key, bound to that user on the server. A received notification with
 * non-empty JSON extras triggers a server fetch of push messages into the local database, which
 * sets the unread flag and posts MyEvent(10); type "2" also refreshes the UE list. Opening a
 * notification reports the open and then goes to the message center if a user is stored, or to
 * SplashActivity if not. Custom messages and rich-push callbacks are only logged.
 */
package com.tallefen.car.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.MsgCenterActivity;
import com.tallefen.car.activity.SplashActivity;
import com.tallefen.car.content.CGAppClient;
import com.tallefen.car.content.CGAppClientPush;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.dao.DaoSession;
import com.tallefen.car.dao.MessageDao;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.MsgResponse;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.model.UEListBean;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Final alias that the anonymous response handlers below capture to save their results.
        final Context mContext = context;
        Bundle bundle = intent.getExtras();
        // Every branch reads from the bundle, so it is checked once here rather than in each
        // branch.
        if (null != bundle) {
            // printBundle walks every extra, so this log line shows the full payload for any
            // action.
            Logger.d("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d("[MyReceiver] 接收Registration Id : " + regId);
                //send the Registration Id to your server...
                if (!TextUtils.isEmpty(regId)) {
                	// The bind flag and device ID are stored locally even when no user is stored;
                	// the server binding below is the only step that needs a user.
                	PushUtils.setBind(context, true);
                	PushUtils.setDeviceID(context, regId);
                	CarWizardUser carWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                	// Binding needs both the user key and the registration ID, so a stored user
                	// without a key gets no server call.
                	if (null != carWizardUser && !TextUtils.isEmpty(carWizardUser.getmUserKey())) {
                		CGAppClientPush mCGAppClientPush = new CGAppClientPush();
                		mCGAppClientPush.bindDevice(carWizardUser.getmUserKey(), regId);
                	}
                }
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 接收到推送下来的通知");

                // The notification ID is only logged; nothing later in this branch uses it.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.d("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                
                //保存到数据库中
                CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                // Without a stored user the notification is not saved and no refresh is requested.
                if (null != user) {
                	String message = bundle.getString(JPushInterface.EXTRA_ALERT);
                    String customContentString = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    if (null != customContentString && !TextUtils.isEmpty(customContentString)) {
                    	// The database is opened before the try so the finally block below can
                    	// close it on every path, including a JSON failure.
                    	DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "messages-db", null);
                    	SQLiteDatabase db = helper.getWritableDatabase();
                    	try {
                    		// Extras that are not a JSON object throw here, jump to the catch
                    		// below, and neither server request is sent.
                    		JSONObject customJson = new JSONObject(customContentString);  
                    		String sn = null;
                    		if (!customJson.isNull("sn")) {
                    			sn = customJson.getString("sn");
                    		}
                    		// type starts as "" rather than null, so PushMessage.isNotice and the
                    		// "2" comparison always get a non-null string.
                    		String type = "";
                    		if (!customJson.isNull("type")) {
                    			type = customJson.getString("type");
                    		}
                    		if (null == type) {
                    			type = "";
                    		}
                    		String url = null;
                    		if (!customJson.isNull("url")) {
                    			url = customJson.getString("url");
                    		}
                    		Date utime = null;
                    		if (null == utime) {
                    			utime = new Date();
                    		}
                    		String submitter = null;
                    		if (!customJson.isNull("submitter")) {
                    			submitter = customJson.getString("submitter");
                    		}
                    		String permission = null;
                    		if (!customJson.isNull("permission")) {
                    			permission = customJson.getString("permission");
                    		}
                    		Date etime = null;
                    		if (!customJson.isNull("etime")) {
                    			// An etime that does not match this pattern is treated as missing.
                    			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                    			try {
                    				etime = sd.parse(customJson.getString("etime"));
                    			} catch (java.text.ParseException pe) {
                    				etime = null;
                    			}
                    		}
                    		if (null == etime) {
                    			etime = new Date();
                    		}
                    		Long flowNum = null;
                    		if (!customJson.isNull("flowNum")) {
                    			// A flowNum that is not a number is left as null.
                    			try {
                    				flowNum = Long.valueOf(customJson.getString("flowNum"));
                    			} catch (NumberFormatException ne) {
                    				flowNum = null;
                    			}
                    		}
                    		String content = null;
                    		// content is read only for types that PushMessage.isNotice accepts;
                    		// for other types it stays null even if the JSON has it.
                    		if (PushMessage.isNotice(type)) {
                    			if (!customJson.isNull("content")) {
                    				content = customJson.getString("content");
                    			}
                    		}
                    		//消息来的时候，请求接口刷新本地数据库
        			    	CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        			    	// The fetch reports through the handler, which stores results with
        			    	// response.saveInDB(mContext) rather than through the db opened above.
        			    	CGAppClient.getPushMessage(context, mCarWizardUser.getmUserKey(), new HttpResponseHandler<MsgResponse>(){
        			    		
        			    		@Override
        			    		public void onStart() {
        			    			
        			    		}
        			    		
        			    		// A failed fetch is ignored, so the unread flag and listeners are
        			    		// left as they were.
        			    		@Override
        			    		public void onFailure(int statusCode, Header[] headers,
        			    				Throwable throwable, String responseString,
        			    				MsgResponse response) {
        			    			
        			    		}

        					    @Override
        					    public void onSuccess(int statusCode, Header[] headers, String responseString, MsgResponse response) {
        		    				if (null != response) {
        		    					//返回结果存入数据库，广播通知页面显示未读消息
        		    					response.saveInDB(mContext);
        		    					
        		    					// The flag is set and event 10 posted only after a
        		    					// non-null response has been saved, so a listener that
        		    					// reloads then sees the new rows.
        		    					PreferenceUtils.setPrefBoolean(context, "HAVE_UNREAD_MSG", true);
        		    	    			EventBus.getDefault().post(new MyEvent(10));
        		    				}

        					    }
        			    	});
        			    	
    				    	// For type "2" a second, separate request refreshes the UE list; the
    				    	// code sets no order between the two callbacks.
    				    	if (null != type && "2".equals(type)) {
	        			    	CGAppClient.getUEList(context, mCarWizardUser.getmUserKey(), new HttpResponseHandler<UEListBean>(){
		        			    		
	        			    		@Override
	        			    		public void onStart() {
	        			    			
	        			    		}
	        			    		
	        			    		@Override
	        			    		public void onFailure(int statusCode, Header[] headers,
	        			    				Throwable throwable, String responseString,
	        			    				UEListBean response) {
	        			    			
	        			    		}
	        					    
	        					    @Override
	        					    public void onSuccess(int statusCode, Header[] headers, String responseString, UEListBean response) {
										if (null != response) {
		        					    	//返回的是车的列表，存入到数据库
		        					    	response.saveInDB(mContext);
		        					    }
	        					    }
	        			    	});
    				    	}
                    	} catch (Exception e) {
                    		// Any exception, including a JSON error from bad extras, is only
                    		// printed and the broadcast ends normally.
                    		e.printStackTrace();
                    	} finally {
                    		// Runs after success or failure, so the helper's database is closed on
                    		// both paths.
                    		if (null != db) {
                    			db.close();
                    		}
                    	}
                    }
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 用户点击打开了通知");
                
                // The open is reported once, before the navigation.
                JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
                // Whether a user row is stored decides the destination: message center if it is,
                // SplashActivity if not.
                CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
                if (null != mCarWizardUser) {
                	//用户已经登录，则打开消息中心
                	loadLatelyMsg(context);
                } else {
                	//用户未登录，则先登录
                	Intent i = new Intent(context, SplashActivity.class);  
                	// A receiver's context is not an activity, so the new activity must start in a
                	// new task.
                	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
                	context.startActivity(i);  
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else {
                Logger.d("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }
    
    /**
     * Reads the newest stored message off the main thread, then opens MsgCenterActivity with
     * LASTEST_PAGE set to that message's type group; if there is no message, or the read fails,
     * the page is 0.
     */
    private void loadLatelyMsg(final Context context) {
    	new AsyncTask<Void, Void, PushMessage>() {
    		// These hold the DAO objects only while doInBackground runs; onPostExecute does not
    		// use them.
    		private SQLiteDatabase db;
    		private DaoMaster daoMaster;
    		private DaoSession daoSession;
    		private MessageDao messageDao;
    		
    		@Override
    		protected PushMessage doInBackground(Void... params) {
    			PushMessage pushMessage = null;
    			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "messages-db", null);
    			db = helper.getWritableDatabase();
    			try {
    				daoMaster = new DaoMaster(db);
    				daoSession = daoMaster.newSession();
    				messageDao = daoSession.getMessageDao();
    				// If this throws, the catch leaves pushMessage null, so the message center
    				// still opens, on page 0.
    				pushMessage = messageDao.loadLatelyMsg();
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				if (null != db) {
    					db.close();
    				}
    			}
    			return pushMessage;
    		}
    		
    		@Override
    		protected void onPostExecute(PushMessage pushMessage) {
    			super.onPostExecute(pushMessage);
    			// Example: with no stored message, pushMessage is null and the intent carries
    			// LASTEST_PAGE 0.
    			int lastestPage = 0;
    			if (null != pushMessage) {
    				lastestPage = PushMessage.getMsgTypeGroup(pushMessage.getType());
    			}
    			Intent i = new Intent(context, MsgCenterActivity.class);
    			i.putExtra("LASTEST_PAGE", lastestPage);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
            	context.startActivity(i);
    		}
    	}.execute();
    }
    
    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per extra in the bundle's key order; an empty
        // bundle gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID is read with getInt, since getString does not return the text of
            // an int extra.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 自定义消息不做处理
    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
