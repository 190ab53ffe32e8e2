/*
 * Data record for one connected service account: identity, profile, links, tokens and subscription
 * details. Only getProfileImage holds any logic.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * One service account of the user as the server reports it.
 */
public class UserService extends JsonModel {
    public String service;
    public String userid;
    public String remoteid;
    public String name;
    public String screenname;
    public String email;
    public String description;
    public String profileURL;
    public Image profileImage;
    public FeedSectionLink profileSection;
    public List<UserService$WebLink> links;
    public String accessToken;
    public String refreshToken;
    public String subscriptionLevel;
    public String subscriptionLevelDisplayName;
    public boolean allowedToSubscribe;
    /**
     * The sign-in cookies of the service's web pages, if it has them.
     */
    public List<String> cookies;
    public boolean confirmedEmail;
    /**
     * In seconds since the epoch; zero when unknown.
     */
    public long createdTime;

    public String getProfileImage() {
        // Returns null when there is no profile image object; otherwise returns whatever
        // Image.getImage gives.
        return profileImage != null ? profileImage.getImage() : null;
    }
}
