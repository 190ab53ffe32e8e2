/*
 * Reads or writes a per-user state of a named type on Flap. configure starts a getState request,
 * and configureWithState starts a putState request whose body carries the state string,
 * URL-encoded and deflate-compressed. Subclasses turn the response stream into a result through
 * parseResult. Every outcome reaches the listener as one success or failure, and the listener is
 * cleared afterwards.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.BitmapCache;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;

abstract class StateTask<T extends FlapObjectResult> extends FlapTask {
    protected ApiCallback<T> listener;
    protected int revision;
    protected String state;
    protected String type;
    final Flap flap;

    StateTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final StateTask<T> configure(String type, int revision, ApiCallback<T> listener) {
        this.type = type;
        this.revision = revision;
        this.listener = listener;
        super.execute();
        return this;
    }

    public final StateTask<T> configureWithState(String type, String state, int revision, ApiCallback<T> listener) {
        this.type = type;
        this.listener = listener;
        this.state = state;
        this.revision = revision;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        boolean hasState;
        // Any non-null state sends putState with a body; a null state sends getState with no body.
        if (this.state != null) {
            hasState = true;
        } else {
            hasState = false;
        }

        String url = this.flap.buildUrl("/v1/social/" + (hasState ? "put":"get") + "State",
                this.user, "type", this.type, revision >= 0, "revision", revision);
        Log log = Flap.log;
        try {
            Request.Builder requestBuilder =
                    NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            if (hasState) {
                // The header tells the server the body is deflate-compressed, which matches
                // UrlUtil.deflate below.
                requestBuilder.header("Content-Encoding", "deflate");
                String newState;
                try {
                    newState = UrlUtil.encode(this.state);
                } catch (OutOfMemoryError e) {
                    UsageLogger.log(UsageEvent$EventAction.unwanted, "out_of_memory_during_putState");
                    // Free memory and retry the encoding once
                    BitmapCache.instance.emergencyPurge(0);
                    newState = UrlUtil.encode(this.state);
                }
                // The form body is "data=" followed by the encoded state, and those bytes are
                // deflated before sending.
                requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                        UrlUtil.deflate(("data=" + newState).getBytes())));
            }

            Response response = Flap.execute(requestBuilder.build());
            // The stream is opened before the status check so the inner finally closes it on every
            // path, including a non-200 response.
            InputStream stream = NetworkManager.instance.openStream(response);
            try {
                if (response.code() != 200) {
                    this.listener.notifyFailure("Unexpected response from flap: " + response.message());
                    return;
                }
                T result = parseResult(stream);
                // A null result from parseResult is reported as a failure, not a success.
                if (result == null) {
                    this.listener.notifyFailure("null result from flap");
                    return;
                }
                this.listener.notifySuccess(result);
                return;
            } finally {
                stream.close();
            }
        }catch (NetworkManager$BaseException e) {
            this.listener.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error("%-E", e);
            this.listener.notifyFailure("unexpected exception: " + e);
        } finally {
            this.listener = null;
        }
    }
    /**
     * Turns the response body into T, where null means failure; the caller closes the stream
     * afterwards, so implementations should not keep it.
     */
    protected abstract T parseResult(InputStream stream);
}
