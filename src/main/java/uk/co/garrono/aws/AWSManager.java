/*
 * Holds the GCM and SNS identifiers that the push tasks read and builds one Amazon SNS client,
 * shared by all of them, that authenticates through a Cognito identity pool.
 */
package uk.co.garrono.aws;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;

public class AWSManager {


    public static String topicArn = "YOUR_SNS_TOPIC_ARN";
    public static String applicationArn = "YOUR_SNS_PLATFORM_APPLICATION_ARN";
    public static String GCMProjectNumber = "YOUR_GCM_PROJECT_NUMBER";
    private static String idPool = "YOUR_COGNITO_IDENTITY_POOL_ID";
    private static AmazonSNSClient snsClient = null;

    public static AmazonSNSClient getSNSClient(Context context){

        // The first call creates the client with Cognito caching credentials in US_EAST_1. Later
        // calls return that same instance and ignore their own context.
        if (snsClient == null) {

            // Create client
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    idPool, // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );

            snsClient = new AmazonSNSClient(credentialsProvider);
            snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
        }
        return snsClient;
    }

}
