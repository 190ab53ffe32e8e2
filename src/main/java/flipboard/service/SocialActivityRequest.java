/*
 * Fetches social activity for a list of object ids and returns it as a CommentaryResult. request
 * stores the ids and callback before calling execute(). performRequest sends the
 * /v1/social/activity request and sends a non-200 status, a network exception or an I/O error to
 * notifyFailure. Otherwise it parses the body as JSON.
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

final class SocialActivityRequest extends FlapTask {
    final Flap flap;
    CommentaryCallback callback;
    List<String> oids;

    SocialActivityRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final SocialActivityRequest request(List<String> oids, CommentaryCallback commentaryCallback) {
        this.oids = oids;
        this.callback = commentaryCallback;
        super.execute();
        return this;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/social/activity", this.user, "oid", this.oids);
        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() != 200) {
                this.callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            CommentaryResult commentaryResult = JsonMapper.fromJson(NetworkManager.instance.openStream(response), CommentaryResult.class);
            // A body that parses to null is reported as a failure with a fixed message rather than
            // as a success.
            if (commentaryResult != null) {
                this.callback.notifySuccess(commentaryResult);
            } else {
                this.callback.notifyFailure("CommentaryResult is null");
            }
        } catch (NetworkManager$BaseException e) {
            this.callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            this.callback.notifyFailure("Unexpected exception: " + e);
        } finally {
            // The callback field is cleared in every outcome, including the early return on a
            // non-200 status, so the request drops its reference once the run ends.
            this.callback = null;
        }
    }
}
