/*
 * Holds how a sidebar group is laid out, as read from JSON, plus the fixed list of teaching
 * pagebox types.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.Arrays;
import java.util.List;

/**
 * How a sidebar group is shown: type names the layout, style where it goes ("pagebox" among the
 * pages, on the page at pageIndex).
 */
public class SidebarGroup$RenderHints extends JsonModel {
    /**
     * Pagebox types that teach a feature; they take a page even without items.
     */
    public static final List<String> EDU_MODULES = Arrays.asList("pageboxAddService", "pageboxCompleteProfile", "pageboxFindFriends", "pageboxCreateAccount");

    public String type;
    public String style;
    public int pageIndex;
    /**
     * Images are shown unless the hints turn them off.
     */
    public boolean showImages = true;
    public Image backgroundImage;
}
