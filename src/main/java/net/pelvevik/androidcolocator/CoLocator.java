package net.pelvevik.androidcolocator;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.PackageStrings;
import net.pelvevik.androidcolocator.utils.TagStrings;

/**
 * Entry point of the library, holding a single static instance that init creates and instance()
 * returns; instance() gives null until init has run.
 */
public class CoLocator {

    private static CoLocator instance = null;
    private static boolean debugging = false;

    private final Application application;
    private final CoLoConnection coLoConnection;
    private final AlarmReceiver alarmReceiver;
    private CoLocatorService coLoService;
    private boolean connected;

    private final Map<String, String> aliases = new HashMap<>();

    private CoLocator(Application application) {
        this.application = application;
        this.coLoConnection = new CoLoConnection();
        this.alarmReceiver = new AlarmReceiver();
    }

    /** Initiates the CoLocator Service.
     * Checks permissions
     */
    public static void init(Application application, String endpoint, String apiKey) {
        // Each init call replaces the instance, so a connection bound by an earlier instance is no
        // longer reachable through instance().
        instance = new CoLocator(application);
        // This runs before anything is persisted or started, so a missing permission throws
        // SecurityException and leaves no service running.
        checkPermissions(application);

        instance.persist(TagStrings.URI.toString(), "wss://" + endpoint + "/" + apiKey);

        Intent intent = new Intent(application, CoLocatorService.class);
        // On newer Android versions startService throws IllegalStateException while the app is in
        // the background; the error is only logged, and bindService is then skipped too.
        try {
            application.startService(intent);
            application.bindService(intent, instance.coLoConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.COLO_TAG.toString(), "Not allowed to start service, app is in background");
        }
    }

    /** Wrapper to simplify to standard colocator.net Endpoint
     */
    public static void init(Application application, String apiKey) {
        // The apiKey appears twice, as the host prefix and again as the last path segment of the
        // URI.
        init(application, apiKey + ".colocator.net:443/socket", apiKey);
    }

    public static CoLocator instance() {
        return instance;
    }

    /** Destroys the service, use it if you don't want to use CoLocator anymore.
     */
    public void destroy(){

        try {
            // Unbinding an instance that never bound throws IllegalArgumentException, which is
            // logged so that the service is still stopped.
            application.unbindService(coLoConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TagStrings.COLO_TAG.toString(), "Unbind failed", e);
        }
        Intent intent = new Intent(application, CoLocatorService.class);
        application.stopService(intent);
        try {
            // The receiver is registered only by setExpiryTime, so unregistering here can fail,
            // and that failure is ignored.
            application.unregisterReceiver(alarmReceiver);
        } catch (IllegalArgumentException e) {
            //do nothing - already unregistered
        }

    }

    /** Sets an alias and sends it to the service once connected.
    */
    public void setAlias(String key, String alias) {
        // Aliases are kept even after they are sent, so that every later reconnection replays them
        // in onServiceConnected.
        aliases.put(key, alias);
        if (connected) {
            coLoService.sendAlias(key, alias);
        }
    }

    public String getDeviceId() {
        UUID deviceId = null;
        if (coLoService != null) {
            deviceId = coLoService.getServerDeviceId();
        }
        // Returns an empty string, not null, while the service is unbound or has no id yet.
        return deviceId == null ? "" : deviceId.toString();
    }

    /** Sets an expiry date after which CoLocator is destroyed.
    */
    public void setExpiryTime(Date expiryDate) {
        // A past expiry date is clamped to 0, so the alarm fires at once instead of being
        // scheduled in the past.
        long msInFuture = Math.max(0, expiryDate.getTime() - System.currentTimeMillis());

        AlarmManager alarmMgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

        IntentFilter filter = new IntentFilter(PackageStrings.EXPIRE.toString());
        Intent intent = new Intent(PackageStrings.EXPIRE.toString());

        // Registering again on a later call throws no error; FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent, so a new expiry replaces the earlier alarm.
        application.registerReceiver(alarmReceiver, filter);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Elapsed realtime keeps counting during deep sleep and ignores changes to the wall clock;
        // the delay is computed from wall time only once, here.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + msInFuture, alarmIntent);
    }

    /** Boolean to track whether DebugMode is on or off
     * Outputs logs to Console if On
     *
     *
     * @return TRUE if Debugging is On.
     */
    public static boolean isDebugging() {
        return debugging;
    }

    /** Turns Debugging Mode on or off
     */
    public static void setDebugging(boolean value) {
        debugging = value;
    }

    /** Checks that the required permissions are granted
     **/
    private static void checkPermissions(Application application) {
        checkPermission(application,   "android.permission.INTERNET");
        checkPermission(application,   "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(application,   "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        checkPermission(application,   "android.permission.BLUETOOTH");
        checkPermission(application,   "android.permission.BLUETOOTH_ADMIN");
        checkPermission(application,   "android.permission.ACCESS_WIFI_STATE");
        checkPermission(application,   "android.permission.CHANGE_WIFI_STATE");
    }

    /** Private helper function that checks for permissions,
     * and throws a SecurityException if not found
     * @param application the application to check the permission against.
     * @param p A string corresponding to a permission.
     */
    private static void checkPermission(Application application, String p) {
        // checkCallingOrSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and
        // anything but granted throws.
        int res = application.checkCallingOrSelfPermission(p);
        if (res != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + p + " is required");
        }
    }

    private void persist(String key, String value) {
        SharedPreferences settings = application.getSharedPreferences(TagStrings.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String read(String key) {
        SharedPreferences settings = application.getSharedPreferences(TagStrings.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        // A missing key yields the literal "notset", not null.
        return settings.getString(key, "notset");
    }

    private class CoLoConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the CoLocatorService instance
            CoLocatorService.CCBinder binder = (CoLocatorService.CCBinder) service;
            // The IBinder cast holds only for a binding within the same process, which returns
            // CCBinder.
            coLoService = binder.getService();
            // Send any previously set aliases
            if(!aliases.isEmpty()) {
                for (Map.Entry<String, String> entry : aliases.entrySet())
                {
                    coLoService.sendAlias(entry.getKey(), entry.getValue());
                }
            }

            // connected is set after the replay, so a setAlias call in between only stores its
            // value; it is still sent by a later reconnect.
            connected = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            connected = false;
        }
    }

    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.COLO_TAG.toString(), "Expiry Received Alarm");
            // destroy runs on the main thread when the expiry broadcast arrives, and it
            // unregisters this receiver as well.
            destroy();
        }
    }
}
