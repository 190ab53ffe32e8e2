/*
 * Records a request's URL, start time, method, status, job id and a copy of its body for the
 * request log.
 */
package flipboard.model;

import java.io.ByteArrayOutputStream;

/**
 * One request to the content server, kept for the request log of internal builds.
 */
public class RequestLogEntry {
    public String url;
    /**
     * Milliseconds since the epoch.
     */
    public long startTimeUTC;
    public String httpMethod;
    public int statusCode;
    public String flJobId;
    /**
     * A copy of the response body as it is read.
     */
    public ByteArrayOutputStream receivedBytesStream;

    public boolean isFlipboardApiRequest() {
        return isFlipboardApiRequest(url);
    }

    /**
     * The content server's API paths all start with a version, such as /v1/.
     */
    public static boolean isFlipboardApiRequest(String url) {
        // Example: a URL with "/v1/" anywhere in it counts; a null URL does not.
        return url != null && url.contains("/v1/");
    }
}
