/*
 * Long-lived Android service that owns one ServerConnector, created and started in onCreate and
 * torn down in onDestroy. In-process clients that bind get a CCBinder whose getService returns
 * this instance, then call sendAlias or getServerDeviceId, which delegate to the connector.
 */
package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.LogLevel;

public class CoLocatorService extends Service {

	private static final String SERVICE_TAG = "SERVICE";

	private final IBinder ccBinder = new CCBinder();
	private ServerConnector serverConnector;

	public class CCBinder extends Binder {

		public CoLocatorService getService() {

			return CoLocatorService.this;

		}

	}

	public CoLocatorService() {

	}

	/*
	 * Service local methods:
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		ColoLogger.logIfDebugging(LogLevel.INFO, SERVICE_TAG, "Start Command Called");

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and builds a fresh connector.
		return Service.START_STICKY;

	}

	public void onCreate() {

		ColoLogger.logIfDebugging(LogLevel.INFO, SERVICE_TAG, "Creating CoLo Service");

		// Any earlier connector is torn down before being replaced, so at most one runs per
		// service instance.
		destroyConnector();

		serverConnector = new ServerConnector(this.getApplicationContext());
		serverConnector.start();

	}

	@Override
	public void onDestroy() {

		ColoLogger.logIfDebugging(LogLevel.INFO, SERVICE_TAG, "Destroying CoLo Service");

		destroyConnector();

	}

	@Override
	public IBinder onBind(Intent intent) {

		ColoLogger.logIfDebugging(LogLevel.INFO, SERVICE_TAG, "CoLo Service Bind method called");

		return ccBinder;

	}

	@Override
	public boolean onUnbind(Intent intent) {

		ColoLogger.logIfDebugging(LogLevel.INFO, SERVICE_TAG, "CoLo Service unbind method called");

		return super.onUnbind(intent);

	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {

		ColoLogger.logIfDebugging(LogLevel.INFO, SERVICE_TAG, "CoLo Service on task removed method called");

	    super.onTaskRemoved(rootIntent);

	}

	public void sendAlias(String key, String value) {

		// Needs onCreate to have run first; until then serverConnector is null.
		serverConnector.sendAlias(key, value);

	}

	public UUID getServerDeviceId() {

		return serverConnector.getDeviceId();

	}

	private void destroyConnector() {

		if (serverConnector != null) {

			serverConnector.destroyConnector();

		}

	}

}
