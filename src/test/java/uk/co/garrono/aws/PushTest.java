package uk.co.garrono.aws;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import standin.StandIns;
import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.AppStart;
import uk.co.garrono.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTest {

    private MockWebServer servers;

    /**
     * Only the first test starts servers.
     */
    @After
    public void stopServers() throws Exception {
        if (servers != null) {
            servers.shutdown();
        }
    }

    @Test
    public void startRegistersTheDeviceForPushAndTheNextStartReusesIt() throws Exception {
        servers = StandIns.startTls(new File("stubs/android-settings.properties"));
        StandIns.heard.clear();
        Application app = AppStart.startApp();
        AppStart.openNavigation();

        // Earlier tests' SNS calls may still be retried into these stand-ins: look for this app's.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String endpoint = null;
        // Up to 400 rounds of 50 ms, about 20 s, for the endpoint to be saved.
        for (int i = 0; i < 400 && endpoint == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            endpoint = prefs.getString(app.getString(R.string.endpoint_arn), null);
        }
        String token = prefs.getString(app.getString(R.string.gcm_pref_token), null);
        // The created endpoint's line must match in full: this app's token, the device's
        // ANDROID_ID as userData, and the saved endpoint.
        assertEquals("sns CreatePlatformEndpoint token=" + token + " userData="
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + " -> " + endpoint,
                waitFor("sns CreatePlatformEndpoint token=" + token + " "));
        // The trailing space stops a longer value that begins with this one from matching.
        waitFor("sns Subscribe topic=" + AWSManager.topicArn + " protocol=application endpoint=" + endpoint + " ");
        waitFor(" snsEndpoint=" + endpoint);

        // The next start: a token kept from before is used as it is, and no endpoint is created.
        prefs.edit().putString(app.getString(R.string.gcm_pref_token), "kept-token").commit();
        StandIns.heard.clear();
        AppStart.openNavigation();
        waitFor("sns Subscribe topic=" + AWSManager.topicArn + " protocol=application endpoint=" + endpoint + " ");
        assertEquals("kept-token", prefs.getString(app.getString(R.string.gcm_pref_token), null));
        assertEquals(endpoint, prefs.getString(app.getString(R.string.endpoint_arn), null));
        for (String line : StandIns.heard) {
            assertFalse(line, line.startsWith("sns CreatePlatformEndpoint token=kept-token "));
        }
    }

    @Test
    public void pushBecomesANotificationThatOpensItsUrlOrTheApp() throws Exception {
        Application app = AppStart.startApp();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // With a url, tapping the notification views that url.
        new SNSReceiver().onReceive(app, new Intent().putExtra("title", "Match day")
                .putExtra("message", "Gates open at 6").putExtra("url", "http://m.club.example/tickets"));
        Notification notification = onlyNotification(manager);
        assertEquals("Match day", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Gates open at 6", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://m.club.example/tickets"), opened.getData());

        // Cleared so onlyNotification sees just the next one.
        manager.cancelAll();
        // With no title the notification falls back to "Spurs Go", and with no url a tap opens
        // NavigationActivity.
        new SNSReceiver().onReceive(app, new Intent().putExtra("message", "Kick-off moved"));
        notification = onlyNotification(manager);
        assertEquals("Spurs Go", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Kick-off moved", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        notification.contentIntent.send();
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static Notification onlyNotification(NotificationManager manager) {
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Runs the main looper until a stand-in prints a line holding the text; returns that line. */
    private static String waitFor(String text) throws InterruptedException {
        // About 20 s in all. heard is reread each round and never cleared here, so a line matched
        // by an earlier call can match again.
        for (int i = 0; i < 400; i++) {
            for (String line : StandIns.heard) {
                if (line.contains(text)) {
                    return line;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("No stand-in printed \"" + text + "\"; they printed " + StandIns.heard);
    }
}
