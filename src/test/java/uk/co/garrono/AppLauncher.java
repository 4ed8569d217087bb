package uk.co.garrono;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import uk.co.garrono.Activity.NavigationActivity;

/**
 * The app's start: AppController, then the launcher NavigationActivity, with the host's part done
 * by AppStart. Runs the main looper for -Dlauncher.seconds (10 by default), then prints the texts
 * on the screen and writes a screenshot to target/screen.png. Run by the README's start command;
 * its name keeps a plain `mvn test` from picking it up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppStart.startApp();
        NavigationActivity activity = AppStart.openNavigation().get();
        // The default is 10 s, which is 10 * 1000 = 10000 ms of real time.
        long end = System.currentTimeMillis() + Long.getLong("launcher.seconds", 10) * 1000;
        while (System.currentTimeMillis() < end) {
            // Idling 50 ms and sleeping 50 ms keeps Robolectric's clock with real time, so work
            // from other threads gets handled in step.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen texts ==");
        printTexts(root);
        // This needs the decor view laid out by setup(), since createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        // Makes target/ when it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file.getPath());
        activity.finish();
        // Runs the teardown that finish() queued.
        ShadowLooper.idleMainLooper();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
