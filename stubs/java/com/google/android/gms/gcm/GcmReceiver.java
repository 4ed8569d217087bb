// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver: the receiver that
// push messages are broadcast to; subclasses handle them in onReceive.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;

public abstract class GcmReceiver extends BroadcastReceiver {
}
