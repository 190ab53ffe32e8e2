/*
 * Wraps Group's one-item constructor with type REGULAR and keeps the AdInfo beside it, so an ad
 * page differs from others by its class, not its type.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.AdInfo;
import flipboard.service.Section;

/**
 * A page that shows one full-page ad; it is left out when the pages are saved.
 */
public final class Group$AdGroup extends Group {
    public final AdInfo adInfo;

    public Group$AdGroup(Section section, SectionPageTemplate template, FeedItem adItem, AdInfo adInfo) {
        super(section, template, adItem, Group$Type.REGULAR);
        this.adInfo = adInfo;
    }
}
