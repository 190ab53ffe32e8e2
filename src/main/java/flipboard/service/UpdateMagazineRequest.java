/*
 * Saves a magazine's settings in one request: update stores the target magazine, the six new
 * values and the callback and calls execute, and performRequest puts them all into the
 * editMagazine URL and passes it with the callback to Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Saves the edited title, description, category, visibility and invite permission of a magazine.
 */
public final class UpdateMagazineRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String target;
    private Section$MagazineVisibility visibility;
    private String title;
    private String description;
    private String category;
    private boolean contributorsCanInviteOthers;

    public UpdateMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * The fields are set before execute because performRequest reads them; returns this so the
     * caller can keep the request.
     */
    public final UpdateMagazineRequest update(String target, Section$MagazineVisibility visibility, String title, String description,
                                              String category, boolean contributorsCanInviteOthers, ResultCallback2<FLObject> callback) {
        this.target = target;
        this.visibility = visibility;
        this.title = title;
        this.description = description;
        this.category = category;
        this.contributorsCanInviteOthers = contributorsCanInviteOthers;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // visibility goes in as the enum and the invite flag as a boolean, next to the strings,
        // all as key/value pairs for buildUrl.
        String url = flap.buildUrl("/v1/curator/editMagazine", this.user, "target", target, "magazineVisibility", visibility,
                "title", title, "description", description, "magazineCategory", category,
                "magazineContributorsCanInviteOthers", contributorsCanInviteOthers);
        Flap.requestFlap(this.callback, url);
    }
}
