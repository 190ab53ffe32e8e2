/*
 * Shares one feed item through Flap, identified by its social id and service. When the server's
 * "success" flag is true, it submits a share usage event tagged with the navigation source, tracks
 * an ad share view when the item has ad metric values, and then notifies the listener. setListener
 * stores the listener and starts the task, while section, item and navFrom are fixed at
 * construction.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonMapper;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.util.Log;

import java.io.IOException;

public final class ShareTask extends FlapTask {
    ApiCallback<FLObject> listener;
    private final UsageEvent$SocialActionNavFrom navFrom;
    final FeedItem item;
    final Section section;
    final Flap flap;

    public ShareTask(Flap flap, User user, Section section, FeedItem item, UsageEvent$SocialActionNavFrom navFrom) {
        super(flap, user);
        this.flap = flap;
        this.item = item;
        this.section = section;
        this.navFrom = navFrom;
    }

    public final ShareTask setListener(ApiCallback<FLObject> listener) {
        this.listener = listener;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // item must be non-null, since its social id and service are read here.
        String url = this.flap.buildUrl("/v1/social/share", this.user,
                "oid", this.item.getSocialId(), "service", this.item.service);
        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());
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
                    // Section items are logged under the section category, and all others under
                    // item.
                    UsageEvent event = UsageEventFactory.createEvent(
                            this.item.isSection() ? UsageEvent$EventCategory.section : UsageEvent$EventCategory.item,
                            UsageEvent$EventAction.share, this.section, this.item, null);
                    event.set(UsageEvent$CommonEventData.nav_from, navFrom);
                    event.submit();
                    AdNativeImpressionValues impressionValues = item.getAdMetricValues();
                    // Items without ad metric values skip the ad tracking.
                    if (impressionValues != null) {
                        FLAdManager.trackView(impressionValues.share);
                    }
                    // The listener is told last, after the usage event and ad tracking have run.
                    this.listener.notifySuccess(result);
                } else {
                    this.listener.notifyFailure(result.getString("errormessage"));
                }
            } else {
                this.listener.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager$BaseException e) {
            this.listener.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error("%-E", e);
            this.listener.notifyFailure("unexpected exception: " + e);
        } finally {
            this.listener = null;
        }
    }
}
