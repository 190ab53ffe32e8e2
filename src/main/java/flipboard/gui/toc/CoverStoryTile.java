package flipboard.gui.toc;

import android.content.Context;

import flipboard.gui.FLStaticTextView;
import flipboard.model.FLObject;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.StringUtil;

/**
 *	Section tile for the cover stories section; shows the sources of its items
 */
public final class CoverStoryTile extends SectionTile {

	public CoverStoryTile(Context context, Section section) {
		super(context, section);
	}

	@Override
	public void onMessage(Section section, final Section$Message message, Object value) {
		// The base class handles the message first; the provenance update below only adds to it.
		super.onMessage(section, message, value);
		switch (message) {
			case END_UPDATE: {
				if (section.hasItems()) {
					FLObject arg = (FLObject) value;
                    // This cast assumes the tile came from createTileView, which always builds a
                    // CoverStoryTileTablet.
                    CoverStoryTileTablet tile = (CoverStoryTileTablet) this.tile;
					// Provenance is refreshed when the update reported changes, or when no text is
					// showing yet.
					if (arg.getBoolean("changes") || !StringUtil.isNotEmpty(tile.provenanceView.getText())) {
						((TOCCoverStoryPageTablet) getPage()).showProvenance(section.items);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected boolean isHeaderHidden() {
		return false;
	}

	public FLStaticTextView getCoverStoryProvenanceView() {
		return ((CoverStoryTileTablet) this.tile).getCoverStoryProvenanceView();
	}

	@Override
	public boolean isEditable() {
		return false;
	}

    @Override
    protected TocTile createTileView(boolean isTablet) {
        // The tile is always a CoverStoryTileTablet, on phones too; isTablet is only passed
        // through.
        return new CoverStoryTileTablet(this, isTablet);
    }

}
