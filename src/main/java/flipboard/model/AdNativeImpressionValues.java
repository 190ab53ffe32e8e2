/*
 * String values for each social action on a native ad: like, comment, flip, share, follow and
 * unfollow.
 */
package flipboard.model;

import flipboard.json.JsonModel;

public class AdNativeImpressionValues extends JsonModel {
    public String like;

    public String comment;

    public String flip;

    public String share;

    public String follow;

    public String unfollow;
}
