/*
 * Holds a sidebar group's items, metrics and render hints, creates its item list on demand and
 * finds the hints that make it a pagebox. samePage compares two groups by id and by pagebox page.
 */
package flipboard.model;

import flipboard.json.JsonModel;
import flipboard.toolbox.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of items shown beside a feed or, as a pagebox, on a page of its own among its pages.
 */
public class SidebarGroup extends JsonModel {
    public String groupId;
    public String title;
    public List<FeedItem> items;
    public List<Metric> metrics;
    public List<SidebarGroup$RenderHints> renderHints;
    /**
     * Shown among the feed's pages rather than beside them.
     */
    public boolean showInline;
    public String usageType;
    public String impressionValue;

    public List<FeedItem> getItems() {
        // The list is made and kept on the first call, so items added to the returned list stay in
        // the group; hasItems and clearItems never create it.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void addItems(List<FeedItem> newItems) {
        // Null adds nothing; new items are appended after any already there.
        if (newItems != null) {
            getItems().addAll(newItems);
        }
    }

    public void setImpressionValue(String impressionValue) {
        this.impressionValue = impressionValue;
    }

    /**
     * The hints for showing the group as a pagebox, or null when it is not one.
     */
    public SidebarGroup$RenderHints getPageboxHints() {
        if (renderHints != null) {
            // The first hints with style "pagebox" win; later ones are not looked at.
            for (SidebarGroup$RenderHints hints : renderHints) {
                if ("pagebox".equals(hints.style)) {
                    return hints;
                }
            }
        }
        return null;
    }

    /**
     * The same group placed on the same page.
     */
    public boolean samePage(SidebarGroup other) {
        if (other == null || !StringUtil.equal(groupId, other.groupId)) {
            return false;
        }
        SidebarGroup$RenderHints hints = getPageboxHints();
        SidebarGroup$RenderHints otherHints = other.getPageboxHints();
        // Two groups without pagebox hints match, and one with hints and one without do not. Two
        // with hints match only at the same pageIndex, for example 2 and 2 but not 2 and 3.
        return hints == null ? otherHints == null : otherHints != null && hints.pageIndex == otherHints.pageIndex;
    }

    /**
     * Where a pagebox of the given usage type sends the user from, for usage reports.
     */
    public static String getPageboxNavFrom(String usageType) {
        // Example: "flip" gives "pagebox_flip", and null gives "pagebox".
        return usageType != null ? "pagebox_" + usageType : "pagebox";
    }
}
