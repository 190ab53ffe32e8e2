/*
 * Holds the display fields for an author, meaning service, names, avatar URL and section link,
 * which subclasses fill from model objects.
 */
package flipboard.gui;

import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

public class AuthorInfo {
	public String service;

	public String displayName;

	public String username;

	public String imageUrl;

	public FeedSectionLink sectionLink;

	/**
	 * Fills a missing avatar with the service's 64px opaque icon from the config, except for the
	 * "flipboard" service or when no service is set; an existing imageUrl is never replaced.
	 */
	protected final void loadIcon() {
		if (imageUrl == null && service != null && !service.equals("flipboard")) {
			ConfigService configService = FlipboardManager.sharedInstance.getConfigService(service);
			imageUrl = configService.icon64OpaqueURL != null ?
					configService.icon64OpaqueURL : null;
		}
	}
}
