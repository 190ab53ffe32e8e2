/*
 * Fetches one page of a section list from the path given to configure and passes the parsed
 * SectionListResult to the listener. configure stores the path, page key and listener, then starts
 * the task. The listener is cleared after each run, so another run needs another configure call.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.SectionListResult;
import flipboard.util.Log;

import java.io.IOException;

final class SectionPageTask extends FlapTask {
    SectionListCallback listener;
    String pageKey;
    String path;
    final Flap flap;

    SectionPageTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final SectionPageTask configure(String path, String pageKey, SectionListCallback listener) {
        this.path = path;
        this.pageKey = pageKey;
        this.listener = listener;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // The path is given without a leading slash, for example "v1/x" becomes "/v1/x".
        String url = this.flap.buildUrl("/" + this.path, this.user, "pageKey", this.pageKey);
        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().
                    url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() != 200) {
                this.listener.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // A null parse result is handed to notifySuccess unchanged.
            SectionListResult result =
                    JsonMapper.parse(NetworkManager.instance.openStream(response), SectionListResult.class);
            listener.notifySuccess(result);

        } catch (NetworkManager$BaseException e) {
            // Only the exception's own message is passed on, and nothing is logged.
            this.listener.notifyFailure(e.getMessage());
        } catch (IOException e) {
            // Other IOExceptions are logged in full before the listener is told.
            log.error("%-E", e);
            this.listener.notifyFailure("Unexpected exception: " + e);
        } finally {
            this.listener = null;
        }
    }
}
