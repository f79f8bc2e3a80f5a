/*
 * Sets up the app-wide services at start-up and hands them out through the static instance: the
 * database helper, the image loader, the community SDK and a handler for sending Bluetooth data.
 * It also replaces the default uncaught-exception handler, so any crash opens an error screen and
 * ends the process.
 */
package com.tallefen.car;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tallefen.car.activity.CustomErrorActivity;
import com.tallefen.car.content.BTDataSendHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;

public class CarWizardApplication extends Application {
	/**
	 * Null until onCreate runs.
	 */
	private static CarWizardApplication instance;
	private BTDataSendHandler mBTDataSendHandler;
	private CommunitySDK mCommSDK;

	public static CarWizardApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CarWizardDBHelper.Init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mCommSDK = CommunityFactory.getCommSDK(this);
		// BTDataSendHandler sleeps between sends, so it gets a looper of its own
		HandlerThread sendThread = new HandlerThread("BTDataSend");
		// As a daemon, the thread does not keep the process alive. The looper is read only after
		// start(), because a HandlerThread creates its looper when it runs.
		sendThread.setDaemon(true);
		sendThread.start();
		mBTDataSendHandler = new BTDataSendHandler(sendThread.getLooper());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Intent intent = new Intent(CarWizardApplication.this, CustomErrorActivity.class);
				// NEW_TASK is required when starting an activity from the application context;
				// CLEAR_TASK drops the activities already open.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				// Ends the process so that nothing runs on in the state left by the crash.
				Process.killProcess(Process.myPid());
			}
		});
	}

	public BTDataSendHandler getBTDataSendHandler() {
		return mBTDataSendHandler;
	}

	public CommunitySDK getmCommSDK() {
		return mCommSDK;
	}

	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return info != null && info.isConnected();
	}
}
