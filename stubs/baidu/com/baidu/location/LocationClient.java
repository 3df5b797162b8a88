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
 * posted to the main thread, built from LocationManager's last known GPS fix, else its last known
 * network fix. Coordinates are passed on as the platform gives them.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean pending = false;

	private final Runnable deliver = new Runnable() {
		public void run() {
			pending = false;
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
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		schedule();
	}

	public void requestLocation() {
		schedule();
	}

	public void stop() {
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
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix != null) {
			result.longitude = fix.getLongitude();
			result.latitude = fix.getLatitude();
			result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(new Date(fix.getTime()));
		}
		return result;
	}
}
