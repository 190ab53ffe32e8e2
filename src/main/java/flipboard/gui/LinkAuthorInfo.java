/*
 * Builds author info either from a section link or from a commentary's author fields, then fills a
 * missing avatar through loadIcon.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;

final class LinkAuthorInfo extends AuthorInfo {
	LinkAuthorInfo(FeedSectionLink link) {
		service = link.service;
		displayName = link.title;
		// A username is kept only for links of type "user"; any other or null type leaves it null.
		username = link.linkType != null && link.linkType.equals("user") ? link.username : null;
		imageUrl = link.imageURL;
		sectionLink = link;
		loadIcon();
	}

	LinkAuthorInfo(Commentary commentary) {
		service = commentary.service;
		displayName = commentary.authorDisplayName;
		username = commentary.authorUsername;
		imageUrl = commentary.authorImage != null ? commentary.authorImage.getImage() : null;
		// Takes the first link marked as author; a null list or no match leaves sectionLink null.
		if (commentary.sectionLinks != null) {
			for (FeedSectionLink link : commentary.sectionLinks) {
				if (link.isAuthor()) {
					sectionLink = link;
					break;
				}
			}
		}
		loadIcon();
	}
}
