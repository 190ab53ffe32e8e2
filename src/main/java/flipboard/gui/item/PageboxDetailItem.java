/*
 * Extends the detail-item contract with a setter that receives a sidebar group.
 */
package flipboard.gui.item;

import flipboard.model.SidebarGroup;

public interface PageboxDetailItem extends DetailItem {
    void setPagebox(SidebarGroup sidebarGroup);
}
