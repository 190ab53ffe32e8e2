/*
 * Sends one createMagazine call for the given user. A caller uses one of two entry points, one
 * taking a description and one taking a link. Both store their values in fields and start the
 * task. performRequest then builds the URL from those fields and gives it and the callback to
 * Flap.requestFlap.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Creates a magazine for the user. The answer carries the new magazine as its "magazine" object.
 */
public final class CreateMagazineRequest extends FlapTask {
    final Flap flap;
    ResultCallback2<FLObject> callback;
    private String title;
    private String description;
    private Section$MagazineVisibility visibility;
    private String link;

    public CreateMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Stores the arguments and starts the request.
     */
    public final CreateMagazineRequest setArguments(String title, String description, Section$MagazineVisibility visibility, ResultCallback2<FLObject> callback) {
        // The link is left null, so a magazine made through this entry point has a description but
        // no link.
        return submit(title, visibility, null, description, callback);
    }

    /**
     * Creates a magazine with only a title, for a flip into a magazine the user just named; link is
     * the magazine's optional link.
     */
    public final CreateMagazineRequest submit(String title, Section$MagazineVisibility visibility, String link, ResultCallback2<FLObject> callback) {
        return submit(title, visibility, link, null, callback);
    }

    /**
     * The arguments are stored before execute so that performRequest finds them. The parameter
     * order differs from the public methods: description comes last, just before the callback.
     */
    private CreateMagazineRequest submit(String title, Section$MagazineVisibility visibility, String link, String description, ResultCallback2<FLObject> callback) {
        this.title = title;
        this.description = description;
        this.visibility = visibility;
        this.link = link;
        this.callback = callback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        // Every field is passed to buildUrl as it stands, including a null link or a null
        // description.
        String url = flap.buildUrl("/v1/curator/createMagazine", this.user, "title", title, "description", description,
                "magazineVisibility", visibility, "link", link);
        Flap.requestFlap(this.callback, url);
    }
}
