/*
 * A holder for a domain name and a mutable checked flag, which SourceCheckListener writes and
 * MuteActivity.finish reads.
 */
package flipboard.activities;

/**
 * A muted source domain row in MuteListAdapter. It starts checked (muted); a domain left
 * unchecked is unmuted when MuteActivity closes.
 */
final class SourceDomainItem {
    final MuteListAdapter adapter;
    final String domain;
    boolean checked = true;

    SourceDomainItem(MuteListAdapter adapter, String domain) {
        this.adapter = adapter;
        this.domain = domain;
    }
}
