/*
 * FlapTask for GETs whose answer is not used. setPath stores the path and executes. performRequest
 * builds the URL, runs the request through Flap.execute, logs any answer other than 200 and closes
 * the body unread.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;

import java.io.IOException;

/**
 * A GET whose answer is not read, such as an ad tracking URL. The path is resolved against the
 * flap server unless useRawUrl is set, in which case it is requested as given.
 */
public final class RawPathRequest extends FlapTask {
    final Flap flap;
    public boolean useRawUrl;
    private String path;

    public RawPathRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Sets the path and starts the request, so useRawUrl must be set before.
     */
    public final RawPathRequest setPath(String path) {
        this.path = path;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // With useRawUrl false, the path goes through buildUrl with the user. With it true, the
        // string must already be a full URL.
        String url = useRawUrl ? path : flap.buildUrl(path, this.user);
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).get().build());
            // Any code but 200, including other 2xx codes such as 204, is logged as unexpected.
            if (response.code() != 200) {
                Flap.log.warn("Unexpected response for %s: %s", url, response.message());
            }
            // Closing the body lets OkHttp release the connection even though the content is never
            // read.
            response.body().close();
        } catch (IOException e) {
            // An I/O failure is only logged, because this task has no callback to report it to.
            Flap.log.warn("%-E", e);
        }
    }
}
