/*
 * Holds a section link with its image, author, description and follow-button views; it is built
 * only through the byte constructor, which ignores its argument.
 */
package flipboard.gui.section.item;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;

final class SectionLinkViews {
    public FeedSectionLink sectionLink;
    public FLImageView imageView;
    public FLTextView authorView;
    public FLTextView descriptionView;
    public FollowButton followButton;

    private SectionLinkViews() {}

    SectionLinkViews(byte ignored) {
        this();
    }
}
