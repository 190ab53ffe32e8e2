/*
 * Profile update request whose URL hands realName, image, description and username to
 * flap.buildUrl as name/value pairs for /v1/flipboard/updateAccountProfile, along with the user.
 */
package flipboard.service;

public final class AccountProfileUpdate extends FlapRequest {

    public String realName;
    public String image;
    public String description;
    public String username;
    final Flap flap;

    public AccountProfileUpdate(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final String buildUrl() {
        return flap.buildUrl("/v1/flipboard/updateAccountProfile", user,
                "realName", realName, "image", image, "description", description, "username", username);
    }

}
