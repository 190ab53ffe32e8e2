/*
 * A guide section shown in the drawer as item type 4, with an optional subhead, brick and author.
 */
package flipboard.model;

/**
 * A section offered by the content guide, shown as a row or, with a brick, as a tile.
 */
public class ConfigSection extends ContentDrawerListItemSection {
    public String subhead;
    public ConfigBrick brick;
    public Author author;

    @Override
    public int getItemType() {
        return 4;
    }
}
