/*
 * Holds a group's title and its adapter, both fixed at construction.
 */
package flipboard.activities;

/**
 * A group title row in MuteListAdapter.
 */
final class HeaderItem {
    final MuteListAdapter adapter;
    final String title;

    HeaderItem(MuteListAdapter adapter, String title) {
        this.adapter = adapter;
        this.title = title;
    }
}
