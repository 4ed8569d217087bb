/*
 * Background task that registers with GCM under the project number held in AWSManager, saves the
 * returned token in default shared preferences and passes it to the constructing context, which
 * must implement AWSListeners. It returns whether registration succeeded and ignores its params.
 */
package uk.co.garrono.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import uk.co.garrono.R;

public class GCMRegisterTask extends AsyncTask<String, Void, Boolean> {

    AWSListeners awsListeners;
    private Context context;
    private GoogleCloudMessaging gcm;

    public GCMRegisterTask(Context context, GoogleCloudMessaging gcm) {
        this.context = context;
        this.gcm = gcm;
        awsListeners = (AWSListeners) context;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean registered;
        try {
            String regid = gcm.register(AWSManager.GCMProjectNumber);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString(context.getString(R.string.gcm_pref_token), regid).apply();
            Log.d("AmazonSNS", "GCM token obtained : " + regid);

            // Pass the gcm token to the activity / calling class
            awsListeners.onGCMTokenObtained(regid);

            registered = true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AmazonSNS", String.valueOf(e.getMessage()));
            registered = false;
        }

        return registered;
    }
}
