/*
 * JSON model of per-section settings that Section keeps beside its descriptor: magazine visibility
 * and options, profile link and images, and placeholder state. Section sets modified through
 * markMetaModified, and saveChanges clears it after queuing a save.
 */
package flipboard.service;

import flipboard.json.JsonModel;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;

/**Per-section meta data. */
@SuppressWarnings({"UnusedDeclaration", "PublicField"})
public class Section$Meta extends JsonModel {
    public String partnerId;
    public String ecommerceCheckoutURL;
    public String noItemsText;
    public String campaignTarget;
    // Defaults to public, and Section.isPublicMagazine also treats a null visibility as public.
    public Section$MagazineVisibility magazineVisibility = Section$MagazineVisibility.publicMagazine;
    public boolean magazineContributorsCanInviteOthers;

    public FeedSectionLink profileSectionLink;
    public boolean isPlaceHolder;

    // magazine masthead logo images, light and dark
    public Image mastheadLogoLight;
    public Image mastheadLogoDark;
    public Image profileBackgroundImage;

    public boolean shouldWaitForSidebar;

    transient boolean modified;
}
