/*
 * Carries one row of search results, whether found or made locally. It holds the category and list
 * names and the weights used to group and order rows; the feedType constants name the kinds of
 * row.
 */
package flipboard.model;

/**
 * One search result, or a row the search list shows between results (headers, "more", loading),
 * told apart by feedType. Its title and description are the row's.
 */
public class SearchResultItem extends ContentDrawerListItemBase {
    /**
     * Each constant names a kind of row held in feedType; only the collapsed kind changes
     * getItemType.
     */
    public static final String FEED_TYPE_TOPIC = "topic";
    public static final String FEED_TYPE_MAGAZINE = "magazine";
    public static final String FEED_TYPE_SOURCE = "source";
    public static final String FEED_TYPE_PROFILE = "profile";
    public static final String FEED_TYPE_MORE = "more";
    public static final String FEED_TYPE_HEADER_SUB = "header_sub";
    public static final String FEED_TYPE_HEADER_TOP = "header_top";
    public static final String FEED_TYPE_3RD_PARTY_RESULT = "3rd_party_result";
    public static final String FEED_TYPE_COLLAPSED = "collapsed";
    public static final String FEED_TYPE_LOADING = "loading";
    /**
     * Found in the category of the results that best match.
     */
    public static final String FEED_TYPE_TOP_RESULT = "top_result";

    public Object remoteid;
    public String titleSuffix;
    public String imageURL;
    public boolean isFavicon;
    public String service;
    public String feedType;
    public String category;
    public String categoryTitle;
    public String categoryList;
    /**
     * Higher weights sort first.
     */
    public float categoryWeight;
    public float categoryListWeight;
    public String bannerColor;
    public String magazineAuthor;
    public String metricsDisplay;
    public String verifiedType;

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTitleSuffix() {
        return titleSuffix;
    }

    /**
     * 9 for a collapsed category, which opens when tapped, and 13 for the other rows.
     */
    @Override
    public int getItemType() {
        // Example: feedType "collapsed" gives 9; a null or any other feedType, including "more"
        // and "loading", gives 13.
        return FEED_TYPE_COLLAPSED.equals(feedType) ? 9 : 13;
    }
}
