// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: here it is the GPS
// device. start() and requestLocation() report one fix to every registered BDLocationListener,
// on the main thread (at once when called there). The position is read from the System properties
// app.latitude / app.longitude (default 22.3193, 114.1694); when the option asks for the address,
// app.province / app.city / app.district / app.address give it (defaults 香港特别行政区, 香港,
// 油尖旺区, and the three joined with "弥敦道").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	/** Asks for a fix now; 0 means the request was taken. */
	public int requestLocation() {
		report();
		return 0;
	}

	private void report() {
		final BDLocation location = readFix();
		Runnable deliver = new Runnable() {
			public void run() {
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : copy) {
					listener.onReceiveLocation(location);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			new Handler(Looper.getMainLooper()).post(deliver);
		}
	}

	private BDLocation readFix() {
		double latitude = number("app.latitude", 22.3193);
		double longitude = number("app.longitude", 114.1694);
		String province = null, city = null, district = null, address = null;
		if (option.isNeedAddress()) {
			province = System.getProperty("app.province", "香港特别行政区");
			city = System.getProperty("app.city", "香港");
			district = System.getProperty("app.district", "油尖旺区");
			address = System.getProperty("app.address", province + city + district + "弥敦道");
		}
		return new BDLocation(latitude, longitude, 10f, 0f, province, city, district, address);
	}

	private static double number(String key, double def) {
		try {
			return Double.parseDouble(System.getProperty(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
