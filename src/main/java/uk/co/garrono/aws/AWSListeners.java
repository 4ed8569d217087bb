/*
 * Callbacks through which the registration tasks report the GCM token and endpoint ARN.
 */
package uk.co.garrono.aws;

public interface AWSListeners {

    void onAWSEndpointCreated(String endpointArn);

    void onGCMTokenObtained(String gcmToken);
}
