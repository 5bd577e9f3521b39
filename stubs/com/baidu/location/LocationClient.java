// Stand-in for Baidu location's LocationClient (a location service): takes Android's newest last
// known location, looks up its address with android.location.Geocoder when asked and available,
// and hands the result to the listeners on the main thread, once per scan span while started.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads only the newest stored fix and never asks Android for a new one, unlike the Baidu client,
 * which locates actively; with no stored fix each listener gets type 62 and zero coordinates.
 */
public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.getDefault());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts locating; the first fix is delivered from the main looper. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}


	private BDLocation locate() {
		Location last = lastKnownLocation();
		if (last == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, "", "");
		}
		// Every fix not from GPS is reported as network type 161, while the Baidu client also
		// tells apart other kinds such as cached or offline fixes.
		int type = LocationManager.GPS_PROVIDER.equals(last.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		String addr = "";
		String city = "";
		Address a = option.isNeedAddress() ? address(last) : null;
		if (a != null) {
			city = a.getLocality() != null ? a.getLocality() : "";
			if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
				addr = a.getAddressLine(0);
			} else {
				addr = join(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare());
			}
		}
		return new BDLocation(type, last.getLatitude(), last.getLongitude(), addr, city);
	}

	// Newest fix among the enabled providers, or null (also when location permission is missing).
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	@SuppressWarnings("deprecation")
	private Address address(Location l) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null) {
				sb.append(p);
			}
		}
		return sb.toString();
	}
}
