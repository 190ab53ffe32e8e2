// Stand-in for the Helpshift SDK's layout ids: searchRow is a search result row, a layout with a
// text view android.R.id.text1.
package com.helpshift;

public final class LayoutIds {
    public static final int searchRow = android.R.layout.simple_list_item_1;

    private LayoutIds() {
    }
}
