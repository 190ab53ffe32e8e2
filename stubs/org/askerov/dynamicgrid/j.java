// Stand-in for askerov DynamicGrid's OnDragListener (ProGuard name j).
package org.askerov.dynamicgrid;

public interface j {
    /** The user started dragging an item. */
    void a();
}
