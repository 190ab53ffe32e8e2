/*
 * A template for flint GET requests on top of FlapTask. performRequest asks the subclass for the
 * URL, executes the GET and parses the body into a FlintObject. It routes the outcome to exactly
 * one of onSuccess or onFailure. The enabled flag given at construction goes to FlapTask and is
 * passed again to Flap.execute.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.FlintObject;

import java.io.IOException;

/**
 * A GET to the flint ad server: the subclass builds the URL with buildAdUrl, and the parsed
 * FlintObject or the reason of a failure goes to onSuccess or onFailure, once.
 */
abstract class FlapGetRequest extends FlapTask {

    FlapGetRequest(Flap flap, User user, boolean enabled) {
        super(flap, user, enabled);
    }

    /**
     * Called once per performRequest, before any network work.
     */
    protected abstract String buildUrl();

    protected abstract void onSuccess(FlintObject flintObject);

    protected abstract void onFailure(String message);

    @Override
    protected final void performRequest() {
        String url = buildUrl();
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).get().build(), enabled);
            // Only 200 counts as success; any other status fails with the response's status
            // message.
            if (response.code() != 200) {
                onFailure("Unexpected response from flint: " + response.message());
                return;
            }
            FlintObject result = JsonMapper.fromJson(NetworkManager.instance.openStream(response), FlintObject.class);
            // A null parse result fails, so onSuccess never receives null.
            if (result == null) {
                onFailure("Unexpected null response from flint");
            } else {
                onSuccess(result);
            }
        } catch (NetworkManager$BaseException e) {
            onFailure(e.getMessage());
        } catch (IOException e) {
            FLAdManager.log.warn("%-E", e);
            onFailure("unexpected exception: " + e);
        }
    }
}
