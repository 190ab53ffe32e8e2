/*
 * Holds one section with its key, extra arguments, up to two item listeners, and whether the
 * section had items when the bundle was built; toString gives the section's remote id.
 */
package flipboard.service;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

final class SectionBundle {
    final boolean enabled;
    final Bundle extras;
    final String key;
    final Section section;
    long timestamp;
    final List<FeedItemListener> items;

    SectionBundle(Section section, String key, Bundle extras, FeedItemListener... items) {
        this.section = section;
        this.key = key;
        this.items = new ArrayList<FeedItemListener>();
        // Only the first two listeners are read; fewer than two may be passed.
        // Null entries are skipped.
        for (int i = 0; i < 2 && i < items.length; i++) {
            FeedItemListener item = items[i];
            if (item != null) {
                this.items.add(item);
            }
        }

        this.extras = extras;
        // This is read once at construction and does not follow later changes to the section.
        this.enabled = section.hasItems();
    }

    @Override
    public final String toString() {
        return section.tocSection.remoteid;
    }
}
