/*
 * Runs as a FlapTask for the manager's current user. fetch stores the callback and starts the
 * task. performRequest downloads and parses the file and reports through the callback exactly
 * once. The manager is both the Flap that resolves the URL and the source of the user.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.json.TypeReference;
import flipboard.model.DefaultSectionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the static file firstLaunchFeedDirect.json: the default sections of a new user, keyed
 * by locale ("en_US") or language ("en").
 */
public final class FirstLaunchFeedRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<Map<String, ArrayList<DefaultSectionInfo>>> callback;

    public FirstLaunchFeedRequest(FlipboardManager manager) {
        // currentUser is read at construction, so a request built before a sign-in keeps the
        // earlier user.
        super(manager, manager.currentUser);
        this.flap = manager;
    }

    public final FirstLaunchFeedRequest fetch(ResultCallback2<Map<String, ArrayList<DefaultSectionInfo>>> callback) {
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // The file name is resolved against the user, not built as a /v1 API path.
        String url = flap.getResolvedUrl("firstLaunchFeedDirect.json", this.user);
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).build());
            // Any status other than 200 is a failure, including other 2xx codes such as 204.
            if (response.code() != 200) {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // The anonymous TypeReference subclass keeps the generic map type at runtime, so the
            // parser builds lists of DefaultSectionInfo.
            Map<String, ArrayList<DefaultSectionInfo>> sections = JsonMapper.fromJson(NetworkManager.instance.openStream(response),
                    new TypeReference<Map<String, ArrayList<DefaultSectionInfo>>>() {}.getType());
            // A null parse result is reported as a failure, so success always hands over a
            // non-null map.
            if (sections == null) {
                callback.notifyFailure("Unexpected null response from flap");
            } else {
                callback.notifySuccess(sections);
            }
        } catch (NetworkManager$BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        }
    }
}
