/*
 * A guide folder whose sections become its drawer children. It reports itself as a folder of item
 * type 3.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the content guide holding sections; groupid tells special folders apart.
 */
public class ConfigFolder extends ContentDrawerListItemSection {
    public String groupid;
    public String categoryTitle;
    public List<ConfigSection> sections;

    public boolean isGroup(String groupid) {
        // The argument must be non-null; a folder with no groupid just gives false.
        return groupid.equals(this.groupid);
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // The copy is made once, on the first call, so later changes to sections are not seen.
        // With no sections, the inherited children is returned as it stands.
        if (children == null && sections != null) {
            children = new ArrayList<ContentDrawerListItem>(sections);
        }
        return children;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
