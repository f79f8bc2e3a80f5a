/*
 * Stand-in for the Baidu search SDK's GeoCoder. There is no address service here: a reverse
 * lookup answers, later on the main looper, with NO_ERROR and the coordinates it was asked about
 * as the address text ("latitude,longitude", six decimals, e.g. "31.230416,121.473701").
 * After destroy() no answer is delivered.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.location;
		final String address = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(
							new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address));
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
