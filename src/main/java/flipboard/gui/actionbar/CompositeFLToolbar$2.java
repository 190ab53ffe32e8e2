/*
 * Toolbar action that binds a toolbar's follow button to a feed section link and a title string;
 * setFeedSectionLink applies it to both skins through forEachToolbar.
 */
package flipboard.gui.actionbar;

import flipboard.model.FeedSectionLink;

public final class CompositeFLToolbar$2 implements ToolbarAction {
    final FeedSectionLink link;
    final String title;
    final CompositeFLToolbar owner;

    public CompositeFLToolbar$2(CompositeFLToolbar ownerIn, FeedSectionLink link, String title) {
        owner = ownerIn;

        this.link = link;
        this.title = title;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.bindFollowButton(link, title);
    }
}
