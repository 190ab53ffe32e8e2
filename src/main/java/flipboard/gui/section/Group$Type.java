/*
 * Group saves a page's kind with name() and restores it with valueOf().
 */
package flipboard.gui.section;

/**
 * What a page is: a page of feed items, one of the cover pages, the end-of-feed refresh page, or
 * the page shown while loading.
 */
public enum Group$Type {
    REGULAR, SECTION_COVER, PROFILE_COVER, APP_COVER, REFRESH, LOADING
}
