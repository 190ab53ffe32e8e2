/*
 * A drawer header row of item type 1. The two-argument constructor sets the inherited title and
 * the category, and the empty one leaves both unset.
 */
package flipboard.model;

/**
 * A header row of the content drawer, naming the category of the rows below it.
 */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {
    public String category;

    public ContentDrawerListItemHeader() {
    }

    public ContentDrawerListItemHeader(String title, String category) {
        this.title = title;
        this.category = category;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
