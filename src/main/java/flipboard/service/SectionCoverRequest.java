/*
 * Fetches cover images for a list of sections and makes one callback call for each handled
 * outcome. start stores the ids and the callback and calls execute. performRequest sends the HTTP
 * request itself, checks the status, parses the JSON into a map and reports success or failure.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.json.TypeReference;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the cover images of sections. The answer's result maps each section's remote id to its
 * image; a section without a cover is left out.
 */
public final class SectionCoverRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<Map<String, Image>> callback;
    private List<String> sectionIds;

    public SectionCoverRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final SectionCoverRequest start(List<String> sectionIds, ResultCallback2<Map<String, Image>> callback) {
        this.sectionIds = sectionIds;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // The whole id list goes to buildUrl as the single sections parameter.
        String url = flap.buildUrl("/v1/social/sectionCover", this.user, "sections", sectionIds);
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
            // Any status but 200 fails before the body is read, with the response's status
            // message.
            if (response.code() != 200) {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // The anonymous TypeReference subclass keeps the full generic type, so the parser
            // builds Image values rather than raw maps.
            FlapObjectResult<Map<String, Image>> result = JsonMapper.fromJson(NetworkManager.instance.openStream(response),
                    new TypeReference<FlapObjectResult<Map<String, Image>>>() {}.getType());
            if (result == null) {
                callback.notifyFailure("Unexpected null response from flap");
            } else if (!result.success) {
                callback.notifyFailure(result.errormessage);
            } else {
                // A successful answer without a result gives an empty map, so success never hands
                // the callback null.
                callback.notifySuccess(result.result != null ? result.result : new HashMap<String, Image>());
            }
        } catch (NetworkManager$BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        }
    }
}
