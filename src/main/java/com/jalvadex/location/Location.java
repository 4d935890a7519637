package com.jalvadex.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A generic android Location class to get the device coordinates from Android
 * Location API
 */
public abstract class Location {
	/**
	 * Location Listener
	 */
	private LocationListener listener;
	/**
	 * Location Manager
	 */
	private LocationManager mgr;
	/**
	 * Context
	 */
	private Context ctx;
	/**
	 * Location from Network Provider cached
	 */
	private boolean networkCachedLoc = true;
	/**
	 * Location from Gps Provider cached
	 */
	private boolean gpsCachedLoc = true;
	/**
	 * Fetch location from Network Provider
	 */
	private boolean fetchNetworkCoordinates = true;
	/**
	 * Fetch location from GPS Provider
	 */
	private boolean fetchGpsCoordinates = false;
	/**
	 * Time to Time Out
	 */
	private int locTimeOut = 10 * 1000;
	/**
	 * Time out task
	 */
	private TimerTask timeOutTask;
	/**
	 * Timer for {@link #timeOutTask}
	 */
	private Timer timer;
	/**
	 * GPS warning message. if null, no message is displayed
	 */
	private String enableGpsMsg = null;
	/**
	 * Network location warning message. if null, no message is displayed
	 */
	private String enableNetworkMsg = null;

	/**
	 * Constructor for {@link Location}
	 * 
	 * @param context
	 */
	public Location(Context context) {
		// A TimerTask can be scheduled only once and never after cancel(), so this single task
		// allows one live fetch per Location; scheduling it again throws IllegalStateException.
		ctx = context;
		timeOutTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread, so onTimeOut() must not touch
				// views directly.
				cancel();
				onTimeOut();
			}
		};
		timer = new Timer();
	}

	/**
	 * If set, a alert will be shown to user asking him/her to enable GPS Prompt
	 * 
	 * @param msg
	 *            alert messsage
	 */
	public void setEnableGpsMessage(String msg) {
		enableGpsMsg = msg;
	}

	/**
	 * If set, a alert will be shown to user asking him/her to enable Network
	 * Location Prompt
	 * 
	 * @param msg
	 *            alert messsage
	 */
	public void setEnableNetworkMessage(String msg) {
		enableNetworkMsg = msg;
	}

	/**
	 * Initialize some bool methods
	 * 
	 * @param getCachedNetwork
	 *            Get Cached Location from network Provider
	 * @param getCachedGps
	 *            Get Cached Location from GPS Provider
	 * @param fetchFromNetwork
	 *            Fetch Location from Network Provider if cached location not
	 *            available
	 * @param fetchFromGps
	 *            Fetch GPS coordinates if cached location not available and
	 *            fetching from network is disabled
	 */
	public void init(boolean getCachedNetwork, boolean getCachedGps,
			boolean fetchFromNetwork, boolean fetchFromGps) {
		networkCachedLoc = getCachedNetwork;
		gpsCachedLoc = getCachedGps;
		fetchNetworkCoordinates = fetchFromNetwork;
		fetchGpsCoordinates = fetchFromGps;
	}

	/**
	 * display alert if needed
	 */
	private void displayNetworkAlert() {
		if (enableNetworkMsg != null) {
			AlertDialog.Builder bu = new AlertDialog.Builder(ctx);
			bu.setMessage(enableNetworkMsg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ctx.startActivity(new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).show();
		}
		// Called whether or not an alert is shown; the alert appears only when a message was set.
		onProviderOff(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * display alert if needed
	 */
	private void displayGpsAlert() {
		if (enableGpsMsg != null) {
			AlertDialog.Builder bu = new AlertDialog.Builder(ctx);
			bu.setMessage(enableGpsMsg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ctx.startActivity(new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).show();
		}
		onProviderOff(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Un Register everything from Locatio Manager
	 */
	public void unRegister() {
		// mgr is null until fetch() runs, and listener stays null unless a live request was made.
		if (mgr != null && listener != null) {
			mgr.removeUpdates(listener);
		}
		// A pending timeout no longer fires, and the timer's thread ends.
		timeOutTask.cancel();
		timer.cancel();
	}

	/**
	 * Fetches the location from android Location API
	 */
	public void fetch() {
		if (mgr == null) {
			mgr = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
		}
		// Order is cached network, then cached GPS, then a live request; the first non-null fix is
		// delivered synchronously and ends the call.
		if (networkCachedLoc) {
			android.location.Location location = mgr
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				onLocationFetched(location);
				return;
			}
		}
		if (gpsCachedLoc) {
			android.location.Location location = mgr
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				onLocationFetched(location);
				return;
			}
		}
		// A live network request takes precedence; GPS is tried only when network fetching is off.
		// A disabled provider takes the alert path and schedules no timeout.
		if (fetchNetworkCoordinates) {
			if (!mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				displayNetworkAlert();
			} else {
				listener = new LocationListener() {
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
					}

					public void onLocationChanged(
							android.location.Location location) {
						// Removing updates first keeps delivery to one fix even with 0 ms and 0 m
						// limits; cancelling the task stops onTimeOut() after a fix.
						mgr.removeUpdates(this);
						timeOutTask.cancel();
						onLocationFetched(location);
					}
				};
				mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, listener);
				// The timeout counts from the request: locTimeOut is 10 * 1000 = 10000 ms.
				timer.schedule(timeOutTask, locTimeOut);
			}
		} else if (fetchGpsCoordinates) {
			if (!mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				displayGpsAlert();
			} else {
				listener = new LocationListener() {
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
					}

					public void onLocationChanged(
							android.location.Location location) {
						// Same one-shot rule as the network listener.
						mgr.removeUpdates(this);
						timeOutTask.cancel();
						onLocationFetched(location);
					}
				};
				mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						listener);
				timer.schedule(timeOutTask, locTimeOut);
			}
		}
	}

	/**
	 * On Location Fetched call back
	 * 
	 * @param location
	 */
	public abstract void onLocationFetched(android.location.Location location);

	/**
	 * Called when a provider is switched off by user.
	 * 
	 * @param provider
	 */
	public abstract void onProviderOff(String provider);

	/**
	 * Called on time out of location fetch
	 */
	public abstract void onTimeOut();

	/**
	 * Gets the distance between two coordinates in K,M,N Meters
	 * 
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @param unit
	 * @return
	 */
	public static double distance(final double lat1, final double lon1,
			final double lat2, final double lon2, final char unit) {
		// Spherical law of cosines: dist becomes the central angle, then degrees of arc.
		final double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can put equal points a hair above 1, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		// One degree of arc is 60 nautical miles, and 1.1515 turns that into statute miles: 1
		// degree = 69.09 mi, K 111.19 km, N 60.0, M 111189 m. Any other unit char returns miles.
		dist = dist * 60 * 1.1515;
		if (unit == 'K') {
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
		} else if (unit == 'M') {
			dist = dist * 1.609344 * 1000;
		}
		return dist;
	}

	/**
	 * Converts decimal degrees to radians
	 * 
	 * @param degrees
	 * @return
	 */
	public static double deg2rad(final double degrees) {
		return degrees * Math.PI / 180.0;
	}

	/**
	 * Converts radians to decimal degrees
	 * 
	 * @param radians
	 * @return
	 */
	public static double rad2deg(final double radians) {
		return radians * 180.0 / Math.PI;
	}

	/**
	 * Gets the midpoint between two coordinates
	 * 
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return
	 */
	public static double[] getMidPoint(final double lat1, final double lon1,
			final double lat2, final double lon2) {

		// Example: (0, 0) and (0, 90) give Bx = 0, By = 1, so lat3 = 0 and lon3 = 45.
		final double dLon = Math.toRadians(lon2 - lon1);

		// convert to radians
		final double lat1N = Math.toRadians(lat1);
		final double lat2N = Math.toRadians(lat2);
		final double lon1N = Math.toRadians(lon1);

		final double Bx = Math.cos(lat2N) * Math.cos(dLon);
		final double By = Math.cos(lat2N) * Math.sin(dLon);
		final double lat3 = Math.atan2(
				Math.sin(lat1N) + Math.sin(lat2N),
				Math.sqrt((Math.cos(lat1N) + Bx) * (Math.cos(lat1N) + Bx) + By
						* By));
		// lon3 is lon1 plus an offset in (-180, 180] degrees and is not wrapped back into range.
		final double lon3 = lon1N + Math.atan2(By, Math.cos(lat1N) + Bx);

		return new double[] { Math.toDegrees(lat3), Math.toDegrees(lon3) };
	}

	/**
	 * Gets the midpoint between three coordinates
	 * 
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @param lat3
	 * @param lon3
	 * @return
	 */
	public static double[] getMidPoint(final double lat1, final double lon1,
			final double lat2, final double lon2, final double lat3,
			final double lon3) {
		// Midpoint of the first two, then with the third, so the third point weighs half: (0,0),
		// (0,90), (0,0) gives longitude 22.5, not 30.
		final double[] mid = getMidPoint(lat1, lon1, lat2, lon2);
		final double[] mid2 = getMidPoint(mid[0], mid[1], lat3, lon3);
		return new double[] { mid2[0], mid2[1] };
	}

}
