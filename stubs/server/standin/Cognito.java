// Stands in for Amazon Cognito Identity in us-east-1 (cognito-identity.us-east-1.amazonaws.com), the
// sign-in service that gives the app's SNS client its credentials: answers the aws-android-sdk's
// GetId (a new identity) and GetCredentialsForIdentity (keys made from the identity, for an hour),
// JSON calls named by the X-Amz-Target header.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Cognito {

    MockResponse answer(RecordedRequest request) {
        String target = request.getHeader("X-Amz-Target");
        JsonObject call = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (target.endsWith(".GetId")) {
            String identity = "us-east-1:" + UUID.randomUUID();
            reply.addProperty("IdentityId", identity);
            StandIns.print("cognito GetId pool=" + call.get("IdentityPoolId").getAsString() + " -> " + identity);
        } else {
            // Any other target counts as GetCredentialsForIdentity, and any IdentityId gets keys
            // derived from it, the same each time; Cognito rejects unknown identities.
            String identity = call.get("IdentityId").getAsString();
            String key = UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", "ASIA" + key.substring(0, 16).toUpperCase());
            credentials.addProperty("SecretKey", key);
            credentials.addProperty("SessionToken", "session-" + key);
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            reply.addProperty("IdentityId", identity);
            reply.add("Credentials", credentials);
            StandIns.print("cognito " + target.substring(target.indexOf('.') + 1) + " " + identity
                    + " -> " + credentials.get("AccessKeyId").getAsString());
        }
        return new MockResponse().setHeader("Content-Type", "application/x-amz-json-1.1").setBody(reply.toString());
    }
}
