/* Stand-in for the Baidu location SDK (com.baidu.location), reduced to what this app calls. */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * start() or requestLocation() delivers one BDLocation (never null) to the registered listeners,
 * posted to the main thread, built from LocationManager's last known fix (GPS when setOpenGps(true),
 * then network, then any other provider). Coordinates are passed on as the platform gives them;
 * no conversion to the coordinate type of the option is made.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	private boolean pending = false;

	private final Runnable deliver = new Runnable() {
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		schedule();
	}

	/** 0 when a request was queued, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		schedule();
		return 0;
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	private void schedule() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}

	private BDLocation lastKnownLocation() {
		BDLocation result = new BDLocation();
		Location fix = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			if (option.openGps) {
				fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			}
			if (fix == null) {
				List<String> providers = null;
				try {
					providers = manager.getProviders(false);
				} catch (RuntimeException e) {
					providers = null;
				}
				if (providers != null) {
					for (String provider : providers) {
						if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
							continue;
						}
						fix = lastKnown(manager, provider);
						if (fix != null) {
							break;
						}
					}
				}
			}
		}
		if (fix != null) {
			result.longitude = fix.getLongitude();
			result.latitude = fix.getLatitude();
			result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(new Date(fix.getTime()));
		}
		return result;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
