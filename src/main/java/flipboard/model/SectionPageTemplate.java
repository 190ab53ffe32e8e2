/*
 * Describes one page layout: its areas, the item types it suits, how often it may be used and
 * whether it can open a feed.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * A page layout: areas filled by one item each, in order, and the item types it suits.
 */
public class SectionPageTemplate extends JsonModel {
    public String name;
    public List<String> types;
    /**
     * Each area holds its frame for both orientations.
     */
    public List<SectionPageTemplate$Area> areas;
    /**
     * Pages per use at most, such as 0.25 for one page in four; zero for no limit.
     */
    public float maxFrequency;
    /**
     * Only used when asked for by name.
     */
    public boolean dontUseNormally;
    public boolean dontUseAsFirstPage;

    public List<SectionPageTemplate$Area> getAreas(boolean portrait) {
        return areas;
    }

    public int getNumberOfItems() {
        // A page takes as many items as it has areas, and zero when no areas are given.
        return areas == null ? 0 : areas.size();
    }

    /**
     * Templates for section items only start a feed that includes sections.
     */
    public boolean isAllowedAsFirstPage(boolean includeSections) {
        // Example: a template whose types include "section" is refused as a first page unless
        // includeSections is true. A template without types is allowed, and dontUseAsFirstPage
        // always refuses.
        return !dontUseAsFirstPage && (includeSections || types == null || !types.contains("section"));
    }
}
