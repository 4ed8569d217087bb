package net.pelvevik.androidcolocator.observer;

import android.os.Handler;

/**
 * Observer that takes settings and stop commands as messages on its own Handler and can be shut
 * down.
 */
public interface SettingsReceiver extends Handler.Callback {

	void destroy();
	void stop();
	Handler getHandler();

}
