/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no positioning here: the fix is
 * read from system properties at the moment it is made:
 *   location.lat     latitude in degrees   (default 39.915)
 *   location.lon     longitude in degrees  (default 116.404)
 *   location.radius  accuracy in metres    (default 30)
 *   location.city    city name             (default 北京市), given only when the option's address
 *                    type is "all", as the SDK does
 * A started client reports one fix after start() and one after each requestLocation(), to every
 * registered listener, on the main looper. A stopped client reports nothing; the scan span is
 * kept but fixes are not repeated on a timer.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			postFix();
		}
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started) {
			postFix();
		}
	}

	private void postFix() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readFix();
				List<BDLocationListener> targets;
				synchronized (listeners) {
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readFix() {
		double lat = Double.parseDouble(System.getProperty("location.lat", "39.915"));
		double lon = Double.parseDouble(System.getProperty("location.lon", "116.404"));
		float radius = Float.parseFloat(System.getProperty("location.radius", "30"));
		String city = "all".equals(option.addrType) ? System.getProperty("location.city", "北京市") : null;
		return new BDLocation(lat, lon, radius, city);
	}
}
