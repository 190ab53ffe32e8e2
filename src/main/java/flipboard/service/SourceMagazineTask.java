/*
 * Asks Flap for the source magazine of a given URL with a plain GET and reports according to the
 * response's "success" flag. configure stores the URL and listener, then starts the task. The
 * listener is cleared when the run ends, whichever way it ends.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.io.IOException;

public final class SourceMagazineTask extends FlapTask {
    ApiCallback<FLObject> listener;
    private String url = null;
    final Flap flap;

    public SourceMagazineTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final SourceMagazineTask configure(String url, ApiCallback<FLObject> listener) {
        Log log = Flap.log;
        this.url = url;
        this.listener = listener;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        String get = this.flap.buildUrl("/v1/users/sourceMagazineURL", user, "url", this.url);
        Log log = Flap.log;
        try {
            // This is an explicit GET with no Content-Type header, unlike the form-encoded
            // requests of the other tasks.
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(get).get().build());
            if (response.code() != 200) {
                this.listener.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result =
                    JsonMapper.parse(NetworkManager.instance.openStream(response), FLObject.class);
            // A parsed body leads to success or to a failure carrying the server's errormessage; a
            // null body leads to its own failure message.
            if (result != null) {
                if (result.getBoolean("success")) {
                    this.listener.notifySuccess(result);
                } else {
                    this.listener.notifyFailure(result.getString("errormessage"));
                }
            } else {
                this.listener.notifyFailure("Unexpected null response from flap");
                return;
            }
        } catch (NetworkManager$BaseException e) {
            // Here the whole exception, not just its message, is reported with the prefix, and
            // nothing is logged.
            this.listener.notifyFailure("unexpected exception: " + e);
        } catch (IOException e) {
            log.error("%-E", e);
            this.listener.notifyFailure("unexpected exception: " + e);
        } finally {
            this.listener = null;
        }
    }
}
