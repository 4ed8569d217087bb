package net.pelvevik.androidcolocator.observer.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.observer.SettingsReceiver;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.FieldNumber;
import net.pelvevik.androidcolocator.utils.InternalCommunicationCode;
import net.pelvevik.androidcolocator.utils.LogLevel;

import net.pelvevik.androidcolocator.utils.TagStrings;
import net.pelvevik.androidcolocator.utils.TimeHelper;

/**
 * Get Location updates on a regular schedule, at a specified priority. Apply any specified filtering
 * at the Android level, to conserve power.
 */
public class GeoObserver implements Handler.Callback, SettingsReceiver {

	/**
	 * Created on the constructing thread, so location results and settings messages are all
	 * handled on that thread's looper.
	 */
	private final Handler handler = new Handler(this);

	private final Context applicationContext;
	private final ServerConnector serverConnector;

	private final FusedLocationProviderClient fusedLocationClient;

	private AndroidGeoSettings geoSettings;
	private GeoReceiver geoReceiver;

	public GeoObserver(Context applicationContext, ServerConnector serverConnector) {

		this.applicationContext = applicationContext;

		this.serverConnector = serverConnector;
		// Registers for settings before anything else, because no updates can start until a
		// settings message arrives.
		this.serverConnector.addListener(this);

		this.fusedLocationClient = new FusedLocationProviderClient(applicationContext);

		this.geoReceiver = new GeoReceiver();

		// Keep listening to the settings message from the ServerConnector, and start getting location
		// once settings are received.
		startLocationUpdates();
	}

	/**
	 * Location results are reposted to the handler so processing always runs on the observer's
	 * thread.
	 */
	private class GeoReceiver extends LocationCallback {
		@Override
		public void onLocationResult(final LocationResult locationResult) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (locationResult == null) {
						ColoLogger.logIfDebugging(
								LogLevel.INFO,
								TagStrings.GPS_TAG.toString(),
								"Location result was null"
						);
					} else {
						Location location = locationResult.getLastLocation();
						if (location == null) {
							ColoLogger.logIfDebugging(
									LogLevel.INFO,
									TagStrings.GPS_TAG.toString(),
									"Location was null"
							);
						} else {
							processLocationMessage(location);
						}
					}
				}
			});
		}
	}

	private void startLocationUpdates() {
		if (hasPermission()) {
			if (validGeoSettings()) {

				try {
					// Removes any earlier request first, so a new settings message replaces the
					// old one instead of adding a second stream.
					cancelCallback();

					ColoLogger.logIfDebugging(
							LogLevel.INFO,
							TagStrings.GPS_TAG.toString(),
							"Geo Observer Starting location updates"
					);

					fusedLocationClient.requestLocationUpdates(createLocationRequest(), geoReceiver, handler.getLooper()).
							addOnCompleteListener(new OnCompleteListener<Void>() {
								@Override
								public void onComplete(@NonNull Task<Void> task) {
									ColoLogger.logIfDebugging(
											LogLevel.INFO,
											TagStrings.GPS_TAG.toString(),
											"Request Complete"
									);
								}
							}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							ColoLogger.logIfDebugging(
									LogLevel.INFO,
									TagStrings.GPS_TAG.toString(),
									"Request Failure",
									e
							);
						}
					}).addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							ColoLogger.logIfDebugging(
									LogLevel.INFO,
									TagStrings.GPS_TAG.toString(),
									"Request Success"
							);
						}
					});
				} catch (SecurityException e) {
					ColoLogger.logIfDebugging(
							LogLevel.WARN,
							TagStrings.GPS_TAG.toString(),
							"Location permission not given"
					);
				}
			} else {
				ColoLogger.logIfDebugging(
						LogLevel.INFO,
						TagStrings.GPS_TAG.toString(),
						"Geo Observer Settings not valid"
				);
			}
		}
	}

	private boolean hasPermission() {
		// Both fine and coarse location must be granted; either missing stops updates entirely.
		return (ContextCompat.checkSelfPermission(applicationContext,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(applicationContext,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	private void cancelCallback() {
		// Removal is only attempted while permission is held; any exception from it is swallowed.
		if (geoReceiver != null && hasPermission()) {
			ColoLogger.logIfDebugging(
					LogLevel.INFO,
					TagStrings.GPS_TAG.toString(),
					"Cancelling Geo Callback"
			);
			try {
				fusedLocationClient.removeLocationUpdates(geoReceiver);
			} catch (Exception e) {
			}
		}
	}

	private boolean validGeoSettings() {
		// Priority is the only required setting; minDistance and minTime are optional.
		return (geoSettings != null && geoSettings.priority != null);
	}

	private void processLocationMessage(Location location) {

		// Locations are dropped while the connector has no handler.
		if (serverConnector.getHandler() == null) {
			// Don't do anything
			return;
		}

		if (location != null) {
			long age;
			// From API 17 the age uses the monotonic clock, unaffected by wall-clock changes;
			// older devices compare against system time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				age = getObservationAge(location);
			} else {
				age = System.currentTimeMillis() - location.getTime();
			}

			LocationMessage locationMessage = new LocationMessage.Builder()
					.latitude(location.getLatitude())
					.longitude(location.getLongitude())
					.altitude(location.getAltitude())
					.horizontalAccuracy((double) location.getAccuracy())
					.speed((double) location.getSpeed())
					.timestamp(TimeHelper.getTime(applicationContext) - age)
					.course((double) location.getBearing())
					.build();

			// Using the handler to send messages to the ServerConnector, so actual processing takes
			// place on this thread
			serverConnector.getHandler().dispatchMessage(
					Message.obtain(serverConnector.getHandler(),
							FieldNumber.LOCATION.getValue(), locationMessage)
			);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private long getObservationAge(Location location) {
		// Nanoseconds to milliseconds, e.g. 3,500,000 ns becomes 3 ms by integer division.
		return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos())
				/ 1000000L;
	}


	private LocationRequest createLocationRequest() {
		final LocationRequest locationRequest = new LocationRequest();

		if (geoSettings.minDistance != null) {
			// Truncated to a whole number of metres: 2.9 becomes 2.
			locationRequest.setSmallestDisplacement(geoSettings.minDistance.intValue());
		}

		if (geoSettings.minTime != null) {
			// Without minTime the interval is 0, requesting updates as fast as the provider
			// delivers them.
			locationRequest.setInterval(geoSettings.minTime);
		} else {
			locationRequest.setInterval(0);
		}

		// A priority with no matching case leaves the LocationRequest's own default priority.
		switch (geoSettings.priority) {
			case HIGH_ACCURACY:
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				break;
			case BALANCED_POWER_ACCURACY:
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				break;
			case LOW_POWER:
				locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
				break;
			case NO_POWER:
				locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
				break;
		}

		return locationRequest;
	}

	/**
	 * Handles the settings from the ServerConnector
	 */
	public boolean handleMessage(Message message) {
		if (message.what == InternalCommunicationCode.GEO_SETTINGS_MESSAGE.getValue()) {
			ColoLogger.logIfDebugging(
					LogLevel.INFO,
					TagStrings.GPS_TAG.toString(),
					"Settings received"
			);
			// The message object is expected to be AndroidGeoSettings; another type would throw
			// ClassCastException here.
			geoSettings = (AndroidGeoSettings) message.obj;
			startLocationUpdates();
		} else if (message.what == InternalCommunicationCode.STOP_GEO.getValue() ||
				message.what == InternalCommunicationCode.STOP_ALL.getValue()) {
			this.stop();
		}
		// Returns true for every message, even unrecognised ones.
		return true;
	}

	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public void destroy() {
		this.cancelCallback();
	}

	@Override
	public void stop() {
		// Only updates are cancelled; the observer stays registered and a later settings message
		// starts it again.
		this.cancelCallback();
	}
}
