package net.pelvevik.androidcolocator.connector;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reconnector with a connector that only counts its connections, in an app that starts nothing else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReconnectorTest {

    @Test
    public void alarmReconnectsAfterTheConnectorsThreadHasEnded() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final int[] connects = {0};
        final ServerConnector connector = new ServerConnector(app) {
            @Override
            void connect() {
                connects[0]++;
            }
        };
        final Reconnector[] reconnector = new Reconnector[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The Reconnector is made on a thread with a prepared looper that never loops and
                // has ended by the join. The alarm must still reach connect() after that.
                Looper.prepare();
                reconnector[0] = new Reconnector(connector, app);
            }
        });
        thread.start();
        thread.join();

        reconnector[0].delayedReconnect();
        // Fires the alarm's PendingIntent by hand, and the main looper's idle then delivers it.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connects[0]);
    }
}
