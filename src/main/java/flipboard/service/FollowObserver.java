/*
 * Retrofit callback base for following authors. Subclasses supply onFailure and getNavFrom.
 * success checks the server's result flag, and when it is set submits a follow usage event with
 * the section's remote id and the subclass's nav_from. A transport failure or a false flag goes to
 * onFailure.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Result of following authors on the server. A success is logged as a follow event; a call that
 * fails, or that the server answers with success=false, reaches onFailure.
 */
public abstract class FollowObserver implements Callback<FlapObjectResult> {
    /** The ids of the followed authors. */
    public final List<String> ids;
    /** The author section that was followed. */
    public final Section section;

    public FollowObserver(List<String> ids, Section section) {
        this.ids = ids;
        this.section = section;
    }

    /**
     * Called with no details, both for a null or unsuccessful result and for a RetrofitError, so
     * subclasses cannot tell the two apart.
     */
    public abstract void onFailure();

    /** Where the follow was started, for usage events. */
    public abstract String getNavFrom();

    @Override
    public void success(FlapObjectResult result, Response response) {
        // Retrofit's success only means a parsed answer arrived. The payload's own success flag
        // decides the outcome, and a null body counts as failure.
        if (result == null || !result.success) {
            onFailure();
        } else {
            // section.tocSection must be non-null here because its remoteid is read, and
            // getNavFrom is asked only on success.
            UsageEvent.create(UsageEvent$EventAction.follow, UsageEvent$EventCategory.section)
                    .set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent$CommonEventData.nav_from, getNavFrom())
                    .submit();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        onFailure();
    }
}
