/*
 * Background task that registers a device push token with Amazon SNS as a platform endpoint, using
 * the shared client from AWSManager. Callers pass the application ARN, the token and custom user
 * data, in that order. Back on the main thread, onPostExecute saves the returned endpoint ARN to
 * default shared preferences and reports it to the constructing context.
 */
package uk.co.garrono.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;

import uk.co.garrono.R;

public class AWSCreateEndpointTask extends AsyncTask<String, Void, CreatePlatformEndpointResult> {

    AWSListeners awsListeners;
    Context context;

    public AWSCreateEndpointTask(Context context) {
        this.context = context;
        // The constructing context must implement AWSListeners; otherwise this cast throws
        // ClassCastException.
        awsListeners = (AWSListeners) context;
    }

    @Override
    protected CreatePlatformEndpointResult doInBackground(String... params) {
        CreatePlatformEndpointResult result = null;

        // Fewer than three arguments, or any exception from the SNS call, leaves result null, so
        // onPostExecute stores nothing and fires no callback.
        if (params.length >= 3) {
            String arn = params[0];
            String gcmToken = params[1];
            String userData = params[2];

            try {
                Log.d("AmazonSNS", "CreatePlatformEndpointRequest");

                CreatePlatformEndpointRequest createEndPointRequest = new CreatePlatformEndpointRequest();

                createEndPointRequest.setCustomUserData(userData);
                createEndPointRequest.setToken(gcmToken);
                createEndPointRequest.setPlatformApplicationArn(arn);
                result = AWSManager.getSNSClient(context).createPlatformEndpoint(createEndPointRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(CreatePlatformEndpointResult result) {
        if (result != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String endpointArn = result.getEndpointArn();
            // The preference key is read from a string resource, and apply() writes it
            // asynchronously.
            prefs.edit().putString(context.getString(R.string.endpoint_arn), endpointArn).apply();

            // Let the activity know
            awsListeners.onAWSEndpointCreated(endpointArn);
        }
    }
}
