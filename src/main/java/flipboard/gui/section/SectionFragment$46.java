package flipboard.gui.section;

import flipboard.gui.flipping.FlippingContainer;
import flipboard.service.Section;

import rx.functions.Action0;

/**
 * Sets the section's author-blocking flag to the opposite of isBlockedAuthor, then refreshes the
 * header of each page the flip view holds so every header shows the new state.
 */
final class SectionFragment$46 implements Action0 {
    final SectionFragment fragment;

    SectionFragment$46(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call() {
        Section section = fragment.section;
        boolean N_AuthorIsBlocking = !fragment.section.isBlockedAuthor();
        section.tocSection.isBlockingAuthor = N_AuthorIsBlocking;
        for (FlippingContainer flippableView : fragment.flipView.getFlippableViews()) {
            SectionPage child = (SectionPage) flippableView.getChild();
            // Containers with no child page yet are skipped.
            if (child != null) {
                child.updateHeader();
            }
        }
    }
}
