/*
 * Builds the cover-story tile. initViews inflates the content layout, keeps the provenance and
 * "from" views, and removes the inherited message view. bindItem then fills the provenance text
 * from the section's items. Measure and layout calls are passed on to the inflated content view
 * with the same specs and bounds the tile receives.
 */
package flipboard.gui.toc;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.CoverStoryTextFormatter;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 *	Tile view for the cover stories section; lists the source names of its items
 */
public final class CoverStoryTileTablet extends TocTile {

	private ViewGroup contentView;
	protected View fromView;
	protected FLStaticTextView provenanceView;

	CoverStoryTileTablet(SectionTile container, boolean isTablet) {
		super(container, -1, -1, false, isTablet);
	}

	@Override
	protected void initViews(boolean isTablet) {
		FlipboardManager.sharedInstance.checkUiThread("CoverStoryTileTablet:initView");
		super.initViews(isTablet);
		contentView = (ViewGroup) inflate(getContext(), R.layout.toc_coverstories_tile_tablet, null);
		provenanceView = (FLStaticTextView) contentView.findViewById(R.id.coverStoryProvenance);
		fromView = contentView.findViewById(R.id.coverstories_from);
		provenanceView.setTypeface(FlipboardManager.sharedInstance.mediumTypeface);
		addView(contentView);

		// Detaching the inherited message view from its parent keeps it from showing inside this
		// tile; the cast assumes that parent is a ViewGroup.
		if (messageView != null) {
			((ViewGroup) messageView.getParent()).removeView(messageView);
		}
	}

	@Override
	protected void bindItem() {
		super.bindItem();
		String provenance;
		CoverStoryTextFormatter formatter = new CoverStoryTextFormatter(getContext());
		List<FeedItem> items = container.section.items;
		// No items, or a null list, leaves the provenance text empty.
		if (items == null || items.size() == 0) {
			provenance = "";
		} else {
			// Names are gathered once each, in item order, skipping items muted for the cover
			// stories section and items with no section title.
			List<String> sourceNames = new ArrayList<String>();
			for (FeedItem item : items) {
				String name = CoverStoryTextFormatter.getSectionTitle(item);
				User user = FlipboardManager.sharedInstance.currentUser;
				if (!user.isItemMuted(item, user.coverStoriesSection.tocSection.remoteid) && name != null && !sourceNames.contains(name)) {
					sourceNames.add(name);
				}
			}
			// Names are added one at a time and the text is rebuilt after each. The loop stops
			// once the text passes 70 characters, keeping the name that crossed the limit. For
			// example, with names A, B and C, if the text for [A, B] is 75 characters, the list
			// stays [A, B] and C is left out.
			List<String> visibleSources = new ArrayList<String>();
			for (String s : sourceNames) {
				visibleSources.add(s);
				String sourceText = formatter.buildFeaturingText(new ArrayList<String>(visibleSources), sourceNames.size());
				int textLimit = 70;
				if (sourceText.length() > textLimit) {
					break;
				}
			}
			// The full name count goes in with the visible list, so the formatter can account for
			// names that were cut off.
			provenance = formatter.buildFeaturingText(new ArrayList<String>(visibleSources), sourceNames.size());
		}
		provenanceView.setText(provenance);
		// The "from" label is hidden after every bind, whatever the text.
		fromView.setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		contentView.layout(l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	public FLStaticTextView getCoverStoryProvenanceView() {
		return provenanceView;
	}

}
