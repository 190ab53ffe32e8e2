/*
 * Asks Flap for the user's share lists on the service named by config.id and passes the parsed
 * SectionListResult to the listener. configure stores the config and listener, clears pageKey and
 * starts the task. The listener is cleared when the run ends, whichever way it ends.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;
import flipboard.util.Log;

import java.io.IOException;

public final class ShareListsTask extends FlapTask {
    ConfigService config;
    SectionListCallback listener;
    String pageKey;
    final Flap flap;

    ShareListsTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final ShareListsTask configure(ConfigService config, SectionListCallback listener) {
        this.config = config;
        // Every run is sent with a null page key, because nothing else in the class sets one.
        this.pageKey = null;
        this.listener = listener;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // config must be set, since its id is read here without a null check.
        String url = this.flap.buildUrl("/v1/social/getMyShareLists", this.user, "service",
                this.config.id, "pageKey", this.pageKey);

        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // A non-200 status reports failure and returns, and the finally block still clears the
            // listener.
            if (response.code() != 200) {
                this.listener.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            SectionListResult result =
                    JsonMapper.parse(NetworkManager.instance.openStream(response), SectionListResult.class);
            // A null parse result is still reported as success.
            listener.notifySuccess(result);
        } catch (NetworkManager$BaseException e) {
            this.listener.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error("%-E", e);
            this.listener.notifyFailure("Unexpected exception: " + e);
        } finally {
            this.listener = null;
        }
    }
}
