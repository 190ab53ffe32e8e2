/*
 * Shared fields for drawer rows that open a section, such as title, image, service and privacy
 * flags. Subclasses supply getItemType, and getService reports the service field.
 */
package flipboard.model;

/**
 * A content drawer row that opens a section. The remote id is kept as the JSON gives it.
 */
public abstract class ContentDrawerListItemSection extends ContentDrawerListItemBase {
    public Object remoteid;
    public String unreadRemoteid;
    public String sectionTitle;
    public String imageURL;
    public String service;
    public boolean _private;
    public boolean showLogotypeImage;
    public boolean enumerated;

    @Override
    public String getService() {
        return service;
    }
}
