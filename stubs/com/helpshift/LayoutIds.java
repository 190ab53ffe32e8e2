// Stand-in for the Helpshift SDK's layout ids: searchRow is a search result row, a layout with a
// text view android.R.id.text1. The SDK's own layouts are not here; videoLoading, the view shown
// while a video in an FAQ loads, is a plain framework text row.
package com.helpshift;

public final class LayoutIds {
    public static final int searchRow = android.R.layout.simple_list_item_1;
    public static final int videoLoading = android.R.layout.simple_list_item_1;

    private LayoutIds() {
    }
}
