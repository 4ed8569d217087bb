package uk.co.garrono;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;

import net.pelvevik.androidcolocator.service.CoLocatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.SntpServer;
import uk.co.garrono.Activity.NavigationActivity;

/**
 * Does the host's part of the app's start under Robolectric, as a device would: grants the
 * manifest's install-time permissions before the Application starts, creates CoLocatorService
 * when the app starts it and hands its binder to the app's bindService. The test class must carry
 * {@code @LazyApplication(LazyLoad.ON)} so that the Application starts here, after the grant.
 */
public final class AppStart {

    private static CoLocatorService service;
    private static ServiceController<CoLocatorService> serviceController;

    private AppStart() {
    }

    /** Starts the app with every permission of the manifest granted but the withheld ones. */
    public static Application startApp(String... withheldPermissions) throws Exception {
        // Started before the Application, so it is up when the app's start runs.
        SntpServer.start();
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        List<String> permissions = manifestPermissions();
        // Every occurrence of a withheld name is removed; a name not in the manifest is ignored.
        permissions.removeAll(Arrays.asList(withheldPermissions));
        // The grant goes to this process's pid and uid, before RuntimeEnvironment.getApplication()
        // starts the app.
        ReflectionHelpers.callInstanceMethod(ShadowInstrumentation.class, instrumentation, "grantPermissions",
                ClassParameter.from(int.class, Process.myPid()),
                ClassParameter.from(int.class, Process.myUid()),
                ClassParameter.from(String[].class, permissions.toArray(new String[0])));

        // The binder is registered for an intent naming this component, so the app's bindService
        // gets this instance.
        service = new CoLocatorService();
        ComponentName component = new ComponentName("uk.co.garrono", CoLocatorService.class.getName());
        ReflectionHelpers.callInstanceMethod(ShadowInstrumentation.class, instrumentation,
                "setComponentNameAndServiceForBindServiceForIntent",
                ClassParameter.from(Intent.class, new Intent().setComponent(component)),
                ClassParameter.from(ComponentName.class, component),
                ClassParameter.from(IBinder.class, service.onBind(null)));

        Application application = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric gives none
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
        Intent started = org.robolectric.Shadows.shadowOf(application).getNextStartedService();
        // The service is created and started only when the app's start asked for CoLocatorService.
        // startCommand gets flags 0 and start id 1.
        if (started != null && CoLocatorService.class.getName().equals(started.getComponent().getClassName())) {
            serviceController = ServiceController.of(service, started).create().startCommand(0, 1);
        } else {
            // Otherwise service() returns null, even though the binder was registered.
            service = null;
        }
        return application;
    }

    /** The service the app started, or null when it started none. */
    public static CoLocatorService service() {
        return service;
    }

    /** Destroys the service when the app has asked to stop it, as the host would. */
    public static boolean stopServiceIfAsked() {
        Intent stopped = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // Returns false when nothing asked for a stop, or when the service was already destroyed.
        if (stopped == null || serviceController == null) {
            return false;
        }
        serviceController.destroy();
        serviceController = null;
        return true;
    }

    /** Opens the launcher activity as the start opens it. */
    public static ActivityController<NavigationActivity> openNavigation() {
        // setup() takes the activity through create, start, resume and onto the screen.
        return Robolectric.buildActivity(NavigationActivity.class).setup();
    }

    private static List<String> manifestPermissions() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        // Matches only tags where android:name comes right after uses-permission and whitespace.
        // Tags like uses-permission-sdk-23, or ones with another attribute before the name, are
        // not granted.
        Matcher m = Pattern.compile("<uses-permission\\s+android:name=\"([^\"]+)\"").matcher(manifest);
        List<String> permissions = new ArrayList<>();
        while (m.find()) {
            permissions.add(m.group(1));
        }
        return permissions;
    }
}
