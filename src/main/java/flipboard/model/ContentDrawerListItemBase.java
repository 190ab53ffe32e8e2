/*
 * Gives drawer list items a shared base: it stores title, description and icon, answers the
 * remaining ContentDrawerListItem questions with fixed defaults, and leaves subclasses to override
 * what differs. Name and title share one field, because getName and setName route through getTitle
 * and setTitle.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public abstract class ContentDrawerListItemBase extends JsonModel implements ContentDrawerListItem {

    public String title;
    public String description;
    public String icon;
    /**
     * The transient fields are skipped by Java serialization and start empty or false on a new
     * instance.
     */
    public transient List<ContentDrawerListItem> children;
    public transient boolean clipRound = false;
    public transient boolean invisible;

    @Override
    public String getName() {
        return getTitle();
    }

    public void setName(String name) {
        setTitle(name);
    }

    @Override
    public String getTitle() {
        return title == null ? null : title;
    }

    @Override
    public void setTitle(String title) {
        this.title = String.valueOf(title);
    }

    @Override
    public String getDescription() {
        return (description == null) ? null : description;
    }

    @Override
    public String getIcon() {
        return icon == null ? null : icon;
    }

    @Override
    public boolean isFolder() {
        // Here getChildren() always returns null, so an item is a folder only when a subclass
        // overrides getChildren or this method.
        return (getChildren() != null);
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean hideImageURL() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setIsInvisible(boolean invisible) {
        // The invisible field is read and written only through this setter and isInvisible().
        this.invisible = invisible;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public boolean canEdit() {
        return true;
    }
}
