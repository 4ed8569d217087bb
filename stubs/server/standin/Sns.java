// Stands in for Amazon SNS in us-east-1 (sns.us-east-1.amazonaws.com): answers the aws-android-sdk's
// CreatePlatformEndpoint (an endpoint ARN made from the application ARN and the token) and Subscribe
// (a subscription ARN made from the topic and the endpoint), query-protocol form POSTs answered in XML.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Sns {

    MockResponse answer(RecordedRequest request) {
        // The form body is encoded as a query string is.
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        String action = form.queryParameter("Action");
        String result;
        if ("CreatePlatformEndpoint".equals(action)) {
            String endpoint = form.queryParameter("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/"
                    + UUID.nameUUIDFromBytes(form.queryParameter("Token").getBytes(StandardCharsets.UTF_8));
            StandIns.print("sns CreatePlatformEndpoint token=" + form.queryParameter("Token") + " userData="
                    + form.queryParameter("CustomUserData") + " -> " + endpoint);
            result = "<EndpointArn>" + endpoint + "</EndpointArn>";
        } else {
            // Any Action other than CreatePlatformEndpoint is answered as Subscribe, and no
            // signature is checked, while SNS rejects unsigned calls and unknown actions.
            String subscription = form.queryParameter("TopicArn") + ":"
                    + UUID.nameUUIDFromBytes(form.queryParameter("Endpoint").getBytes(StandardCharsets.UTF_8));
            StandIns.print("sns " + action + " topic=" + form.queryParameter("TopicArn")
                    + " protocol=" + form.queryParameter("Protocol") + " endpoint=" + form.queryParameter("Endpoint") + " -> " + subscription);
            result = "<SubscriptionArn>" + subscription + "</SubscriptionArn>";
        }
        return new MockResponse().setHeader("Content-Type", "text/xml").setBody(
                "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>"
                        + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                        + "</RequestId></ResponseMetadata></" + action + "Response>");
    }
}
