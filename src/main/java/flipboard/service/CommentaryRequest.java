/*
 * Fetches commentary for a list of object ids from an endpoint the caller chooses and returns the
 * parsed CommentaryResult. request stores the ids, endpoint and callback and resets the page key
 * before calling execute(). performRequest sends the request and sends a non-200 status, a network
 * exception or an I/O error to notifyFailure. Otherwise it parses the body and sends it to
 * notifySuccess.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.CommentaryResult;
import flipboard.util.Log;

import java.io.IOException;
import java.util.List;

final class CommentaryRequest extends FlapTask {
    final Flap flap;
    CommentaryCallback callback;
    private String endpoint = "/v1/social/commentary";
    private String pageKey;
    List<String> oids;

    CommentaryRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final CommentaryRequest request(List<String> oids, String endpoint, CommentaryCallback commentaryCallback) {
        this.oids = oids;
        this.callback = commentaryCallback;
        this.endpoint = endpoint;
        this.pageKey = null;
        super.execute();
        return this;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        // The oid list and pageKey become URL parameters. pageKey is always null here, because the
        // only assignment in this class sets it to null.
        String url = flap.buildUrl(this.endpoint, this.user, "oid", this.oids, "pageKey", this.pageKey);
        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() != 200) {
                this.callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            this.callback.notifySuccess(JsonMapper.fromJson(NetworkManager.instance.openStream(response), CommentaryResult.class));
        } catch (NetworkManager$BaseException e) {
            this.callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            this.callback.notifyFailure("Unexpected exception: " + e);
        } finally {
            // The callback field is cleared in every outcome, including the early return on a bad
            // status, so the request drops its reference once it finishes.
            this.callback = null;
        }
    }
}
