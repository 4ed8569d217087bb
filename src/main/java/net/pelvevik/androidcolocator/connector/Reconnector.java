package net.pelvevik.androidcolocator.connector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.observer.SettingsReceiver;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.PackageStrings;
import net.pelvevik.androidcolocator.utils.TagStrings;

public class Reconnector {

    private class AlarmReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Received reconnect alarm");
            // The alarm fires on the main thread, and the reconnect is posted to the handler's
            // thread, which is the thread that constructed this object, or to the main thread
            // once that thread has ended, since a dead thread's handler drops what it is given.
            (checkHandler() ? handler : new Handler(context.getMainLooper())).post(new Runnable() {
                             @Override
                             public void run() {
                                 reconnecting = false;
                                 serverConnector.connect();
                             }
                         }
            );
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Delay " + delay);
            if (startTime == null) {
                ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "This should not happen... But is recoverable");
                startTime = System.currentTimeMillis();
            }
            // After 24 hours without a successful connection, the observers are stopped once;
            // reset() allows this to happen again.
            if (!stoppedObservers && (System.currentTimeMillis() - startTime > LOST_SERVER)) { // lost server for 24 hours
                for (SettingsReceiver nextObserver: serverConnector.getListeners()) {
                    nextObserver.stop();
                }
                stoppedObservers = true;
            }
        }
    }

    private static final int MIN_DELAY = 1000;
    private static final int LOST_SERVER = 86400000; //24h
    private static final int MAX_DELAY = 3600000; // 1 h
    private static final float FACTOR = 1.2f;

    private Long startTime;
    private boolean stoppedObservers;
    private boolean reconnecting;

    private final ServerConnector serverConnector;
    private final Handler handler;
    private final AlarmManager alarmMgr;
    private final AlarmReceiver alarmReceiver;
    private final Context applicationContext;
    private int delay;


    Reconnector(ServerConnector serverConnector, Context applicationContext) {
        this.stoppedObservers = false;
        this.reconnecting = false;
        this.delay = MIN_DELAY;
        this.serverConnector = serverConnector;
        this.applicationContext = applicationContext;
        // This Handler binds to the constructing thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();

        alarmMgr = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        alarmReceiver = new AlarmReceiver();

        IntentFilter filter = new IntentFilter(PackageStrings.ACTION_RECONNECT.toString());

        applicationContext.registerReceiver(alarmReceiver, filter);
    }

    /**
     *  Tries to reconnect after a delay of _delay_ millis
     *
     */
    void delayedReconnect() {
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Reconnector delayed Reconnect called");
        if (startTime == null) {
            startTime = System.currentTimeMillis();
        }
        reconnecting = true;

        // Short delays use the handler; longer delays, or a dead looper thread, use a wakeup alarm
        // so the retry still fires while the device sleeps.
        if (delay < 2000 && checkHandler()) {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Setting handler postDelayed for: " + delay);
            handler.postDelayed(new Runnable() {
                public void run() {
                    reconnecting = false;
                    serverConnector.connect();
                }
            }, delay);
        } else {
            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Setting reconnect alarm for " + delay);
            Intent reconnectIntent = new Intent(PackageStrings.ACTION_RECONNECT.toString());
            PendingIntent alarmIntent = PendingIntent.getBroadcast(applicationContext, 0, reconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces any pending
            // reconnect alarm instead of adding another.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, alarmIntent);
        }

        //increase delay for next
        delay = (int) Math.min(delay * FACTOR, MAX_DELAY );
    }

    public void reset() {
        removeAllCallbacks();
        delay = MIN_DELAY;
        startTime = null;
        stoppedObservers = false;
        reconnecting = false;
    }

    public void removeAllCallbacks() {
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Destroying Reconnector");
        if (alarmMgr != null) {
            Intent reconnectIntent = new Intent(PackageStrings.ACTION_RECONNECT.toString());
            // cancel matches the PendingIntent by its intent action, so this cancels the alarm
            // that delayedReconnect set.
            PendingIntent reconnectAlarmIntent = PendingIntent.getBroadcast(applicationContext, 0, reconnectIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmMgr.cancel(reconnectAlarmIntent);
        }

        if (handler != null) {
            // A null token removes every pending callback and message, including reconnect
            // runnables already posted from the alarm.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private boolean checkHandler() {
        if (handler != null && handler.getLooper() != null && handler.getLooper().getThread().isAlive()) {
            return true;
        }
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.RECONN_TAG.toString(), "Thread is not alive");
        return false;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }
}
