/*
 * Asks Flap to save a feed item's URL, title and id to a named service. configure stores the
 * service, item and callback, then calls execute(). performRequest builds the save URL from those
 * fields, checks the HTTP status, parses an FLObject and reports according to its "success" flag.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import java.io.IOException;

/**
 * Saves a feed item's source URL to a social service. The callback receives exactly one success or
 * failure per run.
 */
public final class SocialSaveTask extends FlapTask {
    ApiCallback<FLObject> callback;

    FeedItem item;

    String service;
    final Flap flap;

    public SocialSaveTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final SocialSaveTask configure(String service, FeedItem item, ApiCallback<FLObject> callback) {
        this.service = service;
        this.item = item;
        this.callback = callback;
        execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // item must be set, since its source URL, title and id are all sent as query parameters.
        String url = this.flap.buildUrl("/v1/social/save", this.user, "url", this.item.sourceURL, "service", this.service, "title", this.item.title, "oid", this.item.id);
        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

            // A non-200 status is logged and reported to the callback as a failure.
            if (response.code() != 200) {
                log.error("Unexpected response from flap: " + response.message());
                this.callback.notifyFailure("Unexpected response from flap: " + response.message());
            } else {
                FLObject result = JsonMapper.parse(NetworkManager.instance.openStream(response), FLObject.class);
                // Both branches of this unbraced if return, so the null-response failure below is
                // reached only when parsing gave null.
                if (result != null)
                    if (result.getBoolean("success")) {
                        this.callback.notifySuccess(result);
                        return;
                    } else {
                        this.callback.notifyFailure(result.getString("errormessage"));
                        return;
                    }
                this.callback.notifyFailure("Unexpected null response from flap");
                return;
            }
        } catch (NetworkManager$BaseException e) {
            // The exception's message is passed on as is, without logging.
            this.callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error("%-E", e);
            this.callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // This still runs after each return above, so the callback is cleared on every path.
            this.callback = null;
        }
    }
}
