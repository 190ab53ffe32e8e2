/*
 * Declares what the drawer reads from a row: its texts, icon, unread count, flags, service, nested
 * rows and kind code. Folders hand out their rows through getChildren, and the few setters let the
 * drawer change a row's title and visibility.
 */
package flipboard.model;

import java.util.List;

/**
 * A row of the content drawer. getItemType tells the kind: 1 header, 2 account, 3 folder,
 * 4 section, 5 service, 8 section list item, 9 search category, 10 guide switcher, 11 notification,
 * 12 loading, 13 search result and 14
 * search result header.
 */
public interface ContentDrawerListItem {
    String getName();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    String getIcon();

    boolean isFolder();

    String getTitleSuffix();

    int getUnreadCount();

    boolean isDisabled();

    boolean hideImageURL();

    boolean isInvisible();

    void setIsInvisible(boolean invisible);

    String getService();

    boolean isVerified();

    List<ContentDrawerListItem> getChildren();

    boolean canEdit();

    int getItemType();
}
