/*
 * Holds a shared section's URL and short URL, set directly or through the two-value constructor.
 */
package flipboard.model;

/**
 * A shared section's link and its shortened form.
 */
public class SectionShare {
    public String url;
    public String shortUrl;

    public SectionShare() {
    }

    public SectionShare(String url, String shortUrl) {
        this.url = url;
        this.shortUrl = shortUrl;
    }
}
