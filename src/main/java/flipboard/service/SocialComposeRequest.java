/*
 * Posts a user's message to social services, either as a new post or as a share of an existing
 * object with a comment. The constructor fixes the object id, section and navigation source.
 * request sets the text, service, targets, link and handler, then calls execute(). performRequest
 * picks the endpoint, sends the request and parses the JSON reply. It then reports success,
 * failure, or a request to log in again to one service.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

final class SocialComposeRequest extends FlapTask {
    final Flap flap;
    ServiceReloginHandler callback;
    private final String oid;
    private String service;
    private final Section section;
    private final UsageEvent$SocialActionNavFrom socialActionNavFrom;
    private List<String> targets;
    String text;
    private String url = null;

    SocialComposeRequest(Flap flap, User user, String oid, Section section, UsageEvent$SocialActionNavFrom socialActionNavFrom) {
        super(flap, user);
        this.flap = flap;
        this.oid = oid;
        this.section = section;
        this.socialActionNavFrom = socialActionNavFrom;
    }

    public final SocialComposeRequest request(String text, String service, List<String> targets, String url, ServiceReloginHandler serviceReloginHandler) {
        Log log = Flap.log;
        this.text = text;
        this.service = service;
        this.targets = targets;
        this.url = url;
        this.callback = serviceReloginHandler;
        super.execute();
        return this;
    }

    @Override // flipboard.service.FlapTask
    protected final void performRequest() {
        String sectionId = null;
        // A section id is sent only when a section is present and its tocSection has a non-empty
        // remoteid; otherwise sectionid stays null.
        if (this.section != null && !StringUtil.isEmpty(this.section.tocSection.remoteid)) {
            sectionId = this.section.tocSection.remoteid;
        }
        // A null oid selects /v1/social/compose, with the text sent as "message". Any oid selects
        // /v1/social/shareWithComment, with the text sent as "text" plus the oid. Both pass the
        // service, link, section id and targets.
        String requestUrl = this.oid == null ? this.flap.buildUrl("/v1/social/compose", this.user, "message", this.text, "service", this.service, "url", this.url, "sectionid", sectionId, "target", this.targets) : this.flap.buildUrl("/v1/social/shareWithComment", this.user, "text", this.text, "service", this.service, "oid", this.oid, "url", this.url, "sectionid", sectionId, "target", this.targets);
        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(requestUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            if (response.code() != 200) {
                this.callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result = JsonMapper.fromJson(NetworkManager.instance.openStream(response), FLObject.class);
            if (result == null) {
                this.callback.notifyFailure("Unexpected null response from flap");
            } else if (result.getBoolean("success")) {
                this.callback.notifySuccess(result);
            } else {
                // On an unsuccessful reply, each entry under targetResponses is checked until one
                // has an action of "relogin" and names a service.
                FLObject targetResponses = result.getObject("targetResponses");
                String errorMessage = result.getString("errormessage");
                boolean relogin = false;
                if (targetResponses != null) {
                    Iterator<String> iterator = targetResponses.keySet().iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            FLObject targetResponse = targetResponses.getObject(iterator.next());
                            String action = targetResponse.getString("action");
                            String targetService = targetResponse.getString("service");
                            // relogin is recomputed for every entry, but the loop stops at the
                            // first true result. For example, with entries A (action "retry") and
                            // B (action "relogin", service "s"), B triggers reloginToService("s",
                            // errorMessage) and no plain failure is sent.
                            relogin = targetService != null && action != null && action.equals("relogin");
                            if (relogin) {
                                this.callback.reloginToService(targetService, errorMessage);
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // A plain failure with the server's errormessage is sent only when no target asked
                // for a relogin, including when targetResponses is missing.
                if (!relogin) {
                    this.callback.notifyFailure(errorMessage);
                }
            }
        } catch (NetworkManager$BaseException e) {
            this.callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            this.callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The handler is released after every outcome, including the early return on a bad
            // status.
            this.callback = null;
        }
    }
}
