package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.AbTestManager;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.UserInfo;
import flipboard.util.Log;

import java.io.IOException;

/**
 * Base for requests that return a UserInfo; subclasses supply the URL and, for a password, the
 * posted body, and the callback must be set before execute().
 */
public abstract class UserInfoRequest extends FlapTask {
    public UserInfoCallback callback;
    final Flap flap;

    protected abstract String buildUrl();

    /** Form fields sent in the POST body instead of the URL, such as a password; null for none. */
    protected String buildBody() {
        return null;
    }

    UserInfoRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        assert this.callback != null;
        String url = buildUrl();
        Log log = Flap.log;
        try {
            // The request is sent with a form-urlencoded content type and the parameters carried
            // in the URL, all but those of buildBody, which are posted.
            Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String body = buildBody();
            if (body != null) {
                builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), body));
            }
            Response response = Flap.execute(builder.build());
            switch (response.code()) {
                case 200:
                    UserInfo userInfo = JsonMapper.fromJson(NetworkManager.instance.openStream(response), UserInfo.class);
                    // A 200 response with an empty or unparseable body gets a failure, not
                    // success.
                    if (userInfo == null) {
                        this.callback.notifyFailure("Unexpected null response from flap");
                        return;
                    } else if (!userInfo.success) {
                        String errorMessage = userInfo.errormessage;
                        // A server error with no message is passed on as an empty string, never as
                        // null.
                        this.callback.notifyError(userInfo.errorcode, errorMessage != null ? errorMessage : "");
                        return;
                    } else {
                        // Server experiments are saved before success is reported, so the callback
                        // already sees them.
                        AbTestManager.saveServerExperiments(userInfo.experiments);
                        // Hands over the nested userInfo when there is one, otherwise the whole
                        // response object.
                        this.callback.notifySuccess(userInfo.userInfo != null ? userInfo.userInfo : userInfo);
                        return;
                    }
                // Status 418 is treated as the maintenance signal.
                case 418:
                    this.callback.notifyMaintenance();
                    return;
                default:
                    this.callback.notifyFailure("Unexpected response from flap: " + response.message());
                    return;
            }
        } catch (NetworkManager$BaseException e) {
            this.callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            this.callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback is cleared in every path, so each instance reports at most once.
            this.callback = null;
        }
    }
}
