/*
 * Builds the author and text info for a comment, either from a Commentary or from a FeedItem. Each
 * constructor copies the author fields, converts the creation time to milliseconds and picks the
 * author section link. It calls the inherited loadIcon last, once service and imageUrl are set.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

import java.util.List;

final class CommentaryInfo extends AuthorInfo {
	String text;
	long timestampMillis;
	final String id;
	final boolean canDelete;
	Commentary commentary;
	List<FeedSectionLink> sectionLinks;

	CommentaryInfo(Commentary item) {
		service = item.service;
		displayName = item.authorDisplayName;
		username = item.authorUsername;
		imageUrl = item.authorImage != null ? item.authorImage.getImage() : null;
		text = item.text;
		// dateCreated is in seconds; multiplying by a long 1000 gives milliseconds without int
		// overflow.
		timestampMillis = item.dateCreated * 1000L;
		id = item.id;
		commentary = item;
		sectionLinks = item.sectionLinks;
		// The first link marked as author wins; a null list or no author link leaves sectionLink
		// null.
		if (sectionLinks != null) {
			for (FeedSectionLink link : sectionLinks) {
				if (link.isAuthor()) {
					sectionLink = link;
					break;
				}
			}
		}
		// Deletability comes from the commentary itself; the FeedItem constructor always sets it
		// to false.
		canDelete = item.canDelete;
		loadIcon();
	}

	/**
	 * Leaves the commentary field null, because the source here is a feed item.
	 */
	CommentaryInfo(FeedItem item) {
		service = item.service;
		displayName = item.authorDisplayName;
		username = item.authorUsername;
		imageUrl = item.authorImage != null ? item.authorImage.getImage() : null;
		text = item.text;
		timestampMillis = item.dateCreated * 1000L;
		id = item.id;
		sectionLinks = item.sectionLinks;
		// The feed item supplies its author link directly, so no scan of sectionLinks is needed
		// here.
		sectionLink = item.getAuthorSectionLink();
		canDelete = false;
		loadIcon();
	}
}
