/*
 * Broadcast receiver that turns each incoming GCM message into a system notification. A missing
 * title extra is filled with a fixed string. If a url extra is present, tapping the notification
 * opens that address through ACTION_VIEW; otherwise it opens NavigationActivity. postNotification
 * shows the title and message extras and posts under an ID taken from the clock.
 */
package uk.co.garrono.aws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmReceiver;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.R;

public class SNSReceiver extends GcmReceiver {
    /**
     * The base GcmReceiver's onReceive is not called, so only the handling below runs for each
     * message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("AmazonSNS", "Message received");

        if(intent!=null) {
            Bundle extras = intent.getExtras();
            Log.d("AmazonSNS", "Message received : " + extras.toString());

            if (extras.getString("title") == null) {
                extras.putString("title", "Spurs Go");
            }
            if (extras.getString("url") == null) {
                Intent i = new Intent(context, NavigationActivity.class);
                postNotification(i, context, extras);

            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(extras.getString("url")));
                postNotification(i, context, extras);
            }
        }
    }

    protected static void postNotification(Intent intentAction, Context context, Bundle extras) {
        int icon = R.mipmap.ic_launcher;
        CharSequence contentTitle = extras.getString("title");
        CharSequence contentText = extras.getString("message");
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // All posts share request code 0, and PendingIntents match on the intent's action, data
        // and component, so posts with the same url, or with none, reuse one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAction,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon)
                .setDefaults(Notification.DEFAULT_LIGHTS).build();

        // Assigning the field replaces every flag that build() set, and FLAG_AUTO_CANCEL removes
        // the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // The millisecond clock cast to int gives each post its own ID, so new messages stack
        // instead of replacing earlier ones, unless two arrive within the same millisecond.
        mNotificationManager.notify((int) System.currentTimeMillis(), notification);

    }
}
