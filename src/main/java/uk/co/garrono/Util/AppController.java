/*
 * Application subclass that, at process start, hands four typeface family names with one font
 * asset to FontsOverride and then sets up the CoLocator library with a server address and key.
 */
package uk.co.garrono.Util;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import net.pelvevik.androidcolocator.CoLocator;

public class AppController extends MultiDexApplication {

    private static boolean inForeground = true;
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        MultiDex.install(this);

        FontsOverride.setDefaultFont(this, "DEFAULT", "spurs.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "spurs.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "spurs.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "spurs.ttf");

        // Necessary to set up CoLocator instance
        String coLocatorServer = "YOUR_COLOCATOR_KEY.colocator.net:443/socket";
        String coLocatorKey = "YOUR_COLOCATOR_KEY";
        // init receives the context, server and key before instance() is called, and this order is
        // kept here.
        CoLocator.init(this, coLocatorServer, coLocatorKey);
        CoLocator.instance();
    }

}
