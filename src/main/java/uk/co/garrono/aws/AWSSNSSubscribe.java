/*
 * Background task that subscribes an SNS endpoint to a topic with the "application" protocol
 * through the shared client, then logs the result on the main thread.
 */
package uk.co.garrono.aws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.SubscribeResult;

public class AWSSNSSubscribe extends AsyncTask<String, Void, SubscribeResult> {
    private AmazonSNSClient snsClient;
    private Context context;

    public AWSSNSSubscribe(Context context) {
        this.context = context;
    }

    @Override
    protected SubscribeResult doInBackground(String... params) {

        SubscribeResult result = null;

        // Expects the topic ARN and then the endpoint ARN. With fewer arguments, or on any
        // exception, the result stays null and onPostExecute logs null.
        if (params.length >= 2) {
            String topicARN = params[0];
            String endpointArn = params[1];

            try {
                Log.d("subscribe", "subscribing to: " + topicARN + "for endpoint" + endpointArn);
                snsClient = AWSManager.getSNSClient(context);
                result = snsClient.subscribe(topicARN, "application", endpointArn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(SubscribeResult res) {
        Log.d("AmazonSNS", "Subscribed result: "+res );
    }

}
