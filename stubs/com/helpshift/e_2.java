// Stand-in for the Helpshift SDK's layout ids (ProGuard name e_2). The SDK's own layouts are not
// here; y, the view shown while a video in an FAQ loads, is a plain framework text row.
package com.helpshift;

public final class e_2 {
    public static final int y = android.R.layout.simple_list_item_1;

    private e_2() {
    }
}
