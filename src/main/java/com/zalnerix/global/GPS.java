/*
 * Keeps one app-wide location fix and one pending callback in static fields. A caller sets a
 * callback, builds a PermissionHelper with getPermissionHelper and calls request. On grant, if a
 * matching provider is enabled, startLocation reads the last known fix and registers a listener
 * whose every event retries that read. The first non-null fix is stored, the listener is removed,
 * and the callback fires once with TYPE_CALLBACK_LOCATION and is then cleared; a decline clears it
 * too.
 */
package com.zalnerix.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalnerix.component.MainApplication;
import com.zalnerix.util.EventAction;
import com.zalnerix.util.EventCallback;
import com.zalnerix.util.permission.OnPermissionCallback;
import com.zalnerix.util.permission.PermissionHelper;

public class GPS {
	/**
	 * Codes placed in EventAction.type; only TYPE_CALLBACK_LOCATION carries a Location in obj, the
	 * others pass null.
	 */
	public static final int TYPE_CALLBACK_LOCATION = 1;
	public static final int TYPE_CALLBACK_PERMISSION_GRANTED = 2;
	public static final int TYPE_CALLBACK_PERMISSION_DECLINED = 3;
	public static final int TYPE_CALLBACK_PERMISSION_REAL_DECLINED = 4;

	private static LocationListener listener;
	private static Location location;

	/**
	 * Single pending receiver: a new set replaces the old one. It is cleared after a fix or a
	 * decline but kept after a grant, so the fix that follows can still reach it.
	 */
	private static EventCallback<Location> locationCallback;

	public static void setLocationCallback(EventCallback<Location> locationCallback) {
		GPS.locationCallback = locationCallback;
	}

	/**
	 * The field is copied to a local so it can be nulled before onEvent runs; a callback set again
	 * inside onEvent therefore survives. With no callback set, the event is dropped.
	 */
	private static void callback(int type, Location obj, boolean clear) {
		EventCallback<Location> callback = locationCallback;
		if (callback != null) {
			if (clear) {
				locationCallback = null;
			}
			EventAction<Location> eventAction = new EventAction<>();
			eventAction.type = type;
			eventAction.obj = obj;
			callback.onEvent(eventAction);
		}
	}

	public static PermissionHelper getPermissionHelper(Activity activity) {
		return PermissionHelper.getInstance(activity, new OnPermissionCallback() {
			@Override
			public void onPermissionGranted(String permission, int requestCode, Object... args) {
				// Uses the accuracy chosen in the last request call, false if request never ran;
				// the grant callback is sent even when no provider is enabled.
				if (isOpen(isLocationFine) > 0) {
					startLocation();
				}
				AppSetting.clearGPSPermissionCheckTime();
				callback(TYPE_CALLBACK_PERMISSION_GRANTED, null, false);
			}

			@Override
			public void onPermissionDeclined(String permission, int requestCode, Object... args) {
				AppSetting.setGPSPermissionCheckTime();
				// A real decline maps to REAL_DECLINED and any other code to DECLINED; both end the
				// pending callback.
				callback(requestCode == PermissionHelper.REAL_DECLINED ? TYPE_CALLBACK_PERMISSION_REAL_DECLINED : TYPE_CALLBACK_PERMISSION_DECLINED, null, true);
			}

			@Override
			public void onPermissionNeedExplanation(String permission, Object... args) {
				callback(TYPE_CALLBACK_PERMISSION_DECLINED, null, true);
			}
		});
	}

	public static boolean hasPermission() {
		// True if either coarse or fine access is granted; coarse is checked first.
		return hasPermission(false) || hasPermission(true);
	}

	public static boolean hasPermission(boolean fine) {
		String p = fine ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
		return PermissionHelper.isPermissionGranted(MainApplication.getInstance(), p);
	}

	/**
	 * Written by request and read by the grant handler to pick the criteria passed to isOpen.
	 */
	private static boolean isLocationFine;

	public static void request(PermissionHelper permissionHelper, boolean fine) {
		isLocationFine = fine;
		permissionHelper.request(fine ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static void stopLocation() {
		clearListener();
	}

	private static void clearListener() {
		if (listener != null) {
			getLocationManager().removeUpdates(listener);
			listener = null;
		}
	}

	@SuppressLint("MissingPermission")
	public static void startLocation() {
		// Any old listener is removed before the immediate read. Even when that read finds a fix
		// and sends the callback, a new listener is still registered below; its first event finds
		// the fix again and removes itself.
		clearListener();
		getCurLocation();
		clearListener();

		LocationManager lm = getLocationManager();
		listener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				getCurLocation();
			}

			@Override
			public void onProviderEnabled(String provider) {
				getCurLocation();
			}

			@Override
			public void onProviderDisabled(String provider) {
				getCurLocation();
			}

			@Override
			public void onLocationChanged(Location location) {
				getCurLocation();
			}
		};

		try {
			// Updates at most every 2000 ms and 100 m of movement. Each provider is asked
			// separately, so a missing or refused provider fails only its own request, which is
			// ignored.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 1000, 100, listener);
		} catch (Exception e) {
		}

		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 1000, 100, listener);
		} catch (Exception e) {
		}
	}

	private static LocationManager getLocationManager() {
		return (LocationManager) MainApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	public static Location getLastKnownLocation() {
		return location;
	}

	/**
	 * Tries the gps, then network, then passive last known fixes and keeps the first non-null one;
	 * a provider that throws is logged and skipped. With no fix nothing changes and the listener
	 * stays registered.
	 */
	@SuppressLint("MissingPermission")
	private static Location getCurLocation() {
		/**
		 * 需要动态监听权限的部分
		 */
		LocationManager lm = getLocationManager();

		Location l = null;
		try {
			l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (l == null) {
			try {
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (l == null) {
			try {
				l = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (l != null) {
			location = l;
			clearListener();
			callback(TYPE_CALLBACK_LOCATION, l, true);
		}
		return l;
	}

	/**
	 * @return 0:无可用定位, 1:有可用定位, 2:有GPS
	 */
	public static int isOpen(boolean fine) {
		// The best enabled provider for this accuracy is looked up; null means none is enabled and
		// gives 0.
		Criteria criteria = new Criteria();
		if (fine) {
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
		} else {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		}
		LocationManager lm = getLocationManager();
		String provider = lm.getBestProvider(criteria, true);
		// Returns 2 only when fine accuracy is asked for and the best enabled provider is gps in
		// any case. For example, fine false with gps as best still gives 1.
		return provider == null ? 0 : fine && "GPS".equalsIgnoreCase(provider) ? 2 : 1;
	}
}
