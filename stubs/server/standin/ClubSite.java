// Stands in for the club's web site, m.club.example: serves the files of a folder over HTTP, the news
// feed (/application/iphone/latestnews.xml, query ignored) and the thumbnails it names.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class ClubSite extends Dispatcher {

    private final File folder;

    ClubSite(File folder) {
        this.folder = folder;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        File file = new File(folder, path);
        if (!file.isFile()) {
            StandIns.print("site " + path + " -> 404");
            return new MockResponse().setResponseCode(404);
        }
        StandIns.print("site " + path);
        try {
            return new MockResponse()
                    .setHeader("Content-Type", URLConnection.guessContentTypeFromName(file.getName()))
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
